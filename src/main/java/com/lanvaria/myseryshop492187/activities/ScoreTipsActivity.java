/*
 * Shows three score-tip illustrations under a transparent toolbar that has a back arrow. onCreate
 * inflates the layout, pads the toolbar below the status bar and makes the window draw behind the
 * system bars. It then sets up the toolbar and renders the three vector images. The toolbar's home
 * button closes the screen.
 */
package com.lanvaria.myseryshop492187.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ScoreTipsActivity extends AppCompatActivity {

    private Activity activity;
    private ImageView imageViewScoreTips1;
    private ImageView imageViewScoreTips2;
    private ImageView imageViewScoreTips3;

    private SharedMethods sharedMethods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_tips);

        activity = this;
        sharedMethods = new SharedMethods(activity);

        // Runs after setContentView, because it looks up the toolbar to pad it.
        setTranslucentStatus();
        setActionBar("");
        initUI();
    }

    /**
     * Wraps the base context with ViewPump
     **/
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initUI() {

        imageViewScoreTips1 = (ImageView) findViewById(R.id.imageViewScoreTips1);
        imageViewScoreTips2 = (ImageView) findViewById(R.id.imageViewScoreTips2);
        imageViewScoreTips3 = (ImageView) findViewById(R.id.imageViewScoreTips3);

        // Each tip vector is rendered as a 300 by 200 bitmap using the AccentScene style.
        imageViewScoreTips1.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.score_tips_1, 300, 200, R.style.AccentScene));
        imageViewScoreTips2.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.score_tips_2, 300, 200, R.style.AccentScene));
        imageViewScoreTips3.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.score_tips_3, 300, 200, R.style.AccentScene));
    }

    /**
     * Makes the layout's Toolbar the support action bar with a white back arrow, the given title,
     * no subtitle and no elevation. getSupportActionBar() is only non-null after
     * setSupportActionBar has run.
     */
    public void setActionBar(String message) {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        this.getSupportActionBar().setTitle(message);
        this.getSupportActionBar().setSubtitle(null);
        this.getSupportActionBar().setElevation(0);

    }

    /**
     * On KitKat and newer the toolbar is padded down by the status bar height, because the window
     * flags then let content draw under the translucent status bar.
     */
    private void setTranslucentStatus() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            findViewById(R.id.toolbar).setPadding(0, sharedMethods.getStatusBarHeight(), 0, 0);
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's back arrow arrives as android.R.id.home and closes the screen the same
            // way the system back button does.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
