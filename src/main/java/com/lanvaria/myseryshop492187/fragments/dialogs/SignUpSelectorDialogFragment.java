/*
 * Shows a dialog that asks the user how to sign up and reports the choice through a callback.
 * onCreateDialog inflates the layout, records a tracking event, binds the views in initUI and then
 * wires the buttons. The Facebook button reports true, the other sign-up button reports false, and
 * cancel closes the dialog without reporting. initListener has to be called before either sign-up
 * button is clicked, because the listener is invoked without a null check.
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
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

public class SignUpSelectorDialogFragment extends CustomDialogFragment {

    private Activity activity;
    private SharedMethods sharedMethods;
    private DynamicsTexts dynamicsTexts;
    private TextView textViewTitle;
    private Button buttonCancel;
    private Button buttonSignUpOther;
    private Button buttonSignUpFacebook;

    /**
     * Callback that receives true for the Facebook path and false for the other path; it is never
     * called on cancel.
     */
    private OnFinishDialogListener onFinishDialogListener;

    public void initListener(OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_dialog_signup_selector, null);

        builder.setView(dialogView);

        sharedMethods = new SharedMethods(activity);
        // The opening is tracked under the host activity's class name, not this fragment's.
        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        dynamicsTexts = new DynamicsTexts(activity);

        // Must run before the listeners below are attached, since the button fields are null until
        // initUI assigns them.
        initUI(dialogView);



        buttonSignUpOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishDialogListener.onFinish(false);
                dismiss();
            }
        });

        buttonSignUpFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishDialogListener.onFinish(true);
                dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The view was set on the builder above, so the returned dialog shows the inflated layout
        // with its listeners already in place.
        return builder.create();
    }

    private void initUI(View dialogView){
        textViewTitle = (TextView) dialogView.findViewById(R.id.textViewTitle);
        buttonCancel = (Button) dialogView.findViewById(R.id.buttonCancel);
        buttonSignUpOther = (Button) dialogView.findViewById(R.id.buttonSignUpOther);
        buttonSignUpFacebook = (Button) dialogView.findViewById(R.id.buttonSignUpFacebook);
    }
}
