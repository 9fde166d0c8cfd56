/*
 * Maps a Play services geofencing status code to a fixed Spanish message that can be shown to the
 * user.
 */
package com.lanvaria.myseryshop492187.geofencing;

import android.content.Context;

import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Texts for the geofencing error codes of Play services.
 */
public class GeofenceErrorMessages {

    /**
     * Only three codes have their own text; any other code falls to the default branch, so 42
     * yields the unknown-error text ending in "42".
     */
    public static String getErrorString(Context context, int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "El servicio de geofencing no está disponible";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "La aplicación registró demasiadas geocercas";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Se entregaron demasiados PendingIntents a addGeofences()";
            default:
                return "Error de geofencing desconocido: " + errorCode;
        }
    }
}
