/*
 * Asks for an email address in a single text field, hands the entered text to the listener when
 * the positive button is pressed, and then closes. There is no cancel button in this code, and
 * initListener must be called before that button is pressed, because the click calls the listener
 * directly.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

public class EmailInputDialogFragment extends CustomDialogFragment {

    private Activity activity;
    private EditText editTextEmail;
    private Button buttonPositive;
    private SharedMethods sharedMethods;
    private OnFinishDialogListener onFinishDialogListener;

    public void initListener(OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view;
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_email_input, null);
        builder.setView(view);
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        initUI(view);
        return builder.create();
    }

    private void initUI(View view) {
        // The field is looked up by the editTextDescription id inside the email layout.
        editTextEmail = view.findViewById(R.id.editTextDescription);
        buttonPositive = view.findViewById(R.id.buttonPositive);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed exactly as typed, so an empty field yields an empty string.
                onFinishDialogListener.onFinish(editTextEmail.getText().toString());
                dismiss();
            }
        });

    }

}
