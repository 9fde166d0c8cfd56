/*
 * Pairs a mission id with a long epoch value; the constructor sets both, and the setters can
 * replace either.
 */
package com.lanvaria.myseryshop492187.models;

public class SMUFinish {

    private String missionId;

    private long epoch;

    public SMUFinish(String missionId, long epoch){
        this.missionId = missionId;
        this.epoch = epoch;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }
}
