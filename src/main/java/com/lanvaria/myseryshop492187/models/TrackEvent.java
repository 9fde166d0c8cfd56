/*
 * Builds a tracking event from a type such as OPEN_APP or UNINSTALL_APP and a pair of coordinates.
 * Its fields have no getters, so other code reaches them only through reflection such as Gson's.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

public class TrackEvent {
    public static final String OPEN_APP = "OPEN_APP";
    public static final String UNINSTALL_APP = "UNINSTALL_APP";

    @SerializedName("event_type")
    private String eventType;

    private double lat;

    /**
     * Written under the JSON key long.
     */
    @SerializedName("long")
    private double lng;

    public TrackEvent(String eventType, double lat, double lng){
        this.eventType = eventType;
        this.lat = lat;
        this.lng = lng;
    }
}
