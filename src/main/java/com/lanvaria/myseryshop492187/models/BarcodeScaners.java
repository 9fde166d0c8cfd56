/*
 * Pairs a mission id with its list of Shirttail items; both stay null until their setters are
 * called.
 */
package com.lanvaria.myseryshop492187.models;

import java.util.ArrayList;

public class BarcodeScaners {
    private String missionId;
    private ArrayList<Shirttail> shirttailArrayList;

    public String getMissionId() {return missionId; }
    public void setMissionId(String missionId) {this.missionId = missionId; }
    public ArrayList<Shirttail> getShirttailArrayList() {return shirttailArrayList;}
    public void setShirttailArrayList(ArrayList<Shirttail> shirttailArrayList) { this.shirttailArrayList = shirttailArrayList;}
}
