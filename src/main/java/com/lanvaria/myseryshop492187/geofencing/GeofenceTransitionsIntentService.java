/*
 * Handles geofence transition intents and decides whether to post a "mission nearby" notification.
 * onHandleIntent parses the geofencing event and stops on error. It then records the triggering
 * location through the API and Firebase, ignoring any failure there. On an enter transition the
 * triggering request ids are matched against the missions saved in preferences, and the "initial"
 * missions are grouped by campaign. verifyNotification then applies a throttle kept in a saved
 * GeofencingNotification before sendNotification posts a notification that opens HomeActivity with
 * the groups as JSON.
 */
package com.lanvaria.myseryshop492187.geofencing;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.HomeActivity;
import com.lanvaria.myseryshop492187.managers.FirebaseDatabaseManager;
import com.lanvaria.myseryshop492187.models.GeofencingNotification;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.MissionsByCampain;
import com.lanvaria.myseryshop492187.models.TrackEvent;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService {
    private static final String TAG = "GeofenceTransitionsIS";

    /**
     * Set from each event before any use; verifyNotification reads it to center the current alert,
     * and it is null when the event carries no triggering location.
     */
    private Location location = null;


    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent geofencingEvent) {

        // Tracking failures are swallowed so they never stop the geofence handling that follows.
        try {
            SharedMethods sharedMethods = new SharedMethods(this);
            sharedMethods.trackFabricEvent("GeofenceTransitionsIntentService");
        }catch (Exception e){}

        GeofencingEvent event = GeofencingEvent.fromIntent(geofencingEvent);
        if (event.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorString(this,
                    event.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }

        int geofenceTransition = event.getGeofenceTransition();

        location = event.getTriggeringLocation();

        // Any exception here, including one from a null triggering location, is ignored; the same
        // holds for the Firebase writes below.
        try {
            RocketpinAPI rocketpinAPI = new RocketpinAPI(this);
            rocketpinAPI.trackEvent(new TrackEvent("OPEN_APP", location.getLatitude(), location.getLongitude()));

        }catch (Exception e){}

        try {
            FirebaseDatabaseManager.getInstance(this).saveTrackEvent(location);
            FirebaseDatabaseManager.getInstance(this).saveGeofenceHistory(location);
        }catch (Exception e){}

        // Exit transitions pass this check, but geofenceTransitionDetails acts only on enter, so
        // exits end after the tracking above; any other transition type is only logged.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

            List<Geofence> triggeringGeofences = event.getTriggeringGeofences();
            geofenceTransitionDetails(geofenceTransition, triggeringGeofences, location);

        } else {
            Log.e(TAG, getString(R.string.geofence_transition_invalid_type, geofenceTransition));
        }
    }

    private void geofenceTransitionDetails(int geofenceTransition, List<Geofence> triggeringGeofences, Location triggeringLocation) {

        // Geofence request ids are the mission ids set by GeofencingManager, so the triggering
        // geofences become the list of nearby mission ids.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            ArrayList<String> missionIdNearby = new ArrayList<>();
            for (Geofence geofence : triggeringGeofences) {
                missionIdNearby.add(geofence.getRequestId());
            }
            getAllMissions(missionIdNearby, triggeringLocation);
        }
    }

    private void getAllMissions(final ArrayList<String> missionIdNearby, final Location triggeringLocation) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        ArrayList<Mission> missions = sharedPreferencesManager.getSavedMissions(this);
        calculateMissionsNearby(missionIdNearby, missions);

    }

    private void calculateMissionsNearby(ArrayList<String> missionIdNearby, ArrayList<Mission> savedMissions) {

        ArrayList<Mission> missions = getMissionsNearby(missionIdNearby, savedMissions);

        // With no ids or no matching initial missions the group list is empty and no notification
        // is considered.
        if (!missionIdNearby.isEmpty()) {
            ArrayList<MissionsByCampain> missionsByCampains = getMissionsByCampain(missions);
            if (!missionsByCampains.isEmpty()) {
                // The notification text is the public name of the first group's campaign, which is
                // the campaign of the first initial mission in the nearby list.
                String notificationDetails = missionsByCampains.get(0).getCampain().getPublicName() + "";
                verifyNotification(notificationDetails, missionsByCampains);
            }
        }
    }

    /**
     * Verifica cuando se debe enviar la notificacion
     */
    private void verifyNotification(String details, ArrayList<MissionsByCampain> missionsByCampains) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        GeofencingNotification oldGeofencingNotifications = sharedPreferencesManager.getSavedGeofencingNotifications(getApplicationContext());
        // Times are compared in whole seconds: 28800 s is 8 hours and 3600 s is 1 hour. For
        // example, with a saved epoch of 1000 and now 30000, the gap of 29000 exceeds 28800, so a
        // notification is sent whatever the distance.
        long epoch = System.currentTimeMillis() / 1000;
        boolean isNotificationCampain = false;

        if (epoch - oldGeofencingNotifications.getEpoch() > 28800) {
            //Si han pasado mas de 8 horas desde la ultima notificacion enviada

            oldGeofencingNotifications.setEpoch(epoch);
            oldGeofencingNotifications.setMissionsByCampains(missionsByCampains);
            sharedPreferencesManager.saveGeofencingNotifications(getApplicationContext(), oldGeofencingNotifications);
            isNotificationCampain = true;
        } else {
            LatLng newCenterLocation;
            // The current center is the triggering location when there is one, otherwise the
            // center of the new missions' positions.
            if (location != null) {
                newCenterLocation = new LatLng(location.getLatitude(), location.getLongitude());
            } else {
                newCenterLocation = getCenterLatLng(missionsByCampains);
            }
            if (newCenterLocation != null) {
                // The reference center comes from the groups saved with the last notification; if
                // it cannot be computed, nothing is sent inside the 8-hour window.
                LatLng oldCenterLocation = getCenterLatLng(oldGeofencingNotifications.getMissionsByCampains());

                if (oldCenterLocation != null) {
                    // Within 8 hours a new alert needs both centers more than 5000 m apart and
                    // more than 3600 s elapsed. A gap of 5000 s with centers 6 km apart sends; the
                    // same gap with centers 3 km apart does not.
                    if (distanceBetweenTwoPoints(oldCenterLocation, newCenterLocation) > 5000) {
                        //Si la campana actual se encuentra a 5 km de la ultima notificacion enviada

                        if (epoch - oldGeofencingNotifications.getEpoch() > 3600) {
                            //Si han pasado mas de 1 hora desde la ultima notificacion enviada

                            oldGeofencingNotifications.setEpoch(epoch);
                            oldGeofencingNotifications.setMissionsByCampains(missionsByCampains);
                            sharedPreferencesManager.saveGeofencingNotifications(getApplicationContext(), oldGeofencingNotifications);
                            isNotificationCampain = true;

                        }

                    }

                }

            }
        }

        if (isNotificationCampain) {
            sendNotification(details, missionsByCampains);
        }
    }

    /**
     * Builds bounds around every mission position in every group and returns their center.
     * LatLngBounds.Builder.build throws when no point was included, and a null list or group also
     * throws; each case yields null, which callers treat as no center.
     */
    private LatLng getCenterLatLng(ArrayList<MissionsByCampain> missionsByCampains) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < missionsByCampains.size(); i++) {
                for (Mission mission : missionsByCampains.get(i).getMissions()) {
                    builder.include(mission.getPosition());
                }
            }
            LatLngBounds bounds = builder.build();
            return bounds.getCenter();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the distance in meters via Location.distanceTo; the providers are empty because
     * these Locations only carry coordinates.
     */
    private float distanceBetweenTwoPoints(LatLng startPoint, LatLng endPoint) {
        Location oldLocation = new Location("");
        oldLocation.setLatitude(startPoint.latitude);
        oldLocation.setLongitude(startPoint.longitude);
        Location newLocation = new Location("");
        newLocation.setLatitude(endPoint.latitude);
        newLocation.setLongitude(endPoint.longitude);
        return oldLocation.distanceTo(newLocation);
    }

    /**
     * Groups "initial" missions by campaign id, with groups in order of first appearance and
     * missions in input order; each new group looks up its campaign through Rocketpin. For
     * example, A (campaign 1), B (campaign 2), C (campaign 1) give [1: A, C] and [2: B], and
     * missions in other states are skipped.
     */
    private ArrayList<MissionsByCampain> getMissionsByCampain(ArrayList<Mission> missions) {

        ArrayList<MissionsByCampain> missionByCampains = new ArrayList<>();
        for (int j = 0; j < missions.size(); j++) {
            if (missions.get(j).getState().equals("initial")) {
                boolean dont_add = false;
                for (int i = 0; i < missionByCampains.size(); i++) {
                    if (missions.get(j).getCampainId() == missionByCampains.get(i).getCampain().getId()) {
                        missionByCampains.get(i).addMission(missions.get(j));
                        dont_add = true;
                        break;
                    }
                }
                if (!dont_add) {
                    MissionsByCampain missionsByCampain = new MissionsByCampain();
                    missionsByCampain.setCampain(Rocketpin.getInstance().getCampain(getApplicationContext(), missions.get(j).getCampainId()));
                    missionsByCampain.addMission(missions.get(j));
                    missionByCampains.add(missionsByCampain);
                }
            }
        }
        return missionByCampains;
    }

    /**
     * Returns the saved missions whose id equals a nearby id, in id-list order; a saved mission
     * listed twice is added twice, and a null saved list gives an empty result.
     */
    private ArrayList<Mission> getMissionsNearby(ArrayList<String> missionIdNearby, ArrayList<Mission> savedMissions) {

        ArrayList<Mission> missions = new ArrayList<>();

        if (savedMissions != null) {
            for (int i = 0; i < missionIdNearby.size(); i++) {
                for (int j = 0; j < savedMissions.size(); j++) {
                    if (missionIdNearby.get(i).equals(savedMissions.get(j).getId())) {
                        missions.add(savedMissions.get(j));
                    }
                }
            }
        }
        return missions;
    }

    private void sendNotification(String notificationDetails, ArrayList<MissionsByCampain> missionsByCampain) {
        // Create an explicit content Intent that starts the main Activity.

        Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);

        Gson gson = new Gson();
        String myJson = gson.toJson(missionsByCampain);
        // The groups travel to HomeActivity as a JSON string under the key "missionsByCampains".
        notificationIntent.putExtra("missionsByCampains", myJson);

        // Construct a task stack.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(HomeActivity.class);
        // Add the notification intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);

        //Get a PendingIntent containing the entire back stack
        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // This channel id must match the channel created below on API 26 and later, or the
        // notification is not shown there.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "rocketpin_channel");
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setColor(Color.RED)
                .setContentTitle(getResources().getString(R.string.mission_nearby))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notificationDetails))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(notificationDetails)
                .setContentIntent(notificationPendingIntent);

        //Set the small icon depending on the API level
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification).setColor(getResources().getColor(R.color.primary));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        builder.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(
                    "rocketpin_channel",
                    "Rocketpin",
                    importance);
            // Creating a channel that already exists makes no duplicate, so this can run on every
            // notification.
            mNotificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0, with request code 0 and FLAG_UPDATE_CURRENT on the pending intent, makes
        // each new alert replace the previous notification and its JSON extra.
        mNotificationManager.notify(0/* ID of notification */, builder.build());
    }

}
