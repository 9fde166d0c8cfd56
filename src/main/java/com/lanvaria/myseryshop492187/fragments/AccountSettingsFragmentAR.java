/*
 * Edits a smaller set of account data than AccountSettingsFragment: an email address, the phone
 * company and the phone number, loaded from the Rocketpin user. Email and phone open the
 * IntentManager input screen with request codes 28 and 20, and their values return through
 * onFragmentResult. The phone company is picked from options supplied by the host's
 * SettingsComunicator. On update the fields are validated in a fixed order and sent as a
 * PatchUserAccountDataRequest through RocketpinAPI, with a success dialog that finishes the
 * activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.profile.SettingsComunicator;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectDialogFragment;
import com.lanvaria.myseryshop492187.interfaces.FragmentLifeCycle;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.InputData;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;
import com.lanvaria.myseryshop492187.models.request.PatchUserAccountDataRequest;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.ui.MessageDialogs;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.util.ArrayList;

public class AccountSettingsFragmentAR extends Fragment implements FragmentLifeCycle {

    private Activity activity;
    private View rootView;

    private TextView textViewEmail;
    private TextView textViewCellPhoneCode;
    private TextView textViewPhoneNumber;
    private TextView textViewSelectPhoneCompany;

    private LinearLayout linearLayoutSelectPhoneCompany;
    private Button buttonUpdate;

    private UIUtils uiUtils;
    private SharedMethods sharedMethods;
    private SettingsComunicator comunicator;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_settings_ar, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activ) {
        super.onAttach(activ);
        try {
            // The cast succeeds only when the host activity implements SettingsComunicator. A
            // failed cast is ignored.
            comunicator = (SettingsComunicator) activ;
        } catch (ClassCastException e) {}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity has to be set first, because the helpers are built with it and the click
        // listeners in initUI use it.
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        // initUI binds the views before setUI writes the loaded user into them, so this order is
        // required.
        initUI();
        getUser();
        setUI();
    }

    private void initUI() {
        // The email field is bound to the view with id editTextDescription. Request code 28 routes
        // the typed value back to it, and the input type combines plain text with the
        // email-address variation.
        textViewEmail = (TextView)rootView.findViewById(R.id.editTextDescription);
        textViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.getInstance().goInputDataActivity(activity,new InputData(28,
                        "¿Cuál es tu correo electrónico utilizado en mercadopago?",
                        textViewEmail.getHint().toString(),
                        textViewEmail.getText().toString(),
                        "",
                        "",
                        InputType.TYPE_CLASS_TEXT|
                                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
            }
        });
        textViewPhoneNumber = (TextView)rootView.findViewById(R.id.editTextPhoneNumber);
        textViewPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 20 routes the result to the phone field. "+54" and an example
                // number are passed along with the current text.
                IntentManager.getInstance().goInputDataActivity(activity,new InputData(20,"¿Cuál es tu número de teléfono?",textViewPhoneNumber.getHint().toString(),textViewPhoneNumber.getText().toString(),"+54","Ej: +54 9 11 1234 5678",InputType.TYPE_CLASS_PHONE));
            }
        });
        buttonUpdate = (Button)rootView.findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateData();
            }
        });
        textViewSelectPhoneCompany = (TextView)rootView.findViewById(R.id.textViewSelectPhoneCompany);
        textViewCellPhoneCode      = (TextView)rootView.findViewById(R.id.textViewCellPhoneCode);
        linearLayoutSelectPhoneCompany = (LinearLayout)rootView.findViewById(R.id.linearLayoutSelectPhoneCompany);
        linearLayoutSelectPhoneCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoneCompanyNames();
            }
        });
    }
    private void getUser(){
        user= Rocketpin.getInstance().getUser(activity);
    }
    /**
     * Phone company and email are written only when the stored value is non-empty, so otherwise
     * their hints stay visible. validateData compares the phone company against that hint. The
     * phone number is set unconditionally.
     */
    private void setUI(){
        textViewPhoneNumber.setText(user.getPhoneNumber());
        if(user.getPhoneCompany() != null && user.getPhoneCompany().length()>0)
            textViewSelectPhoneCompany.setText(user.getPhoneCompany());

        if(user.getMercadoPagoEmail() != null && user.getMercadoPagoEmail().length()>0)
            textViewEmail.setText(user.getMercadoPagoEmail());
    }
    /**
     * Opens a SelectDialogFragment with the host's phone-company options, and the chosen option's
     * text replaces the hint in the phone company field.
     */
    private void selectPhoneCompanyNames(){
        ArrayList<ViewComponentOptions> phoneCompanyNamesOptions = comunicator.getPhoneCompanyNamesOptions();

        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment fragment = new SelectDialogFragment();
        fragment.initComponent("", phoneCompanyNamesOptions, new OnFinishDialogListener() {
            @Override
            public void onFinish(Object result) {
                ViewComponentOptions option = (ViewComponentOptions) result;
                textViewSelectPhoneCompany.setText(option.getText());
            }
        });

        fragment.show(fm, "selectAccountTypeDialog");
    }

    private void validateData(){
        PatchUserAccountDataRequest patchUserAccountDataRequest = new PatchUserAccountDataRequest();
        boolean dataOk = true;
        if(textViewEmail.getText().toString().length() <5){
            dataOk = false;
        }
        else if(!textViewEmail.getText().toString().contains("@")){
            dataOk = false;
        }
        else if(!textViewEmail.getText().toString().contains(".")){
            dataOk = false;
        }
        else if(textViewSelectPhoneCompany.getText().toString().equals(getResources().getString(R.string.hint_phone_company))){
            dataOk = false;
        }
        else if(textViewPhoneNumber.getText().toString().length() <8){
            dataOk = false;
        }

        if(dataOk){
            // Only email, phone company and phone number are set on the request; its bank and RUT
            // fields are left unset.
            patchUserAccountDataRequest.setMercadoPagoEmail(textViewEmail.getText().toString());
            patchUserAccountDataRequest.setPhoneCompany(textViewSelectPhoneCompany.getText().toString());
            patchUserAccountDataRequest.setCellphone(textViewPhoneNumber.getText().toString());
            updateAccountSettings(patchUserAccountDataRequest);

        }else {
            MessageDialogs.incompleteData(activity,uiUtils);
        }
    }

    private void updateAccountSettings(PatchUserAccountDataRequest theUser){
        // The progress dialog is shown before the call and dismissed in the callback, whatever the
        // outcome.
        uiUtils.showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.setAccountSettings(theUser, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object result) {
                uiUtils.dismissProgressDialog();
                // On success the confirmation dialog follows; on error the error dialog is shown
                // and the fragment stays open for another attempt.
                if(error.ifNotError()){
                    showsuccess();
                }else {
                    uiUtils.showErrorDialog(error);
                }
            }
        });

    }

    /**
     * Only the neutral button is enabled, and pressing it finishes the host activity. The other
     * callbacks do nothing.
     */
    private void showsuccess(){
        DialogConfig config = new DialogConfig(activity);
        config.setNegativeButton(false);
        config.setPositiveButton(false);
        config.setNeutralButton(true);
        config.setTitle("¡Excelente!");
        config.setMessage("La información se ha actualizado con éxito.");
        uiUtils.createDialogListener(config, new OnDismissDialogListener() {
            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onPositiveButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {
                activity.finish();

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are applied. The text comes from the "data" extra, or "" if
        // absent. Code 20 fills the phone field and 28 the email field; any other code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            String result = data.getExtras().getString("data", "");
            if(requestCode == 20){
                textViewPhoneNumber.setText(result);
            }else if(requestCode == 28){
                textViewEmail.setText(result);

            }
        }
    }

    /**
     * Pause and resume notices from the host need no work in this fragment.
     */
    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }
}
