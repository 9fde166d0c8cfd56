package com.lanvaria.myseryshop492187.models;

import android.location.Location;

/**
 * The last device location and when it was taken (epoch seconds). It is stored as Gson JSON, so
 * only the coordinates are kept, not the Location. A new SaveLocation has epoch 0: nothing saved.
 */
public class SaveLocation {

    private long epoch = 0;

    private double latitude;

    private double longitude;

    public SaveLocation() {
    }

    public SaveLocation(long epoch, Location location) {
        this.epoch = epoch;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public long getEpoch() {
        return epoch;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
