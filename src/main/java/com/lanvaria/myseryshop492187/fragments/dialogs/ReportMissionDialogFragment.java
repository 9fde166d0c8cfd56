/*
 * Asks the user for a free-text comment under a configurable title and button label, and returns
 * it to the caller. initListener must store the title, label and callback before onCreateDialog,
 * since initUI copies them into the views. The positive button closes the dialog only once the
 * text is non-empty.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

public class ReportMissionDialogFragment extends CustomDialogFragment {

    private EditText editTextDescription;
    private Button buttonPositive;
    private OnFinishDialogListener onFinishDialogListener;
    private Activity activity;
    private String buttonText, title;
    private SharedMethods sharedMethods;

    public void initListener(String title, String buttonText, OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
        this.title = title;
        this.buttonText = buttonText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_fragment_report_mission, null);
        builder.setView(view);
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        initUI(view);
        return builder.create();
    }

    private void initUI(View view) {
        TextView textViewTitle = view.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
        editTextDescription = view.findViewById(R.id.editTextDescription);
        buttonPositive = view.findViewById(R.id.buttonPositive);
        buttonPositive.setText(buttonText);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String description = editTextDescription.getText().toString();
                // Only a zero-length entry is rejected, with a toast, and the dialog stays open;
                // text made of spaces is passed on unchanged.
                if (description.length() == 0) {
                    Toast.makeText(activity, "Por favor ingresa un comentario", Toast.LENGTH_SHORT).show();
                } else {
                    // The callback receives the String before the dialog is dismissed.
                    onFinishDialogListener.onFinish(description);
                    ReportMissionDialogFragment.this.dismiss();
                }
            }
        });
    }
}
