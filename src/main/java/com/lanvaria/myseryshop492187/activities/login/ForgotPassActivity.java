/*
 * Lets a user ask for a password reset by email. onCreate sets up the helpers, the action bar and
 * the form, then fills the email field with the last address Rocketpin remembers. Tapping the
 * button runs forgotPass. It shows an incomplete-data dialog for an empty field, or otherwise
 * shows a progress dialog and starts ForgotPassThread with the email. The thread's listener closes
 * the progress dialog, then either shows a toast and leaves the screen or shows an error dialog
 * built from the returned RocketpinError.
 */
package com.lanvaria.myseryshop492187.activities.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.ForgotPassThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.ui.MessageDialogs;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ForgotPassActivity extends AppCompatActivity {
    /**
     * Holds this activity so anonymous listeners and helpers can use it as a context.
     */
    private Activity activity;

    private UIUtils uiUtils;
    private SharedMethods sharedMethods;

    private EditText editTextEmail;
    private Button buttonForgotPass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);

        // Must be set before the helpers below, which receive it in their constructors.
        activity = this;

        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);

        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        // initUI has to run before setUI, since setUI writes into the field that initUI looks up.
        setActionBar();
        initUI();
        setUI();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow behaves like the back button, returning to the previous screen.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void setActionBar() {
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.primary_dark)));
        getSupportActionBar().setTitle(getResources().getString(R.string.forgot_pass_title));
        getSupportActionBar().setSubtitle(null);
    }


    private void initUI() {
        editTextEmail = findViewById(R.id.editTextDescription);
        buttonForgotPass = findViewById(R.id.buttonForgotPass);
        buttonForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPass();
            }
        });
    }


    private void setUI() {
        String lastMailUsed = Rocketpin.getInstance().getLastMailUsed(activity);

        // Only a non-empty stored address replaces the field's text; an empty one leaves the
        // layout's default.
        if (lastMailUsed.length() > 0) {
            editTextEmail.setText(lastMailUsed);
        }
    }


    private void forgotPass() {
        String email = editTextEmail.getText().toString();

        // Any non-empty text, even spaces alone, goes to the thread; an empty field shows the
        // incomplete-data dialog instead.
        if (email.length() > 0) {
            uiUtils.showProgressDialog();

            new ForgotPassThread(activity, new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError rocketpinError, Object object) {
                    // Dismissed first on both outcomes so the progress dialog does not stay over
                    // the toast or the error dialog.
                    uiUtils.dismissProgressDialog();

                    if (rocketpinError.ifNotError()) {
                        Toast.makeText(activity, "Se te ha enviado un enlace a tu email para reestabler tu contraseña",
                                Toast.LENGTH_LONG).show();
                        // Runs the activity's own back handling from inside the listener, closing
                        // this screen after success.
                        ForgotPassActivity.super.onBackPressed();
                    } else {
                        uiUtils.showErrorDialog(rocketpinError);
                    }
                }
            }).execute(email);
        } else {
            MessageDialogs.incompleteData(activity, uiUtils);
        }
    }
}
