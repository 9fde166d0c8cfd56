/*
 * Records a mission id and an epoch for an audio failure. Serializable allows instances to go
 * through Java object serialization.
 */
package com.lanvaria.myseryshop492187.models;

import java.io.Serializable;

public class AudioError  implements Serializable{
    private String missionId;
    private long epoch = 0;

    public AudioError(String missionId, long epoch) {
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
