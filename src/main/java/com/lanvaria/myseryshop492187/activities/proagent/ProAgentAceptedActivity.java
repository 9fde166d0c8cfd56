/*
 * Shows a full-screen confirmation with a 320x320 illustration and a finish button that restarts
 * the app through IntentManager. Views are inflated through the ViewPump context wrapper.
 */
package com.lanvaria.myseryshop492187.activities.proagent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.ui.UIMethods;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProAgentAceptedActivity extends AppCompatActivity {
    //MAIN
    private Activity activity;
    //OTHERS
    private UIMethods uiMethods;
    private UIUtils uiUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proagent_acepted);
        activity = this;
        uiUtils = new UIUtils(this);
        uiMethods = new UIMethods(activity);
        initUI();
    }

    private void initUI() {
        ImageView imageViewLogo = (ImageView) findViewById(R.id.imageView1);
        imageViewLogo.setImageBitmap(new SharedMethods(activity).getCustomVectorDrawable(R.drawable.ic_proagent_acepted,
                320, 320, R.style.DefaultScene));

        Button button = (Button) findViewById(R.id.buttonFinish);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.getInstance().restartApp(activity);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap has to happen in attachBaseContext, before setContentView inflates the layout,
        // for ViewPump to intercept inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, not only at creation, so full-screen mode is set again each time
        // the screen returns to the foreground.
        uiMethods.fullScreen();
    }
}
