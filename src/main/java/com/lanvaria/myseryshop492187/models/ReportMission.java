package com.lanvaria.myseryshop492187.models;

/**
 * The alert created by a wrong-address report. Its id is sent as alert_id when the mission is
 * released.
 */
public class ReportMission {

    private String id;

    public String getId() {
        return id;
    }
}
