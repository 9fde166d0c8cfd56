/*
 * Builds its list once in onCreate from the accounts held by the Rocketpin singleton; this class
 * does not rebuild the adapter afterwards. The add dialog reports its choice as an Integer through
 * OnFinishDialogListener, and IntentManager opens the matching form.
 */
package com.lanvaria.myseryshop492187.activities.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.BaseActivity;
import com.lanvaria.myseryshop492187.adapters.AccountsListAdapter;
import com.lanvaria.myseryshop492187.fragments.dialogs.AddAccountDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;

/**
 * Lists the user's payout accounts; the add button asks which kind to add, 1 a bank account and 2
 * a phone account.
 */
public class MyAccountsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_accounts);

        initActivity();
        setActionBar("Mis cuentas", 1);

        ListView listViewAccounts = findViewById(R.id.listViewAccounts);
        // The adapter is built with the inherited activity field, used here after initActivity has
        // run.
        listViewAccounts.setAdapter(new AccountsListAdapter(activity, Rocketpin.getInstance().getAccounts()));

        findViewById(R.id.buttonAddAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAccountDialogFragment addAccountDialog = new AddAccountDialogFragment();
                addAccountDialog.initListener(new OnFinishDialogListener() {
                    @Override
                    public void onFinish(Object option) {
                        // The option is unboxed as an int. A value of 1 opens the bank form, and
                        // every other value, not only 2, opens the phone form.
                        if ((int) option == 1) {
                            IntentManager.getInstance().goAddBankAccount(activity);
                        } else {
                            IntentManager.getInstance().goAddPhoneAccount(activity);
                        }
                    }
                });
                addAccountDialog.show(getSupportFragmentManager(), "addaccountdialog");
            }
        });
    }
}
