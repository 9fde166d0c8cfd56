package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

/**
 * A weekly availability slot: day 0 to 6 and start and end hours. The id is null on a new slot,
 * so it is not sent.
 */
public class ShopperSchedule {

    private Integer id;

    @SerializedName("day_of_week")
    private int dayOfWeek;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    public Integer getId() {
        return id;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
