package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One ranking row: position, points and the user holding it.
 */
public class Ranking implements Comparable<Ranking> {

    private int position;

    @SerializedName("reward_points")
    private int rewardPoints;

    private List<User> users;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRewardPoints() {
        return rewardPoints;
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * Ascending position, so the header row (position 0) comes first.
     */
    @Override
    public int compareTo(Ranking other) {
        return Integer.compare(position, other.position);
    }
}
