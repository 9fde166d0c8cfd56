/*
 * Gson-mapped personal data in which every text field starts as "", so its getter returns non-null
 * when the key is absent; the birthdate comes both as a display string and as separate numeric
 * year, month and day.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

/**
 * The personal data of a User, mapped by Gson with the user's JSON.
 */
public class Person {

    private String name = "";

    @SerializedName("last_name")
    private String lastname = "";

    /**
     * Read from the JSON on its own; setName and setLastname do not update it.
     */
    @SerializedName("full_name")
    private String fullName = "";

    private String rut = "";

    /**
     * "male" or "female".
     */
    private String sex = "";

    /**
     * Has a setter but no getter in this class.
     */
    private String occupation = "";

    /**
     * Shown as the server sends it.
     */
    private String birthdate = "";

    /**
     * The numeric date parts stay 0 when the JSON lacks them, and a month or day of 0 is not a
     * valid calendar value.
     */
    @SerializedName("birthdate_year")
    private int birthdateYear;

    /**
     * 1-based, e.g. 3 for March.
     */
    @SerializedName("birthdate_month")
    private int birthdateMonth;

    @SerializedName("birthdate_day")
    private int birthdateDay;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getRut() {
        return rut;
    }

    public void setRut(String rut) {
        this.rut = rut;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public int getBirthdateYear() {
        return birthdateYear;
    }

    public int getBirthdateMonth() {
        return birthdateMonth;
    }

    public int getBirthdateDay() {
        return birthdateDay;
    }
}
