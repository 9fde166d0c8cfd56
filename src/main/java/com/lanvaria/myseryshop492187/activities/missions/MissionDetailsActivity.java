/*
 * Shows the details of one mission or campaign and walks the user through taking it, starting it,
 * applying for it, reporting it or dropping it. getData reads the intent extras, and LoadActivity
 * then resolves the campaign from the app-wide singleton and runs initUI, setUI and initMap in
 * that order. setUI asks the server for fresh mission or campaign data, and that reply is what
 * enables the main button. A button click passes through validateTraining, validateChecks and
 * putMission, which branch on the mission state to call the API, check distance and identity
 * verification, or open the application form. Location updates started in onResume keep
 * bestLocation current, and refreshMissions decides whether onBack returns RESULT_OK.
 */
package com.lanvaria.myseryshop492187.activities.missions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.filters.MapFilterActivity;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.fragments.dialogs.MissionExtensionDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.fragments.dialogs.ReportMissionDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectDialogFragment;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.CampainInformation;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.Document;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.MissionCommand;
import com.lanvaria.myseryshop492187.models.ReportMission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.TOC;
import com.lanvaria.myseryshop492187.models.dynamicsView.CampainInformationFactory;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;
import com.lanvaria.myseryshop492187.models.request.AddressRequest;
import com.lanvaria.myseryshop492187.models.request.HeadquarterRequest;
import com.lanvaria.myseryshop492187.models.request.ReportMissionRequest;
import com.lanvaria.myseryshop492187.models.request.UpdateHeadquarterRequest;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.PutMissionThread;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.service.NotificationServiceManager;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.OnFinishListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.text.WordUtils;

public class MissionDetailsActivity extends AppCompatActivity implements LocationListener, OnMapReadyCallback {
    private LinearLayout linearLayoutReport, linearLayoutTime, linearLayoutLATAM, linearLayoutAmmount, linearLayoutInstructions, linearLayoutMaps,
            linearLayoutDependence, linearLayoutAddress;
    private Mission mission;
    private LocationManager locationManager;
    /**
     * Seeded from the "lat"/"lng" extras when the latitude is non-zero, then replaced by every
     * location callback. While it is null, missions that capture coordinates cannot be started,
     * and headquarter updates are refused.
     */
    private Location bestLocation = null;
    private SharedMethods sharedMethods;
    private Button buttonPutMission, buttonCancel;
    private ImageView imageViewLevel, imageViewTime, imageViewPts, imageViewLATAM, imageViewMoney, imageViewMission, imageViewReport, imageViewAddress;
    private Activity activity;
    private Animation animationButton;
    private TextView textViewTimeToComplete, textViewDescription, textViewTitle, textViewLevel, textViewPts, textViewTitleActionBar,
            textViewDependenceDescription, textViewLATAM, textViewAmount;
    private TextView textViewAddress;
    private RelativeLayout relativeLayoutAddress;
    private GoogleMap map;
    private Campain campain;
    /**
     * The campaign information entry whose index is -1, set aside by setInstructions. It is handed
     * to the application form together with a flag that is true whenever it is non-null.
     */
    private CampainInformation campainInformationHomeCheck;
    /**
     * refreshMissions becomes true after a successful server-side change, and onBack then returns
     * RESULT_OK. isButtonEnabled is cleared in initUI and set again by unlockButton once the first
     * getMission/getCampain reply arrives; until then a click only shows a toast.
     */
    private boolean refreshMissions = false, isButtonEnabled = true;
    private UIUtils uiUtils;
    private MarshMallowPermission marshMallowPermission;

    /**
     * Local broadcast receiver, registered in onCreate and unregistered in onDestroy. It parses
     * the "data" extra as a JSON MissionCommand and reloads the whole screen when the command is
     * 1050.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("data");
            Log.e("BroadcastReceiver ->", message);

            // A blank message or a JSON parse failure leaves this freshly constructed command in
            // place, so the switch below runs on its default command value.
            MissionCommand missionCommand = new MissionCommand();
            if (message.trim().length() > 0) {
                try {
                    missionCommand = new Gson().fromJson(message, new TypeToken<MissionCommand>() {
                    }.getType());
                } catch (Exception ignored) {
                }
            }

            // The command is compared as a string, so command 1050 matches case "1050". Any other
            // command is ignored.
            switch (Integer.toString(missionCommand.getCommand())) {
                case "1050":
                    try {
                        LoadActivity();
                    } catch (Exception ignored) {
                    }
                    break;
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause. When the providers change and either the
     * network or the GPS provider is on, location updates are requested again; if both are off, a
     * toast asks the user to enable GPS.
     */
    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.matches("android.location.PROVIDERS_CHANGED")) {
                if (locationManager.isProviderEnabled("network") || locationManager.isProviderEnabled("gps")) {
                    enableLocationManager();
                } else {
                    Toast.makeText(activity, "Activa tu GPS", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    private RocketpinAPI rocketpinAPI;
    private DynamicsTexts dynamicsTexts;

    /**
     * Order matters here. setTranslucentStatus reads bar heights from sharedMethods, and getData
     * can call LoadActivity synchronously, which builds the UI through uiUtils, dynamicsTexts and
     * marshMallowPermission, so those helpers must exist before it runs. locationManager is
     * assigned afterwards; nothing reached synchronously from getData uses it, only click paths
     * and onResume do.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_details);
        activity = this;
        marshMallowPermission = new MarshMallowPermission(this);
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        sharedMethods.validateLowConnection(findViewById(android.R.id.content));
        dynamicsTexts = new DynamicsTexts(activity);
        rocketpinAPI = new RocketpinAPI(activity);
        setTranslucentStatus();
        getData();
        sharedElements();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The receiver listens only on the local broadcast manager, so it receives intents sent
        // through LocalBroadcastManager with exactly this action string.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.lanvaria.myseryshop492187.activities.aprovedtraining"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Gives the hero views fixed transition names so that a shared-element transition from the
     * launching screen can match views with the same names. The condition SDK_INT > 21 means the
     * names are applied from API 22 upward.
     */
    private void sharedElements() {
        View imageViewMission = findViewById(R.id.imageViewMission);
        View textViewAmount = findViewById(R.id.textViewAmount);
        View buttonPutMission = findViewById(R.id.buttonPutMission);
        View textViewTitleActionBar = findViewById(R.id.textViewTitleActionBar);
        View imageViewTime = findViewById(R.id.imageViewTime);
        View imageViewLevel = findViewById(R.id.imageViewLevel);
        View imageViewPts = findViewById(R.id.imageViewPts);
        View textViewLATAM = findViewById(R.id.textViewLATAM);
        View imageViewMoney = findViewById(R.id.imageViewMoney);
        View imageViewLATAM = findViewById(R.id.imageViewLATAM);

        if (android.os.Build.VERSION.SDK_INT > 21) {
            imageViewMission.setTransitionName("1");
            textViewAmount.setTransitionName("2");
            textViewTitleActionBar.setTransitionName("3");
            buttonPutMission.setTransitionName("4");
            imageViewLevel.setTransitionName("5");
            imageViewTime.setTransitionName("6");
            imageViewPts.setTransitionName("7");
            textViewLATAM.setTransitionName("8");
            imageViewLATAM.setTransitionName("9");
            imageViewMoney.setTransitionName("10");
        }
    }

    /**
     * From KitKat on, the window is laid out under the system bars (FLAG_LAYOUT_NO_LIMITS plus a
     * translucent status bar). The paddings make up for this: the background gets the status bar
     * height on top, and the bottom containers get the soft-button bar height.
     */
    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View linearLayoutBackground = findViewById(R.id.linearLayoutBackground);
            View linearLayoutMaginBottom = findViewById(R.id.linearLayoutMaginBottom);
            View linearLayoutButtons = findViewById(R.id.linearLayoutButtons);
            // The button row gets 16 more than the bar height, so a soft-button bar of 48 gives it
            // a bottom padding of 64.
            linearLayoutButtons.setPadding(0, 0, 0, sharedMethods.getSoftbuttonsbarHeight() + 16);
            linearLayoutMaginBottom.setPadding(0, 0, 0, sharedMethods.getSoftbuttonsbarHeight());
            linearLayoutBackground.setPadding(0, sharedMethods.getStatusBarHeight(), 0, 0);
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Uses textViewTitleActionBar, which initUI assigns, so this must run after initUI. It is
     * called from setUI and again from updateData with the refreshed campaign. The title is shown
     * upper-cased.
     */
    public void setActionBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        textViewTitleActionBar.setText(title.toUpperCase());
        getSupportActionBar().setSubtitle(null);
        getSupportActionBar().setElevation(0);
    }

    /**
     * Resets mission before reading the extras, so a missing or empty bundle leaves both mission
     * and campaign unset.
     */
    private void getData() {
        mission = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {

        } else {
            String missionString = bundle.getString("missionString", "");
            String missionId = bundle.getString("missionId", "");
            String campainString = bundle.getString("campainString", "");

            try {
                Log.e("MissionId ->", missionId);
            } catch (Exception ignored) {

            }

            // A latitude of 0 counts as "no location passed", and bestLocation then stays null
            // until the first location update.
            double latitude = bundle.getDouble("lat", 0);
            double longitude = bundle.getDouble("lng", 0);

            if (latitude != 0) {
                bestLocation = new Location("bestLocation");
                bestLocation.setLatitude(latitude);
                bestLocation.setLongitude(longitude);
            }

            // The extras are read in order of priority: a serialized mission, then a serialized
            // campaign, then a bare mission id. A parse failure shows an error toast and leaves
            // the screen.
            if (missionString.length() > 0) {
                try {
                    mission = new Gson().fromJson(missionString, new TypeToken<Mission>() {
                    }.getType());
                    LoadActivity();
                } catch (Exception ignored) {
                    Toast.makeText(activity, "Ha ocurrido un error", Toast.LENGTH_LONG).show();
                    onBack();
                }
            } else if (campainString.length() > 0) {
                try {
                    campain = new Gson().fromJson(campainString, new TypeToken<Campain>() {
                    }.getType());
                    LoadActivity();
                } catch (Exception ignored) {
                    Toast.makeText(activity, "Ha ocurrido un error", Toast.LENGTH_LONG).show();
                    onBack();
                }
            } else if (missionId.length() > 0) {
                // A placeholder Mission is stored while the fetch runs. The callback replaces it
                // and writes the requested id onto the fetched object before building the screen.
                uiUtils.showProgressDialog();
                mission = new Mission();

                Rocketpin.getInstance().getMission(missionId, true, activity, new OnFinishListener() {
                    @Override
                    public void onFinish(Object object) {
                        uiUtils.dismissProgressDialog();
                        mission = (Mission) object;
                        mission.setId(missionId);
                        LoadActivity();
                    }
                });
            } else {
                Toast.makeText(activity, "Ha ocurrido un error", Toast.LENGTH_LONG).show();
                onBack();
            }
        }
    }

    /**
     * The campaign is always reloaded from the app-wide singleton, by the mission's campaign id or
     * by the id of the campaign taken from the extras. If that lookup returns null, the screen
     * shows an error toast and closes. Each call rebuilds the views and sends a new server
     * request, which is how the 1050 broadcast refreshes the screen.
     */
    private void LoadActivity() {
        if (mission != null) {
            campain = Rocketpin.getInstance().getCampain(activity, mission.getCampainId());
        } else {
            if (campain != null) {
                campain = Rocketpin.getInstance().getCampain(activity, campain.getId());
            }
        }

        if (campain == null) {
            Toast.makeText(activity, "Ha ocurrido un error", Toast.LENGTH_LONG).show();
            onBack();
        } else {
            initUI();
            setUI();
            initMap();
            Log.e("CampainId ->", campain.getId() + "");
        }
    }

    private void displayDetails() {
        if (campain == null && mission == null) {
            Toast.makeText(activity, "Ha ocurrido un error", Toast.LENGTH_LONG).show();
            onBack();
        } else {
            initUI();
            setUI();
            initMap();
            Log.e("CampainId ->", campain.getId() + "");
        }
    }

    /**
     * Binds the views, sets the main button label from the mission state and any training, and
     * installs the click handlers. It leaves the button disabled until the server reply handled in
     * getMission/getCampain calls unlockButton.
     */
    private void initUI() {
        imageViewMission = findViewById(R.id.imageViewMission);
        textViewAddress = findViewById(R.id.textViewAddress);
        textViewLATAM = findViewById(R.id.textViewLATAM);
        textViewAmount = findViewById(R.id.textViewAmount);
        imageViewMoney = findViewById(R.id.imageViewMoney);
        imageViewLATAM = findViewById(R.id.imageViewLATAM);
        imageViewReport = findViewById(R.id.imageViewReport);
        imageViewReport.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_report_mission, 15, 15, R.style.AccentScene));
        imageViewLATAM.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.latam_icon, 25, 25, R.style.AccentScene));
        imageViewMoney.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clp_sign, 35, 35, R.style.AccentScene));
        buttonPutMission = findViewById(R.id.buttonPutMission);
        buttonCancel = findViewById(R.id.buttonCancel);
        textViewDescription = findViewById(R.id.editTextDescription);
        textViewLevel = findViewById(R.id.textViewLevel);
        textViewPts = findViewById(R.id.textViewPts);
        textViewTimeToComplete = findViewById(R.id.textViewTimeToComplete);
        textViewTitle = findViewById(R.id.textViewTitle);
        linearLayoutReport = findViewById(R.id.linearLayoutReport);
        linearLayoutLATAM = findViewById(R.id.linearLayoutLATAM);
        linearLayoutAddress = findViewById(R.id.linearLayoutAddress);
        linearLayoutAmmount = findViewById(R.id.linearLayoutAmmount);
        linearLayoutTime = findViewById(R.id.linearLayoutTime);
        textViewTitleActionBar = findViewById(R.id.textViewTitleActionBar);

        imageViewAddress = findViewById(R.id.imageViewAddress);
        imageViewAddress.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_address, 18, 18, R.style.PrimaryScene));

        linearLayoutInstructions = findViewById(R.id.linearLayoutInstructions);
        linearLayoutMaps = findViewById(R.id.linearLayoutMaps);

        relativeLayoutAddress = findViewById(R.id.relativeLayoutAddress);
        // The grey background and the isButtonEnabled flag together mark the button as locked.
        // unlockButton reverses both.
        buttonPutMission.setBackground(getResources().getDrawable(R.drawable.background_secondary));
        isButtonEnabled = false;

        relativeLayoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentManager.getInstance().goMapsDetails(activity, mission.getAddress().getLatitude(), mission.getAddress().getLongitude(), mission.getAddress().getName());
            }
        });

        // The label follows the mission state. "taken" uses the dynamic text "init_mission" and
        // shows cancel, and "started" also shows cancel. "initial" and "collecting_stakeholders"
        // get their own labels, "cancelled" and "approved" hide the button, and any other state
        // keeps the layout's default.
        if (mission != null) {
            if (mission.getState().equals("taken")) {
                buttonPutMission.setText(dynamicsTexts.getText("init_mission"));
                buttonCancel.setVisibility(View.VISIBLE);
            } else if (mission.getState().equals("started")) {
                buttonPutMission.setText("Reanudar Misión");
                buttonCancel.setVisibility(View.VISIBLE);
            } else if (mission.getState().equals("initial")) {
                buttonPutMission.setText("Tomar Misión");
            } else if (mission.getState().equals("collecting_stakeholders")) {
                buttonPutMission.setText("Postular");
            } else if (mission.getState().equals("cancelled") || mission.getState().equals("approved")) {
                buttonPutMission.setVisibility(View.GONE);
            }
        }

        // A campaign with a training overrides the label unless the mission is already started.
        // The training states "started", "taken" and the empty string (no attempt yet) also call
        // showDependentMissionDialog, which shows a dialog only for campaigns where
        // isRequiredRevel is true. "completed" just relabels, and "approved" or any other value
        // leaves the label as set above.
        if (campain.getTraining() != null) {
            boolean isPermited = true;

            if (mission != null) {
                if (mission.getState().equals("started")) {
                    isPermited = false;
                }
            }

            if (isPermited) {
                switch (campain.getTraining().getState()) {
                    case "started":
                        buttonPutMission.setText("Reanudar entrenamiento");
                        showDependentMissionDialog("Reanudar entrenamiento");
                        String missionId = campain.getTraining().getMissionId();
                        break;
                    case "taken":
                        buttonPutMission.setText("Ir a entrenamiento");
                        showDependentMissionDialog("Ir a entrenamiento");
                        missionId = campain.getTraining().getMissionId();
                        break;
                    case "completed":
                        buttonPutMission.setText("Entrenamiento en Revisión");
                        break;
                    case "":
                        buttonPutMission.setText("Ir a entrenamiento");
                        showDependentMissionDialog("Ir a entrenamiento");
                        break;
                }
            }
        }

        // Click chain. While the button is locked, only a toast appears. With a mission, the
        // user's country id must equal the mission's country id, otherwise countryNoAvailable
        // opens. An "initial" mission also needs isRequiredRevel to be true, or the
        // insufficient-level dialog opens. Every other case, including a null state and a campaign
        // without a mission, continues to validateTraining.
        buttonPutMission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isButtonEnabled) {
                    if (mission != null) {
                        if (Rocketpin.getInstance().getUser(activity).getCountry().getId() == mission.getCountryId()) {
                            if (mission.getState() != null) {
                                if (mission.getState().equals("initial")) {
                                    if (campain.isRequiredRevel()) {
                                        validateTraining();
                                    } else {
                                        displayInsufficientLevel();
                                    }
                                } else {
                                    validateTraining();
                                }
                            } else {
                                validateTraining();
                            }
                        } else {
                            countryNoAvailable();
                        }
                    } else {
                        validateTraining();
                    }
                } else {
                    Toast.makeText(activity, "Espera que cargue el detalle de la misión", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLeftMissionDialog();
            }
        });

        // These icons are bound here because setUI, which runs right after initUI, draws into
        // them. animationButton is the shake that showTakenDialog plays on the button.
        imageViewLevel = findViewById(R.id.imageViewLevel);
        imageViewTime = findViewById(R.id.imageViewTime);
        imageViewPts = findViewById(R.id.imageViewPts);
        animationButton = AnimationUtils.loadAnimation(activity, R.anim.shake);

        // Reporting reads mission state in getReportsTypes and reportAddressDialog, so this path
        // assumes a mission is loaded.
        linearLayoutReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReportType();
            }
        });
    }

    /**
     * Opens the location picker centred on the current mission address, using request code 9000.
     * onActivityResult reads the picked "lat"/"lng" back and passes them to updateHeadquarter.
     */
    private void goUpdateHeadquarterActivity() {
        Intent intent = new Intent(activity, MapFilterActivity.class);
        intent.putExtra("lat", mission.getAddress().getLatitude());
        intent.putExtra("lng", mission.getAddress().getLongitude());
        startActivityForResult(intent, 9000);
    }

    /**
     * The chosen option's value decides the route. Value 1 opens the relocation picker; any other
     * value asks for a free-text reason, using the option's text as the report type.
     */
    private void selectReportType() {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment selectDialogFragment = new SelectDialogFragment();

        selectDialogFragment.initComponent("Selecciona Tipo de Reporte", getReportsTypes(), new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                ViewComponentOptions viewComponentOptions = (ViewComponentOptions) object;
                if (viewComponentOptions.getValue() == 1) {
                    goUpdateHeadquarterActivity();
                } else {
                    reportAddressDialog(viewComponentOptions.getText());
                }
            }
        });

        selectDialogFragment.show(fm, "selectReportType");
    }

    /**
     * The value 1 option is offered only for a "taken" mission that has a home check or whose
     * campaign has an extension. Options 2 to 4 are always listed. For example, a taken home-check
     * mission gets 4 options, and an "initial" one gets 3.
     */
    private ArrayList<ViewComponentOptions> getReportsTypes() {
        ArrayList<ViewComponentOptions> list = new ArrayList<>();

        if (mission.getState().equals("taken")) {
            if (mission.isHomeCheck() || campain.isHasExtension()) {
                list.add(new ViewComponentOptions("Misión mal geolocalizada", 1));
            }
        }

        list.add(new ViewComponentOptions("Error en la dirección", 2));
        list.add(new ViewComponentOptions("Lugar muy peligroso", 3));
        list.add(new ViewComponentOptions("Fuera de cobertura", 4));

        return list;
    }

    /**
     * The confirm label depends on whether the mission is "taken". The text sent to the server
     * joins the type and the typed reason, so the type "Fuera de cobertura" with the reason "sin
     * señal" becomes "Fuera de cobertura: sin señal".
     */
    private void reportAddressDialog(final String type) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        ReportMissionDialogFragment reportMissionDialogFragment = new ReportMissionDialogFragment();

        reportMissionDialogFragment.initListener(type, mission.getState().equals("taken") ? "Liberar Misión" : "Reportar Misión" , new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                reportAddress(type + ": " + (String) object);
            }
        });

        reportMissionDialogFragment.show(fm, "campainsDialogFragment");
    }

    /**
     * Sends the coordinates returned by the picker, not bestLocation. A device location must still
     * be known, however, or the request is not made. The coordinates are wrapped as AddressRequest
     * inside HeadquarterRequest inside UpdateHeadquarterRequest, and the call targets the
     * mission's headquarter id.
     */
    private void updateHeadquarter(double latitude, double longitude) {
        if (bestLocation != null) {
            uiUtils.showProgressDialog();
            AddressRequest addressRequest = new AddressRequest();
            addressRequest.setLatitude(latitude);
            addressRequest.setLongitude(longitude);
            HeadquarterRequest headquarterRequest = new HeadquarterRequest(addressRequest);
            UpdateHeadquarterRequest updateHeadquarterRequest = new UpdateHeadquarterRequest(headquarterRequest);
            RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
            rocketpinAPI.updateHeadquarter(mission.getHeadquarterId(), updateHeadquarterRequest, new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError rocketpinError, Object object) {
                    uiUtils.dismissProgressDialog();
                    if (rocketpinError.ifNotError()) {
                        showSucsessReport2();
                    } else {
                        uiUtils.showErrorDialog(rocketpinError);
                    }
                }
            });
        } else {
            Toast.makeText(activity, "Aún no se carga tu ubicación", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success, the id of the created report is passed on as the alert id, so that releasing the
     * mission can refer to this report.
     */
    private void reportAddress(String observation) {
        uiUtils.showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.reportMission(new ReportMissionRequest(mission.getId(), observation), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                uiUtils.dismissProgressDialog();
                if (rocketpinError.ifNotError()) {
                    ReportMission reportMission = (ReportMission) object;
                    MissionDeallocate(reportMission.getId());
                } else {
                    uiUtils.showErrorDialog(rocketpinError);
                }
            }
        });
    }

    private void showSucsessReport(final String altertId) {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setTitle("¡Gracias!");
        dialogConfig.setMessage("Tu reporte ha sido enviado con éxito.");
        dialogConfig.setNegativeButton(false);
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setTextNeutralButton("Entendido");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPositiveButtonPressed() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {
                MissionDeallocate(altertId);
            }
        });
    }

    /**
     * The message depends on whether the mission is "taken". Acknowledging the dialog releases the
     * mission through leftMission with the report id only in that state; for other states the
     * report stands alone and the dialog just closes.
     */
    private void MissionDeallocate(final String altertId) {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setTitle("Muchas gracias");
        if (mission.getState().equals("taken")) {
            dialogConfig.setMessage("Tu misión ha sido liberada.");
        } else {
            dialogConfig.setMessage("Su reporte ha sido enviado");
        }

        dialogConfig.setNegativeButton(false);
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setTextNeutralButton("Entendido");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPositiveButtonPressed() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {
                if (mission.getState().equals("taken")) {
                    leftMission(altertId);
                }
            }
        });
    }

    /**
     * Shown after a successful relocation. Acknowledging it marks the list for refresh and leaves
     * the screen, so the caller receives RESULT_OK.
     */
    private void showSucsessReport2() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setTitle("¡Gracias!");
        dialogConfig.setMessage("Tu reporte se ha realizado con éxito");
        dialogConfig.setNegativeButton(false);
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setTextNeutralButton("Entendido");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPositiveButtonPressed() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {
                refreshMissions = true;
                onBack();
            }
        });
    }

    private void countryNoAvailable() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage("Esta misión no está disponible en su país.");
        dialogConfig.setTextPositiveButton("Entendido");
        dialogConfig.setTitle("¡Atención!");

        uiUtils.createDialog(dialogConfig);
    }

    /**
     * Confirming a voluntary drop calls leftMission with an empty alert id, unlike the report
     * path, which passes the report's id.
     */
    private void showLeftMissionDialog() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(true);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage("Estás seguro que deseas soltar la misión");
        dialogConfig.setTextPositiveButton("Si");
        dialogConfig.setTextNegativeButton("No");
        dialogConfig.setTitle("Soltar Misión");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPositiveButtonPressed() {
                leftMission("");
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    private void displayInsufficientLevel() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage("Tu nivel es insuficiente para tomar esta misión");
        dialogConfig.setTextPositiveButton("Entendido");
        dialogConfig.setTitle("Nivel");

        uiUtils.createDialog(dialogConfig);
    }

    /**
     * A campaign without training goes straight to validateChecks, and so does a mission that is
     * already "started", whatever the training state. Otherwise the training state decides.
     * "started" and "taken" open the training mission by its id, and "completed" only shows a
     * toast. The empty string opens the details of a new Campain that carries only the training
     * id, which that screen's getData reads as a campaign. "approved" continues to validateChecks,
     * and any other value does nothing.
     */
    private void validateTraining() {
        if (campain.getTraining() == null) {
            validateChecks();
        } else {
            boolean isPermited = true;

            if (mission != null) {
                if (mission.getState().equals("started")) {
                    isPermited = false;
                }
            }

            if (isPermited) {
                switch (campain.getTraining().getState()) {
                    case "started":
                        IntentManager.getInstance().goMissionDetails(activity, campain.getTraining().getMissionId(), null);
                        break;
                    case "completed":
                        Toast.makeText(activity, "Entrenamiento en proceso de revisión", Toast.LENGTH_SHORT).show();
                        break;
                    case "":
                        Campain training = new Campain();
                        training.setId(campain.getTraining().getId());
                        IntentManager.getInstance().goMissionDetails(activity, training, null);
                        break;
                    case "taken":
                        IntentManager.getInstance().goMissionDetails(activity, campain.getTraining().getMissionId(), null);
                        break;
                    case "approved":
                        validateChecks();
                        break;
                }
            } else {
                validateChecks();
            }
        }
    }

    /**
     * Requires the external storage permission before anything is taken or started. If it is
     * missing, the permission is requested, and a grant reported in onRequestPermissionsResult
     * calls this method again. A "completed" mission stops here with a toast.
     */
    private void validateChecks() {
        if (marshMallowPermission.checkPermissionForExternalStorage()) {
            if (mission != null) {
                if (!mission.getState().equals("completed")) {
                    putMission();
                } else {
                    Toast.makeText(activity, "Ya has completado esta misión", Toast.LENGTH_SHORT).show();
                }
            } else {
                putMission();
            }
        } else {
            marshMallowPermission.requestPermissionForExternalStorage();
        }
    }

    /**
     * Fills the screen from the campaign loaded in LoadActivity, then asks the server for fresh
     * data. Only "geo" missions show an address and map; campaigns without a mission and other
     * mission types hide that section.
     */
    private void setUI() {
        if (mission != null) {
            if (mission.getCampainType().equals("geo")) {
                textViewAddress.setText(WordUtils.capitalize(mission.getAddress().getName().toLowerCase()));
            } else {
                linearLayoutMaps.setVisibility(View.GONE);
            }
        } else {
            linearLayoutMaps.setVisibility(View.GONE);
        }

        setActionBar(campain.getPublicName());

        // A campaign amount of 0 hides both the amount row and the time row, and a campaign
        // air-miles value of 0 hides the air-miles row. The mission values below can show the
        // air-miles row again.
        if (campain.getAmount() == 0) {
            linearLayoutAmmount.setVisibility(View.GONE);
            linearLayoutTime.setVisibility(View.GONE);
        }

        if (campain.getAirMiles() == 0) {
            linearLayoutLATAM.setVisibility(View.GONE);
        }

        textViewDescription.setText(campain.getDescription());
        textViewTitle.setText(campain.getTitle().toUpperCase());
        textViewTimeToComplete.setText(Integer.toString(campain.getAverageTime()));

        // Mission values take priority over the campaign's. For example, mission air miles of 120
        // show the row with 120 even when the campaign has 0, and mission air miles of 0 hide it.
        // If an exception is thrown while formatting the mission values, the campaign amount is
        // shown instead.
        if (mission != null) {
            try {
                textViewAmount.setText(sharedMethods.displayNumberFormat(Float.valueOf(mission.getAmount())));
                if (mission.getAirMiles() > 0) {
                    linearLayoutLATAM.setVisibility(View.VISIBLE);
                    textViewLATAM.setText(sharedMethods.displayNumberFormat(Float.valueOf(mission.getAirMiles())));
                } else {
                    linearLayoutLATAM.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                textViewAmount.setText(sharedMethods.displayNumberFormat(Float.valueOf(campain.getAmount())));
            }
        } else {
            textViewAmount.setText(sharedMethods.displayNumberFormat(Float.valueOf(campain.getAmount())));
            textViewLATAM.setText(sharedMethods.displayNumberFormat(Float.valueOf(campain.getAirMiles())));
        }

        textViewLevel.setText(Integer.toString(campain.getLevel().getNumber()));
        textViewPts.setText(Integer.toString(campain.getRewardPoints()));

        imageViewTime.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clock, 30, 30, R.style.PrimaryScene));
        imageViewLevel.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_level, 30, 30, R.style.PrimaryScene));
        imageViewPts.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_pts, 30, 30, R.style.PrimaryScene));

        try {
            Log.e("campain.getLogoUrl ->", campain.getLogoUrl());
            Picasso.with(activity).load(campain.getLogoUrl()).error(R.drawable.placeholder_missions).placeholder(R.drawable.placeholder_missions).transform(new CircleTransform()).into(imageViewMission);
        } catch (Exception ignored) {
            imageViewMission.setImageResource(R.drawable.placeholder_missions);

        }

        // Home-check missions and extension campaigns refresh the mission itself, because
        // setInstructions needs the mission's extension data. All other cases refresh the
        // campaign.
        if (mission != null) {
            if (mission.isHomeCheck() || campain.isHasExtension()) {
                getMission(mission.getId());
            } else {
                getCampain(campain.getId());
            }
        } else {
            getCampain(campain.getId());
        }
    }

    /**
     * The button is unlocked as soon as a reply arrives, even an error reply, so a failed refresh
     * still lets the user continue with the cached data. On success, the mission is replaced and
     * the instructions come from its campaign informations.
     */
    private void getMission(String missionString) {
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.getMission(missionString, true, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                unlockButton();
                if (rocketpinError.ifNotError()) {
                    mission = (Mission) object;
                    setInstructions(mission.getCampainInformations());
                }
            }
        });
    }

    /**
     * Like getMission, this unlocks the button on any reply. On success, the campaign field is
     * replaced, the visible fields are redrawn through updateData, and the instructions are
     * rebuilt from the new campaign.
     */
    private void getCampain(int campainString) {
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.getCampain(campainString, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                unlockButton();
                if (rocketpinError.ifNotError()) {
                    MissionDetailsActivity.this.campain = (Campain) object;
                    updateData();
                    setInstructions(campain.getCampainInformations());

                }
            }
        });
    }

    /**
     * Reverses the lock set in initUI: it restores the active background and lets clicks through.
     */
    private void unlockButton() {
        buttonPutMission.setBackground(getResources().getDrawable(R.drawable.background_rocketpin_button_login));
        isButtonEnabled = true;
    }

    /**
     * Redraws the campaign fields from the refreshed campaign. It only hides the amount and time
     * rows when the amount is 0; it does not show them again if they were hidden earlier.
     */
    private void updateData() {
        setActionBar(campain.getPublicName());
        textViewDescription.setText(campain.getDescription());
        textViewTitle.setText(campain.getTitle().toUpperCase());
        textViewTimeToComplete.setText(Integer.toString(campain.getAverageTime()));
        textViewLevel.setText(Integer.toString(campain.getLevel().getNumber()));
        textViewPts.setText(Integer.toString(campain.getRewardPoints()));

        if (campain.getAmount() == 0) {
            linearLayoutAmmount.setVisibility(View.GONE);
            linearLayoutTime.setVisibility(View.GONE);
        }

        try {
            Log.e("campain.getLogoUrl ->", campain.getLogoUrl());
            Picasso.with(activity).load(campain.getLogoUrl()).error(R.drawable.placeholder_missions).placeholder(R.drawable.placeholder_missions).transform(new CircleTransform()).into(imageViewMission);
        } catch (Exception ignored) {
            imageViewMission.setImageResource(R.drawable.placeholder_missions);
        }
    }

    /**
     * Clears the container first, so repeated calls from getMission/getCampain do not stack views.
     * The list is sorted in place by CampainInformation's own ordering. An exception inside the
     * loop ends it silently, and the views added up to that point stay on screen.
     */
    private void setInstructions(ArrayList<CampainInformation> campainInformationAndroids) {
        linearLayoutInstructions.removeAllViews();
        CampainInformationFactory campainInformationFactory = new CampainInformationFactory(activity);
        if (campainInformationAndroids != null) {
            Collections.sort(campainInformationAndroids);
            try {

                for (int i = 0; i < campainInformationAndroids.size(); i++) {
                    if (campainInformationAndroids.get(i).getIndex() != -1) {
                        linearLayoutInstructions.addView(CampainInformationFactory.getView(campainInformationAndroids.get(i)));
                    } else {
                        // Index -1 marks the home check information; it is only shown once the mission has started
                        campainInformationHomeCheck = campainInformationAndroids.get(i);
                        // The home-check entry receives the mission's extension attachment and
                        // hyperlink data, so that the extension dialog and the application form
                        // can show them.
                        if (mission != null) {
                            campainInformationHomeCheck.setAttachmentUrl(mission.getExtension().getAttachmentUrl());
                            campainInformationHomeCheck.setHyperlinkUrl(mission.getExtension().getHyperlinkUrl());
                            campainInformationHomeCheck.getHyperlinkUrls().addAll(mission.getExtension().getHyperlinkUrls());
                            if (mission.getState().equals("started")) {
                                linearLayoutInstructions.addView(CampainInformationFactory.getView(campainInformationAndroids.get(i)));
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Dispatches on the mission state. "initial" is taken, "taken" is checked for location and
     * verification before starting, "collecting_stakeholders" is applied for, and any other state
     * goes to the extension dialog or the form. Without a mission, the campaign is taken by its id
     * and the server returns the new mission.
     */
    private void putMission() {

        if (mission != null) {
            if (mission.getState().equals("initial")) {
                takeMission();
            } else if (mission.getState().equals("taken")) {
                // A mission that captures coordinates cannot go on without a fix. The toast tells
                // apart a disabled GPS provider from a fix that has not arrived yet.
                if (bestLocation == null && mission.isCaptureCoordenates()) {
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Toast.makeText(activity, "Activa tu GPS para poder establer tu ubicación", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "Aún no se ha cargado tu ubicación", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Distance is measured only for coordinate-capturing missions that are not
                    // surveys; otherwise it stays 0 and passes. For example, a fix 320 m from the
                    // address passes, while one 650 m away shows the toast.
                    float distanceMoved = 0f;
                    if (mission.isCaptureCoordenates() && !mission.getCampainType().equals("survey")) {
                        Location missionLocation = new Location("");
                        missionLocation.setLatitude(mission.getAddress().getLatitude());
                        missionLocation.setLongitude(mission.getAddress().getLongitude());
                        distanceMoved = bestLocation.distanceTo(missionLocation);
                    }
                    // The user must be within 500 meters of the mission address to start it
                    if (distanceMoved <= 500) {
                        // The mission starts directly only when it needs no TOC validation and has
                        // no unsigned signature document triggered "before_start_up". Otherwise
                        // validateStatusTOC decides whether identity verification comes first.
                        if (!mission.isNeedTocValidation() && !isSignDoc()) {
                            startMission();
                        } else {
                            validateStatusTOC();
                        }
                    } else {
                        Toast.makeText(activity, "Para iniciar la misión debes estar en el lugar", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (mission.getState().equals("collecting_stakeholders")) {
                applyMission();
            } else {
                // For "started" and other states there is nothing to send to the server, so the
                // screen moves on to the extension dialog or the application form.
                uiUtils.dismissProgressDialog();
                if (mission.isHomeCheck() || campain.isHasExtension()) {
                    displayVerificationExtension();
                } else {
                    IntentManager.getInstance().goApplicationForm(this, mission, campainInformationHomeCheck != null, campainInformationHomeCheck);
                }
            }
        } else {
            // On success, the returned mission replaces the null field and is added to the
            // singleton's store before updateMissionState uses it. Survey campaigns also have
            // their tied state updated.
            RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
            rocketpinAPI.takeMission(campain.getId(), new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError rocketpinError, Object object) {
                    uiUtils.dismissProgressDialog();
                    if (rocketpinError.ifNotError()) {
                        refreshMissions = true;
                        if (campain.getType().equals("survey")) {
                            Rocketpin.getInstance().updateCampainTied(campain.getId(), activity);
                        }

                        mission = (Mission) object;
                        Rocketpin.getInstance().addMission(activity, mission);
                        updateMissionState("taken");
                        Rocketpin.getInstance().addEpochTakeMission(activity, mission.getId());
                        Rocketpin.getInstance().setUpdateMap(true);
                        try {
                            showTakenDialog(campain.getType());
                        } catch (Exception e) {
                            ErrorLog.getInstance().display("showTakenDialog", e);
                        }

                        // Schedules the release reminder through activateNotification, using the
                        // campaign's getMinutesToRelease value.
                        activateNotification();
                    } else {
                        uiUtils.showErrorDialog(rocketpinError);
                    }
                }
            });
        }
    }

    private void displayHomeCheckData() {
        if (campainInformationHomeCheck != null) {
            DialogConfig dialogConfig = new DialogConfig(activity);
            dialogConfig.setPositiveButton(true);
            dialogConfig.setNegativeButton(false);
            dialogConfig.setNeutralButton(false);
            dialogConfig.setMessage(campainInformationHomeCheck.getBody());
            dialogConfig.setTextPositiveButton("Entendido");
            dialogConfig.setTitle(campainInformationHomeCheck.getTitle());

            uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onPositiveButtonPressed() {
                    IntentManager.getInstance().goApplicationForm(activity, mission, campainInformationHomeCheck != null, campainInformationHomeCheck);
                }

                @Override
                public void onNegativeButtonPressed() {

                }

                @Override
                public void onNeutralButtonPressed() {

                }
            });
        }
    }

    /**
     * Shows the home-check information in MissionExtensionDialogFragment. When it finishes, the
     * application form opens with the same home-check entry.
     */
    private void displayVerificationExtension() {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        MissionExtensionDialogFragment missionExtensionDialogFragment = new MissionExtensionDialogFragment();

        missionExtensionDialogFragment.initListener(campainInformationHomeCheck, new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                IntentManager.getInstance().goApplicationForm(activity, mission, campainInformationHomeCheck != null, campainInformationHomeCheck);
            }
        });

        missionExtensionDialogFragment.show(fm, "missionExtensionDialogFragment");
    }

    /**
     * altertId is empty for a voluntary drop and holds the report id when the drop follows a
     * report. On success, the screen closes with RESULT_OK.
     */
    private void leftMission(String altertId) {
        uiUtils.showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.leftMission(mission.getId(), altertId, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                uiUtils.dismissProgressDialog();
                if (rocketpinError.ifNotError()) {
                    refreshMissions = true;
                    onBack();
                } else {
                    uiUtils.showErrorDialog(rocketpinError);
                }
            }
        });
    }

    /**
     * On success, the mission is removed from the singleton's store, because the user is now an
     * applicant rather than its holder. The dialog that follows sends the user home.
     */
    private void applyMission() {
        uiUtils.showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.applyMission(mission.getId(), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                uiUtils.dismissProgressDialog();
                if (rocketpinError.ifNotError()) {
                    refreshMissions = true;
                    showSuccessApply();
                    Rocketpin.getInstance().deleteMission(activity, mission.getId());
                } else {
                    uiUtils.showErrorDialog(rocketpinError);
                }
            }
        });
    }

    private void takeMissionOld() {
        String[] param;
        param = new String[2];
        param[0] = mission.getId();
        param[1] = "take_on";

        PutMissionThread putMissionThread = new PutMissionThread(activity, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                uiUtils.dismissProgressDialog();
                if (rocketpinError.ifNotError()) {
                    refreshMissions = true;
                    updateMissionState("taken");
                    Rocketpin.getInstance().addEpochTakeMission(activity, mission.getId());
                    Rocketpin.getInstance().setUpdateMap(true);
                    try {
                        showTakenDialog(mission.getCampainType());
                    } catch (Exception e) {
                        ErrorLog.getInstance().display("showTakenDialog", e);
                    }

                    activateNotification();
                } else {
                    uiUtils.showErrorDialog(rocketpinError);
                }
            }
        });
        putMissionThread.execute(param);
    }

    /**
     * Sends "take_on" for the current mission. On success, home-check and extension missions are
     * fetched again, which also rebuilds the instructions with their extension data. The state
     * becomes "taken" both locally and in the singleton, addEpochTakeMission records the mission,
     * the map is flagged for update, and the release reminder is scheduled.
     */
    private void takeMission() {
        uiUtils.showProgressDialog();

        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.putMission(mission.getId(), "take_on", new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                uiUtils.dismissProgressDialog();
                if (rocketpinError.ifNotError()) {
                    if (mission.isHomeCheck() || campain.isHasExtension()) {
                        getMission(mission.getId());
                    }
                    refreshMissions = true;
                    updateMissionState("taken");
                    Rocketpin.getInstance().addEpochTakeMission(activity, mission.getId());
                    Rocketpin.getInstance().setUpdateMap(true);

                    try {
                        showTakenDialog(mission.getCampainType());
                    } catch (Exception e) {
                        ErrorLog.getInstance().display("showTakenDialog", e);
                    }

                    activateNotification();
                } else {
                    uiUtils.showErrorDialog(rocketpinError);
                }
            }
        });
    }

    private void showSuccessApply() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage("Has postulado a la misión, se notificará si has sido seleccionado para realizar la misión.");
        dialogConfig.setTextPositiveButton("Entendido");
        dialogConfig.setTitle("¡Felicidades!");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPositiveButtonPressed() {
                IntentManager.getInstance().goHome(activity);
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    /**
     * Acknowledging this dialog calls enableLocationManager, which asks for the location
     * permission again if it is still missing.
     */
    private void showPendingPermissionForLocation() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage("Para continuar con la misión, debes habilitar el permiso de geolocalización para el GPS");
        dialogConfig.setTextPositiveButton("Entendido");
        dialogConfig.setTitle("¡Atención!");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPositiveButtonPressed() {
                enableLocationManager();
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    /**
     * Shown only for campaigns where isRequiredRevel is true. Its button calls validateTraining,
     * so the user is sent straight to the training.
     */
    private void showDependentMissionDialog(String text) {
        if (campain.isRequiredRevel()) {
            DialogConfig dialogConfig = new DialogConfig(activity);
            dialogConfig.setPositiveButton(true);
            dialogConfig.setNegativeButton(false);
            dialogConfig.setNeutralButton(false);
            dialogConfig.setMessage("Para poder realizar esta misión debes completar un entrenamiento");
            dialogConfig.setTextPositiveButton(text);
            dialogConfig.setTitle("¡Atención!");

            uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onPositiveButtonPressed() {
                    validateTraining();
                }

                @Override
                public void onNegativeButtonPressed() {

                }

                @Override
                public void onNeutralButtonPressed() {

                }
            });
        }
    }

    /**
     * Surveys get no dialog, only the shake on the button. For other types, the time limit in
     * seconds is minutesToComplete × 60; for example, 45 minutes gives 2700, which
     * getCounterString formats. If the dialog cannot be created, the same text is shown as a
     * toast.
     */
    private void showTakenDialog(String type) {
        if (type.equals("survey")) {
            uiUtils.dismissProgressDialog();
            buttonPutMission.startAnimation(animationButton);
        } else {
            activity = this;
            DialogConfig dialogConfig = new DialogConfig(activity);
            dialogConfig.setPositiveButton(true);
            dialogConfig.setNegativeButton(false);
            dialogConfig.setNeutralButton(false);
            dialogConfig.setTextPositiveButton("Entendido");
            dialogConfig.setTitle("Misión Asignada");
            int time = Rocketpin.getInstance().getCampain(activity, mission.getCampainId()).getMinutesToComplete() * 60;
            String msj = "Tienes " + sharedMethods.getCounterString(time) + " para realizar la misión.";
            dialogConfig.setMessage(msj);

            try {
                uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onPositiveButtonPressed() {
                        uiUtils.dismissProgressDialog();
                        buttonPutMission.startAnimation(animationButton);
                    }

                    @Override
                    public void onNegativeButtonPressed() {

                    }

                    @Override
                    public void onNeutralButtonPressed() {

                    }
                });
            } catch (Exception e) {
                Toast.makeText(activity, msj, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Passes the mission id and the campaign's getMinutesToRelease value to
     * NotificationServiceManager.startBackground.
     */
    private void activateNotification() {
        NotificationServiceManager notificationServiceManager = new NotificationServiceManager(activity, mission.getId());
        int minutes = Rocketpin.getInstance().getCampain(activity, mission.getCampainId()).getMinutesToRelease();
        notificationServiceManager.startBackground(minutes);
    }

    /**
     * Repeats the location guard because this method is also reached from validateStatusTOC, the
     * verification result and startTakeMission, none of which check it. With coordinates, the
     * parameters are [id, "start_up", latitude, longitude]; without them, only [id, "start_up"].
     */
    private void startMission() {
        if (bestLocation == null && mission.isCaptureCoordenates()) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(activity, "Activa tu GPS para poder establer tu ubicación", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "Aún no se ha cargado tu ubicación", Toast.LENGTH_LONG).show();
            }
        } else {
            String[] param;

            if (mission.isCaptureCoordenates()) {
                param = new String[4];
            } else {
                param = new String[2];
            }

            param[0] = mission.getId();
            param[1] = "start_up";

            if (mission.isCaptureCoordenates()) {
                param[2] = String.valueOf(bestLocation.getLatitude());
                param[3] = String.valueOf(bestLocation.getLongitude());
            }

            try {
                uiUtils.showProgressDialog();
            } catch (Exception ignored) {
            }

            PutMissionThread putMissionThread = new PutMissionThread(activity, new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError rocketpinError, Object object) {
                    uiUtils.dismissProgressDialog();
                    if (rocketpinError.ifNotError()) {
                        refreshMissions = true;
                        updateMissionState("started");
                        // After a successful start, the flow continues exactly as in putMission's
                        // fallback branch: the extension dialog for home-check or extension
                        // missions, and the form otherwise.
                        if (mission.isHomeCheck() || campain.isHasExtension()) {
                            displayVerificationExtension();
                        } else {
                            IntentManager.getInstance().goApplicationForm(activity, mission, campainInformationHomeCheck != null, campainInformationHomeCheck);
                        }
                    } else {
                        uiUtils.showErrorDialog(rocketpinError);
                    }
                }
            });

            putMissionThread.execute(param);
        }
    }

    /**
     * Changes the button text to "init_mission" whatever state is passed in, and keeps the local
     * object and the singleton's copy in step.
     */
    private void updateMissionState(String missionState) {
        buttonPutMission.setText(dynamicsTexts.getText("init_mission"));
        mission.setState(missionState);
        Rocketpin.getInstance().updateMissionState(mission.getId(), missionState, activity);
    }

    /**
     * Recreates activity and sharedMethods, and registers the provider receiver that onPause
     * unregisters. Location updates start only if a provider is already on; otherwise the receiver
     * starts them when one is enabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
        sharedMethods = new SharedMethods(this);
        registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            enableLocationManager();
        } else {
            Toast.makeText(activity, "Activa tu GPS", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mGpsSwitchStateReceiver);
        // Stops the callbacks that enableLocationManager requested, so bestLocation is not updated
        // while the screen is paused.
        locationManager.removeUpdates(this);
        super.onPause();
    }

    /**
     * Requests updates at least 1000 ms and 1 m apart from each enabled provider. Both providers
     * feed onLocationChanged, so bestLocation holds whichever fix arrived last. Without
     * permission, the permission is requested instead, and a denial reported back shows
     * showPendingPermissionForLocation.
     */
    private void enableLocationManager() {
        if (marshMallowPermission.checkPermissionForGPS()) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            }
        } else {
            marshMallowPermission.requestPermissionForGPS();
        }
    }

    /**
     * The newest fix from either provider replaces the stored one, without comparing accuracy.
     */
    @Override
    public void onLocationChanged(Location loc) {
        bestLocation = loc;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Only "geo" missions load the map. The map is delivered asynchronously to onMapReady.
     */
    private void initMap() {
        if (mission != null) {
            if (mission.getCampainType().equals("geo")) {
                MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * The click listener is installed before the type check, and it opens the external map details
     * for the mission address. Gestures are turned off, so the embedded map stays a static preview
     * centred at zoom 15 on a single pin. A style that fails to parse or a missing style resource
     * is logged, and the map keeps its default look.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                IntentManager.getInstance().goMapsDetails(activity, mission.getAddress().getLatitude(), mission.getAddress().getLongitude(), mission.getAddress().getName());
            }
        });

        if (mission != null) {
            if (mission.getCampainType().equals("geo")) {
                map = googleMap;
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                try {
                    boolean success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));

                    if (!success) {
                        ErrorLog.getInstance().display("MapsActivityRaw Style parsing failed", null);
                    }
                } catch (Resources.NotFoundException e) {
                    ErrorLog.getInstance().display("MapsActivityRaw Can't find style", e);
                }

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(mission.getAddress().getLatitude(), mission.getAddress().getLongitude()));
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(new SharedMethods(activity).getCustomVectorDrawable(R.drawable.ic_pin, 40, 40, R.style.AccentScene)));
                map.addMarker(markerOptions);

                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mission.getAddress().getLatitude(), mission.getAddress().getLongitude()), 15));
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Code 8000 carries the identity verification
     * outcome. Code 9000 returns from the picker opened by goUpdateHeadquarterActivity, and any
     * error while reading its extras is logged rather than thrown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        switch (requestCode) {
            case 8000:
                if (resultCode == Activity.RESULT_OK) {
                    verificationResultHandler(result);
                }
                break;
            case 9000:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Bundle extras = result.getExtras();
                        double latitude = extras.getDouble("lat", 0);
                        double longitude = extras.getDouble("lng", 0);
                        updateHeadquarter(latitude, longitude);
                    } catch (Exception e) {
                        ErrorLog.getInstance().display("update headquarter", e);
                    }

                }
                break;
        }
    }

    /**
     * Request code 2 is the one whose grant calls validateChecks again, so the interrupted take or
     * start resumes. Codes 4 and 5 are handled the same way: a denial shows the pending location
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length == 0) {
                    Toast.makeText(activity, "Debes habilitar el permiso para el almacenamiento externo!", Toast.LENGTH_LONG).show();
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        validateChecks();
                    } else {
                        // A denial asks again right away while the system still allows asking;
                        // otherwise only a toast is shown.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            marshMallowPermission.requestPermissionForExternalStorage();
                        } else {
                            Toast.makeText(activity, "Debes habilitar el permiso para el almacenamiento externo!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 4:
                if (grantResults.length == 0) {
                    Toast.makeText(activity, "Debes habilitar el permiso de geolocalización para el GPS!", Toast.LENGTH_LONG).show();
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        showPendingPermissionForLocation();
                    }
                }
                break;
            case 5:
                if (grantResults.length == 0) {
                    Toast.makeText(activity, "Debes habilitar el permiso de geolocalización para el GPS!", Toast.LENGTH_LONG).show();
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        showPendingPermissionForLocation();
                    }
                }
                break;
        }
    }

    /**
     * The toolbar's up arrow goes through onBack, so the result flag is set the same way as with
     * the system back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * RESULT_OK is set only when something changed on the server; otherwise the activity keeps its
     * default result. If the superclass back handling throws, the activity is finished directly.
     */
    private void onBack() {
        Intent returnIntent = new Intent();
        if (refreshMissions) {
            setResult(Activity.RESULT_OK, returnIntent);
        }
        try {
            super.onBackPressed();
        } catch (Exception e) {
            activity.finish();
        }
    }

    /**
     * When the face-vs-face frequency is "mission", the face status is forced to "partial", so
     * that check is never "confirmed" and verification runs before every start. The mission starts
     * only when both the document and the face status are "confirmed" and isSignDoc is false.
     * Every other combination opens verification with the "before_start_up" trigger.
     */
    private void validateStatusTOC() {
        uiUtils.showProgressDialog();
        rocketpinAPI.statusTOC(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                uiUtils.dismissProgressDialog();
                if (rocketpinError.ifNotError()) {
                    TOC toc = (TOC) object;

                    if (mission.getFaceVsFaceFrequency().equals("mission")) {
                        toc.setFaceVsFaceStatus("partial");
                    }

                    if (toc.getFaceVsDocStatus() != null && toc.getFaceVsDocStatus().equals("confirmed")) {
                        if (toc.getFaceVsFaceStatus() != null && toc.getFaceVsFaceStatus().equals("confirmed")) {
                            if (isSignDoc()) {
                                IntentManager.getInstance().goVerificateUserForResult(activity, mission, toc, "before_start_up");
                            } else {
                                startMission();
                            }
                        } else {
                            IntentManager.getInstance().goVerificateUserForResult(activity, mission, toc, "before_start_up");
                        }
                    } else {
                        IntentManager.getInstance().goVerificateUserForResult(activity, mission, toc, "before_start_up");
                    }
                } else {
                    uiUtils.showErrorDialog(rocketpinError);
                }
            }
        });
    }

    /**
     * Returns true as soon as one signature document is unsigned and triggered "before_start_up".
     * An empty document list returns false.
     */
    private boolean isSignDoc() {
        for (Document document : mission.getDocuments()) {
            if (document.isSignature()) {
                if (!document.isAlreadySigned() && document.getTriggerAction().equals("before_start_up")) {
                    return true;
                }
            }
        }

        return false;
    }

    private void verificationResultHandler(Intent result) {
        if (result != null) {
            // 1: verified, 2: validation still pending, 3: signature still pending
            int verificateResult = result.getIntExtra("verificate_result", 0);
            // A missing extra reads as 0, which matches no case, and nothing happens.
            switch (verificateResult) {
                // A successful verification resumes the step that was interrupted, based on the
                // current state: "initial" is taken, "taken" is started, and anything else opens
                // the form.
                case 1:
                    if (mission.getState().equals("initial")) {
                        takeMission();
                    } else if (mission.getState().equals("taken")) {
                        startMission();
                    } else {
                        IntentManager.getInstance().goApplicationForm(this, mission, campainInformationHomeCheck != null, campainInformationHomeCheck);
                    }
                    break;
                case 2:
                    incompleteVerification(getString(R.string.verificate_user_act_dialog_failed_verification_message_start_valid), true);
                    break;
                case 3:
                    incompleteVerification(getString(R.string.verificate_user_act_dialog_failed_verification_message_start_sign), false);
                    break;
            }
        }
    }

    /**
     * isCloseMission decides what the button does. When it is true (pending validation),
     * acknowledging the dialog continues through startTakeMission. When it is false (pending
     * signature), the dialog only closes.
     */
    private void incompleteVerification(String text, final boolean isCloseMission) {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage(text);
        dialogConfig.setTextPositiveButton(getString(R.string.verificate_user_act_dialog_pending_positive_button));
        dialogConfig.setTitle(getString(R.string.verificate_user_act_dialog_pending_verification_title));

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPositiveButtonPressed() {
                if (isCloseMission) {
                    startTakeMission();
                }
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    /**
     * Uses the same state dispatch as a successful verification, so a user whose validation is
     * still pending can take or start the mission.
     */
    private void startTakeMission() {
        if (mission.getState().equals("initial")) {
            takeMission();
        } else if (mission.getState().equals("taken")) {
            startMission();
        } else {
            IntentManager.getInstance().goApplicationForm(this, mission, campainInformationHomeCheck != null, campainInformationHomeCheck);
        }
    }
    private void initDependentUI() {

    }
}
