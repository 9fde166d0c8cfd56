package com.lanvaria.myseryshop492187.models;

import java.util.ArrayList;

/**
 * Local image files still to upload for the saved form with this id.
 */
public class LocalImages {

    private String id;

    private ArrayList<String> imagesUrl = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getImagesUrl() {
        return imagesUrl;
    }

    public void setImagesUrl(ArrayList<String> imagesUrl) {
        this.imagesUrl = imagesUrl;
    }
}
