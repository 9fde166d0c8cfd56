/*
 * Shows the user's wallets in an animated list. onCreate shows a progress dialog and calls getMe,
 * whose callback goes on to getWallets whatever its outcome. getWallets closes the dialog and then
 * either fills the list or shows the error. The list adapter gets a callback that runs getMe
 * again, so the profile and the wallet list reload together, each time with a new adapter.
 */
package com.lanvaria.myseryshop492187.activities.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.BaseActivity;
import com.lanvaria.myseryshop492187.adapters.WalletListAdapter;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.Wallet;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.OnFinishListener;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class WalletListActivity extends BaseActivity {

    /**
     * Starts empty and is replaced by the list delivered by each successful getWallets call.
     */
    private ArrayList<Wallet> walletArrayList;

    private WalletListAdapter adapter;


    private ListView listViewWallets;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallets_list);

        initActivity();
        setActionBar("Billeteras", 1);

        walletArrayList = new ArrayList<>();

        initUI();

        getMe();
    }

    /**
     * The getMe result and error are not read here. The dialog shown at the start is closed in
     * getWallets' callback.
     */
    private void getMe(){
        getUiUtils().showProgressDialog();
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);

        rocketpinAPI.getMe(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object obj) {
                getWallets();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initUI() {
        listViewWallets = (ListView) findViewById(R.id.listViewWallets);
    }

    private void getWallets(){

        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);

        rocketpinAPI.getWallets(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object obj) {
                getUiUtils().dismissProgressDialog();

                if (error.ifNotError()){
                    // The cast assumes the API delivers a list of Wallet objects for this request.
                    walletArrayList = (ArrayList<Wallet>) obj;
                    setListAdapter();
                }
                else{
                    getUiUtils().showErrorDialog(error);
                }
            }
        });
    }

    private void setListAdapter(){
        // A new adapter is built on every successful load. Its callback restarts the getMe and
        // getWallets chain, which reloads the list once the adapter reports a finished action.
        adapter = new WalletListAdapter(activity, walletArrayList,
                new OnFinishListener() {
                    @Override
                    public void onFinish(Object obj) {
                        getMe();
                    }
                });
        // SwingBottomInAnimationAdapter wraps the wallet adapter to animate rows sliding in from
        // the bottom, and it needs the list view set so it knows which list to animate.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(listViewWallets);

        listViewWallets.setAdapter(swingBottomInAnimationAdapter);

        listViewWallets.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the activity field, which getMe, getWallets and setListAdapter pass to
        // RocketpinAPI and the adapter.
        activity = this;
    }
}
