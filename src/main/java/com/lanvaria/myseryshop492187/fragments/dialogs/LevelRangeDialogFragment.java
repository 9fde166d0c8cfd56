/*
 * Lets the user pick a minimum and maximum level on a range seek bar and saves that pair as a
 * preference. onCreateDialog builds the dialog around an inflated layout. initUI then loads the
 * saved range from SharedPreferencesManager, shows it on the bar and the label, and keeps the
 * shared levelRange field in step with every drag. Accept writes levelRange back to preferences,
 * calls the listener with an empty string and dismisses; Cancel dismisses without saving.
 * initListener must be called before Accept is tapped, because Accept calls the stored listener.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.LevelRange;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

public class LevelRangeDialogFragment extends CustomDialogFragment {

    private RangeSeekBar rangeSeekbar;
    private TextView textViewBalanceSelected;
    private SharedPreferencesManager sharedPreferencesManager;
    private Button buttonAccept, buttonCancel;
    private OnFinishDialogListener onFinishDialogListener;
    /**
     * Replaced in initUI by the saved range; the seek bar listener and Accept both read this
     * field, so later drags update the loaded object itself.
     */
    private LevelRange levelRange;
    private Activity activity;
    private SharedMethods sharedMethods;

    public void initListener(OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_fragment_level_range, null);
        builder.setView(view);
        sharedPreferencesManager = new SharedPreferencesManager();
        levelRange = new LevelRange();
        initUI(view);
        return builder.create();
    }

    private void initUI(View view) {
        buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonAccept = view.findViewById(R.id.buttonAccept);
        textViewBalanceSelected = view.findViewById(R.id.textViewBalanceSelected);
        rangeSeekbar = view.findViewById(R.id.rangeSeekBar);
        // The bar's values are Integers because its range is set with int bounds, so the casts
        // below hold; dragging to 2 and 7 stores those levels and shows "2 y 7".
        rangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                levelRange.setMinLevel((Integer) minValue);
                levelRange.setMaxLevel((Integer) maxValue);
                textViewBalanceSelected.setText(minValue + " y " + maxValue);
            }
        });
        // Loaded after the listener is attached, so the listener writes into this saved object
        // rather than the one created in onCreateDialog.
        levelRange = sharedPreferencesManager.getSavedLevelRangePreference(activity);
        rangeSeekbar.setSelectedMaxValue(levelRange.getMaxLevel());
        rangeSeekbar.setSelectedMinValue(levelRange.getMinLevel());
        rangeSeekbar.setRangeValues(0, 10);
        textViewBalanceSelected.setText(levelRange.getMinLevel() + " y " + levelRange.getMaxLevel());
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves first, then notifies; the value passed to the listener carries no range,
                // so the saved preference holds the chosen result.
                sharedPreferencesManager.saveLevelRangePreference(activity, levelRange);
                onFinishDialogListener.onFinish("");
                LevelRangeDialogFragment.this.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LevelRangeDialogFragment.this.dismiss();
            }
        });
    }
}
