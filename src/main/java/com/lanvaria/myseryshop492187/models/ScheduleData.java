/*
 * Groups one day's schedule: a short and a full day title, a day-of-week number and that day's
 * hour ranges.
 */
package com.lanvaria.myseryshop492187.models;

import java.util.ArrayList;
import java.util.List;

public class ScheduleData {

    private String dayTitle;
    /**
     * Starts empty, and setHoursRange replaces the list reference. dayOfWeek is a boxed Integer
     * that stays null until set.
     */
    private List<ScheduleRowData> hoursRange = new ArrayList<>();
    private Integer dayOfWeek;

    private String dayTitleFull;

    public String getDayTitle() {
        return dayTitle;
    }

    public void setDayTitle(String dayTitle) {
        this.dayTitle = dayTitle;
    }

    public List<ScheduleRowData> getHoursRange() {
        return hoursRange;
    }

    public void setHoursRange(List<ScheduleRowData> hoursRange) {
        this.hoursRange = hoursRange;
    }

    public Integer getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(Integer dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getDayTitleFull() {
        return dayTitleFull;
    }

    public void setDayTitleFull(String dayTitleFull) {
        this.dayTitleFull = dayTitleFull;
    }
}
