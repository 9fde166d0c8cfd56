package com.lanvaria.myseryshop492187.models;

/**
 * One slide of an intro pager. imageResourse stays -1 when the slide has no image.
 */
public class Onboarding {

    private String title;

    private String subtitle;

    private int imageResourse = -1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getImageResourse() {
        return imageResourse;
    }

    public void setImageResourse(int imageResourse) {
        this.imageResourse = imageResourse;
    }
}
