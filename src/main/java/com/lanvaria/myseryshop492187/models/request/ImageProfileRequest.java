package com.lanvaria.myseryshop492187.models.request;

/**
 * The profile image, as given.
 */
public class ImageProfileRequest {

    private String image;

    public ImageProfileRequest(String image) {
        this.image = image;
    }
}
