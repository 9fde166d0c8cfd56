/*
 * Stand-in for com.firebase.geofire.GeoFire of GeoFire for Android (com.firebase:geofire-android),
 * whose classes need a Firebase Realtime Database that no registry reachable here serves. Only
 * the members the app calls. It writes a location under its key through the database stand-in,
 * in GeoFire's layout: {"g": geohash, "l": [latitude, longitude]}.
 */
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoFire {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final int GEOHASH_PRECISION = 10;

    private final DatabaseReference databaseReference;

    public GeoFire(DatabaseReference databaseReference) {
        this.databaseReference = databaseReference;
    }

    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> value = new HashMap<>();
        value.put("g", geohash(location.latitude, location.longitude));
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        databaseReference.child(key).setValue(value);
    }

    /**
     * Interleaves longitude and latitude bisections, five bits per base-32 character.
     */
    private static String geohash(double latitude, double longitude) {
        double[] latRange = {-90.0, 90.0};
        double[] lngRange = {-180.0, 180.0};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < GEOHASH_PRECISION) {
            double[] range = even ? lngRange : latRange;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value > mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
