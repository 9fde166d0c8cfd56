/*
 * Lets the user pick a minimum amount with a seek bar and store it in shared preferences, and
 * opens a location screen and a level range dialog from two text rows. onCreate builds the helpers
 * first, because initUI and setAmountPreference both read the saved amount and the user's country
 * limit through them. The seek bar listener keeps manySelected and the label in step with the
 * thumb. Only the save menu action writes manySelected back, then finishes with RESULT_OK.
 */
package com.lanvaria.myseryshop492187.activities.filters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.fragments.dialogs.AmountFilterDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.LevelRangeDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class FilterListActivity extends AppCompatActivity {
    private FragmentManager fm;
    private Activity activity;
    private SeekBar skBar;
    private SharedMethods sharedMethods;
    private SharedPreferencesManager sharedPreferencesManager;
    private TextView textViewMax;
    private TextView textViewMin;
    private TextView textViewAmoutPreference;
    private TextView textViewAddressFilter;
    /**
     * Amount chosen on the seek bar, rounded down to a hundred except at the top stop; save()
     * persists this value, not the stored preference.
     */
    private float manySelected = 0;
    /**
     * Upper bound of the seek bar, taken from the current user's country; setMax truncates it to
     * an int.
     */
    private float max = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_list);
        activity = this;
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        sharedPreferencesManager = new SharedPreferencesManager();
        fm = getSupportFragmentManager();

        // Must run after setContentView because it pads a view from the inflated layout.
        setTranslucentStatus();
        setActionBar("Filtros");
        initUI();
        // Runs after initUI, so it replaces the label written by the setProgress callback with the
        // stored amount unrounded: a stored 1250 is shown as 1250 while manySelected holds 1200.
        setAmountPreference();
    }

    private void initUI() {

        textViewAddressFilter = (TextView) findViewById(R.id.textViewAddressFilter);
        textViewAddressFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.getInstance().goSetFirstLocation(activity);
            }
        });
        findViewById(R.id.textViewLevelRange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelRangeDialog();
            }
        });
        textViewAmoutPreference = (TextView) findViewById(R.id.textViewAmoutPreference);
        skBar = (SeekBar) findViewById(R.id.seekBar);
        textViewMax = (TextView)findViewById(R.id.textViewMax);
        textViewMin = (TextView)findViewById(R.id.textViewMin);
        // The seek bar spans 0 to this value in steps of one unit, which the listener below
        // coarsens to hundreds.
        max = Rocketpin.getInstance().getUser(activity).getCountry().getMaxAmountFilter ();
        skBar.setMax((int) max);
        
        textViewMin.setText(sharedMethods.displayMoneyFormat(0f));
        textViewMax.setText(sharedMethods.displayMoneyFormat(max));
        
        skBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The top stop is matched exactly so the full maximum stays selectable even when
                // it isn't a multiple of a hundred: with max 5050, progress 5050 gives 5050 while
                // 5049 gives 5049/100*100 = 5000.
                if(progress == (int)max)
                {
                    manySelected = max;
                }
                else
                {
                    // Rounds down to the nearest hundred
                    manySelected = progress/100 * 100;

                }

                textViewAmoutPreference.setText("Desde " + sharedMethods.displayMoneyFormat(manySelected));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Restoring the saved amount fires onProgressChanged when it differs from the current
        // progress, which seeds manySelected; a saved 0 fires nothing, but manySelected already
        // starts at 0. SeekBar clamps values above max.
        skBar.setProgress((int)sharedPreferencesManager.getSavedAmountPreference(activity));

    }

    /**
     * Shows the stored amount as money, whatever the seek bar position is.
     */
    private void setAmountPreference() {

        textViewAmoutPreference.setText("Desde " + sharedMethods.displayMoneyFormat(sharedPreferencesManager.getSavedAmountPreference(activity)));

    }

    private void showAmountFilterDialog() {

        AmountFilterDialogFragment dialog = new AmountFilterDialogFragment();

        dialog.initListener(new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                setAmountPreference();
            }
        });

        dialog.show(fm, "amountFilterDialogFragment");

    }

    private void showLevelRangeDialog() {

        LevelRangeDialogFragment dialog = new LevelRangeDialogFragment();

        // The listener is empty, so closing the level range dialog leaves this screen unchanged.
        dialog.initListener(new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
            }
        });

        dialog.show(fm, "levelRangeDialogFragment");

    }

    private void setTranslucentStatus() {

        // The translucent status flag needs API 19; below it the window keeps its normal bars and
        // no padding is added.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }

        // The flags below let the layout extend under the status and navigation bars, so the root
        // is padded by their heights to keep content out from under them.
        findViewById(R.id.linearLayoutBackground).setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());

        Window w = getWindow();

        w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    public void setActionBar(String title) {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar ().setHomeAsUpIndicator (R.drawable.ic_close_white);
        getSupportActionBar ().setTitle(title);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary_dark)));
        getSupportActionBar ().setElevation (0);
        getSupportActionBar ().setSubtitle (null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater ().inflate (R.menu.map_filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId ();

        switch (id) {
            case android.R.id.home:
                super.onBackPressed ();
                break;
            case R.id.action_save:
                save();
                // The result is set before finishing so the caller receives RESULT_OK; the home
                // action instead leaves the default cancelled result.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
                super.onBackPressed ();
                break;
            default:
                return super.onOptionsItemSelected (item);
        }

        return true;
    }

    private void save() {
        // Persists manySelected even if the thumb was never moved, in which case it is the rounded
        // restored value: a stored 1250 is written back as 1200.
        sharedPreferencesManager.saveAmountPreference(activity, manySelected);
    }

}
