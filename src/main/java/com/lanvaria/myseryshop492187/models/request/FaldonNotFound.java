/*
 * Bundles an epoch value, a product_not_found flag and a barcode for serialization, with skip_save
 * set to true.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

public class FaldonNotFound {
    long epoch;
    @SerializedName("product_not_found")
    boolean notFount;
    /**
     * The constructor replaces this empty default with whatever it receives, including null.
     */
    String barcode = "";
    @SerializedName("skip_save")
    boolean skipSave = true;

    public FaldonNotFound(long epoch, boolean notFount, String barcode) {
        this.epoch = epoch;
        this.notFount = notFount;
        this.barcode = barcode;
        // Repeats the field initializer. No method here exposes skipSave, so an instance built
        // this way sends skip_save as true unless same-package code writes the field.
        this.skipSave = true;
    }

    //Getters n Setters
    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public boolean isNotFount() {
        return notFount;
    }

    public void setNotFount(boolean notFount) {
        this.notFount = notFount;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
