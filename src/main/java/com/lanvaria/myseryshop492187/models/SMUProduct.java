/*
 * Describes one product row read from JSON: name, EAN, campaign, category, two prices kept as
 * strings, two integers (saving_club and shirttail), a factor, two question texts, and active and
 * show flags.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

public class SMUProduct {


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The JSON key is campaign, although the field and its accessors are spelled campain.
     */
    @SerializedName("campaign")
    private String campain;

    public String getCampain() {
        return campain;
    }

    public void setCampain(String campain) {
        this.campain = campain;
    }

    /**
     * Has no annotation and starts empty, so getCategory returns null only after
     * setCategory(null).
     */
    private String category = "";

    @SerializedName("product_name")
    private String productDescription;

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    private String ean;

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    /**
     * Prices stay strings exactly as sent, so a caller doing arithmetic has to parse them first.
     */
    @SerializedName("promo_price")
    private String promoPrice;

    public String getPromoPrice() {
        return promoPrice;
    }

    public void setPromoPrice(String promoPrice) {
        this.promoPrice = promoPrice;
    }

    @SerializedName("strip")
    private String flejePrice;

    public String getFlejePrice() {
        return flejePrice;
    }

    public void setFlejePrice(String flejePrice) {
        this.flejePrice = flejePrice;
    }

    @SerializedName("saving_club")
    private int clubAhorro;

    public int getClubAhorro() {
        return clubAhorro;
    }

    public void setClubAhorro(int clubAhorro) {
        this.clubAhorro = clubAhorro;
    }

    @SerializedName("shirttail")
    private int faldon;

    public int getFaldon() {
        return faldon;
    }

    public void setFaldon(int faldon) {
        this.faldon = faldon;
    }

    /**
     * Defaults to 0 when the factor key is absent.
     */
    private int factor = 0;

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    @SerializedName("question_1")
    private String question1;

    public String getQuestion1() {
        return question1;
    }

    public void setQuestion1(String question1) {
        this.question1 = question1;
    }

    @SerializedName("question_2")
    private String question2;

    public String getQuestion2() {
        return question2;
    }

    public void setQuestion2(String question2) {
        this.question2 = question2;
    }

    /**
     * Boxed Boolean that defaults to false, while showProduct defaults to true. Either can be set
     * to null, and unboxing a null result in a condition throws NullPointerException.
     */
    @SerializedName("is_active")
    private Boolean isActive = false;

    public Boolean isActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    @SerializedName("show_product")
    private Boolean showProduct = true;

    public Boolean isShowProduct() {
        return showProduct;
    }

    public void setShowProduct(Boolean showProduct) {
        this.showProduct = showProduct;
    }
}
