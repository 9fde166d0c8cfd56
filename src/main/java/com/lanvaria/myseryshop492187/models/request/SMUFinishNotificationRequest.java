/*
 * Carries one mission id, sent as JSON under the key mission_id.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

public class SMUFinishNotificationRequest {

    @SerializedName("mission_id")
    private String missionId;

    public SMUFinishNotificationRequest(String missionId) {
        this.missionId = missionId;
    }
}
