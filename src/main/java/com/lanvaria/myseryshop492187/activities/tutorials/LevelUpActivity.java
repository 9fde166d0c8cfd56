/*
 * Plays a level-up celebration for the level passed in the "level" extra. onCreate sets up the
 * toolbar, looks up both Lottie views, makes the status bar translucent with compensating padding,
 * and reads the level. Every onResume then picks and plays the level animation and runs a timed
 * reveal of the title and subtitle. The close button on the toolbar appears only once the subtitle
 * has finished sliding in. Both that button and the back key lead to goBack, which either finishes
 * the activity or goes home.
 */
package com.lanvaria.myseryshop492187.activities.tutorials;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.airbnb.lottie.LottieAnimationView;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class LevelUpActivity extends AppCompatActivity {

    private LottieAnimationView lottieAnimationView;
    private LottieAnimationView lottieAnimationViewBackground;

    private Activity activity;
    private SharedMethods sharedMethods;
    /**
     * Defaults to 0 when no extra arrives. The switch in setAnimation treats 0 the same as level
     * 1.
     */
    private int level = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_up);

        activity = this;
        sharedMethods = new SharedMethods(this);
        setActionBar();
        initUI();
        setTranslucentStatus();
        // getData runs in onCreate, so level is already set before onResume uses it to choose the
        // animation.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAnimation();
        escaleAnimation();
    }

    private void getData(){
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the intent has extras but no "level" key, level becomes 0.
            level = extras.getInt("level", 0);
        }
    }


    //reference the ui elements in the XML file
    private void initUI(){
        lottieAnimationView = findViewById(R.id.lottieAnimationView);
        lottieAnimationViewBackground = findViewById(R.id.lottieAnimationViewBackground);
    }


    private void setAnimation(){
        // Levels 1 through 9 map to the asset "levelup-(n-1)-n.json"; for example, level 4 loads
        // "levelup-3-4.json". Any other value, such as 0, 10 or a negative number, falls to the
        // default and loads "levelup-0-1.json".
        switch (level) {
            case 1 :
                lottieAnimationView.setAnimation("levelup-0-1.json");
                break;
            case 2 :
                lottieAnimationView.setAnimation("levelup-1-2.json");
                break;
            case 3 :
                lottieAnimationView.setAnimation("levelup-2-3.json");
                break;
            case 4 :
                lottieAnimationView.setAnimation("levelup-3-4.json");
                break;
            case 5 :
                lottieAnimationView.setAnimation("levelup-4-5.json");
                break;
            case 6 :
                lottieAnimationView.setAnimation("levelup-5-6.json");
                break;
            case 7 :
                lottieAnimationView.setAnimation("levelup-6-7.json");
                break;
            case 8 :
                lottieAnimationView.setAnimation("levelup-7-8.json");
                break;
            case 9 :
                lottieAnimationView.setAnimation("levelup-8-9.json");
                break;
            default :
                lottieAnimationView.setAnimation("levelup-0-1.json");
                break;
        }

        // The background animation only gets its asset here. It is started later, in
        // escaleAnimation, when the subtitle appears.
        lottieAnimationViewBackground.setAnimation("fuegos-blancos.json");
        lottieAnimationView.playAnimation();
    }


    private void escaleAnimation(){

        /**
         *  Declare a ViewGroup we will use as the root of the scene.
         */
        ViewGroup transitionsContainer = findViewById(R.id.linearLayoutCenter);

        // Both texts are looked up inside the container, so their ids must belong to
        // linearLayoutCenter.
        final TextView textViewTitleAnimation = transitionsContainer.findViewById(R.id.textViewTitle);
        final TextView textViewSubTitleAnimation = transitionsContainer.findViewById(R.id.textViewSubTitle);

        // The texts are hidden first so that each onResume replays the reveal from an empty state.
        textViewTitleAnimation.setVisibility(View.INVISIBLE);
        textViewSubTitleAnimation.setVisibility(View.INVISIBLE);

        // Create a transition instance.
        TransitionSet set = new TransitionSet()
                .addTransition(new Scale(0.7f))
                .setDuration(2000)
                .setInterpolator(new LinearOutSlowInInterpolator());
        // The scale transition, starting at 0.7 and lasting 2000 ms, is armed on the container
        // before any later change to it.
        TransitionManager.beginDelayedTransition(transitionsContainer, set);

        // The title appears 300 ms after this call and slides 50 px upward. The subtitle follows
        // 650 ms after that, at about 950 ms, slides 40 px upward, and starts the background
        // animation.
        textViewTitleAnimation.postDelayed(new Runnable() {
            @Override
            public void run() {
                textViewTitleAnimation.setVisibility(View.VISIBLE);
                textViewTitleAnimation .animate().translationY(-50);

                textViewSubTitleAnimation.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lottieAnimationViewBackground.playAnimation();
                        textViewSubTitleAnimation.setVisibility(View.VISIBLE);
                        textViewSubTitleAnimation.animate().translationY(-40).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The close icon is enabled only when the subtitle slide ends.
                                // Until then the toolbar shows no Up button, and only the back key
                                // leaves the screen.
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
                            }
                        });

                    }
                }, 650);
            }
        }, 300);
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * FLAG_LAYOUT_NO_LIMITS lets the layout draw under the system bars. The padding then moves the
     * content clear of the status bar at the top and the soft-button bar at the bottom.
     */
    private void setTranslucentStatus(){
        // Check if device version is Kitkat or up.
        if(Build.VERSION.SDK_INT >= 19) {
            // Getting Current window of the activity.
            Window window = getWindow();
            // Let the window extend outside the screen limits.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Make the status bar translucent.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //Set Padding top to the view
            View linearLayoutBackground = findViewById(R.id.linearLayoutBackground);
            linearLayoutBackground.setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id =  item.getItemId();
        // android.R.id.home is the toolbar's Up button, which shows the close icon. It is consumed
        // here and sent to the same goBack path as the back key.
        if (id == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goBack(){
        // When HomeActivity is reported as running, finishing this activity is enough. Otherwise
        // the screen is replaced by a call to IntentManager.goHome.
        if (sharedMethods.isRunning("HomeActivity")){
            finish();
        }else{
            IntentManager.getInstance().goHome(activity);
        }
    }

    //sets the action bar of the current activity
    public void setActionBar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar, so this call has to come
        // before the calls below.
        setSupportActionBar(toolbar);
        //Removes the drop shadow of the action bar
        getSupportActionBar().setElevation(0);
        // Clearing the title and subtitle leaves the toolbar showing only the close icon that
        // escaleAnimation adds later.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setSubtitle(null);
    }

    @Override
    public void onBackPressed() {
        // The back key skips the default finish and uses goBack, so this screen exits the same way
        // as the close icon.
        goBack();
    }

}
