package com.lanvaria.myseryshop492187;

import static com.lanvaria.myseryshop492187.AccountTest.click;
import static com.lanvaria.myseryshop492187.AccountTest.dialogMessage;
import static com.lanvaria.myseryshop492187.AccountTest.finishFirstRun;
import static com.lanvaria.myseryshop492187.AccountTest.last;
import static com.lanvaria.myseryshop492187.AccountTest.logIn;
import static com.lanvaria.myseryshop492187.AccountTest.newProcess;
import static com.lanvaria.myseryshop492187.AccountTest.pick;
import static com.lanvaria.myseryshop492187.AccountTest.pressDialog;
import static com.lanvaria.myseryshop492187.AccountTest.received;
import static com.lanvaria.myseryshop492187.AccountTest.start;
import static com.lanvaria.myseryshop492187.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lanvaria.myseryshop492187.activities.ChatActivity;
import com.lanvaria.myseryshop492187.activities.HomeActivity;
import com.lanvaria.myseryshop492187.activities.MapsDetailActivity;
import com.lanvaria.myseryshop492187.activities.MySchedulesActivity;
import com.lanvaria.myseryshop492187.activities.RoutesActivity;
import com.lanvaria.myseryshop492187.activities.SplashActivity;
import com.lanvaria.myseryshop492187.activities.ZopimChatActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormActivity;
import com.lanvaria.myseryshop492187.activities.filters.FilterListActivity;
import com.lanvaria.myseryshop492187.activities.filters.SetFirstLocationFilterActivity;
import com.lanvaria.myseryshop492187.activities.login.LoginActivity;
import com.lanvaria.myseryshop492187.activities.missions.MissionDetailsActivity;
import com.lanvaria.myseryshop492187.activities.missions.MissionsListActivity;
import com.lanvaria.myseryshop492187.activities.missions.MyMissionsActivity;
import com.lanvaria.myseryshop492187.activities.missions.MyRoutesActivity;
import com.lanvaria.myseryshop492187.activities.tutorials.MissionFeedbackActivity;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.GroupedMissions;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.GetDirectionsThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.service.MissionNotificationService;
import com.lanvaria.myseryshop492187.service.NotificationServiceManager;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackendServer;

/** J11-J22, J41: log out, home map and list, filters, ads, missions and their lifecycle, reminder, my missions, schedules, routes, chat. */
public class HomeMissionsTest extends AppTestBase {

    private Application app;

    @Before
    public void fresh() throws Exception {
        newProcess();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs in, launches the app and opens the home screen Splash starts. */
    private HomeActivity home(String email) {
        logIn(backend, email);
        finishFirstRun();
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        HomeActivity home = start(HomeActivity.class, waitForNextActivity(splash));
        idle();
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = waitForNextActivity(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Everything a view shows, its text views joined. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Row `i` of a list as its adapter binds it. */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.append(texts(row(list, i))).append('\n');
        return out.toString();
    }

    private Mission saved(String id) {
        for (Mission m : new SharedPreferencesManager().getSavedMissions(app)) if (m.getId().equals(id)) return m;
        throw new AssertionError("mission " + id + " not saved");
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The mission screen as the home map's preview opens it, once its campaign has loaded. */
    private MissionDetailsActivity details(HomeActivity home, String id, Location location) {
        IntentManager.getInstance().goMissionDetails(home, saved(id), null, location);
        MissionDetailsActivity details = follow(home, MissionDetailsActivity.class);
        waitFor(() -> received(backend, "GET /api/campains/" + saved(id).getCampainId()) || received(backend, "GET /api/missions/" + id));
        idle();
        return details;
    }

    private static DialogFragment dialogFragment(FragmentActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String state(String id) {
        return backend.mission(id).get("state").getAsString();
    }

    // J11
    @Test
    public void logOutEndsSessionAndOpensLogin() {
        HomeActivity home = home("ana.rojas@example.com");
        drawer(home, R.id.nav_log_out);
        assertEquals(home.getString(R.string.exit_question), dialogMessage());
        pressDialog(R.id.buttonPositive);
        assertEquals(LoginActivity.class.getName(), waitForNextActivity(home).getComponent().getClassName());
        assertTrue(received(backend, "DELETE /api/sessions"));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(home.isFinishing());
        assertEquals("", Rocketpin.getInstance().getUser(app).getEmail());
    }

    // J12: the map itself never becomes ready here; its missions and the preview's route run around it.
    @Test
    public void homeMapLoadsGeoMissionsAndItsRouteComesFromDirections() {
        HomeActivity home = home("ana.rojas@example.com");
        BackendServer.Received missions = last(backend, "GET /api/missions?");
        assertTrue(missions.path().contains("q[ov_campain_type_eq]=geo") && missions.path().contains("lat=-33.4314"));
        Mission mission = saved("1001");
        ArrayList<?>[] route = {null};
        LatLng origin = new LatLng(-33.4314, -70.6093);
        new GetDirectionsThread(home, origin, mission.getPosition(), "walking", new ArrayList<GroupedMissions>(), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                route[0] = error.ifNotError() ? (ArrayList<?>) object : new ArrayList<>();
            }
        }).execute();
        waitFor(() -> route[0] != null);
        assertTrue(last(backend, "GET /directions/json").path().contains("mode=walking"));
        LatLng end = (LatLng) route[0].get(route[0].size() - 1);
        assertEquals(mission.getPosition().latitude, end.latitude, 1e-4);
    }
    // J13
    @Test
    public void listModeShowsGeoCampaignsAndTheTrainAndScoutsTabs() {
        HomeActivity home = home("ana.rojas@example.com");
        View pager = home.findViewById(R.id.viewPager);
        assertEquals(View.INVISIBLE, pager.getVisibility());
        shadowOf(home).clickMenuItem(R.id.action_show_list);
        idle();
        assertEquals(View.VISIBLE, pager.getVisibility());
        ListView geo = pager.findViewById(R.id.listViewMissions);
        String shown = texts(geo);
        assertTrue(shown, shown.contains("Los Aromos|Auditoría de góndola") && shown.contains("Los Aromos Providencia|Av. Providencia 1650"));
        assertFalse(shown, shown.contains("Estudio Hogar") || shown.contains("Almacén Del Río"));

        TabLayout tabs = home.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        idle();
        ListView train = ((ViewGroup) ((androidx.viewpager.widget.ViewPager) pager).getChildAt(1)).findViewById(R.id.listViewMissions);
        assertTrue(rows(train), rows(train).contains("Estudio Hogar"));
        assertFalse(rows(train), rows(train).contains("Los Aromos"));
        tabs.getTabAt(2).select();
        idle();
        assertEquals("Scouts", tabs.getTabAt(2).getText());
        assertEquals(3, tabs.getTabCount());
    }
    // J14: campaigns
    @Test
    public void campaignFilterNarrowsHomeToTheChosenCampaign() {
        HomeActivity home = home("ana.rojas@example.com");
        home.findViewById(R.id.textViewTitleActionBar).performClick();
        assertTrue(dialogMessage().startsWith("En esta sección podrás activar"));
        pressDialog(R.id.buttonPositive);
        DialogFragment filter = dialogFragment(home, "campainsDialogFragment");
        ListView campaigns = filter.getDialog().findViewById(R.id.listViewSelect);
        for (int i = 0; i < campaigns.getCount(); i++) {
            if (((Campain) campaigns.getItemAtPosition(i)).getId() != 12) campaigns.performItemClick(row(campaigns, i), i, i);
        }
        filter.getDialog().findViewById(R.id.buttonAccept).performClick();
        idle();
        assertEquals("Sólo Cafetería Brisa", ((TextView) home.findViewById(R.id.textViewTitleActionBar)).getText().toString());
        shadowOf(home).clickMenuItem(R.id.action_show_list);
        idle();
        String shown = texts(home.findViewById(R.id.viewPager).findViewById(R.id.listViewMissions));
        assertTrue(shown, shown.contains("Cafetería Brisa|Degustación de café"));
        assertFalse(shown, shown.contains("Auditoría de góndola"));
    }

    // J14: amount, level range, first location
    @Test
    public void filterScreenSavesAmountLevelRangeAndOpensLocation() {
        HomeActivity home = home("ana.rojas@example.com");
        shadowOf(home).clickMenuItem(R.id.action_filters);
        Intent request = waitForNextActivity(home);
        FilterListActivity filters = start(FilterListActivity.class, request);
        ((android.widget.SeekBar) filters.findViewById(R.id.seekBar)).setProgress(4050);
        assertTrue(texts(filters.findViewById(R.id.textViewAmoutPreference)).contains("4.000"));

        filters.findViewById(R.id.textViewLevelRange).performClick();
        dialogFragment(filters, "levelRangeDialogFragment").getDialog().findViewById(R.id.buttonAccept).performClick();
        idle();
        assertTrue(new SharedPreferencesManager().getStringPreference(app, "levelrange").length() > 0);

        filters.findViewById(R.id.textViewAddressFilter).performClick();
        SetFirstLocationFilterActivity location = follow(filters, SetFirstLocationFilterActivity.class);
        assertEquals(5, ((android.widget.SeekBar) location.findViewById(R.id.seekBar)).getProgress());
        assertEquals("5 km", ((TextView) location.findViewById(R.id.textViewDistance)).getText().toString());

        shadowOf(filters).clickMenuItem(R.id.action_save);
        assertEquals(4000f, new SharedPreferencesManager().getSavedAmountPreference(app), 0);
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        shadowOf(home).clickMenuItem(R.id.action_show_list);
        idle();
        String shown = texts(home.findViewById(R.id.viewPager).findViewById(R.id.listViewMissions));
        assertTrue(shown, shown.contains("Cafetería Brisa"));
        assertFalse(shown, shown.contains("Auditoría de góndola"));
    }

    // J15
    @Test
    public void adIsShownOnceWithinItsInterval() {
        HomeActivity home = home("ana.rojas@example.com");
        DialogFragment ad = dialogFragment(home, "adsDialogFragment");
        assertEquals("Nuevas misiones en Providencia", ((TextView) ad.getDialog().findViewById(R.id.textViewTitle)).getText().toString());
        ad.getDialog().findViewById(R.id.buttonClose).performClick();
        idle();
        assertFalse(ad.isAdded());
        assertEquals(1, new SharedPreferencesManager().getSavedAds(app).get(0).getVisualisedAt().size());
        HomeActivity again = start(HomeActivity.class, home.getIntent());
        idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("adsDialogFragment"));
    }

    // J16
    @Test
    public void campaignRowListsItsMissionsAroundTheUser() {
        HomeActivity home = home("ana.rojas@example.com");
        shadowOf(home).clickMenuItem(R.id.action_show_list);
        idle();
        ListView geo = home.findViewById(R.id.viewPager).findViewById(R.id.listViewMissions);
        for (int i = 0; i < geo.getChildCount(); i++) {
            if (texts(geo.getChildAt(i)).startsWith("Los Aromos|Auditoría")) geo.getChildAt(i).findViewById(R.id.relativeLayoutBackground).performClick();
        }
        Intent intent = waitForNextActivity(home);
        assertEquals(10, intent.getIntExtra("campainId", 0));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MissionsListActivity list = start(MissionsListActivity.class, intent);
        assertEquals("Los Aromos", ((TextView) list.findViewById(R.id.TextViewName)).getText().toString());
        shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(-33.4262, -70.6135));
        waitFor(() -> received(backend, "GET /api/campains/10/missions"));
        waitFor(() -> { idle(); return texts(list.findViewById(R.id.textViewResults)).startsWith("Se han encontrado 3"); });
        ListView missions = list.findViewById(R.id.listViewMissions);
        assertTrue(texts(row(missions, 0)).startsWith("Los Aromos Providencia"));
        missions.performItemClick(row(missions, 0), 0, 0);
        Intent details = waitForNextActivity(list);
        assertEquals(MissionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("missionString").contains("\"id\":\"1001\""));
        assertEquals(-33.4262, details.getDoubleExtra("lat", 0), 1e-6);
    }
}
