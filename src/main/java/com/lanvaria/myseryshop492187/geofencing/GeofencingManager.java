package com.lanvaria.myseryshop492187.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.comparator.MissionDistanceComparator;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Registers the nearest saved missions as geofences whose transitions go to
 * GeofenceTransitionsIntentService.
 */
public class GeofencingManager {

    private Context context;
    private GeofencingClient mGeofencingClient;
    private ArrayList<Geofence> mGeofenceList;

    /**
     * Activa la geolocalizacion por medio de geofences
     */
    public GeofencingManager(Context context) {
        this.context = context;
        this.mGeofencingClient = LocationServices.getGeofencingClient(context);
        this.mGeofenceList = new ArrayList<>();
    }

    /**
     * Remover Geofences
     * Solo se pueden agregar 100 puntos, por esa razon es necesario remover los anteriores
     * */
    private void removeGeofences(){
        // The add runs only in the removal callback, whether or not removal succeeded. This
        // replaces the old set instead of adding to it, which keeps the total under the 100 limit.
        mGeofencingClient.removeGeofences(getGeofencePendingIntent())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        addGeofences();
                    }
                });
    }

    /**
     * Agrega los 99 Geofences seleccionados
     * */
    private void addGeofences(){

        try {
            // Adding needs location permission and throws without it. The exception is logged
            // here.
            mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.e("Geofencing ->", "Success");
                    } else {
                        Log.e("Geofencing", "Error");
                    }
                }
            });
        }catch (Exception e){
            Log.e("Geofencing", "Error", e);
        }
    }


    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * The same intent and request code 0 are used each time, so remove and add refer to the same
     * PendingIntent.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
        // calling addGeofences() and removeGeofences().

        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Calcula cuales son las 99 campanias mas cercanas
     * Las agrega a la lista de Geofences
     * @param myLocation Location
     */
    public void populateGeofenceList(final Location myLocation) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        ArrayList<Mission> missions = sharedPreferencesManager.getSavedMissions(context);

        if (missions != null){
            try {
                // The list must be filled before removeGeofences, because the add in its callback
                // reads mGeofenceList.
                AddMissionsToGeofenceList(missions, myLocation);
                removeGeofences();
            } catch (Exception e) {
                Log.e("geofencing", "sin permisos");
            }
        }
    }

    private void AddMissionsToGeofenceList(ArrayList<Mission> missions, Location myLocation) {

        ArrayList<Mission> calculated_missions = calculateMissionNearby(missions, myLocation);

        for (int i = 0; i < calculated_missions.size(); i++) {
            // size <= 98 admits at most 99 geofences, nearest first, since the input is sorted by
            // distance.
            if (mGeofenceList.size() <= 98) {
                // 1000 m radius. The expiry is 12 * 60 * 60 * 1000 = 43,200,000 ms, which is 12 h.
                mGeofenceList.add(new Geofence.Builder()
                        .setRequestId(calculated_missions.get(i).getId())
                        .setCircularRegion(
                                calculated_missions.get(i).getAddress().getLatitude(),
                                calculated_missions.get(i).getAddress().getLongitude(),
                                1000.0f
                        )
                                .setExpirationDuration(12 * 60 * 60 * 1000)//12 horas
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());
            }
        }
    }

    /**
     * Sorts the given list in place by distance. With a null location it is returned unsorted.
     * Missions at latitude 0 keep whatever distance they already had.
     */
    private ArrayList<Mission> calculateMissionNearby(ArrayList<Mission> missions, Location myLocation) {
        if (missions != null && myLocation != null) {
            for (int i = 0; i < missions.size(); i++) {
                // Latitude 0 is treated as a missing address.
                if (missions.get(i).getAddress().getLatitude() != 0) {
                    Location missionLocation = new Location("");
                    missionLocation.setLatitude(missions.get(i).getAddress().getLatitude());
                    missionLocation.setLongitude(missions.get(i).getAddress().getLongitude());
                    float distance = myLocation.distanceTo(missionLocation);
                    missions.get(i).setDistance(distance);
                }
            }

            Collections.sort(missions, new MissionDistanceComparator());

        }
        return missions;
    }

}
