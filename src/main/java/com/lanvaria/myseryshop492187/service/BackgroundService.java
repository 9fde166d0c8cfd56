/*
 * Turns GPS tracking on and off to follow a realtime config flag from FirebaseDatabaseManager,
 * whose listener is registered under id 1 in onCreate and removed in onDestroy. When the flag is
 * enabled and isTracking is false, startTracking registers a GPS listener. That listener throttles
 * fixes and passes each accepted one to addGeoFireLocation, which saves it in Firebase and sends a
 * TrackEvent to the API. isTracking is shared by the config callback, startTracking and
 * removeLocalizationManager, and it is what stops a second registration.
 */
package com.lanvaria.myseryshop492187.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lanvaria.myseryshop492187.interfaces.ShopperRealtimeConfigListener;
import com.lanvaria.myseryshop492187.managers.FirebaseDatabaseManager;
import com.lanvaria.myseryshop492187.models.TrackEvent;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;

public class BackgroundService extends Service
{
    private final String TAG = "BackgroundService";

    /**
     * requestLocationUpdates reads these as a minimum of 500 ms and 10 m between fixes from the
     * platform; the inner listener then filters further.
     */
    private final int LOCATION_INTERVAL = 500;
    private final int LOCATION_DISTANCE = 10;

    /**
     * getService returns the outer instance, so a bound client can call startTracking directly.
     */
    private final LocationServiceBinder binder = new LocationServiceBinder();

    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    private boolean isTracking;

    public class LocationServiceBinder extends Binder
    {
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }

    @Override public IBinder onBind(Intent arg0)
    {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means the system does not recreate the service after killing it until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override public void onCreate()
    {
        Log.d(TAG, "onCreate");
        // Id 1 is the key that onDestroy uses to remove this listener, so the two must stay the
        // same.
        FirebaseDatabaseManager.getInstance(getApplicationContext()).addShopperRealtimeConfigListener(1, new ShopperRealtimeConfigListener() {
            @Override
            public void execute(boolean isEnabled)
            {
                Log.d(TAG, "shopper config listener init: " + isEnabled);
                if (isEnabled)
                {
                    if (!isTracking)
                    {
                        startTracking();
                    }
                    else
                    {
                        Log.d(TAG, "already tracking...");
                    }
                }
                else
                {
                    // Disabling stops updates and clears isTracking, so a later enable starts
                    // tracking again.
                    removeLocalizationManager();
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Updates are removed before the config listener, so the listener can no longer start
        // tracking on a service that is being destroyed.
        removeLocalizationManager();
        FirebaseDatabaseManager.getInstance(getApplicationContext()).removeShopperRealtimeConfigListener(1);
    }

    private void initializeLocationManager() {
        Log.d(TAG, "initializeLocationManager...");
        // The manager is created once and reused across start and stop cycles.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private void removeLocalizationManager() {
        Log.d(TAG, "removeLocalizationManager...");
        if (mLocationManager != null) {
            try {
                // Exceptions from removeUpdates are only logged. isTracking is still reset
                // afterwards.
                mLocationManager.removeUpdates(mLocationListener);
            } catch (Exception e) {
                Log.d(TAG, "fail to remove location listeners, ignore", e);
            }
        }
        isTracking = false;
    }

    public void startTracking()
    {
        // The flag is read again here, so a direct call through the binder does nothing while
        // realtime tracking is disabled.
        boolean isShopperRealtimeEnabled = FirebaseDatabaseManager.getInstance(getApplicationContext()).isShopperRealtimeEnabled();

        if (isShopperRealtimeEnabled) {
            initializeLocationManager();

            // Each start creates a new listener, so its throttle time and last location start
            // over.
            mLocationListener = new LocationListener(LocationManager.GPS_PROVIDER);

            try {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                        mLocationListener);
            } catch (java.lang.SecurityException ex) {
                Log.d(TAG, "startTracking: ", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "startTracking: ", ex);
            }
            isTracking = true;
        } else {
            Log.d(TAG, "startTracking not enabled!!");
        }
    }

    private class LocationListener implements android.location.LocationListener
    {
        private final String TAG = "LocationListener";
        private Location mLastLocation = null;
        private long epoch;

        public LocationListener(String provider)
        {
            // The epoch is kept in whole seconds, and it starts at creation, so fixes in the first
            // 2 seconds are dropped.
            epoch = System.currentTimeMillis() / 1000;

            // The starting Location has the default coordinates of 0,0, so the first fix past the
            // 2 s window is accepted by the over-20 m test unless it lies within 20 m of that
            // point.
            mLastLocation = new Location(provider);
        }

        @Override public void onLocationChanged(Location location)
        {
            long curEpoch = (System.currentTimeMillis() / 1000);
            Log.d(TAG, "onLocationChanged init...");
            // A fix 2 s or less after the last accepted one is ignored, whatever the distance.
            if (curEpoch - epoch <= 2) {return;}

            if (mLastLocation != null)
            {
                // A fix is accepted if it is more than 20 m from the last one, or if more than 30
                // s have passed. For example, 15 m at 10 s is dropped and keeps the old epoch,
                // while 15 m at 31 s is accepted.
                if(location.distanceTo(mLastLocation) > 20)
                {
                    mLastLocation = location;
                    epoch = curEpoch;
                    addGeoFireLocation(location);
                    Log.d(TAG, "LocationChanged 20: " + location);
                }
                else if (curEpoch - epoch > 30)
                {
                    mLastLocation = location;
                    epoch = curEpoch;
                    addGeoFireLocation(location);
                    Log.d(TAG, "LocationChanged 30: " + location);
                }
            }
            else
            {
                mLastLocation = location;
                epoch = curEpoch;
                addGeoFireLocation(location);
                Log.d(TAG, "LocationChanged 0: " + location);
            }
        }

        @Override public void onProviderDisabled(String provider)
        {
            Log.d(TAG, "onProviderDisabled: " + provider);
        }

        @Override public void onProviderEnabled(String provider)
        {
            Log.d(TAG, "onProviderEnabled: " + provider);
        }

        @Override public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.d(TAG, "onStatusChanged: " + status);
        }
    }

    private void addGeoFireLocation(Location location)
    {
        // Each accepted fix goes to two places: Firebase, and a new RocketpinAPI call with an
        // "OPEN_APP" event that carries the latitude and longitude.
        FirebaseDatabaseManager.getInstance(getApplicationContext()).saveTrackEvent(location);

        RocketpinAPI rocketpinAPI = new RocketpinAPI(this);
        TrackEvent trackEvent = new TrackEvent("OPEN_APP", location.getLatitude(), location.getLongitude());
        rocketpinAPI.trackEvent(trackEvent);
    }
}
