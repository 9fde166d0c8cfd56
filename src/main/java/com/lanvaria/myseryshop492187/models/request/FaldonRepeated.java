/*
 * Pairs an epoch value with a repeated flag and a barcode, and the constructor always sets
 * skip_save to true.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

public class FaldonRepeated {
    long epoch;
    boolean repeated; // Si está repetido el faldón
    /**
     * No getter or setter covers barcode, so only the constructor or same-package code sets it,
     * and construction overwrites this empty default.
     */
    String barcode = "";
    @SerializedName("skip_save")
    boolean skipSave = true;

    //Constructor
    public FaldonRepeated(long epoch, boolean repeated, String barcode) {
        this.epoch = epoch;
        this.repeated = repeated;
        this.barcode = barcode;
        this.skipSave = true;
    }

    //Getters n Setters
    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public boolean isRepeated() {
        return repeated;
    }

    public void setRepeated(boolean repeated) {
        this.repeated = repeated;
    }
}
