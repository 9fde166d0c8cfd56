/*
 * Shows the settings screen as three tabs (basic, personal, account) in a ViewPager and preloads
 * the option lists that the tabs' forms use. onCreate reads the starting tab from the launching
 * intent. It then builds the pager, picking the account fragment by the user's country code. Last,
 * it fetches bank account types, bank names and, for some countries, phone company names, in a
 * chain where each request starts only after the one before it succeeds. Fragments read the loaded
 * lists through the SettingsComunicator methods, which turn them into option objects, and activity
 * results are passed on to the pager's fragments.
 */
package com.lanvaria.myseryshop492187.activities.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.ViewPagerAdapter;
import com.lanvaria.myseryshop492187.fragments.AccountSettingsFragment;
import com.lanvaria.myseryshop492187.fragments.AccountSettingsFragmentAR;
import com.lanvaria.myseryshop492187.fragments.AccountSettingsFragmentMX;
import com.lanvaria.myseryshop492187.fragments.AccountSettingsFragmentURY;
import com.lanvaria.myseryshop492187.fragments.BasicSettingsFragment;
import com.lanvaria.myseryshop492187.fragments.PersonalSettingsFragment;
import com.lanvaria.myseryshop492187.interfaces.FragmentLifeCycle;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.ui.UIMethods;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity implements
        SettingsComunicator {

    /**
     * Set to this in onCreate; used as the Context for the helpers and for the user lookups made
     * inside the network callbacks.
     */
    private Activity activity;

    private SharedMethods sharedMethods;

    /**
     * Tab index to open first, taken from the "page" intent extra: 0 is basic, 1 personal and 2
     * account, in the order the fragments are added in setupViewPager.
     */
    private int selectedPage = 0;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private UIMethods uiMethods;
    private UIUtils uiUtils;
    private RocketpinAPI rocketpinAPI;

    private static final String BASIC_TAB = "Básica";
    private static final String PERSONAL_TAB = "Personal";
    private static final String ACCOUNT_TAB = "Cuenta";

    /**
     * These start empty and the loading chain replaces them. A fragment that asks before its
     * request finishes gets an empty option list, and phoneCompanyNames stays empty for the
     * countries that skip that request.
     */
    private ArrayList<String> bankAcconutTypes;
    private ArrayList<String> bankNames;
    private ArrayList<String> phoneCompanyNames;
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        activity = this;
        uiMethods = new UIMethods(this);
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);
        sharedMethods.trackFabricEvent(activity
                .getLocalClassName());
        rocketpinAPI = new RocketpinAPI(activity);

        bankAcconutTypes = new ArrayList<>();
        bankNames = new ArrayList<>();
        phoneCompanyNames = new ArrayList<>();

        // initUI has to run before setupViewPager, because setupViewPager opens the tab stored in
        // selectedPage.
        initUI();
        setupViewPager();
        setActionBar("Configuración");
        setTranslucentStatus();

        getdata();
    }

    private void setTranslucentStatus(){
        // With FLAG_LAYOUT_NO_LIMITS the content draws under the status bar and the soft-button
        // bar. The padding equal to their heights keeps the background layout's children out from
        // under them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            findViewById(R.id.linearLayoutBackground).setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump so that views inflated by this activity pass through
        // ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void setActionBar(String title) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setSubtitle(null);
        getSupportActionBar().setElevation(0);

        (
                (TextView) findViewById(R.id.textViewTitleActionBar)
        )
                .setText(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.base_activity_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            // Asks IntentManager to go home, then also closes this screen through the normal back
            // handling.
            case R.id.action_home:
                IntentManager.getInstance().goHome(this);
                super.onBackPressed();
                return true;
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initUI() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null){
            // If there are extras but no "page" key, this yields 0, the basic tab.
            selectedPage = bundle.getInt("page", 0);
        }
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Returning false leaves every touch unconsumed, so the pager still handles swipes itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new BasicSettingsFragment(), BASIC_TAB);
        viewPagerAdapter.addFragment(new PersonalSettingsFragment(), PERSONAL_TAB);

        // AR ("AR" or "ARG") and MX ("MX" or "MEX") are matched exactly and URY by substring. Any
        // other value gets the generic fragment. A null short name would throw here.
        String shortName = Rocketpin.getInstance().getUser(activity).getCountry().getShortNameISO3();
        if (shortName.equals("AR") || shortName.equals("ARG")){
            viewPagerAdapter.addFragment(new AccountSettingsFragmentAR(), ACCOUNT_TAB);

        }
        else if (shortName.contains("URY")){
            viewPagerAdapter.addFragment(new AccountSettingsFragmentURY(), ACCOUNT_TAB);

        }
        else if (shortName.equals("MX") || shortName.equals("MEX")){
            viewPagerAdapter.addFragment(new AccountSettingsFragmentMX(), ACCOUNT_TAB);

        }
        else {
            viewPagerAdapter.addFragment(new AccountSettingsFragment(), ACCOUNT_TAB);


        }

        // The adapter already holds exactly three fragments here, one for each tab set up below.
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabTextColors(getResources().getColor(R.color.secondary_text), getResources().getColor(R.color.primary));
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        tabLayout.setTabTextColors(getResources().getColor(R.color.secondary_text), getResources().getColor(R.color.primary_text_light));

        viewPager.setCurrentItem(selectedPage);
    }

    private void setupTabIcons() {
        // Indices 0, 1 and 2 follow the order the fragments were added, so each label and icon
        // lines up with its page.
        uiMethods.addTab(0, BASIC_TAB, R.drawable.ic_basic_config, tabLayout);
        uiMethods.addTab(1, PERSONAL_TAB, R.drawable.ic_personal_config, tabLayout);
        uiMethods.addTab(2, ACCOUNT_TAB, R.drawable.ic_account_config, tabLayout);

    }

    /**
     * The dialog opened here is closed by whichever callback ends the chain: either a request that
     * fails or the last request the country needs.
     */
    private void getdata(){
        uiUtils.showProgressDialog();
        getBankAccounTypes();
    }

    private void getBankAccounTypes(){
        rocketpinAPI.getBankAccounTypes(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object obj) {
                count++;

                // The chain goes on to bank names only on success. On failure the dialog closes,
                // the error is shown and no later list is requested.
                if (error.ifNotError()) {
                    // The cast assumes the API delivers a list of strings for this request.
                    bankAcconutTypes = (ArrayList<String>) obj;
                    getBankNames();
                } else {
                    uiUtils.dismissProgressDialog();
                    uiUtils.showErrorDialog(error);
                }
            }
        });
    }

    private void getBankNames(){
        rocketpinAPI.getBankNames(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object obj) {

                if (error.ifNotError()){
                    bankNames = (ArrayList<String>) obj;

                    String shortName = Rocketpin.getInstance().getUser(activity).getCountry().getShortNameISO3();
                    // These countries stop after bank names, so their phone company list stays
                    // empty. Here "URY" has to match exactly, while setupViewPager matched it as a
                    // substring.
                    if (shortName.equals("MX") || shortName.equals("MEX") || shortName.equals("URY")){
                        uiUtils.dismissProgressDialog();
                    }
                    else{
                        getPhoneCompanyNames();
                    }

                }
                else{
                    uiUtils.dismissProgressDialog();
                    uiUtils.showErrorDialog(error);
                }
            }
        });
    }

    private void getPhoneCompanyNames(){
        rocketpinAPI.getPhoneCompanyNames(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object obj) {

                // This is the last link of the chain, so the dialog closes whether the request
                // succeeded or not.
                uiUtils.dismissProgressDialog();

                if (error.ifNotError()){
                    phoneCompanyNames = (ArrayList<String>) obj;

                }
                else{
                    uiUtils.showErrorDialog(error);
                }
            }
        });
    }

    private void notificateEnd(){
        try {
            // Index 1 is the personal tab. If that fragment does not implement FragmentLifeCycle,
            // the cast throws and the exception is ignored.
            FragmentLifeCycle fragmentToShow = (FragmentLifeCycle)viewPagerAdapter.getItem(1);
            fragmentToShow.onResumeFragment();
        }
        catch (Exception e){
        }
    }



    /**
     * Each string becomes its own text and key, and its position becomes the value. For example
     * ["A","B"] gives (A, A, 0) and (B, B, 1), so a value maps back to the index in the source
     * list.
     */
    private ArrayList<ViewComponentOptions> getViewComponentOptionsArray(ArrayList<String> array){

        ArrayList<ViewComponentOptions> viewComponentOptionsArray = new ArrayList<>();

        for (int i = 0; i < array.size(); i++){
            ViewComponentOptions object = new ViewComponentOptions();
            object.setText(array.get(i));
            object.setKey(array.get(i));
            object.setValue(i);
            viewComponentOptionsArray.add(object);
        }

        return viewComponentOptionsArray;

    }

    @Override
    public ArrayList<ViewComponentOptions> getBanksNameOptions() {
        // Builds a new option list on every call from the latest bankNames.
        return getViewComponentOptionsArray(bankNames);
    }

    @Override
    public ArrayList<ViewComponentOptions> getBankAcconutTypesOptions() {
        return getViewComponentOptionsArray(bankAcconutTypes);
    }

    @Override
    public ArrayList<ViewComponentOptions> getPhoneCompanyNamesOptions() {
        return getViewComponentOptionsArray(phoneCompanyNames);
    }

    /***
     * Metodo que se llama cuando finaliza la actividad que se abrio.
     * @param requestCode indica la actividad que finalizo
     * @param resultCode el codigo de la respuesta (bien, mal,etc)
     * @param data datos de vuelta de la actividad si es que vinieron
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the pager's fragments through onFragmentResult rather than through
        // super.onActivityResult.
        onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * Se envia el resultado a todos los fragments
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void onFragmentResult(int requestCode, int resultCode, Intent data){

        try{

            // Guards against a result arriving while the adapter is not yet set.
            if (viewPagerAdapter != null){
                for (int i = 0; i < viewPagerAdapter.getCount(); i++){
                    // Any exception, such as a fragment that does not implement FragmentLifeCycle,
                    // ends the loop silently, so fragments at later positions don't receive the
                    // result.
                    FragmentLifeCycle fragmentToShow = (FragmentLifeCycle)viewPagerAdapter.getItem(i);
                    fragmentToShow.onFragmentResult(requestCode, resultCode, data);
                };
            }
        }
        catch (Exception e){

        }
    }

}
