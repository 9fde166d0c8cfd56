/*
 * Links a shopper to a mission they are interested in, mapped by Gson from shopper_id and
 * mission_id. If a key is absent, the defaults -1 and an empty string are kept.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

public class InterestedMission {

    @SerializedName("shopper_id") private int shopperId = -1;
    @SerializedName("mission_id") private String missionId = "";

    public int getShopperId() {
        return shopperId;
    }

    public void setShopperId(int shopperId) {
        this.shopperId = shopperId;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }
}
