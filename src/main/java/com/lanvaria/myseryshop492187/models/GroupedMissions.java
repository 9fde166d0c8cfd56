package com.lanvaria.myseryshop492187.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Missions that share one address and are shown as one marker. Two groups with the same missions
 * in the same order are equal, so HomeActivity.groupMarkers keeps one group per address.
 */
public class GroupedMissions {

    private String id;

    private ArrayList<Mission> missions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Mission> getMissions() {
        return missions;
    }

    public void setMissions(ArrayList<Mission> missions) {
        this.missions = missions;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupedMissions)) {
            return false;
        }
        return missions.equals(((GroupedMissions) o).missions);
    }

    @Override
    public int hashCode() {
        return missions.hashCode();
    }
}
