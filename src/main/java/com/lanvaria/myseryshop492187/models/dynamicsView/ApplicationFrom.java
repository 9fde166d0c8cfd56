package com.lanvaria.myseryshop492187.models.dynamicsView;

import java.util.ArrayList;

/**
 * A dynamic form: its pages, the dependencies between its components and its flags. scan marks
 * the SMU product master form. skipFromPage above 0 lets the user go to the end from that page
 * on; 0 turns it off. The lists start empty.
 */
public class ApplicationFrom {

    private String id;

    private String publicName;

    private boolean scan;

    private int skipFromPage = 0;

    private ArrayList<ViewPageApplicationFrom> viewPageApplicationFroms = new ArrayList<>();

    private ArrayList<Dependency> dependencies = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public boolean isScan() {
        return scan;
    }

    public int getSkipFromPage() {
        return skipFromPage;
    }

    public ArrayList<ViewPageApplicationFrom> getViewPageApplicationFroms() {
        return viewPageApplicationFroms;
    }

    public void setViewPageApplicationFroms(ArrayList<ViewPageApplicationFrom> viewPageApplicationFroms) {
        this.viewPageApplicationFroms = viewPageApplicationFroms;
    }

    public ArrayList<Dependency> getDependencies() {
        return dependencies;
    }
}
