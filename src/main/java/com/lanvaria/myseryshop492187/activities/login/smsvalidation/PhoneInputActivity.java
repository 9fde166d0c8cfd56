/*
 * Collects a phone number and asks the backend to send a verification code, then moves on to code
 * validation or further into the app. onCreate reads the launch extras, builds the helpers and
 * loads the saved country, whose length and hint values drive both the layout and the input check.
 * Each button opens a confirmation dialog, and only its positive button reaches sendmeSMS or
 * callme. Those methods check the number, show a progress dialog and pick an API call from the
 * cached user's status. On success the callback navigates and finishes this activity; on failure
 * it shows an error dialog and the screen stays open.
 */
package com.lanvaria.myseryshop492187.activities.login.smsvalidation;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.tutorials.WelcomeShopper;
import com.lanvaria.myseryshop492187.models.Country;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class PhoneInputActivity extends AppCompatActivity {

	private static final String TAG = "PhoneInputActivity";

	private Activity activity;
	private SharedMethods sharedMethods;
	private UIUtils uiUtils;

	private EditText editTextPhoneNumber;
	private TextView textViewCode;
	private TextView textViewExample;
	private ImageView imageViewLogo;
	private Button buttonSendSMS;
    private Button buttonCallme;

	private Country country;

	/**
	 * Set only from the "isReLogin" intent extra and passed unchanged to goValidationCodeActivity
	 * on every successful code request.
	 */
	private boolean isReLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_input);

		activity = this;
		getData();
		sharedMethods = new SharedMethods(activity);
		uiUtils = new UIUtils(activity);
		sharedMethods.trackFabricEvent(activity.getLocalClassName());
		// initUI and both send methods read this country without a null check, so it must be
		// loaded before initUI runs.
		country = new SharedPreferencesManager().getSavedCountry(activity);
		initUI();
		// Runs after initUI and after sharedMethods exists, because it looks up the background
		// view and asks sharedMethods for bar heights.
		setTranslucentStatus();
	}

	private void getData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isReLogin = extras.getBoolean("isReLogin", false);
		}
	}

	private void initUI() {
		editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
		textViewCode = (TextView) findViewById(R.id.textViewCode);
		textViewExample = (TextView) findViewById(R.id.textViewExample);
		imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
		imageViewLogo.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.rocketpin_logo, 280, 70,
				R.style.NeutralLogo));
		buttonSendSMS = (Button) findViewById(R.id.buttonSendSMS);
        buttonCallme = (Button) findViewById(R.id.buttonCallme);

		buttonSendSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 and 2 are the codes displayPhoneConfirmation uses to pick both the dialog
				// wording and whether sendmeSMS or callme runs.
				displayPhoneConfirmation(1);
			}
		});

        buttonCallme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPhoneConfirmation(2);
            }
        });
		// sendmeSMS and callme store the typed number in the singleton before validating it, so a
		// number that was rejected still appears here when the screen is rebuilt.
		editTextPhoneNumber.setText(Rocketpin.getInstance().getPhoneNumber());
		// setMaxEms limits the field's width in ems, not the number of characters; the digit count
		// is only checked later as a minimum.
		editTextPhoneNumber.setMaxEms(country.getCellPhoneLarge());
		textViewExample.setText(country.getCellphoneHint());
        buttonSendSMS.setVisibility(View.VISIBLE);
        // The call button starts hidden and nothing in this class makes it visible, so type 2 can
        // only be reached if the button is shown elsewhere.
        buttonCallme.setVisibility(View.GONE);
		textViewCode.setText(country.getCellPhoneCode());
	}

	private void displayPhoneConfirmation(final int type) {
		// For a type other than 1 or 2, no channel word is added and the sentence goes straight to
		// the number.
		String message = "¿Estás seguro que deseas recibir el código mediante ";

        if (type == 1) {
            message += "Whatsapp ";
        } else if (type == 2) {
            message += "Llamada ";
        }
        message += "al número: " + editTextPhoneNumber.getText().toString() + "?";
        DialogConfig conf = new DialogConfig(activity);
		conf.setPositiveButton(true);
		conf.setNegativeButton(true);
		conf.setNeutralButton(false);
		conf.setMessage(message);
		conf.setTextPositiveButton("Confirmar");
		conf.setTextNegativeButton("Cancelar");
		conf.setTitle("Confirmación");
		// Only the positive button does anything. Cancel, neutral and dismissal leave the user on
		// this screen with the typed number unchanged.
		uiUtils.createDialogListener(conf, new OnDismissDialogListener() {
			@Override
			public void onPositiveButtonPressed() {
                if (type == 1) {
                    sendmeSMS();
                } else if (type == 2) {
                    callme();
                }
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
		// The preference is written as soon as the dialog is built, whether or not the user later
		// confirms.
		new SharedPreferencesManager().setStringPreference(activity, "example-filters-1", "1");
	}

	/**
	 * A single-button notice with no follow-up action; it writes the same preference as
	 * displayPhoneConfirmation.
	 */
	private void displayProblemSMS() {
		DialogConfig conf = new DialogConfig(activity);
		conf.setPositiveButton(true);
		conf.setNegativeButton(false);
		conf.setNeutralButton(false);
		conf.setMessage("Se ha detectado que tienes problemas para recibir el SMS, se ha habilitado la opción para que" +
				" puedas recibir el código mediante llamada telefónica");
		conf.setTextPositiveButton("Entendido");
		conf.setTitle("Atención");
		uiUtils.createDialog(conf);
		new SharedPreferencesManager().setStringPreference(activity, "example-filters-1", "1");
	}

	private void setTranslucentStatus() {
		// With these flags the window draws under the status bar and soft-button bar, so the
		// background is padded by their heights to keep its content clear of them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View relativeLayoutBackground = findViewById(R.id.relativeLayoutBackground);
			relativeLayoutBackground.setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods
					.getSoftbuttonsbarHeight());
		}
	}

	private void callme() {
        final String phoneNumber = editTextPhoneNumber.getText().toString();
        Rocketpin.getInstance().setPhoneNumber(phoneNumber);
        // Spaces are checked before length. Any number shorter than getCellPhoneLarge is rejected
        // and a longer one passes: with a length of 9, "91234567" shows the eight-digit toast, and
        // "912345678" goes on to the server.
        if (phoneNumber.contains(" ")) {
            Toast.makeText(activity, "El número de teléfono NO debe poseer espacios.", Toast
                    .LENGTH_LONG).show();
        } else if (phoneNumber.length() < country
                .getCellPhoneLarge()) {
            Toast.makeText(activity, "El número debe poseer " + country.getCellPhoneLarge() + " dígitos.",
                    Toast.LENGTH_LONG).show();
        } else {
            // The progress dialog opens only after validation passes. Every branch below must
            // close it, and savePhoneNumber does so in its own callback.
            uiUtils.showProgressDialog();
            // A user who is waiting for SMS confirmation but already confirmed gets a reactivation
            // call. A user with status "save_phone" only has the number updated. Every other
            // status gets a first confirmation call.
            if (Rocketpin.getInstance().getUser(activity).getStatus().equals("waiting_sms_confirmation") &&
                    Rocketpin.getInstance().getUser(activity).isConfirmed()) {
                new RocketpinAPI(activity).reactivationByCall(phoneNumber, new OnFinishThreadListener() {
                    @Override
                    public void onFinish(RocketpinError rocketpinError, Object object) {
                        uiUtils.dismissProgressDialog();
                        if (rocketpinError.ifNotError()) {
                            IntentManager.getInstance().goValidationCodeActivity(activity, isReLogin);
                            finish();
                        } else {
                            uiUtils.showErrorDialog(rocketpinError);
                        }
                    }
                });
            } else if (Rocketpin.getInstance().getUser(activity).getStatus().equals("save_phone")) {
                savePhoneNumber(phoneNumber);
            } else {
                new RocketpinAPI(activity).confirmationByCall(phoneNumber, new OnFinishThreadListener() {
                    @Override
                    public void onFinish(RocketpinError rocketpinError, Object object) {
                        uiUtils.dismissProgressDialog();
                        if (rocketpinError.ifNotError()) {
                            IntentManager.getInstance().goValidationCodeActivity(activity, isReLogin);
                            finish();
                        } else {
                            uiUtils.showErrorDialog(rocketpinError);
                        }
                    }
                });
            }
        }
    }

    /**
     * Expects the caller to have opened the progress dialog. After a successful update it skips
     * code validation: a first-time user is sent to WelcomeShopper and anyone else goes home, then
     * this activity finishes.
     */
    private void savePhoneNumber(String phoneNumber) {
        new RocketpinAPI(activity).updatePhoneNumber(phoneNumber, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                uiUtils.dismissProgressDialog();
                if (rocketpinError.ifNotError()) {
                    if (Rocketpin.getInstance().isFirstTime(activity)) {
                        IntentManager.getInstance().goNextActivity(activity, WelcomeShopper.class);
                    } else {
                        IntentManager.getInstance().goHome(activity);
                    }
                    finish();
                } else {
                    uiUtils.showErrorDialog(rocketpinError);
                }
            }
        });
    }

    /**
     * Follows the same validation and status branching as callme, but the reactivation and default
     * branches use reactivationSMS and setPhoneNumber.
     */
    private void sendmeSMS() {
		final String phoneNumber = editTextPhoneNumber.getText().toString();
		Rocketpin.getInstance().setPhoneNumber(phoneNumber);
		if (phoneNumber.contains(" ")) {
			Toast.makeText(activity, "El número de teléfono NO debe poseer espacios.", Toast
					.LENGTH_LONG).show();
		} else if (phoneNumber.length() < country
				.getCellPhoneLarge()) {
			Toast.makeText(activity, "El número debe poseer " + country.getCellPhoneLarge() + " dígitos.",
					Toast.LENGTH_LONG).show();
		} else {
			uiUtils.showProgressDialog();
			if (Rocketpin.getInstance().getUser(activity).getStatus().equals("waiting_sms_confirmation") &&
					Rocketpin.getInstance().getUser(activity).isConfirmed()) {
				new RocketpinAPI(activity).reactivationSMS(phoneNumber, new OnFinishThreadListener() {
					@Override
					public void onFinish(RocketpinError rocketpinError, Object object) {
						uiUtils.dismissProgressDialog();
						if (rocketpinError.ifNotError()) {
							IntentManager.getInstance().goValidationCodeActivity(activity, isReLogin);
							finish();
						} else {
							uiUtils.showErrorDialog(rocketpinError);
						}
					}
				});
			} else if (Rocketpin.getInstance().getUser(activity).getStatus().equals("save_phone")) {
                savePhoneNumber(phoneNumber);
            } else {
				new RocketpinAPI(activity).setPhoneNumber(phoneNumber, new OnFinishThreadListener() {
					@Override
					public void onFinish(RocketpinError rocketpinError, Object object) {
						uiUtils.dismissProgressDialog();
						if (rocketpinError.ifNotError()) {
							IntentManager.getInstance().goValidationCodeActivity(activity, isReLogin);
							finish();
						} else {
							uiUtils.showErrorDialog(rocketpinError);
						}
					}
				});
			}
		}
	}

	/**
	 * super is not called, so the back button does nothing. The screen is left only through a
	 * successful request.
	 */
	@Override
	public void onBackPressed() {
		// Para no ir a ninguna parte
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped so that view inflation for this activity passes through
		// ViewPump.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}
}
