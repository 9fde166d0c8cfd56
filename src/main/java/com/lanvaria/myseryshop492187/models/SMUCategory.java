/*
 * Tracks one category name with a required quantity, an actual count and a repeat counter, and
 * sorts alphabetically by name without regard to case.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

public class SMUCategory implements Comparable{

    public String getFormComponentId() {
        return formComponentId;
    }

    public void setFormComponentId(String formComponentId) {
        this.formComponentId = formComponentId;
    }

    private String formComponentId;

    @SerializedName("image_url")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private String category;
    private int necessaryQty;
    private int actualQty;
    private int repeated = 0;

    /**
     * Sets actualQty to 0 and imageUrl to an empty string, and repeated starts at 0.
     * formComponentId stays null until set.
     */
    public SMUCategory(String category, int necessaryQty){
        this.category = category;
        this.necessaryQty = necessaryQty;
        this.actualQty = 0;
        imageUrl = "";
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getNecessaryQty() {
        return necessaryQty;
    }

    public void setNecessaryQty(int necessaryQty) {
        this.necessaryQty = necessaryQty;
    }

    public int getActualQty() {
        return actualQty;
    }

    public void setActualQty(int actualQty) {
        this.actualQty = actualQty;
    }

    /**
     * Adds one per call with no upper bound; setRepeated can reset it.
     */
    public void incrementRepeated(){
        repeated++;
    }

    public int getRepeated() {
        return repeated;
    }

    public void setRepeated(int repeated) {
        this.repeated = repeated;
    }

    /**
     * Casts the argument, so comparing with a non-SMUCategory throws ClassCastException, and a
     * null category on either side throws NullPointerException. "Snacks" and "snacks" compare as
     * 0, and "apple" sorts before "Banana".
     */
    @Override
    public int compareTo(Object o) {
        SMUCategory otherCategory = (SMUCategory) o;
        return this.getCategory().compareToIgnoreCase(otherCategory.getCategory());
    }
}
