package com.lanvaria.myseryshop492187.models;

import android.app.Activity;

/**
 * A place picked on the map: its address parts, point and radius in metres. It travels as Gson
 * JSON, so the activity given to the constructor is not kept.
 */
public class Position {

    private String thoroughfare;
    private String number;
    private String city;
    private String area;
    private String country;
    private String name;
    private double lat;
    private double lng;
    private int radio;

    public Position(Activity activity) {
    }

    public void setThoroughfare(String thoroughfare) {
        this.thoroughfare = thoroughfare;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setRadio(int radio) {
        this.radio = radio;
    }
}
