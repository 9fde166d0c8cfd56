package com.lanvaria.myseryshop492187.models;

/**
 * Pairs a mission id with an epoch; these are null and 0 until set.
 */
public class EpochByMission {
    private long epoch;
    private String missionId;
    public long getEpoch() {
        return epoch;
    }
    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }
    public String getMissionId() {
        return missionId;
    }
    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }
}
