package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The outcome handed to every listener. new RocketpinError() means no error (code 0). Any other
 * code is an error: below 1000 an HTTP status, from 1000 on a local error (1001 offline, 1003
 * internal error, 1004 no answer...; see ErrorManager).
 *
 * Gson fills it from an error body: title, detail and the explain list. The body's own "code"
 * is a string such as "facebook_unmatch_email", so the int code is transient and never read from
 * JSON; ErrorUtils sets it to the HTTP status.
 */
public class RocketpinError {

    private transient int code = 0;

    private String title = "";

    private String detail = "";

    @SerializedName("explain")
    private ArrayList<ErrorDetail> errors = new ArrayList<>();

    public RocketpinError() {
    }

    public RocketpinError(int code) {
        this.code = code;
    }

    public boolean ifNotError() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public ArrayList<ErrorDetail> getErrors() {
        return errors;
    }

    public void setErrors(ArrayList<ErrorDetail> errors) {
        this.errors = errors;
    }
}
