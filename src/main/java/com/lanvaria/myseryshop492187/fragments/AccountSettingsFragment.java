/*
 * Shows and edits the user's payout and contact data: name, RUT, bank, account type, account
 * number, phone company and phone number. On creation it loads the User from the Rocketpin
 * singleton and fills the views. The free-text fields open an input screen through IntentManager
 * with request codes 22, 21 and 20, and the typed values come back through onFragmentResult. Bank,
 * account type and phone company are picked from option lists that the host activity supplies
 * through SettingsComunicator. The update button validates the fields in a fixed order and, if all
 * pass, sends a PatchUserAccountDataRequest through RocketpinAPI; a success dialog then finishes
 * the activity.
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
import android.widget.Toast;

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

/**
 * Implements FragmentLifeCycle so the host can forward input-screen results through
 * onFragmentResult, along with pause and resume notices that need no work here.
 */
public class AccountSettingsFragment extends Fragment implements FragmentLifeCycle {

    private Activity activity;
    private View rootView;

    private TextView textViewName;
    private TextView textViewRut;
    private TextView textViewAccountNumber;
    private TextView textViewPhoneNumber;
    private TextView textViewSelectBankOptions;
    private TextView textViewSelectAccountType;
    private TextView textViewSelectPhoneCompany;
    private LinearLayout linearLayoutSelectBank;
    private LinearLayout linearLayoutSelectAccountType;
    private LinearLayout linearLayoutSelectPhoneCompany;
    private Button buttonUpdate;

    private UIUtils uiUtils;
    private SharedMethods sharedMethods;
    /**
     * Set in onAttach from the host activity; it supplies the option lists for the three selector
     * dialogs.
     */
    private SettingsComunicator comunicator;
    /**
     * Loaded once in onActivityCreated and used only to fill the views. Edits stay in the views
     * and are sent only in the patch request, never written back to this object.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_settings, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activ) {
        super.onAttach(activ);
        try {
            // The cast succeeds only when the host activity implements SettingsComunicator. A
            // failed cast is ignored.
            comunicator = (SettingsComunicator) activ;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity has to be set before the helpers and initUI, because the helpers are built with
        // it and the click listeners use it.
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        // The order matters: initUI binds the views, getUser loads the data, and setUI writes that
        // data into the views, so setUI depends on both earlier steps.
        initUI();
        getUser();
        setUI();
    }

    private void initUI() {
        textViewName = (TextView)rootView.findViewById(R.id.textViewName);
        textViewRut = (TextView)rootView.findViewById(R.id.textViewRut);
        textViewRut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 22 routes the result back to the RUT field in onFragmentResult. The
                // current hint and text are passed so the input screen starts from what is shown.
                IntentManager.getInstance().goInputDataActivity(activity,new InputData(22,"Ingresa tu RUT",textViewRut.getHint().toString(),textViewRut.getText().toString(),"","Ingresa sin puntos, pero con guión."));
            }
        });
        textViewAccountNumber = (TextView)rootView.findViewById(R.id.textViewAccountNumber);
        textViewAccountNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 21 routes the result to the account number field. The numeric input
                // type limits entry to digits.
                IntentManager.getInstance().goInputDataActivity(activity,new InputData(21,"¿Cuál es tu número de cuenta bancaria?",textViewAccountNumber.getHint().toString(),textViewAccountNumber.getText().toString(),"","Ingresa sin puntos ni guión.",InputType.TYPE_CLASS_NUMBER));
            }
        });
        textViewPhoneNumber = (TextView)rootView.findViewById(R.id.editTextPhoneNumber);
        textViewPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 20 routes the result to the phone field. "+56" and an example
                // number are passed along with the current text, and the phone input type is used.
                IntentManager.getInstance().goInputDataActivity(activity,new InputData(20,"¿Cuál es tu número de teléfono?",textViewPhoneNumber.getHint().toString(),textViewPhoneNumber.getText().toString(),"+56","Ej: +56 9 8765 4321",InputType.TYPE_CLASS_PHONE));
            }
        });
        buttonUpdate = (Button)rootView.findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateData();
            }
        });
        textViewSelectBankOptions = (TextView)rootView.findViewById(R.id.textViewSelectBankOptions);
        textViewSelectAccountType = (TextView)rootView.findViewById(R.id.textViewSelectAccountType);
        textViewSelectPhoneCompany = (TextView)rootView.findViewById(R.id.textViewSelectPhoneCompany);
        linearLayoutSelectBank = (LinearLayout) rootView.findViewById(R.id.linearLayoutSelectBank);
        linearLayoutSelectAccountType = (LinearLayout)rootView.findViewById(R.id.linearLayoutSelectAccountType);
        linearLayoutSelectPhoneCompany = (LinearLayout)rootView.findViewById(R.id.linearLayoutSelectPhoneCompany);
        linearLayoutSelectPhoneCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoneCompanyNames();
            }
        });
        linearLayoutSelectBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBank();
            }
        });
        linearLayoutSelectAccountType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAccountType();
            }
        });
    }
    private void getUser(){
        user= Rocketpin.getInstance().getUser(activity);
    }
    /**
     * Bank, account type and phone company are written only when the stored value is non-empty, so
     * otherwise the layout's hint text stays visible. validateData relies on that hint text to
     * detect an unchosen option. Name, phone number and RUT are set unconditionally.
     */
    private void setUI(){
        textViewName.setText(user.getFullName());
        if(user.getBankAccountNumber() != null && user.getBankAccountNumber().length()>0)
            textViewAccountNumber.setText(user.getBankAccountNumber());

        textViewPhoneNumber.setText(user.getPhoneNumber());

        textViewRut.setText(user.getRut());
        if(user.getBankName() != null && user.getBankName().length()>0)
            textViewSelectBankOptions.setText(user.getBankName());

        if(user.getBankAccountType() != null && user.getBankAccountType().length()>0)
            textViewSelectAccountType.setText(user.getBankAccountType());

        if(user.getPhoneCompany() != null && user.getPhoneCompany().length()>0)
            textViewSelectPhoneCompany.setText(user.getPhoneCompany());

    }
    /**
     * Opens a SelectDialogFragment with the host's bank options, and the chosen option's text
     * replaces the hint in the bank field. The choice reaches the server only when the update
     * button is pressed.
     */
    private void selectBank(){
        ArrayList<ViewComponentOptions> banksNameOptions = comunicator.getBanksNameOptions();

        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment fragment = new SelectDialogFragment();
        fragment.initComponent("", banksNameOptions, new OnFinishDialogListener() {
            @Override
            public void onFinish(Object result) {
                ViewComponentOptions option = (ViewComponentOptions) result;
                textViewSelectBankOptions.setText(option.getText());
            }
        });

        fragment.show(fm, "selectBankDialog");
    }
    /**
     * Uses the same selector pattern as selectBank, but with account-type options; the choice is
     * written into the account type field.
     */
    private void selectAccountType(){
        ArrayList<ViewComponentOptions> bankAcconutTypesOptions = comunicator.getBankAcconutTypesOptions();

        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment fragment = new SelectDialogFragment();
        fragment.initComponent("", bankAcconutTypesOptions, new OnFinishDialogListener() {
            @Override
            public void onFinish(Object result) {
                ViewComponentOptions option = (ViewComponentOptions) result;
                textViewSelectAccountType.setText(option.getText());
            }
        });

        fragment.show(fm, "selectAccountTypeDialog");
    }
    /**
     * Uses the same selector pattern with phone-company options; the choice is written into the
     * phone company field.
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

    /**
     * Checks stop at the first failure. Bank and account type must differ from their hint strings,
     * the RUT needs at least 8 characters and the account number at least 5. The phone company
     * must differ from its hint, and the phone number needs at least 8 characters. Any failure
     * shows the incomplete-data dialog instead of sending.
     */
    private void validateData(){
        String rut =  textViewRut.getText().toString();
        PatchUserAccountDataRequest patchUserAccountDataRequest = new PatchUserAccountDataRequest();
        boolean dataOk = true;
        if(textViewSelectBankOptions.getText().toString().equals(getResources().getString(R.string.hint_bank))){
            dataOk = false;
        }else if(textViewSelectAccountType.getText().toString().equals(getResources().getString(R.string.hint_bank_type))){
            dataOk = false;
        }else if(rut.length() <=7){
            dataOk = false;
        }
        else if(textViewAccountNumber.getText().toString().length() <5){
            dataOk = false;
        }
        else if(textViewSelectPhoneCompany.getText().toString().equals(getResources().getString(R.string.hint_phone_company))){
            dataOk = false;
        }
        else if(textViewPhoneNumber.getText().toString().length() <8){
            dataOk = false;
        }

        if(dataOk){
            // A RUT that passes the length check still needs a dash. "12345678-9" (10 characters,
            // with a dash) is sent, while "123456789" (9 characters, no dash) only shows the toast
            // and sends no request.
            if(rut.contains("-")){
                // All six request fields are read from the current view text, not from the stored
                // user.
                patchUserAccountDataRequest.setBankName(textViewSelectBankOptions.getText().toString());
                patchUserAccountDataRequest.setBankAccountType(textViewSelectAccountType.getText().toString());
                patchUserAccountDataRequest.setRut(rut);
                patchUserAccountDataRequest.setBankAccountNumber(textViewAccountNumber.getText().toString());
                patchUserAccountDataRequest.setPhoneCompany(textViewSelectPhoneCompany.getText().toString());
                patchUserAccountDataRequest.setCellphone(textViewPhoneNumber.getText().toString());
                updateAccountSettings(patchUserAccountDataRequest);
            }else{
                Toast.makeText(activity,"El rut debe contener guión y digito verificador",Toast.LENGTH_LONG).show();
            }

        }else {
            MessageDialogs.incompleteData(activity,uiUtils);
        }
    }

    private void updateAccountSettings(PatchUserAccountDataRequest theUser){
        // The progress dialog is shown before the call and dismissed first thing in the callback,
        // on success and on error.
        uiUtils.showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.setAccountSettings(theUser, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object result) {
                uiUtils.dismissProgressDialog();
                // ifNotError decides the outcome. On error the dialog is shown and the fragment
                // stays open, so the user can correct the data and press update again.
                if(error.ifNotError()){
                    showsuccess();
                }else {
                    uiUtils.showErrorDialog(error);
                }
            }
        });

    }

    /**
     * Only the neutral button is enabled; pressing it finishes the host activity, which closes the
     * settings screen after a successful update. The other callbacks do nothing.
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
        // Only RESULT_OK results are applied, so a cancelled input screen leaves the field
        // unchanged. The text comes from the "data" extra, or "" if it is absent. The request code
        // picks the field: 20 for phone, 21 for account number, 22 for RUT; any other code is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            String result = data.getExtras().getString("data", "");
            if(requestCode == 20){
                textViewPhoneNumber.setText(result);
            }else if(requestCode == 21){
                textViewAccountNumber.setText(result);

            }else if(requestCode == 22){
                textViewRut.setText(result);
            }
        }
    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }
}
