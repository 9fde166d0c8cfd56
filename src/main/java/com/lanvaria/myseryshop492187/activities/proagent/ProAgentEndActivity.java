/*
 * Shows the "application sent" screen. If the user held by Rocketpin has not applied yet, it
 * submits the Pro Agent application and then reloads the user, keeping one progress dialog up
 * across both requests. The Next button and the back key both lead to the home screen through
 * IntentManager rather than the previous screen.
 */
package com.lanvaria.myseryshop492187.activities.proagent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.ui.UIMethods;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProAgentEndActivity extends AppCompatActivity {
    //MAIN
    private Activity activity;
    //OTHERS
    private UIMethods uiMethods;
    private UIUtils uiUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proagent_end);
        activity = this;
        uiUtils = new UIUtils(this);
        uiMethods = new UIMethods(activity);
        initUI();
        // The flag is read once, in onCreate, so opening this screen again for a user who has
        // already applied sends nothing.
        if (!Rocketpin.getInstance().getUser(activity).isProAgentPostulated())
            proAgentPostulation();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiMethods.fullScreen();
    }

    private void initUI() {
        ImageView imageView5 = (ImageView) findViewById(R.id.imageView5);
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        TextView textViewSubTitle = (TextView) findViewById(R.id.textViewSubTitle);
        TextView textViewHeader = (TextView) findViewById(R.id.textViewHeader);
        Button button = (Button) findViewById(R.id.buttonNext);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.getInstance().goHome(activity);
            }
        });

        textViewTitle.setText("Postulación enviada");
        textViewSubTitle.setText("Ya estás en la lista de espera. Si cumples con los requisitos y hay disponibilidad en tu zona, te contactaremos muy pronto.");
        // The 320x320 illustration is rendered from a vector drawable in the DefaultScene style.
        imageView5.setImageBitmap(new SharedMethods(activity).getCustomVectorDrawable(R.drawable.ic_proagent_send,
                320, 320, R.style.DefaultScene));
    }

    /**
     * The progress dialog stays up through both this request and the user refresh, and is
     * dismissed when the refresh finishes. A failed application dismisses it, shows a toast and
     * does not refresh the user.
     */
    private void proAgentPostulation() {
        uiUtils.showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.proAgentPostulation(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object result) {
                if (error.ifNotError()) {
                    updateUser();
                } else {
                    uiUtils.dismissProgressDialog();
                    // The toast is the only sign of failure; the screen keeps showing the success
                    // text set in initUI.
                    Toast.makeText(activity, "Postulación incorrecta, intenta nuevamente", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Neither the error nor the result is read here; the dialog closes whether the refresh
     * succeeded or failed.
     */
    private void updateUser() {
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.getMe(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object result) {
                uiUtils.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is overridden to lead home, the same as the Next button, instead of to the previous
        // activity in the stack.
        IntentManager.getInstance().goHome(activity);
    }
}
