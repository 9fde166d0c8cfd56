/*
 * Serialized with Gson as an object with lat and long numbers.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * New coordinates of a headquarter.
 */
public class AddressRequest {

    @SerializedName("lat")
    private double latitude;

    /**
     * Named longitude because long is a Java keyword; SerializedName keeps the JSON key long.
     */
    @SerializedName("long")
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
