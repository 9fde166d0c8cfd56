/*
 * Drives a multi-page questionnaire for one mission. It loads the form definition either from a
 * barcode lookup or from a background request, builds one pager fragment per page, and routes
 * answers, dependency show/hide actions and activity results between those fragments. Answers live
 * in the FormManagerSingleTone save content, are written to shared preferences on every pause, and
 * are serialised into an ApplicationFormRequest on submit. Submission checks completeness and, for
 * missions that capture coordinates, the distance to the target point. It then sends the form,
 * uploads images and any audio, and closes the mission, or in barcode mode records the audited
 * faldon and periodically sends counters. Location updates and an optional audio recording run
 * alongside while the activity is in the foreground.
 */
package com.lanvaria.myseryshop492187.activities.applicationform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.ViewPagerAdapter;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.fragments.ApplicationFormFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.MissionExtensionDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.interfaces.FragmentApplicationFormLifeCycle;
import com.lanvaria.myseryshop492187.managers.BarcodeManager;
import com.lanvaria.myseryshop492187.managers.FirebaseDatabaseManager;
import com.lanvaria.myseryshop492187.models.ApplicationFormRequest;
import com.lanvaria.myseryshop492187.models.AudioError;
import com.lanvaria.myseryshop492187.models.CampainInformation;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.Document;
import com.lanvaria.myseryshop492187.models.ImageError;
import com.lanvaria.myseryshop492187.models.ImageUrl;
import com.lanvaria.myseryshop492187.models.IncompletePage;
import com.lanvaria.myseryshop492187.models.KeysActions;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.SMUCategory;
import com.lanvaria.myseryshop492187.models.SMUCounterMetadata;
import com.lanvaria.myseryshop492187.models.SaveContent;
import com.lanvaria.myseryshop492187.models.Shirttail;
import com.lanvaria.myseryshop492187.models.TOC;
import com.lanvaria.myseryshop492187.models.ViewKeys;
import com.lanvaria.myseryshop492187.models.dynamicsView.ApplicationFrom;
import com.lanvaria.myseryshop492187.models.dynamicsView.Dependency;
import com.lanvaria.myseryshop492187.models.request.FaldonNotFound;
import com.lanvaria.myseryshop492187.models.request.FaldonRepeatedRequest;
import com.lanvaria.myseryshop492187.models.request.FormRequest;
import com.lanvaria.myseryshop492187.models.request.SMUCategoryRequest;
import com.lanvaria.myseryshop492187.models.request.SMUCountersRequest;
import com.lanvaria.myseryshop492187.network.AudioRecordsUploaderThread;
import com.lanvaria.myseryshop492187.network.GetApplicationFormThread;
import com.lanvaria.myseryshop492187.network.ImageUploaderThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.PutMissionThread;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.network.UploadAudioRecordsThread;
import com.lanvaria.myseryshop492187.service.MissionUploaderService;
import com.lanvaria.myseryshop492187.ui.BlurredImage;
import com.lanvaria.myseryshop492187.ui.MessageDialogs;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;
import com.lanvaria.myseryshop492187.utils.FormManagerSingleTone;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.OnFinishListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;
import com.viewpagerindicator.CirclePageIndicator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationListener so the location manager reports straight into onLocationChanged.
 * Implements ApplicationFormComunicator so pager fragments can call back for page changes,
 * dependency lookups, visibility updates, completeness checks and submission.
 */
public class ApplicationFormActivity extends AppCompatActivity implements LocationListener, ApplicationFormComunicator {
    private static final String TAG = ApplicationFormActivity.class.getSimpleName();
    private MarshMallowPermission marshMallowPermission;
    private SharedMethods sharedMethods;
    private UIUtils uiUtils;
    private Activity activity;
    private ApplicationFrom applicationFrom;
    private BlurredImage blurredImage;
    private DynamicsTexts dynamicsTexts;
    /**
     * Read from the launching intent. When true, recording is requested once the form has loaded,
     * and the recordings are uploaded after a successful mission send.
     */
    private boolean recordAudio = false;
    private MediaRecorder mRecorder = null;
    private File audioRecord = null;
    /**
     * Set only once MediaRecorder.prepare has succeeded. Back, submit and force close check it
     * before stopping the recorder.
     */
    private boolean recording = false;
    /**
     * Tracks whether mGpsSwitchStateReceiver is registered. onResume registers it only when
     * location permission is held, and unregistering a receiver that is not registered throws.
     */
    private boolean gpsReceiverRegistered = false;
    /**
     * Index of the last page accepted as current. Hidden pages never become lastPosition, and
     * submit and force close pause the fragment at this index before reading answers.
     */
    int lastPosition = 0;
    /**
     * Latest fix from either provider, null until the first update arrives. Submit measures it
     * against lat/lng, and closeMission sends its coordinates.
     */
    private Location bestLocation = null;
    private LocationManager locationManager;
    /**
     * Per-page lists of pending show/hide actions for fragments that could not take them yet,
     * looked up by page key. Created lazily by getViewKeysCache.
     */
    private ArrayList<ViewKeys> viewKeysCache;
    /**
     * Target point from the intent. It is put into a Location and measured against bestLocation
     * before a capturing mission may be submitted.
     */
    private double lat = 0;
    private double lng = 0;
    private CirclePageIndicator circleIndicator;
    private ViewPager viewPager;
    private Mission mission;
    /**
     * Epoch seconds of the last intermediate send. Starting at 0 makes the first page change
     * always send.
     */
    long lastSentToApi = 0;
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * A non-empty value switches the activity into barcode mode. Storage keys get the code
     * appended, back returns to the scan list without asking, and a successful send records an
     * audited faldon instead of closing the mission.
     */
    String barCode = "";
    private ViewPagerAdapter viewPagerAdapter;
    private String missionId;
    private String campainType = "";
    /**
     * Captured when the activity object is created. It serves as the faldon's start time in
     * saveFaldonAudited.
     */
    private long epochInit = System.currentTimeMillis() / 1000;
    private String formBuilderId = "";
    private RocketpinAPI rocketpinAPI;
    /**
     * Built only when the intent flags a home check. The same branch shows the floating button
     * that opens the extension dialog with this information.
     */
    private CampainInformation campainInformationHomeCheck = null;
    /**
     * View that had focus when the activity paused. onResume gives it focus again if it can still
     * take it.
     */
    private View mPreviousView = null;
    /**
     * Button handed in by the submitting fragment. Every blocked or failed submit can make it
     * clickable again through enbaleButton.
     */
    private View buttonFinish = null;
    private ArrayList<String> uploadedImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_form);
        activity = this;
        marshMallowPermission = new MarshMallowPermission(this);
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(this);
        sharedMethods.setCrashlyticsInfo();
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        sharedPreferencesManager = new SharedPreferencesManager();
        rocketpinAPI = new RocketpinAPI(activity);
        blurredImage = new BlurredImage(activity);
        dynamicsTexts = new DynamicsTexts(activity);
        // initUI must run before getData. The barcode path in getData builds the pager
        // synchronously and needs viewPager, its adapter and the indicator to exist.
        initUI();
        setActionBar("Formulario");
        getData();

        // Assigned after getData but before onResume, which is where the provider checks and
        // location updates first use it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The force-close broadcast arrives through the local broadcast manager and is
        // unregistered in onDestroy. The receiver acts only when the sent form id matches the
        // loaded one.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(broadcastReceiver, new IntentFilter("com.lanvaria.myseryshop492187.activities.forcecloce"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }

    /**
     * Checks the record permission first and then storage, asking for whichever is missing.
     * onRequestPermissionsResult calls this again after each grant, so the two prompts can follow
     * each other before recording starts.
     */
    private void audioRecord(){
        if (marshMallowPermission.checkPermissionForRecord()) {
            if (marshMallowPermission.checkPermissionForExternalStorage()) {
                try {
                    // The file goes under the app's external files directory plus the audio_url
                    // resource path. mkdirs leaves an existing folder as it is.
                    String folderpath = activity.getExternalFilesDir(null).getAbsolutePath();
                    File directory = new File(folderpath + activity.getResources().getString(R.string.audio_url));
                    directory.mkdirs();
                    long epoch = System.currentTimeMillis() / 1000;

                    // Names are unique per mission, form and second. For example, mission 42 and
                    // form 7 at epoch 1000 give audiorecord-42-7-1000.amr. The .amr suffix matches
                    // the AMR_NB format set in startRecording.
                    String path = "audiorecord-" + missionId + "-" + applicationFrom.getId() + "-" + Long.toString(epoch) + ".amr";

                    audioRecord = new File(directory, path);
                    // A leftover file with the same name is removed so the recorder writes to a
                    // fresh file.
                    if (audioRecord.exists()) {
                        audioRecord.delete();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    ErrorLog.getInstance().display("audioRedord",e);
                    // Any failure while preparing the path stops here, before startRecording,
                    // which needs audioRecord to point at a file.
                    return;
                }

                startRecording();
            }else{
                marshMallowPermission.requestPermissionForExternalStorage();
            }
        }else{
            marshMallowPermission.requestPermissionForRecord();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Styles the action bar each time it is called. initViewPager calls it again to replace the
     * title set in onCreate.
     */
    private void setActionBar(String title) {
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(activity.getResources().getColor(R.color.primary_dark)));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(null);
    }

    /**
     * Reads the launch extras, then picks how to load the form. A non-empty barcode wins over a
     * form builder id, and with neither the activity closes at once.
     */
    private void getData() {
        Bundle bundle = getIntent().getExtras();
        // Reset before the extras are read so barCode is never null. back, saveContentToStorage
        // and sendForm call methods on it even when there were no extras.
        barCode = "";
        if (bundle != null) {
            formBuilderId = bundle.getString("formBuilderId", "");
            recordAudio = bundle.getBoolean("recordAudio", false);
            // Without extras nothing is loaded and finish is called, so missionId is only used
            // after this default has applied.
            missionId = bundle.getString("missionId", "0");
            campainType = bundle.getString("campainType", "");
            lat = bundle.getDouble("lat", 0);
            lng = bundle.getDouble("lng", 0);
            barCode = bundle.getString("barCode", "");
            boolean isHomeCheck = bundle.getBoolean("isHomeCheck", false);
            if (isHomeCheck) {
                campainInformationHomeCheck = new CampainInformation();
                campainInformationHomeCheck.setTitle(bundle.getString("homeCheckTitle", ""));
                campainInformationHomeCheck.setBody(bundle.getString("homeCheckBody", ""));
                campainInformationHomeCheck.setAttachmentUrl(bundle.getString("AttachmentUrl", ""));
                campainInformationHomeCheck.setHyperlinkUrl(bundle.getString("HyperlinkUrl", ""));
                campainInformationHomeCheck.setType("");

                // The HyperlinkUrls extra is read as a serializable list. Its entries are appended
                // to the list the CampainInformation already holds.
                List hyperlinkUrls = (List) getIntent().getSerializableExtra("HyperlinkUrls");
                campainInformationHomeCheck.getHyperlinkUrls().addAll(hyperlinkUrls);

                setFloatingButton();
            }
            // Publishes missionId on the Rocketpin singleton before any loading starts.
            Rocketpin.getInstance().setCurrentMissionId(missionId);
        }

        if (barCode.length() > 0) {
            getBarCodeApplicationForm(barCode);
        } else if (formBuilderId.length() > 0) {
            getApplicationForm(formBuilderId);
        } else {
            finish();
        }

    }

    /**
     * Shown only for home-check missions. A tap opens the extension dialog with the home-check
     * information.
     */
    private void setFloatingButton() {
        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setVisibility(View.VISIBLE);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayVerificationExtension();
            }
        });
    }


    /**
     * Barcode mode loads the form synchronously through BarcodeManager. The answer store is keyed
     * by missionId + barCode, the same key saveContentToStorage writes under, so answers for one
     * scanned code stay apart from the mission's own form.
     */
    private void getBarCodeApplicationForm(String barCode) {
        FormManagerSingleTone.getInstance().setApplicationFrom(activity, missionId + barCode);
        uiUtils.showProgressDialog();
        applicationFrom = new BarcodeManager(activity).getApplicationForm(barCode);
        // A null form means nothing could be loaded for this code, so the user is told and the
        // activity closes.
        if (applicationFrom != null) {
            initViewPager();
            uiUtils.dismissProgressDialog();
        } else {
            Toast.makeText(activity, "No se ha podido cargar el formulario", Toast.LENGTH_LONG).show();
            finish();
        }
    }


    private void initUI() {
        viewPager = findViewById(R.id.viewPager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circleIndicator.setFillColor(getResources().getColor(R.color.accent));
        circleIndicator.setStrokeColor(getResources().getColor(R.color.secondary_text));
        circleIndicator.setStrokeWidth(1f);
        final float density = getResources().getDisplayMetrics().density;
        // The radius scales with screen density; for example, 4 dp becomes 12 px at density 3.
        circleIndicator.setRadius(4 * density);
    }

    /**
     * Fetches the form for formBuilderId on a background thread and continues in the callback.
     * Scan forms are stored as the maestra and hand over to the scan mission list. Other forms get
     * their answer store keyed by missionId and the pager built.
     */
    private void getApplicationForm(String formBuilderId) {

        uiUtils.showProgressDialog();
        new GetApplicationFormThread(activity, missionId, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                // Any error leaves the pager empty and shows a dialog whose only button returns
                // home.
                if (rocketpinError.ifNotError()) {
                    applicationFrom = (ApplicationFrom) object;
                    if (applicationFrom.isScan()) {
                        Rocketpin.getInstance().setMaestra(activity, applicationFrom);
                        IntentManager.getInstance().goScanMissionList(activity, missionId);
                        finish();
                    } else {
                        FormManagerSingleTone.getInstance().setApplicationFrom(activity, missionId);
                        initViewPager();
                        if (!campainType.equals("survey")) {
                            showTimeDialog();
                        }
                    }
                    // Recording is requested only after the form is known, because the file name
                    // includes applicationFrom's id.
                    if (recordAudio) {
                        audioRecord();
                    }

                } else {
                    showErrorFormComponent();
                }

                // The progress dialog shown before the request is dismissed on every outcome here.
                uiUtils.dismissProgressDialog();
            }
        }).execute(formBuilderId);
    }

    /**
     * Error dialog for a failed form load. Confirming goes home and closes this activity; the
     * other callbacks do nothing.
     */
    private void showErrorFormComponent() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage("Ocurrio un error al cargar los datos del formulario");
        dialogConfig.setTextPositiveButton(getString(R.string.verificate_user_act_dialog_pending_positive_button));
        dialogConfig.setTitle(getString(R.string.verificate_user_act_dialog_pending_verification_title));

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                IntentManager.getInstance().goHome(activity);
                activity.finish();
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    /**
     * Creates one ApplicationFormFragment per form page. Each fragment gets only its index, the
     * skip page, the page count and a last-page flag. It receives its page JSON later through
     * onResumeFragment when the page is selected.
     */
    private void initViewPager() {
        for (int i = 0; i < applicationFrom.getViewPageApplicationFroms().size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            bundle.putInt("skipFromPage", applicationFrom.getSkipFromPage());
            bundle.putInt("size", applicationFrom.getViewPageApplicationFroms().size());
            // With 3 pages, only i = 2 gets isLastPosition true.
            bundle.putBoolean("isLastPosition", applicationFrom.getViewPageApplicationFroms().size() - 1 == i);
            ApplicationFormFragment applicationFormFragment = new ApplicationFormFragment();
            applicationFormFragment.setArguments(bundle);
            viewPagerAdapter.addFragment(applicationFormFragment, applicationFrom.getViewPageApplicationFroms().get(i).getName());
        }
        viewPager.setAdapter(viewPagerAdapter);
        circleIndicator.setViewPager(viewPager);
        // Attached to the indicator rather than to the pager. Once setViewPager is called, the
        // indicator holds the pager's listener slot and forwards page events here.
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("onPageScrolled Position ->", position + "");
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected position ->", position + "");

                // Every selection serialises the page model again with Gson. The fragment
                // therefore always gets the page's current state, including visibility changed
                // through updateFormVisivility.
                FragmentApplicationFormLifeCycle fragment = (FragmentApplicationFormLifeCycle) viewPagerAdapter.getItem(position);
                Gson gson = new Gson();
                String jsonData = gson.toJson(applicationFrom.getViewPageApplicationFroms()
                        .get(position));

                fragment.onResumeFragment(activity, jsonData);

                // Leaving a page pauses its fragment and triggers a throttled intermediate send of
                // all answers. Reselecting the same page does neither.
                if (lastPosition != position) {
                    ((FragmentApplicationFormLifeCycle) viewPagerAdapter.getItem(lastPosition)).
                            onPauseFragment();
                    sendCurrentPageToApi();
                }

                // Hidden pages are skipped in the direction of the swipe
                if (position + 1 < applicationFrom.getViewPageApplicationFroms().size() && position - 1 >= 0) {
                    // Calling setCurrentItem from here fires onPageSelected again for the new page,
                    // which records that page as lastPosition, so this call must not overwrite it.
                    if (!applicationFrom.getViewPageApplicationFroms().get(position).isVisible()) {
                        Log.e("lastPosition -> ", " " + lastPosition);
                        Log.e("currentPosition -> ", " " + position);
                        // Direction comes from lastPosition. Moving from page 1 to hidden page 2
                        // of 5 jumps on to 3, while moving from 3 back to hidden page 2 jumps to
                        // 1.
                        if (lastPosition < position) {
                            viewPager.setCurrentItem(position + 1);
                        } else {
                            viewPager.setCurrentItem(position - 1);
                        }
                        return;
                    }
                } else {
                    // Only the first and last positions reach this branch, since every other valid
                    // position passes the check above. A hidden first or last page sends the user
                    // back to the page they came from.
                    if (!applicationFrom.getViewPageApplicationFroms().get(position).isVisible()) {
                        viewPager.setCurrentItem(lastPosition);
                        return;
                    }
                }

                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("onPageScrollStateChanged state ->", state + "");
            }
        };
        circleIndicator.setOnPageChangeListener(pageChangeListener);
        uiUtils.dismissProgressDialog();
        setActionBar("rocketpin");

        // Posted so it runs after layout. The pager does not report its initial page to the
        // listener, so this first call gives page 0 its JSON.
        circleIndicator.post(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    /**
     * Lets a fragment move the pager. The listener above still applies, so a hidden target page is
     * skipped.
     */
    @Override
    public void changeViewPage(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Offers every activity result to each fragment in the adapter before the activity's own
     * handling. A fragment that throws is logged, and the remaining fragments still get the
     * result.
     */
    private void resultFragment(int requestCode, int resultCode, Intent data) {
        if(viewPagerAdapter!=null) {
            for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
                try {
                    FragmentApplicationFormLifeCycle fragment = (FragmentApplicationFormLifeCycle) viewPagerAdapter.getItem(i);
                    fragment.onFragmentResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    ErrorLog.getInstance().display("resultFragment",e);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        resultFragment(requestCode, resultCode, data);
        // The activity's own handling runs only for RESULT_OK; other results reach the fragments
        // only.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // gallery
                case Cons.GALLERY_REQUEST:
                    try {
                        // Decodes the picked image's URI and hands the bitmap to BlurredImage.
                        blurredImage.getDataFromImageBitmap(sharedMethods.decodeUri(activity, data.getData(), false));
                    } catch (Exception e) {
                        Log.e("ActivityResult", "Error parse image");
                        Log.e(TAG, e.getMessage(), e);
                        ErrorLog.getInstance().display(TAG, e);
                    }
                    break;
                // camera
                case Cons.CAMERA_REQUEST:
                    try {
                        FirebaseDatabaseManager.getInstance(activity).logDebug(TAG, "onActivityResult -> : CAMERA_REQUEST: " + Rocketpin.getInstance().getCameraUri());
                        // The camera output URI is kept on the Rocketpin singleton, not in the
                        // returned intent. A null URI only shows a toast.
                        if (Rocketpin.getInstance().getCameraUri() != null) {
                            blurredImage.getDataFromImageBitmap(sharedMethods.decodeUri(activity, Rocketpin.getInstance().getCameraUri(), false));
                        } else {
                            Toast.makeText(activity, "No se pudo cargar la imagen", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("ActivityResult", "Error parse image");
                        Log.e(TAG, e.getMessage(), e);
                        ErrorLog.getInstance().display(TAG, e);
                    }
                    break;
                // camera thumbnail
                case Cons.CAMERA_REQUEST2:
                    try {
                        // This request returns the picture as a bitmap in the "data" extra instead
                        // of as a file.
                        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                        blurredImage.getDataFromImageBitmap(thumbnail);
                    } catch (Exception e) {
                        Log.e("ActivityResult", "Error parse image");
                        Log.e(TAG, e.getMessage(), e);
                        ErrorLog.getInstance().display(TAG, e);
                    }
                    break;
                // user verification
                case 8000:
                    try {
                        // verificationResultHandler reads "verificate_result" from the returned
                        // intent and ignores a null intent.
                        verificationResultHandler(data);
                    } catch (Exception e) {
                        Log.e("ActivityResult", "Error parse image");
                        Log.e(TAG, e.getMessage(), e);
                        ErrorLog.getInstance().display(TAG, e);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow goes through the same back flow as the hardware back key. Every
        // menu item is reported as handled.
        if (id == android.R.id.home) {
            back();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // In mission mode, leaving needs confirmation, which stops any recording and goes home. In
        // barcode mode the user returns to the scan mission list at once, without a prompt.
        if (barCode.equals("")) {

            activity = this;
            DialogConfig dialogConfig = new DialogConfig(activity);
            dialogConfig.setTitle(dynamicsTexts.getText("exit_mission_title"));
            dialogConfig.setPositiveButton(true);
            dialogConfig.setNegativeButton(true);
            dialogConfig.setNeutralButton(false);
            dialogConfig.setMessage(dynamicsTexts.getText("exit_mission_message"));

            uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
                @Override
                public void onPositiveButtonPressed() {
                    if (recording) {
                        stopRecording();
                    }
                    IntentManager.getInstance().goHome(activity);
                    activity.finish();
                }

                @Override
                public void onNegativeButtonPressed() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onNeutralButtonPressed() {

                }
            });
        } else {
            IntentManager.getInstance().goScanMissionList(activity, missionId);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Fragments are paused before saveContentToStorage runs. Submit and forceClose keep the
        // same order, calling onPauseFragment before reading answers.
        mPreviousView = getCurrentFocus();
        try {
            if(viewPagerAdapter!= null) {
                for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
                    ((FragmentApplicationFormLifeCycle) viewPagerAdapter.getItem(i)).onPauseFragment();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display(TAG, e);
        }
        saveContentToStorage();
        // Location updates stop while paused, and onResume requests them again.
        locationManager.removeUpdates(this);
        if (gpsReceiverRegistered) {
            unregisterReceiver(mGpsSwitchStateReceiver);
            gpsReceiverRegistered = false;
        }
        super.onPause();
    }

    /**
     * The storage key must match the one given to FormManagerSingleTone when the form loaded:
     * missionId + barCode in barcode mode, missionId otherwise.
     */
    private void saveContentToStorage() {
        if (barCode.length() > 0) {
            sharedPreferencesManager.saveContents(activity, FormManagerSingleTone.getInstance().getSaveContent(), missionId + barCode);
        } else {
            sharedPreferencesManager.saveContents(activity, FormManagerSingleTone.getInstance().getSaveContent(), missionId);
        }
    }

    /**
     * True when at least one dependency is triggered by the form object with this key.
     */
    @Override
    public boolean containsDependency(String name) {
        boolean contains = false;
        ArrayList<Dependency> dependencies = applicationFrom.getDependencies();
        for (int i = 0; i < dependencies.size(); i++) {
            if (dependencies.get(i).getFormObjectKey().equals(name)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public ArrayList<Dependency> getDependencies(String name) {
        ArrayList<Dependency> dependencies = new ArrayList<>();
        ArrayList<Dependency> dependencyArrayList = applicationFrom.getDependencies();
        for (int i = 0; i < dependencyArrayList.size(); i++) {
            if (dependencyArrayList.get(i).getFormObjectKey().equals(name)) {
                dependencies.add(dependencyArrayList.get(i));
            }
        }
        return dependencies;
    }

    /**
     * The key is an answer key followed by an object key. The inner break ends only the answer
     * loop, so when several dependencies match, the last one decides. Conditional 1 gives false,
     * any other value gives true, and no match leaves true. For example, answer "a" on object "q"
     * with conditional 1 makes isMatch("aq") false.
     */
    @Override
    public boolean isMatch(String key) {
        ArrayList<Dependency> dependencies = applicationFrom.getDependencies();
        boolean isSelect = true;

        for (int i = 0; i < dependencies.size(); i++) {
            for (int x = 0; x < dependencies.get(i).getFormAnswerKey().size(); x++) {
                String formAnswerKey = dependencies.get(i).getFormAnswerKey().get(x)
                        + dependencies.get(i).getFormObjectKey();
                if (formAnswerKey.equals(key)) {
                    if (dependencies.get(i).getFormConditional() == 1) {
                        isSelect = false;
                    } else {
                        isSelect = true;
                    }
                    break;
                }
            }
        }
        return isSelect;
    }

    /**
     * For every component on every page, looks the component's key up in activate first, and in
     * gone only if it was not found there. It then shows (action 1) or hides (action 0) the
     * component through uiViews. Matched entries are removed from the lists passed in, so each
     * listed key acts on one component, and a key in both lists is shown.
     */
    public void updateViews2(ArrayList<String> activate, ArrayList<String> gone) {

        for (int x = 0; x < applicationFrom.getViewPageApplicationFroms().size(); x++) {
            for (int i = 0; i < applicationFrom.getViewPageApplicationFroms().get(x).getViewComponents().size(); i++) {
                String key = "";
                for (int j = 0; j < activate.size(); j++) {
                    if (applicationFrom.getViewPageApplicationFroms().get(x).getViewComponents().get(i).getKey().equals(activate.get(j))) {
                        key = activate.get(j);
                        // The break right after the removal means the shifted indices are never
                        // visited.
                        activate.remove(j);
                        break;
                    }
                }
                int action = 1;
                if (key.length() == 0) {
                    action = 0;
                    for (int j = 0; j < gone.size(); j++) {
                        if (applicationFrom.getViewPageApplicationFroms().get(x).getViewComponents().get(i).getKey().equals(gone.get(j))) {
                            key = gone.get(j);
                            gone.remove(j);
                            break;
                        }
                    }
                }
                // Components named in neither list are left untouched.
                if (key.length() > 0) {
                    uiViews(key, x, action);
                }
            }
        }
    }

    /**
     * Turns answer keys into target component keys through the form dependencies, then applies
     * them. The parameters are reassigned to new lists, so the caller's own lists are not emptied
     * by updateViews2 here.
     */
    @Override
    public void updateChildrenView(ArrayList<String> activate, ArrayList<String> gone) {
        ArrayList<Dependency> dependencyArrayList = applicationFrom.getDependencies();
        gone = getGoneViewKeys(dependencyArrayList, gone);
        activate = getActivateViewKeys(dependencyArrayList, activate);
        updateViews2(activate, gone);
    }

    @Override
    public void updateChildrenViewNew(ArrayList<String> activate, ArrayList<String> gone) {
        updateViews2(activate, gone);
    }

    /**
     * In mission mode the mission is fetched again before anything is sent, so the location rule
     * uses its current capture flag. Barcode mode skips that step and sends at once.
     */
    @Override
    public void putApplicationForm(View buttonFinish) {
        this.buttonFinish = buttonFinish;
        if (barCode.length() == 0) {
            uiUtils.showProgressDialog();
            Rocketpin.getInstance().getMission(missionId, false, activity, new OnFinishListener() {
                @Override
                public void onFinish(Object object) {
                    mission = (Mission) object;
                    uiUtils.dismissProgressDialog();
                    if (mission != null) {
                        // Passes when coordinates are not captured, or when they are and a fix
                        // exists. Without a fix, the user is told either to turn on GPS or to wait
                        // for a location.
                        if (bestLocation != null && mission.isCaptureCoordenates() || !mission.isCaptureCoordenates()) {
                            float distance = 0;
                            Location newLocation = new Location("");
                            newLocation.setLatitude(lat);
                            newLocation.setLongitude(lng);

                            // Survey missions and missing fixes leave distance at 0, so they never
                            // fail the distance check.
                            if (!mission.getCampainType().equals("survey") && bestLocation != null) {
                                distance = bestLocation.distanceTo(newLocation);
                            }

                            // distanceTo is in metres. A fix 650 m from the target blocks a
                            // capturing mission, while exactly 500 m still passes.
                            if (!(distance <= 500) && mission.isCaptureCoordenates()) {
                                enbaleButton();
                                Toast.makeText(activity, "Para finalizar la misión debes estar en el lugar", Toast.LENGTH_SHORT).show();
                            } else {
                                ((FragmentApplicationFormLifeCycle) viewPagerAdapter.getItem(lastPosition)).
                                        onPauseFragment();
                                // The current page's fragment has just been paused, and only then
                                // are the answers read into the SaveContent.
                                SaveContent saveContent = new SaveContent();
                                saveContent.setId(applicationFrom.getId());
                                saveContent.setContent(getResponsedApplicationForm());
                                sendForm(saveContent);
                            }
                        } else {
                            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                enbaleButton();
                                Toast.makeText(activity, "Activa tu GPS para poder establer tu ubicación", Toast.LENGTH_LONG).show();
                            } else {
                                enbaleButton();
                                Toast.makeText(activity, "Aún no se ha cargado tu ubicación", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        enbaleButton();
                        Toast.makeText(activity, "Ha ocurrido un error", Toast.LENGTH_LONG).show();

                    }
                }
            });
        } else {
            uiUtils.showProgressDialog();

            ((FragmentApplicationFormLifeCycle) viewPagerAdapter.getItem(lastPosition)).
                    onPauseFragment();
            SaveContent saveContent = new SaveContent();
            saveContent.setId(applicationFrom.getId());
            saveContent.setContent(getResponsedApplicationForm());
            sendForm(saveContent);
        }
    }

    /**
     * Marks the scanned faldon with state 1, the time span from activity creation to now and the
     * current answers, then hands it to the Rocketpin singleton for this mission. getCounters
     * later counts state 1 faldons as public EANs.
     */
    private void saveFaldonAudited() {
        Shirttail shirttail = new BarcodeManager(activity).getFaldon(barCode);
        long epochEnd = System.currentTimeMillis() / 1000;
        shirttail.setTimeInit(epochInit);
        shirttail.setTimeEnd(epochEnd);
        shirttail.setState(1);
        SaveContent saveContent = new SaveContent();
        saveContent.setId(applicationFrom.getId());
        saveContent.setContent(getResponsedApplicationForm());
        shirttail.setSaveContent(saveContent);
        Rocketpin.getInstance().saveFaldonAudited(activity, shirttail, missionId);
    }

    /**
     * Changes only the model's visible flag for the page with this id. The pager acts on it the
     * next time a page is selected, when hidden pages are skipped.
     */
    @Override
    public void updateFormVisivility(String id, boolean visibility) {
        for (int i = 0; i < applicationFrom.getViewPageApplicationFroms().size(); i++) {
            if (applicationFrom.getViewPageApplicationFroms().get(i).getId().equals(id)) {
                applicationFrom.getViewPageApplicationFroms().get(i).setVisible(visibility);
            }
        }
    }

    /**
     * Appends the answers to the saved list of responded forms, persisting that list only in
     * mission mode, then decides whether to send. Without a skip page, any required blank answer
     * stops the send and points to the first gap. With a skip page, only the last page is checked.
     */
    private void sendForm(SaveContent saveContent) {

        ApplicationFormRequest applicationFormRequest = getFormRequestArray(saveContent.getContent());
        ArrayList<SaveContent> savedResponsedApplicationForm = sharedPreferencesManager.
                getSavedResponsedApplicationForm(activity);
        savedResponsedApplicationForm.add(saveContent);
        if (barCode.equals("")) {
            sharedPreferencesManager.saveResponsedApplicationForm(activity, savedResponsedApplicationForm);
        }

        // For example, skipFromPage 2 with a blank required answer on page 0 still sends if the
        // last page is complete, because only isPagesCompletes over the last page runs below.
        if (!applicationFormRequest.isComponentsCompleteds() && applicationFrom.getSkipFromPage() <= 0) {
            enbaleButton();
            uiUtils.dismissProgressDialog();
            MessageDialogs.incompleteData(activity, uiUtils);
            notificateIncompletePage(applicationFormRequest.getIncompletePages());
            return;
        }

        ArrayList<IncompletePage> isPagesComplets = new ArrayList<>();

        if (applicationFrom.getSkipFromPage() > 0) {
            isPagesComplets = isPagesCompletes(0, true);
        }

        if (isPagesComplets.isEmpty()) {
            if (recording) {
                stopRecording();
            }
            // The same content goes to FirebaseDatabaseManager under the "mission" action and to
            // the API. The API result decides what happens next.
            uploadToFirebase(saveContent, applicationFormRequest, "mission");
            sendFormApi(applicationFormRequest, false);
        }else{
            enbaleButton();
            uiUtils.dismissProgressDialog();
            notificateIncompletePage(isPagesComplets);
        }
    }


    /**
     * Called on every path that stops a submit, so the finish button can be pressed again.
     */
    private void enbaleButton(){
        if(buttonFinish!=null){
            try {
                buttonFinish.setClickable(true);
            }catch (Exception e){
                Log.e(TAG, e.getMessage(), e);
                ErrorLog.getInstance().display(TAG, e);
            }
        }
    }

    /**
     * Builds one request entry per SMU category saved for this mission, carrying its category and
     * repeat count.
     */
    private List<SMUCategoryRequest> getSMURepeatedByCategory(){
        List<SMUCategory> categoryList = new SharedPreferencesManager().
                getSavedSMUCategories(activity, missionId);
        List<SMUCategoryRequest> categoryRequestList = new ArrayList<>();

        for(SMUCategory category : categoryList){
            categoryRequestList.add(new SMUCategoryRequest(category.getCategory(), category.getRepeated()));
        }

        return categoryRequestList;
    }

    private void sendFormInBackground(ArrayList<FormRequest> formRequests) {
        Intent intent = new Intent(activity, MissionUploaderService.class);
        String json = new Gson().toJson(formRequests);
        intent.putExtra("form", json);
        intent.putExtra("missionId", missionId);
        intent.putExtra("code", barCode);
        startService(intent);
    }

    /**
     * Stamps the same epoch and device data on both the saved content and the request, then passes
     * them with the action label to FirebaseDatabaseManager.
     */
    private void uploadToFirebase(SaveContent saveContent, ApplicationFormRequest applicationFormRequest, String action) {
        long epoch = System.currentTimeMillis() / 1000;
        saveContent.setEpoch(epoch);
        saveContent.setAppVersion(sharedMethods.getDeviceData());
        applicationFormRequest.setEpoch(epoch);
        applicationFormRequest.setAppVersion(sharedMethods.getDeviceData());
        FirebaseDatabaseManager.getInstance(activity).saveMission(action, missionId, epoch, saveContent, applicationFormRequest);
    }

    /**
     * Sends at most once per more than 10 s. With the last send at 100, a page change at 110 sends
     * nothing and one at 111 sends. Images are uploaded only after the form send succeeds, and
     * without saving an ImageError.
     */
    private void sendCurrentPageToApi() {
        long current = System.currentTimeMillis() / 1000;
        if (current - lastSentToApi > 10) {
            lastSentToApi = current;
            final ApplicationFormRequest applicationFormRequest =
                    getFormRequestArray(getResponsedApplicationForm());
            RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
            rocketpinAPI.sendForm(applicationFormRequest, new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError rocketpinError, Object object) {
                    if (rocketpinError.ifNotError()) {
                        uploadImages(applicationFormRequest.getImagesUrls(), false);
                    }
                }
            });

        }

    }

    /**
     * onlyUpload is true for a forced close. The mission is still checked for closing and marked
     * completed, but the progress dialog stays up until the send dialog appears. In barcode mode,
     * success goes to the SMU counter flow instead, and any failure offers a retry.
     */
    private void sendFormApi(final ApplicationFormRequest applicationFormRequest, final boolean onlyUpload) {
        sharedMethods.validateLowConnection(findViewById(android.R.id.content));
        uiUtils.showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.sendForm(applicationFormRequest, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                if (rocketpinError.ifNotError()) {
                    if (barCode.length() == 0) {
                        if (!onlyUpload) {
                            uiUtils.dismissProgressDialog();
                        }
                        // validateIfCloseMission is started before the uploads and the completion
                        // call. The final image upload first saves an ImageError before its thread
                        // starts.
                        validateIfCloseMission();
                        uploadImages(applicationFormRequest.getImagesUrls(), true);
                        if (recordAudio) {
                            sendRecords(activity, missionId);
                        }
                        new RocketpinAPI(activity).completedMission(applicationFormRequest.getMissionId());
                        if(onlyUpload){
                            uiUtils.dismissProgressDialog();
                            showSendDialog();
                        }
                    } else {
                        validateSMUCounters();
                    }
                }else{
                    enbaleButton();
                    errorSendForm(applicationFormRequest);
                    uiUtils.dismissProgressDialog();
                }

            }
        });
    }

    /**
     * Records the faldon, closes this activity, then opens the scan mission list.
     */
    private void finishSMUForm(){
        saveFaldonAudited();
        finish();
        IntentManager.getInstance().goScanMissionList(activity, missionId);
    }

    private void validateSMUCounters(){
        List<Shirttail> shirttails = sharedPreferencesManager.getFaldonsAuditeds(activity, missionId);

        // Counters are sent every 5 audited faldons
        if(!shirttails.isEmpty()){
            // For example, 10 audited faldons send counters and 7 do not. Either way finishSMUForm
            // runs, in the first case after the counter request returns.
            int mod = shirttails.size() % 5;
            Log.e("< de "+shirttails.size()+" :5 = ", mod+"");

            if(mod == 0){
                sendCounters();
            }else{
                finishSMUForm();
            }
        }else{
            finishSMUForm();
        }
    }

    /**
     * finishSMUForm runs whatever the counter request returns, so a failed send does not keep the
     * user on the form.
     */
    private void sendCounters(){
        new RocketpinAPI(activity).SMUMissionCounters(missionId, new SMUCountersRequest(getCounters()), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                finishSMUForm();
            }
        });
    }

    /**
     * Counts over the audited faldons. State 1 goes to publics, state 2 to internal, and other
     * states to neither. Any faldon with repeats counts once in repeatsByCampain. For example,
     * states 1, 1, 2 and 3 give publics 2 and internal 1. Not-found and per-category repeats come
     * from their own stores.
     */
    private SMUCounterMetadata getCounters(){
        List<String> public_eans = new ArrayList<>();
        List<String> internal_eans = new ArrayList<>();
        List<FaldonRepeatedRequest> repeats_by_campain = new ArrayList<>();
        List<Shirttail> shirttails = Rocketpin.getInstance().getFaldonAuditeds(activity, missionId);

        for(int i = 0; i < shirttails.size(); i++){

             if(!shirttails.get(i).getFaldonRepeatedList().isEmpty()){
                 repeats_by_campain.add(new FaldonRepeatedRequest(shirttails.get(i).getEan(),
                         shirttails.get(i).getFaldon(),
                         shirttails.get(i).getComunication(),
                         shirttails.get(i).getTimeInit(),
                         shirttails.get(i).getTimeEnd(),
                         shirttails.get(i).getCategory(),
                         shirttails.get(i).getFaldonRepeatedList()));
             }
             if(shirttails.get(i).getState() == 1){
                 public_eans.add(shirttails.get(i).getEan());
             }else if(shirttails.get(i).getState() == 2){
                 internal_eans.add(shirttails.get(i).getEan());
             }

        }

        SMUCounterMetadata counterMetadata = new SMUCounterMetadata();
        counterMetadata.setInternal(internal_eans.size());
        counterMetadata.setNotFound(getNotFoundCounter().size());
        counterMetadata.setPublics(public_eans.size());
        counterMetadata.setRepeatsByCampain(repeats_by_campain.size());
        counterMetadata.setRepeatsByCategory(getSMURepeatedByCategory());

        return counterMetadata;
    }

    /**
     * Collects the barcodes of faldons stored as not found for this mission; only the count of the
     * list is used.
     */
    private ArrayList<String> getNotFoundCounter(){
        ArrayList<String> not_founds = new ArrayList<>();
        List<FaldonNotFound> faldonNotFoundList = Rocketpin.getInstance().getFaldonNotFound(activity,
                missionId);

        for(int i = 0; i < faldonNotFoundList.size(); i++){
            not_founds.add(faldonNotFoundList.get(i).getBarcode());
        }

        return not_founds;
    }

    /**
     * Retry sends the same request again with onlyUpload false.
     */
    private void errorSendForm(final ApplicationFormRequest applicationFormRequest){
        DialogConfig dialogConfig = new DialogConfig(this);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage("No se ha podido enviar el formulario de tu misión");
        dialogConfig.setTextPositiveButton("Reintentar");
        dialogConfig.setTitle("¡Error!");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                sendFormApi(applicationFormRequest, false);
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    /**
     * Confirming jumps to the first listed incomplete page and asks its fragment to scroll to that
     * layout. An empty list or a negative page index just closes the dialog, and any fragment
     * error is logged.
     */
    private void notificateIncompletePage(final ArrayList<IncompletePage> incompletePages) {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage(getResources().getString(R.string.incomplete_page_dialog));
        dialogConfig.setTextPositiveButton(getResources().getString(R.string.positive_text_dialog));
        dialogConfig.setTitle(getResources().getString(R.string.atention_title_dialog));

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                if (!incompletePages.isEmpty() && incompletePages.get(0).getPage() >= 0) {
                    try {
                        viewPager.setCurrentItem(incompletePages.get(0).getPage());
                        ((FragmentApplicationFormLifeCycle) viewPagerAdapter.getItem(incompletePages.get(0).getPage())).
                                focusedScroll(incompletePages.get(0).getLayoutId());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                        ErrorLog.getInstance().display(TAG,e);
                    }
                }
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    private void sendRecordsLegacy() {
        new UploadAudioRecordsThread(activity, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {

            }
        }).execute(missionId);
    }

    /**
     * An AudioError for this mission is stored before the upload starts. The upload result is
     * ignored. PushMessageManager's forced sending uses it too.
     */
    public static void sendRecords(Context context, String missionId) {
        // The uploader takes a list of missions; here the list holds only this one.
        ArrayList<String> missions = new ArrayList<>();
        missions.add(missionId);

        long epoch = System.currentTimeMillis() / 1000;
        new SharedPreferencesManager().saveAudioError(context, new AudioError(missionId, epoch));

        new AudioRecordsUploaderThread(context, missions, true, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {

            }
        }).execute();
    }

    /**
     * saveImagesOnStorage is true for the final submit, which records an ImageError with this
     * mission's images and time before the upload starts. Intermediate sends pass false.
     */
    private void uploadImages(final ArrayList<ImageUrl> images, boolean saveImagesOnStorage) {
        if(saveImagesOnStorage){
            long epoch = System.currentTimeMillis() / 1000;
            new SharedPreferencesManager().saveImageError(activity, new ImageError(missionId, images, epoch));
        }
        new ImageUploaderThread(activity, images, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {

            }
        }).execute();
    }

    /**
     * Sends the action "finish" with the last fix. Without a fix, the exception is logged and lat
     * and lng go as null. Success shows the congratulation dialog, and failure shows the error
     * dialog.
     */
    private void closeMission(){
        String lat = null;
        String lng = null;
        try{
            lat = String.valueOf(bestLocation.getLatitude());
            lng = String.valueOf(bestLocation.getLongitude());
        }catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display(TAG, e);
        }
        String action = "finish";

        uiUtils.showProgressDialog();

        new PutMissionThread(activity, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                uiUtils.dismissProgressDialog();
                if (rocketpinError.ifNotError()) {
                   showSendDialog();
                } else {
                    uiUtils.showErrorDialog(rocketpinError);
                }

            }
        }).execute(missionId, action, lat, lng);
    }

    /**
     * If building the dialog throws, the user still learns through a toast that the mission went
     * to approval.
     */
    private void showSendDialog() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setTextPositiveButton(getResources().getString(R.string.positive_text_dialog));
        dialogConfig.setTitle(getString(R.string.congratulation));
        dialogConfig.setMessage(getResources().getString(R.string.mission_send_dialog));

        try {
            uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
                @Override
                public void onPositiveButtonPressed() {
                    IntentManager.getInstance().goHome(activity);
                    finish();
                }

                @Override
                public void onNegativeButtonPressed() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onNeutralButtonPressed() {

                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display("Misión enviada a proceso de aprobación",e);
            Toast.makeText(activity, "Misión enviada a proceso de aprobación", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the answers again as JSON, one array element per page, each holding that page's
     * component array as text. Lists required components with visible 0 that are still empty. With
     * validateLastPage, the range collapses to the last page whatever pageEnd was; otherwise pages
     * 0 to pageEnd are checked. For example, 4 pages with validateLastPage true check only index
     * 3.
     */
    @Override
    public ArrayList<IncompletePage> isPagesCompletes(int pageEnd, boolean validateLastPage) {
        String jsonArray = getResponsedApplicationForm();
        ArrayList<IncompletePage> incompletePages = new ArrayList<>();
        try {
            JSONArray jsonArray1 = new JSONArray(jsonArray);
            int start = 0;
            if (validateLastPage) {
                start = jsonArray1.length() - 1;
                pageEnd = jsonArray1.length() - 1;
            }
            for (int i = 0; i < jsonArray1.length(); i++) {
                if (i < start || i > pageEnd) {
                    continue;
                }
                // Each element is a string, so it is parsed a second time into the page's
                // component array.
                String jsonData2 = jsonArray1.getString(i);
                JSONArray jsonArray2 = new JSONArray(jsonData2);

                for (int j = 0; j < jsonArray2.length(); j++) {
                    JSONObject jsonObject = jsonArray2.getJSONObject(j);
                    int layoutId = jsonObject.getInt("layout_id");
                    int visible = jsonObject.getInt("visible");
                    boolean required = true;
                    if (!jsonObject.isNull("required")) {
                        required = jsonObject.getBoolean("required");
                    }
                    // A component carrying a "completed" field counts as missing whenever it is
                    // required and has visible 0, whatever its value.
                    if (!jsonObject.isNull("completed")) {
                        if (visible == 0) {
                            if (required) {
                                Log.e("Incomplete -> ", " layoutId: " + layoutId);
                                incompletePages.add(new IncompletePage(jsonObject.getInt("layout_id"), i));
                            }
                        }
                    } else {
                        if (visible == 0) {
                            String value = jsonObject.getString("value");

                            // Option JSON and image values count as answered. Only other values
                            // that are blank after trimming are reported.
                            if (!value.contains("key\":") && !value.contains("string_url")) {
                                if (value.trim().equals("")) {
                                    if (visible == 0) {
                                        if (required) {
                                            Log.e("Incomplete -> ", " layoutId: " + layoutId);
                                            incompletePages.add(new IncompletePage(jsonObject.getInt("layout_id"), i));
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            // A malformed page stops the scan, and the pages found so far are returned.
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display("getFormRequestArray",e);
        }
        return incompletePages;
    }

    /**
     * Walks the same page and component JSON as isPagesCompletes, but over all pages. Each
     * component with visible 0 becomes a FormRequest, image paths are collected for upload, and
     * required blanks mark the form incomplete. Components with a "completed" field add no
     * FormRequest, only incompleteness.
     */
    private ApplicationFormRequest getFormRequestArray(String jsonArray) {
        boolean completed = true;
        ArrayList<IncompletePage> incompletePages = new ArrayList<>();
        ArrayList<ImageUrl> imageUrls = new ArrayList<>();
        ArrayList<FormRequest> formRequestArrayList = new ArrayList<>();

        try {
            JSONArray jsonArray1 = new JSONArray(jsonArray);
            for (int i = 0; i < jsonArray1.length(); i++) {
                String jsonData2 = jsonArray1.getString(i);
                JSONArray jsonArray2 = new JSONArray(jsonData2);

                for (int j = 0; j < jsonArray2.length(); j++) {
                    JSONObject jsonObject = jsonArray2.getJSONObject(j);
                    int visible = jsonObject.getInt("visible");
                    boolean required = true;
                    if (!jsonObject.isNull("required")) {
                        required = jsonObject.getBoolean("required");
                    }
                    if (!jsonObject.isNull("completed")) {
                        if (visible == 0) {
                            if (required) {
                                completed = false;
                                incompletePages.add(new IncompletePage(jsonObject.getInt("layout_id"), i));
                            }
                        }
                    } else {

                        if (visible == 0) {
                            String formObjectId = jsonObject.getJSONObject("form_object").getString("id");
                            String value = jsonObject.getString("value");
                            FormRequest formRequest = new FormRequest();
                            formRequest.setFormComponentId(formObjectId);
                            // Values with a key field are option answers. A single object becomes
                            // one FormComponentRequest, and an array becomes a list of them. A
                            // parse error leaves the request without a value set here, but it is
                            // still added.
                            if (value.contains("key\":")) {
                                try {
                                    if (sharedMethods.isJSONObject(value)) {
                                        //JSONObject
                                        formRequest.setValue(getComponent(new JSONObject(value)));
                                    } else {
                                        //JSONObject array
                                        JSONArray jsonArray3 = new JSONArray(value);
                                        ArrayList<FormRequest.FormComponentRequest> componentRequestArrayList = new ArrayList<FormRequest.FormComponentRequest>();
                                        for (int x = 0; x < jsonArray3.length(); x++) {
                                            JSONObject jsonObject1 = jsonArray3.getJSONObject(x);
                                            componentRequestArrayList.add(getComponent(jsonObject1));
                                        }
                                        formRequest.setValue(componentRequestArrayList);
                                    }
                                }catch (Exception e){
                                    Log.e(TAG, e.getMessage(), e);
                                    ErrorLog.getInstance().display(TAG,e);
                                }

                            } else if (value.contains("string_url")) {
                                String imagePath = "";
                                String imagePathNoResize = "";
                                try {
                                    JSONObject imageJson = new JSONObject(value);

                                    if (!imageJson.isNull("string_url")) {
                                        imagePath = imageJson.getString("string_url");
                                    }

                                    if (!imageJson.isNull("no_rezise_string_url")) {
                                        imagePathNoResize = imageJson.getString("no_rezise_string_url");
                                    }
                                }catch (Exception e){
                                    Log.e(TAG, e.getMessage(), e);
                                    ErrorLog.getInstance().display("imageUrl "+ value,e);
                                }

                                // The stored value is the full remote path: image_path, the user's
                                // S3 files bucket, the s3_images_folder resource, then the file
                                // name. The ImageUrl keeps both the resized and the unresized
                                // paths for uploadImages.
                                formRequest.setValue(getResources().getString(R.string.image_path) +
                                        Rocketpin.getInstance().getUser(activity).getS3FilesBucket() +
                                        activity.getResources().getString(R.string.s3_images_folder) + "/" + imagePath);
                                imageUrls.add(new ImageUrl(imagePath, imagePathNoResize));

                            } else {
                                formRequest.setValue(value);
                                // Plain values are always sent, even when blank. A blank required
                                // value also marks the form incomplete.
                                if (value.trim().equals("")) {
                                    if (visible == 0) {
                                        if (required) {
                                            completed = false;
                                            incompletePages.add(new IncompletePage(jsonObject.getInt("layout_id"), i));
                                        }
                                    }
                                }
                            }

                            formRequestArrayList.add(formRequest);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // On a parse error, the request is still built from whatever was collected before it.
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display("getFormRequestArray",e);
        }
        ApplicationFormRequest formRequest = new ApplicationFormRequest();
        formRequest.setFormRequestArrayList(formRequestArrayList);
        formRequest.setImagesUrls(imageUrls);
        formRequest.setMissionId(missionId);
        formRequest.setComponentsCompleteds(completed);
        formRequest.setIncompletePages(incompletePages);
        return formRequest;
    }

    /**
     * Reads key, text, the integer value and an optional epoch, which is 0 when absent. A missing
     * field stops reading there and returns what was already set.
     */
    private FormRequest.FormComponentRequest getComponent(JSONObject jsonObject1) {
        FormRequest.FormComponentRequest formComponentRequest = new FormRequest.FormComponentRequest();
        try {
            formComponentRequest.setKey(jsonObject1.getString("key"));
            formComponentRequest.setText(jsonObject1.getString("text"));
            formComponentRequest.setValue(jsonObject1.getInt("value"));
            long epoch = jsonObject1.has("epoch") ? jsonObject1.getLong("epoch") : 0;
            formComponentRequest.setEpoch(epoch);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display(TAG,e);
        }
        return formComponentRequest;
    }

    /**
     * Builds the answers as a JSON array with one string element per saved page content, for
     * example ["[{...}]","[{...}]"]. The readers parse each element again.
     */
    private String getResponsedApplicationForm() {

        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < FormManagerSingleTone.getInstance().getSaveContent().size(); i++) {
                jsonArray.put(FormManagerSingleTone.getInstance().getSaveContent().get(i).getContent());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display("getResponsedApplicationForm",e);
        }
        return jsonArray.toString();
    }

    private void activateViews(ArrayList<String> strings, int key) {
        try {
            ((FragmentApplicationFormLifeCycle) viewPagerAdapter.getItem(key)).
                    displayDependency(strings);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display(TAG,e);
            ArrayList<String> activateViewKeys = sharedPreferencesManager.getSavedActivateViewKey(applicationFrom.getViewPageApplicationFroms().get(key).getKey(), activity);
            for (int i = 0; i < strings.size(); i++) {
                activateViewKeys.add(strings.get(i));
            }
            sharedPreferencesManager.saveActivateViewKey(applicationFrom.getViewPageApplicationFroms().get(key).getKey(),
                    activity, activateViewKeys);
        }
    }

    @Override
    public ArrayList<KeysActions> getViewKeysCache(String key) {
        ArrayList<KeysActions> keysActions = new ArrayList<>();
        if (viewKeysCache == null) {
            viewKeysCache = new ArrayList<ViewKeys>();
        }
        for (int i = 0; i < viewKeysCache.size(); i++) {
            if (viewKeysCache.get(i).getViewPageKey().equals(key)) {
                keysActions = viewKeysCache.get(i).getKeys();
                break;
            }
        }
        return keysActions;
    }

    @Override
    public void setViewKeysCache(ArrayList<KeysActions> keysActionses, String key) {
        boolean founded = false;
        for (int i = 0; i < viewKeysCache.size(); i++) {
            if (viewKeysCache.get(i).getViewPageKey().equals(key)) {
                viewKeysCache.get(i).setKeys(keysActionses);
                founded = true;
                break;
            }
        }
        if (!founded) {
            ViewKeys viewKeys = new ViewKeys(keysActionses, key);
            viewKeysCache.add(viewKeys);
        }
    }

    /**
     * Action 0 hides the key and 1 shows it. When the fragment call throws, the action goes into
     * the page's cache instead and replaces any earlier action for the same key. Only the newest
     * one survives: hide then show leaves a single show entry.
     */
    private void uiViews(String key, int position, int action) {
        try {
            FragmentApplicationFormLifeCycle fragmentApplicationFormLifeCycle = (FragmentApplicationFormLifeCycle) viewPagerAdapter.getItem(position);
            ArrayList<String> keys = new ArrayList<>();
            keys.add(key);
            if (action == 0) {
                fragmentApplicationFormLifeCycle.goneDependency(keys);
            } else if (action == 1) {
                fragmentApplicationFormLifeCycle.displayDependency(keys);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display(TAG,e);
            // The fragment is not available yet, keep the action cached for its page
            ArrayList<KeysActions> keysActionsCache = getViewKeysCache(
                    applicationFrom.getViewPageApplicationFroms().get(position).getKey());
            for (int j = 0; j < keysActionsCache.size(); j++) {
                if (keysActionsCache.get(j).getKey().equals(key)) {
                    keysActionsCache.remove(j);
                    break;
                }
            }
            keysActionsCache.add(new KeysActions(key, action));
            setViewKeysCache(keysActionsCache, applicationFrom.getViewPageApplicationFroms().get(position).getKey());
        }

    }

    /**
     * Maps each answer key (answer key + object key) to the targets of the dependencies it
     * triggers. A key matching several dependencies or answer keys adds each target, so duplicates
     * are possible. Output follows the order of the incoming keys.
     */
    private ArrayList<String> getActivateViewKeys(ArrayList<Dependency> dependencies,
                                                  ArrayList<String> activateViewKeys) {
        ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < activateViewKeys.size(); i++) {
            for (int j = 0; j < dependencies.size(); j++) {
                for (int x = 0; x < dependencies.get(j).getFormAnswerKey().size(); x++) {
                    String formAnswerKey = dependencies.get(j).getFormAnswerKey().get(x)
                            + dependencies.get(j).getFormObjectKey();
                    if (formAnswerKey.equals(activateViewKeys.get(i))) {
                        keys.add(dependencies.get(j).getFormObjectTargetKey());
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Same mapping as getActivateViewKeys, but the dependency loop is outermost, so targets come
     * out in dependency order.
     */
    private ArrayList<String> getGoneViewKeys(ArrayList<Dependency> dependencies,
                                              ArrayList<String> gonedViewKeys) {
        ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < dependencies.size(); i++) {
            for (int j = 0; j < gonedViewKeys.size(); j++) {
                for (int x = 0; x < dependencies.get(i).getFormAnswerKey().size(); x++) {
                    String formAnswerKey = dependencies.get(i).getFormAnswerKey().get(x)
                            + dependencies.get(i).getFormObjectKey();
                    if (formAnswerKey.equals(gonedViewKeys.get(j))) {
                        keys.add(dependencies.get(i).getFormObjectTargetKey());
                    }
                }
            }
        }
        return keys;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both grant cases call audioRecord again, which then asks for the other permission or
        // starts recording. A denial explains why and closes the form.
        switch (requestCode) {
            // audio recording
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    audioRecord();
                } else {
                    notificatePermission(1);
                }
                break;
            // external storage
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    audioRecord();
                } else {
                    notificatePermission(2);
                }
                break;
        }
    }

    /**
     * The dialog has no way back: confirming or cancelling finishes the activity.
     */
    private void notificatePermission(int request) {

        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);

        if (request == 1) {
            dialogConfig.setMessage("Para poder realizar esta misión es necesario que otorgues permiso para grabar audio, de lo contrario se cerrará el formulario.");
        } else if (request == 2) {
            dialogConfig.setMessage("Para poder realizar esta misión es necesario que otorgues permiso para almacenar datos, de lo contrario se cerrará el formulario.");
        }

        dialogConfig.setTextPositiveButton("Entendido");
        dialogConfig.setTitle("Solicitud de Permiso");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                finish();
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    private void startPlaying() {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(audioRecord.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            Log.e("Media player", "startPlaying failed");
            ErrorLog.getInstance().display(TAG,e);

        }
    }

    /**
     * MediaRecorder needs the source, then the output format, before the file and the encoder, all
     * before prepare. If prepare or start fails, the recorder is released and recording is false.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(audioRecord.getAbsolutePath());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
            recording = true;
            mRecorder.start();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            ErrorLog.getInstance().display(TAG,ex);
            recording = false;
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Does nothing when no recorder exists, so onDestroy can call it whatever happened before. A
     * failure to stop is logged.
     */
    private void stopRecording() {
        try {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            ErrorLog.getInstance().display(TAG,e);
        }
    }

    @Override
    protected void onResume() {
        // Registers the provider-change receiver and starts location updates only when location
        // permission is held. With both providers off, it only asks the user to turn on GPS, and
        // the receiver starts updates once one comes on.
        super.onResume();
        if (mPreviousView != null && mPreviousView.isFocusable()) mPreviousView.requestFocus();
        marshMallowPermission = new MarshMallowPermission(activity);
        if (marshMallowPermission.checkPermissionForAGPS()) {
            registerReceiver(mGpsSwitchStateReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
            gpsReceiverRegistered = true;
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                    !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(activity, "Activa tu GPS", Toast.LENGTH_LONG).show();
            } else {
                enableLocationManager();
            }
        } else {
            marshMallowPermission.requestPermissionForAGPS();
        }
    }

    /**
     * Requests updates from every enabled provider, at most once per 1000 ms and after 2 m of
     * movement. Both providers can report at the same time.
     */
    private void enableLocationManager() {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 1000, 2, this);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000, 2, this);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Keeps whichever fix arrives last, from either provider, with no accuracy comparison.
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

    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Provider toggles request updates again from whichever providers are now on.
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                enableLocationManager();
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                        !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(activity, "Activa tu GPS", Toast.LENGTH_LONG).show();
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Unregisters the force-close receiver registered in onCreate and stops any recording
        // still running.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        stopRecording();
        super.onDestroy();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String applicationFormId = intent.getStringExtra("applicationFromId");

                // If the form has not loaded yet, the null applicationFrom throws and the
                // exception is only logged.
                if (applicationFrom.getId().equals(applicationFormId)) {
                    forceClose();
                }
            }catch (Exception e){
                Log.e(TAG, e.getMessage(), e);
                ErrorLog.getInstance().display(TAG,e);
            }

        }
    };

    /**
     * Submits what is there without completeness or location checks. The current page is paused,
     * the answers are always added to the saved responded list, and recording stops. The form is
     * then sent with the "forceClose" label and onlyUpload true.
     */
    private void forceClose() {

        ((FragmentApplicationFormLifeCycle) viewPagerAdapter.getItem(lastPosition)).
                onPauseFragment();
        SaveContent saveContent = new SaveContent();
        saveContent.setId(applicationFrom.getId());
        saveContent.setContent(getResponsedApplicationForm());
        ApplicationFormRequest applicationFormRequest =
                getFormRequestArray(saveContent.getContent());
        ArrayList<SaveContent> savedResponsedApplicationForm = sharedPreferencesManager.
                getSavedResponsedApplicationForm(activity);
        savedResponsedApplicationForm.add(saveContent);
        sharedPreferencesManager.saveResponsedApplicationForm(activity, savedResponsedApplicationForm);
        if (recording) {
            stopRecording();
        }
        uploadToFirebase(saveContent, applicationFormRequest, "forceClose");
        sendFormApi(applicationFormRequest, true);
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
            uiUtils.createDialog(dialogConfig);
        }
    }

    private void showTimeDialog() {
    }

    /**
     * Shows the extension dialog with the home-check information; the listener ignores the
     * dialog's result.
     */
    private void displayVerificationExtension() {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        MissionExtensionDialogFragment dialogFragment = new MissionExtensionDialogFragment();
        dialogFragment.initListener(campainInformationHomeCheck, new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {

            }
        });
        dialogFragment.show(fm, "missionExtensionDialogFragment");
    }

    /**
     * True when any mission document needs a signature that has not been given yet and is
     * triggered before finishing. False when mission is null.
     */
    private boolean isSignDoc(){
        boolean isSignDoc = false;
        if(mission!=null){
           for(Document document : mission.getDocuments()){
               if(document.isSignature() && !document.isAlreadySigned() && document.getTriggerAction().equals("before_finish")){
                   isSignDoc = true;
                   break;
               }
            }
        }
        return isSignDoc;
    }

    private void validateStatusTOC(){
        uiUtils.showProgressDialog();
        rocketpinAPI.statusTOC(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                uiUtils.dismissProgressDialog();
                if(rocketpinError.ifNotError()){
                    TOC toc = (TOC) object;
                    // When the mission's face-vs-face frequency is "mission", the fetched TOC's
                    // status is overridden to "partial" before verification starts.
                    if(mission.getFaceVsFaceFrequency().equals("mission")){
                        toc.setFaceVsFaceStatus("partial");
                    }
                    goVerificateUser(toc);
                }else{
                    uiUtils.showErrorDialog(rocketpinError);
                }
            }
        });
    }

    /**
     * Fetches the mission again after a successful send. When a before-finish signature is
     * pending, it goes through TOC and user verification; otherwise it closes the mission
     * directly.
     */
    private void validateIfCloseMission(){
        uiUtils.showProgressDialog();
        Rocketpin.getInstance().getMission(missionId, false, activity, new OnFinishListener() {
            @Override
            public void onFinish(Object object) {
                uiUtils.dismissProgressDialog();
                mission = (Mission) object;
                if(isSignDoc()){
                    validateStatusTOC();
                }else{
                    closeMission();
                }
            }
        });
    }

    /**
     * Result 1 closes the mission. Result 2 shows a failure message whose confirmation still
     * closes it. Result 3 shows a signature message and leaves the mission open. 0 or any other
     * value does nothing.
     */
    private void verificationResultHandler(Intent data) {
        if (data != null) {
            int result = data.getIntExtra("verificate_result", 0);
            switch (result) {
                case 1:
                    closeMission();
                    break;
                case 2:
                    incompleteVerification(
                            getString(R.string.verificate_user_act_dialog_failed_verification_message_finish_valid), true);
                    enbaleButton();
                    break;
                case 3:
                    incompleteVerification(
                            getString(R.string.verificate_user_act_dialog_failed_verification_message_finish_sign), false);
                    enbaleButton();
                    break;
            }
        }
    }

    /**
     * isFailOption decides whether confirming the dialog closes the mission.
     */
    private void incompleteVerification(String message, final boolean isFailOption) {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage(message);
        dialogConfig.setTextPositiveButton(getString(R.string.verificate_user_act_dialog_pending_positive_button));
        dialogConfig.setTitle(getString(R.string.verificate_user_act_dialog_pending_verification_title));

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                if(isFailOption){
                    closeMission();
                }
            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    /**
     * Fetches the mission again so the verification screen gets the current mission together with
     * the TOC and the "before_finish" trigger.
     */
    private void goVerificateUser(final TOC toc) {
        uiUtils.showProgressDialog();

        Rocketpin.getInstance().getMission(missionId, false, activity, new OnFinishListener() {
            @Override
            public void onFinish(Object object) {
                mission = (Mission) object;
                uiUtils.dismissProgressDialog();
                if(mission != null) {
                    IntentManager.getInstance().goVerificateUserForResult(activity, mission, toc, "before_finish");
                }else{
                    Toast.makeText(activity,"Ha ocurrido un error al ir a la verificación",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
