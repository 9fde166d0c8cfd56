/*
 * Describes a country as mapped by Gson, with currency, minimum amounts, phone settings, logo and
 * terms link. The field initialisers are the values kept when the JSON omits a key or when the
 * object is built directly.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

public class Country {

    /**
     * id is -1 until set or read from JSON.
     */
    int id = -1;
    String name = "Chile";
    String currency = "CLP";
    /**
     * Both minimum amounts have no initialiser and default to 0.
     */
    @SerializedName("min_amount_cash") int minAmountCash;
    @SerializedName("min_amount_phone_recharge") int minAmountPhoneRecharge;
    /**
     * The JSON key is short_name, while the field name differs.
     */
    @SerializedName("short_name") String shortNameISO3 = "CL";
    @SerializedName("code") String cellPhoneCode = "+56";
    @SerializedName("logo_url") String logoUrl;
    @SerializedName("cellphone_large") int cellPhoneLarge = 9;
    @SerializedName("cellphone_hint") String cellphoneHint = "";
    /**
     * Keeps 1000 when max_amount_filter is absent.
     */
    @SerializedName("max_amount_filter") private int maxAmountFilter = 1000;
    @SerializedName("terms_url") String termsUrl = "https://support.example/hc/es/articles/360038376591";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency() {
        return currency;
    }

    public int getMinAmountCash() {
        return minAmountCash;
    }

    public void setMinAmountCash(int minAmountCash) {
        this.minAmountCash = minAmountCash;
    }

    public int getMinAmountPhoneRecharge() {
        return minAmountPhoneRecharge;
    }

    public void setMinAmountPhoneRecharge(int minAmountPhoneRecharge) {
        this.minAmountPhoneRecharge = minAmountPhoneRecharge;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getShortNameISO3() {
        return shortNameISO3;
    }

    public void setShortNameISO3(String shortNameISO3) {
        this.shortNameISO3 = shortNameISO3;
    }

    public String getCellPhoneCode() {
        return cellPhoneCode;
    }

    public void setCellPhoneCode(String cellPhoneCode) {
        this.cellPhoneCode = cellPhoneCode;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getCellPhoneLarge() {
        return cellPhoneLarge;
    }

    public void setCellPhoneLarge(int cellPhoneLarge) {
        this.cellPhoneLarge = cellPhoneLarge;
    }

    public String getCellphoneHint() {
        return cellphoneHint;
    }

    public void setCellphoneHint(String cellphoneHint) {
        this.cellphoneHint = cellphoneHint;
    }

    public int getMaxAmountFilter() {
        return maxAmountFilter;
    }

    public void setMaxAmountFilter(int maxAmountFilter) {
        this.maxAmountFilter = maxAmountFilter;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }
}
