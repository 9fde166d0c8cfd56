package com.lanvaria.myseryshop492187.models;

import java.util.ArrayList;

/**
 * A campaign with the missions grouped under it. The list starts empty, so addMission works on a
 * new instance.
 */
public class MissionsByCampain {

    private Campain campain;

    private ArrayList<Mission> missions = new ArrayList<>();

    public Campain getCampain() {
        return campain;
    }

    public void setCampain(Campain campain) {
        this.campain = campain;
    }

    public ArrayList<Mission> getMissions() {
        return missions;
    }

    public void addMission(Mission mission) {
        missions.add(mission);
    }
}
