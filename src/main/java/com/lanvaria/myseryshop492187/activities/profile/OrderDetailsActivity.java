/*
 * Shows one wallet total and the missions behind it. The extras give a type, an amount under
 * ammount and a walletType. Type 1 loads missions available to exchange and type 2 loads missions
 * being exchanged. A latam wallet switches the icon and sends air_miles as the payment type
 * instead of an empty string. Both loaders show a progress dialog and store the result in
 * missionList, then fill the list through an animated adapter or, when it is empty, show a dialog
 * whose button closes the screen; errors go to the shared error dialog.
 */
package com.lanvaria.myseryshop492187.activities.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.BaseActivity;
import com.lanvaria.myseryshop492187.adapters.MissionsExchangeAdapter;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsActivity extends BaseActivity {

    private ImageView imageViewPaymentTypeCharged;
    private ListView listViewTransactionsHistory;
    /**
     * Replaced by each successful response; setListAdapter hands it to the adapter only after
     * that.
     */
    private List<Mission> missionList;
    private TextView textViewTitle, textViewTotalAmountCharged;
    /**
     * Kept as a field because setListAdapter reads it after the network response arrives.
     */
    private String walletType = "";
    /**
     * Stays 0 until prepareLayout reads the extras. displayNoData uses it to pick the title, so
     * any value other than 1 gets En Proceso.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        initActivity();
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        setActionBar("Detalle", 1);
        // Sets the action bar elevation to 0 after setActionBar has configured the bar.
        getSupportActionBar().setElevation(0);

        missionList = new ArrayList<>();
        // initUI must come before prepareLayout, which writes into the views that initUI binds.
        initUI();
        prepareLayout();
    }

    /**
     * With no extras, nothing is shown or loaded. A type of 0 or a missing type shows only the
     * amount and makes no request. Type 1 or 2 picks a loader, and any other positive type closes
     * the activity.
     */
    private void prepareLayout() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            float totalAmount = bundle.getFloat("ammount", 0);
            walletType = bundle.getString("walletType", "");
            textViewTotalAmountCharged.setText(sharedMethods.displayNumberFormat(totalAmount));
            if (type > 0) {
                if (type == 1) {
                    textViewTitle.setText("Total disponible");

                    // Only the exact string latam selects the latam icon and the air_miles payment
                    // type. Any other value, including the empty default, uses the ic_clp_sign
                    // icon and an empty payment type.
                    if (walletType.equals("latam")) {
                        imageViewPaymentTypeCharged.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.latam_icon, 20, 20, R.style.PrimaryScene));
                        getMissionsAvailableToExchange("air_miles");

                    } else {
                        imageViewPaymentTypeCharged.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clp_sign, 20, 20, R.style.PrimaryScene));
                        getMissionsAvailableToExchange("");

                    }

                } else if (type == 2) {
                    textViewTitle.setText("Total en proceso");

                    if (walletType.equals("latam")) {
                        imageViewPaymentTypeCharged.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.latam_icon, 20, 20, R.style.PrimaryScene));
                        getMissionsExchanging("air_miles");

                    } else {
                        imageViewPaymentTypeCharged.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clp_sign, 20, 20, R.style.PrimaryScene));
                        getMissionsExchanging("");

                    }

                } else
                    finish();
            }
        }
    }

    private void initUI() {
        listViewTransactionsHistory = findViewById(R.id.listViewOrdersHistory);
        textViewTotalAmountCharged = findViewById(R.id.textViewTotalAmountCharged);
        textViewTitle = findViewById(R.id.textViewTitle);
        imageViewPaymentTypeCharged = findViewById(R.id.imageViewPaymentTypeCharged);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Loads missions for type 1. The progress dialog is dismissed first in the callback, so it
     * closes on success and on error alike.
     */
    private void getMissionsAvailableToExchange(String paymentType) {

        getUiUtils().showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.getMissionsAvailableToExchange(paymentType, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object model) {
                getUiUtils().dismissProgressDialog();
                if (rocketpinError.ifNotError()) {

                    // The model is cast to List<Mission>; an empty list leads to the no-data
                    // dialog instead of an adapter.
                    missionList = (List<Mission>) model;
                    if (missionList.isEmpty())
                        displayNoData();
                    else
                        setListAdapter();
                } else
                    getUiUtils().showErrorDialog(rocketpinError);
            }
        });
    }

    /**
     * Same flow as getMissionsAvailableToExchange, but for type 2, calling getMissionsExchanging
     * on a new RocketpinAPI.
     */
    private void getMissionsExchanging(String paymentType) {

        getUiUtils().showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.getMissionsExchanging(paymentType, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object model) {
                getUiUtils().dismissProgressDialog();
                if (rocketpinError.ifNotError()) {

                    missionList = (List<Mission>) model;
                    if (missionList.isEmpty())
                        displayNoData();
                    else
                        setListAdapter();
                } else
                    getUiUtils().showErrorDialog(rocketpinError);
            }
        });
    }

    /**
     * The title follows type: 1 gives Disponible and anything else gives En Proceso. Only the
     * positive button is enabled, and its callback finishes the screen.
     */
    private void displayNoData() {

        DialogConfig dialogConfig = new DialogConfig(activity);
        if (type == 1)
            dialogConfig.setTitle("Disponible");
        else
            dialogConfig.setTitle("En Proceso");
        dialogConfig.setMessage("No posees movimientos");
        dialogConfig.setTextPositiveButton("Entendido");
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);

        getUiUtils().createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                finish();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    private void setListAdapter() {

        // The wallet type is passed along with the missions. The swing-in wrapper is given the
        // list view through setAbsListView before it becomes the list's adapter.
        MissionsExchangeAdapter missionsExchangeAdapter = new MissionsExchangeAdapter(activity, walletType, missionList);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(missionsExchangeAdapter);
        animationAdapter.setAbsListView(listViewTransactionsHistory);
        listViewTransactionsHistory.setAdapter(animationAdapter);
        listViewTransactionsHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }
}
