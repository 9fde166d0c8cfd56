/*
 * Shows the first sign-in screen. onCreate loads the layout, logs a visit event under the class
 * name, and then initUI draws the background and logo bitmaps and wires both buttons. The login
 * button navigates directly through IntentManager. The sign-up button opens
 * SignUpSelectorDialogFragment and branches on the Boolean that dialog hands back. The activity
 * keeps a reference to itself in the activity field so the anonymous listeners can pass it to
 * IntentManager. onResume re-applies full-screen mode.
 */
package com.lanvaria.myseryshop492187.activities.tutorials;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.login.LoginActivity;
import com.lanvaria.myseryshop492187.activities.login.SignUpActivity;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.fragments.dialogs.SignUpSelectorDialogFragment;
import com.lanvaria.myseryshop492187.ui.UIMethods;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Entry screen offering two ways in: buttonGoLogin opens LoginActivity and buttonGoSingup asks
 * whether to sign up with Facebook (LoginActivity in Facebook mode) or by email (SignUpActivity).
 */
public class FirstLogin extends AppCompatActivity {

    private ImageView imageView8, imageViewBackground;
    private Button buttonGoLogin, buttonGoSingup;

    private Activity activity;
    private SharedMethods sharedMethods;
    private UIMethods uiMethods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login);

        activity = this;
        // sharedMethods has to exist before initUI runs, because initUI uses it to build both
        // image bitmaps.
        sharedMethods = new SharedMethods(activity);

        //track the visit in the console
        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        // uiMethods is created here, and onResume relies on it to switch to full screen.
        uiMethods = new UIMethods(activity);

        initUI();

    }

    //reference the UI elements in the XML file
    private void initUI(){
        imageView8 = findViewById(R.id.imageView8);
        imageViewBackground = findViewById(R.id.imageViewBackground);


        // getCustomVectorDrawable returns the bitmap that setImageBitmap shows, built from the
        // given vector drawable and style. The background and the logo pass different drawables,
        // numbers and styles.
        imageViewBackground.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_city_blue,
                320, 138, R.style.PrimaryScene));

        imageView8.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.rocketpin_logo,
                220, 55, R.style.whiteLogo));

        buttonGoLogin = findViewById(R.id.buttonGoLogin);
        buttonGoSingup = findViewById(R.id.buttonGoSingup);


        buttonGoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentManager.getInstance().goNextActivity(activity, LoginActivity.class);
            }
        });

        buttonGoSingup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is created on every tap.
                SignUpSelectorDialogFragment signUpSelector = new SignUpSelectorDialogFragment();
                // The listener is attached before show, so it is already in place when the user
                // picks an option.
                signUpSelector.initListener(new OnFinishDialogListener() {
                    @Override
                    public void onFinish(Object facebook) {
                        // The dialog must deliver a Boolean. The cast unboxes it, so a null value
                        // or a value of another type would throw here instead of navigating.
                        if ((boolean) facebook) {
                            IntentManager.getInstance().goFirstLoginWithFacebook(activity);
                        } else {
                            IntentManager.getInstance().goNextActivity(activity, SignUpActivity.class);
                        }
                    }
                });
                // The string is the fragment tag under which the dialog is added to the support
                // fragment manager.
                signUpSelector.show(getSupportFragmentManager(), "signupselectordialog");
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump routes this activity's view inflation through
        // the interceptors that ViewPump has registered.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen mode is applied on every resume rather than once in onCreate, so it is
        // restored whenever the screen comes back to the front.
        uiMethods.fullScreen();
    }

}
