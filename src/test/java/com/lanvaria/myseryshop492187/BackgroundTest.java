/*
 * Exercises the app's handling of push messages, realtime database config, location tracking,
 * geofence transitions and photo uploads, under Robolectric against the backend that AppTestBase
 * starts for each test. Each test first logs in through logIn, which empties the realtime database
 * and creates the FirebaseDatabaseManager singleton so that its config listeners are live. push
 * plays the host for a message: it delivers the FCM broadcast, then runs each service the app
 * starts in turn. db(path, value) writes and then idles the main looper so the app's listeners
 * react before the next assertion. db(path) reads one snapshot, and saveMissionsAndCampains stores
 * the server's missions and campaigns for the tests that change them.
 */
package com.lanvaria.myseryshop492187;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.location.Geofence;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lanvaria.myseryshop492187.activities.HomeActivity;
import com.lanvaria.myseryshop492187.activities.missions.MyMissionsActivity;
import com.lanvaria.myseryshop492187.activities.tutorials.MissionFeedbackActivity;
import com.lanvaria.myseryshop492187.firebase.MyFcmListenerService;
import com.lanvaria.myseryshop492187.geofencing.GeofenceTransitionsIntentService;
import com.lanvaria.myseryshop492187.managers.FirebaseDatabaseManager;
import com.lanvaria.myseryshop492187.managers.PushMessageManager;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.LocalImages;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.SaveContent;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.LoginThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.service.BackgroundService;
import com.lanvaria.myseryshop492187.service.ImageUploaderService;
import com.lanvaria.myseryshop492187.service.LocationTrackerService;
import com.lanvaria.myseryshop492187.service.PutApplicationFormService;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Push messages and realtime config, tracking and geofencing. */
public class BackgroundTest extends AppTestBase {

    /**
     * Local broadcast action for the screens. listen collects the "data" string extra of each
     * intent sent on it.
     */
    private static final String DISPLAY_EVENT = "com.lanvaria.myseryshop492187.activities.displayevent";
    /**
     * One position serves the mission and campaign queries and the simulated location. The
     * backend's events and the tracker node are checked against these values to within 1e-9.
     */
    private static final double LAT = -33.4262, LNG = -70.6135;

    /**
     * Set by logIn before each test and shared by the tests and helpers.
     */
    private Application app;
    private NotificationManager notifications;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Empties the whole database, so flags written by an earlier test (realtime, mission
        // debug) cannot leak into this one.
        database().getReference("").setValue(null);
        // A one-element array lets the anonymous listener set the flag from inside its callback.
        boolean[] loggedIn = new boolean[1];
        // LoginThread needs an Activity, and a bare one created by Robolectric is enough. The
        // listener sets the flag whether or not an error came back, so a failed login shows up
        // only in later assertions.
        new LoginThread(Robolectric.buildActivity(Activity.class).create().get(), false, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object result) {
                loggedIn[0] = true;
            }
        }).execute("ana.rojas@example.com", "secreto123");
        // waitFor idles the main looper on each pass, so the login callback can run there. It
        // fails after 15 s.
        waitFor(() -> loggedIn[0]);
        // As HomeActivity does on opening.
        FirebaseDatabaseManager.getInstance(app);
        // Runs whatever the manager's creation posted to the main looper, before the test body
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // An approval push arrives through FCM, becomes a notification that opens the feedback screen,
    // clears the mission's saved answers and resyncs campaigns for the screens listening.
    @Test
    public void approvalPushNotifiesOpensFeedbackAndResyncsCampains() {
        // Stores saved answers under mission 1008, so the test can check that the approval push,
        // whose arguments name mission_id 1008, clears them.
        new SharedPreferencesManager().saveContents(app, new ArrayList<>(Arrays.asList(content("p1", "[]"))), "1008");
        // Registered before the push so that the resync broadcast cannot be sent before anyone
        // listens.
        List<String> approved = listen("com.lanvaria.myseryshop492187.activities.aprovedtraining");

        // Category "1" posts a notification from the title and body. stars is sent as the string
        // "4", yet the test expects the int extra 4 on the opening intent.
        push("1", "103", "Misión aprobada", "Revisa tu calificación",
                "{\"title\":\"Se aprobó tu misión\",\"subtitle\":\"Los Aromos\",\"stars\":\"4\",\"xp\":\"50\",\"reason\":null,\"mission_id\":\"1008\",\"campain_id\":10}");

        // Notification id 0. The second push below is expected to replace it under the same id.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Misión aprobada", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Revisa tu calificación", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent the PendingIntent would start if tapped.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MissionFeedbackActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, opened.getIntExtra("stars", 0));
        // The saved answers for mission 1008 must now be gone.
        assertTrue(new SharedPreferencesManager().getSavedContents(app, "1008").isEmpty());

        // The feedback screen is built from the notification's own intent, as a tap would open it.
        MissionFeedbackActivity screen = Robolectric.buildActivity(MissionFeedbackActivity.class, opened).setup().get();
        assertEquals("¡Felicidades!", ((TextView) screen.findViewById(R.id.textViewTitle)).getText().toString());
        // "+50" comes from the xp value "50" in the push arguments.
        assertEquals("Ganaste +50 de Experiencia.", ((TextView) screen.findViewById(R.id.textViewStars)).getText().toString());

        // The resync finishes asynchronously, so the test waits until the listener has received
        // something.
        waitFor(() -> !approved.isEmpty());
        assertTrue(approved.get(0).contains("\"command\":1050"));
        // Campaign 10 is the campain_id in the push arguments. Its title must now match what the
        // backend returned on the resync.
        assertEquals("Auditoría de góndola", Rocketpin.getInstance().getCampain(app, 10).getTitle());

        // The next push replaces the notification, and it opens with its own extras.
        push("1", "104", "Misión rechazada", "Revisa el motivo",
                "{\"title\":\"Se rechazó tu misión\",\"subtitle\":\"Los Aromos\",\"stars\":\"1\",\"xp\":\"0\",\"reason\":\"Fotos borrosas\"}");
        // Reads id 0 again: the rejection push is expected to have replaced the approval
        // notification.
        opened = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        // The default is true, so a missing "aproved" extra fails the check just as a true value
        // would.
        assertFalse(opened.getBooleanExtra("aproved", true));
        assertEquals("Fotos borrosas", opened.getStringExtra("reason"));
    }

    // Push 109: a wallet push makes the open Home fetch the profile and show the new total.
    @Test
    public void walletPushUpdatesTheTotalHomeShows() {
        // Home needs both location permissions before it is opened.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = HomeMissionsTest.home(backend, "ana.rojas@example.com");
        TextView total = home.findViewById(R.id.textViewPoketAmount);
        // The total must start non-zero, so that later reaching "0" proves an update happened.
        assertFalse(total.getText().toString().equals("0"));
        boolean[] ordered = new boolean[1];
        // The "cash" order is expected to empty the wallet on the backend. The flag is true only
        // when ifNotError() says so; otherwise waitFor times out after 15 s.
        new RocketpinAPI(app).createOrder("cash", new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object result) {
                ordered[0] = error.ifNotError();
            }
        });
        waitFor(() -> ordered[0]);

        // Sub-category 109 carries no title, body or arguments. Home shows the new total only
        // after its own profile fetch, hence the wait.
        push("2", "109", "", "", "");
        waitFor(() -> total.getText().toString().equals("0"));
    }

    // MyFcmListenerService reads message extras itself; a token refresh must still reach the server.
    @Test
    public void refreshedTokenIsSentToServerNotHandledAsPush() {
        // The service is only created. handleIntent is then called directly with the token-refresh
        // action, the way the messaging library delivers it.
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        fcm.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-nuevo-123"));
        // No service may start: a new token must not be routed into the push handling.
        assertNull(shadowOf(app).getNextStartedService());
        // The token must reach the logged-in user's device_token on the backend. The upload runs
        // off the main thread, so the test waits for it.
        waitFor(() -> backend.user("ana.rojas@example.com").get("device_token").getAsString().equals("token-nuevo-123"));
    }

    // Extra commands change the saved missions and campaigns and tell the screens; unknown ids change nothing.
    @Test
    public void extraCommandsUpdateSavedMissionsAndBroadcastToScreens() {
        // The commands below need saved missions and campaigns to act on.
        saveMissionsAndCampains();
        List<String> events = listen(DISPLAY_EVENT);

        // Command 102 rewrites saved mission 1001 with the given title and state.
        push("2", "102", "", "", "{\"mission_id\":\"1001\",\"title\":\"Góndola renovada\",\"state\":\"taken\"}");
        assertEquals("Góndola renovada", saved("1001").getTitle());
        assertEquals("taken", saved("1001").getState());

        // Command 103 removes mission 1002 from the saved missions.
        push("2", "103", "", "", "{\"mission_id\":\"1002\"}");
        assertNull(saved("1002"));
        // An unknown id; the exact count of four broadcasts checked below shows it sends none.
        push("2", "103", "", "", "{\"mission_id\":\"9999\"}");

        // Campaign 10 starts out published, so the change that follows can be seen.
        assertEquals("published", Rocketpin.getInstance().getCampain(app, 10).getObjectState());
        // Command 1010 changes campaign 10's object_state. The test expects saved mission 1003 to
        // be dropped along with it.
        push("2", "1010", "", "", "{\"id\":10,\"object_state\":\"paused\"}");
        assertNull(saved("1003"));
        assertEquals("paused", Rocketpin.getInstance().getCampain(app, 10).getObjectState());

        // The only push after the 1010 one, so the fourth broadcast, which carries command 104, is
        // expected to come from it. Its notification opens MyMissionsActivity.
        push("1", "108", "Tienes una misión nueva", "Revisa tus misiones", "");
        Intent opened = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(MyMissionsActivity.class.getName(), opened.getComponent().getClassName());

        // Waits for at least four broadcasts and then requires exactly four, so any extra
        // broadcast fails the test.
        waitFor(() -> events.size() >= 4);
        assertEquals(4, events.size());
        assertTrue(events.get(0).contains("\"command\":102") && events.get(0).contains("Góndola renovada"));
        assertTrue(events.get(1).contains("\"command\":103") && events.get(1).contains("\"missionId\":\"1002\""));
        assertTrue(events.get(2).contains("\"command\":1010"));
        assertTrue(events.get(3).contains("\"command\":104"));
    }

    // Information pushes open Home; a push without a body posts nothing; support-centre pushes do nothing.
    @Test
    public void informationPushOpensHomeAndIncompletePushesPostNothing() {
        // An information push with an empty body posts nothing, while a support-centre push posts
        // nothing even with a body.
        push("3", "", "Aviso", "", "");
        push("4", "", "Soporte", "Te respondimos", "");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Only this third push, an information push with both title and body, should post a
        // notification.
        push("3", "", "Aviso", "Nuevas campañas disponibles", "");
        Intent opened = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }

    // Push 1011 and the realtime config: a forced close sends the saved answers and the recorded audio; the copy in mobile-log is written only while
    // the shopper's mission-debug flag is on.
    @Test
    public void forcedCloseSendsSavedAnswersAndLogsOnlyWhenDebugEnabled() throws Exception {
        // Two saved answers for mission 1005: c1 with visible 0 and c2 with visible 8. The backend
        // must receive c1 only.
        new SharedPreferencesManager().saveContents(app, new ArrayList<>(Arrays.asList(content("p1",
                "[{\"id\":\"c1\",\"value\":\"Precios al día\",\"visible\":0,\"form_object\":{\"id\":\"c1\"}},"
                        + "{\"id\":\"c2\",\"value\":\"oculto\",\"visible\":8,\"form_object\":{\"id\":\"c2\"}}]"))), "1005");
        // Arguments for command 1011, naming the form builder and the mission that are closed.
        String forceClose = "{\"builder_id\":\"form-gondola\",\"mission_id\":\"1005\"}";
        // The name joins mission 1005 and builder form-gondola. The backend stores the recording
        // under this exact file name.
        File audio = new File(app.getExternalFilesDir(null), "records/audiorecord-1005-form-gondola-1.amr");
        audio.getParentFile().mkdirs();
        // Writes a small AMR-headed file so that there is something to upload.
        Files.write(audio.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        // A recording of mission 10050 stays with its own mission.
        Files.write(new File(audio.getParentFile(), "audiorecord-10050-form-gondola-1.amr").toPath(), new byte[]{1});

        // A forced close while the mission-debug flag is off.
        push("2", "1011", "", "", forceClose);
        waitFor(() -> backend.responses("1005") != null);
        assertEquals("Precios al día", backend.responses("1005").get("c1").getAsString());
        assertFalse(backend.responses("1005").has("c2"));
        // The recording is uploaded under records/ with its own file name in the rocketpin-local
        // bucket.
        waitFor(() -> backend.s3Object("rocketpin-local/records/" + audio.getName()) != null);
        // The mission's _data must gain audio_records_url. It is written after the upload, hence
        // the separate wait.
        waitFor(() -> backend.mission("1005").has("_data") && backend.mission("1005").getAsJsonObject("_data").has("audio_records_url"));
        assertEquals(audio.getName(), backend.mission("1005").getAsJsonObject("_data").get("audio_records_url").getAsString());
        // With the debug flag off, nothing may be written under mobile-log.
        assertNull(db("mobile-log"));

        // Writes the flag for shopper 1, which this test takes to be the logged-in shopper. The
        // manager must see it before the next push.
        db("shopper-config/1/mission-debug-enabled", true);
        assertTrue(FirebaseDatabaseManager.getInstance(app).isShopperMissionDebugEnabled());
        push("2", "1011", "", "", forceClose);
        // After one push with the flag on, the save log holds exactly one entry, under a key the
        // app generates.
        Map<?, ?> saves = (Map<?, ?>) db("mobile-log/save-extracommand/1005");
        // The request log's child keys are not known in advance, so the first child's value is
        // taken.
        Map<?, ?> request = (Map<?, ?>) ((Map<?, ?>) db("mobile-log/request-extracommand/1005")).values().iterator().next();
        assertEquals(1, saves.size());
        assertEquals("form-gondola", ((Map<?, ?>) saves.values().iterator().next()).get("id"));
        assertEquals("1005", request.get("missionId"));
    }

    // BackgroundService: GPS fixes go to rocketpin-tracker only while the shopper-realtime flag is on.
    @Test
    public void realtimeFlagSwitchesBackgroundTrackingOnAndOff() throws Exception {
        // Only fine location is granted here. The GPS provider must also be enabled before the
        // service can request updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is only created. Idling lets it apply the realtime flag it reads, which is
        // still off.
        Robolectric.buildService(BackgroundService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No GPS listener while the realtime flag is off.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // Turning the flag on must register exactly one GPS listener.
        db("shopper-config/1/shopper-realtime-enabled", true);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // The 3.1 s sleep leaves a margin over that 2 s window.
        Thread.sleep(3100); // the service drops fixes in the first 2 s after tracking starts
        // The simulated location is delivered to the registered listener, and idling runs its
        // handling.
        shadowOf(locationManager).simulateLocation(fix(LAT, LNG));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one event reaches the backend for the one location.
        waitFor(() -> backend.list("events").size() == 1);
        assertEquals(LNG, backend.list("events").get(0).getAsJsonObject().get("long").getAsDouble(), 1e-9);
        // The tracker node keeps the position under l, latitude at key 0 and longitude at key 1.
        Map<?, ?> tracked = (Map<?, ?>) db("rocketpin-tracker/1");
        assertEquals(LAT, (Double) ((Map<?, ?>) tracked.get("l")).get("0"), 1e-9);
        assertEquals(LNG, (Double) ((Map<?, ?>) tracked.get("l")).get("1"), 1e-9);

        // Turning the flag off must remove the GPS listener again.
        db("shopper-config/1/shopper-realtime-enabled", false);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    // LocationTrackerService: Home runs it in the foreground while the realtime flag is on, and stops it when
    // the flag goes off; its stop switches the shopper's realtime flag off.
    @Test
    public void realtimeFlagRunsLocationTrackerWhileHomeIsOpen() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = HomeMissionsTest.home(backend, "ana.rojas@example.com");
        // trackerCommand drains every started service, so null means Home sent the tracker nothing
        // while the flag was off.
        assertNull(trackerCommand());

        // Turning the flag on with Home open makes Home send the start-foreground command.
        db("shopper-config/1/shopper-realtime-enabled", true);
        Intent start = trackerCommand();
        assertEquals(LocationTrackerService.START_FOREGROUND_ACTION, start.getAction());
        // The test runs the service itself with Home's intent, as the host would.
        ServiceController<LocationTrackerService> tracker = Robolectric.buildService(LocationTrackerService.class, start).create();
        tracker.startCommand(0, 1);
        Notification ongoing = shadowOf(tracker.get()).getLastForegroundNotification();
        assertEquals("Rocketpin está usando tu ubicación", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Turning the flag off makes Home send the stop command.
        db("shopper-config/1/shopper-realtime-enabled", false);
        Intent stop = trackerCommand();
        assertEquals(LocationTrackerService.STOP_FOREGROUND_ACTION, stop.getAction());
        // With the flag back on, the checks below pass only if the stop command itself writes
        // false.
        db("shopper-config/1/shopper-realtime-enabled", true); // on again: the tracker's own stop switches it off
        // The same service instance takes the stop intent as its second start.
        tracker.withIntent(stop).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The service must stop itself, and the flag must read false both in the database and in
        // the manager.
        assertTrue(shadowOf(tracker.get()).isStoppedBySelf());
        assertEquals(false, db("shopper-config/1/shopper-realtime-enabled"));
        assertFalse(FirebaseDatabaseManager.getInstance(app).isShopperRealtimeEnabled());

        // Closing Home releases its BackgroundService binding and the updates that turning location on requested.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling GPS and sending the provider-change broadcast is expected to make Home register
        // itself as a GPS listener.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(home));
        // Runs Home's onDestroy, as closing the screen would.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(home));
        // No service binding may remain after destroy.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    // Geofencing: entering a saved mission's fence posts one "mission nearby" notification opening Home with
    // the missions by campaign and records the position; a second entry within 8 h (close by, or
    // farther than 5 km within 1 h), an exit or an error post nothing.
    @Test
    public void geofenceEntryNotifiesNearbyMissionOnceAndRecordsPosition() throws Exception {
        saveMissionsAndCampains();
        Mission mission = saved("1001");
        // The fence is placed on mission 1001's own address.
        double lat = mission.getAddress().getLatitude(), lng = mission.getAddress().getLongitude();

        // An entry at the exact mission position.
        geofenceEvent(geofence(Geofence.GEOFENCE_TRANSITION_ENTER, lat, lng, "1001"));
        Notification notification = shadowOf(notifications).getNotification(0);
        // The title comes from a string resource and the text is campaign 10's public name.
        assertEquals(app.getString(R.string.mission_nearby), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Rocketpin.getInstance().getCampain(app, 10).getPublicName(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The PendingIntent holds an intent stack, and the last intent, Home, is the one shown on
        // top.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent home = stack[stack.length - 1];
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The missionsByCampains extra is a JSON string that must include mission 1001.
        assertTrue(home.getStringExtra("missionsByCampains").contains("\"id\":\"1001\""));
        // The entry also records the position under geofire/1, with latitude at l/0.
        assertEquals(lat, (Double) ((Map<?, ?>) ((Map<?, ?>) db("geofire/1")).get("l")).get("0"), 1e-9);
        // One OPEN_APP event at the entry latitude must reach the backend.
        waitFor(() -> backend.list("events").size() == 1);
        assertEquals("OPEN_APP", backend.list("events").get(0).getAsJsonObject().get("event_type").getAsString());
        assertEquals(lat, backend.list("events").get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-9);

        // Clears the first notification, so any notification from the events below would show.
        notifications.cancelAll();
        // 0.001 degrees of latitude is about 111 m, an entry close by within 8 h.
        geofenceEvent(geofence(Geofence.GEOFENCE_TRANSITION_ENTER, lat + 0.001, lng, "1001"));
        // 0.1 degrees of latitude is about 11 km, farther than 5 km but within the hour.
        geofenceEvent(geofence(Geofence.GEOFENCE_TRANSITION_ENTER, lat + 0.1, lng, "1001"));
        // An exit transition, then an intent that carries only a Play services error code.
        geofenceEvent(geofence(Geofence.GEOFENCE_TRANSITION_EXIT, lat, lng, "1001"));
        geofenceEvent(new Intent().putExtra("gms_error_code", 1000));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** A push as Firebase delivers it: a high-priority broadcast to the manifest's receiver. */
    static void push(String category, String subCategory, String title, String body, String arguments) {
        // The intent targets the app's package and is flagged as a foreground broadcast, the
        // high-priority delivery the messaging library receives.
        Application app = RuntimeEnvironment.getApplication();
        Intent fcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("category", category).putExtra("sub_category", subCategory)
                .putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body)
                .putExtra("arguments", arguments);
        // Clears earlier records, so nextService returns a service started by this push.
        shadowOf(app).clearStartedServices();
        // Robolectric delivers the broadcast to the receivers registered in the manifest.
        app.sendBroadcast(fcm);
        // The receiver must start MyFcmListenerService.
        Intent messaging = nextService(app);
        assertEquals(MyFcmListenerService.class.getName(), messaging.getComponent().getClassName());
        // The host's part: Android runs the services the app starts.
        Robolectric.buildService(MyFcmListenerService.class, messaging).create().startCommand(0, 1);
        // The listener service must in turn start PushMessageManager, which the test also runs,
        // then idles so that its posted work finishes.
        Intent started = nextService(app);
        assertEquals(PushMessageManager.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushMessageManager.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for the next started service while idling the main looper, and fails after 15 s.
     */
    private static Intent nextService(Application app) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        return started[0];
    }

    /** The last command the app sent LocationTrackerService since the last call, or null. */
    private Intent trackerCommand() {
        // Reads until the queue is empty and keeps the last LocationTrackerService intent. Intents
        // for other services are dropped along the way.
        Intent last = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(LocationTrackerService.class.getName())) last = started;
        }
        return last;
    }

    /**
     * Registers on LocalBroadcastManager, which AppTestBase resets for each test, so receivers
     * never carry over between tests. The returned list fills as broadcasts are delivered on the
     * main looper.
     */
    private List<String> listen(String action) {
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter(action));
        return received;
    }

    /** The missions and campaigns the app saves from the server, as after the home screen's first load. */
    @SuppressWarnings("unchecked")
    private void saveMissionsAndCampains() {
        // One flag per request, and the test waits for both.
        boolean[] done = new boolean[2];
        // The missions callback only marks completion. saved later reads the missions the app
        // stored itself.
        new RocketpinAPI(app).getMissions(LAT, LNG, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object data) {
                done[0] = true;
            }
        });
        new RocketpinAPI(app).getCampains(false, true, LAT, LNG, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object data) {
                // The test stores the campaigns itself from the callback's list.
                Rocketpin.getInstance().setCampains(app, (List<Campain>) data);
                done[1] = true;
            }
        });
        waitFor(() -> done[0] && done[1]);
    }

    /**
     * Linear search of the saved missions. Returns the first with the id, or null.
     */
    private Mission saved(String id) {
        for (Mission mission : new SharedPreferencesManager().getSavedMissions(app)) {
            if (mission.getId().equals(id)) return mission;
        }
        return null;
    }

    // A sent form's photos: PutApplicationFormService queues them (a form it cannot read is skipped) and stops;
    // ImageUploaderService passes a group without photos, sends each photo under its own name and keeps only the one
    // that failed queued.
    @Test
    public void sentFormPhotosAreUploadedUnderTheirNamesAndFailuresStayQueued() throws Exception {
        // Two real photos, a and b, each one byte long, so their contents can be checked after
        // upload.
        File images = new File(app.getExternalFilesDir(null), "images");
        images.mkdirs();
        Files.write(new File(images, "a.jpg").toPath(), new byte[]{1});
        Files.write(new File(images, "b.jpg").toPath(), new byte[]{2});
        // A form answer of type imageInput whose value is a file name in the images directory.
        String photo = "{\"form_object\":{\"type\":\"imageInput\"},\"value\":\"%s.jpg\"}";
        // Form 1004's content is not a JSON list, form 1003 has no answers, and form 1005 names a,
        // a missing photo (perdida) and b.
        new SharedPreferencesManager().saveResponsedApplicationForm(app, new ArrayList<>(Arrays.asList(content("1004", "sin respuestas"), content("1003", "[]"),
                content("1005", "[" + String.format(photo, "a") + "," + String.format(photo, "perdida") + "," + String.format(photo, "b") + "]"))));
        // The service must stop itself after queuing.
        ServiceController<PutApplicationFormService> forms = Robolectric.buildService(PutApplicationFormService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(forms.get()).isStoppedBySelf());
        // The group at index 1 is expected to hold form 1005's three photos, after the empty group
        // from form 1003.
        assertEquals(3, new SharedPreferencesManager().getSavedLocalImages(app).get(1).getImagesUrl().size());

        Robolectric.buildService(ImageUploaderService.class).create().startCommand(0, 1);
        // Uploads run asynchronously, so the test waits until a group with exactly one photo is
        // left.
        waitFor(() -> new SharedPreferencesManager().getSavedLocalImages(app).stream().anyMatch(group -> group.getImagesUrl().size() == 1));
        List<LocalImages> queued = new SharedPreferencesManager().getSavedLocalImages(app);
        // Only one group stays queued, holding the missing photo.
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).getImagesUrl().get(0).endsWith("/perdida.jpg"));
        // Each uploaded object's first byte matches its file, so a and b kept their own names.
        assertEquals(1, backend.s3Object("rocketpin-local/a.jpg")[0]);
        assertEquals(2, backend.s3Object("rocketpin-local/b.jpg")[0]);
    }

    /**
     * Builds a saved entry of an id and its raw content string.
     */
    private static SaveContent content(String id, String content) {
        SaveContent saveContent = new SaveContent();
        saveContent.setId(id);
        saveContent.setContent(content);
        return saveContent;
    }

    /**
     * A GPS location stamped with the current time.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The intent Play services delivers for a geofence transition. */
    private static Intent geofence(int transition, double lat, double lng, String requestId) {
        // Builds a real Geofence with a 1000 m radius, writes it to a Parcel and marshals it to
        // bytes, the form the geofence-list extra carries.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(requestId).setCircularRegion(lat, lng, 1000f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build()).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();
        // Transition type, fence list and triggering location go under the extras keys Play
        // services uses.
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", fix(lat, lng));
    }

    /**
     * Runs the IntentService's handleIntent synchronously, then idles the main looper so that
     * posted work finishes.
     */
    private void geofenceEvent(Intent intent) {
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The database instance at the URL from the app's firebase_db_url resource.
     */
    private FirebaseDatabase database() {
        return FirebaseDatabase.getInstance(app.getString(R.string.firebase_db_url));
    }

    /** Writes a value as the console would, and lets the listeners run. */
    private void db(String path, Object value) {
        // The write is not awaited; idling lets the app's listeners react to it.
        database().getReference(path).setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only the first snapshot delivered. If none arrives while the main looper idles, the
     * result is null. The listener stays registered.
     */
    private Object db(String path) {
        Object[] value = new Object[1];
        boolean[] read = new boolean[1];
        database().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (!read[0]) value[0] = snapshot.getValue();
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }
}
