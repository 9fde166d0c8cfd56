/*
 * Keeps the device's position on record while tracking is active, running as a foreground service
 * with an ongoing notification. On creation it shows the notification, then asks the fused
 * location provider for high-accuracy fixes every 5 s. The newest fix of each result is passed to
 * FirebaseDatabaseManager.saveTrackEvent when it is the first one or lies more than 5 m from the
 * last saved fix. A "start" intent or a sticky restart arms a one-hour timer. When the timer
 * fires, or a "stop" intent arrives, stopService removes the location callback, calls
 * updateShopperConfig(false), cancels the timer and leaves the foreground.
 */
package com.lanvaria.myseryshop492187.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.HomeActivity;
import com.lanvaria.myseryshop492187.managers.FirebaseDatabaseManager;

public class LocationTrackerService extends Service {
    private static final String TAG = LocationTrackerService.class.getSimpleName();
    public static final String START_FOREGROUND_ACTION = "start";
    public static final String STOP_FOREGROUND_ACTION = "stop";
    /**
     * In milliseconds. It is used for both the normal and the fastest interval, so fixes are
     * delivered at most once every 5 s.
     */
    private static final int REQUEST_INTERVAL = 5000;
    /**
     * 1 × 60 × 60 × 1000 = 3,600,000 ms, one hour of tracking per start, which fits easily in an
     * int.
     */
    private static final int SERVICE_DELAY_INTERVAL = 1 * 60 * 60 * 1000;

    private static final String CHANNEL_ID = "com.rocketpin.channel.id";

    /**
     * A Handler made with no arguments binds to the looper of the thread that creates it, here the
     * service's main thread, so the timer runs there.
     */
    private final Handler handler = new Handler();
    private FusedLocationProviderClient client;
    /**
     * Runs once per postDelayed and ends the whole service, not just the timer.
     */
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "delay...");
            stopService();
        }
    };
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Log.d(TAG, "location changed...");

            Location location = locationResult.getLastLocation();

            // lastLocation is null only until this instance saves its first fix, so a service
            // recreated after a sticky restart saves its first fix again.
            if (lastLocation == null) {
                Log.d(TAG, "first location...");

                FirebaseDatabaseManager.getInstance(getApplicationContext()).saveTrackEvent(location);
                lastLocation = location;
            } else {
                // distanceTo returns metres.
                float distance = location.distanceTo(lastLocation);

                Log.d(TAG, "distance location: " + distance);

                // The distance is measured from the last saved fix, so slow movement still adds up
                // until it passes 5 m.
                if (distance > 5) {
                    FirebaseDatabaseManager.getInstance(getApplicationContext()).saveTrackEvent(location);
                    lastLocation = location;
                }
            }
        }
    };

    /**
     * Changes only when a fix is saved, never for a fix that is skipped.
     */
    private Location lastLocation;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The notification is posted first so the service is already in the foreground when
        // location updates begin.
        buildNotification();
        requestLocationUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent. Then the timer is armed again, since onCreate
        // has already restarted updates.
        if (intent == null) {
            startTimer();
        }
        // Any other action, or no action at all, leaves the service running without arming the
        // timer.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(START_FOREGROUND_ACTION)) {
                Log.d(TAG, "Received Start Foreground Intent ");

                startTimer();
            } else if (intent.getAction().equals(STOP_FOREGROUND_ACTION)) {
                Log.d(TAG, "Received Stop Foreground Intent");

                stopService();
            }
        }

        // START_STICKY makes the system recreate the service after it is killed and call this
        // method with a null intent.
        return START_STICKY;
    }

    private void startTimer() {
        // Removing the pending callback first keeps at most one timer queued, so each start
        // restarts the full hour.
        handler.removeCallbacks(timer);
        handler.postDelayed(timer, SERVICE_DELAY_INTERVAL);
    }

    private void stopService() {
        Log.d(TAG, "stopService...");

        if (client != null) {
            // Once the callback is removed, no later fix can reach saveTrackEvent.
            client.removeLocationUpdates(locationCallback);
        }

        FirebaseDatabaseManager.getInstance(getApplicationContext()).updateShopperConfig(false);

        handler.removeCallbacks(timer);

        // Passing true also removes the ongoing notification.
        stopForeground(true);
        stopSelf();
    }

    private void buildNotification() {
        String channelId = "";

        // Notification channels exist only from Android O on, so the channel is created and its id
        // used only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(LocationTrackerService.class.getSimpleName());

            channelId = CHANNEL_ID;
        }

        Intent notificationIntent = new Intent(this, HomeActivity.class);
        // Tapping the notification opens HomeActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.location_tracker_service_notification_message)) // this shows notification message
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        // Below Lollipop the launcher icon is used and no accent colour is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification)
                    .setColor(getResources().getColor(R.color.primary));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        startForeground(1, builder.build());
    }

    private void createNotificationChannel(String channelName) {
        NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_NONE);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
    }

    private void requestLocationUpdates() {
        LocationRequest request = new LocationRequest();
        request.setInterval(REQUEST_INTERVAL);
        request.setFastestInterval(REQUEST_INTERVAL);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        client = LocationServices.getFusedLocationProviderClient(this);

        // Permission is checked only here. Without it the service still runs until the timer or a
        // stop intent, but it saves nothing.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // With a null Looper the callback runs on the calling thread's looper, the main thread
            // here, because onCreate runs there.
            client.requestLocationUpdates(request, locationCallback, null /* Looper */);
        } else {
            Log.d(TAG, "no access fine location granted...");
        }
    }
}
