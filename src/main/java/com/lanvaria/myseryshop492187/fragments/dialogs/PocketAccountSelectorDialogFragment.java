/*
 * Offers a choice between cash exchange and phone recharge and reports it to the caller as an
 * integer. onCreateDialog inflates the layout and finds the views in initUI, then attaches click
 * handlers. initUI therefore has to run first, or the handlers would be set on null fields. Each
 * handler calls the listener and then dismisses: 1 for cash exchange, 2 for phone recharge, 0 for
 * Cancel. The phone recharge row is hidden depending on the current user's country code.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

public class PocketAccountSelectorDialogFragment extends CustomDialogFragment {

    private TextView textViewTitle;
    private Button buttonCancel;
    private Activity activity;
    /**
     * Must be set through initListener before any tap; every button calls it.
     */
    private OnFinishDialogListener onFinishDialogListener;
    private SharedMethods sharedMethods;
    private DynamicsTexts dynamicsTexts;
    private ImageView imageViewCashExchange, imageViewPhoneRecharge;
    private LinearLayout linearLayoutPhoneRecharge;

    public void initListener(OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.fragment_dialog_pocket_account_selector, null);
        builder.setView(view);
        dynamicsTexts = new DynamicsTexts(activity);
        initUI(view);
        imageViewCashExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFinishDialogListener.onFinish(1);
                PocketAccountSelectorDialogFragment.this.dismiss();
            }
        });
        imageViewPhoneRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFinishDialogListener.onFinish(2);
                PocketAccountSelectorDialogFragment.this.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFinishDialogListener.onFinish(0);
                PocketAccountSelectorDialogFragment.this.dismiss();
            }
        });

        // Phone recharge is not offered in these countries
        String country = Rocketpin.getInstance().getUser(activity).getCountry().getShortNameISO3();
        // Matches "URY" together with both the three-letter "MEX" and the two-letter "MX"; the
        // comparison is case-sensitive and needs a non-null user, country and code. GONE also
        // removes the row's space from the layout.
        if (country.equals("URY") || country.equals("MX") || country.equals("MEX")) {
            linearLayoutPhoneRecharge.setVisibility(View.GONE);
        }

        return builder.create();
    }

    private void initUI(View view) {
        textViewTitle = view.findViewById(R.id.textViewTitle);
        buttonCancel = view.findViewById(R.id.buttonCancel);

        imageViewCashExchange = view.findViewById(R.id.imageViewCashExchange);
        imageViewPhoneRecharge = view.findViewById(R.id.imageViewPhoneRecharge);
        linearLayoutPhoneRecharge = view.findViewById(R.id.linearLayoutPhoneRecharge);
    }
}
