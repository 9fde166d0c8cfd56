/*
 * A badge with an int resource and three texts (title, description and reward), all set once by
 * the constructor, since the class has no setters.
 */
package com.lanvaria.myseryshop492187.models;

public class Badge {

    private int resource;
    private String title;
    private String description;
    private String reward;

    public Badge(int resource, String title, String description, String reward) {
        this.resource = resource;
        this.title = title;
        this.description = description;
        this.reward = reward;
    }

    public int getResource() {
        return resource;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getReward() {
        return reward;
    }
}
