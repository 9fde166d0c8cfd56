/*
 * A Gson-mapped commune record; only the name and coordinates have setters, so the id, region and
 * radius come only from the JSON.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

/**
 * A commune with its region, centre point and search radius in metres.
 */
public class Commune {

    private int id;

    private String name;

    private String region;

    private double lat;

    /**
     * Read from the JSON key "long", the same key Address uses for longitude.
     */
    @SerializedName("long")
    private double lng;

    /**
     * Stays 0 when the JSON lacks it, as does every numeric field here.
     */
    private int radio;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getRadio() {
        return radio;
    }
}
