/*
 * A level number and the points it requires, both 0 unless Gson or the one-argument constructor
 * sets them.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

public class Level {

    private int number = 0;

    @SerializedName("required_points")
    private int requiredPoints = 0;

    public Level() {
    }

    public Level(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public int getRequiredPoints() {
        return requiredPoints;
    }
}
