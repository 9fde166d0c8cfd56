/*
 * Shows one card per Wallet with its available, in-process and charged amounts, styled by whether
 * the wallet is of CASH_TYPE or LATAM_TYPE, and wires the card's areas to transaction history,
 * order details and exchange. Exchange on a CASH_TYPE wallet runs a chain: validateAccounts checks
 * for a bank profile, createOrderDialog checks the user's total payment and asks for an account
 * type, displayVerifycation builds a confirmation and enforces a country minimum, displayDialog
 * waits for the positive button, and createOrder calls the API. validateAccounts,
 * createOrderDialog and displayVerifycation read the current user from Rocketpin.getInstance(),
 * and a successful order ends by calling the onFinishListener given to the constructor.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.fragments.dialogs.PocketAccountSelectorDialogFragment;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.Wallet;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.OnFinishListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class WalletListAdapter extends ArrayAdapter<Wallet> {
    private Activity activity;
    /**
     * getCount, getItem and getView read this list rather than anything held by the superclass,
     * since the constructor passes nothing to it.
     */
    private List<Wallet> wallets;
    private LayoutInflater inflater;
    private SharedMethods sharedMethods;
    private UIUtils uiUtils;
    /**
     * Receives true only after createOrder gets a response without error.
     */
    private OnFinishListener onFinishListener;
    /**
     * Number of trailing wallets left out of the count; getCount subtracts it from the list size,
     * and at 0 every wallet is counted.
     */
    private int hideItems = 0;

    public static class ViewHolder {
        ImageView imageViewPaymentType;
        ImageView imageViewPaymentTypeInProcess;
        ImageView imageViewPaymentTypeCharged;
        ImageView imageViewBackground;
        TextView textViewAmmount;
        TextView textViewPaymentType;
        TextView textViewAmmountInProcess;
        TextView textViewAmountCharged;
        LinearLayout linearLayoutAmmountDetails;
        LinearLayout linearLayoutExchange;
        LinearLayout linearLayoutDetailsAmountInProcess;
        LinearLayout linearLayoutDetailsAmountCharged;
        RelativeLayout relativeLayoutBackgroundColorUp;
        LinearLayout linearLayoutBackgroundCityUp;
    }

    /**
     * The activity is also the dialog host; createOrderDialog later casts it to FragmentActivity,
     * so it must be one.
     */
    public WalletListAdapter(Activity activity, List<Wallet> wallets, OnFinishListener onFinishListener) {
        this.activity = activity;
        this.wallets = wallets;
        this.sharedMethods = new SharedMethods(activity);
        this.uiUtils = new UIUtils(activity);
        this.onFinishListener = onFinishListener;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // With hideItems at 2 and five wallets, positions 0 to 2 are shown and the last two
        // wallets are never requested.
        return wallets.size() - hideItems;
    }

    @Override
    public Wallet getItem(int position) {
        return wallets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and the view lookups in initView run only for new rows; a recycled row brings
        // its ViewHolder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wallet_list, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder;
        // Every value and listener below is set again on each call, because a recycled row still
        // holds those of the wallet it showed before.
        viewHolder = (ViewHolder) convertView.getTag();

        /**
         * Display wallet Data
         */
        viewHolder.textViewAmmount.setText(sharedMethods.displayNumberFormat(
                Float.valueOf(wallets.get(position).getAvailableToCharge())));

        // Available, charged and in-process amounts each pass through Float.valueOf and then
        // displayNumberFormat before display.
        viewHolder.textViewAmountCharged.setText(sharedMethods.displayNumberFormat(
                Float.valueOf(wallets.get(position).getTotalCharged())));

        viewHolder.textViewAmmountInProcess.
                setText(sharedMethods.displayNumberFormat(
                        Float.valueOf(wallets.get(position).getTotalInProcess())));

        // Only the two known wallet types set the backgrounds, icons and label; a wallet of any
        // other type leaves those views as the recycled row last set them, and a null type throws
        // at equals.
        if (wallets.get(position).getType().equals(Wallet.CASH_TYPE)) {
            /**
             * Backgrounds
             */
            viewHolder.relativeLayoutBackgroundColorUp.setBackground(activity
                    .getResources().getDrawable(R.drawable.background_wallet_up_primary));

            viewHolder.imageViewBackground.setImageBitmap(sharedMethods.getCustomVectorDrawable(
                    R.drawable.ic_city_green, 250, 108, R.style.PrimaryScene));

            /**
             * Icons
             */
            viewHolder.imageViewPaymentType.setImageBitmap(sharedMethods.getCustomVectorDrawable(
                    R.drawable.ic_clp_sign, 60, 60, R.style.DefaultScene));

            viewHolder.imageViewPaymentTypeInProcess.setImageBitmap(sharedMethods.getCustomVectorDrawable(
                    R.drawable.ic_clp_sign, 20, 20, R.style.DefaultScene));

            viewHolder.imageViewPaymentTypeCharged.setImageBitmap(sharedMethods.getCustomVectorDrawable(
                    R.drawable.ic_clp_sign, 20, 20, R.style.DefaultScene));

            /**
             * Texts
             */
            viewHolder.textViewPaymentType.setText(Rocketpin.getInstance().getUser(activity).getCountry().getCurrency());
        } else if (wallets.get(position).getType().equals(Wallet.LATAM_TYPE)) {
            /**
             * Backgrounds
             */
            viewHolder.relativeLayoutBackgroundColorUp.setBackground(activity
                    .getResources().getDrawable(R.drawable.background_wallet_up_primary_dark));

            viewHolder.imageViewBackground.setImageBitmap(sharedMethods.getCustomVectorDrawable(
                    R.drawable.ic_city_blue, 250, 108, R.style.PrimaryScene));

            /**
             * Icons
             */
            viewHolder.imageViewPaymentType.setImageBitmap(sharedMethods.getCustomVectorDrawable(
                    R.drawable.ic_airplane, 60, 60, R.style.PrimaryScene));

            viewHolder.imageViewPaymentTypeInProcess.setImageBitmap(sharedMethods.getCustomVectorDrawable(
                    R.drawable.ic_airplane, 20, 20, R.style.PrimaryScene));

            viewHolder.imageViewPaymentTypeCharged.setImageBitmap(sharedMethods.getCustomVectorDrawable(
                    R.drawable.ic_airplane, 20, 20, R.style.PrimaryScene));

            /**
             * Texts
             */
            viewHolder.textViewPaymentType.setText("Millas");
        }

        /**
         * OnClickListeners
         */
        viewHolder.linearLayoutDetailsAmountCharged.setOnClickListener((v) -> {
            // The lambdas capture position and are replaced on each getView, so a recycled row's
            // clicks always refer to the wallet it now shows.
            IntentManager.getInstance().goTransactionHistory(activity, wallets.get(position));
        });

        viewHolder.linearLayoutExchange.setOnClickListener((v) -> {
            exchange(wallets.get(position));
        });

        // 1: available to charge
        viewHolder.linearLayoutAmmountDetails.setOnClickListener((v) -> {
            IntentManager.getInstance().goOrderDetailsActivity(activity, 1,
                    wallets.get(position).getType(), wallets.get(position).getAvailableToCharge());
        });

        // 2: in process
        viewHolder.linearLayoutDetailsAmountInProcess.setOnClickListener((v) -> {
            IntentManager.getInstance().goOrderDetailsActivity(activity, 2,
                    wallets.get(position).getType(), wallets.get(position).getTotalInProcess());
        });

        return convertView;
    }

    private void initView(View rowView, ViewHolder viewHolder) {
        // Looks each view up once per inflated row, so getView never calls findViewById on a
        // reused row.
        viewHolder.imageViewPaymentType = rowView.findViewById(R.id.imageViewPaymentType);
        viewHolder.imageViewPaymentTypeInProcess = rowView.findViewById(R.id.imageViewPaymentTypeInProcess);
        viewHolder.imageViewPaymentTypeCharged = rowView.findViewById(R.id.imageViewPaymentTypeCharged);
        viewHolder.imageViewBackground = rowView.findViewById(R.id.imageViewBackground);

        viewHolder.textViewAmmount = rowView.findViewById(R.id.textViewAmmount);
        viewHolder.textViewPaymentType = rowView.findViewById(R.id.textViewPaymentType);
        viewHolder.textViewAmmountInProcess = rowView.findViewById(R.id.textViewAmmountInProcess);
        viewHolder.textViewAmountCharged = rowView.findViewById(R.id.textViewAmountCharged);

        viewHolder.linearLayoutAmmountDetails = rowView.findViewById(R.id.linearLayoutAmmountDetails);
        viewHolder.linearLayoutExchange = rowView.findViewById(R.id.linearLayoutExchange);
        viewHolder.linearLayoutDetailsAmountInProcess = rowView.findViewById(R.id.linearLayoutDetailsAmountInProcess);
        viewHolder.linearLayoutDetailsAmountCharged = rowView.findViewById(R.id.linearLayoutDetailsAmountCharged);

        viewHolder.relativeLayoutBackgroundColorUp = rowView.findViewById(R.id.relativeLayoutBackgroundColorUp);
        viewHolder.linearLayoutBackgroundCityUp = rowView.findViewById(R.id.linearLayoutBackgroundCityUp);
    }

    private void exchange(Wallet wallet) {
        // Only a CASH_TYPE wallet starts the order chain; any type other than CASH_TYPE and
        // LATAM_TYPE makes the exchange click do nothing.
        if (wallet.getType().equals(Wallet.CASH_TYPE)){
            validateAccounts();
        }
        else if (wallet.getType().equals(Wallet.LATAM_TYPE)){
            displayLATAMInfo();
        }
    }

    /**
     * A single neutral button, and no order is created for LATAM_TYPE wallets.
     */
    private void displayLATAMInfo(){
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setTextNeutralButton("Entendido");
        dialogConfig.setTitle("Millas LATAM");
        dialogConfig.setMessage("Tus Millas serán transferidas automáticamente a tu cuenta LATAM los primeros días del mes.");
        uiUtils.createDialog(dialogConfig);
    }

    private void validateAccounts(){
        // A user without a bank profile gets the error built from Cons.ERROR_BANK_PROFILE, and the
        // chain stops before any account selector opens.
        if (Rocketpin.getInstance().getUser(activity).isHavingBankProfile()) {
            createOrderDialog();
        }
        else {
            RocketpinError error = new RocketpinError(Cons.ERROR_BANK_PROFILE);
            uiUtils.showErrorDialog(error);
        }
    }

    private void createOrderDialog(){
        // getTotalPayment is parsed as a float, so a non-numeric value throws
        // NumberFormatException here; only a strictly positive total opens the selector, e.g. "0"
        // or "-5" leads to displayNoMoney.
        if (Float.parseFloat(Rocketpin.getInstance().getUser(activity).getTotalPayment()) > 0){
            // Requires the activity to be a FragmentActivity; otherwise this cast throws
            // ClassCastException.
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            PocketAccountSelectorDialogFragment newFragment = new PocketAccountSelectorDialogFragment();
            newFragment.initListener(new OnFinishDialogListener() {
                @Override
                public void onFinish(Object response) {
                    // The selector's response is cast to Integer and read by displayVerifycation
                    // as 1 for a transfer or 2 for a phone recharge; a response of any other class
                    // would fail this cast.
                    int accountTypeSelected = (Integer)response;
                    displayVerifycation(accountTypeSelected);
                }
            });
            newFragment.show(fragmentManager, "pocketAccountSelectorDialogFragment");
        }
        else {
            displayNoMoney();
        }
    }

    private void displayNoMoney(){
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setTextNeutralButton("Entendido");
        dialogConfig.setTitle("Canjear");
        dialogConfig.setMessage("No posees fondos suficientes en rocketpin para transferir a tu cuenta personal");

        // If createDialog throws, the same message is shown as a long toast instead.
        try{
            uiUtils.createDialog(dialogConfig);
        }
        catch (Exception e){
            Toast.makeText(activity, "No posees fondos suficientes en rocketpin para transferir a tu cuenta personal", Toast.LENGTH_LONG).show();
        }
    }

    private void displayVerifycation(final int type){
        // A type of 0 or below ends the chain silently; a positive type other than 1 or 2 builds a
        // dialog with no message but passes neither minimum check, so nothing appears either.
        if (type > 0){
            DialogConfig dialogConfig = new DialogConfig(activity);
            dialogConfig.setNegativeButton(true);
            dialogConfig.setPositiveButton(true);
            dialogConfig.setNeutralButton(false);

            if(type == 1){
                dialogConfig.setTitle("Confirmación de transferencia");
                // If the country's code is "AR" or "ARG", the transfer goes to the MercadoPago
                // email. Otherwise it goes to the stored bank account.
                if (Rocketpin.getInstance().getUser(activity).getCountry().getShortNameISO3().matches("ARG?")){
                    dialogConfig.setMessage("¿Deseas realizar la transferencia de " + sharedMethods.displayMoneyFormat(Float.parseFloat(Rocketpin.getInstance().getUser(activity).getTotalPayment())) + " a la cuenta de mercadopago " + Rocketpin.getInstance().getUser(activity).getMercadoPagoEmail() + "?");
                }
                else{
                    dialogConfig.setMessage("¿Deseas realizar la transferencia de " + sharedMethods.displayMoneyFormat(Float.parseFloat(Rocketpin.getInstance().getUser(activity).getTotalPayment())) + " a la cuenta " + Rocketpin.getInstance().getUser(activity).getBankAccountType() + " del " + Rocketpin.getInstance().getUser(activity).getBankName() + ", número " + Rocketpin.getInstance().getUser(activity).getBankAccountNumber() + "?");
                }
            }
            else if (type == 2){
                dialogConfig.setTitle("Confirmación de recarga");
                dialogConfig.setMessage("¿Deseas realizar la recarga de " + sharedMethods.displayMoneyFormat(Float.parseFloat(Rocketpin.getInstance().getUser(activity).getTotalPayment())) + " al número " + Rocketpin.getInstance().getUser(activity).getPhoneNumber() + ", perteneciente a la compañía " + Rocketpin.getInstance().getUser(activity).getPhoneCompany() + "?");
            }

            // Both types apply the same rule: the total must reach the country's minimum, e.g. a
            // total of 1500.5 against a minimum of 1000 shows the confirmation, while 999 shows
            // the toast and no order can be made.
            if (type == 1){
                // The total is parsed as a float, as above, so a decimal part is accepted. It is
                // compared against the country's cash minimum.
                if (Float.parseFloat(Rocketpin.getInstance().getUser(activity).getTotalPayment()) >= Rocketpin.getInstance().getUser(activity).getCountry().getMinAmountCash()){
                    displayDialog(dialogConfig, type);
                }
                else{
                    Toast.makeText(activity,"El monto mínimo para efectuar una transferencia de fondos es de $1.000", Toast.LENGTH_LONG).show();
                }
            }
            else if(type == 2){
                // The same parsing applies, checked against the country's phone-recharge
                // minimum.
                if (Float.parseFloat(Rocketpin.getInstance().getUser(activity).getTotalPayment()) >= Rocketpin.getInstance().getUser(activity).getCountry().getMinAmountPhoneRecharge()){
                    displayDialog(dialogConfig, type);
                }
                else{
                    Toast.makeText(activity,"El monto mínimo para efectuar una recarga telefónica es de $1.000", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Only the positive button continues the chain; negative, neutral and cancel leave everything
     * as is. Type 1 maps to the order type "cash" and type 2 to "phone_recharge".
     */
    private void displayDialog(DialogConfig dialogConfig, final int type){
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                if (type == 1){
                    createOrder("cash");
                }
                else if(type == 2){
                    createOrder("phone_recharge");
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
    }

    private void createOrder(String type){
        // The callback dismisses this progress dialog before handling either outcome, so it closes
        // on success and on error alike.
        uiUtils.showProgressDialog();
        new RocketpinAPI(activity).createOrder(type, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object response) {
                uiUtils.dismissProgressDialog();
                // The callback dereferences error directly, so RocketpinAPI has to pass a non-null
                // error object; on success a toast appears and onFinishListener gets true,
                // otherwise the error dialog shows and the listener is not called.
                if (error.ifNotError()){
                    Toast.makeText(activity, "Se ha procesado tu orden", Toast.LENGTH_LONG).show();
                    onFinishListener.onFinish(true);
                }
                else {
                    uiUtils.showErrorDialog(error);
                }
            }
        });
    }
}
