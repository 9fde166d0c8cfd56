/*
 * Shows the result of a mission from intent extras. getData reads the extras and setActivity
 * chooses an approved or rejected look: the background color, the Lottie face, a fixed heading,
 * and either earned experience or a rejection reason. Each onResume then runs two timed sequences.
 * escaleAnimation scales in the image and slides in the heading and subtitle. animate fades in the
 * star area, fills the rating when approved, and only then enables the close button. Back and
 * close both go through goBack. The aproved and stars fields carry the result from getData to the
 * end of animate.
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
import android.widget.LinearLayout;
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
import com.willy.ratingbar.RotationRatingBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MissionFeedbackActivity extends AppCompatActivity {


    private TextView textViewTitle, textViewSubTitle, textViewReason, textViewStars;
    private RotationRatingBar rotationRatingBar;
    private LottieAnimationView lottieAnimationView;
    private LinearLayout linearLayoutBackground, linearLayoutCenter;

    private Activity activity;
    private SharedMethods sharedMethods;

    /**
     * This value is set by getData in onCreate and read again when animate's fade ends, to decide
     * whether to fill the stars.
     */
    private boolean aproved = false;
    /**
     * Copied from the "stars" extra in setActivity. It is applied to the rating bar only when
     * aproved is true.
     */
    private int stars = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_feedback);
        activity = this;
        sharedMethods = new SharedMethods(this);
        //track the visit in the console
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        // initUI must run before getData, because setActivity writes into the views that initUI
        // looks up.
        initUI();
        setTranslucentStatus();
        setActionBar();
        // onCreate finishes before onResume, so aproved and stars are already final when the
        // animations read them.
        getData();
    }


    private void getData(){
        Bundle extras = getIntent().getExtras();
        // Without extras, setActivity never runs. The views keep their layout defaults, aproved
        // stays false and stars stays 0.
        if (extras != null) {
            // Missing string keys default to "", so setActivity never sees null. The xp, reason
            // and title strings are used as text, and the subtitle value is not used by
            // setActivity.
            String title = extras.getString("title", "");
            String subtitle = extras.getString("subtitle", "");
            int theStars = extras.getInt("stars", 0);
            String xp = extras.getString("xp", "");
            aproved = extras.getBoolean("aproved", false);
            String reason = extras.getString("reason", "");
            setActivity(aproved, title, subtitle, theStars, xp, reason);
        }
    }


    private void setActivity(boolean aproved, String title, String subtitle, int theStars, String xp, String reason ){
        // The "title" extra goes into textViewSubTitle. textViewTitle receives a fixed heading
        // chosen by aproved.
        textViewSubTitle.setText(title);
        stars = theStars;
        if (aproved){
            linearLayoutBackground.setBackgroundColor(getResources().getColor(R.color.primary));
            lottieAnimationView.setAnimation("smile_face.json");
            textViewTitle.setText("\u00a1Felicidades!");
            // The xp string is inserted as it is; for example, an xp of "50" yields "Ganaste +50
            // de Experiencia."
            textViewStars.setText("Ganaste +" + xp + " de Experiencia.");
        }else{
            linearLayoutBackground.setBackgroundColor(getResources().getColor(R.color.accent));
            lottieAnimationView.setAnimation("sad_face.json");
            textViewTitle.setText("Lo Lamento");
            // A reason needs at least 3 characters to replace the stars. With a reason of "" or
            // "ok", the rating bar stays visible but empty, because stars are only applied when
            // aproved is true.
            if (reason.length() > 2){
                //show reason
                rotationRatingBar.setVisibility(View.GONE);
                textViewReason.setVisibility(View.VISIBLE);
                // The reason text goes into textViewStars, the same view that shows experience in
                // the approved case, while textViewReason is only made visible.
                textViewStars.setText(reason);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        animate();
        escaleAnimation();
    }

    private void initUI(){

        linearLayoutBackground = findViewById(R.id.linearLayoutBackground);
        linearLayoutCenter = findViewById(R.id.linearLayoutCenter);

        textViewTitle = findViewById(R.id.textViewTitle);
        textViewSubTitle = findViewById(R.id.textViewSubTitle);
        textViewReason = findViewById(R.id.textViewReason);
        textViewStars = findViewById(R.id.textViewStars);
        lottieAnimationView = findViewById(R.id.lottieAnimationView);

        //Create star ratting bar.
        rotationRatingBar = findViewById(R.id.rotationRatingBar);
        // Setting the bar to non-clickable keeps the user from changing the rating. Its value
        // comes only from setRating in animate.
        rotationRatingBar.setClickable(false);
        rotationRatingBar.setStarPadding(16);
        rotationRatingBar.setEmptyDrawableRes(R.drawable.ic_empty_star);
        rotationRatingBar.setFilledDrawableRes(R.drawable.ic_full_star);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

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
            LinearLayout linearLayoutBackground = findViewById(R.id.linearLayoutBackground);
            LinearLayout linearLayoutStars = findViewById(R.id.linearLayoutStars);
            // With FLAG_LAYOUT_NO_LIMITS the layout reaches under both system bars. The status-bar
            // height pads the top of the background, and the soft-button height pads the bottom of
            // the stars area.
            linearLayoutBackground.setPadding(0, sharedMethods.getStatusBarHeight(), 0, 0);
            linearLayoutStars.setPadding(0,0,0, sharedMethods.getSoftbuttonsbarHeight());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id =  item.getItemId();
        // The Up button, which shows the close icon, is handled here and routed to the same goBack
        // as the back key.
        if (id == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goBack(){
        // If HomeActivity is reported running, finishing is enough. Otherwise IntentManager.goHome
        // is used instead of finish.
        if (sharedMethods.isRunning("HomeActivity")){
            finish();
        }else{
            IntentManager.getInstance().goHome(activity);
        }
    }

    //sets the action bar of the current activity
    public void setActionBar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, or getSupportActionBar would return null here.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setSubtitle(null);
    }



    private void escaleAnimation(){
        /**
         *  Declare a ViewGroup we will use as the root of the scene.
         */
        final ViewGroup transitionsContainer = findViewById(R.id.linearLayoutCenter);

        final LinearLayout linearLayoutImage = transitionsContainer.findViewById(R.id.linearLayoutImage);
        final TextView textViewTitleAnimation = transitionsContainer.findViewById(R.id.textViewTitle);
        final TextView textViewSubTitleAnimation = transitionsContainer.findViewById(R.id.textViewSubTitle);
        // All three views are hidden on each resume so that the reveal replays whenever the screen
        // returns.
        linearLayoutImage.setVisibility(View.INVISIBLE);
        textViewTitleAnimation.setVisibility(View.INVISIBLE);
        textViewSubTitleAnimation.setVisibility(View.INVISIBLE);

        // Create a transition instance.
        final TransitionSet set = new TransitionSet()
                .addTransition(new Scale(0.7f))
                .setDuration(1800)
                .setInterpolator(new LinearOutSlowInInterpolator());

        // The timeline runs as follows. At 500 ms the scale transition, starting at 0.7 and
        // lasting 1800 ms, is armed just before the image becomes visible. At about 1000 ms the
        // heading appears, slides 40 px up, and the face animation plays. At about 1250 ms the
        // subtitle appears and slides 30 px up.
        linearLayoutImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // beginDelayedTransition is called right before the visibility change, so that
                // change is the one the scale transition animates.
                TransitionManager.beginDelayedTransition(transitionsContainer, set);
                linearLayoutImage.setVisibility(View.VISIBLE);

                textViewTitleAnimation.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textViewTitleAnimation.setVisibility(View.VISIBLE);
                        textViewTitleAnimation.animate().translationY(-40);
                        lottieAnimationView.playAnimation();

                        textViewSubTitleAnimation.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                textViewSubTitleAnimation.setVisibility(View.VISIBLE);
                                textViewSubTitleAnimation.animate().translationY(-30);
                            }
                        }, 250);

                    }
                }, 500);


            }
        }, 500);


    }



    private void animate(){

        /**
         *  Declare a ViewGroup we will use as the root of the scene.
         */
        final ViewGroup transitionsContainer = findViewById(R.id.linearLayoutTransitionsContainer);

        final LinearLayout animateLinearLayoutStars = transitionsContainer.findViewById(R.id.linearLayoutStars);
        final TextView textViewStars = transitionsContainer.findViewById(R.id.textViewStars);

        // The star area starts fully transparent and fades in after a 2500 ms delay, so it follows
        // the escaleAnimation sequence that onResume starts alongside this one.
        animateLinearLayoutStars.setAlpha(0);

        animateLinearLayoutStars.postDelayed(new Runnable() {
            @Override
            public void run() {

                textViewStars.setVisibility(View.VISIBLE);
                // The text slides 30 px up over 1000 ms while the star area fades in over 1500 ms.
                textViewStars.animate().translationY(-30).setDuration(1000);

                animateLinearLayoutStars.setVisibility(View.VISIBLE);
                animateLinearLayoutStars.animate().alpha(1).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha is pinned to 1 when the fade ends, so the area is left fully
                        // opaque.
                        animateLinearLayoutStars.setAlpha(1);

                        if(aproved){
                            // The stars are filled only after the fade and only when approved,
                            // which is why a rejected result always shows an empty bar.
                            rotationRatingBar.setRating(stars);
                        }

                        // The close button is enabled last, about 4000 ms after resume, so the
                        // toolbar offers no Up button until the whole sequence has played.
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);

                    }
                });

            }
        }, 2500);
    }


    @Override
    public void onBackPressed() {
        // The back key bypasses the default finish and takes the same goBack path as the close
        // icon.
        goBack();
    }
}
