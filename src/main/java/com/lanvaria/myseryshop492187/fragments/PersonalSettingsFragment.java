/*
 * Lets the stored user review and edit phone number, commune, sex and birthdate, then send them to
 * the server. onActivityCreated sets up click handlers in initUI, loads the user through Rocketpin
 * and fills the views in setUI. Each picker (date dialog, sex dialog, CommuneManager, phone input
 * screen) writes its result into a TextView, and the commune and date pickers also update the
 * commune and birthdate fields. validateData reads those views and fields to build a
 * PatchUserPersonalDataRequest, and updatePersonalSettings sends it through RocketpinAPI. After
 * the success dialog, a changed commune (the updateCommune flag) leads to a second dialog that
 * restarts the app.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectCommuneDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectDateFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectDialogFragment;
import com.lanvaria.myseryshop492187.interfaces.FragmentLifeCycle;
import com.lanvaria.myseryshop492187.managers.CommuneManager;
import com.lanvaria.myseryshop492187.models.Birthdate;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.InputData;
import com.lanvaria.myseryshop492187.models.Position;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;
import com.lanvaria.myseryshop492187.models.request.PatchUserPersonalDataRequest;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.ui.MessageDialogs;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.util.ArrayList;

public class PersonalSettingsFragment extends Fragment implements FragmentLifeCycle {

    private LinearLayout linearLayoutAddress, linearLayoutBirthdate, linearLayoutSex;
    private TextView textViewAddress, textViewSex, textViewBirthdate, textViewPhoneNumber;
    /**
     * Set when a chosen commune's name differs from the address text. It is read after a
     * successful save to decide whether to announce a restart, and is cleared just before that
     * restart.
     */
    private Boolean updateCommune = false;
    private Button buttonUpdate;
    private Activity activity;
    /**
     * Region options and per-region commune lists are filtered from this list; onActivityCreated
     * starts it empty.
     */
    private ArrayList<Commune> communes;
    /**
     * Commune whose id is sent on save. setUI seeds it from the stored user and updateCommune
     * replaces it; updateCountry changes only the address text, not this field.
     */
    private Commune commune=null;
    /**
     * Birthdate sent on save. setUI builds it from the user's separate year, month and day
     * getters, and the date dialog replaces it when it finishes.
     */
    private Birthdate birthdate=null;
    private Animation animationShake;
    private SharedMethods sharedMethods;
    private View rootView;
    /**
     * Snapshot of the stored user, taken once in getUser. When it is null, setUI is skipped and
     * tapping the phone number does nothing.
     */
    private User user;
    private UIUtils uiUtils;


    public PersonalSettingsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personal_settings, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        // Records an event through SharedMethods, keyed by the host activity's local class name.
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        uiUtils = new UIUtils(activity);
        animationShake= AnimationUtils.loadAnimation(activity, R.anim.shake);
        communes = new ArrayList<>();
        // Order matters: initUI binds the views before getUser and setUI write to them. setUI runs
        // only when a user exists because it dereferences user without checks.
        initUI();
        getUser();
        if (user!=null)
            setUI();
    }


    private void initUI() {
        linearLayoutAddress = (LinearLayout) rootView.findViewById(R.id.linearLayoutAddress);
        linearLayoutBirthdate = (LinearLayout) rootView.findViewById(R.id.linearLayoutBirthdate2);
        linearLayoutSex = (LinearLayout) rootView.findViewById(R.id.linearLayoutSex);
        buttonUpdate = (Button) rootView.findViewById(R.id.buttonUpdate);

        textViewAddress = (TextView) rootView.findViewById(R.id.textViewAddress);
        textViewSex = (TextView) rootView.findViewById(R.id.textViewSex);
        textViewBirthdate = (TextView) rootView.findViewById(R.id.textViewBirthdate);
        // The phone number is not typed here; tapping this view opens a separate input screen.
        textViewPhoneNumber = (TextView) rootView.findViewById(R.id.editTextPhoneNumber);

        textViewPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go input data
                if (user == null)
                    return;
                // onFragmentResult matches request code 20 and copies the returned "data" extra
                // back into this view. The hint, the current text and the user's country phone
                // code and hint seed the input screen.
                IntentManager.getInstance().goInputDataActivity(activity,
                        new InputData(
                                20,
                                "¿Cuál es tu número de teléfono?",
                                textViewPhoneNumber.getHint().toString(),
                                textViewPhoneNumber.getText().toString(),
                                user.getCountry().getCellPhoneCode(),
                                user.getCountry().getCellphoneHint(),
                                3));
            }
        });

        //select data
        linearLayoutSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSex();
            }
        });
        //Date picker
        linearLayoutBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker();

            }
        });
        //address picker
        linearLayoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commune choice is handed to CommuneManager, and the chosen Commune goes through
                // updateCommune.
                getCommunes();
            }
        });

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateData();
            }
        });


    }


    /**
     * Opens SelectDateFragment seeded with the user's stored birthdate string, or with null when
     * there is no user. On finish the returned Birthdate replaces the field and is shown as
     * day/month/year, e.g. day 5, month 3, year 1990 gives "5/3/1990".
     */
    private void datePicker(){
        SelectDateFragment selectDate = new SelectDateFragment();
        selectDate.setData(user != null ? user.getBirthdate() : null, new OnFinishDialogListener() {
            @Override
            public void onFinish(final Object object) {
               birthdate = (Birthdate) object;

               String mBirthdate = birthdate.getDay() + "/" + birthdate.getMonth() + "/" + birthdate.getYear();
               textViewBirthdate.setText(mBirthdate);

            }
        });
        selectDate.show(getFragmentManager(), "DatePicker");
    }


    /**
     * Shows the two options from getSexOptions in a SelectDialogFragment with an empty title. Only
     * the displayed label changes here; validateData later maps the label back to a key.
     */
    private void selectSex(){
        ArrayList<ViewComponentOptions> optionsList = getSexOptions();
        FragmentManager fm =  ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment dialog = new SelectDialogFragment();
        dialog.initComponent("", optionsList, new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                ViewComponentOptions options = (ViewComponentOptions) object;
                textViewSex.setText(options.getText());

            }
        });
        dialog.show(fm,"selectSexDialog");
    }


    /**
     * The display labels "Hombre" and "Mujer" carry the keys "male" and "female", and both start
     * visible and unselected. These labels must match the strings that setUI writes and
     * validateData compares.
     */
    private ArrayList<ViewComponentOptions> getSexOptions(){
        ArrayList<ViewComponentOptions> optionsList = new ArrayList<>();

        ViewComponentOptions option0 = new ViewComponentOptions();
        option0.setText("Hombre");
        option0.setHidden(false);
        option0.setKey("male");
        option0.setSelected(0);
        optionsList.add(option0);

        ViewComponentOptions option1 = new ViewComponentOptions();
        option1.setText("Mujer");
        option1.setHidden(false);
        option1.setKey("female");
        option1.setSelected(0);
        optionsList.add(option1);

        return optionsList;
    }


    private void getUser(){
        user = Rocketpin.getInstance().getUser(activity);
    }



    /**
     * For each field, a non-empty stored value is shown. A null or empty value plays the shake
     * animation on its view instead.
     */
    private void setUI(){

        if (user.getPhoneNumber()!=null){
            if (user.getPhoneNumber().length()>0){ //return a value
                textViewPhoneNumber.setText(user.getPhoneNumber());
            } else {
                emptyView(textViewPhoneNumber);
            }
        }else{
            emptyView(textViewPhoneNumber);
        }

        if (user.getCommune()!=null){
            // The stored commune becomes the one sent on save, even when its name is null or
            // empty.
            commune = user.getCommune();
           if (user.getCommune().getName()!=null){
                if (user.getCommune().getName().length()>0){ //return a value
                    textViewAddress.setText(user.getCommune().getName());
                } else {
                    emptyView(textViewAddress);
                }
            }else{
                emptyView(textViewAddress);
            }
        }else{
            emptyView(textViewAddress);
        }

        if (user.getSex()!=null){
            if (user.getSex().length()>0){ //return a value
                // Any non-empty sex other than "male" is shown as "Mujer".
                if (user.getSex().equals("male")){
                    textViewSex.setText("Hombre");
                }else {
                    textViewSex.setText("Mujer");
                }
            } else {
                emptyView(textViewSex);
            }
        }else{
            emptyView(textViewSex);
        }

        // Built on every call, regardless of the birthdate string checked below, so a save sends
        // these parts even when that string is empty.
        birthdate = new Birthdate(
                user.getBirthdateYear(),
                user.getBirthdateMonth(),
                user.getBirthdateDay());
        if (user.getBirthdate()!=null){
            if (user.getBirthdate().length()>0){ //return a value
                textViewBirthdate.setText(user.getBirthdate());
            } else {
                emptyView(textViewBirthdate);
            }
        }else{
            emptyView(textViewBirthdate);
        }

    }


    /**
     * Signals a missing value by playing the shake animation loaded in onActivityCreated; the
     * view's text is left as it is.
     */
    private void emptyView(View view){
        view.startAnimation(animationShake);
    }



    private void getCommunes(){
        new CommuneManager(activity).getCommunes(new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                updateCommune((Commune) object);
            }
        });
    }


    /**
     * Two-step picker: regions derived from communes are offered first, and the chosen region's
     * name filters the commune dialog that selectCommune opens.
     */
    private void selectRegion(){
        FragmentManager fm =  ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment dialog = new SelectDialogFragment();
        dialog.initComponent("", getRegions(), new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                ViewComponentOptions options = (ViewComponentOptions) object;
                selectCommune(options.getText());

            }
        });
        dialog.show(fm,"selectregiondialog");
    }


    /**
     * Lists only the communes whose region equals defaultRegion. The choice goes through
     * updateCommune, the same as the CommuneManager path.
     */
    private void selectCommune(String defaultRegion){
        FragmentManager fm =  ((FragmentActivity) activity).getSupportFragmentManager();
        SelectCommuneDialogFragment dialog = new SelectCommuneDialogFragment();
        dialog.initComponent("", getCommunesByRegion(defaultRegion), new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                updateCommune((Commune) object);
            }
        });
        dialog.show(fm,"selectcommunedialog");
    }


    /**
     * Stores the commune for the next save and raises updateCommune when the new name differs from
     * the shown address. For example, showing "A" and picking "B" sets the flag, while re-picking
     * "A" does not. Nothing here lowers the flag.
     */
    private void updateCommune(Commune commune){
        this.commune = commune;

        // This comparison must run before setText below, or the two names would always match.
        if (!textViewAddress.getText().toString().equals(commune.getName()))
            updateCommune = true;

        if (textViewAddress==null){
            textViewAddress = (TextView) rootView.findViewById(R.id.textViewAddress);
        }
        textViewAddress.setText(commune.getName());
    }


    /**
     * Linear filter by exact region name; a name no commune has yields an empty list.
     */
    private ArrayList<Commune> getCommunesByRegion(String regionName){
        ArrayList<Commune> toreturn = new ArrayList<Commune>();
        for (int i = 0; i < communes.size(); i++) {
            if (communes.get(i).getRegion().equals(regionName)){
                toreturn.add(communes.get(i));
            }
        }
        return toreturn;
    }


    /**
     * Collects distinct region names in order of first appearance, e.g. communes in regions A, B,
     * A give the options A and B.
     */
    private ArrayList<ViewComponentOptions> getRegions(){
        ArrayList<ViewComponentOptions> regions = new ArrayList<>();
        for (int i = 0; i < communes.size(); i++) {
            if (!containRegion(communes.get(i).getRegion(), regions)){
                regions.add(new ViewComponentOptions(communes.get(i).getRegion()));
            }
        }


        return regions;
    }


    /**
     * Linear search by option text that stops at the first match.
     */
    private boolean containRegion(String region, ArrayList<ViewComponentOptions> regions){
        boolean toreturn = false;
        for (int i = 0; i < regions.size(); i++) {
            if (regions.get(i).getText().equals(region)){
                toreturn = true;
                break;
            }
        }
        return toreturn;
    }



    /**
     * Shows the incomplete-data dialog when the address or birthdate text still equals its hint
     * string, the phone text has fewer than 8 characters, or the sex text has 2 or fewer. For
     * example, a 7-digit phone fails, while "Hombre" (6 characters) passes.
     */
    private void validateData(){
        PatchUserPersonalDataRequest patchUserPersonalDataRequest = new PatchUserPersonalDataRequest();

        if (textViewAddress.getText().toString().equals(getResources().getString(R.string.hint_address)) ||
                textViewBirthdate.getText().toString().equals(getResources().getString(R.string.hint_dirthdate)) ||
                textViewPhoneNumber.getText().toString().length()<8 ||
                textViewSex.getText().toString().length()<=2){
            MessageDialogs.incompleteData(activity,uiUtils);
        }else{
            // Commune and birthdate come from the fields rather than the views, so a null field is
            // left out of the request.
            if (commune!=null) {
                patchUserPersonalDataRequest.setCommuneId(commune.getId());
            }

            if (birthdate!=null) {
                patchUserPersonalDataRequest.setBirthdateDay(birthdate.getDay());
                patchUserPersonalDataRequest.setBirthdateMonth(birthdate.getMonth());
                patchUserPersonalDataRequest.setBirthdateYear(birthdate.getYear());
            }

            patchUserPersonalDataRequest.setCellphone(textViewPhoneNumber.getText().toString());
            // The raw label set here is overwritten by the mapping below: "Hombre" becomes "male"
            // and any other text becomes "female".
            patchUserPersonalDataRequest.setSex(textViewSex.getText().toString());
            if (textViewSex.getText().toString().equals("Hombre")){
                patchUserPersonalDataRequest.setSex("male");
            } else {
                patchUserPersonalDataRequest.setSex("female");
            }

            updatePersonalSettings(patchUserPersonalDataRequest);
        }



    }

    /**
     * A progress dialog is shown for the duration of the call and dismissed in the callback before
     * branching on the error. Success shows the confirmation dialog; failure hands the error to
     * uiUtils.
     */
    private void updatePersonalSettings(PatchUserPersonalDataRequest theUser){
        uiUtils.showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.setPersonalSettings(theUser, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                uiUtils.dismissProgressDialog();
                if (error.ifNotError()){ //success
                    showsuccess();
                }else{
                    uiUtils.showErrorDialog(error);
                }
            }
        });
    }




    /**
     * Confirmation with only a neutral button. Pressing it continues to showCommuneChanges only
     * when updateCommune is set, so the restart notice comes after the success notice.
     */
    private void showsuccess(){
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setTitle("¡Excelente!");
        dialogConfig.setMessage("La información se ha actualizado con éxito.");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {
                if (updateCommune){
                    showCommuneChanges();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Warns that the commune changed. Its neutral button clears the flag and then restarts the app
     * through IntentManager.
     */
    private void showCommuneChanges(){
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setTitle("¡Atención!");
        dialogConfig.setTextNeutralButton("Entendido");
        dialogConfig.setMessage("Tu comuna ha cambiado, se reiniciará tu aplicación para aplicar los cambios");

        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {
                updateCommune = false;
                IntentManager.getInstance().restartApp(activity);
            }

            @Override
            public void onCancel() {

            }
        });
    }



    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }

    // get result from input data fragment
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. A map choice arrives as a JSON "position" extra, and
        // request 20 returns the phone number as a "data" extra; a missing extra falls back to an
        // empty string.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode==Cons.CHOOSE_ON_MAP_REQUEST) {
                String response = data.getExtras().getString("position","");
                try {
                    // Gson parses the JSON into a Position. Any exception from parsing or from
                    // updateCountry is logged instead of propagating.
                    Position position = new Gson().fromJson(response, new TypeToken<Position>() {
                    }.getType());
                    updateCountry(position);
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
            }else if (requestCode==20) {
                String response = data.getExtras().getString("data","");
                textViewPhoneNumber.setText(response);
            }
        }
    }


    /**
     * Shows the position's city as the address but leaves the commune field as it was, so a save
     * still sends the earlier commune id.
     */
    private void updateCountry(Position position){
        if (textViewAddress==null){
            textViewAddress = (TextView) rootView.findViewById(R.id.textViewAddress);
        }
        textViewAddress.setText(position.getCity());


    }
}
