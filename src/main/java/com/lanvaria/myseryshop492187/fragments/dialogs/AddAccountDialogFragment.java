/*
 * Shows a two-option choice dialog and reports the user's pick to a listener as the integer 1 or
 * 2. onCreateDialog inflates the layout, logs an event through SharedMethods with the activity's
 * class name, wires the views in initUI and returns the built AlertDialog. initListener has to be
 * called before the user can press Accept, because the Accept handler calls the listener without
 * checking it for null. Cancel only closes the dialog.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

public class AddAccountDialogFragment extends CustomDialogFragment {

    private Activity activity;
    private Button buttonAccept, buttonCancel;
    private SharedMethods sharedMethods;
    private SharedPreferencesManager sharedPreferencesManager;
    private RadioButton radioButtonAddAcount1, radioButtonAddAcount2;
    private OnFinishDialogListener onFinishDialogListener;

    /**
     * Stores the callback that the Accept button invokes; no other code in this class reads it.
     */
    public void initListener(OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view;
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_add_account, null);
        builder.setView(view);
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        sharedPreferencesManager = new SharedPreferencesManager();
        initUI(view);
        return builder.create();
    }

    private void initUI(View view) {

        buttonAccept = view.findViewById(R.id.buttonAccept);
        buttonCancel = view.findViewById(R.id.buttonCancel);
        radioButtonAddAcount1 = view.findViewById(R.id.radioButtonAddAcount1);
        radioButtonAddAcount2 = view.findViewById(R.id.radioButtonAddAcount2);

        // Option 1 is preselected, so pressing Accept without touching anything reports 1.
        radioButtonAddAcount1.setChecked(true);

        // Each radio click checks its own button and clears the other by hand, so exactly one of
        // the two stays checked at all times.
        radioButtonAddAcount1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButtonAddAcount1.setChecked(true);
                radioButtonAddAcount2.setChecked(false);
            }
        });

        radioButtonAddAcount2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioButtonAddAcount2.setChecked(true);
                radioButtonAddAcount1.setChecked(false);
            }
        });

        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only option 1 is tested; because one button is always checked, the else branch
                // means option 2 was chosen.
                if (radioButtonAddAcount1.isChecked()) {
                    onFinishDialogListener.onFinish(1);
                } else {
                    onFinishDialogListener.onFinish(2);
                }
                dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without calling the listener, so the caller gets no result in that
                // case.
                dismiss();
            }
        });
    }

}
