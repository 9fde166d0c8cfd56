/*
 * Nests one HeadquarterRequest under the headquarter key, so the JSON holds a headquarter object
 * rather than a field named headquarterRequest. The constructor and the setter both store the
 * given reference, null included.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

public class UpdateHeadquarterRequest {
    @SerializedName("headquarter")
    private HeadquarterRequest headquarterRequest;

    public UpdateHeadquarterRequest(HeadquarterRequest headquarterRequest) {
        this.headquarterRequest = headquarterRequest;
    }

    //Getters n Setters
    public HeadquarterRequest getHeadquarterRequest() {
        return headquarterRequest;
    }

    public void setHeadquarterRequest(HeadquarterRequest headquarterRequest) {
        this.headquarterRequest = headquarterRequest;
    }
}
