/*
 * Holds an advertisement mapped by Gson, with its country, texts, logo, a display window given by
 * a start and an end value, and limits on how often it may be shown. visualisedAt keeps the
 * moments it was shown.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Ads {
    private int id = 0;
    /**
     * The field initialisers act as defaults when a JSON key is missing, so a missing country_id
     * leaves -1.
     */
    @SerializedName("country_id") private int countryId = -1;
    private String title = "";
    private String description = "";
    private String logo = "";
    /**
     * Read from the JSON key little_note.
     */
    @SerializedName("little_note") private String finePrint = "";
    @SerializedName("starting_at") private long startingAt = 0;
    @SerializedName("finishing_at") private long finishingAt = 0;
    /**
     * Together with minutes_interval_to_see, this carries the display limits. The class only
     * stores them and never enforces them.
     */
    @SerializedName("times_can_see") private int timesCanSee = 0;
    @SerializedName("minutes_interval_to_see") private int intervalToSee = 0;
    /**
     * Has no annotation, so Gson maps it under its own field name. It starts empty rather than
     * null.
     */
    private ArrayList<Long> visualisedAt =  new ArrayList<>();

    /* Getters and Setters*/

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFinePrint() {
        return finePrint;
    }

    public void setFinePrint(String finePrint) {
        this.finePrint = finePrint;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public long getStartingAt() {
        return startingAt;
    }

    public void setStartingAt(long startingAt) {
        this.startingAt = startingAt;
    }

    public long getFinishingAt() {
        return finishingAt;
    }

    public void setFinishingAt(long finishingAt) {
        this.finishingAt = finishingAt;
    }

    public int getTimesCanSee() {
        return timesCanSee;
    }

    public void setTimesCanSee(int timesCanSee) {
        this.timesCanSee = timesCanSee;
    }

    public int getIntervalToSee() {
        return intervalToSee;
    }

    public void setIntervalToSee(int intervalToSee) {
        this.intervalToSee = intervalToSee;
    }

    /**
     * Returns the stored list itself, so appending to the result changes this Ads object.
     */
    public ArrayList<Long> getVisualisedAt() {
        return visualisedAt;
    }

    public void setVisualisedAt(ArrayList<Long> visualisedAt) {
        this.visualisedAt = visualisedAt;
    }
}
