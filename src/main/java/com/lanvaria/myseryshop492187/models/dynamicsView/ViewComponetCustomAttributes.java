/*
 * Carries extra settings for a component: camera and gallery flags for image input, an image
 * address, HTML content, a product and a category list.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import com.lanvaria.myseryshop492187.models.SMUCategory;
import com.lanvaria.myseryshop492187.models.SMUProduct;

import java.util.ArrayList;

public class ViewComponetCustomAttributes {
    boolean camera = false;
    boolean gallery = false;
    String imageUrl = "";
    String htmlCode = "";
    private SMUProduct smuProduct = null;
    private ArrayList<SMUCategory> smuCategoryArrayList = null;

    /**
     * True only when the camera is allowed and the gallery is not; with both off it returns false.
     */
    public boolean isOnlyCamera() {
        if (camera && !gallery) {
            return true;
        }
        return false;
    }

    public ArrayList<SMUCategory> getSmuCategoryArrayList() {
        return smuCategoryArrayList;
    }

    public void setSmuCategoryArrayList(ArrayList<SMUCategory> smuCategoryArrayList) {
        this.smuCategoryArrayList = smuCategoryArrayList;
    }

    public SMUProduct getSmuProduct() {
        return smuProduct;
    }

    public void setSmuProduct(SMUProduct smuProduct) {
        this.smuProduct = smuProduct;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public boolean isGallery() {
        return gallery;
    }

    public void setGallery(boolean gallery) {
        this.gallery = gallery;
    }

    /**
     * A value containing "http:" or "https:" anywhere is returned unchanged; any other value gets
     * "http:" in front, so one starting with "//" becomes an http address. imageUrl must not be
     * null.
     */
    public String getImageUrl() {
        if (imageUrl.contains("http:") || imageUrl.contains("https:")) {
            return imageUrl;
        }
        return "http:" + imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;


    }

    public String getHtmlCode() {
        return htmlCode;
    }

    public void setHtmlCode(String htmlCode) {
        this.htmlCode = htmlCode;
    }
}
