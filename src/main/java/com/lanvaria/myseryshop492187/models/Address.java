/*
 * A named point whose latitude and longitude Gson reads from the JSON keys "lat" and "long"; the
 * getters and setters only read and write the fields.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Address of a Mission. Serializable because Mission travels in intents.
 */
public class Address implements Serializable {

    /**
     * Starts as "" so an address whose JSON has no name still returns a non-null name.
     */
    private String name = "";

    @SerializedName("lat")
    private double latitude;

    @SerializedName("long")
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
