package com.lanvaria.myseryshop492187.activities.missions;

import com.lanvaria.myseryshop492187.models.Mission;

import java.util.ArrayList;

/**
 * Lets the my-missions tabs hand the hosting activity the missions they loaded.
 */
public interface MyMissionsComunicator {

    void setMissions(ArrayList<Mission> missions);

}
