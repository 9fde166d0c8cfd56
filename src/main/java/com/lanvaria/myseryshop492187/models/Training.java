package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

/**
 * The training a campaign asks for before its missions: the training campaign's id, the
 * shopper's training mission and its state ("" while no training mission exists yet).
 */
public class Training {

    private int id;

    @SerializedName("mission_id")
    private String missionId;

    private String state = "";

    public int getId() {
        return id;
    }

    public String getMissionId() {
        return missionId;
    }

    public String getState() {
        return state;
    }
}
