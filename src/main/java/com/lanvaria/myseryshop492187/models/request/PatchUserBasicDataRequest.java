package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * Unset fields stay null, and Gson omits nulls, so only the fields that were set are sent.
 */
public class PatchUserBasicDataRequest {

    private String name;

    @SerializedName("last_name")
    private String lastname;

    private String email;

    private String password;

    public void setName(String name) {
        this.name = name;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
