/*
 * Single callback that receives an updated list of missions.
 */
package com.lanvaria.myseryshop492187.interfaces;

import com.lanvaria.myseryshop492187.models.Mission;

import java.util.ArrayList;

public interface RocketpinEvents {

    void onMissionsUpdate(ArrayList<Mission> missions);

}
