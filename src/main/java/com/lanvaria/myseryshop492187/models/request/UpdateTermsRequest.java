/*
 * Sends one boolean under accept_terms_and_conditions, so the field name isTermsAccepted never
 * appears in the JSON. The accessors follow the is/set naming for that flag.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

public class UpdateTermsRequest {
    @SerializedName("accept_terms_and_conditions")
    boolean isTermsAccepted;

    //Constructor
    public UpdateTermsRequest(boolean isTermsAccepted) {
        this.isTermsAccepted = isTermsAccepted;
    }

    //Getters n Setters
    public boolean isTermsAccepted() {
        return isTermsAccepted;
    }

    public void setTermsAccepted(boolean termsAccepted) {
        isTermsAccepted = termsAccepted;
    }
}
