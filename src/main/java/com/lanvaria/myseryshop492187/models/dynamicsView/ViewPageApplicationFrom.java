/*
 * Groups the ordered questions of one form page with its identity texts and a visibility flag.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import java.util.ArrayList;

/**
 * One page of a dynamic form. A page is visible until a dependency hides it.
 */
public class ViewPageApplicationFrom {

    private String id = "";

    /**
     * key and name have no setters, so in pages built in code they stay empty.
     */
    private String key = "";

    private String name = "";

    private String description = "";

    /**
     * Starts true and changes only through setVisible.
     */
    private boolean visible = true;

    /**
     * getViewComponents returns this list itself and setViewComponents replaces the reference, so
     * callers share it rather than a copy.
     */
    private ArrayList<ViewComponent> viewComponents = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ArrayList<ViewComponent> getViewComponents() {
        return viewComponents;
    }

    public void setViewComponents(ArrayList<ViewComponent> viewComponents) {
        this.viewComponents = viewComponents;
    }
}
