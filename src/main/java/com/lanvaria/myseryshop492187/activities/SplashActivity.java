/*
 * Runs the launch screen: it clears the saved campaign filters and amount, then picks the next
 * screen from the stored user. A user with a non-empty token whose actable type is "Shopper"
 * starts the ads, me and missions requests. The missions response leads to the campaigns request,
 * and that response picks Home or Login. Any other user goes to Login when a country is saved, or
 * to country selection when none is. Every timed exit goes through goNextActivity, which waits
 * until one second has passed since onCreate began, and the last known location is kept in
 * theLocation for the campaigns request.
 */
package com.lanvaria.myseryshop492187.activities;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.login.LoginActivity;
import com.lanvaria.myseryshop492187.activities.tutorials.SelectCountryActivity;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.ui.UIMethods;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private UIMethods uiMethods;
    private RocketpinAPI rocketpinAPI;
    private ImageView imageView;
    private SharedMethods sharedMethods;

    /**
     * Set in onCreate, before any request starts, and read by goNextActivity to measure the
     * minimum one-second splash time.
     */
    private long timeInitActivity;
    Activity activity;
    /**
     * Set only when the last GPS fix comes back non-null, and reused by getCampains so both
     * requests send the same coordinates.
     */
    private Location theLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        activity = this;
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        // Clear filters campains
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        // Runs on every launch, so campaign filters and the amount preference start empty (an
        // empty list and 0.0) on each session.
        sharedPreferencesManager.saveCampainsFilters(activity, new ArrayList<>());
        sharedPreferencesManager.saveAmountPreference(activity, 0.0f);

        uiMethods = new UIMethods(activity);
        initUI();

        rocketpinAPI = new RocketpinAPI(SplashActivity.this);
        // Hold start time of splash
        timeInitActivity = System.currentTimeMillis();

        // Runs after rocketpinAPI and timeInitActivity are assigned, because the request methods
        // use the first and the delay thread reads the second.
        bussinesModel();
    }

    private void initUI() {
        imageView = (ImageView) findViewById(R.id.imageView);
        try {
            // Any exception while building the splash bitmap is swallowed, so the image view keeps
            // whatever the layout gives it.
            imageView.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_splash, 120,120, R.style.DefaultScene));
        } catch (Exception e){ }
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiMethods.fullScreen();
    }

    private void bussinesModel() {
        // If the user exists send to home or login
        User user = Rocketpin.getInstance().getUser(activity);

        // An empty token means no session. A user with a token but another actable type gets the
        // same routing as a logged-out user.
        if (user.getAuthenticationToken().length() > 0) {

            if(user.getActableType().equals("Shopper")){
                // The ads and me callbacks do nothing, so only the missions → campaigns chain
                // decides the next screen.
                getAds();
                getMe();
                getMissions();
            } else {
                //Ir al login
                if(new SharedPreferencesManager().getSavedCountry(activity).getId() > 0){
                    // A saved country id above 0 counts as chosen. This goes through the delayed
                    // path, while country selection below opens at once and leaves the splash
                    // unfinished.
                    goNextActivity(LoginActivity.class);
                } else {
                    IntentManager.getInstance().goNextActivity(SplashActivity.this, SelectCountryActivity.class);
                }

            }

        } else {
            //Ir al login
            if(new SharedPreferencesManager().getSavedCountry(activity).getId() > 0){
                goNextActivity(LoginActivity.class);
            } else {
                IntentManager.getInstance().goNextActivity(SplashActivity.this, SelectCountryActivity.class);
            }
        }
    }

    private void getAds() {
        rocketpinAPI.getAds(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {}
        });
    }

    private void getMe(){
        rocketpinAPI.getMe(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {}
        });
    }

    /**
     * Starts a background thread that polls the clock until 1000 ms have passed since
     * timeInitActivity. If the requests took 300 ms it waits about 700 ms more; if they took 2 s
     * it continues at once. When either force-update flag is set nothing is opened and the splash
     * stays. A first-time user goes to country selection instead of nextActivity, and the splash
     * finishes after either launch.
     */
    private void goNextActivity(final Class nextActivity) {
        // Wait milliseconds of splash
        Thread delayBetweenScreen = new Thread() {
            @Override
            public void run() {
                long timeEndWaitActivity = System.currentTimeMillis();
                while ((timeEndWaitActivity - timeInitActivity) < 1000) { timeEndWaitActivity = System.currentTimeMillis();}
                if (!Rocketpin.getInstance().isForceUpdate() && !Rocketpin.getInstance().isForceUpdateDate()) {
                    // Go to next activity
                    if (Rocketpin.getInstance().isFirstTime(activity)) {
                        IntentManager.getInstance().goNextActivity(SplashActivity.this, SelectCountryActivity.class);
                    } else {
                        IntentManager.getInstance().goNextActivity(SplashActivity.this, nextActivity);
                    }
                    finish();
                }
            }
        };
        delayBetweenScreen.start();
    }

    /**
     * Get Misions List
     */
    private void getMissions() {

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(activity);
        if(marshMallowPermission.checkPermissionForAGPS()){
            // Permissions ok, we get last location
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                theLocation = location;
                                getMissions(location.getLatitude(), location.getLongitude());
                            } else {
                                getMissions(0, 0);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("Splash", "Error trying to get last GPS location");
                            getMissions(0, 0);
                        }

                    });
        } else {
            getMissions(0, 0);
        }

    }
    /**
     * Get Misions List
     */
    private void getMissions(double latitude, double longitude) {
        rocketpinAPI.getMissions(latitude, longitude, new OnFinishThreadListener() {

            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {
                if(rocketpinError.getCode() != HttpURLConnection.HTTP_UNAUTHORIZED){
                    getCampains();
                } else {
                    goNextActivity(LoginActivity.class);
                }
            }
        });
    }

    /**
     * Get campaigns
     */
    private void getCampains() {
        double latitude = 0;
        double longitude = 0;
        if(theLocation != null){
            latitude = theLocation.getLatitude();
            longitude = theLocation.getLongitude();
        }

        rocketpinAPI.getCampains(false, true, latitude, longitude, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {
                if(rocketpinError.getCode() != HttpURLConnection.HTTP_UNAUTHORIZED){

                    if(rocketpinError.ifNotError()){
                        // The result is cast to a raw List, so the callback must deliver a list
                        // for a successful call.
                        Rocketpin.getInstance().setCampains(activity, (List) result);
                    }

                    goNextActivity(HomeActivity.class);

                } else {
                    goNextActivity(LoginActivity.class);
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the splash without waiting for the requests.
        finish();
    }
}
