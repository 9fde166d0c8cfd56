/*
 * Lets the user pick a money amount from 0 to 20000 on a seek bar in steps of 100, shows it
 * formatted as money, and saves it as a preference on Accept. The bar starts at the previously
 * saved amount, and its change listener keeps manySelected and the label in step with the bar.
 * Accept writes manySelected back and notifies the listener, while Cancel closes without saving or
 * notifying.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

public class AmountFilterDialogFragment extends CustomDialogFragment {

    private Activity activity;
    private Button buttonAccept, buttonCancel;
    private SharedMethods sharedMethods;
    private SeekBar skBar;
    /**
     * The snapped amount that Accept saves; only onProgressChanged changes it.
     */
    private float manySelected = 0;
    private float max = 0;
    private TextView textViewBalanceSelected, textViewMax, textViewMin;
    private SharedPreferencesManager sharedPreferencesManager;
    private OnFinishDialogListener onFinishDialogListener;

    public void initListener(OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view;
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_amount_filter, null);
        builder.setView(view);
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        sharedPreferencesManager = new SharedPreferencesManager();
        initUI(view);
        return builder.create();
    }

    private void initUI(View view) {

        buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonAccept = view.findViewById(R.id.buttonAccept);
        textViewMax = view.findViewById(R.id.textViewMax);
        textViewMin = view.findViewById(R.id.textViewMin);
        textViewBalanceSelected = view.findViewById(R.id.textViewBalanceSelected);
        skBar = view.findViewById(R.id.seekBar);

        // Fixed upper bound used for both the bar range and the max label.
        max = 20000;

        // Set before setProgress below, so a saved amount up to 20000 is not clamped to the bar's
        // default maximum of 100.
        skBar.setMax((int) max);

        textViewMin.setText(sharedMethods.displayMoneyFormat(0f));
        textViewBalanceSelected.setText(sharedMethods.displayMoneyFormat(0f));
        textViewMax.setText(sharedMethods.displayMoneyFormat(max));

        skBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Snap to hundreds, except at the maximum
                if(i == (int)max) {
                    manySelected = max;
                } else {
                    // Integer division drops the remainder: progress 1450 gives 1400 and 19999
                    // gives 19900, while exactly 20000 is kept by the branch above.
                    manySelected = ((i/100)*100);
                }

                textViewBalanceSelected.setText(sharedMethods.displayMoneyFormat(manySelected));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Runs after the listener is attached, so restoring the saved amount also updates
        // manySelected and the label. A saved 0 leaves progress unchanged and fires no callback,
        // which matches the zero defaults set above; amounts above 20000 are clamped by the bar
        // and the cast drops any fraction.
        skBar.setProgress((int) sharedPreferencesManager.getSavedAmountPreference(activity));

        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves manySelected rather than the raw bar position, so the stored value is
                // always a multiple of 100 or exactly 20000.
                sharedPreferencesManager.saveAmountPreference(activity, manySelected);
                onFinishDialogListener.onFinish("");
                dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

}
