/*
 * Generic single-field input screen. The caller passes an InputData object as a JSON string under
 * inputDataString, and the screen fills its title, optional left label, hint, current text,
 * description and input type from it. The update button returns the typed text under the data
 * extra with RESULT_OK. The up arrow finishes without calling setResult, so the caller receives
 * the default cancelled result. The base context is wrapped by ViewPump before the activity uses
 * it.
 */
package com.lanvaria.myseryshop492187.activities.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.InputData;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class InputDataActivity extends AppCompatActivity {

    private TextView textViewLeft, textViewTitle, textViewDescription;
    /**
     * Holds this screen so that helpers needing an Activity, such as SharedMethods and the color
     * lookup in setActionBar, can be handed it.
     */
    private Activity activity;
    private EditText editTextData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_data);

        activity = this;
        initUI();
        // Runs after activity is assigned, because setActionBar reads colors through it. The bar
        // title is empty; the visible title is textViewTitle, which getData fills.
        setActionBar("");
        getData();
    }

    private void initUI() {
        textViewLeft = this.findViewById(R.id.textViewLeft);
        editTextData = this.findViewById(R.id.editTextData);
        textViewTitle = this.findViewById(R.id.textViewTitle);
        textViewDescription = this.findViewById(R.id.editTextDescription);
        Button buttonUpdate = findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
            }
        });

    }

    private void returnData() {
        SharedMethods sharedMethods = new SharedMethods(activity);
        // Hides the keyboard before the result is sent and the screen finishes.
        sharedMethods.hideVirtualKeyBoard(editTextData);
        String newData = editTextData.getText().toString();

        Intent intent = new Intent();
        intent.putExtra("data", newData);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key yields an empty string, so with length 0 none of the setup below runs
            // and the screen keeps its layout defaults.
            String data = bundle.getString("inputDataString", "");
            if (data.length() > 0) {
                Gson gson = new Gson();
                InputData inputData = gson.fromJson(data, new TypeToken<InputData>() {
                }.getType());

                // The left label is shown and filled only when leftText is non-empty; otherwise it
                // keeps the visibility set in the layout.
                if (inputData.getLeftText().length() > 0) {
                    textViewLeft.setVisibility(View.VISIBLE);
                    textViewLeft.setText(inputData.getLeftText());
                }

                textViewTitle.setText(inputData.getTitle());
                editTextData.setHint(inputData.getHint());
                // Only non-empty text replaces the field content, so an empty value leaves the
                // hint visible.
                if (inputData.getText().length() > 0)
                    editTextData.setText(inputData.getText());

                textViewDescription.setText(inputData.getDescription());
                // The int from InputData goes straight to setInputType, so it must hold
                // android.text.InputType flags.
                editTextData.setInputType(inputData.getInputType());
            }
        }
    }

    /**
     * Shows the support action bar with the white back icon, the primary_dark background, zero
     * elevation, the given title and no subtitle.
     */
    public void setActionBar(String title) {
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.primary_dark)));
        getSupportActionBar().setElevation(0F);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here. Like returnData, it hides the keyboard before
        // finishing; every other item falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                SharedMethods sharedMethods = new SharedMethods(activity);
                sharedMethods.hideVirtualKeyBoard(editTextData);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
