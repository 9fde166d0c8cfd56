/*
 * Pairs an epoch value with the scaned flag, both set in the constructor and changeable through
 * setters. Unlike FaldonNotFound and FaldonRepeated, it carries no barcode or skip_save field.
 */
package com.lanvaria.myseryshop492187.models.request;

public class FaldonScaned {
    long epoch;
    boolean scaned; // Si hubo un scaneo correcto

    //Constructor
    public FaldonScaned(long epoch, boolean scaned) {
        this.epoch = epoch;
        this.scaned = scaned;
    }

    //Getters n Setters
    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public boolean isScaned() {
        return scaned;
    }

    public void setScaned(boolean scaned) {
        this.scaned = scaned;
    }
}
