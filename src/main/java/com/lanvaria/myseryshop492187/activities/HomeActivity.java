/*
 * Runs the home screen of a mission app, which shows open missions as clustered map pins or, in
 * list mode, as three tabbed fragments over the map. When the map is ready, onMapReady calls
 * setMap, starts location sampling for geofences and calls getMissions; each result goes through
 * addMarkersByRadio and addClustersMarkers, which keep only missions near the visible area that
 * pass the saved filters, then re-cluster. Tapping a pin or a cluster whose items share one spot
 * opens a swipeable preview card with a route line and a button to the mission details. Location
 * fixes from LocationManager and the fused API are kept in bestLocation and passed to the
 * fragments; onStart checks permission and binds BackgroundService, and a realtime config listener
 * starts or stops the tracker service. In-app broadcasts and onResume refresh missions, badges and
 * the drawer header, and retry pending image and audio uploads.
 */
package com.lanvaria.myseryshop492187.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.missions.MyMissionsActivity;
import com.lanvaria.myseryshop492187.activities.profile.ProfileActivity2;
import com.lanvaria.myseryshop492187.activities.profile.WalletListActivity;
import com.lanvaria.myseryshop492187.adapters.ViewPagerAdapter;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.fragments.HomeListFragment;
import com.lanvaria.myseryshop492187.fragments.ScoutsMissionsFragment;
import com.lanvaria.myseryshop492187.fragments.SurveysMissionsFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.AdsDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.CampainsDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.interfaces.FragmentLocationLifeCycle;
import com.lanvaria.myseryshop492187.interfaces.ShopperRealtimeConfigListener;
import com.lanvaria.myseryshop492187.geofencing.GeofencingManager;
import com.lanvaria.myseryshop492187.managers.FirebaseDatabaseManager;
import com.lanvaria.myseryshop492187.models.Ads;
import com.lanvaria.myseryshop492187.models.AudioError;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.GroupedMissions;
import com.lanvaria.myseryshop492187.models.ImageError;
import com.lanvaria.myseryshop492187.models.ImageUrl;
import com.lanvaria.myseryshop492187.models.LevelRange;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.MissionCommand;
import com.lanvaria.myseryshop492187.models.MissionsByCampain;
import com.lanvaria.myseryshop492187.models.Post;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.SaveLocation;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.comparator.MissionDistanceComparator;
import com.lanvaria.myseryshop492187.models.request.UpdateGpsPermissionsRequest;
import com.lanvaria.myseryshop492187.network.AudioRecordsUploaderThread;
import com.lanvaria.myseryshop492187.network.GetDirectionsThread;
import com.lanvaria.myseryshop492187.network.ImageUploaderThread;
import com.lanvaria.myseryshop492187.network.LogOutThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.service.BackgroundService;
import com.lanvaria.myseryshop492187.service.LocationTrackerService;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.lanvaria.myseryshop492187.ui.OnSwipeTouchListener;
import com.lanvaria.myseryshop492187.ui.OwnRendring;
import com.lanvaria.myseryshop492187.ui.UIMethods;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.OnFinishListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Takes several listener roles at once: drawer item selection, cluster and cluster-item clicks,
 * map readiness, GoogleApiClient callbacks, and both the platform and the fused LocationListener.
 * The two location interfaces share the signature onLocationChanged(Location), so one method
 * receives updates from LocationManager (registered in enableLocationManager) and from
 * FusedLocationApi (registered in activateMyLocation).
 */
public class HomeActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, ClusterManager.OnClusterItemClickListener<Mission>,
        ClusterManager.OnClusterClickListener,
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, com.google.android.gms.location.LocationListener {

    private final static String TAG = HomeActivity.class.getSimpleName();

    /**
     * Built in onCreate. It fetches the current user in updateTotalPayment, reports finished
     * missions after image retries, and sends the GPS permission flag in updateGpsPermissions.
     */
    private RocketpinAPI rocketpinApi;

    private SharedMethods sharedMethods;
    private UIMethods uiMethods;
    private OwnRendring ownRendring;
    private GoogleMap map;
    /**
     * Full mission list from the last getMissions result, or read back from preferences by
     * updateFromLocalMissions. It stays null until the first result arrives. calculateRadio sorts
     * it in place and writes distances into it. addMarkersByRadio filters it for display, and
     * refreshMission and deleteMission search it by id.
     */
    private ArrayList<Mission> missions = null;
    /**
     * Pin chosen in onClusterItemClick, kept so its icon can be put back to disabled, prioritary
     * or default when another pin is chosen or the preview closes. onClusterClick and clearMap set
     * it back to null.
     */
    private Marker oldMarker = null;
    /**
     * Mission shown by oldMarker, or the first item of the last single-spot cluster. Its pro-agent
     * and prioritary flags decide which icon oldMarker gets back.
     */
    private Mission oldMission = null;
    /**
     * Missions the preview card can swipe through: a one-element list after a pin tap, or every
     * item of a cluster whose items share one spot.
     */
    private ArrayList<Mission> currentMissions = null;
    /**
     * Index into currentMissions of the mission on the card. It is reset to 0 for each new
     * selection, and the swipe handlers only move it while it stays between 0 and size - 1.
     */
    private int currentPositionMission = 0;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Bound BackgroundService instance. serviceConnection sets it when the binding connects and
     * sets it back to null when that service disconnects.
     */
    public BackgroundService gpsService;
    /**
     * Location fix last accepted by onLocationChanged, passed along when opening mission details.
     * It stays null until the first fix.
     */
    private Location bestLocation = null;
    private MarshMallowPermission marshMallowPermission;
    private ImageView imageViewMissionIconPreview, imageViewDrawerMoney, imageViewProfileLeftDrawer, imageViewMoneyPreview,
            imageViewLevel, imageViewTime, imageViewPts, imageViewAddress, imageViewLATAMPreview, imageViewHeaderLeftDrawer;
    private TextView textViewMissionTitlePreview, textViewMissionAmountPreview, textViewLevel, textViewAddressName, textViewPts, textViewTimePreview,
            textViewPoketAmount, textViewTitle, textViewSubTitle, textViewLevelLeftDrawer, textViewTitleActionBar, textViewMissionLATAMPreview;
    private LinearLayout linearLayoutPreview, linearLayoutBackgroundHeaderLeftDrawer, linearLayoutClose, linearLayoutWallet, linearLayoutLATAM;
    private RelativeLayout relativeLayoutPatternBackground, relativeLayoutPatternMap;
    private Button buttonPutMission;
    /**
     * Last route request started by calculateRoute. setPreview and dismissPreView cancel it, so a
     * route for a card that has since changed is not drawn. The cancel sits in a try block because
     * the field is null before the first route.
     */
    private GetDirectionsThread getDirectionsThread;
    private CircularProgressBar circularProgressBar;
    private UIUtils uiUtils;
    /**
     * Cluster whose preview was opened last. A second tap on the same cluster closes or reopens
     * the card, and dismissPreView recenters the map on it. A pin tap clears it.
     */
    private Cluster oldCluster = null;
    private Location lastLocation = null;
    private Activity activity;
    private View header;
    private Toolbar toolbar;
    /**
     * True while the ViewPager list covers the map. The toolbar toggle switches it, and
     * onBackPressed sets it back to false.
     */
    private boolean listMode = false;
    /**
     * Whether menu item 0, the list/map toggle, is shown. The tab listener sets it true only on
     * the Geo tab, and onPrepareOptionsMenu reads it.
     */
    private boolean isVisibleMenuItem = true;
    /**
     * Options menu kept from onCreateOptionsMenu. It is null before the menu is created, and
     * setHamburguerCount swallows the failure that causes.
     */
    private Menu menu = null;
    private ViewPagerAdapter viewPagerAdapter;
    private FragmentLocationLifeCycle fragmentToShow;
    private Polyline polyline = null;
    /**
     * Millisecond timestamps that addMarkersByRadio uses to skip calls arriving within 250 ms of
     * the call before.
     */
    private long epochMoveCamera = 0, epochMoveCameraNow = 0;
    /**
     * Created in setMap once the map exists. Until then it is null, which is why most uses check
     * it or sit in try blocks.
     */
    private ClusterManager mClusterManager;
    private NavigationView navigationView;
    private GoogleApiClient googleApiClient;
    private LocationManager locationManager;
    private AppBarLayout appBarLayout;
    private ShowcaseView showcaseView1,showcaseView2;
    /**
     * Set when the Geo tab is selected while the second showcase has never been shown. The next
     * onPrepareOptionsMenu clears it and shows the showcase.
     */
    private boolean displayShowcaseView2 = false;
    /**
     * Last status from the realtime config listener. It starts false, so a first status of false
     * does nothing and a first status of true starts the tracker service.
     */
    private boolean locationTracking = false;
    private Animation animationActionBarTitle;
    /**
     * Request code for the background location permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_ACCESS_BACKGROUND_LOCATION = 200;


    /**
     * Checks that the component's class name ends with BackgroundService's simple name before
     * casting the binder, so only that service fills gpsService. startShopperRealtime binds it and
     * onDestroy unbinds it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(android.content.ComponentName name) {
            if (name.getClassName().endsWith(BackgroundService.class.getSimpleName())) {
                gpsService = null;
            }
        }

        public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
            if (name.getClassName().endsWith(BackgroundService.class.getSimpleName())) {
                BackgroundService.LocationServiceBinder locationServiceBinder = (BackgroundService.LocationServiceBinder) service;
                gpsService = locationServiceBinder.getService();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come first because setTranslucentStatus and every init method below
        // look views up. sharedMethods must exist before setTranslucentStatus, which reads bar
        // heights from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);
        sharedMethods.setCrashlyticsInfo();
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        uiMethods = new UIMethods(activity);
        // The progress dialog stays up until onMapReady dismisses it.
        uiUtils.showProgressDialog();
        marshMallowPermission = new MarshMallowPermission(activity);
        setTranslucentStatus();
        rocketpinApi = new RocketpinAPI(activity);
        animationActionBarTitle = AnimationUtils.loadAnimation(activity, R.anim.shake);
        FirebaseDatabaseManager.getInstance(this);
        // Key 2 (BackgroundService has 1) must match the remove call in onDestroy.
        FirebaseDatabaseManager.getInstance(this).addShopperRealtimeConfigListener(2, new ShopperRealtimeConfigListener() {
            @Override
            public void execute(boolean status) {
                // Only a change of status starts or stops the tracker service, so repeated updates
                // with the same value send no extra intents.
                if (status != locationTracking) {
                    locationTracking = status;
                    if (status) {
                        startLocationTrackerService();
                    } else {
                        stopLocationTrackerService();
                    }
                }
            }
        });
        // initLeftDrawer must run before initUI and before the setNavItemCount calls below,
        // because it sets toolbar, appBarLayout and navigationView, which those steps use.
        initLeftDrawer();
        // Requests the map asynchronously; all map work starts in onMapReady.
        initMap();
        initUI();
        initZopimChat();
        displayAds();
        firebaseNotificationInit();
        // Passing 0 hides the counter badge on each of these four drawer items until real counts
        // arrive. validateBadge fills the My Missions badge on resume.
        setNavItemCount(R.id.nav_notifications, 0);
        setNavItemCount(R.id.nav_wallets, 0);
        setNavItemCount(R.id.nav_credential, 0);
        setNavItemCount(R.id.nav_my_schedules, 0);
        Rocketpin.getInstance().getUser(activity);
        // Connects the GoogleApiClient that activateMyLocation needs before it can request fused
        // updates.
        setUpGClient();

        // Listens for in-app mission commands on this action string. onDestroy unregisters the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, new IntentFilter("com.lanvaria.myseryshop492187.activities.displayevent"));
    }

    /**
     * Gets the FCM registration token asynchronously. A failed task is only logged and nothing is
     * stored, and a successful one hands the token to Rocketpin.setCommunicationToken.
     */
    private void firebaseNotificationInit() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d(TAG, "firebase token received");
                        Rocketpin.getInstance().setCommunicationToken(activity, token);
                    }
                });
    }

    /**
     * Shows the first showcase at most once per install, keyed by the preference
     * "showcaseview-home1" being empty. The flag is written right away, before the delayed
     * runnable runs, so closing the screen within the 500 ms delay still counts as shown. The
     * showcase is hidden in code when the Train tab is selected.
     */
    private void showCaseView1(final View view){
        if (new SharedPreferencesManager().getStringPreference(activity, "showcaseview-home1").length() == 0) {
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The disabled button replaces the showcase's end button, so the user cannot
                    // close it with a button. The tab listener calls hide() when Train is
                    // selected.
                    Button button = new Button(activity);
                    button.setBackgroundColor(200);
                    button.setEnabled(false);
                    ViewTarget target = new ViewTarget(view);
                    showcaseView1 = new ShowcaseView.Builder(activity)
                            .setTarget(target)
                            .setStyle(R.style.CustomShowcaseTheme)
                            .setContentTitle("Ve a la sección Train y completa tu ")
                            .setContentText("primera misión")
                            .replaceEndButton(button)
                            .build();
                }
            }, 500);
            new SharedPreferencesManager().setStringPreference(activity, "showcaseview-home1", "1");
        }
    }

    /**
     * Runs once, keyed by "showcaseview-home-2", and is triggered from onPrepareOptionsMenu after
     * the Geo tab sets displayShowcaseView2. This preference also gates notificatePersonalInfo,
     * which only prompts after this showcase has been recorded.
     */
    private void showCaseView2() {
        if (new SharedPreferencesManager().getStringPreference(activity, "showcaseview-home-2").length() == 0) {
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Button button = new Button(activity);
                    button.setBackgroundColor(200);
                    button.setEnabled(false);
                    Target target = new Target() {
                        @Override
                        public Point getPoint() {
                            // Targets a point on the toolbar halfway between its centre and its
                            // right edge, at half its height. For left 0, right 1080 and height
                            // 168: centre 540, x = (540 + 1080) / 2 = 810, y = 84.
                            int ActionBarHeight = toolbar.getHeight();
                            int actionBarCenter = (toolbar.getLeft() + toolbar.getRight())/2;
                            int x = (actionBarCenter + toolbar.getRight())/2;
                            int y = ActionBarHeight / 2;
                            return new Point(x, y);
                        }
                    };
                    showcaseView2 = new ShowcaseView.Builder(activity)
                            .setTarget(target)
                            .setStyle(R.style.CustomShowcaseTheme)
                            .setContentTitle("Misiones geolocalizadas")
                            .setContentText("Visualizalas en modo lista y en modo mapa ")
                            .replaceEndButton(button)
                            .build();
                }
            }, 500);
            new SharedPreferencesManager().setStringPreference(activity, "showcaseview-home-2", "2");
        }
    }

    /**
     * On API 19 and up the window draws under the status bar. The app bar gets top padding equal
     * to the status bar height, and the bottom layout and drawer get bottom padding equal to the
     * soft-button bar height, so their content is not covered.
     */
    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View appBarLayout = findViewById(R.id.appBarLayout);
            appBarLayout.setPadding(0,sharedMethods.getStatusBarHeight(),0,0);
        }

        if (Build.VERSION.SDK_INT >= 19) {
            View linearLayoutBottom = findViewById(R.id.linearLayoutBottom);
            linearLayoutBottom.setPadding(0,0,0,sharedMethods.getSoftbuttonsbarHeight());

            View navigationViewBottomPoint = findViewById(R.id.nav_view);
            navigationViewBottomPoint.setPadding(0,0,0,sharedMethods.getSoftbuttonsbarHeight());
        }
    }

    /**
     * Reads the "missionsByCampains" extra as a JSON list. A missing, empty or unparsable value
     * leaves an empty list. The preview opens only when there is exactly one group with at least
     * one mission, and then shows its first mission. It is called from the map-loaded callback, so
     * the map exists when setPreview uses it.
     */
    private void getIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        ArrayList<MissionsByCampain> missionsByCampains = new ArrayList<>();
        if (bundle != null) {
            String campainsJson = bundle.getString("missionsByCampains", "");
            if (campainsJson.length() > 0) {
                try {
                    missionsByCampains = new Gson().fromJson(campainsJson, new TypeToken<ArrayList<MissionsByCampain>>() {
                    }.getType());
                } catch (Exception e) {

                }
            }
        }
        if (missionsByCampains.size() == 1) {
            if (missionsByCampains.get(0).getMissions().size() > 0) {
                setPreview(missionsByCampains.get(0).getMissions().get(0));
            }
        }
    }

    private void initUI() {
        relativeLayoutPatternBackground = (RelativeLayout) findViewById(R.id.relativeLayoutPatternBackground);
        relativeLayoutPatternMap = (RelativeLayout) findViewById(R.id.relativeLayoutPatternMap);

        linearLayoutClose = (LinearLayout) findViewById(R.id.linearLayoutClose);
        linearLayoutPreview = (LinearLayout) findViewById(R.id.linearLayoutPreview);
        linearLayoutLATAM = (LinearLayout) findViewById(R.id.linearLayoutLATAM);

        imageViewLATAMPreview = (ImageView) findViewById(R.id.imageViewLATAMPreview);
        imageViewMissionIconPreview = (ImageView) findViewById(R.id.imageViewMissionIconPreview);
        textViewMissionLATAMPreview = (TextView) findViewById(R.id.textViewMissionLATAMPreview);
        textViewMissionAmountPreview = (TextView) findViewById(R.id.textViewMissionAmountPreview);
        imageViewMoneyPreview = (ImageView) findViewById(R.id.imageViewMoneyPreview);

        // The LATAM icon is drawn once here; setPreview only switches that row's visibility and
        // text.
        imageViewLATAMPreview.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.latam_icon, 20, 20, R.style.AccentScene));
        textViewLevel = (TextView) findViewById(R.id.textViewLevel);
        textViewMissionTitlePreview = (TextView) findViewById(R.id.textViewMissionTitlePreview);
        textViewAddressName = (TextView) findViewById(R.id.textViewAddressName);
        textViewPts = (TextView) findViewById(R.id.textViewPts);
        textViewTitleActionBar = (TextView) findViewById(R.id.textViewTitleActionBar);
        textViewTitleActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCampainFilters();
            }
        });
        // Sets the toolbar title from the saved campaign filters. A click on the title opens the
        // filter dialog through setCampainFilters.
        getCampainStringFilter();
        imageViewLevel = (ImageView) findViewById(R.id.imageViewLevel);
        imageViewTime = (ImageView) findViewById(R.id.imageViewTime);
        imageViewPts = (ImageView) findViewById(R.id.imageViewPts);
        imageViewAddress = (ImageView) findViewById(R.id.imageViewAddress);
        textViewTimePreview = (TextView) findViewById(R.id.textViewTimePreview);
        buttonPutMission = (Button) findViewById(R.id.buttonPutMission);

        // A swipe right shows the previous mission and a swipe left the next one, with no
        // wrap-around. With 3 missions at index 2, a left swipe checks 3 > 3, fails and stays put;
        // at index 0 a right swipe does nothing.
        linearLayoutPreview.setOnTouchListener(new OnSwipeTouchListener(activity) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                if (currentMissions != null) {
                    if (currentPositionMission > 0) {
                        currentPositionMission--;
                        setPreview(currentMissions.get(currentPositionMission));
                    }
                }
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                if (currentMissions != null) {
                    if (currentMissions.size() > currentPositionMission + 1) {
                        currentPositionMission++;
                        setPreview(currentMissions.get(currentPositionMission));
                    }
                }
            }
        });

        linearLayoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPreView();
            }
        });
        // setupViewPager reads tabLayout custom views that setupTabIcons creates, and it sets the
        // pager's first visibility from listMode.
        setupViewPager();

        User user = Rocketpin.getInstance().getUser(activity);
        // A user who has not accepted the terms gets TermsActivity opened on top of this screen.
        if (!user.isTermAccepted()) {
            goTerms();
        }

        // The card starts invisible. Map clicks, cluster clicks and back presses check for VISIBLE
        // before dismissing it.
        linearLayoutPreview.setVisibility(View.INVISIBLE);

    }

    /**
     * Informational dialog with one "Ok" button. All four callbacks are empty, so closing it only
     * dismisses it.
     */
    private void proAgentDialog() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setTitle("Atención");
        dialogConfig.setMessage("Esta misión sólo se encuentra disponibles para Agentes Pro");
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setTextPositiveButton("Ok");
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }
        });
    }
    /**
     * Shown instead of proAgentDialog when the user's last pro-agent application was turned down
     * less than 24 hours ago, as decided in setPreview.
     */
    private void proAgentDisapprovedDialog() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setTitle("Atención");
        dialogConfig.setMessage("Tu postulación para ser Agente Pro fue rechazada. No puedes realizar esta misión");
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setTextNeutralButton("Entendido");
        uiUtils.createDialog(dialogConfig);
    }

    /**
     * Counts the selected campaigns in the saved filters and picks the title. All selected (an
     * empty list too, since 0 == 0) shows the all-campaigns text. Exactly one shows "Sólo " plus
     * its public name, and any other count shows the some-campaigns text. Only the last two start
     * the shake animation. With 5 campaigns and 1 selected named X, the title is "Sólo X".
     */
    private void getCampainStringFilter() {
        ArrayList<Campain> campains = Rocketpin.getInstance().getCampainFilters(activity);
        textViewTitleActionBar.setText("rocketpin");
        String campainSelected = "";
        int count = 0;
        for (int i = 0; i < campains.size(); i++) {
            if (campains.get(i).isSelected()) {
                campainSelected = campains.get(i).getPublicName();
                count++;
            }
        }
        if (count == campains.size()) {
            textViewTitleActionBar.setText("Todas las Campañas");
        } else if (count == 1) {
            textViewTitleActionBar.setText("Sólo " + campainSelected);
            textViewTitleActionBar.startAnimation(animationActionBarTitle);
        } else {
            textViewTitleActionBar.setText("Algunas Campañas");
            textViewTitleActionBar.startAnimation(animationActionBarTitle);
        }
    }


    /**
     * On API levels above 21 (22 and up) the ten preview views get transition names "1" to "10"
     * and go as shared elements with the intent. Lower levels open details with no options. Both
     * paths pass bestLocation, which may still be null. A null mission only shows an error toast.
     */
    private void goMissionDetails(Mission mission) {
        if (mission != null) {
            if (Build.VERSION.SDK_INT > 21) {
                View imageViewMissionIconPreview = findViewById(R.id.imageViewMissionIconPreview);
                View textViewMissionAmountPreview = findViewById(R.id.textViewMissionAmountPreview);
                View textViewMissionTitlePreview = findViewById(R.id.textViewMissionTitlePreview);
                View buttonPutMission = findViewById(R.id.buttonPutMission);
                View imageViewLevel = findViewById(R.id.imageViewLevel);
                View imageViewTime = findViewById(R.id.imageViewTime);
                View imageViewPts = findViewById(R.id.imageViewPts);
                View textViewMissionLATAMPreview = findViewById(R.id.textViewMissionLATAMPreview);
                View imageViewLATAMPreview = findViewById(R.id.imageViewLATAMPreview);
                View imageViewMoneyPreview = findViewById(R.id.imageViewMoneyPreview);
                imageViewMissionIconPreview.setTransitionName("1");
                textViewMissionAmountPreview.setTransitionName("2");
                textViewMissionTitlePreview.setTransitionName("3");
                buttonPutMission.setTransitionName("4");
                imageViewLevel.setTransitionName("5");
                imageViewTime.setTransitionName("6");
                imageViewPts.setTransitionName("7");
                textViewMissionLATAMPreview.setTransitionName("8");
                imageViewLATAMPreview.setTransitionName("9");
                imageViewMoneyPreview.setTransitionName("10");
                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                        Pair.<View, String>create(imageViewMissionIconPreview, imageViewMissionIconPreview.getTransitionName()),
                        Pair.<View, String>create(textViewMissionAmountPreview, textViewMissionAmountPreview.getTransitionName()),
                        Pair.<View, String>create(textViewMissionTitlePreview, textViewMissionTitlePreview.getTransitionName()),
                        Pair.<View, String>create(buttonPutMission, buttonPutMission.getTransitionName()),
                        Pair.<View, String>create(imageViewLevel, imageViewLevel.getTransitionName()),
                        Pair.<View, String>create(imageViewTime, imageViewTime.getTransitionName()),
                        Pair.<View, String>create(imageViewPts, imageViewPts.getTransitionName()),
                        Pair.<View, String>create(textViewMissionLATAMPreview, textViewMissionLATAMPreview.getTransitionName()),
                        Pair.<View, String>create(imageViewLATAMPreview, imageViewLATAMPreview.getTransitionName()),
                        Pair.<View, String>create(imageViewMoneyPreview, imageViewMoneyPreview.getTransitionName())
                );
                IntentManager.getInstance().goMissionDetails(this, mission, activityOptionsCompat,bestLocation);
            } else {
                IntentManager.getInstance().goMissionDetails(this, mission, null,bestLocation);
            }
        } else {
            Toast.makeText(activity, "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the three tabs in a fixed order: the location list at index 0, then Train, then
     * Scouts. The tab listener compares titles by text ("Geo", "Train"), so a renamed title must
     * be changed here and in the listener. The pager's touch listener returns false, so touches
     * are handled as usual.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new HomeListFragment(), "Geo");
        viewPagerAdapter.addFragment(new SurveysMissionsFragment(), "Train");
        viewPagerAdapter.addFragment(new ScoutsMissionsFragment(), "Scouts");
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabTextColors(getResources().getColor(R.color.secondary_text), getResources().getColor(R.color.primary));
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        // The Train tab is at index 1, and its custom view exists only after setupTabIcons, so
        // this call must stay after it.
        showCaseView1(tabLayout.getTabAt(1).getCustomView());

        // This second setTabTextColors call replaces the colors set above, so these are the ones
        // shown.
        tabLayout.setTabTextColors(getResources().getColor(R.color.secondary_text), getResources().getColor(R.color.primary_text_light));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // On the Geo tab the pager covers the map only in list mode, and fragments get a
                // location update when it does. Every other tab always shows the pager and hides
                // the toggle menu item, because they have no map view.
                if (tab.getText().equals("Geo")) {
                    if (new SharedPreferencesManager().getStringPreference(activity, "showcaseview-home-2").length() == 0) {
                        displayShowcaseView2 = true;
                    }
                    isVisibleMenuItem = true;
                    if (listMode) {
                        viewPager.setVisibility(View.VISIBLE);
                        sendLocationToFragment();
                    } else {
                        viewPager.setVisibility(View.INVISIBLE);
                    }
                } else {
                    isVisibleMenuItem = false;
                    viewPager.setVisibility(View.VISIBLE);
                }

                if (tab.getText().equals("Train")) {
                    try {
                        showcaseView1.hide();
                    } catch (Exception e) {

                    }
                }

                // Rebuilding the menu runs onPrepareOptionsMenu, which applies isVisibleMenuItem
                // and shows the second showcase when it is flagged.
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        if (listMode) {
            viewPager.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reveals the pager in a circle centred three quarters across its width and 80 px above its
     * top edge. For left 0 and right 1080: centre 540, cx = (540 + 1080) / 2 = 810. The radius
     * starts at twice the larger side of the passed menu-item view and ends at the larger side of
     * the pager. Pre-Lollipop the pager is shown at once.
     */
    private void diplayCircleViewPage(View showListView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View myView = findViewById(R.id.viewPager);
            int cx = ((myView.getLeft() + myView.getRight()) / 2 + myView.getRight()) / 2;
            int finalRadius = Math.max(showListView.getWidth(), showListView.getHeight()) * 2;
            Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, -80, finalRadius, Math.max(myView.getWidth(), myView.getHeight()));
            anim.setDuration(500);
            viewPager.setVisibility(View.VISIBLE);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.VISIBLE);
                }
            });
            anim.start();
        } else {
            viewPager.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reverse of diplayCircleViewPage: the circle shrinks from the pager's larger side to 0 around
     * the same centre. The pager is set INVISIBLE only when the 500 ms animation ends.
     * Pre-Lollipop it is hidden at once.
     */
    private void goneCircleViewPage(View showListView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View myView = findViewById(R.id.viewPager);
            int cx = ((myView.getLeft() + myView.getRight()) / 2 + myView.getRight()) / 2;
            int initialRadius = Math.max(myView.getWidth(), myView.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, -80, initialRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.INVISIBLE);
                }
            });
            anim.setDuration(500);
            anim.start();
        } else {
            viewPager.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Installs custom tab views with icons through uiMethods. showCaseView1 later targets the view
     * at index 1.
     */
    private void setupTabIcons() {
        uiMethods.addTab(0, "Geo", R.drawable.ic_geo_mission, tabLayout);
        uiMethods.addTab(1, "Train", R.drawable.ic_play_mission, tabLayout);
        uiMethods.addTab(2, "Scouts", R.drawable.ic_scout_mission, tabLayout);
    }


    /**
     * Wires the toolbar and drawer. The toggle's own indicator is turned off and replaced by the
     * hamburger icon, whose click opens the drawer itself. It also finds the header views that
     * setHeaderLeftDrawer fills on each resume. Pro agents get a black header background and other
     * users primary_dark.
     */
    private void initLeftDrawer() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.ic_hamburguer);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        header = navigationView.getHeaderView(0);

        textViewPoketAmount = (TextView) header.findViewById(R.id.textViewPoketAmount);

        imageViewDrawerMoney = (ImageView) header.findViewById(R.id.imageViewDrawerMoney);
        imageViewDrawerMoney.setImageBitmap(sharedMethods.getCustomVectorDrawable(
                R.drawable.ic_clp_sign, 15, 15, R.style.DefaultScene));

        textViewTitle = (TextView) header.findViewById(R.id.textViewTitle);
        textViewSubTitle = (TextView) header.findViewById(R.id.textViewSubTitle);
        textViewLevelLeftDrawer = (TextView) header.findViewById(R.id.textViewLevelLeftDrawer);
        imageViewProfileLeftDrawer = (ImageView) header.findViewById(R.id.imageViewProfileLeftDrawer);
        linearLayoutBackgroundHeaderLeftDrawer = (LinearLayout) header.findViewById(R.id.linearLayoutBackgroundHeaderLeftDrawer);

        if(Rocketpin.getInstance().getUser(activity).isProAgent()){
            linearLayoutBackgroundHeaderLeftDrawer.setBackgroundColor(getResources().getColor(R.color.black));
        }else{
            linearLayoutBackgroundHeaderLeftDrawer.setBackgroundColor(getResources().getColor(R.color.primary_dark));
        }

        circularProgressBar = (CircularProgressBar) header.findViewById(R.id.circleProgress);


        linearLayoutBackgroundHeaderLeftDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goProfile();
            }
        });

        linearLayoutWallet = (LinearLayout) header.findViewById(R.id.linearLayoutWallet);
        linearLayoutWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goWallets();
            }
        });

        addMenuItemInNavMenuDrawer();
    }

    private void goWallets() {
        IntentManager.getInstance().goNextActivity(this, WalletListActivity.class);
        HomeActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

    }

    /**
     * Adds a submenu holding a single item with the hard-coded version label, after the items from
     * the menu resource.
     */
    private void addMenuItemInNavMenuDrawer() {
        SubMenu subMenu = navigationView.getMenu().addSubMenu("Versión App");
        subMenu.add("rocketpin 4.0.7");
        navigationView.invalidate();
    }

    /**
     * On API 21 and up the profile photo, name, subtitle, level progress and level views go as
     * shared elements named "1" to "6". Older levels open ProfileActivity2 with no options.
     */
    private void goProfile() {
        if (Build.VERSION.SDK_INT >= 21) {
            View imageView1 = findViewById(R.id.imageViewProfileLeftDrawer);
            View textView1 = findViewById(R.id.textViewTitle);
            View textView2 = findViewById(R.id.textViewSubTitle);
            View progressView = findViewById(R.id.circleProgress);
            View textViewLevel = header.findViewById(R.id.textViewLevelLeftDrawer);
            View imageViewLevel = header.findViewById(R.id.imageViewLevel);
            imageView1.setTransitionName("1");
            textView1.setTransitionName("2");
            textView2.setTransitionName("3");
            progressView.setTransitionName("4");
            textViewLevel.setTransitionName("5");
            imageViewLevel.setTransitionName("6");
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    Pair.<View, String>create(imageView1, imageView1.getTransitionName()),
                    Pair.<View, String>create(textView1, textView1.getTransitionName()),
                    Pair.<View, String>create(textView2, textView2.getTransitionName()),
                    Pair.<View, String>create(progressView, progressView.getTransitionName()),
                    Pair.<View, String>create(textViewLevel, textViewLevel.getTransitionName()),
                    Pair.<View, String>create(imageViewLevel, imageViewLevel.getTransitionName())
            );
            IntentManager.getInstance().goProfile(this, activityOptionsCompat);
        } else {
            IntentManager.getInstance().goNextActivity(this, ProfileActivity2.class);
        }
    }

    /**
     * The first parameter is a drawer menu item id, not a count. The item's action view must hold
     * a textViewCounter. A positive amount shows it as text, for example 3 shows "3", and zero or
     * a negative value hides the counter.
     */
    private void setNavItemCount(int count, int amount) {
        TextView view = (TextView) navigationView.getMenu().findItem(count).getActionView().findViewById(R.id.textViewCounter);
        if (amount > 0) {
            view.setVisibility(View.VISIBLE);
            String amountString = String.valueOf(amount);
            view.setText(amountString);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a red badge with the given amount on the filters menu item. Before onCreateOptionsMenu
     * has run, menu is null and the failure is swallowed.
     */
    public void setHamburguerCount(int amount) {
        try {
            ActionItemBadge.update(this, menu.findItem(R.id.action_filters),
                    getResources().getDrawable(R.drawable.ic_hamburguer),
                    ActionItemBadge.BadgeStyles.RED, amount);
        } catch (Exception e) {

        }
    }


    /**
     * Refills the drawer header from the stored user on every resume. The subtitle reflects
     * pro-agent status. A non-empty image URL gets "&density=" plus the screen density appended,
     * otherwise a placeholder URL is used. A wallet total that does not parse as a float shows
     * "0".
     */
    private void setHeaderLeftDrawer() {
        User user = Rocketpin.getInstance().getUser(activity);
        if(Rocketpin.getInstance().getUser(activity).isProAgent()){
            textViewSubTitle.setText("A G E N T E   P R O");
        }else{
            textViewSubTitle.setText("A G E N T E");
        }
        if (user != null) {
            textViewTitle.setText(WordUtils.capitalize(user.getName().toLowerCase()));
            String imageUrl = Cons.PLACEHOLDER_URL_PROFILE;
            if (user.getImageUrl().length() > 0) {
                imageUrl = user.getImageUrl() + "&density=" + sharedMethods.getDensity();
            }
            Log.e("ProfileUrlImage ->", imageUrl);
            try {
                Picasso.with(this).load(imageUrl).error(R.drawable.profile_placeholder)
                        .transform(new CircleTransform())
                        .into(imageViewProfileLeftDrawer);
            } catch (Exception e) {
                imageViewProfileLeftDrawer.setImageResource(R.drawable.profile_placeholder);
            }
            try {
                textViewPoketAmount.setText(sharedMethods.displayNumberFormat(Float.valueOf(Float.parseFloat(user.getTotalPayment()))));
            } catch (Exception e) {
                textViewPoketAmount.setText("0");
            }

            if (user.getLevel() != null) {
                textViewLevelLeftDrawer.setText(Integer.toString(user.getLevel().getNumber()));
            }

            int points = 0;
            if (user.getLevel() != null) {
                // The progress ring shows points above the current level's threshold divided by
                // 10, in integer division. For 1250 points and a level requiring 1000, it shows
                // (1250 - 1000) / 10 = 25. It stays 0 when the user has no level.
                points = (user.getPoints() - user.getLevel().getRequiredPoints()) / 10;
            }

            circularProgressBar.setProgressWithAnimation(points, 2500);
        }
    }

    /**
     * Uses the platform FragmentManager because the map is a framework MapFragment. onMapReady
     * receives the map.
     */
    private void initMap() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Asks Rocketpin for missions near the map's my-location dot. That location is null when the
     * map or dot is not ready, and getMyLocation failures are ignored. The result clears every map
     * overlay and cluster item, including any route line, then replaces missions. With animate
     * set, the camera goes to the user, or to the user's commune when there is no fix. Markers are
     * then rebuilt and the fragments told to reload. A null result leaves the map cleared and
     * missions set to null.
     */
    private void getMissions(final boolean animate) {
        Location location = null;
        try {
            location = map.getMyLocation();
        } catch (Exception e) {

        }
        Rocketpin.getInstance().getMissions(location, activity, new OnFinishListener() {
            @Override
            public void onFinish(Object object) {
                try {
                    map.clear();
                    mClusterManager.clearItems();
                } catch (Exception e) {

                }
                missions = (ArrayList<Mission>) object;
                if (missions != null) {
                        if (animate) {
                            Location location1 = null;
                            try {
                                location1 = map.getMyLocation();
                            } catch (Exception e) {

                            }
                            if (location1 != null) {
                                // animateCameraByRadio calls calculateRadio, which sorts missions
                                // in place and fills their distances before addMarkersByRadio
                                // reads the list below.
                                animateCameraByRadio(location1);
                            } else {
                                Commune commune = Rocketpin.getInstance().getUser(activity).getCommune();
                                Location location2 = new Location("");
                                location2.setLatitude(commune.getLat());
                                location2.setLongitude(commune.getLng());
                                animateCameraByRadio(location2);
                            }
                        }


                        addMarkersByRadio();
                        notifyFilterChange();
                }
            }
        });
    }

    /**
     * Skips the work when it comes within 250 ms of the previous call. epochMoveCamera is updated
     * on every call, skipped ones included, so each call is measured against the call just before
     * it, not against the last call that ran.
     */
    private void addMarkersByRadio() {
        epochMoveCameraNow = System.currentTimeMillis();
        if (epochMoveCameraNow - epochMoveCamera > 250) {
            Log.e("Change Missions ingreso ", (epochMoveCameraNow / 1000) + "");
            if (mClusterManager != null) {
                mClusterManager.clearItems();
            }
            try {
                VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();

                Location locationCenter = new Location("center");
                locationCenter.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
                locationCenter.setLongitude(visibleRegion.latLngBounds.getCenter().longitude);

                // The distance from the visible centre to the point on the west edge at the same
                // latitude is half the visible width. Missions closer to the centre than twice
                // that are kept. With a half-width of 1 km, missions within 2 km of the centre are
                // clustered.
                Location centerLefLocation = new Location("middleLeftCornerLocation");
                centerLefLocation.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
                centerLefLocation.setLongitude(visibleRegion.latLngBounds.southwest.longitude);

                float distance = locationCenter.distanceTo(centerLefLocation);
                ArrayList<Mission> missionsByDistance = new ArrayList<>();
                for (int i = 0; i < missions.size(); i++) {
                    Location locationObs = new Location("obstacleLocation");
                    locationObs.setLatitude(missions.get(i).getAddress().getLatitude());
                    locationObs.setLongitude(missions.get(i).getAddress().getLongitude());

                    float distanceObs = locationCenter.distanceTo(locationObs);
                    if (distanceObs < (2 * distance)) {
                        missionsByDistance.add(missions.get(i));
                    }
                }
                addClustersMarkers(missionsByDistance);

            } catch (Exception e) {
                // If the projection or any mission address fails, the whole list goes to the
                // filter unrestricted.
                addClustersMarkers(missions);
            }
        }
        epochMoveCamera = epochMoveCameraNow;
    }

    /**
     * Keeps a mission only when all of these hold: its campaign amount is at least the saved
     * minimum amount, its campaign is in the saved level range, its state is "initial" or
     * "collecting_stakeholders", its campaign passes the saved campaign filter, and its campaign
     * type is "geo". cluster() then redraws the pins and clusters.
     */
    private void addClustersMarkers(ArrayList<Mission> markersMission) {
        if (markersMission != null) {
            Log.e("markersCount ->", markersMission.size() + "");
        }
        ArrayList<Campain> savedCampainsFilters = new SharedPreferencesManager().getSavedCampainsFilters(activity);
        float savedAmountPreference = new SharedPreferencesManager().getSavedAmountPreference(activity);
        LevelRange savedLevelRange = new SharedPreferencesManager().getSavedLevelRangePreference(activity);


        for (int i = 0; i < markersMission.size(); i++) {
            if (Rocketpin.getInstance().getCampain(activity, markersMission.get(i).getCampainId()).getAmount() >= (savedAmountPreference)
                    && Rocketpin.getInstance().isInLevelRange(activity, markersMission.get(i).getCampainId(), savedLevelRange)) {
                if (markersMission.get(i).getState().equals("initial") || markersMission.get(i).getState().equals("collecting_stakeholders")) {
                    if (Rocketpin.getInstance().isAddCampains(activity, markersMission.get(i).getCampainId(), savedCampainsFilters)) {
                        if (markersMission.get(i).getCampainType().equals("geo")) {
                            try {
                                if (mClusterManager != null) {
                                    mClusterManager.addItem(markersMission.get(i));
                                }
                            } catch (Exception e) {
                                ErrorLog.getInstance().display("addMarkers", e);
                            }
                        }
                    }
                }
            }
        }
        try {
            if (mClusterManager != null) {
                mClusterManager.cluster();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Groups missions whose address is the very same object, since == compares references, not
     * values. A mission with a group of one is kept as it is. For a larger group, the group's
     * first mission stands for it and gets the group id through setMissionArrayId, and
     * groupMissions2.contains keeps the same group from being added twice when later members of
     * the group are visited.
     */
    private ArrayList<Mission> groupMarkers(ArrayList<Mission> missions) {

        ArrayList<Mission> groupMissions = new ArrayList<>();
        ArrayList<GroupedMissions> groupMissions2 = new ArrayList<>();

        for (int i = 0; i < missions.size(); i++) {
            ArrayList<Mission> missionsGroupedByAddress = new ArrayList<>();
            for (int j = 0; j < missions.size(); j++) {
                if (missions.get(i).getAddress() == missions.get(j).getAddress()) {
                    missionsGroupedByAddress.add(missions.get(j));
                }
            }

            if (missionsGroupedByAddress.size() > 1) {

                GroupedMissions groupedMissions = new GroupedMissions();
                groupedMissions.setMissions(missionsGroupedByAddress);
                String id = "";
                for (int j = 0; j < missionsGroupedByAddress.size(); j++) {
                    id = groupedMissions + missionsGroupedByAddress.get(j).getId();
                }
                groupedMissions.setId(id);
                if (!groupMissions2.contains(groupedMissions)) {
                    groupMissions2.add(groupedMissions);
                    Mission mission = groupedMissions.getMissions().get(0);
                    mission.setMissionArrayId(groupedMissions.getId());
                    groupMissions.add(mission);
                }


            } else {
                groupMissions.add(missions.get(i));
            }
        }

        return groupMissions;

    }

    /**
     * Moves the centre by radius times the square root of 2 toward headings 225 (south-west) and
     * 45 (north-east), which gives a square whose edges sit about radiusMeters from the centre.
     * For 1000 m, each corner is about 1414 m away along the diagonal.
     */
    private LatLngBounds toBounds(LatLng center, double radiusMeters) {

        LatLng southwest = SphericalUtil.computeOffset(center, radiusMeters * Math.sqrt(2.0), 225);

        LatLng northeast = SphericalUtil.computeOffset(center, radiusMeters * Math.sqrt(2.0), 45);

        return new LatLngBounds(southwest, northeast);
    }


    /**
     * Configures the map once it exists. Map clicks and the my-location button close the preview.
     * The first camera move is chosen from provider state and permission, and map-loaded,
     * camera-move and cluster listeners are installed. onRequestPermissionsResult calls it again
     * after a grant, which replaces the cluster manager and its renderer.
     */
    private void setMap() {
        this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (linearLayoutPreview.getVisibility() == View.VISIBLE) {
                    dismissPreView();
                }
            }
        });
        try {
            map.setMyLocationEnabled(true);
        } catch (Exception e) {

        }
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning false means the click is not consumed, so the map still does its own
                // centering on the user after the card is closed.
                if (linearLayoutPreview.getVisibility() == View.VISIBLE) {
                    dismissPreView();
                }
                return false;
            }
        });

        final Commune commune = Rocketpin.getInstance().getUser(activity).getCommune();
        try {
            // With both providers off, the fused last known location is used, or the commune when
            // that is null; without permission it is requested first. With a provider on, the
            // map's own fix is used, or postDelayedPosition retries in 2 s. Any exception, such as
            // a missing commune or fix, falls back to the commune's coordinates.
            if(!locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) && !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {

                if(marshMallowPermission.checkPermissionForAGPS()) {

                    FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
                    fusedLocationProviderClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location!=null) {
                                animateCameraByRadio(location);
                            } else {
                                Location location2 = new Location("");
                                location2.setLatitude(commune.getLat());
                                location2.setLongitude(commune.getLng());
                                animateCameraByRadio(location2);
                            }

                        }
                    });

                }else{
                    marshMallowPermission.requestPermissionForAGPS();
                }
            }else {
                Location location = map.getMyLocation();
                if (location != null) {
                    animateCameraByRadio(location);
                } else {
                    postDelayedPosition();
                }
            }

        } catch (Exception e) {
            Location location2 = new Location("");
            location2.setLatitude(commune.getLat());
            location2.setLongitude(commune.getLng());
            animateCameraByRadio(location2);
        }


        this.map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Once the map is loaded, location updates start when permission is held,
                // otherwise permission is requested. The posted runnable then pads the map below
                // the app bar and above the soft buttons before reading any mission passed in the
                // intent.
                if (marshMallowPermission.checkPermissionForAGPS()) {
                    activateMyLocation();
                } else {
                    marshMallowPermission.requestPermissionForAGPS();
                }
                android.os.Handler handler = new android.os.Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        map.setPadding(0, appBarLayout.getHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());
                        getIntentExtras();
                    }
                });
            }
        });
        // Each camera move schedules addMarkersByRadio 250 ms later. Together with that method's
        // own 250 ms throttle, a burst of moves rebuilds markers only for calls spaced far enough
        // apart.
        this.map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            addMarkersByRadio();
                        } catch (Exception e) {

                        }
                    }
                }, 250);
            }
        });
        // The cluster manager receives camera and marker events itself, and forwards clicks to
        // onClusterClick and onClusterItemClick. OwnRendring draws the pins and is also used to
        // look up a mission's Marker.
        mClusterManager = new ClusterManager<>(activity, map);
        this.map.setOnCameraChangeListener(mClusterManager);
        this.map.setOnMarkerClickListener(mClusterManager);

        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterClickListener(this);
        ownRendring = new OwnRendring(activity, this.map, mClusterManager);
        mClusterManager.setRenderer(ownRendring);

    }

    /**
     * Uses the distance returned by calculateRadio plus 200 m as the bounds radius, with 50 px
     * padding and a 1 s animation. For a first mission 800 m away, the bounds cover about 1000 m
     * around the location. A radius of 0 (no missions, or a distance of 0) jumps straight to zoom
     * 18 instead.
     */
    private void animateCameraByRadio(Location location) {
        float radio = calculateRadio(location);
        if (radio > 0) {
            try {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                CameraUpdate center = CameraUpdateFactory.newLatLngBounds(toBounds(latLng, (radio + 200)), 50);
                map.animateCamera(center, 1000, null);
            } catch (Exception e) {

            }
        } else {
            if (map != null && location != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
            }
        }
    }


    /**
     * As a side effect, every mission with a non-zero latitude gets its distance to the location
     * written in, and the whole list is sorted in place with MissionDistanceComparator. Missions
     * at latitude 0 keep whatever distance they had. The first mission's distance after sorting is
     * returned, or 0 when the list is null or empty.
     */
    private float calculateRadio(Location location) {
        float distanceMost = 0;
        if (missions != null) {
            for (int i = 0; i < missions.size(); i++) {
                if (missions.get(i).getAddress().getLatitude() != 0) {
                    Location mLoc = new Location("");
                    mLoc.setLatitude(missions.get(i).getAddress().getLatitude());
                    mLoc.setLongitude(missions.get(i).getAddress().getLongitude());
                    float distance = location.distanceTo(mLoc);
                    missions.get(i).setDistance(distance);
                }
            }

            try {
                Collections.sort(missions, new MissionDistanceComparator());
                distanceMost = missions.get(0).getDistance();
            } catch (Exception e) {

            }
        }
        return distanceMost;
    }


    /**
     * Retries the camera move once, after 2 s. If the map still has no fix then, nothing more
     * happens.
     */
    private void postDelayedPosition() {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Location location = map.getMyLocation();
                    if (location != null) {
                        animateCameraByRadio(location);
                    }
                } catch (Exception e) {

                }
            }
        }, 2000);
    }

    /**
     * Hides the pattern placeholder over the map with a circle that shrinks from its larger side
     * to 0 over 700 ms. cy is the top plus half of the bottom coordinate, so for top 0 and bottom
     * 1920 it is 960.
     */
    private void gonePlaceHolderMap() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = (relativeLayoutPatternBackground.getLeft() + relativeLayoutPatternBackground.getRight()) / 2;
            int cy = relativeLayoutPatternBackground.getTop() + relativeLayoutPatternBackground.getBottom() / 2;
            int finalRadius = Math.max(relativeLayoutPatternBackground.getWidth(), relativeLayoutPatternBackground.getHeight());

            Animator anim = ViewAnimationUtils.createCircularReveal(relativeLayoutPatternBackground, cx, cy, finalRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    relativeLayoutPatternBackground.setVisibility(View.GONE);
                }
            });
            anim.setDuration(700);
            anim.start();
        } else {
            relativeLayoutPatternBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Decides which map location fixes are saved for geofencing. The first fix, when no epoch is
     * saved, is always saved. So is any fix 5 minutes or more after the last save. Otherwise the
     * saved fix must be far enough away for the speed since the last save.
     */
    private void activateGeofencing() {


        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(final Location location) {
                long epochNow = System.currentTimeMillis() / 1000;


                SaveLocation lastLocation = Rocketpin.getInstance().getLastLocation(activity);
                if (lastLocation.getEpoch() > 0) {
                    if (epochNow - lastLocation.getEpoch() >= (5 * 60)) {
                        addGeoFireLocation(location);
                        Rocketpin.getInstance().setLastLocation(activity, new SaveLocation(epochNow, location));
                    } else {

                        if (lastLocation != null) {
                            Location myLocation = new Location("");
                            myLocation.setLatitude(lastLocation.getLatitude());
                            myLocation.setLongitude(lastLocation.getLongitude());
                            float distance = location.distanceTo(myLocation);
                            // Speed is metres per second since the last save, truncated to an int.
                            // Below 6 the fix needs 30 m, below 12 it needs 250 m, below 17 350 m,
                            // below 25 500 m, and otherwise 800 m. Example: 400 m in 60 s gives
                            // 6.67, truncated to 6, so the second band applies and 400 >= 250
                            // saves it. With 0 s elapsed the float division gives Infinity, which
                            // casts to Integer.MAX_VALUE (the 800 m band), or NaN when the
                            // distance is also 0, which casts to 0.
                            double speedParam = (distance / (epochNow - lastLocation.getEpoch()));
                            int speed = (int) speedParam;
                            if (speed < 6) {
                                if (distance >= 30) {
                                    addGeoFireLocation(location);
                                    Rocketpin.getInstance().setLastLocation(activity, new SaveLocation(epochNow, location));
                                }
                            } else if (speed < 12) {
                                if (distance >= 250) {
                                    addGeoFireLocation(location);
                                    Rocketpin.getInstance().setLastLocation(activity, new SaveLocation(epochNow, location));
                                }
                            } else if (speed < 17) {
                                if (distance >= 350) {
                                    addGeoFireLocation(location);
                                    Rocketpin.getInstance().setLastLocation(activity, new SaveLocation(epochNow, location));
                                }
                            } else if (speed < 25) {
                                if (distance >= 500) {
                                    addGeoFireLocation(location);
                                    Rocketpin.getInstance().setLastLocation(activity, new SaveLocation(epochNow, location));

                                }
                            } else {
                                if (distance >= 800) {
                                    addGeoFireLocation(location);
                                    Rocketpin.getInstance().setLastLocation(activity, new SaveLocation(epochNow, location));
                                }
                            }
                        }
                    }
                } else {
                    addGeoFireLocation(location);
                    Rocketpin.getInstance().setLastLocation(activity, new SaveLocation(epochNow, location));

                }

            }
        });
    }

    /**
     * Request codes 4 and 5 share one branch. When granted, setMap runs again, BackgroundService
     * is bound and the grant is reported. When denied, the camera still goes to the user or
     * commune and a toast explains the denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 4:
            case 5:
                Log.d(TAG, "REQUEST_PERMISSION_ACCESS_FINE_LOCATION.....");
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setMap();
                    startShopperRealtime();
                    updateGpsPermissions(true);
                } else {
                    animateCamera();
                    Toast.makeText(activity, R.string.home_activity_gps_permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            // A background-location grant binds the service only when the foreground permission is
            // also held; otherwise checkLocationPermission asks for it.
            case REQUEST_PERMISSION_ACCESS_BACKGROUND_LOCATION: {
                Log.d(TAG,"REQUEST_PERMISSION_ACCESS_BACKGROUND_LOCATION.....");
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (marshMallowPermission.checkPermissionForAGPS()) {
                        startShopperRealtime();
                        updateGpsPermissions(true);
                    } else {
                        checkLocationPermission();
                    }
                } else {
                    Toast.makeText(activity, R.string.home_activity_gps_permission_denied, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Jumps to zoom 18 and then animates out to 16 around the location, or around the commune when
     * the location is null.
     */
    private void updateCamera(Location location) {
        Commune commune = Rocketpin.getInstance().getUser(activity).getCommune();
        if (location != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(commune.getLat(), commune.getLng()), 18));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(commune.getLat(), commune.getLng()), 16));

        }
    }

    /**
     * Closes any open card, then checks whether the cluster's items sit at different places. A
     * pair counts as different only when both latitude and longitude differ from the first item's.
     * Spread clusters zoom in by one level, floored, around the cluster over 300 ms: zoom 14.6
     * goes to floor(15.6) = 15. Clusters at one spot open the card instead. Returning true marks
     * the click as handled.
     */
    @Override
    public boolean onClusterClick(Cluster cluster) {
        Log.d(TAG, "onClusterClick...");
        if (linearLayoutPreview.getVisibility() == View.VISIBLE) {
            dismissPreView();
        }

        ArrayList<Mission> missions = new ArrayList<>(cluster.getItems());
        boolean foundTwoDifferents = false;
        LatLng latLng = new LatLng(0.0, 0.0);
        for (int i = 0; i < missions.size(); i++) {
            if (i == 0) {
                latLng = missions.get(i).getPosition();
            } else {
                if (latLng.latitude != missions.get(i).getPosition().latitude &&
                        latLng.longitude != missions.get(i).getPosition().longitude) {
                    foundTwoDifferents = true;
                }
            }
        }
        if (foundTwoDifferents) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(map.getCameraPosition().zoom + 1)), 300, null);

        } else {
            this.currentMissions = new ArrayList<>(cluster.getItems());
            currentPositionMission = 0;

            if (oldCluster != null) {

                if (oldCluster == cluster) {
                    // dismissPreView hides the card only when its fade ends, so right after the
                    // dismissal at the top of this method the card still reads VISIBLE. A second
                    // tap on the same cluster therefore closes the card instead of reopening it.
                    if (linearLayoutPreview.getVisibility() == View.VISIBLE) {
                        dismissPreView();
                    } else {
                        setPreview(currentMissions.get(0));
                    }
                } else {
                    setPreview(currentMissions.get(0));
                }

            } else {
                setPreview(currentMissions.get(0));
            }

            if (cluster != null) {
                if (cluster.getSize() > 0) {
                    oldCluster = cluster;
                }
            }
            if (currentMissions != null) {
                if (currentMissions.size() > 0) {
                    oldMission = currentMissions.get(0);
                }
            }
            // Clears the remembered pin, so a later pin tap does not reset a marker icon chosen
            // before this cluster.
            oldMarker = null;
        }
        return true;
    }

    /**
     * Shows the tapped mission alone on the card. Tapping the same marker again closes the card,
     * or reopens it and marks the pin selected if it was closed. Tapping a different marker
     * restores the previous pin's icon (disabled for a pro-only mission when the user is not pro,
     * prioritary, or default) and selects the new one. That restore is skipped silently if it
     * fails. The click is reported as not consumed.
     */
    @Override
    public boolean onClusterItemClick(Mission mission) {

        Log.d(TAG, "onClusterItemClick...");

        Log.d(TAG, "id: " + mission.getId());

        currentMissions = new ArrayList<>();
        currentMissions.add(mission);
        currentPositionMission = 0;
        Marker marker = ownRendring.getMarker(mission);
        if (oldMarker != null) {


            if (oldMarker.getId().equals(marker.getId())) {
                if (linearLayoutPreview.getVisibility() == View.VISIBLE) {
                    dismissPreView();
                } else {
                    setSelectedPinMarker(marker);
                    setPreview(mission);
                }
            } else {
                setPreview(mission);
                try {
                    if(!Rocketpin.getInstance().getUser(activity).isProAgent() && oldMission.isProAgent()){
                        setDisabledPinMarker(oldMarker);
                    }else if (oldMission.isPrioritary()) {
                        setPrioritaryPinMarker(oldMarker);
                    } else {
                        setDefaultPinMarker(oldMarker);
                    }
                } catch (Exception e){}
                setSelectedPinMarker(marker);
            }
        } else {
            setPreview(mission);
            setSelectedPinMarker(marker);
        }
        oldMission = mission;
        oldMarker = marker;
        oldCluster = null;

        return false;
    }


    /**
     * The selected pin is drawn at size 55 in the accent style, larger than the 40 used by the
     * prioritary and disabled pins.
     */
    private void setSelectedPinMarker(Marker marker) {
        SharedMethods sharedMethods = new SharedMethods(activity);
        marker.setIcon(BitmapDescriptorFactory.
                fromBitmap(sharedMethods.getCustomVectorDrawable(
                        R.drawable.ic_pin, 55, 55, R.style.AccentScene)));
    }

    private void setDefaultPinMarker(Marker marker) {
        Log.d(TAG, "setDefaultPinMarker...");
        marker.setIcon(BitmapDescriptorFactory.
                fromBitmap(Rocketpin.getInstance().getPinMarkerBitmap(activity)));
    }

    private void setPrioritaryPinMarker(Marker marker) {
        Log.d(TAG, "setPrioritaryPinMarker...");
        marker.setIcon(BitmapDescriptorFactory.
                fromBitmap(new SharedMethods(activity).getCustomVectorDrawable(
                        R.drawable.ic_pin, 40, 40, R.style.AccentLogo)));
    }

    private void setDisabledPinMarker(Marker marker) {
        SharedMethods sharedMethods = new SharedMethods(activity);
        marker.setIcon(BitmapDescriptorFactory.
                fromBitmap(sharedMethods.getCustomVectorDrawable(
                        R.drawable.ic_pin, 40, 40, R.style.DisabledScene)));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Item 0 of the menu is the list/map toggle. Its icon shows the mode the user would switch to:
     * the map icon while the list is open, the list icon otherwise. In list mode, each menu
     * refresh also pushes the map location to the fragments.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isVisibleMenuItem) {
            (menu.getItem(0)).setVisible(true);
            if (listMode) {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_map));
                sendLocationToFragment();
            } else {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_list));
            }
        } else {
            (menu.getItem(0)).setVisible(false);
        }
        if (displayShowcaseView2) {
            displayShowcaseView2 = false;
            showCaseView2();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Casts every adapter item to FragmentLocationLifeCycle, so each fragment added in
     * setupViewPager must implement it. Nothing is sent before the map exists, and failures
     * reading the map's fix are logged per fragment.
     */
    private void sendLocationToFragment() {
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            fragmentToShow = (FragmentLocationLifeCycle) viewPagerAdapter.getItem(i);
            if (map != null) {
                try {
                    fragmentToShow.onResumeFragment(map.getMyLocation());
                } catch (Exception e) {
                    Log.e("Error -> ", " al tomar la ubicación del mapa");
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Switches between list and map. Going back to the map refetches missions only when
        // Rocketpin asks for a full refresh or a map update, and clears the update flag first.
        // Opening the list sends the fragments the current map location.
        if (id == R.id.action_show_list) {
            try {
                showcaseView2.hide();
            } catch (Exception e) {

            }
            if (listMode) {
                listMode = false;
                goneCircleViewPage(findViewById(R.id.action_show_list));
                item.setIcon(getResources().getDrawable(R.drawable.ic_list));

                if (Rocketpin.getInstance().refreshAllMissions() || Rocketpin.getInstance().isUpdateMap()) {
                    Rocketpin.getInstance().setUpdateMap(false);
                    getMissions(true);
                }

            } else {
                listMode = true;
                diplayCircleViewPage(findViewById(R.id.action_show_list));
                item.setIcon(getResources().getDrawable(R.drawable.ic_map));

                sendLocationToFragment();

            }
        } else if (id == R.id.action_filters) {
            // onActivityResult refetches missions when FILTERS_REQUEST returns RESULT_OK.
            IntentManager.getInstance().goFiltersActivity(this);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen for the chosen drawer item. Only some items are marked checked, and
     * onResume clears every check again. The drawer is closed and the selection accepted on every
     * path.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        if (id == R.id.nav_notifications) {
            navigationView.setCheckedItem(R.id.nav_notifications);
            IntentManager.getInstance().goNextActivity(this, NotificationCenterActivity.class);
        } else if (id == R.id.nav_wallets) {
            goWallets();
        } else if (id == R.id.nav_credential) {
            IntentManager.getInstance().goNextActivity(this, CredentialActivity.class);
        } else if (id == R.id.nav_my_missions) {
            navigationView.setCheckedItem(R.id.nav_my_missions);
            IntentManager.getInstance().goNextActivity(this, MyMissionsActivity.class);

        } else if (id == R.id.nav_my_schedules) {
            navigationView.setCheckedItem(R.id.nav_my_schedules);
            IntentManager.getInstance().goNextActivity(this, MySchedulesActivity.class);

        } else if (id == R.id.nav_routes) {
            IntentManager.getInstance().goNextActivity(this, RoutesActivity.class);
        } else if (id == R.id.nav_support) {
            goSupportCenter2();
        } else if (id == R.id.nav_chat) {
            openChat();
        } else if (id == R.id.nav_pro_agent) {
            IntentManager.getInstance().goProAgent(this);
        } else if (id == R.id.nav_pro_agent_form) {
            IntentManager.getInstance().goNextActivity(this, ProAgentFormActivity.class);
        } else if (id == R.id.nav_score_tips) {
            IntentManager.getInstance().goNextActivity(this, ScoreTipsActivity.class);
        } else if (id == R.id.nav_my_accounts) {
            IntentManager.getInstance().goMyAccounts(this);
        } else if (id == R.id.nav_log_out) {
            logOutDialog();
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * On Android M and up the chat opens only when the app may draw overlays. Otherwise
     * notificatePermission sends the user to grant it, and onActivityResult reopens the chat on
     * request code 2121 once it is granted.
     */
    private void openChat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                notificatePermission();
            } else {
                startActivity(new Intent(this, ZopimChatActivity.class));
            }
        } else {
            startActivity(new Intent(this, ZopimChatActivity.class));
        }
    }

    /**
     * Prompts for missing personal data only after the second home showcase has been recorded and
     * only when the user lacks a personal profile. The positive button opens settings with
     * argument 1.
     */
    private void notificatePersonalInfo() {
        if (new SharedPreferencesManager().getStringPreference(activity, "showcaseview-home-2").length() > 0) {
            if (!Rocketpin.getInstance().getUser(activity).isHavingPersonalProfile()) {
                DialogConfig dialogConfig = new DialogConfig(activity);
                dialogConfig.setPositiveButton(true);
                dialogConfig.setNegativeButton(false);
                dialogConfig.setNeutralButton(false);
                dialogConfig.setMessage("Tienes datos sin completar.");
                dialogConfig.setTextPositiveButton("Entendido");
                dialogConfig.setTitle("Configuración Personal");
                uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
                    @Override
                    public void onPositiveButtonPressed() {
                        IntentManager.getInstance().goSettingsActivity(activity, 1);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNeutralButtonPressed() {

                    }

                    @Override
                    public void onNegativeButtonPressed() {

                    }
                });
            }
        }
    }

    /**
     * The positive button opens the system overlay-permission screen for this package under
     * request code 2121, which onActivityResult handles.
     */
    private void notificatePermission() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage("Para poder utilizar el chat de manera correcta es necesario que actives el permiso de notificaciones.");
        dialogConfig.setTextPositiveButton("Entendido");
        dialogConfig.setTitle("Solicitud de Permiso");
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2121);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }
        });
    }

    /**
     * The positive button logs out. The negative button only clears the drawer's checked items, so
     * the log-out entry is not left selected.
     */
    private void logOutDialog() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(true);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setTitle(getString(R.string.attention));
        dialogConfig.setMessage(getString(R.string.exit_question));
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                logOut();
            }

            @Override
            public void onNegativeButtonPressed() {
                clearNavigationView();
            }

            @Override
            public void onNeutralButtonPressed() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The local session is reset whatever the server replies; an error only adds a toast. The
     * stored user becomes an empty User, is saved, and then this screen finishes and login opens.
     */
    private void logOut() {
        new LogOutThread(activity, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                if (!rocketpinError.ifNotError()) {
                    Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();

                }
                Rocketpin.getInstance().setUser(activity, new User());
                // setUser keeps the stored token for a user without one, so the empty user drops it here.
                Rocketpin.getInstance().getUser(activity).setAuthenticationToken("");
                new SharedPreferencesManager().saveUser(activity, Rocketpin.getInstance().getUser(activity));
                sharedMethods.trackFabricEvent("LogOut");
                finish();
                IntentManager.getInstance().goLogin(HomeActivity.this);
            }
        }).execute();
    }

    /**
     * Back presses are handled in order: close the drawer, then close the list pager and return to
     * the map on the Geo tab, then close the preview card, and only then finish the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (viewPager.getVisibility() == View.VISIBLE) {
                viewPager.setVisibility(View.INVISIBLE);
                isVisibleMenuItem = true;
                listMode = false;
                tabLayout.getTabAt(0).select();
                activity.invalidateOptionsMenu();
            } else {
                if (linearLayoutPreview.getVisibility() == View.VISIBLE) {
                    dismissPreView();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * The first call shows an explanation dialog and records "example-filters-1". Because that
     * flag is written before the user answers, the dialog's positive button calls back into this
     * method and reaches the campaign picker. The picker returns the campaign title as a String,
     * which becomes the toolbar title before missions are refetched.
     */
    private void setCampainFilters() {
        if (new SharedPreferencesManager().getStringPreference(activity, "example-filters-1").length() == 0) {
            displayExampleFilters();
        } else {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            CampainsDialogFragment campainsDialogFragments = new CampainsDialogFragment();
            campainsDialogFragments.initComponent(new OnFinishDialogListener() {
                @Override
                public void onFinish(Object object) {
                    String campainName = (String) object;
                    textViewTitleActionBar.setText(campainName);
                    getMissions(true);
                }
            });
            campainsDialogFragments.show(manager, "campainsDialogFragment");
        }
    }

    /**
     * Picks saved ads for the user's country that have been seen fewer than timesCanSee times and
     * whose interval in minutes has passed since the last view. An ad never seen compares against
     * epoch 0, so it always qualifies. Each picked ad gets the current epoch added to its view
     * list, and every ad is saved back before the dialog opens. Example: interval 30, last seen
     * 1000 s ago: 1000 > 1800 is false, so it is skipped.
     */
    private void displayAds() {
        ArrayList<Ads> ads = new SharedPreferencesManager().getSavedAds(activity);
        ArrayList<Ads> adsToVisulaise = new ArrayList<>();

        for (int i = 0; i < ads.size(); i++) {
            if (Rocketpin.getInstance().getUser(activity).getCountry().getId() == ads.get(i).getCountryId()) {
                if (ads.get(i).getVisualisedAt().size() < ads.get(i).getTimesCanSee()) {
                    long epochNow = System.currentTimeMillis() / 1000;
                    long epochSee = 0;
                    if (ads.get(i).getVisualisedAt().size() > 0) {
                        epochSee = ads.get(i).getVisualisedAt().get(ads.get(i).getVisualisedAt().size() - 1);
                    }
                    if ((ads.get(i).getVisualisedAt().size() - 1) < ads.get(i).getTimesCanSee()) {
                        if ((epochNow - epochSee) > (ads.get(i).getIntervalToSee() * 60)) {
                            ads.get(i).getVisualisedAt().add(epochNow);
                            adsToVisulaise.add(ads.get(i));
                        }
                    }
                }
            }
        }

        new SharedPreferencesManager().saveAds(activity, ads);

        if (!adsToVisulaise.isEmpty()) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            AdsDialogFragment adsDialogFragment = new AdsDialogFragment();
            adsDialogFragment.initComponent(adsToVisulaise, new OnFinishDialogListener() {
                @Override
                public void onFinish(Object object) {
                    String campainName = (String) object;
                    textViewTitleActionBar.setText(campainName);
                    getMissions(true);
                }
            });
            adsDialogFragment.show(manager, "adsDialogFragment");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Shown once, as the first step of setCampainFilters. It writes "example-filters-1" at once,
     * so the positive button's call to setCampainFilters reaches the picker.
     */
    private void displayExampleFilters() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage("En esta sección podrás activar y/o desactivar la visualización de campañas.");
        dialogConfig.setTextPositiveButton("Entendido");
        dialogConfig.setTitle("Filtro de campañas");
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                setCampainFilters();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }
        });
        new SharedPreferencesManager().setStringPreference(activity, "example-filters-1", "1");
    }

    /**
     * Fills the preview card for one mission and shows it. Any route still loading is cancelled
     * and the old route line removed first. A new route is requested only for missions the user
     * may take. The card fades in while the app bar is hidden, and the map's bottom padding
     * follows the card's height. Amount styling is greyed out for pro-only missions the user
     * cannot take.
     */
    private void setPreview(final Mission mission) {
        buttonPutMission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a pro-only mission and a non-pro user, the button shows a dialog instead of
                // opening details. When the last pro-agent application was rejected and updated
                // less than 86400 s (24 h) ago, the rejection dialog is shown; otherwise the
                // pro-agent notice. Example: a rejection 3600 s ago gives the rejection dialog,
                // and one two days ago gives the notice.
                if(!Rocketpin.getInstance().getUser(activity).isProAgent() && mission.isProAgent()) {
                    if(Rocketpin.getInstance().getUser(activity).getProagentLastPostulation().getState().equals("disapproved")){
                        if((System.currentTimeMillis()/1000 - Rocketpin.getInstance().getUser(activity).getProagentLastPostulation().getUpdatedAt()) < (60*60*24)) {
                            proAgentDisapprovedDialog();
                        }else {
                            proAgentDialog();
                        }
                    }else {
                        proAgentDialog();
                    }
                }else {
                    goMissionDetails(mission);
                }
            }
        });

        try {
            getDirectionsThread.cancel(true);
        } catch (Exception e) {

        }

        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }

        if(Rocketpin.getInstance().getUser(activity).isProAgent()|| !mission.isProAgent()) {
            try {
                Location myLocation = map.getMyLocation();
                if (myLocation != null) {
                    Location locationA = new Location("punto A");
                    locationA.setLatitude(myLocation.getLatitude());
                    locationA.setLongitude(myLocation.getLongitude());

                    Location locationB = new Location("punto B");
                    locationB.setLatitude(mission.getAddress().getLatitude());
                    locationB.setLongitude(mission.getAddress().getLongitude());

                    float distance = locationA.distanceTo(locationB);

                    // Routes longer than 2000 m are requested in driving mode and those over 100 m
                    // in walking mode; 100 m or less draws no route. Without a map fix, no route
                    // is requested.
                    if (distance > 2000) {
                        calculateRoute(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), new LatLng(mission.getAddress().getLatitude(), mission.getAddress().getLongitude()), "driving");
                    } else if (distance > 100) {
                        calculateRoute(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), new LatLng(mission.getAddress().getLatitude(), mission.getAddress().getLongitude()), "walking");
                    }

                }
            } catch (Exception e) {
                Log.e("Ruta ->", "no se pudo dibujar");
            }

        }

        Campain campain = Rocketpin.getInstance().getCampain(activity, mission.getCampainId());
        Log.e("MissionArray -> ", " " + campain.getPublicName());
        Log.e("currentPosition -> ", " " + currentPositionMission);

        linearLayoutPreview.animate().cancel();
        linearLayoutPreview.setVisibility(View.VISIBLE);
        linearLayoutPreview.setAlpha(0.0f);
        linearLayoutPreview.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                linearLayoutPreview.setAlpha(1.0f);
            }
        });
        appBarLayout.setVisibility(View.GONE);

        textViewMissionTitlePreview.setText(campain.getPublicName());
        textViewMissionAmountPreview.setText(sharedMethods.displayNumberFormat(Float.valueOf(mission.getAmount())));
        // The LATAM row is shown only for missions with a positive air-miles value.
        if(mission.getAirMiles()>0) {
            linearLayoutLATAM.setVisibility(View.VISIBLE);
            textViewMissionLATAMPreview.setText(sharedMethods.displayNumberFormat(Float.valueOf(mission.getAirMiles())));
        }else {
            linearLayoutLATAM.setVisibility(View.GONE);
        }
        textViewLevel.setText(Integer.toString(campain.getLevel().getNumber()));
        textViewAddressName.setText(mission.getHeadquarterName());
        textViewPts.setText(Integer.toString(campain.getRewardPoints()));
        textViewTimePreview.setText(Integer.toString(campain.getAverageTime()));
        try {
            Log.e("imageUrl ->", campain.getLogoUrl());
        } catch (Exception e) {

        }
        try {
            Picasso.with(activity).load(campain.getLogoUrl()).
                    error(R.drawable.placeholder_missions).
                    placeholder(R.drawable.placeholder_missions)
                    .transform(new CircleTransform())
                    .into(imageViewMissionIconPreview);
        } catch (Exception e) {
            imageViewMissionIconPreview.setImageResource(R.drawable.placeholder_missions);
        }

        imageViewTime.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clock, 30, 30, R.style.PrimaryScene));
        imageViewLevel.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_level, 30, 30, R.style.PrimaryScene));
        imageViewPts.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_pts, 30, 30, R.style.PrimaryScene));
        imageViewAddress.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_address, 18, 18, R.style.PrimaryScene));
        map.setPadding(0, sharedMethods.getStatusBarHeight(), 0, linearLayoutPreview.getHeight() - 16);

        if(!Rocketpin.getInstance().getUser(activity).isProAgent() && mission.isProAgent()){
            textViewMissionAmountPreview.setTextColor(getResources().getColor(R.color.secondary_text));
            buttonPutMission.setBackgroundResource(R.drawable.background_button_secondary);
            imageViewMoneyPreview.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clp_sign, 30, 30, R.style.DisabledScene));
        }else{
            textViewMissionAmountPreview.setTextColor(getResources().getColor(R.color.accent));
            buttonPutMission.setBackgroundResource(R.drawable.background_rocketpin_button_login);
            imageViewMoneyPreview.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clp_sign, 30, 30, R.style.AccentScene));
        }
    }

    /**
     * The route result is drawn only when the card is still visible, the request reported no
     * error, and at least one point came back. That size check also keeps drawPolyline from
     * building bounds from an empty list.
     */
    private void calculateRoute(LatLng start, LatLng end, String mode) {
        if (start != null && end != null) {
            getDirectionsThread = new GetDirectionsThread(activity, start, end, mode, new ArrayList<GroupedMissions>(), new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError error, Object object) {
                    if (linearLayoutPreview.getVisibility() == View.VISIBLE) {
                        if (error.ifNotError()) {
                            ArrayList<LatLng> positions = (ArrayList<LatLng>) object;
                            if (positions != null) {
                                if (positions.size() > 0) {
                                    drawPolyline(positions, 0);
                                }
                            }

                        }
                    }

                }
            });

            getDirectionsThread.execute();

        }
    }

    /**
     * Undoes setPreview. It restores the map padding, cancels the route request, fades the app bar
     * back in if it was hidden, and fades the card out, setting it GONE with alpha 1 only when the
     * fade ends. The last pin gets its state icon back and the camera recenters on it, or on the
     * last cluster. The route line is removed.
     */
    private void dismissPreView() {
        map.setPadding(0, appBarLayout.getHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());

        try {
            getDirectionsThread.cancel(true);
        } catch (Exception e) {

        }
        if (appBarLayout.getVisibility() == View.GONE) {
            appBarLayout.setVisibility(View.VISIBLE);
            appBarLayout.setAlpha(0.0f);
            appBarLayout.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    appBarLayout.setAlpha(1.0f);

                }
            });

        }

        linearLayoutPreview.animate().cancel();
        linearLayoutPreview.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                linearLayoutPreview.setAlpha(1.0f);
                linearLayoutPreview.setVisibility(View.GONE);

            }
        });

        if (oldMarker != null) {
            try {
                if(!Rocketpin.getInstance().getUser(activity).isProAgent() && oldMission.isProAgent()){
                    setDisabledPinMarker(oldMarker);
                }else if (oldMission.isPrioritary()) {
                    setPrioritaryPinMarker(oldMarker);
                } else {
                    setDefaultPinMarker(oldMarker);
                }

                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(oldMarker.getPosition().latitude, oldMarker.getPosition().longitude));
                map.animateCamera(center, 500, null);
            } catch (Exception e) {

            }


        }

        if (oldCluster != null) {
            android.os.Handler handler = new android.os.Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(oldCluster.getPosition().latitude, oldCluster.getPosition().longitude));
                        map.animateCamera(center, 500, null);
                    } catch (Exception e) {

                    }

                }
            });
        }

        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }

    }


    /**
     * Dismisses the progress dialog from onCreate and applies the raw map style, logging a failed
     * parse or a missing resource. setMap runs before getMissions so the cluster manager exists
     * when the mission result is clustered.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        uiUtils.dismissProgressDialog();
        notificatePersonalInfo();
        this.map = googleMap;
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        try {
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_style_json));

            if (!success) {
                ErrorLog.getInstance().display("MapsActivityRaw Style parsing failed", null);
            }
        } catch (Resources.NotFoundException e) {
            ErrorLog.getInstance().display("MapsActivityRaw Can't find style", e);
        }
        setMap();
        activateGeofencing();
        getMissions(true);

    }

    private void goTerms() {
        startActivity(new Intent(this, TermsActivity.class));
    }

    private void goSupportCenter2() {
        IntentManager.getInstance().goNextActivity(this, ChatActivity.class);
    }

    /**
     * Pairs with the registration in onResume. The exception from unregistering a receiver that is
     * not registered is swallowed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            unregisterReceiver(mGpsSwitchStateReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on every return to the screen. It clears drawer checks, refetches missions when
     * Rocketpin flags a refresh, redraws the header and the My Missions badge, re-registers the
     * provider-change receiver, and retries pending image and audio uploads.
     */
    @Override
    protected void onResume() {
        super.onResume();

        clearNavigationView();

        if (Rocketpin.getInstance().refreshAllMissions() || Rocketpin.getInstance().isUpdateMap()) {
            Rocketpin.getInstance().setUpdateMap(false);
            getMissions(true);
        }
        setHeaderLeftDrawer();
        validateBadge();
        registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        validateImageError();
        validateAudioError();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checking permission on every start binds BackgroundService whenever location is allowed.
        checkLocationPermission();
    }


    /**
     * Releases what the screen holds for its whole life: the BackgroundService binding that
     * onStart makes when location is allowed (unbinding when none was made throws, so the error is
     * ignored) and the location updates that the provider-change receiver requests.
     */
    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        FirebaseDatabaseManager.getInstance(this).removeShopperRealtimeConfigListener(2);
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {

        }
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Unchecks every drawer item so none stays highlighted after returning from the screen it
     * opened.
     */
    private void clearNavigationView() {
        int size = navigationView.getMenu().size();
        for (int i = 0; i < size; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    /**
     * Forgets the selected pin, removes every map overlay and cluster item, and closes the card if
     * it is showing.
     */
    private void clearMap() {
        oldMarker = null;
        if (map != null) {
            map.clear();
        }

        if (mClusterManager != null) {
            mClusterManager.clearItems();
        }

        if (linearLayoutPreview.getVisibility() == View.VISIBLE) {
            dismissPreView();
        }
    }

    /**
     * BroadcastReceiver para recibir comandos de misiones enviados dentro de la app
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The command is read from the "data" extra as JSON. A blank or unparsable payload
            // leaves a default MissionCommand, whose command falls to the default branch unless it
            // matches a listed code. Concatenating with "" makes the switch compare the command as
            // text.
            String payload = intent.getStringExtra("data");
            Log.e("BroadcastReceiver ->", payload);
            MissionCommand missionCommand = new MissionCommand();
            if (payload.trim().length() > 0) {
                try {
                    Gson gson = new Gson();
                    missionCommand = gson.fromJson(payload, new TypeToken<MissionCommand>() {
                    }.getType());
                } catch (Exception e) {
                }
            }
            String action = missionCommand.getCommand() + "";
            // Each known code maps to one action: bump the My Missions badge, replace or remove a
            // single mission and reload the fragments, refresh the wallet total, flag a full
            // mission refresh, or reload missions saved in preferences.
            switch (action) {
                case "104":
                    updateBadgeMyMissions();
                    break;
                case "102":
                    refreshMission(missionCommand);
                    notifyFilterChange();
                    break;
                case "103":
                    deleteMission(missionCommand);
                    notifyFilterChange();
                    break;
                case "109":
                    updateTotalPayment();
                    break;
                case "101":
                    Rocketpin.getInstance().setRefreshAllMissions(activity, true);
                    break;
                case "1010":
                    updateFromLocalMissions();
                    break;
                default:
                    break;
            }


        }
    };

    /**
     * Fetches the current user and redraws the drawer header from it. A failed call or a cast
     * error is swallowed, leaving the header unchanged.
     */
    private void updateTotalPayment() {
        rocketpinApi.getMe(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                try {
                    // getMe stores the user only after this listener, so the header draws from the one received.
                    Rocketpin.getInstance().setUser(activity, (User) object);
                    setHeaderLeftDrawer();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Shows the persisted My Missions count on its drawer item, or hides the counter when it is 0.
     */
    private void validateBadge() {
        int badge = new SharedPreferencesManager().getSavedBadgeMyMissions(activity);
        setNavItemCount(R.id.nav_my_missions, badge);
    }

    /**
     * Adds one to the persisted count for each incoming command, so 2 becomes 3, and shows the new
     * value right away.
     */
    private void updateBadgeMyMissions() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        int badge = sharedPreferencesManager.getSavedBadgeMyMissions(activity);
        badge++;
        sharedPreferencesManager.saveBadgeMyMissions(activity, badge);
        setNavItemCount(R.id.nav_my_missions, badge);
    }


    /**
     * Finds the mission by id and moves the old object to the end of missions, while the cluster
     * manager swaps it for the command's updated mission. cluster() then redraws whether or not
     * the id was found.
     */
    private void refreshMission(MissionCommand missionCommand) {
        Mission mission = null;
        if (missions != null) {
            for (int i = 0; i < missions.size(); i++) {
                if (missions.get(i).getId().equals(missionCommand.getMissionId())) {
                    mission = missions.get(i);
                    missions.remove(i);
                    break;
                }
            }
        }
        if (mission != null) {
            try {
                missions.add(mission);
                mClusterManager.removeItem(mission);
                mClusterManager.addItem(missionCommand.getMission());
            } catch (Exception e) {

            }
        }
        mClusterManager.cluster();
    }

    /**
     * Hides the mission's marker at once, then removes it from the cluster manager and redraws.
     * The missions list itself is not changed.
     */
    private void deleteMission(MissionCommand missionCommand) {
        Mission mission = null;
        if (missions != null) {
            for (int i = 0; i < missions.size(); i++) {
                if (missions.get(i).getId().equals(missionCommand.getMissionId())) {
                    mission = missions.get(i);
                    break;
                }
            }
        }
        if (mission != null) {
            Marker marker = ownRendring.getMarker(mission);
            if (marker != null) {
                marker.setVisible(false);
            }
            try {
                mClusterManager.removeItem(mission);
            } catch (Exception e) {

            }
        }
        try {
            mClusterManager.cluster();
        } catch (Exception e) {

        }
    }

    /**
     * Calls onFilterChange on every fragment in the adapter, so each one reloads against the
     * current filters.
     */
    private void notifyFilterChange() {
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            fragmentToShow = (FragmentLocationLifeCycle) viewPagerAdapter.getItem(i);
            fragmentToShow.onFilterChange();
        }
    }

    /**
     * Request 2121 reopens the chat if the overlay permission is now granted. FILTERS_REQUEST with
     * RESULT_OK refetches missions. GPS_REQUEST moves the camera whatever the result. Request 7000
     * with RESULT_OK reloads the fragments. Any other code returns at once, so only the 2121 path
     * reaches the final RESULT_OK check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2121) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(activity)) {
                    openChat();
                }
            }
        } else if (requestCode == Cons.FILTERS_REQUEST) {
            if (resultCode == RESULT_OK) {
                getMissions(true);
                return;
            }
        }else if (requestCode == Cons.GPS_REQUEST) {
            animateCamera();
            return;
        }else if (requestCode == 7000) {
            if (resultCode == RESULT_OK) {
                notifyFilterChange();
                return;
            }
        } else {
            return;
        }
        if (resultCode == RESULT_OK) {
            notifyFilterChange();
        }
    }

    /**
     * Moves the camera to the map's fix, or to the user's commune when there is none or reading
     * the fix throws.
     */
    private void animateCamera() {
        try {
            Location location = map.getMyLocation();
            if (location != null) {
                animateCameraByRadio(location);
            } else {
                Commune commune = Rocketpin.getInstance().getUser(activity).getCommune();
                Location location2 = new Location("");
                location2.setLatitude(commune.getLat());
                location2.setLongitude(commune.getLng());
                animateCameraByRadio(location2);
            }
        } catch (Exception e) {
            Commune commune = Rocketpin.getInstance().getUser(activity).getCommune();
            Location location2 = new Location("");
            location2.setLatitude(commune.getLat());
            location2.setLongitude(commune.getLng());
            animateCameraByRadio(location2);
        }

    }

    /**
     * A color argument of 0 draws the wide accent line used for routes; any other value draws a
     * thin secondary line. The line is kept in polyline so setPreview, dismissPreView and clearMap
     * can remove it. The camera then fits every point with 100 px padding, and the list must hold
     * at least one point for the bounds to build.
     */
    private void drawPolyline(List<LatLng> polygon, int color) {

        PolylineOptions polylineOptions = null;
        if (color == 0) {
            polylineOptions = new PolylineOptions()
                    .width(10)
                    .color(getResources().getColor(R.color.accent))
                    .geodesic(true)
                    .clickable(true);
        } else {
            polylineOptions = new PolylineOptions()
                    .width(4)
                    .color(getResources().getColor(R.color.secondary_text))
                    .geodesic(true)
                    .clickable(true);
        }

        polylineOptions.addAll(polygon);
        polyline = map.addPolyline(polylineOptions);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : polygon) {
            builder.include(latLng);
        }
        CameraUpdate center = CameraUpdateFactory.newLatLngBounds((builder.build()), 100);
        map.animateCamera(center);


    }

    private synchronized void setUpGClient() {
        // enableAutoManage with client id 0 ties connecting and disconnecting to this activity's
        // lifecycle, and connection failures go to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location loc) {
        // Accepts a fix when there is none yet, when its accuracy radius is under twice the
        // current one, or when it is more than 20 s newer. Example: current accuracy 10 m; a fix
        // at 18 m passes (18 < 20), but one at 25 m only 5 s later is ignored. Accepted fixes
        // become bestLocation and go to every fragment.
        if (bestLocation == null || loc.getAccuracy() < bestLocation.getAccuracy() * 2.f || loc.getTime() - bestLocation.getTime() > 20000) {
            bestLocation = loc;
            String newProvider = loc.getProvider();
            sendLocationToFragment(loc);
        }
    }

    /**
     * Sends the fix to each fragment, and a failing fragment does not stop the others.
     */
    private void sendLocationToFragment(Location loc) {
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            fragmentToShow = (FragmentLocationLifeCycle) viewPagerAdapter.getItem(i);
            try {
                fragmentToShow.onResumeFragment(loc);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Reacts only when a provider change leaves the network or GPS provider on. It schedules a
     * camera retry in 2 s and starts LocationManager updates, or asks for permission first.
     * Turning both off does nothing here.
     */
    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    postDelayedPosition();
                    if (marshMallowPermission.checkPermissionForAGPS()) {
                        enableLocationManager();
                    } else {
                        marshMallowPermission.requestPermissionForAGPS();
                    }
                }
            }
        }
    };

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Does nothing unless the GoogleApiClient is already connected; this method does not retry
     * later. With permission held, it requests fused updates every 1.5 s at high accuracy, sent to
     * onLocationChanged, and checks the device location settings. When they need changing, the
     * system dialog opens under GPS_REQUEST, and onActivityResult moves the camera after it.
     */
    private void activateMyLocation() {

        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                if (marshMallowPermission.checkPermissionForAGPS()) {
                    LocationRequest mLocationRequest = new LocationRequest();

                    mLocationRequest.setInterval(1500);
                    mLocationRequest.setFastestInterval(1500);
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(mLocationRequest);
                    builder.setAlwaysShow(true);
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest,
                            (com.google.android.gms.location.LocationListener) activity);
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                            .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                @Override
                                public void onResult(LocationSettingsResult result) {
                                    final Status status = result.getStatus();
                                    switch (status.getStatusCode()) {
                                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                            try {
                                                status.startResolutionForResult(HomeActivity.this, Cons.GPS_REQUEST);
                                            } catch (IntentSender.SendIntentException e) {
                                            }
                                            break;
                                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                                            break;
                                        case LocationSettingsStatusCodes.SUCCESS:

                                            if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                            }
                                            break;
                                    }
                                }
                            });
                } else {

                    marshMallowPermission.requestPermissionForAGPS();

                }
            }
        }

    }

    /**
     * Replaces missions with the saved list, clears the map and card, rebuilds markers and the
     * fragments' lists, and flags a full refresh for the next resume or return to the map.
     */
    private void updateFromLocalMissions() {
        missions = new SharedPreferencesManager().getSavedMissions(activity);
        clearMap();
        addMarkersByRadio();
        notifyFilterChange();
        Rocketpin.getInstance().setRefreshAllMissions(activity, true);
    }

    /**
     * Registers this activity with each enabled provider for fixes at least 5000 ms and 2 m apart.
     * Registering the same listener again replaces its earlier request, so repeated provider
     * changes do not stack registrations.
     */
    private void enableLocationManager() {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 2, this);

        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 2, this);

        }


    }

    /**
     * Collects the image URLs of failure entries older than 5 minutes and hands them to
     * ImageUploaderThread. The thread returns the URLs it confirmed on the server. Entries marked
     * uploaded then report their mission as completed and are dropped; the rest get a new epoch,
     * so they wait another 5 minutes. Example: an entry from 400 s ago is retried, one from 200 s
     * ago is not.
     */
    private void validateImageError() {
        final ArrayList<ImageUrl> imagesUrls = new ArrayList<>();
        final long epochNow = System.currentTimeMillis() / 1000;
        final ArrayList<ImageError> imagesErrors = new SharedPreferencesManager().getImagesError(activity);
        for (int i = 0; i < imagesErrors.size(); i++) {
            if (epochNow - imagesErrors.get(i).getEpoch() > (5 * 60)) {
                imagesUrls.addAll(imagesErrors.get(i).getImagesUrls());
            }
        }
        Log.e("imagenes a verificar:", " " + imagesUrls.size());
        if (!imagesUrls.isEmpty()) {
            displayValidateImages(imagesUrls.size());
            new ImageUploaderThread(activity, imagesUrls, new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError error, Object object) {
                    ArrayList<ImageUrl> imagesValidated = (ArrayList<ImageUrl>) object;
                    Log.e("Imagenes Validadas:", " " + imagesValidated.size());
                    displayImagesValidateds(imagesValidated.size(), imagesUrls.size() - imagesValidated.size());
                    // Quita cada imagen validada de la primera lista de errores que la contenga
                    for (int i = 0; i < imagesValidated.size(); i++) {
                        boolean found = false;
                        for (int j = 0; j < imagesErrors.size() && !found; j++) {
                            for (int k = imagesErrors.get(j).getImagesUrls().size() - 1; k >= 0; k--) {
                                if (imagesValidated.get(i).getImageUrl().equals(
                                        ((ImageUrl) imagesErrors.get(j).getImagesUrls().get(k)).getImageUrl())) {
                                    imagesErrors.get(j).getImagesUrls().remove(k);
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    // The loop walks backward so remove(i) does not shift entries still to be
                    // visited.
                    for (int i = imagesErrors.size() - 1; i >= 0; i--) {
                        if (imagesErrors.get(i).isUpload()) {
                            rocketpinApi.completedMission(imagesErrors.get(i).getMissionId());
                            imagesErrors.remove(i);
                        } else {
                            imagesErrors.get(i).setEpoch(epochNow);
                        }
                    }
                    new SharedPreferencesManager().saveImagesError(activity, imagesErrors);
                }
            }).execute();
        }
    }

    /**
     * Sends the mission ids of audio failures older than 5 minutes to AudioRecordsUploaderThread.
     * Each entry whose id comes back is removed, together with that id, so one returned id clears
     * only one entry. Every entry left, including newer ones not sent this time, gets the current
     * epoch and waits another 5 minutes.
     */
    private void validateAudioError() {
        final ArrayList<String> audioMisionIds = new ArrayList<>();
        final long epochNow = System.currentTimeMillis() / 1000;
        final ArrayList<AudioError> audioErrors = new SharedPreferencesManager().getAudioError(activity);
        for (int i = 0; i < audioErrors.size(); i++) {
            if (epochNow - audioErrors.get(i).getEpoch() > (5 * 60)) {
                audioMisionIds.add(audioErrors.get(i).getMissionId());
            }
        }
        Log.e("audios a verificar:", " " + audioMisionIds.size());
        if (!audioMisionIds.isEmpty()) {
            new AudioRecordsUploaderThread(activity, audioMisionIds, false, new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError error, Object object) {
                    ArrayList<String> audiosValidated = (ArrayList<String>) object;
                    Log.e("Audios Validados:", " " + audiosValidated.size());
                    if (!audioMisionIds.isEmpty()) {
                        // Walking backward keeps remove(i) safe while the loop is still running.
                        for (int i = audioErrors.size() - 1; i >= 0; i--) {
                            boolean validated = false;
                            for (int j = 0; j < audiosValidated.size(); j++) {
                                if (audioErrors.get(i).getMissionId().equals(audiosValidated.get(j))) {
                                    audioErrors.remove(i);
                                    audiosValidated.remove(j);
                                    validated = true;
                                    break;
                                }
                            }
                            if (!validated) {
                                audioErrors.get(i).setEpoch(epochNow);
                            }
                        }
                        new SharedPreferencesManager().saveAudiosError(activity, audioErrors);
                    }
                }
            }).execute();
        }
    }

    /**
     * A count of 0 shows the no-pending text. validateImageError calls it only with a positive
     * count.
     */
    private void displayValidateImages(int count) {
        if (count > 0) {
            sharedMethods.displaySnackbar("Validando " + count + " archivos de imagen pendientes al servidor",
                    findViewById(android.R.id.content));
        } else {
            sharedMethods.displaySnackbar("Sin imágenes pendientes", findViewById(android.R.id.content));
        }
    }

    /**
     * pending is the number sent minus the number confirmed. For 10 sent and 7 confirmed, the
     * message reports 7 and 3.
     */
    private void displayImagesValidateds(int validated, int pending) {
        sharedMethods.displaySnackbar(validated + " imágenes pendientes verificadas en el servidor, subiendo "
                + pending + " faltantes", findViewById(android.R.id.content));
    }

    /**
     * Each sampled fix is stored in the Firebase geofence history and used to build the geofence
     * list around it.
     */
    private void addGeoFireLocation(Location locationNow) {
        FirebaseDatabaseManager.getInstance(activity).saveGeofenceHistory(locationNow);
        new GeofencingManager(activity).populateGeofenceList(locationNow);
    }

    private void saveFirebasePosition(Post post) {
    }

    /**
     * With permission held, it binds BackgroundService and reports true; otherwise it reports
     * false and requests permission. updateGpsPermissions sends the value to the server only when
     * it differs from the flag stored on the user.
     */
    private void checkLocationPermission() {
        Rocketpin.getInstance().getUser(this);
        if(marshMallowPermission.checkPermissionForAGPS()) {
            startShopperRealtime();
            updateGpsPermissions(true);
        } else {
            updateGpsPermissions(false);
            marshMallowPermission.requestPermissionForAGPS();
        }
    }

    private void startShopperRealtime(){
        Log.d(TAG,"startShopperRealtime...");
        // BIND_AUTO_CREATE creates the service if it is not running. serviceConnection then fills
        // gpsService, and onDestroy unbinds it.
        bindService(new Intent(this, BackgroundService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void startLocationTrackerService(){
        Log.d(TAG,"startLocationTrackerService...");
        // Sends a plain start intent first, then one with action "start".
        // stopLocationTrackerService sends action "stop" through startService in the same way.
        startService(new Intent(this, LocationTrackerService.class));
        Intent intent = new Intent(this, LocationTrackerService.class);
        intent.setAction("start");
        startService(intent);
    }

    private void stopLocationTrackerService(){
        Log.d(TAG,"stopLocationTrackerService...");
        Intent intent = new Intent(this, LocationTrackerService.class);
        intent.setAction("stop");
        startService(intent);
    }

    private void updateGpsPermissions(boolean isPermitted){
        Log.d(TAG,"updateGpsPermissions...: "+isPermitted);
        // Skips the network call when the user's stored flag already matches, so repeated starts
        // with the same permission send nothing.
        if (Rocketpin.getInstance().getUser(this).isActiveGpsPermissions()!=isPermitted) {
            rocketpinApi.updateGpsPermissions(new UpdateGpsPermissionsRequest(isPermitted));
        }
    }

    private void initZopimChat() {
    }


}
