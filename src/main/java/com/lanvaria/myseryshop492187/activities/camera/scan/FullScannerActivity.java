/*
 * Runs a full-screen ZXing camera scanner for one mission and routes each scanned code into that
 * mission's audit flow. The mission id comes from the launching intent in onCreate. Each code,
 * whether scanned or typed, goes to goMissionForm, which resolves it through BarcodeManager and
 * picks a branch. An unknown code is reported as not found. A repeat code is saved again and
 * reported as repeated. An active product bumps its category count and opens the application form.
 * An inactive one is reported, stored with state 2 and confirmed in a dialog. Flash, autofocus,
 * format indices and camera id live in fields that are written to and read back from the
 * saved-instance bundle. The camera is started in onResume and stopped in onPause, and the format
 * and camera dialog fragments call back into onFormatsSaved and onCameraSelected.
 */
package com.lanvaria.myseryshop492187.activities.camera.scan;

import android.app.Activity;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.managers.BarcodeManager;
import com.lanvaria.myseryshop492187.models.ApplicationFormRequest;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.SMUCategory;
import com.lanvaria.myseryshop492187.models.SMUProduct;
import com.lanvaria.myseryshop492187.models.Shirttail;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponent;
import com.lanvaria.myseryshop492187.models.request.FaldonNotFound;
import com.lanvaria.myseryshop492187.models.request.FaldonRepeated;
import com.lanvaria.myseryshop492187.models.request.FaldonScaned;
import com.lanvaria.myseryshop492187.models.request.FormRequest;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Acts as the scan result handler and as the listener for both selector dialogs, so those dialogs
 * report their choices straight back to this activity.
 */
public class FullScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler,
        FormatSelectorDialogFragment.FormatSelectorDialogListener,
        CameraSelectorDialogFragment.CameraSelectorDialogListener {


    /**
     * Bundle keys that carry the scanner settings across recreation; onSaveInstanceState writes
     * them and onCreate reads them back.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";
    private ZXingScannerView mScannerView;
    private boolean mFlash;
    private boolean mAutoFocus;
    /**
     * Positions in ZXingScannerView.ALL_FORMATS, not format values; null or empty means nothing
     * was chosen, and setupFormats then fills in every position.
     */
    private ArrayList<Integer> mSelectedIndices;
    /**
     * Stays -1 until the camera selector dialog reports a choice; this is the value passed to
     * startCamera in onResume.
     */
    private int mCameraId = -1;
    private Activity activity;
    /**
     * Kept as is unless the intent carries extras; every request, saved audit and category count
     * is keyed by it.
     */
    private String missionId = "22222";
    private UIUtils uiUtils;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Held as a field so the anonymous listeners and helper objects below share one context
        // reference.
        activity = FullScannerActivity.this;
        setContentView(R.layout.activity_simple_scanner);

        // Must follow setContentView because it looks up a view from the inflated layout.
        setTranslucentStatus();

        uiUtils = new UIUtils(activity);

        if(state != null) {
            mFlash = state.getBoolean(FLASH_STATE, false);
            // A fresh start and a missing key both default to flash off and autofocus on.
            mAutoFocus = state.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = state.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = state.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }
        setupToolbar();
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        // The scanner view is built in code and put into the layout's content frame instead of
        // being declared in XML.
        mScannerView = new ZXingScannerView(this);
        // Runs after the view exists so the chosen formats reach it; before that, setupFormats
        // only fills the indices.
        setupFormats();
        contentFrame.addView(mScannerView);
        // Runs last; it only sets missionId, which is not needed until a code is handled.
        getData();
    }

    /**
     * Manual-entry path: shows the test row and sends the typed text through goMissionForm, the
     * same route a camera scan takes.
     */
    private void initUI(){
        LinearLayout linearLayoutTest = (LinearLayout)findViewById(R.id.linearLayoutTest);
        linearLayoutTest.setVisibility(View.VISIBLE);
        final EditText textViewTest = (EditText) findViewById(R.id.textViewTest);
        Button buttonSend = (Button)findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMissionForm(textViewTest.getText().toString());
            }
        });

    }

    // Cambia el estilo de la parte superior de la pantalla
    private void setTranslucentStatus(){
        // Pads the root layout by the status bar and soft button bar heights so the content stays
        // clear of the translucent system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View relativeLayoutBackgroud = findViewById(R.id.relativeLayoutBackgroud);
            relativeLayoutBackgroud.setPadding(0,
                    new SharedMethods(activity).getStatusBarHeight(),
                    0,
                    new SharedMethods(activity).getSoftbuttonsbarHeight());
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The up arrow this enables is handled as a back press in onOptionsItemSelected.
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void getData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With extras present but no "missionId" key, the id becomes "0" instead of keeping
            // the field default; the id is also stored on the Rocketpin singleton.
            missionId = extras.getString("missionId", "0");
            Rocketpin.getInstance().setCurrentMissionId(missionId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is attached before the camera starts so the first decoded frame reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(mCameraId);
        // Forces the torch off 1500 ms after start and ignores any failure; mFlash and the menu
        // title are left unchanged.
        mScannerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mScannerView.setFlash(false); // Desactiva el flash de forma retardada
                } catch (Exception e) {}
            }
        }, 1500);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(FLASH_STATE, mFlash);
        state.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        state.putIntegerArrayList(SELECTED_FORMATS, mSelectedIndices);
        state.putInt(CAMERA_ID, mCameraId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title of each toggle shows its current state. SHOW_AS_ACTION_NEVER places all four
        // items in the overflow menu.
        MenuItemCompat.setShowAsAction(
                mFlash ?
                        menu.add(0, R.id.menu_flash, 0, R.string.flash_on) :
                        menu.add(0, R.id.menu_flash, 0, R.string.flash_off),
                MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItemCompat.setShowAsAction(
                mAutoFocus ?
                        menu.add(0, R.id.menu_auto_focus, 0, R.string.auto_focus_on) :
                        menu.add(0, R.id.menu_auto_focus, 0, R.string.auto_focus_off),
                MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.menu_formats, 0, R.string.formats),
                MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.menu_camera_selector, 0, R.string.select_camera),
                MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_flash:
                // Each toggle flips its field, updates the title to match and applies the new
                // value to the live scanner view.
                mFlash = !mFlash;
                if(mFlash) {
                    item.setTitle(R.string.flash_on);
                } else {
                    item.setTitle(R.string.flash_off);
                }
                mScannerView.setFlash(mFlash);
                return true;
            case R.id.menu_auto_focus:
                mAutoFocus = !mAutoFocus;
                if(mAutoFocus) {
                    item.setTitle(R.string.auto_focus_on);
                } else {
                    item.setTitle(R.string.auto_focus_off);
                }
                mScannerView.setAutoFocus(mAutoFocus);
                return true;
            case R.id.menu_formats:
                // The dialog gets the current indices and returns the new selection through
                // onFormatsSaved.
                DialogFragment fragment = FormatSelectorDialogFragment.newInstance(this, mSelectedIndices);
                fragment.show(getSupportFragmentManager(), "format_selector");
                return true;
            case R.id.menu_camera_selector:
                // The camera is released before the picker opens; onCameraSelected starts it again
                // with the chosen id.
                mScannerView.stopCamera();
                DialogFragment cFragment = CameraSelectorDialogFragment.newInstance(this, mCameraId);
                cFragment.show(getSupportFragmentManager(), "camera_selector");
                return true;
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleResult(Result rawResult) {
        // The notification sound is a best-effort cue, so any failure to play it is ignored and
        // the scan still goes through.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RingtoneManager.getRingtone(getApplicationContext(), notification).play();
        } catch (Exception e) {}
        String text = rawResult.getText();

        goMissionForm(text);
    }

    /**
     * Branches on lookup result, audit history for this mission and product active flag; every
     * branch either leaves the screen or shows a dialog.
     */
    private void goMissionForm(String fgQrCode){
        BarcodeManager barcodeManager = new BarcodeManager(activity);
        ViewComponent viewComponent = barcodeManager.getViewComponent(fgQrCode);
        if(viewComponent != null){
            SMUProduct smuProduct = viewComponent.getViewComponetCustomAttributes().getSmuProduct();
            // The audit key joins the numeric faldon with the campaign text, so faldon 12 with
            // campaign "A" gives "12A".
            String faldonAndCampain = Integer.toString(smuProduct.getFaldon()) + smuProduct.getCampain();
            if(faldonAndCampain.length()>0){
                Shirttail faldonAudited = Rocketpin.getInstance().isFaldonAudited(activity, faldonAndCampain, missionId);
                // A null result means this key has not been audited yet in the current mission.
                if(faldonAudited == null){
                    if(smuProduct.isActive()){
                        incrementCategory(smuProduct.getCategory());
                        // Finishing after launching the form removes the scanner from the back
                        // stack.
                        IntentManager.getInstance().goApplicationForm(activity, fgQrCode, missionId);
                        finish();
                    }else{
                        // An inactive campaign is still recorded: the request is sent, the faldon
                        // is saved with state 2 and its category count still goes up by one.
                        sendFormInactiveCampain(viewComponent, fgQrCode);
                        Shirttail faldon = barcodeManager.getFaldon(fgQrCode);
                        faldon.setState(2);
                        Log.e("saveFaldonAudited ->","missionId: " + missionId);
                        Rocketpin.getInstance().saveFaldonAudited(activity, faldon, missionId);
                        incrementCategory(smuProduct.getCategory());
                    }
                }else{
                    // An already audited entry is saved again before the repeat is reported; the
                    // dialog then offers replacement only for active products.
                    Rocketpin.getInstance().saveFaldonAudited(activity, faldonAudited, missionId);
                    sendRepeatedScan(viewComponent, fgQrCode);
                    displayFaldonAudited(fgQrCode, smuProduct.isActive());
                }

            }else{
                sendNotFound(fgQrCode);
                displayError();
            }
        }else{
            // No matching view component means the code is unknown, so it is reported and stored
            // as not found.
            sendNotFound(fgQrCode);
            displayError();
        }
    }

    /**
     * Loads the mission's saved categories, adds one to the first entry whose name matches
     * exactly, and always writes the whole list back. For example, actualQty 3 becomes 4, and a
     * category with no match is saved back unchanged.
     */
    private void incrementCategory(String category) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        List<SMUCategory> smuCategories = sharedPreferencesManager.getSavedSMUCategories(activity, missionId);
        for(int i=0; i<smuCategories.size(); i++){
            if(smuCategories.get(i).getCategory().equals(category)){
                int newQty = smuCategories.get(i).getActualQty() + 1;
                smuCategories.get(i).setActualQty(newQty);
                break;
            }
        }
        sharedPreferencesManager.saveSMUCategories(activity, missionId, smuCategories);

    }

    public void sendRepeatedScan(ViewComponent viewComponent, String qrCode){
        ApplicationFormRequest applicationFormRequest = new ApplicationFormRequest();
        applicationFormRequest.setMissionId(missionId);
        ArrayList<FormRequest> formRequestArrayList = new ArrayList<>();
        FormRequest formRequest = new FormRequest();
        try{
            // If reading the component id throws, the raw code becomes the component id so the
            // request is still sent.
            formRequest.setFormComponentId(viewComponent.getId());
        }catch (Exception e){
            formRequest.setFormComponentId(qrCode);
        }
        // The timestamp is whole seconds from integer division, so 12,345 ms becomes 12.
        FaldonRepeated faldonScaned = new FaldonRepeated(System.currentTimeMillis()/1_000L, true, qrCode);
        formRequest.setValue(faldonScaned);
        formRequestArrayList.add(formRequest);
        applicationFormRequest.setFormRequestArrayList(formRequestArrayList);
        sendFormInBackground(applicationFormRequest, qrCode);
    }

    /**
     * Unlike the repeat report, this has no fallback for the component id; after sending it opens
     * the confirmation dialog, whose button returns to the previous screen.
     */
    public void sendFormInactiveCampain(ViewComponent viewComponent, String qrCode){
        ApplicationFormRequest applicationFormRequest = new ApplicationFormRequest();
        applicationFormRequest.setMissionId(missionId);
        ArrayList<FormRequest> formRequestArrayList = new ArrayList<>();
        FormRequest formRequest = new FormRequest();
        formRequest.setFormComponentId(viewComponent.getId());
        FaldonScaned faldonScaned = new FaldonScaned(System.currentTimeMillis()/1_000L, true);
        formRequest.setValue(faldonScaned);
        formRequestArrayList.add(formRequest);
        applicationFormRequest.setFormRequestArrayList(formRequestArrayList);
        sendFormInBackground(applicationFormRequest, qrCode);
        inactiveFaldon();
    }

    public void sendNotFound(String qrCode){
        ApplicationFormRequest applicationFormRequest = new ApplicationFormRequest();
        applicationFormRequest.setMissionId(missionId);
        ArrayList<FormRequest> formRequestArrayList = new ArrayList<>();
        FormRequest formRequest = new FormRequest();
        formRequest.setFormComponentId(qrCode);
        FaldonNotFound faldonNotFound = new FaldonNotFound(System.currentTimeMillis()/1_000L, true, qrCode);
        // The not-found entry is stored locally for the mission before the request is sent.
        Rocketpin.getInstance().addFaldonNotFound(activity, faldonNotFound, missionId);
        formRequest.setValue(faldonNotFound);
        formRequestArrayList.add(formRequest);
        applicationFormRequest.setFormRequestArrayList(formRequestArrayList);
        sendFormInBackground(applicationFormRequest, qrCode);
    }

    private void sendFormInBackground(ApplicationFormRequest applicationFormRequest, final String qrCode){
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        // The callback only dismisses the progress dialog; the error and result it receives are
        // not examined.
        rocketpinAPI.sendForm(applicationFormRequest,
                new OnFinishThreadListener() {
                    @Override
                    public void onFinish(RocketpinError error, Object result){
                        uiUtils.dismissProgressDialog();
                    }
                });
    }

    private void inactiveFaldon(){
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setTitle(getResources().getString(R.string.atention_title_dialog));
        dialogConfig.setTextPositiveButton(getResources().getString(R.string.positive_text_dialog));
        dialogConfig.setMessage("Faldón escaneado correctamente, pase al siguiente");
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override public void onNeutralButtonPressed() {}

            @Override
            public void onPositiveButtonPressed() {
                // Calls the superclass back handling directly, leaving the scanner for the
                // previous screen.
                FullScannerActivity.super.onBackPressed();
            }

            @Override
            public void onNegativeButtonPressed() {}

            @Override
            public void onCancel() {}
        });
    }

    private void displayError(){
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setTitle(getResources().getString(R.string.atention_title_dialog));
        dialogConfig.setMessage("No se han encontrado coincidencias a su consulta");
        // The neutral button is the only one shown, and pressing it closes the scanner.
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override public void onNeutralButtonPressed() {
                finish();
            }

            @Override
            public void onPositiveButtonPressed() {}

            @Override
            public void onNegativeButtonPressed() {}

            @Override
            public void onCancel() {}
        });
    }

    private void displayFaldonAudited(final String qrCode, final boolean active){
        DialogConfig dialogConfig = new DialogConfig(activity);
        // For an active product the dialog offers replace and cancel buttons; for an inactive one
        // it shows a single acknowledge button.
        if(active){
            dialogConfig.setNeutralButton(false);
            dialogConfig.setPositiveButton(true);
            dialogConfig.setNegativeButton(true);
            dialogConfig.setTextNegativeButton("Cancelar");
            dialogConfig.setTextPositiveButton("Reemplazar");
        }else{
            dialogConfig.setNeutralButton(false);
            dialogConfig.setPositiveButton(true);
            dialogConfig.setNegativeButton(false);
            dialogConfig.setTextPositiveButton(getResources().getString(R.string.positive_text_dialog));
        }
        dialogConfig.setTitle(getResources().getString(R.string.atention_title_dialog));
        dialogConfig.setMessage("Este Faldón ya ha sido auditado");
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override public void onNeutralButtonPressed() {}

            @Override
            public void onPositiveButtonPressed() {
                // Replace reopens the application form for this code only for an active product;
                // both cases then finish the scanner.
                if(active)
                    IntentManager.getInstance().goApplicationForm(activity, qrCode, missionId);
                finish();
            }

            @Override
            public void onNegativeButtonPressed() {
                // Cancel restarts the preview so another code can be scanned without leaving the
                // screen.
                mScannerView.resumeCameraPreview(FullScannerActivity.this);
            }

            @Override
            public void onCancel() {}
        });
    }

    @Override
    public void onFormatsSaved(ArrayList<Integer> selectedIndices) {
        // An empty selection is turned back into all formats by setupFormats.
        mSelectedIndices = selectedIndices;
        setupFormats();
    }

    @Override
    public void onCameraSelected(int cameraId) {
        mCameraId = cameraId;
        // The new camera is reopened, and the flash and autofocus settings are applied to it
        // again.
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        // Index i maps to ALL_FORMATS.get(i); with no selection every index from 0 to size minus
        // one is added, so all formats are scanned.
        if(mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<Integer>();
            for(int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }

        for(int index : mSelectedIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        // The null check lets this run before the scanner view exists, in which case only the
        // index list is set up.
        if(mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume starts it
        // again.
        mScannerView.stopCamera();
    }
}
