/*
 * Shows and edits a single email field in the URY layout and submits it as a
 * PatchUserAccountDataRequest. onActivityCreated sets up the helpers, wires the field and button
 * in initUI, loads the user and then prefills the field in setUI. Tapping the field opens an input
 * screen with request code 28, and onFragmentResult writes the returned value back. The update
 * button checks the email's shape and sends it. On success it shows a dialog whose neutral button
 * finishes the activity.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.profile.SettingsComunicator;
import com.lanvaria.myseryshop492187.interfaces.FragmentLifeCycle;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.InputData;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.request.PatchUserAccountDataRequest;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.ui.MessageDialogs;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

public class AccountSettingsFragmentURY extends Fragment implements FragmentLifeCycle {

    /**
     * Set in onCreateView and read by initUI to find the field and button.
     */
    private View rootView;
    private Activity activity;
    private SharedMethods sharedMethods;
    private UIUtils uiUtils;
    private SettingsComunicator comunicator;

    private User user;

    private Button buttonUpdate;
    private TextView textViewEmail;

    public AccountSettingsFragmentURY(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_settings_ury, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            comunicator = (SettingsComunicator) activity;
        } catch (ClassCastException e) {}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initUI must run before setUI, which writes into the field it finds, and getUser must run
        // before setUI, which reads the user.
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        uiUtils = new UIUtils(activity);
        initUI();
        getUser();
        setUI();
    }


    private void initUI() {
        // The email field is the view with id editTextDescription.
        textViewEmail = rootView.findViewById(R.id.editTextDescription);

        textViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 28 matches the branch in onFragmentResult that fills this field; the input
                // type flags request an email-address keyboard.
                IntentManager.getInstance().goInputDataActivity(activity, new InputData(28,
                        "¿Cuál es tu correo electrónico utilizado en mercadopago?",
                        textViewEmail.getHint().toString(),
                        textViewEmail.getText().toString(),
                        "","",InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
            }
        });

        buttonUpdate = rootView.findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateData();
            }
        });

    }

    private void getUser() {
        user = Rocketpin.getInstance().getUser(activity);
    }

    private void setUI() {
        // Only a non-empty stored email replaces the layout's text.
        if (user.getMercadoPagoEmail() != null && user.getMercadoPagoEmail().length() > 0)
            textViewEmail.setText(user.getMercadoPagoEmail());

    }

    private void validateData(){
        PatchUserAccountDataRequest request = new PatchUserAccountDataRequest();
        if (textViewEmail.getText().toString().length() >= 5 && textViewEmail.getText().toString().contains("@") && textViewEmail.getText().toString().contains(".")){
            request.setMercadoPagoEmail(textViewEmail.getText().toString());
            updateAccountSettings(request);
        }else {
            MessageDialogs.incompleteData(activity,uiUtils);
        }
    }

    /**
     * The progress dialog is dismissed first in the callback on every outcome; ifNotError chooses
     * between the success dialog and the error dialog.
     */
    private void updateAccountSettings(PatchUserAccountDataRequest theUser) {
        uiUtils.showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.setAccountSettings(theUser, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                uiUtils.dismissProgressDialog();
                if (error.ifNotError()){
                    showsuccess();
                }else{
                    uiUtils.showErrorDialog(error);
                }
            }
        });
    }

    /**
     * Only the neutral button is enabled, and pressing it finishes the host activity.
     */
    private void showsuccess() {
        DialogConfig config = new DialogConfig(activity);
        config.setNegativeButton(false);
        config.setPositiveButton(false);
        config.setNeutralButton(true);
        config.setTitle("¡Excelente!");
        config.setMessage("La información se ha actualizado con éxito.");

        uiUtils.createDialogListener(config, new OnDismissDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPositiveButtonPressed() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {
                activity.finish();
            }
        });
    }

    /**
     * Only RESULT_OK results are applied; code 20 is accepted but changes nothing, code 28 fills
     * the email field, and other codes are ignored. The "data" extra defaults to an empty string.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK){
            String newData = intent.getExtras().getString("data","");

            if (requestCode == 20){

            }else if (requestCode == 28){
                textViewEmail.setText(newData);
            }
        }
    }

    /**
     * Empty hooks required by FragmentLifeCycle.
     */
    @Override
    public void onPauseFragment() {}

    @Override
    public void onResumeFragment() {}
}
