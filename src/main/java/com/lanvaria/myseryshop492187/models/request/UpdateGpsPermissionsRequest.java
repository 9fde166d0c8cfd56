/*
 * Sends a single boolean under active_gps_permissions, taken from the constructor and changeable
 * through the setter.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

public class UpdateGpsPermissionsRequest {
    @SerializedName("active_gps_permissions")
    boolean activeGpsPermissions;

    //Constructor
    public UpdateGpsPermissionsRequest(boolean activeGpsPermissions) {
        // There is no no-argument constructor, so code that creates this with new must pass an
        // explicit true or false.
        this.activeGpsPermissions = activeGpsPermissions;
    }

    // Getters n Setters

    public boolean isActiveGpsPermissions() {
        return activeGpsPermissions;
    }

    public void setActiveGpsPermissions(boolean activeGpsPermissions) {
        this.activeGpsPermissions = activeGpsPermissions;
    }
}
