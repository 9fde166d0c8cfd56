/*
 * Stand-in for com.firebase.geofire.GeoLocation of GeoFire for Android
 * (com.firebase:geofire-android), whose classes need a Firebase Realtime Database that no registry
 * reachable here serves. Only the members the app calls.
 */
package com.firebase.geofire;

public class GeoLocation {

    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
