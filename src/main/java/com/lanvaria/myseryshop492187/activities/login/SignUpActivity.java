/*
 * Collects a new shopper's email, name, last name, password, region and commune, then registers
 * the account and routes the user onward. On creation it loads the saved country, sets per-country
 * labels for the region and commune pickers, and fetches the country's commune list. The region
 * picker offers the distinct regions found in that list, and the commune picker offers only the
 * communes of the chosen region. After local validation passes, a sign-up thread runs, followed by
 * a strict chain: locate, fetch missions, fetch the user, fetch campaigns, then pick the next
 * screen. One progress dialog spans that chain and is dismissed either on sign-up error or in the
 * final campaigns callback.
 */
package com.lanvaria.myseryshop492187.activities.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.login.smsvalidation.PhoneInputActivity;
import com.lanvaria.myseryshop492187.activities.tutorials.WelcomeShopper;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectCommuneDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectDialogFragment;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.Country;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.network.SignUpThread;
import com.lanvaria.myseryshop492187.ui.MessageDialogs;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the form state across the picker dialogs and the asynchronous sign-up chain, so the fields
 * below are written by callbacks and read later.
 */
public class SignUpActivity extends AppCompatActivity {

    private EditText editTextEmail;
    private EditText editTextName;
    private EditText editTextLastName;
    private EditText editTextPassword;

    private CheckBox checkBoxTerms;
    private Button ButtonContinue;

    private TextView textViewAddress;
    private TextView textViewRegion;

    private LinearLayout linearLayoutAddress;
    private LinearLayout linearLayoutRegion;

    private Activity activity;
    private UIUtils uiUtils;
    private RocketpinAPI rocketpinAPI;
    private SharedMethods sharedMethods;
    private DynamicsTexts dynamicsTexts;

    /**
     * Full commune list for the saved country; starts empty and stays empty if the fetch fails,
     * which leaves both pickers with nothing to offer.
     */
    private ArrayList<Commune> communes;
    /**
     * Last known device position, set only when the fused provider returns a non-null location,
     * and reused by getCampains so campaigns use the same coordinates as missions.
     */
    private Location theLocation;

    /**
     * Chosen commune; null until the user picks one, and validValues refuses to sign up while it
     * is null because getValues reads its id.
     */
    private Commune commune;
    private Country country;
    /**
     * Name of the chosen region; the empty string means none chosen, so getCommunesByRegion
     * matches only communes whose region is also empty.
     */
    private String region = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        // Must be assigned before the helpers below and setActionBar, which all use this
        // reference.
        this.activity = this;

        this.rocketpinAPI = new RocketpinAPI(this);
        this.sharedMethods = new SharedMethods(activity);
        this.uiUtils = new UIUtils(activity);
        this.sharedMethods.trackFabricEvent(activity.getLocalClassName());
        this.dynamicsTexts = new DynamicsTexts(activity);
        communes = new ArrayList<>();

        // Loaded before initUI and getCommunes, since both read the country for labels, terms URL
        // and the commune query.
        country = new SharedPreferencesManager().getSavedCountry(activity);

        setActionBar();
        initUI();
        // Runs after initUI so the progress dialog shown here belongs to the fully built screen.
        getCommunes();
    }

    /**
     * Makes the status and navigation bars translucent on API 19 and above, then pads the
     * background layout by the status bar height on top and the soft buttons height at the bottom
     * so content is not drawn under them.
     */
    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= 19) {

            Window window = getWindow();

            // let the layout extend beyond the screen limits
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // enable translucent status
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View linearLayoutBackground = findViewById(R.id.linearLayoutBackground);
            linearLayoutBackground.setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());

        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The action bar's home arrow behaves like the system back button.
        switch (item.getItemId()){

            case android.R.id.home:
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setActionBar () {
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.primary_dark)));
        getSupportActionBar().setTitle(getResources().getString(R.string.signup_title));
        getSupportActionBar().setSubtitle(null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    private void initUI () {

        editTextPassword  = findViewById(R.id.textViewPassword);
        editTextEmail = findViewById(R.id.editTextDescription);
        editTextName = findViewById(R.id.textViewName);
        editTextLastName = findViewById(R.id.textViewLastName);
        textViewAddress = findViewById(R.id.textViewAddress);
        textViewRegion = findViewById(R.id.textViewRegion);
        ButtonContinue = findViewById(R.id.ButtonContinue);
        checkBoxTerms = findViewById(R.id.checkBoxTerms);

        Button buttonForgotPass = findViewById(R.id.buttonForgotPassSignUp);

        // The region and commune prompts depend on the country code; any code other than those
        // tested keeps the layout's default labels.
        if (country.getShortNameISO3().equals("AR") || country.getShortNameISO3().equals("ARG")) {

            textViewRegion.setText("Selecciona Provincia");
            textViewAddress.setText("Selecciona Departamento");
        } else if (country.getShortNameISO3().equals("URY")) {

            textViewRegion.setText("Selecciona Departamento");
            textViewAddress.setText("Selecciona Municipio");
        } else if (country.getShortNameISO3().equals("MX") || country.getShortNameISO3().equals("MEX")) {

            textViewRegion.setText("Selecciona Estado");
            textViewAddress.setText("Selecciona Municipio");
        }

        linearLayoutAddress = findViewById(R.id.linearLayoutAddress);
        linearLayoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCommune();
            }
        });

        linearLayoutRegion = findViewById(R.id.linearLayoutRegion);
        linearLayoutRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRegion();
            }
        });


        ButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUp();
            }
        });

        TextView textViewTerms = findViewById(R.id.textViewTerms);
        textViewTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentManager.getInstance().viewTerms(activity, country.getTermsUrl());
            }
        });

        buttonForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentManager.getInstance().goNextActivity(SignUpActivity.this, ForgotPassActivity.class);
            }
        });
    }

    /**
     * Shows a progress dialog and loads the communes asynchronously; the dialog is dismissed on
     * both outcomes, but the list is replaced only on success, otherwise it keeps the empty list
     * from onCreate.
     */
    private void getCommunes () {

        uiUtils.showProgressDialog();

        // A new local API instance is used here instead of the field; it shadows the field inside
        // this method.
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);

        rocketpinAPI.getCommunes(country.getId(), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {

                uiUtils.dismissProgressDialog();
                if (rocketpinError.ifNotError()) {

                    // Unchecked cast: the listener delivers an untyped object and this call
                    // expects it to be a commune list.
                    communes = (ArrayList<Commune>) object;
                }
            }
        });
    }

    private void selectRegion () {

        FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
        SelectDialogFragment selectDialogFragment = new SelectDialogFragment();
        // The dialog title is the region label's current text, which is either the country prompt
        // or the region picked earlier.
        selectDialogFragment.initComponent(textViewRegion.getText().toString(), getRegions(), new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                updateRegion((ViewComponentOptions) object);
            }
        });

        selectDialogFragment.show(fragmentManager, "selectregiondialog");
    }

    /**
     * Stores the chosen region, which getCommunesByRegion filters on, and shows it in the region
     * label.
     */
    private void updateRegion (ViewComponentOptions viewComponentOptions) {

        region = viewComponentOptions.getText();
        textViewRegion.setText(region);
    }

    /**
     * Builds the distinct regions in first-seen order; for communes with regions A, B, A the
     * result is A, B. Each commune is checked against the whole list built so far.
     */
    private ArrayList<ViewComponentOptions> getRegions () {

        ArrayList<ViewComponentOptions> regions = new ArrayList<>();

        for (int i = 0; i < communes.size(); i++) {

            if (!containRegion(communes.get(i).getRegion(), regions)) {
                regions.add(new ViewComponentOptions(communes.get(i).getRegion()));
            }
        }

        return regions;
    }

    /**
     * Linear scan comparing each option's text with the region by equals; stops at the first
     * match.
     */
    private boolean containRegion (String region, ArrayList<ViewComponentOptions> regions) {

        boolean contains = false;

        for (  int i = 0; i < regions.size(); i++) {
            if (regions.get(i).getText().equals(region)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    private void selectCommune () {

        FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
        SelectCommuneDialogFragment selectCommuneDialogFragment = new SelectCommuneDialogFragment();
        selectCommuneDialogFragment.initComponent(textViewAddress.getText().toString(), getCommunesByRegion(), new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                updateCommune((Commune) object);
            }
        });

        selectCommuneDialogFragment.show(fragmentManager, "selectcommunedialog");
    }

    /**
     * Filters the full list by exact region match; with region A picked and communes in A, B, A it
     * returns the first and third. Before any region is chosen the match is against the empty
     * string.
     */
    private ArrayList<Commune> getCommunesByRegion () {

        ArrayList<Commune> communes = new ArrayList<>();

        for (int i = 0; i < this.communes.size(); i++) {

            if (this.communes.get(i).getRegion().equals(region)) {
                communes.add(this.communes.get(i));
            }
        }

        return communes;
    }

    /**
     * The commune object is kept for its id at sign-up; the label shows its name, which also
     * becomes the next commune dialog's title.
     */
    private void updateCommune (Commune commune) {

        this.commune = commune;
        textViewAddress.setText(commune.getName());
    }

    private void SignUp () {

        // Nothing is sent unless every local check passes; validValues shows its own message on
        // failure.
        if (validValues()) {

            // This dialog stays up through the whole post-sign-up chain and is dismissed here only
            // on error, otherwise in getCampains.
            uiUtils.showProgressDialog();
            SignUpThread signUpThread = new SignUpThread(activity, new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError rocketpinError, Object object) {

                    if (rocketpinError.ifNotError()) {

                        // Success starts the chain getMissions, getMe, getCampains, which ends by
                        // opening the next screen.
                        getMissions();
                    } else {

                        uiUtils.dismissProgressDialog();
                        uiUtils.showErrorDialog(rocketpinError);
                    }
                }
            });

            signUpThread.execute(getValues());
        }
    }

    /**
     * Positional parameters for the sign-up thread: email, email, last name, name, password,
     * password, commune id, seven entries in that order, so reordering changes what each slot
     * carries. Requires commune to be non-null, which validValues ensures.
     */
    private String[] getValues () {

        return new String[] {
                editTextEmail.getText().toString(),
                editTextEmail.getText().toString(),
                editTextLastName.getText().toString(),
                editTextName.getText().toString(),
                editTextPassword.getText().toString(),
                editTextPassword.getText().toString(),
                Integer.toString(commune.getId())
        };
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: empty required field,
     * email domain rule, terms checkbox, password length, commune chosen. Returns true only when
     * all of them pass.
     */
    private boolean validValues () {

        boolean validationResult = false;

        if (editTextEmail.getText().toString().length() > 0 && editTextLastName.getText().toString().length() > 0 &&
                editTextName.getText().toString().length() > 0 && editTextPassword.getText().toString().length() > 0) {

            String email = editTextEmail.getText().toString().toLowerCase();
            // Case-insensitive after lowercasing: an email containing that domain must start with
            // "e.", so "ana@…" is rejected while "e.ana@…" continues.
            if (email.indexOf("banregio.com") !=-1 && !email.startsWith("e.")) {
                showLoginErrorValidation(R.string.login_banregio_fortmat_validation);
            } else {
                if (checkBoxTerms.isChecked()) {

                    // Minimum length is 8 characters; a 7-character password reaches the toast
                    // below.
                    if (editTextPassword.getText().toString().length() >= 8) {

                        if (commune != null) {

                            validationResult = true;
                        } else {

                            // With no commune chosen, the address label still holds the country
                            // prompt, so the toast shows that prompt text.
                            Toast.makeText(activity, textViewAddress.getText().toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        Toast.makeText(activity, "El largo mínimo de la contraseña es de 8 caracteres", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(activity, "Debes aceptar los Términos y Condiciones_Aviso de Privacidad", Toast.LENGTH_SHORT).show();
                }
            }

        } else {

            // Reached when any of email, last name, name or password is empty; the other checks
            // are skipped.
            MessageDialogs.incompleteData(activity, uiUtils);
        }

        return validationResult;
    }

    /**
     * Fetches the current user and continues to getCampains whatever the outcome, since the error
     * is not inspected.
     */
    private void getMe () {

        rocketpinAPI.getMe(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {

                getCampains();
            }
        });
    }

    /**
     * Without the location permission, or when the provider returns no location or fails, missions
     * are requested at 0, 0; only a real fix is stored in theLocation.
     */
    private void getMissions () {

        final FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);

        if (new MarshMallowPermission(activity).checkPermissionForAGPS()) {

            // The success listener is bound to the activity, so it is dropped if the activity
            // stops before the task finishes.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {

                    if (location != null) {

                        theLocation = location;
                        getMissions(location.getLatitude(), location.getLongitude());
                    } else {

                        getMissions(0, 0);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    Log.e("SignUpActivity", "Error trying to get last GPS location");
                    getMissions(0, 0);
                }
            });
        } else {

            getMissions(0, 0);
        }
    }

    /**
     * A mission fetch error only shows a toast; the chain still moves on to getMe so sign-up is
     * never blocked here.
     */
    private void getMissions (double latitude, double longitude) {

        rocketpinAPI.getMissions(latitude, longitude, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {

                if (!rocketpinError.ifNotError()) {

                    Toast.makeText(activity, dynamicsTexts.getText("error_get_missions"), Toast.LENGTH_SHORT).show();
                }

                getMe();
            }
        });
    }

    /**
     * Uses the coordinates stored by getMissions, or 0, 0 when none were found, so both requests
     * share the same position.
     */
    private void getCampains () {

        double latitude = 0, longitude = 0;

        if (theLocation != null) {

            latitude = theLocation.getLatitude();
            longitude = theLocation.getLongitude();
        }

        rocketpinAPI.getCampains(false, true, latitude, longitude, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {

                // Ends the progress dialog opened in SignUp, whatever the campaigns result.
                uiUtils.dismissProgressDialog();

                if (rocketpinError.ifNotError()) {

                    // Campaigns are cached only on success; navigation below happens in both
                    // cases.
                    Rocketpin.getInstance().setCampains(activity, (List) object);
                }


                // Routing: a user waiting for SMS confirmation or not yet confirmed goes to phone
                // input; a confirmed first-time user goes to the welcome tutorial; anyone else
                // goes home.
                if (Rocketpin.getInstance().getUser(activity).getStatus().equals("waiting_sms_confirmation")) {

                    IntentManager.getInstance().goNextActivity(activity, PhoneInputActivity.class);
                } else {

                    if (!Rocketpin.getInstance().getUser(activity).isConfirmed()) {

                        IntentManager.getInstance().goNextActivity(activity, PhoneInputActivity.class);
                    } else {

                        if (Rocketpin.getInstance().isFirstTime(activity)) {

                            IntentManager.getInstance().goNextActivity(activity, WelcomeShopper.class);
                        } else {

                            IntentManager.getInstance().goHome(activity);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a modal with a title, the given message and a single OK button; every callback is
     * empty, so dismissing it only closes it and the user stays on the form.
     */
    private void showLoginErrorValidation (int resourceTextId) {

        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage(getString(resourceTextId));
        dialogConfig.setTitle(getString(R.string.atention_title_dialog));
        dialogConfig.setTextPositiveButton(getString(R.string.action_ok));

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }

            @Override
            public void onPositiveButtonPressed() {

            }

            @Override
            public void onCancel() {

            }
        });
    }
}
