/*
 * Wraps the caller's list of SMUCategory items as the pictures field, keeping the same list
 * reference without copying it.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.lanvaria.myseryshop492187.models.SMUCategory;

import java.util.List;

public class SMUCategoryImages {
    List<SMUCategory> pictures;

    public SMUCategoryImages(List<SMUCategory> pictures) {
        this.pictures = pictures;
    }
}
