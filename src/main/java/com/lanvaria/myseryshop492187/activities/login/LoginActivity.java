/*
 * Runs the login screen, which signs a user in with email and password or with Facebook and then
 * prepares the session before moving on. Email login is checked locally, sent through LoginThread,
 * and only accepted for "Shopper" accounts. A Facebook login that the backend rejects becomes a
 * sign-up. That sign-up reads the Graph profile, or asks for an email, then has the user pick a
 * region and a commune loaded for the saved country before SignUpThread runs. Every successful
 * path meets in businessModel. It either sends unconfirmed users to phone input or chains
 * missions, profile and campaigns requests before opening the welcome or home screen. The
 * isReLogin intent flag makes the activity finish instead of navigating.
 */
package com.lanvaria.myseryshop492187.activities.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.tutorials.WelcomeShopper;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.fragments.dialogs.EmailInputDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectCommuneDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectDialogFragment;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.Country;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;
import com.lanvaria.myseryshop492187.network.LoginThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.network.SignUpThread;
import com.lanvaria.myseryshop492187.ui.MessageDialogs;
import com.lanvaria.myseryshop492187.utils.Cons;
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
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity   {

    /**
     * Holds this activity for the helpers and anonymous listeners that need a Context or Activity.
     */
    private Activity activity;
    private LinearLayout linearLayoutSignUp,linearLayoutFacebook;
    private Button buttonLoginRocketpin, buttonForgotPass, buttonLoginFacebook ;
    private EditText editTextEmail,editTextPassword;
    private ImageView imageView2;
    private MarshMallowPermission marshMallowPermission;
    private UIUtils uiUtils;
    private SharedMethods sharedMethods;
    private RocketpinAPI rocketpinAPI;
    /**
     * Set from the "isReLogin" intent extra in getReLogin. When true, successful logins finish the
     * activity instead of opening the next screen, and the back button is ignored.
     */
    private boolean isReLogin = false;
    /**
     * Set from the "facebook" intent extra. When true, the Facebook login starts as soon as
     * onCreate finishes.
     */
    private boolean facebook = false;

    /**
     * Receives the Facebook login result that onActivityResult forwards. It must exist before
     * customLogInFacebook registers its callback on it.
     */
    private CallbackManager callbackManager;


    /**
     * Filled by getCommunes for the saved country, then read by the region and commune dialogs
     * during Facebook sign-up.
     */
    private ArrayList<Commune> communes;
    /**
     * Country saved in shared preferences. Its id decides which communes are fetched.
     */
    private Country country;
    /**
     * Last known location captured in getMissions and reused by getCampains. It stays null when no
     * fix was obtained.
     */
    private Location theLocation = null;
    private DynamicsTexts dynamicsTexts;


    @SuppressLint({"ResourceAsColor", "CutPasteId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: sharedMethods must exist before setTranslucentStatus and initUI
        // use it, marshMallowPermission before getIMEI, and uiUtils and callbackManager before
        // validateFirstLoginFacebook can start a Facebook login.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.activity = this;
        // Reads the relogin flag first so that every later step sees it.
        getReLogin();
        this.rocketpinAPI = new RocketpinAPI(this.activity);
        this.sharedMethods = SharedMethods.getInstance(this.activity);
        this.uiUtils = new UIUtils(this.activity);
        sharedMethods.trackFabricEvent(this.activity.getLocalClassName());
        this.dynamicsTexts = new DynamicsTexts(this.activity);
        this.marshMallowPermission = new MarshMallowPermission(this.activity);
        this.communes = new ArrayList<>();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        this.country = sharedPreferencesManager.getSavedCountry(activity);


        setTranslucentStatus();
        initUI();
        getIMEI();
        sharedMethods.printKeyHash();
        // Initialises the Facebook SDK before the callback manager is created and before any
        // LoginManager call.
        FacebookSdk.sdkInitialize(this.activity);
        this.callbackManager = CallbackManager.Factory.create();

        validateFirstLoginFacebook();
    }
    @Override
    public void onSaveInstanceState(Bundle outState,
                                    PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Reads "isReLogin" from the launching intent and defaults to false when there are no extras.
     */
    private void getReLogin(){
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            this.isReLogin = extras.getBoolean("isReLogin", false);
        }
    }

    /**
     * Reads the "facebook" extra and, if it is set, opens the Facebook login straight away with no
     * button press.
     */
    private void validateFirstLoginFacebook(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.facebook = extras.getBoolean("facebook", false);
        }
        if(this.facebook){
            customLogInFacebook();
        }
    }

    /**
     * On KitKat and later, lets the layout draw under the status and navigation bars. It then pads
     * the root layout by the status bar height on top and the soft buttons bar height below, so
     * the content stays clear of both.
     */
    private void setTranslucentStatus(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout linearLayout = findViewById(R.id.linearLayoutLogin);
            linearLayout.setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "CutPasteId"})
    private void initUI(){


        this.imageView2 = findViewById(R.id.imageView2);
        // Draws the logo vector into a 280 by 70 bitmap using the NeutralLogo style.
        this.imageView2.setImageBitmap(this.sharedMethods.getCustomVectorDrawable(R.drawable.rocketpin_logo, 280, 70, R.style.NeutralLogo));
        this.editTextEmail = findViewById(R.id.editTextDescription);
        this.editTextPassword = findViewById(R.id.textViewPassword);

        editTextPassword.setTransformationMethod(new PasswordTransformationMethod());

        // Pre-fills the email field with the last address used. An empty stored value leaves the
        // field as it is.
        String lastMailUsed = Rocketpin.getInstance().getLastMailUsed(this.activity);
        if(lastMailUsed.length() > 0){
            this.editTextEmail.setText(lastMailUsed);
        }

        this.buttonLoginRocketpin = findViewById(R.id.buttonLoginRocketpin);
        this.buttonLoginRocketpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginValidation();
            }
        });

        this.linearLayoutSignUp = findViewById(R.id.linearLayoutSignUp);
        this.linearLayoutSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.getInstance().goNextActivity(activity, SignUpActivity.class);
            }
        });

        this.buttonForgotPass = findViewById(R.id.buttonForgotPass);
        this.buttonForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.getInstance().goNextActivity(activity, ForgotPassActivity.class);
            }
        });

    }


    /**
     * Checks that email and password are both non-empty before logging in, otherwise it shows a
     * validation message for the first empty field. Only the lowercased copy is used for the
     * domain check, so the address is sent exactly as typed. For example, "E.Name@…" on that
     * domain lowercases to "e.name@…", passes the prefix test and is sent unchanged.
     */
    private void loginValidation(){
        if(this.editTextEmail.getText().toString().length() > 0){
            if(this.editTextPassword.getText().toString().length() > 0){
                String[] param = {
                        this.editTextEmail.getText().toString(),
                        this.editTextPassword.getText().toString()
                };

                String url = param[0].toLowerCase();

                // Accounts of this domain must use the "e." prefixed address
                if( url.indexOf("clientbank.example") != -1 && !url.startsWith("e.")){
                    showLoginErrorValidation(R.string.login_banregio_fortmat_validation);
                } else {
                    login(false, param, null);
                }


            }else{
                MessageDialogs.validateInputMessage(
                        "Validaci\u00f3n",
                        this.dynamicsTexts.getText("input_password"), this.activity, this.uiUtils);
            }
        }else{
            MessageDialogs.validateInputMessage(
                    "Validaci\u00f3n",
                    this.dynamicsTexts.getText("input_email"), this.activity, this.uiUtils);
        }
    }

    /**
     * Sends the credentials through LoginThread. For email login param is {email, password}; for
     * Facebook it is {"", token}. The progress dialog is shown here only for email login, because
     * customLogInFacebook has already shown it. On success only "Shopper" accounts go on to
     * businessModel. Other account types get an error dialog.
     */
    private void login(final boolean isFb, final String[] param, final AccessToken accesToken) {
        if (!isFb) {
            this.uiUtils.showProgressDialog();
        }
        // Hides the keyboard so it does not cover the progress dialog or any error dialog.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.editTextPassword.getWindowToken(), 0);
        new LoginThread(this.activity, isFb, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object){

                if (error.ifNotError()) {
                    User user = (User) object;
                    if (user.getActableType().equals("Shopper")) {
                        businessModel();
                    } else {
                        uiUtils.dismissProgressDialog();
                        showLoginErrorValidation(R.string.error_login_actable_type);
                    }
                } else {
                    if (isFb) {
                        // Facebook user not registered yet: fetch the profile to sign up
                        requestUserProfile(accesToken);
                    } else {
                        uiUtils.dismissProgressDialog();
                        uiUtils.showErrorDialog(error);
                    }
                }
            }
        }).execute(param);
    }



    /**
     * Entry point for the commune choice in Facebook sign-up. It loads the communes and then opens
     * the region dialog.
     */
    private void selectComune(String[] param){
        getCommunes(param);
    }

    /**
     * Fetches the communes for the saved country and closes the progress dialog once the request
     * returns. On success it stores them in communes and opens the region dialog, passing on the
     * partly filled sign-up array.
     */
    private void getCommunes(final String[] param){
        RocketpinAPI rocketpinAPI = new RocketpinAPI(this.activity);
        rocketpinAPI.getCommunes(country.getId(), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                uiUtils.dismissProgressDialog();

                if(error.ifNotError()){
                    communes = (ArrayList<Commune>) object;
                    selectRegion(param);
                } else {
                    uiUtils.showErrorDialog(error);
                }
            }
        });
    }

    /**
     * Lists the distinct regions of the loaded communes. The chosen region's text decides which
     * communes the next dialog offers.
     */
    private void selectRegion(final String[] param){
        FragmentManager fm = ((FragmentActivity) this.activity).getSupportFragmentManager();
        SelectDialogFragment dialogBirthday = new SelectDialogFragment();
        String title = "Selecciona Regi\u00f3n";
        dialogBirthday.initComponent(title, getRegions(), new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                ViewComponentOptions option = (ViewComponentOptions) object;
                selectCommune(option.getText(), param);
            }
        });
        dialogBirthday.show(fm, "selectregiondialog");
    }

    /**
     * Offers only the communes of the chosen region. The selected commune's id fills slot 3 of the
     * sign-up array as a decimal string, so id 42 becomes "42", and then the sign-up starts.
     */
    private void selectCommune(String region, final String[] param){
        FragmentManager fm = ((FragmentActivity) this.activity).getSupportFragmentManager();
        SelectCommuneDialogFragment dialogCommune = new SelectCommuneDialogFragment();
        String title = "";
        dialogCommune.initComponent(title, getCommunesByRegion(region), new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                Commune commune = (Commune) object;
                param[3] = Integer.toString(commune.getId());
                signUpFb(param);

            }
        });
        dialogCommune.show(fm, "selectcommunedialog");
    }

    /**
     * Keeps the communes whose region exactly equals the given text, in list order. With communes
     * c1 in region A, c2 in B and c3 in A, region A gives [c1, c3].
     */
    private ArrayList<Commune> getCommunesByRegion(String region){
        ArrayList<Commune> communesAux = new ArrayList<>();

        for(int i=0; i<this.communes.size(); i++){
            String jsonCommune = this.communes.get(i).getRegion();
            if(jsonCommune.equals(region)){
                communesAux.add(this.communes.get(i));
            }
        }

        return communesAux;
    }

    /**
     * Builds one option per region in the order each region first appears. Communes in regions A,
     * B and A give the options [A, B].
     */
    private ArrayList<ViewComponentOptions> getRegions(){
        ArrayList<ViewComponentOptions> optionsCommunes = new ArrayList<>();

        for(int i=0; i<this.communes.size(); i++){
            if(!containRegion(communes.get(i).getRegion(), optionsCommunes)){
                optionsCommunes.add(new ViewComponentOptions(communes.get(i).getRegion()));
            }
        }

        return optionsCommunes;
    }

    /**
     * Linear search comparing each option's text to the region with equals. It stops at the first
     * match.
     */
    private boolean containRegion(String region, ArrayList<ViewComponentOptions> regions){
        boolean flag = false;

        for(int i=0; i<regions.size(); i++){
            if(regions.get(i).getText().equals(region)){
                flag = true;
                break;
            }
        }
        return flag;
    }


    /**
     * Registers the Facebook user with the array {email, token, name, communeId}. On success a
     * relogin shows a toast and finishes. Otherwise it goes through businessModel like a normal
     * login. On failure it closes the progress dialog and shows the error.
     */
    private void signUpFb(String[] param){
        this.uiUtils.showProgressDialog();
        new SignUpThread(this.activity, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                if (error.ifNotError()) {
                    if (isReLogin) {
                        Toast.makeText(activity, dynamicsTexts.getText("ok_session"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        businessModel();
                    }
                } else {
                    uiUtils.dismissProgressDialog();
                    uiUtils.showErrorDialog(error);
                }
            }
        }).execute(param);
    }


    /**
     * Runs when the backend login with a Facebook token fails. It asks the Graph API for the
     * user's email, name, gender, birthday and id, and builds the sign-up array from the email and
     * name. If the request returns an error, it asks the user for an email with an empty name
     * instead.
     */
    public void requestUserProfile(final AccessToken accessToken) {

        Bundle params = new Bundle();
        params.putString("fields", "email,name,gender,birthday,id");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse graphResponse) {
                FacebookRequestError error = graphResponse.getError();
                String name = "";
                if (error != null) {
                    uiUtils.dismissProgressDialog();
                    solicitateEmail(name, accessToken.getToken());
                } else {
                    try {
                        // Name is read before email, so if "email" is missing the JSONException
                        // path still passes the name already read to the email dialog.
                        name = graphResponse.getJSONObject().get("name").toString();
                        String email = graphResponse.getJSONObject().get("email").toString();
                        Log.e("Result", email);
                        // slot 3 is filled with the selected commune id
                        String[] param = new String[4];
                        param[0] = email;
                        param[1] = accessToken.getToken();
                        param[2] = name;
                        selectComune(param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uiUtils.dismissProgressDialog();
                        solicitateEmail(name, accessToken.getToken());
                    }
                    Log.e("facebook user_id ->", user.optString("id"));
                    Log.e("Result1", graphResponse.getRawResponse());
                    Log.e("Result", user.toString());
                }
            }
        });
        request.setParameters(params);
        request.executeAsync();
    }



    /**
     * Asks the user for an email when the Facebook profile did not supply one, then continues the
     * sign-up with the given name and token through the commune choice.
     */
    private void solicitateEmail(final String name, final String token) {
        FragmentManager fm = ((FragmentActivity) this.activity).getSupportFragmentManager();
        EmailInputDialogFragment dialogBirthday = new EmailInputDialogFragment();
        dialogBirthday.initListener(new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                String email = (String) object;
                // slot 3 is filled with the selected commune id
                String[] param = new String[4];
                param[0] = email;
                param[1] = token;
                param[2] = name;
                selectComune(param);
            }
        });
        dialogBirthday.show(fm, "selectEmailDialog");
    }



    /**
     * Starts the Facebook login with the public_profile, email and user_friends read permissions.
     * The result comes back through onActivityResult to callbackManager, so registering the
     * callback after the login call still receives it.
     */
    private void customLogInFacebook(){
        // Logs out any cached Facebook session so the login starts afresh.
        LoginManager.getInstance().logOut();

        List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        this.uiUtils.showProgressDialog();
        LoginManager.getInstance().registerCallback(this.callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Clears the remembered email, so the field will not be pre-filled with an
                        // address from an earlier email login.
                        Rocketpin.getInstance().setLastMailUsed(activity, "");
                        Log.d("Success", "Login");
                        AccessToken accesToken = loginResult.getAccessToken();
                        Log.d("FB User Id", loginResult.getAccessToken().getUserId());
                        if (accesToken != null) {
                            Toast.makeText(activity, "Login Facebook Correcto", Toast.LENGTH_LONG).show();
                            String[] param = {

                                    "",
                                    accesToken.getToken()
                            };
                            login(true, param, accesToken);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling closes the progress dialog and leaves the user on this
                        // screen.
                        Toast.makeText(activity, dynamicsTexts.getText("error_login_cancel"), Toast.LENGTH_LONG).show();
                        uiUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Logs the exception, then shows a generic Facebook connection error.
                        ErrorLog.getInstance().display("Login Facebook", e);
                        uiUtils.showErrorDialog(new RocketpinError(Cons.ERROR_CONECT_FACEBOOK));
                        uiUtils.dismissProgressDialog();
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Loads the user's profile, ignores the outcome, and always continues to the campaigns
     * request.
     */
    private void getMe(){
        this.rocketpinAPI.getMe(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                getCampains();
            }
        });
    }

    /**
     * Uses the user saved by the login or sign-up thread. A user that is confirmed and not
     * "waiting_sms_confirmation" either finishes (relogin) or starts the missions, profile and
     * campaigns chain. Any other user is sent to phone input, and this activity is finished.
     */
    private void businessModel(){
        if (!Rocketpin.getInstance().getUser(activity).getStatus().equals("waiting_sms_confirmation") &&
                Rocketpin.getInstance().getUser(activity).isConfirmed()) {
            if (isReLogin) {
                finish();
            } else {
                getMissions();
            }
        } else {
            uiUtils.dismissProgressDialog();
            IntentManager.getInstance().goPhoneInputActivity(this.activity, this.isReLogin);
            finish();
        }
    }

    /**
     * Gets the last known location only when the location permission is granted. If there is no
     * permission, no location or the request fails, missions are fetched with 0.0, 0.0. A real fix
     * is also kept in theLocation for the campaigns request.
     */
    private void getMissions(){
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this.activity);
        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(this.activity);
        if(marshMallowPermission.checkPermissionForAGPS()){
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this.activity, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                theLocation = location;
                                getMissions(location.getLatitude(), location.getLongitude());
                            } else {
                                getMissions(0.0d, 0.0d);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e("LoginActivity", "Error trying to get last GPS location");
                            getMissions(0.0d, 0.0d);
                        }
                    });
        } else {
            getMissions(0.0d, 0.0d);
        }
    }

    /**
     * Fetches missions near the given coordinates. A failure only shows a short toast, and the
     * chain goes on to getMe either way.
     */
    private void getMissions(double latitude, double longitude){
        rocketpinAPI.getMissions(latitude, longitude, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                if(!error.ifNotError()){
                    Toast.makeText(activity, dynamicsTexts.getText("error_get_missions"), Toast.LENGTH_SHORT).show();
                }
                getMe();
            }
        });
    }

    /**
     * Last step of the post-login chain. It sends theLocation's coordinates, or 0, 0 when no fix
     * was found, and closes the progress dialog. Campaigns are saved only on success, but
     * navigation happens in both cases: the welcome tutorial on first run, home otherwise.
     */
    private void getCampains(){
        double latitude = 0;
        double longitude = 0;

        if (this.theLocation != null){
            latitude = this.theLocation.getLatitude();
            longitude = this.theLocation.getLongitude();
        }

        rocketpinAPI.getCampains(false, true, latitude, longitude, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                uiUtils.dismissProgressDialog();

                if (error.ifNotError()){
                    Rocketpin.getInstance().setCampains(activity, (List) object);
                }

                if (Rocketpin.getInstance().isFirstTime(activity)){
                    IntentManager.getInstance().goNextActivity(activity, WelcomeShopper.class);
                } else {
                    IntentManager.getInstance().goHome(LoginActivity.this);
                }
            }
        });
    }

    /**
     * Forwards every activity result to the Facebook callback manager. Without this, the
     * onSuccess, onCancel and onError callbacks registered in customLogInFacebook would never run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Logs 'app activate' App Event.
        AppEventsLogger.activateApp(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * During a relogin the back press is swallowed, so the user cannot leave without logging in.
     * Otherwise the activity just finishes.
     */
    @Override
    public void onBackPressed() {
        if(!this.isReLogin){
            finish();
        }
    }

    /**
     * Reads the device IMEI only when none is stored yet. With the phone state permission it
     * stores the IMEI at once. Without it, it requests the permission, and
     * onRequestPermissionsResult calls this method again once the permission is granted.
     */
    private void getIMEI(){
        String imei = Rocketpin.getInstance().getIMEI(activity);
        if(imei.length() == 0){
            if(marshMallowPermission.checkPermissionForPhoneState()){
                Rocketpin.getInstance().setIMEI(activity, this.sharedMethods.getDeviceImei());
            }else{
                marshMallowPermission.requestPermissionForPhoneState();
            }
        }
    }

    /**
     * Only the first result is checked, and any value other than PERMISSION_DENIED counts as
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            if(grantResults[0] != PackageManager.PERMISSION_DENIED){
                // 7: phone state permission request
                if(requestCode == 7){
                    getIMEI();
                }
            }
        }
    }
    /**
     * Shows an attention dialog with the given string resource and a single OK button. Every
     * listener callback is empty, so pressing OK or cancelling only closes the dialog.
     */
    private void showLoginErrorValidation(int message){
        DialogConfig dialogConfig = new DialogConfig(this.activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage(getString(message));
        dialogConfig.setTitle(getString(R.string.atention_title_dialog));
        dialogConfig.setTextPositiveButton(getString(R.string.action_ok));
        this.uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onCancel() {}

            @Override
            public void onPositiveButtonPressed() {
            }

            @Override
            public void onNegativeButtonPressed() {}

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

}
