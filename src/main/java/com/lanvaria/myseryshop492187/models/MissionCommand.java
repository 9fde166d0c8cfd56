package com.lanvaria.myseryshop492187.models;

import java.util.ArrayList;

/**
 * A command broadcast inside the app as Gson JSON: 101 refresh all, 102 replace a mission,
 * 103 delete a mission, 104 bump the my-missions badge, 109 refresh the header, 1010 reload the
 * saved missions, 1050 training approved. A new command is 0 and matches none of them.
 */
public class MissionCommand {

    private int command = 0;

    private String missionId;

    private Mission mission;

    private ArrayList<Mission> missions;

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public Mission getMission() {
        return mission;
    }

    public void setMission(Mission mission) {
        this.mission = mission;
    }

    public void setMissions(ArrayList<Mission> missions) {
        this.missions = missions;
    }
}
