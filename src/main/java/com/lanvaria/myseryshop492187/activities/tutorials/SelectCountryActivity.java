/*
 * Fetches a list of countries from RocketpinAPI, shows it, stores the one the user taps, then
 * moves on. onCreate finds the views and starts the fetch behind a progress dialog. The list
 * adapter and its click listener are only set once the fetch succeeds. A tap saves the selected
 * Country through SharedPreferencesManager and opens InitialGreetingActivity on first run or
 * LoginActivity otherwise.
 */
package com.lanvaria.myseryshop492187.activities.tutorials;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.login.LoginActivity;
import com.lanvaria.myseryshop492187.adapters.CountryListAdapter;
import com.lanvaria.myseryshop492187.models.Country;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.ui.UIMethods;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SelectCountryActivity extends AppCompatActivity {

    private Activity activity;
    private UIMethods uiMethods;
    private SharedMethods sharedMethods;
    private UIUtils uiUtils;

    private ListView listViewCountry;
    private ImageView imageView2;
    private CountryListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);

        activity = this;

        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);
        uiMethods = new UIMethods(activity);

        initUI();

        // Must follow initUI, because the success callback sets the adapter on listViewCountry.
        getCountries();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void getCountries() {

        uiUtils.showProgressDialog();

        new RocketpinAPI(activity).getCountries(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object response) {

                // The dialog is dismissed before the error check, so it closes on both outcomes.
                // On error the list keeps no adapter and nothing else is shown here.
                uiUtils.dismissProgressDialog();

                if (error.ifNotError())
                    setListAdapter((ArrayList<Country>)response);

            }
        });

    }

    private void initUI() {

        listViewCountry = (ListView)findViewById(R.id.listViewCountry);
        imageView2 = (ImageView)findViewById(R.id.imageView2);

        // The logo is rendered at 280 by 70, a 4:1 ratio.
        imageView2.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.rocketpin_logo, 280, 70, R.style.NeutralLogo));

    }

    private void goNextActivity(){

        // The next screen depends only on Rocketpin's first-time flag, not on the country picked.
        if ( Rocketpin.getInstance().isFirstTime(activity) )
            IntentManager.getInstance().goNextActivity(activity, InitialGreetingActivity.class );
        else
            IntentManager.getInstance().goNextActivity(activity, LoginActivity.class );

    }

    private void setListAdapter( ArrayList<Country> countries ){

        // A new adapter is built for each fetch, and the click listener reads items from this
        // field, so a tap resolves against the list currently shown.
        adapter = new CountryListAdapter(activity, countries);
        listViewCountry.setAdapter(adapter);

        listViewCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Saves before navigating so later screens that call getSavedCountry, such as
                // OnboardingActivity, find the choice; the tapped position maps directly to an
                // adapter item.
                new SharedPreferencesManager().saveCountry( activity, adapter.getItem( position ) );

                goNextActivity();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume so the screen returns to full screen whenever it comes back to
        // the foreground.
        uiMethods.fullScreen();
    }
}
