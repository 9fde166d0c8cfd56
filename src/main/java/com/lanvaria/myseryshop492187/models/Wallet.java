/*
 * Holds one wallet's balances as parsed from JSON by Gson: the coin type, the amounts available to
 * charge, in process and already charged, and a status. The amounts are floats and are neither
 * combined nor checked here.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

public class Wallet {
    /**
     * Type values that callers can pass to the constructor or compare with getType.
     */
    public  static String CASH_TYPE = "cash";
    public  static String LATAM_TYPE = "latam";
    @SerializedName("coin_type")
    private String type;
    @SerializedName("available_to_charge")
    private float availableToCharge;

    @SerializedName("total_in_process")
    private float totalInProcess;

    @SerializedName("total_charged")
    private float totalCharged;

    private String status;

    /**
     * Sets only the type. The three amounts start at 0 and status starts as null until they are
     * set or parsed.
     */
    public Wallet(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getAvailableToCharge() {
        return availableToCharge;
    }

    public void setAvailableToCharge(float availableToCharge) {
        this.availableToCharge = availableToCharge;
    }

    public float getTotalInProcess() {
        return totalInProcess;
    }

    public void setTotalInProcess(float totalInProcess) {
        this.totalInProcess = totalInProcess;
    }

    public float getTotalCharged() {
        return totalCharged;
    }

    public void setTotalCharged(float totalCharged) {
        this.totalCharged = totalCharged;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
