/*
 * Holds a category name and a repeated count, which only the constructor sets; there are no
 * getters or setters.
 */
package com.lanvaria.myseryshop492187.models.request;

public class SMUCategoryRequest {
    String category;
    private int repeated;

    public SMUCategoryRequest(String category,int repeated) {
        this.repeated = 0;
        this.category = category;
        this.repeated = repeated;
    }
}
