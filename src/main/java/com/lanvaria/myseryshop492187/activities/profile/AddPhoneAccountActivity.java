/*
 * Lets the user start a phone account by entering a number and choosing a phone company from a
 * dialog. onCreate builds the RocketpinAPI client, binds the views, and then starts an
 * asynchronous fetch of company names. The fetch replaces phoneCompanyNames only when it succeeds.
 * Tapping the company row turns whatever list is current into dialog options and writes the chosen
 * option's text into the row's label, so a tap before the fetch returns opens a dialog with no
 * options.
 */
package com.lanvaria.myseryshop492187.activities.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.BaseActivity;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectDialogFragment;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;

import java.util.ArrayList;

public class AddPhoneAccountActivity extends BaseActivity {

    /**
     * Starts out empty and is swapped for the server list only on a successful response. A failed
     * fetch leaves it empty and shows nothing to the user.
     */
    private ArrayList<String> phoneCompanyNames;
    private EditText editTextPhoneNumber;
    private LinearLayout linearLayoutSelectPhoneCompany;
    private RocketpinAPI rocketpinAPI;
    private TextView textViewSelectPhoneCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone_account);

        initActivity();
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        setActionBar("Nueva cuenta telefónica", 1);

        rocketpinAPI = new RocketpinAPI(activity);
        initUI();

        // The listener is set in initUI, but taps cannot arrive while onCreate is running, so the
        // list exists before selectPhoneCompanyNames can read it.
        phoneCompanyNames = new ArrayList<>();
        getPhoneCompanyNames();
    }

    private void initUI() {

        textViewSelectPhoneCompany = findViewById(R.id.textViewSelectPhoneCompany);
        editTextPhoneNumber = findViewById(R.id.editTextPhoneNumber);

        linearLayoutSelectPhoneCompany = findViewById(R.id.linearLayoutSelectPhoneCompany);
        linearLayoutSelectPhoneCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoneCompanyNames();
            }
        });
    }

    private void getPhoneCompanyNames() {

        rocketpinAPI.getPhoneCompanyNames(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object model) {
                if (rocketpinError.ifNotError()) {

                    // The model is cast to a list of strings and replaces the empty list as a
                    // whole rather than being added to it.
                    phoneCompanyNames = (ArrayList<String>) model;
                }
            }
        });
    }

    private void selectPhoneCompanyNames() {
        // The options are rebuilt on each tap, so a list that arrives after an earlier tap shows
        // up the next time the dialog opens.
        ArrayList<ViewComponentOptions> viewComponentOptionsArray = getViewComponentOptionsArray(phoneCompanyNames);
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment selectDialogFragment = new SelectDialogFragment();
        selectDialogFragment.initComponent("", viewComponentOptionsArray, new OnFinishDialogListener() {
            @Override
            public void onFinish(Object model) {
                ViewComponentOptions viewComponentOptions = (ViewComponentOptions) model;
                textViewSelectPhoneCompany.setText(viewComponentOptions.getText());
            }
        });
        selectDialogFragment.show(fragmentManager, "selectAccountTypeDialog");
    }

    /**
     * Each name becomes an option whose text and key are both the name and whose value is its
     * index. For example, names A and B give (A, A, 0) and (B, B, 1), and an empty list gives no
     * options.
     */
    private ArrayList<ViewComponentOptions> getViewComponentOptionsArray(ArrayList<String> options) {

        ArrayList<ViewComponentOptions> viewComponentOptionses = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {

            ViewComponentOptions viewComponentOptionse = new ViewComponentOptions();
            viewComponentOptionse.setText(options.get(i));
            viewComponentOptionse.setKey(options.get(i));
            viewComponentOptionse.setValue(i);

            viewComponentOptionses.add(viewComponentOptionse);

        }
        return viewComponentOptionses;
    }
}
