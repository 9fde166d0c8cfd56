package com.lanvaria.myseryshop492187.models;

import java.util.ArrayList;

/**
 * Images uploaded for the saved form with this id.
 */
public class RequestImages {

    private String id;

    private ArrayList<String> images = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
