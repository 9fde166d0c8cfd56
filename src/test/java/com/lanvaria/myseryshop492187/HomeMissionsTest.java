/*
 * Robolectric tests that drive the app from a logged-in home screen through its drawer, map and
 * list modes, filters, ad dialog, mission details (take, start, report, apply), reminder alarms,
 * my missions, schedules and route screens. Each test checks both what the screens show and what
 * requests and records reached the backend object. Each test starts with fresh() and most then
 * call home() to log in and land on HomeActivity. follow() reads the intent an activity started,
 * checks its class and starts it; texts() and row() flatten views into pipe-joined strings, so
 * rows are found by their content. idle() follows most actions so queued work finishes before
 * assertions; saved() reads missions the app stored in shared preferences, so it only works once
 * home has loaded them.
 */
package com.lanvaria.myseryshop492187;

import static com.lanvaria.myseryshop492187.AccountTest.click;
import static com.lanvaria.myseryshop492187.AccountTest.dialogMessage;
import static com.lanvaria.myseryshop492187.AccountTest.finishFirstRun;
import static com.lanvaria.myseryshop492187.AccountTest.goOffline;
import static com.lanvaria.myseryshop492187.AccountTest.last;
import static com.lanvaria.myseryshop492187.AccountTest.logIn;
import static com.lanvaria.myseryshop492187.AccountTest.next;
import static com.lanvaria.myseryshop492187.AccountTest.newProcess;
import static com.lanvaria.myseryshop492187.AccountTest.pick;
import static com.lanvaria.myseryshop492187.AccountTest.pressDialog;
import static com.lanvaria.myseryshop492187.AccountTest.received;
import static com.lanvaria.myseryshop492187.AccountTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lanvaria.myseryshop492187.activities.ChatActivity;
import com.lanvaria.myseryshop492187.activities.ChooseOnMapActivity;
import com.lanvaria.myseryshop492187.activities.HomeActivity;
import com.lanvaria.myseryshop492187.activities.proagent.ProAgentActivity;
import com.lanvaria.myseryshop492187.activities.profile.MyAccountsActivity;
import com.lanvaria.myseryshop492187.activities.ScoreTipsActivity;
import com.lanvaria.myseryshop492187.activities.ProAgentFormActivity;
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
import com.lanvaria.myseryshop492187.fragments.MyMissionsAvailablesFragment;
import com.lanvaria.myseryshop492187.fragments.MyMissionsHistoryFragment;
import com.lanvaria.myseryshop492187.fragments.ScoutsMissionsFragment;
import com.lanvaria.myseryshop492187.fragments.SurveysMissionsFragment;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.GroupedMissions;
import com.lanvaria.myseryshop492187.models.LevelRange;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.GetDirectionsThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.service.BackgroundService;
import com.lanvaria.myseryshop492187.service.MissionNotificationService;
import com.lanvaria.myseryshop492187.service.NotificationServiceManager;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Log out, home map and lists, filters, ads, missions and their lifecycle, reminder, my missions, schedules, routes, chat. */
public class HomeMissionsTest extends AppTestBase {

    /**
     * Set in fresh() for every test; saved(), the preference checks and the system-service lookups
     * all use it.
     */
    private Context app;

    @Before
    public void fresh() throws Exception {
        // newProcess() runs first, so the application fetched on the next line and granted
        // permissions is the one the test then works with.
        newProcess();
        app = RuntimeEnvironment.getApplication();
        // Granting location and storage here lets the screens' permission checks pass without a
        // runtime prompt, so location-driven code is reached directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs in, launches the app and opens the home screen the launcher leads to. */
    static HomeActivity home(BackendServer backend, String email) {
        // Static, so other test classes can reach the home screen the same way: log in, finish the
        // first run, make the service bindable, then launch through the splash.
        Application app = RuntimeEnvironment.getApplication();
        // The session is in place before launch; logOutEndsSessionAndOpensLogin shows that without
        // one the splash leads to LoginActivity instead.
        logIn(backend, email);
        finishFirstRun();
        // The host's part: binding BackgroundService creates it and hands its binder to the app.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class),
                Robolectric.buildService(BackgroundService.class).create().get().onBind(null));
        // The splash is started with ACTION_MAIN as a launcher would, and whatever intent it
        // starts next is used to build HomeActivity; unlike follow(), this does not check that
        // intent's class.
        HomeActivity home = start(HomeActivity.class, waitForNextActivity(start(SplashActivity.class, new Intent(Intent.ACTION_MAIN))));
        // Lets the home screen's startup requests and callbacks finish, so callers see loaded
        // missions and any ad dialog.
        idle();
        return home;
    }

    private static void idle() {
        settle();
    }

    /**
     * Runs the navigation item's action directly from the menu without opening the drawer, then
     * idles so the started activity is recorded for follow().
     */
    private static void drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * waitForNextActivity() gives the intent that from started; the class-name assertion fails the
     * test on a wrong screen, and an intent with no component makes getComponent() null and throws
     * before start().
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = waitForNextActivity(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** The texts a view shows, joined. */
    private static String texts(View view) {
        // Each TextView adds its text plus "|", including an empty one, which adds just "|"; a
        // campaign row reads "Los Aromos|Auditoría de góndola|", so "A|B" in an assertion means
        // B's view follows A's in tree order.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        // The instanceof test sits in the loop condition, so a plain view runs zero iterations and
        // children are visited depth first in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** Row `i` of a list as its adapter binds it. */
    private static View row(ListView list, int i) {
        // Binds a new view with no convertView, so it is not the row on screen; tests use it to
        // read texts and as the view argument of performItemClick, which works even for rows never
        // laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private static int rowOf(ListView list, String text) {
        // Returns the first matching index only; when no row contains the text it throws an
        // AssertionError naming it, so calling this without using the result still asserts the row
        // exists.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (texts(row(list, i)).contains(text)) return i;
        throw new AssertionError(text + " not listed");
    }

    private static ListView list(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        // Takes the first fragment of the type among those the support manager holds; a fragment
        // with no view yet makes getView() null and throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView().findViewById(id);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String homeList(HomeActivity home) {
        // Switches home to list mode, then reads the first listViewMissions found under the pager,
        // which the tests treat as the geo campaigns list.
        shadowOf(home).clickMenuItem(R.id.action_show_list);
        idle();
        return texts(home.findViewById(R.id.viewPager).findViewById(R.id.listViewMissions));
    }

    private Mission saved(String id) {
        // Optional.get() throws NoSuchElementException if the id was never stored, so this depends
        // on home having saved its missions.
        return new SharedPreferencesManager().getSavedMissions(app).stream().filter(m -> m.getId().equals(id)).findFirst().get();
    }

    private static Location at(double lat, double lng) {
        // A GPS-provider location stamped with the current clock, used with simulateLocation and
        // as the location handed to details().
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The mission screen as the home map's preview opens it, once its details have loaded. */
    private MissionDetailsActivity details(HomeActivity home, String id, Location location) {
        // Opens the screen the way the map preview does, with the stored mission and an optional
        // location that several tests pass as null.
        IntentManager.getInstance().goMissionDetails(home, saved(id), null, location);
        MissionDetailsActivity details = follow(home, MissionDetailsActivity.class);
        // Either request counts as loaded, whether the screen fetches the mission's campaign by
        // its campainId or the mission itself.
        waitFor(() -> received(backend, "GET /api/campains/" + saved(id).getCampainId()) || received(backend, "GET /api/missions/" + id));
        idle();
        return details;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Polls until a fragment with the tag is attached; the cast throws ClassCastException if
        // that fragment is not a DialogFragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String state(String id) {
        // Reads the backend's record rather than the screen, so state assertions check what the
        // server was told.
        return backend.mission(id).get("state").getAsString();
    }

    private static String button(Activity activity) {
        // The main action button's label moves through "Tomar Misión", the init_mission string and
        // "Postular" as the tests below show.
        return ((TextView) activity.findViewById(R.id.buttonPutMission)).getText().toString();
    }

    @Test
    public void logOutEndsSessionAndOpensLogin() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        drawer(home, R.id.nav_log_out);
        // Logging out first asks for confirmation; nothing is sent until the positive button is
        // pressed.
        assertEquals(home.getString(R.string.exit_question), dialogMessage());
        pressDialog(R.id.buttonPositive);
        assertEquals(LoginActivity.class.getName(), waitForNextActivity(home).getComponent().getClassName());
        // Both the session DELETE and the finishing home screen are required; no toast afterwards
        // means no error was reported.
        assertTrue(received(backend, "DELETE /api/sessions") && home.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // Email and authentication token are left as empty strings, both in the user object and in
        // the saved preferences.
        assertEquals("", Rocketpin.getInstance().getUser(app).getEmail());
        assertEquals("", new SharedPreferencesManager().getSavedUser(app).getAuthenticationToken());
        // After goOffline(), a fresh launch still leads to LoginActivity, so the splash reaches
        // that screen with no server answer.
        goOffline();
        assertEquals(LoginActivity.class.getName(), next(start(SplashActivity.class, new Intent(Intent.ACTION_MAIN))));
    }

    // The map never becomes ready here; the geo missions it clusters and the preview's route run around it.
    @Test
    public void homeMapLoadsGeoMissionsAndItsRouteComesFromDirections() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        // The home screen holds a GPS service once launched.
        assertNotNull(home.gpsService);
        // The last missions query must ask for geo campaigns around -33.4314, -70.6093, the same
        // point used as the route origin below.
        String missions = last(backend, "GET /api/missions?").path();
        assertTrue(missions, missions.contains("q[ov_campain_type_eq]=geo") && missions.contains("lat=-33.4314&long=-70.6093"));
        LatLng to = saved("1001").getPosition();
        // A one-element array lets the anonymous listener hand back its result; null means
        // unfinished, and an error stores an empty list so the wait still ends.
        ArrayList<?>[] route = {null};
        new GetDirectionsThread(home, new LatLng(-33.4314, -70.6093), to, "walking", new ArrayList<GroupedMissions>(), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object points) {
                route[0] = error.ifNotError() ? (ArrayList<?>) points : new ArrayList<>();
            }
        }).execute();
        waitFor(() -> route[0] != null);
        assertTrue(last(backend, "GET /directions/json").path().contains("mode=walking"));
        // The route's last point must match the mission's latitude within 1e-4 degrees, about 11
        // m; an empty error list makes get(-1) throw and fails here.
        assertEquals(to.latitude, ((LatLng) route[0].get(route[0].size() - 1)).latitude, 1e-4);
    }

    @Test
    public void listModeShowsGeoCampaignsAndTheTrainAndScoutsTabs() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        // In map mode the pager is invisible; homeList() shows it.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.viewPager).getVisibility());
        String geo = homeList(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewPager).getVisibility());
        // A mission row reads name, address, amount "3.500" with a dot separator, "0", then
        // distance "697 mts", each followed by "|".
        assertTrue(geo, geo.contains("Los Aromos|Auditoría de góndola") && geo.contains("Los Aromos Providencia|Av. Providencia 1650, Providencia|3.500|0|697 mts"));
        // These campaigns stay out of the geo list; Estudio Hogar is found on the second tab
        // instead.
        assertFalse(geo, geo.contains("Estudio Hogar") || geo.contains("Almacén Del Río"));
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Both tabs are selected before idling so the surveys and scouts fragments are both among
        // those list() searches.
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        idle();
        ListView train = list(home, SurveysMissionsFragment.class, R.id.listViewMissions);
        // The survey row keeps its time block visible.
        assertEquals(View.VISIBLE, row(train, rowOf(train, "Estudio Hogar")).findViewById(R.id.linearLayoutTime).getVisibility());
        assertEquals("Scouts", tabs.getTabAt(2).getText());
        // The scouts list binds exactly one row.
        assertEquals(1, list(home, ScoutsMissionsFragment.class, R.id.listViewMissions).getAdapter().getCount());
    }

    // Campaigns
    @Test
    public void campaignFilterNarrowsHomeToTheChosenCampaign() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        TextView title = home.findViewById(R.id.textViewTitleActionBar);
        assertEquals("Todas las Campañas", title.getText().toString());
        // Tapping the title first shows an explanatory dialog; the campaign chooser only appears
        // after its positive button.
        title.performClick();
        assertTrue(dialogMessage().startsWith("En esta sección podrás activar"));
        pressDialog(R.id.buttonPositive);
        DialogFragment filter = dialog(home, "campainsDialogFragment");
        ListView campaigns = filter.getDialog().findViewById(R.id.listViewSelect);
        // With none selected the dialog refuses: it stays open and neither the title nor the filters change.
        for (int i = 0; i < campaigns.getCount(); i++) campaigns.performItemClick(row(campaigns, i), i, i);
        filter.getDialog().findViewById(R.id.buttonAccept).performClick();
        assertEquals("Selecciona al menos una Campaña", ShadowToast.getTextOfLatestToast());
        assertTrue(filter.getDialog().isShowing());
        assertEquals("Todas las Campañas", title.getText().toString());
        for (int i = 0; i < campaigns.getCount(); i++) {
            // Only campaign id 12 is selected, which the title then names as "Cafetería Brisa".
            if (((Campain) campaigns.getItemAtPosition(i)).getId() == 12) campaigns.performItemClick(row(campaigns, i), i, i);
        }
        filter.getDialog().findViewById(R.id.buttonAccept).performClick();
        idle();
        assertEquals("Sólo Cafetería Brisa", title.getText().toString());
        String shown = homeList(home);
        // The list now holds that campaign's mission and drops the Los Aromos one.
        assertTrue(shown, shown.contains("Cafetería Brisa|Degustación de café") && !shown.contains("Auditoría de góndola"));
    }

    // Amount, level range, first location
    @Test
    public void filterScreenSavesAmountLevelRangeAndOpensLocation() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        shadowOf(home).clickMenuItem(R.id.action_filters);
        // The request intent is kept so the filter screen's result can be delivered back to home
        // against it.
        Intent request = waitForNextActivity(home);
        FilterListActivity filters = start(FilterListActivity.class, request);
        ((SeekBar) filters.findViewById(R.id.seekBar)).setProgress(4050);
        assertTrue(texts(filters.findViewById(R.id.textViewAmoutPreference)).contains("4.000"));
        filters.findViewById(R.id.textViewLevelRange).performClick();
        // Accepting the level range dialog unchanged still writes a non-empty levelrange
        // preference.
        dialog(filters, "levelRangeDialogFragment").getDialog().findViewById(R.id.buttonAccept).performClick();
        assertTrue(new SharedPreferencesManager().getStringPreference(app, "levelrange").length() > 0);
        filters.findViewById(R.id.textViewAddressFilter).performClick();
        SetFirstLocationFilterActivity location = follow(filters, SetFirstLocationFilterActivity.class);
        // The first-location screen opens at 5 on its seek bar, labelled "5 km".
        assertEquals(5, ((SeekBar) location.findViewById(R.id.seekBar)).getProgress());
        assertEquals("5 km", ((TextView) location.findViewById(R.id.textViewDistance)).getText().toString());

        shadowOf(filters).clickMenuItem(R.id.action_save);
        assertEquals(4000f, new SharedPreferencesManager().getSavedAmountPreference(app), 0);
        // Hands the filter screen's result intent to home as the answer to the original request,
        // as returning from it would.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        String shown = homeList(home);
        assertTrue(shown, shown.contains("Cafetería Brisa") && !shown.contains("Auditoría de góndola"));
    }

    // The saved level range keeps Home's list to the campaigns of those levels
    @Test
    public void savedLevelRangeNarrowsHomeToItsLevels() {
        // Saved before home launches, so the very first mission load already applies a minimum
        // level of 2.
        LevelRange levels = new LevelRange();
        levels.setMinLevel(2);
        new SharedPreferencesManager().saveLevelRangePreference(app, levels);
        String shown = homeList(home(backend, "ana.rojas@example.com"));
        assertTrue(shown, shown.contains("Farmacia Del Sol") && !shown.contains("Los Aromos"));
    }

    @Test
    public void adIsShownOnceWithinItsInterval() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        // The ad dialog appears on the first home launch.
        DialogFragment ad = dialog(home, "adsDialogFragment");
        assertEquals("Nuevas misiones en Providencia", ((TextView) ad.getDialog().findViewById(R.id.textViewTitle)).getText().toString());
        ad.getDialog().findViewById(R.id.buttonClose).performClick();
        idle();
        // Closing it detaches the fragment from home.
        assertFalse(ad.isAdded());
        // A second HomeActivity with the same intent shows no ad, since its interval has not
        // passed.
        HomeActivity again = start(HomeActivity.class, home.getIntent());
        idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("adsDialogFragment"));
    }

    @Test
    public void campaignRowListsItsMissionsAroundTheUser() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        homeList(home);
        ListView geo = home.findViewById(R.id.viewPager).findViewById(R.id.listViewMissions);
        // Uses the laid-out children rather than row(), because the click must land on
        // relativeLayoutBackground inside a view the list actually shows.
        for (int i = 0; i < geo.getChildCount(); i++) {
            if (texts(geo.getChildAt(i)).startsWith("Los Aromos|Auditoría")) geo.getChildAt(i).findViewById(R.id.relativeLayoutBackground).performClick();
        }
        Intent intent = waitForNextActivity(home);
        // The Los Aromos campaign row passes campainId 10.
        assertEquals(10, intent.getIntExtra("campainId", 0));
        // GPS is enabled on the application's LocationManager before the campaign screen starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MissionsListActivity campaign = start(MissionsListActivity.class, intent);
        assertEquals("Los Aromos", ((TextView) campaign.findViewById(R.id.TextViewName)).getText().toString());
        // The simulated position is -33.4262, -70.6135, and the results text waits for it, polling
        // with idle() on each check.
        shadowOf((LocationManager) campaign.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(-33.4262, -70.6135));
        waitFor(() -> { idle(); return texts(campaign.findViewById(R.id.textViewResults)).startsWith("Se han encontrado 3"); });
        assertTrue(received(backend, "GET /api/campains/10/missions"));
        ListView missions = campaign.findViewById(R.id.listViewMissions);
        assertTrue(texts(row(missions, 0)).startsWith("Los Aromos Providencia"));
        missions.performItemClick(row(missions, 0), 0, 0);
        Intent details = waitForNextActivity(campaign);
        // Tapping the first row passes mission 1001 as JSON and the latitude -33.4262 as the lat
        // extra.
        assertTrue(details.getStringExtra("missionString").contains("\"id\":\"1001\""));
        assertEquals(-33.4262, details.getDoubleExtra("lat", 0), 1e-6);

        // A fix that comes before the campaign's missions have arrived waits for them.
        new SharedPreferencesManager().saveMissions(app, new ArrayList<>());
        MissionsListActivity[] early = new MissionsListActivity[1];
        // Starting the screen and sending its location both happen while this thread holds the
        // backend's monitor, so the location arrives before any campaign request is answered.
        synchronized (backend) { // the stand-in answers nothing until the fix is in
            early[0] = start(MissionsListActivity.class, intent);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(-33.4262, -70.6135));
        }
        waitFor(() -> { idle(); return texts(early[0].findViewById(R.id.textViewResults)).startsWith("Se han encontrado 3"); });
        // No request went out for campaign id 0, so the early location did not trigger a fetch
        // before the campaign id was known.
        assertFalse(received(backend, "GET /api/campains/0/"));
    }

    // Take, then start on site
    @Test
    public void missionIsTakenThenStartedOnSite() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        // The location given is the one used again as the start_up latitude at the end.
        MissionDetailsActivity details = details(home, "1001", at(-33.4262, -70.6135));
        assertEquals("Revisa precios y exhibición de bebidas en supermercados Los Aromos.",
                ((TextView) details.findViewById(R.id.editTextDescription)).getText().toString());
        assertEquals("Tomar Misión", button(details));
        click(details, R.id.buttonPutMission);
        // Taking the mission allows one hour, and the backend records it as taken before the
        // dialog is dismissed.
        assertEquals("Tienes 1 hora para realizar la misión.", dialogMessage());
        assertEquals("taken", state("1001"));
        // Taking also schedules an alarm whose intent carries the mission id, the alarm
        // reminderFiresTwentyMinutesBeforeReleaseForATakenMission exercises.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals("1001", shadowOf(alarm.operation).getSavedIntent().getStringExtra("missionId"));
        pressDialog(R.id.buttonPositive);
        assertEquals(details.getString(R.string.init_mission), button(details));

        // A second press on the same button starts the mission and opens the application form for
        // it.
        click(details, R.id.buttonPutMission);
        Intent form = waitForNextActivity(details);
        assertEquals(ApplicationFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("1001", form.getStringExtra("missionId"));
        assertEquals("started", state("1001"));
        // The start request's body includes the latitude of the location passed to details().
        assertTrue(last(backend, "PUT /api/missions/1001/start_up").body().contains("lat=-33.4262"));
    }

    // Report a wrong address of a taken mission, which releases it
    @Test
    public void reportingATakenMissionReleasesIt() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        // No location is passed, since reporting does not need one.
        MissionDetailsActivity details = details(home, "1004", null);
        click(details, R.id.linearLayoutReport);
        // Report type 0 is the wrong-address report; its dialog reuses the campainsDialogFragment
        // tag.
        pick(details, "selectReportType", 0);
        DialogFragment report = dialog(details, "campainsDialogFragment");
        TextView send = report.getDialog().findViewById(R.id.buttonPositive);
        assertEquals("Liberar Misión", send.getText().toString());
        // An empty comment is refused with a toast and nothing is sent.
        send.performClick();
        assertEquals("Por favor ingresa un comentario", ShadowToast.getTextOfLatestToast());
        ((TextView) report.getDialog().findViewById(R.id.editTextDescription)).setText("La calle no existe");
        send.performClick();
        assertEquals("Tu misión ha sido liberada.", dialogMessage());
        // The alert's reason is the comment prefixed with "Error en la dirección: ".
        assertEquals("Error en la dirección: La calle no existe", backend.list("alerts").get(0).getAsJsonObject().get("reason").getAsString());
        // Dismissing the result finishes the details screen with RESULT_OK.
        pressDialog(R.id.buttonNeutral);
        waitFor(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The mission returns to initial, and its _alert field holds the new alert's id.
        assertEquals("initial", state("1004"));
        assertEquals(backend.list("alerts").get(0).getAsJsonObject().get("id"), backend.mission("1004").get("_alert"));
    }

    // Apply to a mission that collects stakeholders
    @Test
    public void applyingToAMissionRemovesItAndGoesHome() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        MissionDetailsActivity details = details(home, "1013", null);
        // This mission's button reads "Postular" instead of "Tomar Misión".
        assertEquals("Postular", button(details));
        click(details, R.id.buttonPutMission);
        assertTrue(dialogMessage().startsWith("Has postulado a la misión"));
        // The backend's _interested list now holds one entry, 1.
        assertEquals("[1]", backend.mission("1013").get("_interested").toString());
        pressDialog(R.id.buttonPositive);
        assertEquals(HomeActivity.class.getName(), waitForNextActivity(details).getComponent().getClassName());
        // After applying, home opens and the mission is gone from the stored missions.
        assertTrue(new SharedPreferencesManager().getSavedMissions(app).stream().noneMatch(m -> m.getId().equals("1013")));
    }

    // A survey of the Train tab is taken as a new mission of its campaign, then started
    @Test
    public void surveyFromTrainTabIsTakenThenStarted() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        ListView train = list(home, SurveysMissionsFragment.class, R.id.listViewMissions);
        int survey = rowOf(train, "Estudio Hogar");
        train.performItemClick(row(train, survey), survey, survey);
        MissionDetailsActivity details = follow(home, MissionDetailsActivity.class);
        // A survey row opens details with campaign JSON for id 13 rather than with a stored
        // mission.
        assertTrue(details.getIntent().getStringExtra("campainString").contains("\"id\":13"));
        waitFor(() -> received(backend, "GET /api/campains/13"));
        idle();
        // Surveys offer no report option.
        assertFalse(details.findViewById(R.id.linearLayoutReport).isShown());
        click(details, R.id.buttonPutMission);
        // Taking a survey creates a new mission of campaign 13 through a POST.
        waitFor(() -> received(backend, "POST /api/campains/13/missions"));
        idle();
        // The id is read from the backend's missions list rather than from the screen, so the
        // state checks concern the server's record.
        String id = backend.list("missions").get(28).getAsJsonObject().get("id").getAsString();
        assertEquals("taken", state(id));
        assertEquals(details.getString(R.string.init_mission), button(details));
        click(details, R.id.buttonPutMission);
        assertEquals(ApplicationFormActivity.class.getName(), waitForNextActivity(details).getComponent().getClassName());
        assertEquals("started", state(id));
    }

    // A start needs the shopper on site; a mission taken meanwhile is refused and shown
    @Test
    public void startFarAwayAndStaleTakeChangeNothing() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        // The location is the home query point -33.4314, -70.6093, away from the mission's place,
        // so starting is refused with a toast and no start_up request.
        click(details(home, "1004", at(-33.4314, -70.6093)), R.id.buttonPutMission);
        assertEquals("Para iniciar la misión debes estar en el lugar", ShadowToast.getTextOfLatestToast());
        assertFalse(received(backend, "PUT /api/missions/1004/start_up"));
        // Opened first and left as it is; the next details screen for the same mission takes it
        // meanwhile.
        MissionDetailsActivity stale = details(home, "1002", null);
        click(details(home, "1002", null), R.id.buttonPutMission);
        pressDialog(R.id.buttonPositive);
        // The older screen's take is answered with a "ya no está disponible" message.
        click(stale, R.id.buttonPutMission);
        assertTrue(dialogMessage(), dialogMessage().contains("ya no está disponible"));
    }

    // A home-check mission placed wrongly is moved to the point picked on the map, once the shopper is located
    @Test
    public void misplacedHomeCheckMissionIsMovedOnceLocated() {
        HomeActivity home = home(backend, "pedro.soto@example.com");
        // GPS is enabled before details start, so a location can be delivered later.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MissionDetailsActivity details = details(home, "1010", null);
        click(details, R.id.buttonPutMission);
        dialogMessage();
        pressDialog(R.id.buttonPositive);
        click(details, R.id.linearLayoutReport);
        pick(details, "selectReportType", 0);
        // The wrong-place report opens a picker for result with request code 9000.
        ShadowActivity.IntentForResult picker = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(9000, picker.requestCode);
        Intent picked = new Intent().putExtra("lat", -33.4551).putExtra("lng", -70.5962);
        shadowOf(details).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        // A picked point before any location is known is refused with a toast and no dialog left
        // showing.
        assertEquals("Aún no se carga tu ubicación", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once a location arrives, the same picked result is accepted and the backend's
        // headquarters record takes the picked latitude -33.4551.
        shadowOf((LocationManager) details.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(-33.454, -70.595));
        idle();
        shadowOf(details).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        assertEquals("Tu reporte se ha realizado con éxito", dialogMessage());
        assertEquals(-33.4551, backend.list("headquarters").get(2).getAsJsonObject().get("lat").getAsDouble(), 1e-6);
    }

    @Test
    public void reminderFiresTwentyMinutesBeforeReleaseForATakenMission() {
        // Only logIn is needed; no home screen is launched.
        logIn(backend, "ana.rojas@example.com");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With 40 passed, no alarm is scheduled.
        new NotificationServiceManager(app, "1004").startBackground(40);
        assertNull(alarms.getNextScheduledAlarm());
        new NotificationServiceManager(app, "1004").startBackground(120);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // With 120, the alarm is due 100 minutes from now: (120 - 20) × 60000 = 6,000,000 ms, with
        // 5000 ms tolerance.
        assertEquals(System.currentTimeMillis() + 100 * 60000.0, alarm.getTriggerAtMs(), 5000);
        // Runs the service with the alarm's saved intent, as the alarm would.
        Robolectric.buildService(MissionNotificationService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Quedan 20 minutos para que puedas realizar la misión", shadowOf(reminder).getContentText().toString());
        // The reminder opens mission details for 1004.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MissionDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("missionString").contains("\"id\":\"1004\""));

        // For 1005, named started here, the service fetches the mission but adds no notification;
        // the count stays at 1.
        Intent started = new Intent(app, MissionNotificationService.class).putExtra("missionId", "1005");
        Robolectric.buildService(MissionNotificationService.class, started).create().startCommand(0, 2);
        waitFor(() -> received(backend, "GET /api/missions/1005"));
        idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    // Current missions open their details, past ones their feedback
    @Test
    public void myMissionsListsCurrentAndPastMissions() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        drawer(home, R.id.nav_my_missions);
        MyMissionsActivity mine = follow(home, MyMissionsActivity.class);
        // Current missions are queried excluding approved ones and history excluding taken ones;
        // both requests must arrive before the lists are read.
        waitFor(() -> received(backend, "GET /api/my/missions?q[ov_state_not_in]=approved") && received(backend, "GET /api/my/missions?q[ov_state_not_in]=taken"));
        idle();
        ListView current = list(mine, MyMissionsAvailablesFragment.class, R.id.listViewMyMissions);
        int taken = rowOf(current, "Asignada|");
        // The result is unused; rowOf still fails the test if no "Iniciada" row exists.
        rowOf(current, "Iniciada|");
        current.performItemClick(row(current, taken), taken, taken);
        // The "Asignada" row opens details for mission 1004.
        assertTrue(waitForNextActivity(mine).getStringExtra("missionString").contains("\"id\":\"1004\""));

        ListView history = list(mine, MyMissionsHistoryFragment.class, R.id.listViewMyMissions);
        int approved = rowOf(history, "Aprobada|");
        history.performItemClick(row(history, approved), approved, approved);
        // An approved history row opens feedback with aproved true and a title naming the
        // campaign.
        MissionFeedbackActivity feedback = follow(mine, MissionFeedbackActivity.class);
        assertTrue(feedback.getIntent().getBooleanExtra("aproved", false));
        assertEquals("Se ha aprobado tu misión \"Los Aromos\"", feedback.getIntent().getStringExtra("title"));
        int rejected = rowOf(history, "Rechazada|");
        history.performItemClick(row(history, rejected), rejected, rejected);
        // The default of true means a missing extra would also fail; a rejected row must send
        // false.
        assertFalse(waitForNextActivity(mine).getBooleanExtra("aproved", true));
    }

    @Test
    public void schedulesAreListedCreatedAndRemoved() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        drawer(home, R.id.nav_my_schedules);
        MySchedulesActivity schedules = follow(home, MySchedulesActivity.class);
        // Schedule views use the backend's schedule ids as view ids, so 603 is found once loaded
        // and reads "10 - 13".
        waitFor(() -> { idle(); return schedules.findViewById(603) != null; });
        assertEquals("10 - 13", ((TextView) schedules.findViewById(603)).getText().toString());

        click(schedules, R.id.buttonCreateSchedule);
        android.app.Dialog create = ShadowDialog.getLatestDialog();
        // Accepting with no day chosen shows the day validation toast.
        create.findViewById(R.id.buttonPositive).performClick();
        assertEquals(schedules.getString(R.string.dialog_schedule_create_day_validation), ShadowToast.getTextOfLatestToast());
        // Pairs of option block and option index; each click opens the showDayOptions dialog, and
        // day 0, start 1, end 0 send day_of_week 1 and show "09 - 11".
        int[] choices = {R.id.linearLayoutScheduleDayOptions, 0, R.id.linearLayoutScheduleStartTimeOptions, 1, R.id.linearLayoutScheduleEndTimeOptions, 0};
        for (int i = 0; i < choices.length; i += 2) {
            create.findViewById(choices[i]).performClick();
            pick(schedules, "showDayOptions", choices[i + 1]);
        }
        create.findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> received(backend, "POST /api/shopper_schedules"));
        assertTrue(last(backend, "POST /api/shopper_schedules").body().contains("\"day_of_week\":1"));
        // The created schedule's id is read back from the backend so its view can be found by that
        // id.
        int created = backend.list("schedules").get(3).getAsJsonObject().get("id").getAsInt();
        waitFor(() -> { idle(); return schedules.findViewById(created) != null; });
        assertEquals("09 - 11", ((TextView) schedules.findViewById(created)).getText().toString());

        // Tapping a schedule and confirming deletes it on the backend and removes its view.
        schedules.findViewById(603).performClick();
        pressDialog(R.id.buttonPositive);
        waitFor(() -> { idle(); return schedules.findViewById(603) == null; });
        assertTrue(received(backend, "DELETE /api/shopper_schedules/603"));
    }

    // The map screens never get their map here; they open with the places they are given
    @Test
    public void mapAndRouteScreensOpenFromTheirPlaces() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        MissionDetailsActivity details = details(home, "1001", null);
        click(details, R.id.relativeLayoutAddress);
        // The address opens the map detail screen with the mission's latitude and address name.
        MapsDetailActivity map = follow(details, MapsDetailActivity.class);
        assertEquals(-33.4262, map.getIntent().getDoubleExtra("lat", 0), 1e-6);
        assertEquals("Av. Providencia 1650, Providencia", map.getIntent().getStringExtra("addressName"));

        drawer(home, R.id.nav_routes);
        // The drawer still works from home, and follow() reads home's next started activity, not
        // that of the details screen.
        RoutesActivity routes = follow(home, RoutesActivity.class);
        click(routes, R.id.linearLayoutAddress);
        ShadowActivity.IntentForResult choose = shadowOf(routes).getNextStartedActivityForResult();
        // Choosing the address is a request for result with code 6000, and ChooseOnMapActivity
        // starts with its intent.
        assertEquals(6000, choose.requestCode);
        start(ChooseOnMapActivity.class, choose.intent);

        drawer(home, R.id.nav_my_missions);
        MyMissionsActivity mine = follow(home, MyMissionsActivity.class);
        waitFor(() -> received(backend, "GET /api/my/missions?q[ov_state_not_in]=approved"));
        idle();
        // The Menu.FIRST item on my missions opens the route screen with a JSON array of three
        // missions.
        shadowOf(mine).clickMenuItem(Menu.FIRST);
        MyRoutesActivity route = follow(mine, MyRoutesActivity.class);
        assertEquals(3, com.google.gson.JsonParser.parseString(route.getIntent().getStringExtra("missions")).getAsJsonArray().size());
    }

    @Test
    public void drawerOpensSupportChatAccountsAndProAgentScreens() {
        HomeActivity home = home(backend, "ana.rojas@example.com");
        // Each of these drawer items starts its own screen directly.
        drawer(home, R.id.nav_my_accounts);
        follow(home, MyAccountsActivity.class);
        drawer(home, R.id.nav_pro_agent);
        follow(home, ProAgentActivity.class);
        drawer(home, R.id.nav_pro_agent_form);
        follow(home, ProAgentFormActivity.class);
        drawer(home, R.id.nav_score_tips);
        follow(home, ScoreTipsActivity.class);
        drawer(home, R.id.nav_support);
        follow(home, ChatActivity.class);
        drawer(home, R.id.nav_chat);
        // Chat first explains that it needs overlay permission; accepting asks for it for result
        // with code 2121.
        assertTrue(dialogMessage().startsWith("Para poder utilizar el chat"));
        pressDialog(R.id.buttonPositive);
        ShadowActivity.IntentForResult overlay = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2121, overlay.requestCode);
        // Overlay permission is granted before the result comes back, and the chat screen opens
        // afterwards.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(home).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        follow(home, ZopimChatActivity.class);
    }
}
