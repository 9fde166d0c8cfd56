/*
 * A single-method callback that passes a mission status string to whatever implements it.
 */
package com.lanvaria.myseryshop492187.activities;

public interface MissionListener {
    void onMissionChange(String status);

}
