/*
 * Shows the signed-in user's payout details in the MX layout and lets the user edit and submit
 * them. onActivityCreated builds the helpers, wires the views in initUI, loads the user and fills
 * the views in setUI. That order is needed because setUI writes to views found by initUI and reads
 * the loaded user. Text fields open an input screen with a request code, and each edited value
 * comes back through onFragmentResult. Bank and account type are picked from option lists that the
 * host activity supplies through SettingsComunicator. The update button checks the fields in a
 * fixed order; if all pass, it sends one PatchUserAccountDataRequest and shows a success dialog
 * that closes the activity.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class AccountSettingsFragmentMX extends Fragment implements FragmentLifeCycle {

    /**
     * Inflated layout kept from onCreateView; initUI looks up every view in it, so it must be set
     * before onActivityCreated runs.
     */
    private View rootView;
    private Activity activity;
    private SharedMethods sharedMethods;
    private UIUtils uiUtils;
    /**
     * Host activity cast in onAttach; selectBank and selectAccountType read their option lists
     * from it.
     */
    private SettingsComunicator comunicator;

    /**
     * Snapshot loaded once in getUser and read only by setUI; edits go to the views and then to
     * the request, not back into this object.
     */
    private User user;

    private Button buttonUpdate;
    private TextView textViewName;
    private TextView textViewAccountNumber;
    private TextView textViewRut;
    private TextView textViewClabe;


    /**
     * Selector labels show the picked option's text; validateData treats text equal to the
     * hint_bank or hint_bank_type strings as nothing chosen.
     */
    private TextView textViewSelectBankOptions;
    private TextView textViewSelectAccountType;
    private LinearLayout linearLayoutSelectBank;
    private LinearLayout linearLayoutSelectAccountType;

    public AccountSettingsFragmentMX(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_settings_mx, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is swallowed, so attaching to any activity succeeds and comunicator stays
        // null; in this class only the two selector dialogs read it.
        try {
            comunicator = (SettingsComunicator) activity;
        } catch (ClassCastException e) {}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the helpers need the activity, setUI needs the views from initUI, and
        // setUI needs the user from getUser.
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);
        // Passes the host activity's local class name to the tracking helper.
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        initUI();
        getUser();
        setUI();
    }

    private void initUI() {

        textViewName = rootView.findViewById(R.id.textViewName);
        textViewClabe = rootView.findViewById(R.id.textViewClabe);

        textViewClabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 29 is the one onFragmentResult routes back into textViewClabe; the
                // field's current hint and text prefill the input screen.
                IntentManager.getInstance().goInputDataActivity(activity, new InputData(29,
                        "Ingresa tu CLABE",
                        textViewClabe.getHint().toString(),
                        textViewClabe.getText().toString(),
                        "",""));
            }
        });


        textViewRut = rootView.findViewById(R.id.textViewRut);

        textViewRut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 22 comes back into textViewRut, whose text validateData sends through
                // setRut.
                IntentManager.getInstance().goInputDataActivity(activity, new InputData(22,
                        "Ingresa tu CURP",
                        textViewRut.getHint().toString(),
                        textViewRut.getText().toString(),
                        "","Ingresa sin puntos."));
            }
        });


        textViewAccountNumber = rootView.findViewById(R.id.textViewAccountNumber);
        textViewAccountNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 21 comes back into textViewAccountNumber, so the value entered under this
                // RFC prompt is what validateData sends as the bank account number.
                InputData inputData = new InputData(21,
                        "¿Cuál es tu RFC?",
                        textViewAccountNumber.getHint().toString(),
                        textViewAccountNumber.getText().toString(),
                        "","",1);

                IntentManager.getInstance().goInputDataActivity(activity,inputData);
            }
        });


        buttonUpdate = rootView.findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateData();
            }
        });

        textViewSelectBankOptions = rootView.findViewById(R.id.textViewSelectBankOptions);
        textViewSelectAccountType = rootView.findViewById(R.id.textViewSelectAccountType);

        linearLayoutSelectBank = rootView.findViewById(R.id.linearLayoutSelectBank);
        linearLayoutSelectAccountType = rootView.findViewById(R.id.linearLayoutSelectAccountType);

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

    private void getUser() {
        user = Rocketpin.getInstance().getUser(activity);
    }

    private void setUI() {
        textViewName.setText(user.getFullName());


        // Optional fields are written only when non-empty, so the layout's own text stays for
        // users with no stored value; the rut is written without that check.
        if (user.getBankAccountNumber() != null && user.getBankAccountNumber().length() > 0)
            textViewAccountNumber.setText(user.getBankAccountNumber());

        textViewRut.setText(user.getRut());

        if (user.getBankName() != null && user.getBankName().length() > 0)
            textViewSelectBankOptions.setText(user.getBankName());


        if (user.getBankAccountType() != null && user.getBankAccountType().length() > 0)
            textViewSelectAccountType.setText(user.getBankAccountType());

        if (user.getClaveMX() != null && user.getClaveMX().length() > 0)
            textViewClabe.setText(user.getClaveMX());

    }



    /**
     * Opens a SelectDialogFragment over the options the host supplies; only the chosen option's
     * text is kept, and that text is later sent as the bank name.
     */
    private void selectBank(){

        ArrayList<ViewComponentOptions> options = comunicator.getBanksNameOptions();
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment dialog = new SelectDialogFragment();
        dialog.initComponent("",options, new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                ViewComponentOptions option = (ViewComponentOptions)object;
                textViewSelectBankOptions.setText(option.getText());
            }
        });
        dialog.show(fm,"selectBankDialog");
    }

    /**
     * Same flow as selectBank, but for the account type list and under its own fragment tag; the
     * chosen text is later sent as the account type.
     */
    private void selectAccountType(){

        ArrayList<ViewComponentOptions> bankAcconutTypesOptions = comunicator.getBankAcconutTypesOptions();
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment dialog = new SelectDialogFragment();
        dialog.initComponent("",bankAcconutTypesOptions, new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                ViewComponentOptions option = (ViewComponentOptions)object;
                textViewSelectAccountType.setText(option.getText());
            }
        });
        dialog.show(fm,"selectAccountTypeDialog");
    }



    /**
     * Checks run in a fixed order and stop at the first failure: both selectors must differ from
     * their hint strings, then CLABE, RFC (textViewAccountNumber) and CURP (textViewRut) must be
     * non-empty. For example, if bank and type are picked and CLABE is filled but the account
     * number is empty, only the "Completa el campo RFC." toast appears and nothing is sent.
     * Emptiness is judged by length alone, so whitespace counts as filled.
     */
    private void validateData() {
        String rut = textViewRut.getText().toString();


        // The request is filled and sent only after every check passes; a failed check leaves it
        // unused.
        PatchUserAccountDataRequest request = new PatchUserAccountDataRequest();
        if (!textViewSelectBankOptions.getText().toString().equals(getResources().getString(R.string.hint_bank)) &&
                !textViewSelectAccountType.getText().toString().equals(getResources().getString(R.string.hint_bank_type))) {
            if (textViewClabe.getText().toString().length() > 0) {

                if (textViewAccountNumber.getText().toString().length() > 0) {
                    if (rut.length() > 0) {
                        request.setBankName(textViewSelectBankOptions.getText().toString());
                        request.setBankAccountType(textViewSelectAccountType.getText().toString());
                        request.setRut(rut);
                        request.setBankAccountNumber(textViewAccountNumber.getText().toString());
                        request.setClabe(textViewClabe.getText().toString());
                        updateAccountSettings(request);
                    }else{
                        Toast.makeText(activity,"Completa el campo CURP",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(activity,"Completa el campo RFC.",Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(activity,"Completa el campo CLABE.",Toast.LENGTH_LONG).show();
            }
        }else {
            MessageDialogs.incompleteData(activity,uiUtils);
        }
    }


    /**
     * The progress dialog is shown before the call and dismissed first in the callback, whatever
     * the outcome; ifNotError then chooses between the success dialog and the error dialog.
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
     * Only the neutral button is enabled, and pressing it finishes the host activity; the other
     * dialog callbacks do nothing.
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
     * Receives results from the input screens opened in initUI. Only RESULT_OK is applied, and the
     * "data" extra defaults to an empty string. Codes other than 21, 22 and 29 are ignored, and an
     * OK result is expected to carry extras.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK){
            String newData = intent.getExtras().getString("data","");

            if (requestCode == 21){
                textViewAccountNumber.setText(newData);
            }else if (requestCode == 22){
                textViewRut.setText(newData);
            }else if (requestCode == 29){
                textViewClabe.setText(newData);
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
