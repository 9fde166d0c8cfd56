/*
 * Screen where the user types a four-digit SMS code, one character per field, and sends it to the
 * server. onCreate reads the isReLogin extra, wires the fields, draws under the status bar and
 * starts a five-minute countdown; when it ends, the resend row shows and back navigation to phone
 * input is allowed. Sending picks the reactivation or the first-confirmation request from the
 * stored user's state. On success it either finishes (re-login) or runs missions, profile and
 * campaigns requests in sequence, then opens the welcome tutorial or home. The location found for
 * missions is kept in a field so the campaigns request can reuse it.
 */
package com.lanvaria.myseryshop492187.activities.login.smsvalidation;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.tutorials.WelcomeShopper;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class ValidationCodeActivity extends AppCompatActivity {

    private static final String TAG = ValidationCodeActivity.class.getSimpleName();

    private TextView                textViewTimer;
    /**
     * Becomes visible only in the countdown's onFinish; onBackPressed reads this visibility to
     * decide whether leaving the screen is allowed.
     */
    private LinearLayout            linearLayoutResendCode;

    private ImageView imageViewLogo;
    private Button buttonSend;

    private SharedMethods sharedMethods;
    private UIUtils uiUtils;
    private Activity activity;

    private EditText editText4;
    private EditText editText3;
    private EditText editText2;
    private EditText editText1;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Set only when getLastLocation returns a non-null fix; while it stays null, getCampains sends
     * 0, 0.
     */
    private Location theLocation;

    /**
     * Read from the intent extras; on success true means just finish, false means load missions
     * and campaigns; also passed on to the phone input screen.
     */
    private boolean isReLogin = false;

    /**
     * Kept in a field so onDestroy can cancel the running countdown.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validation_code);

        activity = this;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);

        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        // initUI must run before timeKeeper, because the timer callbacks write to textViewTimer
        // and linearLayoutResendCode, which initUI looks up.
        getData();
        initUI();
        setTranslucentStatus();
        timeKeeper();
    }

    private void getData() {
        Bundle extras = getIntent().getExtras();
        // With no extras or no such key, isReLogin stays false.
        if (extras != null) {
            isReLogin = extras.getBoolean("isReLogin", false);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initUI() {
        textViewTimer    = findViewById(R.id.textViewTimer);
        // Matches the 300000 ms countdown until the first tick replaces it.
        textViewTimer.setText("Espera 05:00 minutos para solicitar un nuevo código");

        linearLayoutResendCode = findViewById(R.id.linearLayoutResendCode);
        // Delegates to onBackPressed, which navigates only once this row is visible.
        linearLayoutResendCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        editText4 = findViewById(R.id.editText4);
        editText3 = findViewById(R.id.editText3);
        editText2 = findViewById(R.id.textView2);
        editText1 = findViewById(R.id.editText1);

		// The four watchers form a focus chain: entering text moves focus to the next field and
		// clearing it moves back, e.g. typing 7 in field 2 focuses field 3 and deleting it focuses
		// field 1. Field 4 only moves back and field 1 only moves forward. These watchers also
		// fire when updateUI calls setText.
		editText4.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() == 0) {
					editText3.requestFocus();
				}
			}
		});

		editText3.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					editText4.requestFocus();
				} else {
					editText2.requestFocus();
				}
			}
		});

		editText2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					editText3.requestFocus();
				} else {
					editText1.requestFocus();
				}
			}
		});

		editText1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					editText2.requestFocus();
				}
			}
		});

        buttonSend = findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getCodeFromUI();
            }
        });

        imageViewLogo = findViewById(R.id.imageViewLogo);
        // Renders the vector logo as a 280 by 70 bitmap with the whiteLogo style.
        imageViewLogo.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.rocketpin_logo, 280, 70, R.style.whiteLogo));
    }

    private void setTranslucentStatus() {
        Window window;
        // The two flags let the layout extend under the system bars, so the root view is padded by
        // the status bar and soft button bar heights to keep content clear of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            findViewById(R.id.relativeLayoutBackground).setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void updateUI(String code) {
        // Accepts only exactly four characters after trimming, e.g. " 1234 " becomes "1234" and
        // fills fields 1 to 4 with 1, 2, 3, 4 before sending; other lengths are ignored without
        // feedback.
        code = code.trim();
        if (code.length() == 4) {
            editText1.setText(Character.toString(code.charAt(0)));
            editText2.setText(Character.toString(code.charAt(1)));
            editText3.setText(Character.toString(code.charAt(2)));
            editText4.setText(Character.toString(code.charAt(3)));
            sendConfirmationCode(code);
        }
    }

    private void getCodeFromUI() {
        // Every field must hold exactly one character; e.g. "5", "", "3", "9" shows the toast
        // instead of sending. The code is concatenated from field 1 to field 4.
        if (editText1.getText().toString().length() == 1 && editText2.getText().toString().length() == 1 && editText3.getText().toString().length() == 1 && editText4.getText().toString().length() == 1) {
            String code = editText1.getText().toString() + editText2.getText().toString() + editText3.getText().toString() + editText4.getText().toString();
            sendConfirmationCode(code);
        } else {
            Toast.makeText(activity, "Ingresa el código", Toast.LENGTH_LONG).show();
        }
    }

    private void timeKeeper() {
        // 300000 ms is five minutes, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(300000, 1000) {

            public void onTick(long millisLeft) {
                // Truncates to whole seconds, e.g. 299500 ms gives 299 s, which the last branch
                // shows as 4 minutes and 59 seconds. Under 60 s the text is 00:45 style, and under
                // 10 s the seconds are zero-padded as 00:07. In the minutes branch they are not,
                // so 245 s reads 4 minutes and 5 seconds.
                int seconds = (int) millisLeft/1000;
                if (seconds >= 10 && seconds < 60) {
                    textViewTimer.setText("Espera 00:" + Integer.toString(seconds)+ " segundos para solicitar un nuevo código");
                } else if (seconds < 10) {
                    textViewTimer.setText("Espera 00:0" + Integer.toString(seconds)+ " segundos para solicitar un nuevo código");
                } else {
                    int minutes = seconds / 60;
                    int remainingSeconds = seconds - minutes * 60;
                    textViewTimer.setText("Espera " + minutes + " minutos y " + Integer.toString(remainingSeconds)+ " segundos para solicitar un nuevo código");
                }
            }

            public void onFinish() {
                textViewTimer.setText("Solicita nuevamente tu código de validación de cuenta");
                // Showing the row is what lets onBackPressed and the row's click go back to phone
                // input.
                linearLayoutResendCode.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void sendConfirmationCode(String code) {
        // The dialog is dismissed in the error branches, before finishing on re-login, or in
        // getCampains' callback at the end of the request chain.
        uiUtils.showProgressDialog();

        // A stored user whose status is waiting_sms_confirmation and who is already confirmed goes
        // to the reactivation endpoint; anyone else goes to setConfirmationCode. Both callbacks
        // handle the result the same way.
        if (Rocketpin.getInstance().getUser(activity).getStatus().equals("waiting_sms_confirmation") && Rocketpin.getInstance().getUser(activity).isConfirmed()) {
            Log.d(TAG, "validateReactivationSMS...");
            new RocketpinAPI(activity).validateReactivationSMS(code, new OnFinishThreadListener() {

                @Override
                public void onFinish(RocketpinError error, Object result) {
                    if (error.ifNotError()) {
                        // Stores 0 as the call counter once the code is accepted.
                        new SharedPreferencesManager().saveCallCounter(activity, 0);
                        // A re-login only needs the validation, so the screen finishes; otherwise
                        // it loads missions, then profile, then campaigns.
                        if (isReLogin) {
                            uiUtils.dismissProgressDialog();
                            finish();
                        } else {
                            getMissions();
                        }
                    } else {
                        uiUtils.dismissProgressDialog();
                        uiUtils.showErrorDialog(error);
                    }
                }
            });
        } else {
            Log.d(TAG, "setConfirmationCode...");
            new RocketpinAPI(activity).setConfirmationCode(code, new OnFinishThreadListener() {

                @Override
                public void onFinish(RocketpinError error, Object result) {
                    if (error.ifNotError()) {
                        new SharedPreferencesManager().saveCallCounter(activity, 0);
                        if (isReLogin) {
                            uiUtils.dismissProgressDialog();
                            finish();
                        } else {
                            getMissions();
                        }
                    } else {
                        uiUtils.dismissProgressDialog();
                        uiUtils.showErrorDialog(error);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is allowed only after the countdown has ended. It opens phone input with the
        // same isReLogin value and finishes this screen; before that, a toast asks the user to
        // wait.
        if (linearLayoutResendCode.getVisibility() == View.VISIBLE) {
            IntentManager.getInstance().goPhoneInputActivity(activity, isReLogin);
            finish();
        } else {
            Toast.makeText(activity, "Espera a que llegue el mensaje", Toast.LENGTH_LONG).show();
        }
    }

    private void getMissions() {
        // Without the location permission, missions are requested with 0, 0 and theLocation stays
        // null.
        if (new MarshMallowPermission(activity).checkPermissionForAGPS()) {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {

                @Override
                public void onSuccess(Location location) {
                    // getLastLocation can succeed with null; then 0, 0 is sent and theLocation
                    // stays null, so campaigns also get 0, 0.
                    if (location != null) {
                        theLocation = location;
                        getMissions(location.getLatitude(), location.getLongitude());
                    } else {
                        getMissions(0, 0);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {

                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("LoginActivity", "Error trying to get last GPS location");
                    // A failed location lookup still continues the chain with 0, 0.
                    getMissions(0, 0);
                }
            });
        } else {
            getMissions(0, 0);
        }
    }

    private void getMissions(double latitude, double longitude) {
        new RocketpinAPI(activity).getMissions(latitude, longitude, new OnFinishThreadListener() {

            @Override
            public void onFinish(RocketpinError error, Object result) {
                // A missions error only shows a toast; the chain goes on to getMe either way.
                if (!error.ifNotError()) {
                    Toast.makeText(activity, new DynamicsTexts(activity).getText("error_get_missions"), Toast.LENGTH_SHORT).show();
                }
                getMe();
            }
        });
    }

    private void getMe() {
        new RocketpinAPI(activity).getMe(new OnFinishThreadListener() {

            @Override
            public void onFinish(RocketpinError error, Object result) {
                // The profile error and result are ignored; campaigns load in every case.
                getCampains();
            }
        });
    }

    private void getCampains() {
        // Falls back to 0, 0 when no location was found during getMissions.
        double latitude = 0;
        double longitude = 0;
        if (theLocation != null) {
            latitude = theLocation.getLatitude();
            longitude = theLocation.getLongitude();
        }
        new RocketpinAPI(activity).getCampains(false, true, latitude, longitude, new OnFinishThreadListener() {

            @Override
            public void onFinish(RocketpinError error, Object result) {
                // Campaigns are stored only on success, but navigation happens either way.
                // First-time users go to the WelcomeShopper tutorial, everyone else to home.
                uiUtils.dismissProgressDialog();
                if (error.ifNotError()) {
                    Rocketpin.getInstance().setCampains(activity, (List) result);
                }
                if (Rocketpin.getInstance().isFirstTime(activity)) {
                    IntentManager.getInstance().goNextActivity(activity, WelcomeShopper.class);
                } else {
                    IntentManager.getInstance().goHome(activity);
                }
            }
        });
    }
}
