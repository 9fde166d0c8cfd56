/*
 * Lets the signed-in user edit first name, last name, email and password and send them to the
 * server. After the view is inflated, onActivityCreated wires each field to open its own input
 * screen, loads the stored user and fills the three profile fields from it. Each field's request
 * carries a numeric id that onFragmentResult matches to write the returned text back into that
 * field. Pressing update validates all five fields and builds a PatchUserBasicDataRequest. It
 * sends the request with a progress dialog shown until the reply arrives, then shows a success or
 * error dialog.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.interfaces.FragmentLifeCycle;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.InputData;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.request.PatchUserBasicDataRequest;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.ui.MessageDialogs;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

public class BasicSettingsFragment extends Fragment implements FragmentLifeCycle {
    private View rootView;
    private Activity activity;
    private Button buttonUpdate;
    private TextView textViewName, textViewLastName, textViewEmail, textViewPassword,
            textViewPassword2;
    /**
     * Stored profile read by getUser and only used to prefill the fields; the outgoing request is
     * built from the text views, not from this object.
     */
    private User user;
    private UIUtils uiUtils;
    private SharedMethods sharedMethods;

    public BasicSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_basic_settings, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is captured here and used by every helper and click listener below, so it must
        // be set before initUI runs.
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        // Order matters: initUI must find the views before setUI writes into them, and getUser
        // must fill user before setUI reads it.
        initUI();
        getUser();
        setUI();
    }

    private void initUI() {
        buttonUpdate = (Button) rootView.findViewById(R.id.buttonUpdate);
        textViewName = (TextView) rootView.findViewById(R.id.textViewName);
        textViewName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id 23 travels with the request and comes back in onFragmentResult, which
                // uses it to pick textViewName; the hint becomes the input label and the current
                // text its starting value.
                IntentManager.getInstance().goInputDataActivity(activity,
                        new InputData(23,
                                "¿Cuál es tu nombre?",
                                textViewName.getHint().toString(),
                                textViewName.getText().toString(),
                                "",
                                "",
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME));
            }
        });

        textViewLastName = (TextView) rootView.findViewById(R.id.textViewLastName);
        textViewLastName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids 24 to 27 below follow the same pattern and must stay in step with the
                // branches in onFragmentResult.
                IntentManager.getInstance().goInputDataActivity(activity,
                        new InputData(24,
                                "¿Cuál es tu apellido?",
                                textViewLastName.getHint().toString(),
                                textViewLastName.getText().toString(),
                                "",
                                "",
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME));
            }
        });

        textViewEmail = (TextView) rootView.findViewById(R.id.editTextDescription);
        textViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentManager.getInstance().goInputDataActivity(activity,
                        new InputData(25,
                                "¿Cuál es tu correo electrónico?",
                                textViewEmail.getHint().toString(),
                                textViewEmail.getText().toString(),
                                "",
                                "",
                                InputType.TYPE_CLASS_TEXT
                                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
            }
        });

        textViewPassword = (TextView) rootView.findViewById(R.id.textViewPassword);
        textViewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password variation makes the input screen mask what is typed; both password
                // fields use it.
                IntentManager.getInstance().goInputDataActivity(activity,
                        new InputData(26,
                                "Ingresa tu nueva contraseña",
                                textViewPassword.getHint().toString(),
                                textViewPassword.getText().toString(),
                                "",
                                "",
                                InputType.TYPE_TEXT_VARIATION_PASSWORD
                                        | InputType.TYPE_CLASS_TEXT));
            }
        });

        textViewPassword2 = (TextView) rootView.findViewById(R.id.textViewPassword2);
        textViewPassword2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentManager.getInstance().goInputDataActivity(activity,
                        new InputData(27,
                                "Repite tu contraseña",
                                textViewPassword2.getHint().toString(),
                                textViewPassword2.getText().toString(),
                                "",
                                "",
                                InputType.TYPE_TEXT_VARIATION_PASSWORD
                                        | InputType.TYPE_CLASS_TEXT));
            }
        });

        // Only this button sends data; editing a field alone changes nothing on the server.
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateData();
            }
        });
    }

    private void getUser() {
        user = Rocketpin.getInstance().getUser(activity);
    }

    private void setUI() {
        textViewName.setText(user.getName());
        textViewLastName.setText(user.getLastname());
        textViewEmail.setText(user.getEmail());
    }

    private void validateData() {
        String password = textViewPassword.getText().toString();
        String password2 = textViewPassword2.getText().toString();
        // This local user is the outgoing request, separate from the user field, so the stored
        // User is not changed here.
        PatchUserBasicDataRequest user = new PatchUserBasicDataRequest();

        if (textViewName.getText().toString().length() > 2
                && textViewLastName.getText().toString().length() > 2
                && textViewEmail.getText().toString().length() >= 5
                && textViewEmail.getText().toString().contains("@")
                && textViewEmail.getText().toString().contains(".")
                && password.length() > 2
                && password2.length() > 2) {
            // Compared only after the length checks pass, so the mismatch toast appears only for
            // otherwise valid input; equals is case sensitive, so "Abc" and "abc" do not match.
            if (password.equals(password2)) {
                user.setName(textViewName.getText().toString());
                user.setLastname(textViewLastName.getText().toString());
                user.setEmail(textViewEmail.getText().toString());
                user.setPassword(textViewPassword.getText().toString());
                updateBasicSettings(user);
            } else
                Toast.makeText(activity,
                        "Las contraseñas no coinciden.",
                        Toast.LENGTH_LONG).show();
        } else
            MessageDialogs.incompleteData(activity, uiUtils);
    }

    private void updateBasicSettings(PatchUserBasicDataRequest theUser) {
        uiUtils.showProgressDialog();
        // A new API client is made for each update; the callback below reports both success and
        // failure.
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.setBasicSettings(theUser, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object response) {
                // Dismissed before checking the result, so the progress dialog closes on the
                // success path and the error path alike.
                uiUtils.dismissProgressDialog();
                if (error.ifNotError())
                    showsuccess();
                else
                    uiUtils.showErrorDialog(error);
            }
        });
    }

    /**
     * Shows a confirmation with only the neutral button enabled; all four listener callbacks are
     * empty, so closing it leaves the user on this screen with the entered values.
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
            public void onPositiveButtonPressed() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onFragmentResult(int id, int result, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled input screen, leaves every field
        // unchanged.
        if (result == Activity.RESULT_OK) {
            // A missing "data" extra gives an empty string, which then clears the matching field;
            // an id outside 23 to 27 is ignored.
            String text = data.getExtras().getString("data", "");
            if (id == 23) {
                textViewName.setText(text);
            } else if (id == 24) {
                textViewLastName.setText(text);
            } else if (id == 25) {
                textViewEmail.setText(text);
            } else if (id == 26) {
                textViewPassword.setText(text);
            } else if (id == 27) {
                textViewPassword2.setText(text);
            }
        }
    }

    /**
     * No pause or resume work is done; the fields are filled once in onActivityCreated and then
     * only change through onFragmentResult.
     */
    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }
}
