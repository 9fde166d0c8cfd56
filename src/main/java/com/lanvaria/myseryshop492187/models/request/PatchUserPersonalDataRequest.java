package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * Unset fields stay null, and Gson omits nulls, so only the fields that were set are sent. sex is
 * "male" or "female"; the birth month is 1-based.
 */
public class PatchUserPersonalDataRequest {

    private String sex;

    private String cellphone;

    @SerializedName("commune_id")
    private Integer communeId;

    @SerializedName("birthdate_year")
    private Integer birthdateYear;

    @SerializedName("birthdate_month")
    private Integer birthdateMonth;

    @SerializedName("birthdate_day")
    private Integer birthdateDay;

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setCommuneId(int communeId) {
        this.communeId = communeId;
    }

    public void setBirthdateYear(int birthdateYear) {
        this.birthdateYear = birthdateYear;
    }

    public void setBirthdateMonth(int birthdateMonth) {
        this.birthdateMonth = birthdateMonth;
    }

    public void setBirthdateDay(int birthdateDay) {
        this.birthdateDay = birthdateDay;
    }
}
