/*
 * Holds a year, month and day that the constructor sets once; after that they are only read.
 */
package com.lanvaria.myseryshop492187.models;

/**
 * A date with a 1-based month, e.g. 3 for March.
 */
public class Birthdate {

    private int year;
    private int month;
    private int day;

    /**
     * The values are stored without checks, so a month of 0 or 13 is kept as given.
     */
    public Birthdate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
