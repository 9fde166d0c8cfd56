package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user's last Pro Agent postulation. state is "" while there is none; a "disapproved" one
 * may be retried a day after updatedAt (epoch seconds).
 */
public class ProagentLastPostulation {

    private String state = "";

    @SerializedName("updated_at")
    private long updatedAt;

    public String getState() {
        return state;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
