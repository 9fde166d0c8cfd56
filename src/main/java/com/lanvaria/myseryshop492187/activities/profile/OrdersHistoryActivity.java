/*
 * Lists past orders for one wallet under its charged total. getData reads the amount under ammount
 * and the wallet under type from the extras and chooses the icon and the payment kind. onCreate
 * then requests orders with that kind. An empty result shows a Recibido dialog that closes the
 * screen, a non-empty one fills the list through an animated adapter, and an error shows the
 * shared error dialog.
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
import com.lanvaria.myseryshop492187.adapters.OrdersHistoryAdapter;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.Order;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class OrdersHistoryActivity extends BaseActivity {

    private ImageView imageViewPaymentTypeCharged;
    private ListView listViewOrdersHistory;
    private List<Order> orders;
    /**
     * Empty by default and set to air_miles only for a latam wallet. It is passed as the payment
     * type of the orders request.
     */
    private String kind = "";
    /**
     * Read from the string extra named type, whereas OrderDetailsActivity reads an int type and a
     * separate walletType extra.
     */
    private String walletType = "";
    private TextView textViewTotalAmountCharged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_history);

        initActivity();
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        setActionBar("Transacciones", 1);
        getSupportActionBar().setElevation(0);
        orders = new ArrayList<>();
        initUI();

        // getData must run before getOrders, which is called with the kind that getData sets.
        // Without extras, kind stays empty.
        getData();
        getOrders(kind);
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            float totalcharged = bundle.getFloat("ammount", 0);
            walletType = bundle.getString("type", "");
            // Matches latam exactly. Any other string, including the empty default, keeps kind
            // empty and shows the ic_clp_sign icon.
            if (walletType.equals("latam")) {
                imageViewPaymentTypeCharged.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.latam_icon, 20, 20, R.style.PrimaryScene));
                kind = "air_miles";
            } else
                imageViewPaymentTypeCharged.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clp_sign, 20, 20, R.style.PrimaryScene));

            // The amount defaults to 0 when the extra is missing and is shown through
            // displayNumberFormat.
            textViewTotalAmountCharged.setText(sharedMethods.displayNumberFormat(totalcharged));
        }
    }

    private void initUI() {
        listViewOrdersHistory = findViewById(R.id.listViewOrdersHistory);
        textViewTotalAmountCharged = findViewById(R.id.textViewTotalAmountCharged);
        imageViewPaymentTypeCharged = findViewById(R.id.imageViewPaymentTypeCharged);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Each call builds a new RocketpinAPI. The progress dialog is dismissed before the result is
     * checked, so it closes on both paths.
     */
    private void getOrders(String paymentType) {

        getUiUtils().showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.getOrders(paymentType, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object model) {
                getUiUtils().dismissProgressDialog();
                if (rocketpinError.ifNotError()) {

                    // The response replaces the orders list, so setListAdapter binds the list from
                    // this response.
                    orders = (List<Order>) model;
                    if (orders.isEmpty())
                        displayNoData();
                    else
                        setListAdapter();
                } else
                    getUiUtils().showErrorDialog(rocketpinError);
            }
        });
    }

    /**
     * Unlike the details screen, the title here is fixed. The positive button's callback finishes
     * the screen.
     */
    private void displayNoData() {

        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setTitle("Recibido");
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

        // walletType goes to the adapter together with the orders. The animation wrapper is given
        // the list view before it becomes the list's adapter.
        OrdersHistoryAdapter ordersHistoryAdapter = new OrdersHistoryAdapter(activity, walletType, orders);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(ordersHistoryAdapter);
        animationAdapter.setAbsListView(listViewOrdersHistory);
        listViewOrdersHistory.setAdapter(animationAdapter);
        listViewOrdersHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }
}
