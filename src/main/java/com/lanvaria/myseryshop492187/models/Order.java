package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

/**
 * A payout order. The fields are boxed and start null, so an order sent with only its type set
 * carries only "type"; the server sends the rest back.
 */
public class Order {

    private String type;

    private String kind;

    private Float amount;

    private String state;

    /**
     * Epoch seconds.
     */
    @SerializedName("created_at")
    private Long createdAt;

    public void setType(String type) {
        this.type = type;
    }

    public String getKind() {
        return kind;
    }

    public float getAmount() {
        return amount;
    }

    public String getState() {
        return state;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
