/*
 * Builds a three-slide onboarding pager whose title and subtitle strings depend on the country
 * code saved in preferences. onCreate looks up the pager and its circle indicator, builds the
 * slide list, then hands both to OnboardingSlidingAdapter and binds the indicator to the pager.
 * The list and the views must both exist before setAdapter runs. The context is wrapped by
 * ViewPump before attachment, and full screen mode is reapplied on each resume.
 */
package com.lanvaria.myseryshop492187.activities.tutorials;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.OnboardingSlidingAdapter;
import com.lanvaria.myseryshop492187.models.Country;
import com.lanvaria.myseryshop492187.models.Onboarding;
import com.lanvaria.myseryshop492187.ui.UIMethods;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.viewpagerindicator.CirclePageIndicator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class OnboardingActivity extends AppCompatActivity {

    private Activity activity;
    /**
     * Slides in display order; initArray fills it and setAdapter passes it to the adapter, so it
     * must be built first.
     */
    private ArrayList<Onboarding> onboardingArrayList;

    private ViewPager viewPagerOnboarding;
    private CirclePageIndicator circlePageIndicator;
    private OnboardingSlidingAdapter adapter;

    private UIMethods uiMethods;
    private SharedMethods sharedMethods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        activity = this;

        sharedMethods = new SharedMethods(this);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        uiMethods = new UIMethods(activity);

        // initUI must run first because it finds the pager and indicator that initColors styles
        // and setAdapter binds; initArray must also finish before setAdapter, or the adapter would
        // receive a null list.
        initUI();
        initArray();

        setAdapter();
    }

    private void initArray() {

        // Reads the country stored by SelectCountryActivity through the same manager;
        // getShortNameISO3 is called on it directly below, so a country must have been saved
        // before this screen opens.
        Country country = new SharedPreferencesManager().getSavedCountry(activity);

        onboardingArrayList = new ArrayList<>();

        Onboarding onboarding =  new Onboarding();
        Onboarding onboarding1 =  new Onboarding();
        Onboarding onboarding2 =  new Onboarding();

        // This branch matches the code "AR" or "ARG" exactly and is checked before "URY".
        // Every other code gets the default strings.
        if (country.getShortNameISO3().equals("AR") || country.getShortNameISO3().equals("ARG")){

            onboarding.setTitle( getString(R.string.onboarding_1_title_ar));
            onboarding.setSubtitle( getString(R.string.onboarding_1_subtitle_ar));

            onboarding1.setTitle(getString(R.string.onboarding_2_title_ar));
            onboarding1.setSubtitle(getString(R.string.onboarding_2_subtitle_ar));

            onboarding2.setTitle(getString(R.string.onboarding_3_title_ar));
            onboarding2.setSubtitle(getString(R.string.onboarding_3_subtitle_ar));

        }else if (country.getShortNameISO3().equals("URY")){

            // The "URY" code shares the first five strings with the AR branch; only the third
            // subtitle switches to its _uyu variant.
            onboarding.setTitle( getString(R.string.onboarding_1_title_ar));
            onboarding.setSubtitle( getString(R.string.onboarding_1_subtitle_ar));

            onboarding1.setTitle(getString(R.string.onboarding_2_title_ar));
            onboarding1.setSubtitle(getString(R.string.onboarding_2_subtitle_ar));

            onboarding2.setTitle(getString(R.string.onboarding_3_title_ar));
            onboarding2.setSubtitle(getString(R.string.onboarding_3_subtitle_uyu));


        }else {

            onboarding.setTitle( getString(R.string.onboarding_1_title));
            onboarding.setSubtitle( getString(R.string.onboarding_1_subtitle));

            onboarding1.setTitle(getString(R.string.onboarding_2_title));
            onboarding1.setSubtitle(getString(R.string.onboarding_2_subtitle));

            onboarding2.setTitle(getString(R.string.onboarding_3_title));
            onboarding2.setSubtitle(getString(R.string.onboarding_3_subtitle));

        }

        // Images don't depend on the country: each slide gets the same drawable whichever branch
        // ran.
        onboarding.setImageResourse(R.drawable.onboarging_1);
        onboarding1.setImageResourse(R.drawable.onboarding_2);
        onboarding2.setImageResourse(R.drawable.onboarding_3);

        // Insertion order is page order in the pager: onboarding is page 0 and onboarding2 is page
        // 2.
        onboardingArrayList.add(onboarding);
        onboardingArrayList.add(onboarding1);
        onboardingArrayList.add(onboarding2);

    }

    private void initUI() {

        viewPagerOnboarding = (ViewPager)findViewById(R.id.viewPagerOnboarding);
        circlePageIndicator = (CirclePageIndicator)findViewById(R.id.circlePageIndicator);
        initColors();

    }

    private void setAdapter(){

        adapter = new OnboardingSlidingAdapter(activity, onboardingArrayList, viewPagerOnboarding);
        viewPagerOnboarding.setAdapter(adapter);
        // The indicator's setViewPager needs the pager to already have an adapter, so this line
        // must stay after setAdapter.
        circlePageIndicator.setViewPager(viewPagerOnboarding);

    }

    private void initColors(){

        circlePageIndicator.setFillColor(getResources().getColor(R.color.accent));
        circlePageIndicator.setStrokeColor(getResources().getColor(R.color.secondary_text));
        // Stroke width is in raw pixels and, unlike the radius, is not scaled by density.
        circlePageIndicator.setStrokeWidth(1f);
        float density = getResources().getDisplayMetrics().density;
        // The radius is in pixels, so 4 is scaled by screen density: at density 2.0 the dots get
        // an 8 px radius.
        circlePageIndicator.setRadius(4 * density);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so that layout inflation in this activity passes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume rather than once in onCreate, so full screen mode is reapplied
        // whenever the activity returns to the foreground.
        uiMethods.fullScreen();
    }
}
