/*
 * Shows a form for a new bank account with name, rut and account number fields and a continue
 * button. onCreate inflates the layout, runs the BaseActivity setup, logs a tracking event with
 * the local class name, sets the action bar title, and then binds the views.
 */
package com.lanvaria.myseryshop492187.activities.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.BaseActivity;

public class AddBankAccountActivity extends BaseActivity {

    private Button buttonContinue;
    private EditText editTextName, editTextRut, editTextAccountNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_account);

        initActivity();
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        setActionBar("Nueva Cuenta Bancaria", 1);
        initUI();

    }

    /**
     * The view lookups depend on setContentView having run in onCreate, which is why initUI is
     * called last there.
     */
    private void initUI() {

        editTextName = findViewById(R.id.textViewName);
        editTextRut = findViewById(R.id.textViewRut);
        editTextAccountNumber = findViewById(R.id.textViewAccountNumber);
        buttonContinue = findViewById(R.id.buttonContinue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
