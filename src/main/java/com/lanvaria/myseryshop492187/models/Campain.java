package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson-mapped campaign. Strings and the level start non-null, because Rocketpin.getCampain hands
 * out a new Campain with only its id set for an unknown id, and callers read its type, name and
 * level without checks.
 */
public class Campain implements Comparable<Campain> {

    private int id;

    private String title = "";

    @SerializedName("public_name")
    private String publicName = "";

    private String description = "";

    @SerializedName("campain_type")
    private String type = "";

    private int amount = 0;

    @SerializedName("air_miles")
    private int airMiles = 0;

    @SerializedName("reward_points")
    private int rewardPoints = 0;

    @SerializedName("answer_time")
    private int averageTime = 0;

    @SerializedName("logo")
    private String logoUrl;

    @SerializedName("object_state")
    private String objectState = "";

    private Level level = new Level();

    @SerializedName("minutes_to_release")
    private int minutesToRelease = 0;

    @SerializedName("minutes_to_complete")
    private int minutesToComplete = 0;

    @SerializedName("has_extension")
    private boolean hasExtension;

    @SerializedName("has_required_level")
    private boolean requiredRevel;

    @SerializedName("always_available")
    private boolean alwayAvailable;

    private boolean tied;

    /**
     * Set by the campaign filter and kept with the saved filters; the server does not send it, so
     * a campaign starts selected, as an id absent from the saved filters counts.
     */
    private boolean selected = true;

    /**
     * Starts empty: RocketpinAPI.getCampains reads it for every campaign when missions are asked
     * for.
     */
    private ArrayList<Mission> missions = new ArrayList<>();

    @SerializedName("information")
    private ArrayList<CampainInformation> campainInformations;

    /**
     * Null when the campaign has no training to pass first.
     */
    private Training training;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublicName() {
        return publicName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAirMiles() {
        return airMiles;
    }

    public int getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(int rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public int getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(int averageTime) {
        this.averageTime = averageTime;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getObjectState() {
        return objectState;
    }

    public void setObjectState(String objectState) {
        this.objectState = objectState;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getMinutesToRelease() {
        return minutesToRelease;
    }

    public int getMinutesToComplete() {
        return minutesToComplete;
    }

    public boolean isHasExtension() {
        return hasExtension;
    }

    public boolean isRequiredRevel() {
        return requiredRevel;
    }

    public boolean isAlwayAvailable() {
        return alwayAvailable;
    }

    public boolean isTied() {
        return tied;
    }

    public void setTied(boolean tied) {
        this.tied = tied;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<Mission> getMissions() {
        return missions;
    }

    public void setMissions(ArrayList<Mission> missions) {
        this.missions = missions;
    }

    public ArrayList<CampainInformation> getCampainInformations() {
        return campainInformations;
    }

    public Training getTraining() {
        return training;
    }

    /**
     * Lower levels first, so the campaigns a new shopper can take lead the list. Campaigns of the
     * same level keep their order.
     */
    @Override
    public int compareTo(Campain other) {
        return Integer.compare(level.getNumber(), other.level.getNumber());
    }
}
