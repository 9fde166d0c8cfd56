/*
 * Shows a greeting screen that sits ahead of onboarding. onCreate loads the layout, logs a visit,
 * and builds the helpers. initUI then sets the background and logo bitmaps, fills the title and
 * subtitle from string resources, and makes the next button open OnboardingActivity. The back key
 * is swallowed, so the next button is the only way forward from this screen.
 */
package com.lanvaria.myseryshop492187.activities.tutorials;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.ui.UIMethods;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class InitialGreetingActivity extends AppCompatActivity {

    private ImageView imageView2, imageViewBackground;
    private Button buttonNext;
    private TextView textViewTitle, textViewSubTitle;

    private Activity activity;
    private SharedMethods sharedMethods;
    private UIMethods uiMethods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_greeting);


        activity = this;
        // sharedMethods is created before initUI because initUI uses it for both image bitmaps.
        sharedMethods = new SharedMethods(this);

        //track the visit in the console
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        uiMethods = new UIMethods(activity);
        initUI();

    }

    //Reference the ui elements in the XML file
    private void initUI(){
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewSubTitle = findViewById(R.id.textViewSubTitle);
        imageViewBackground = findViewById(R.id.imageViewBackground);
        imageView2 = findViewById(R.id.imageView2);


        // Each getCustomVectorDrawable call produces the bitmap shown in its ImageView. The
        // background and the logo use different drawables and styles.
        imageViewBackground.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.city_gray,
                320, 138, R.style.PrimaryScene));

        imageView2.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.rocketpin_logo,
                400, 100, R.style.NeutralLogo));

        buttonNext = findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Control moves on to onboarding through IntentManager, using the activity
                // reference saved in onCreate.
                IntentManager.getInstance().goNextActivity(activity, OnboardingActivity.class);
            }
        });

        // The texts are filled from string resources at run time, so they override whatever the
        // layout declares.
        textViewTitle.setText(getString(R.string.initial_greeting_title));
        textViewSubTitle.setText(getString(R.string.initial_greeting_subtitle));
    }

    @Override
    public void onBackPressed() {
        //disable back button
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so that this activity's inflation goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full screen is reapplied on each resume so it still holds after the user returns to this
        // screen.
        uiMethods.fullScreen();
    }

}
