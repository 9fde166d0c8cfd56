package com.lanvaria.myseryshop492187.models;

/**
 * One hour range of a schedule day, e.g. "09 - 12", with the id of its ShopperSchedule.
 */
public class ScheduleRowData {

    private int id;

    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
