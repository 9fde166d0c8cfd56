/*
 * Blocks the user on a terms screen that back cannot close. The OK button sends the acceptance
 * only when the checkbox is ticked, shows a progress dialog, and finishes the activity on any
 * response. A text link opens the terms URL of the stored user's country. The layout is drawn
 * under translucent system bars, with padding to keep content clear of them.
 */
package com.lanvaria.myseryshop492187.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class TermsActivity extends AppCompatActivity {

    private Activity activity;
    private SharedMethods sharedMethods;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        activity = this;
        sharedMethods = new SharedMethods(this);
        setActionBar();
        setTranslucentStatus();
        initUI();
    }

    private void initUI() {
        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        final CheckBox checkBoxTerms = (CheckBox) findViewById(R.id.checkBoxTerms);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the box is unticked, only a toast is shown and no request is sent.
                if(checkBoxTerms.isChecked()){
                    updateTermsApi();
                } else {
                    Toast.makeText(activity, "Debes leer y aceptar los Términos y Condiciones_Aviso de Privacidad", Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView textViewGoTerms = (TextView) findViewById(R.id.textViewGoTerms);
        textViewGoTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Takes the URL from the stored user's country, so that user must have a country set.
            IntentManager.getInstance().viewTerms(activity, Rocketpin.getInstance().getUser(activity).getCountry().getTermsUrl());
            }
        });
    }

    /**
     * Left empty so back does nothing; this screen only closes after updateTerms answers.
     */
    @Override
    public void onBackPressed() {

    }

    private void updateTermsApi() {

        // Show Progress Dialog
        final UIUtils uiUtils = new UIUtils(activity);
        // The dialog stays up until the response arrives and the activity finishes.
        uiUtils.showProgressDialog();

        new RocketpinAPI(activity).updateTerms(true, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {
                // Finishes whether or not the call returned an error, so acceptance is not retried
                // here.
                finish();
            }
        });
    }

    /**
     * Installs the toolbar as the action bar with no up button, an empty title, no subtitle and no
     * shadow.
     */
    public void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setSubtitle(null);
        getSupportActionBar().setElevation(0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void setTranslucentStatus() {
        // On API 19 and later, pads the root view by the status bar height at the top and the soft
        // button bar height at the bottom. This padding is needed because the window flags below
        // let content draw behind both bars.
        if (Build.VERSION.SDK_INT >= 19) {
            View view = findViewById(R.id.relativeLayoutBackgroud);
            view.setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight()); // Soft Button Height
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
