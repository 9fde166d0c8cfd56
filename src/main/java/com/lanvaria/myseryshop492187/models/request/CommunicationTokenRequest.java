package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * The device's FCM token, sent under the same key User reads it from.
 */
public class CommunicationTokenRequest {

    @SerializedName("device_token")
    private String token;

    public CommunicationTokenRequest(String token) {
        this.token = token;
    }
}
