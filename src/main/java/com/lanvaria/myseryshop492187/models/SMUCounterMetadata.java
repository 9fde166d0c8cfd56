/*
 * Holds counter totals read from JSON: not-found, public, internal and repeats-by-campaign counts,
 * plus a per-category repeat list.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;
import com.lanvaria.myseryshop492187.models.request.SMUCategoryRequest;

import java.util.List;

public class SMUCounterMetadata {

    public static final String PUBLIC_COUNTER_TYPE = "public";
    public static final String INTERNAL_COUNTER_TYPE = "internal";
    public static final String REPEATS_COUNTER_TYPE = "repeats_by_campain";
    public static final String REPEATS_BY_CATEGORY_COUNTER_TYPE = "repeats_by_category";
    public static final String NOT_FOUND_COUNTER_TYPE = "not_found";

    @SerializedName(NOT_FOUND_COUNTER_TYPE)
    private int notFound;

    @SerializedName(PUBLIC_COUNTER_TYPE)
    private int publics;

    /**
     * Has no annotation, so under Gson's default naming its key is internal. That key matches
     * INTERNAL_COUNTER_TYPE only because the field name and the constant agree.
     */
    private int internal;

    @SerializedName(REPEATS_COUNTER_TYPE)
    private int repeatsByCampain;

    /**
     * Null when the key is absent, since no default list is assigned.
     */
    @SerializedName(REPEATS_BY_CATEGORY_COUNTER_TYPE)
    private List<SMUCategoryRequest> repeatsByCategory;

    public int getNotFound() {
        return notFound;
    }

    public void setNotFound(int notFound) {
        this.notFound = notFound;
    }

    public int getPublics() {
        return publics;
    }

    public void setPublics(int publics) {
        this.publics = publics;
    }

    public int getInternal() {
        return internal;
    }

    public void setInternal(int internal) {
        this.internal = internal;
    }

    public int getRepeatsByCampain() {
        return repeatsByCampain;
    }

    public void setRepeatsByCampain(int repeatsByCampain) {
        this.repeatsByCampain = repeatsByCampain;
    }

    public List<SMUCategoryRequest> getRepeatsByCategory() {
        return repeatsByCategory;
    }

    public void setRepeatsByCategory(List<SMUCategoryRequest> repeatsByCategory) {
        this.repeatsByCategory = repeatsByCategory;
    }
}
