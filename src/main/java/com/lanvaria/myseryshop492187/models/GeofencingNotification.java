/*
 * Holds an epoch with the missions grouped by campaign; the list starts empty, so it is not null
 * unless a setter passes null.
 */
package com.lanvaria.myseryshop492187.models;

import java.util.ArrayList;

public class GeofencingNotification {
    private long epoch = 0;
    private ArrayList<MissionsByCampain> missionsByCampains = new ArrayList<>();

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public ArrayList<MissionsByCampain> getMissionsByCampains() {
        return missionsByCampains;
    }

    public void setMissionsByCampains(ArrayList<MissionsByCampain> missionsByCampains) {
        this.missionsByCampains = missionsByCampains;
    }
}
