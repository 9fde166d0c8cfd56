/*
 * Presents a three-slide onboarding pager about the Pro Agent program and handles a verification
 * result returned under request code 8000. The slides are built in memory and handed to
 * ProAgentSlidingAdapter together with the pager, and the circle indicator follows the pager's
 * position. A verification result of 1 closes this screen and opens ProAgentEndActivity. A
 * cancelled result, or any other code, shows a one-button dialog whose button closes this screen.
 */
package com.lanvaria.myseryshop492187.activities.proagent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.ProAgentSlidingAdapter;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.Onboarding;
import com.lanvaria.myseryshop492187.ui.UIMethods;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;
import com.viewpagerindicator.CirclePageIndicator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class ProAgentActivity extends AppCompatActivity {
    //MAIN
    private Activity activity;
    //OTHERS
    private UIMethods uiMethods;
    private UIUtils uiUtils;
    private SharedMethods sharedMethods;
    //COMPONENTS
    private ViewPager viewPagerOnboarding;
    private CirclePageIndicator circlePageIndicator;
    //VARIABLES
    private ArrayList<Onboarding> onboardingArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_agent);
        activity = this;
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        uiMethods = new UIMethods(activity);
        uiUtils = new UIUtils(activity);
        // initUI must run before setAdapter, which needs the pager and indicator views, and
        // initArray must run before it too, because setAdapter needs the slide list.
        initUI();
        initArray();
        setAdapter();
    }

    /**
     * The slides appear in insertion order: the invitation, then the benefits, then the
     * requirements.
     */
    private void initArray() {
        onboardingArrayList = new ArrayList<>();
        Onboarding item1 = new Onboarding();
        Onboarding item2 = new Onboarding();
        Onboarding item3 = new Onboarding();
        item1.setTitle("¿Quieres ser un Agente Pro?");
        item1.setSubtitle("Postula para ser un Agente Pro de tu zona y podrás optar a muchos beneficios.");
        item2.setTitle("¿Qué ganas como Agente Pro?");
        item2.setSubtitle("Acceso a campañas exclusivas, más tiempo para reservar misiones, notificaciones anticipadas y mucho más.");
        item3.setTitle("Sólo para los mejores");
        item3.setSubtitle("Podrán llegar a ser Agentes Pro sólo quienes tengan buenas calificaciones y Score sobre 95 puntos.");
        item1.setImageResourse(R.drawable.ic_proagent);
        item2.setImageResourse(R.drawable.ic_proagent_benefits);
        item3.setImageResourse(R.drawable.ic_proagent_requirements);
        onboardingArrayList.add(item1);
        onboardingArrayList.add(item2);
        onboardingArrayList.add(item3);
    }

    private void goEnd() {
        // finish runs before the next activity starts, so this onboarding screen is not left
        // behind ProAgentEndActivity in the back stack.
        finish();
        IntentManager.getInstance().goNextActivity(activity, ProAgentEndActivity.class);
    }

    private void initUI() {
        viewPagerOnboarding = (ViewPager) findViewById(R.id.viewPagerOnboarding);
        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        initColors();
    }

    private void setAdapter() {
        ProAgentSlidingAdapter slidingAdapter = new ProAgentSlidingAdapter(activity, onboardingArrayList, viewPagerOnboarding);
        viewPagerOnboarding.setAdapter(slidingAdapter);
        // CirclePageIndicator.setViewPager requires the pager to already have an adapter, so this
        // call must follow setAdapter.
        circlePageIndicator.setViewPager(viewPagerOnboarding);
    }

    private void initColors() {
        circlePageIndicator.setFillColor(getResources().getColor(R.color.primary_text_light));
        circlePageIndicator.setStrokeColor(getResources().getColor(R.color.backgroung_light));
        // The stroke width is in raw pixels, while the radius below is scaled by density; for
        // example, 4 dp becomes 8 px at density 2.0.
        circlePageIndicator.setStrokeWidth(1);
        float density = getResources().getDisplayMetrics().density;
        circlePageIndicator.setRadius(4 * density);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 8000 is handled here; any result code other than RESULT_OK goes
        // straight to the failure dialog.
        if (requestCode == 8000) {
            if (resultCode == RESULT_OK) {
                //NECESITAMOS VALIDAR EL RESULTADO OBTENIDO
                verificationResultHandler(data);
            } else {
                incompleteVerification(getString(R.string.verificate_user_act_dialog_failed_verification_proagent));
            }
        }
    }

    private void verificationResultHandler(Intent data) {
        // With RESULT_OK but no data intent, nothing happens and the screen stays open.
        if (data != null) {
            // A missing extra reads as 0 and falls into the default branch; only 1 counts as
            // verified, and 2 or any other value shows the same failure message.
            int verify_result = data.getIntExtra("verificate_result", 0);
            switch (verify_result) {
                case 1:
                    goEnd();
                    break;
                case 2:
                    incompleteVerification(getString(R.string.verificate_user_act_dialog_failed_verification_proagent));
                    break;
                default:
                    incompleteVerification(getString(R.string.verificate_user_act_dialog_failed_verification_proagent));
            }
        }
    }

    /**
     * The dialog shows only a positive button, which closes this activity. The other callbacks do
     * nothing, so cancelling the dialog leaves the onboarding open.
     */
    private void incompleteVerification(String mesagge) {
        activity = this;
        DialogConfig dialogConfig = new DialogConfig(this);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage(mesagge);
        dialogConfig.setTextPositiveButton(getString(R.string.verificate_user_act_dialog_pending_positive_button));
        dialogConfig.setTitle(getString(R.string.verificate_user_act_dialog_pending_verification_title));
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                finish();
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
    }
}
