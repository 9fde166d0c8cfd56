/*
 * Shows the missions of the one campaign named by the "campainId" extra and ranks them by distance
 * from the device. onCreate asks Rocketpin for all missions, groups them by campaign, and fills
 * the header and the list from the matching group. Once a position is known, setListAdapter or
 * onLocationChanged makes one RocketpinAPI request for that campaign's missions near it.
 * updateAdapter then computes each mission's distance, sorts the list, and hides those beyond the
 * user's commune radius behind a footer toggle. Location fixes and two receivers are active only
 * between onResume and onPause, and bestLocation, adapter and haveCurrentsMissions decide which
 * path starts the server request.
 */
package com.lanvaria.myseryshop492187.activities.missions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.MissionsListAdapter;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.MissionCommand;
import com.lanvaria.myseryshop492187.models.MissionsByCampain;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.comparator.MissionDistanceComparator;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.OnFinishListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Serves as its own LocationListener, so `this` is the listener passed to requestLocationUpdates
 * and to removeUpdates.
 */
public class MissionsListActivity extends AppCompatActivity implements LocationListener {

    private Activity activity;

    private TextView TextViewName, textViewResults, textViewLocationFilters, textViewAvailable;
    private TextView textViewTime, textViewLevel, textViewXp;

    private ImageView imageViewTime, imageViewLevel ,imageViewPts;

    private ImageView imageViewIcon;

    private SharedMethods sharedMethods;

    private ListView listViewMissions;
    private ArrayList<Mission> missionArrayList;

    private MissionsListAdapter adapter;

    private LocationManager locationManager;
    /**
     * Starts null and is set from the "lat"/"lng" extras or from an accepted fix; once it is set,
     * setListAdapter can start the server request.
     */
    private Location bestLocation = null;

    private SharedPreferencesManager sm;
    private UIUtils uiUtils;

    /**
     * Read from the extras; 0 or below means no campaign, so no group is chosen and the list is
     * never built.
     */
    private int campainId = 0;

    /**
     * Set true when the server request starts, so each instance of this screen makes at most one
     * such request.
     */
    private boolean haveCurrentsMissions = false;

    /**
     * Inflated once in initUI; updateAdapter adds it to the list only while some missions are
     * hidden, and removes it otherwise.
     */
    private ViewGroup footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_list);
        activity = this;
        // Must exist before setTranslucentStatus, which reads the system bar heights through it.
        sharedMethods = new SharedMethods(this);
        uiUtils = new UIUtils(activity);
        sm = new SharedPreferencesManager();
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        setTranslucentStatus();

        setActionBar("Misiones");

        // Runs before getMissions, because that callback fills these views and replaces
        // missionArrayList.
        initUI();

        // bestLocation is still null at this point, so Rocketpin receives no position for this
        // first query.
        getMissions();

        sharedElements();

        // Assigned here, at the end of onCreate and before onResume first reads it.
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
    }

    /**
     * Lets the layout draw under the status and navigation bars, then pads the root view by their
     * heights so content stays visible. It must run after setContentView, because it looks up
     * linearLayoutBackground.
     */
    private void setTranslucentStatus(){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            LinearLayout linearLayout = findViewById(R.id.linearLayoutBackground);

            linearLayout.setPadding(0,sharedMethods.getStatusBarHeight(),0,sharedMethods.getSoftbuttonsbarHeight());
        }
    }

    /**
     * The title goes into a custom TextView in the toolbar rather than into the action bar's own
     * title, and the subtitle and shadow are cleared.
     */
    public void setActionBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setSubtitle(null);
        getSupportActionBar().setElevation(0);
        TextView textViewTitleActionBar = findViewById(R.id.textViewTitleActionBar);
        textViewTitleActionBar.setText(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.action_home:
                // Calls goHome first, then the back action so this screen also closes.
                IntentManager.getInstance().goHome(activity);
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initUI(){
        missionArrayList = new ArrayList<>();

        listViewMissions = (ListView)findViewById(R.id.listViewMissions);

        TextViewName = (TextView) findViewById(R.id.TextViewName);
        textViewResults = (TextView) findViewById(R.id.textViewResults);
        textViewLocationFilters = (TextView) findViewById(R.id.textViewLocationFilters);
        imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
        textViewAvailable = (TextView) findViewById(R.id.textViewAvailable);

        textViewTime = (TextView)findViewById(R.id.textViewTime);
        textViewLevel = (TextView) findViewById(R.id.textViewLevel);
        textViewXp = (TextView) findViewById(R.id.textViewXp);

        // Inflated with the list as its parent for layout parameters only; it is not attached
        // here.
        footer = (ViewGroup)getLayoutInflater().inflate(R.layout.footer_item_mission_list, listViewMissions, false);

        imageViewTime = (ImageView) findViewById(R.id.imageViewTime);
        imageViewLevel = (ImageView) findViewById(R.id.imageViewLevel);
        imageViewPts = (ImageView) findViewById(R.id.imageViewPts);

        // Each vector icon is rendered into a 20 by 20 bitmap in the NeutralScene style.
        imageViewTime.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clock,20,20,R.style.NeutralScene));
        imageViewLevel.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_level,20,20,R.style.NeutralScene));
        imageViewPts.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_pts,20,20,R.style.NeutralScene));
    }

    private void sharedElements(){
        View viewImageViewIcon = findViewById(R.id.imageViewIcon);

        View viewTime = findViewById(R.id.imageViewTime);
        View viewImageViewLevel = findViewById(R.id.imageViewLevel);
        View viewTimeImagePts = findViewById(R.id.imageViewPts);

        // Segue shared elements
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Gives the header views transition names for scene transitions on Lollipop and later;
            // goMissionDetails sets "1" on the icon again.
            viewImageViewIcon.setTransitionName("1");
            viewImageViewLevel.setTransitionName("5");
            viewTime.setTransitionName("6");
            viewTimeImagePts.setTransitionName("7");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that view inflation on this screen goes through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void getMissions(){

        Rocketpin.getInstance().getMissions(bestLocation, activity, new OnFinishListener() {
            @Override
            public void onFinish(Object objectList) {

                // Unchecked cast: the callback's object is expected to be a list of Mission.
                ArrayList<Mission> aux = (ArrayList<Mission>) objectList;
                ArrayList<MissionsByCampain> missionsByCampains = Rocketpin.getInstance()
                        .calculateMissionsByCampains(activity, aux);

                Bundle extras = getIntent().getExtras();
                if(extras != null){
                    // The extras are read inside the callback, so campainId and bestLocation are
                    // still at their defaults until this runs.
                    campainId = extras.getInt("campainId", 0);
                    double lat = extras.getDouble("lat", 0);
                    double lng = extras.getDouble("lng", 0);

                    // A latitude of 0, which is also the default when the extra is missing, counts
                    // as no position, and the longitude is then ignored.
                    if (lat != 0) {
                        bestLocation = new Location("bestLocation");
                        bestLocation.setLatitude(lat);
                        bestLocation.setLongitude(lng);
                    }

                    if(campainId>0){
                        // Takes the first group whose campaign id matches. With no match, setData
                        // is never called and the screen keeps its empty views.
                        for (int i = 0; i < missionsByCampains.size(); ++i) {
                            if (missionsByCampains.get(i).getCampain().getId() == campainId) {
                                // missionArrayList now refers to the group's own list, and the
                                // adapter is later built on it.
                                missionArrayList = missionsByCampains.get(i).getMissions();
                                setData(missionsByCampains.get(i));
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void setData(MissionsByCampain mission){

        // The toast and finish below run only when the group is null.
        if(mission != null) {
            String publicName = mission.getCampain().getPublicName();
            TextViewName.setText(publicName);

            textViewTime.setText(Integer.toString(mission.getCampain().getAverageTime()));

            String title = mission.getCampain().getTitle();
            textViewAvailable.setText(title);

            textViewXp.setText(Integer.toString(mission.getCampain().getRewardPoints()));

            textViewLevel.setText(Integer.toString(mission.getCampain().getLevel().getNumber()));

            // An exception while starting the load also falls back to the placeholder; failures
            // during loading are covered by error().
            try {
                Picasso.with(activity)
                        .load(mission.getCampain().getLogoUrl())
                        .error(R.drawable.placeholder_missions)
                        .placeholder(R.drawable.placeholder_missions)
                        .transform(new CircleTransform())
                        .into(imageViewIcon);
            } catch (Exception e) {
                imageViewIcon.setImageResource(R.drawable.placeholder_missions);
            }
            setListAdapter();
            return;
        }

        Toast.makeText(
                getApplicationContext(),
                getResources().getString(R.string.error_general),
                Toast.LENGTH_SHORT)
                .show();
        finish();
    }

    private void setListAdapter(){
        // Shows the count before any distance filtering; updateAdapter later replaces this text
        // with the count of visible missions.
        textViewResults.setText("se han encontrado " + missionArrayList.size() +" resultados");

        textViewLocationFilters.setText(getResources().getString(R.string.search_position));

        adapter = new MissionsListAdapter(activity,
                missionArrayList);

        // Wraps the adapter so rows animate in from the bottom; setAbsListView gives the wrapper
        // the list it animates.
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
        animationAdapter.setAbsListView(listViewMissions);
        listViewMissions.setAdapter(animationAdapter);

        listViewMissions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A non-Pro user who taps a Pro-only mission gets a dialog instead of the detail
                // screen. A "disapproved" application less than 86400 seconds (one day) old gives
                // the refusal dialog; otherwise the Pro-only notice is shown. For example, with
                // now at 1000000 and updatedAt at 950000, the difference is 50000, which is under
                // 86400, so the refusal dialog appears.
                if (!Rocketpin.getInstance().getUser(activity).isProAgent() && adapter.getItem(position).isProAgent()) {
                    if (Rocketpin.getInstance().getUser(activity).getProagentLastPostulation().getState().equals("disapproved")) {
                        long actual_timestamp = System.currentTimeMillis() / 1000;
                        if (actual_timestamp - Rocketpin.getInstance().getUser(activity).getProagentLastPostulation().getUpdatedAt() < 86400) {
                            proAgentDisapprovedDialog();
                        } else proAgentDialog();
                    } else proAgentDialog();
                } else goMissionDetails(adapter.getItem(position), view);
            }
        });

        // Covers a position that was known before the list existed, from the extras or from a fix
        // that arrived earlier; without it, onLocationChanged would start the request only on the
        // next fix.
        if(bestLocation!=null && !haveCurrentsMissions){
            getMissionsFromServer();
        }
    }

    /**
     * Shows a one-button "Ok" notice; all the listener callbacks do nothing.
     */
    private void proAgentDialog() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setTitle("Atención");
        dialogConfig.setMessage("Esta misión sólo se encuentra disponibles para Agentes Pro");
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setTextPositiveButton("Ok");
        uiUtils.createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() { }
            @Override
            public void onNeutralButtonPressed() { }
            @Override
            public void onNegativeButtonPressed() { }
            @Override
            public void onCancel() { }
        });
    }

    /**
     * Shows only a neutral "Entendido" button, through createDialog with no listener.
     */
    private void proAgentDisapprovedDialog() {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setTitle("Atención");
        dialogConfig.setMessage("Tu postulación para ser Agente Pro fue rechazada. No puedes realizar esta misión");
        dialogConfig.setPositiveButton(false);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(true);
        dialogConfig.setTextNeutralButton("Entendido");
        uiUtils.createDialog(dialogConfig);
    }

    private void getMissionsFromServer() {
        // Set before the request is sent, so fixes that arrive while it is pending do not start a
        // second one.
        haveCurrentsMissions = true;
        new RocketpinAPI(activity).getMissionsByCampain(campainId,
                bestLocation.getLatitude(),
                bestLocation.getLongitude(),
                new OnFinishThreadListener() {
                    @Override
                    public void onFinish(RocketpinError error, Object object) {
                        // On an error, or if the list is null, the current items stay as they are.
                        if (error.ifNotError() && missionArrayList != null) {
                            missionArrayList = (ArrayList<Mission>) object;
                            if(adapter!=null){
                                adapter.updateItems(missionArrayList);
                                // Uses bestLocation as it is when the reply arrives, which may be
                                // a newer fix than the one sent with the request.
                                updateAdapter(bestLocation);
                            }
                        }
                    }
                });
    }

    /**
     * Opens the detail screen for the tapped mission. Above Lollipop it animates the header icon
     * and four views as shared elements, and the target screen must use the same transition names
     * for them to match.
     */
    private void goMissionDetails(Mission mission, View anchorView) {

        if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.LOLLIPOP) {

            View viewImage = findViewById(R.id.imageViewIcon);
            // viewDate, viewLATAMIcon and viewImageMoney are looked up in the tapped row, while
            // viewImage and viewAmount are looked up in the activity's layout.
            View viewDate = anchorView.findViewById(R.id.textViewAmount2);

            View viewAmount = findViewById(R.id.textViewAmountLATAM);
            View viewLATAMIcon = anchorView.findViewById(R.id.imageViewLATAM);

            View viewImageMoney = anchorView.findViewById(R.id.imageViewMoney);

            viewImage.setTransitionName("1");
            viewDate.setTransitionName("2");
            viewAmount.setTransitionName("8");
            viewLATAMIcon.setTransitionName("9");

            viewImageMoney.setTransitionName("10");

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,

                    Pair.create(viewImage, viewImage.getTransitionName()),
                    Pair.create(viewDate, viewDate.getTransitionName()),
                    Pair.create(viewAmount, viewAmount.getTransitionName()),
                    Pair.create(viewLATAMIcon, viewLATAMIcon.getTransitionName()),
                    Pair.create(viewImageMoney, viewImageMoney.getTransitionName()));

            IntentManager.getInstance().goMissionDetails(this, mission, options, bestLocation);
        } else {
            // Lollipop itself and older versions open the detail screen with no transition
            // options.
            IntentManager.getInstance().goMissionDetails(this, mission, null, bestLocation);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // PushMessageManager sends display events through LocalBroadcastManager, so only this app delivers them.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.lanvaria.myseryshop492187.activities.displayevent"));
        // Registered with the system rather than locally, because provider changes are system
        // broadcasts.
        registerReceiver(mGpsSwitchStateReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // With both providers off, no updates are requested and the results line shows the GPS
        // error instead.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            textViewResults.setText(getResources().getString(R.string.error_gps));
        } else {
            enableLocationManager();
        }
    }

    /**
     * Requests updates from each enabled provider, at most once per 1000 ms and 1 m of movement.
     * Without the location permission nothing is requested and no message is shown.
     */
    private void enableLocationManager(){
        MarshMallowPermission permission = new MarshMallowPermission(activity);

        if (permission.checkPermissionForGPS()) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        1000,
                        1, this);
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        1000,
                        1, this);
            }
        }
    }

    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // Requests updates again so that a provider just switched on starts delivering
                // fixes.
                enableLocationManager();

                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                        !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    textViewResults.setText(getResources().getString(R.string.error_gps));
                }
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Parses the "data" extra into a MissionCommand; if the text is blank or the parse
            // throws, the empty MissionCommand created above is used.
            String json = intent.getStringExtra("data");
            MissionCommand missionCommand = new MissionCommand();
            if (json.trim().length() > 0) {
                try {
                    missionCommand = new Gson().fromJson(json,
                            new TypeToken<MissionCommand>() {
                            }.getType());
                } catch (Exception e) { }
            }
            // Events that arrive before the campaign's list is shown have nothing to change.
            if (adapter == null) return;
            // The command number is compared as text; only 102 (replace a mission) and 103 (remove
            // one) do anything.
            switch (Integer.toString(missionCommand.getCommand())){
                case "102":
                    refreshMission(missionCommand);
                    break;
                case "103":
                    deleteMission(missionCommand);
                    break;
            }
        }
    };

    private void refreshMission(MissionCommand missionCommand){
        // The adapter's index i is used on missionArrayList, so both must hold the missions in the
        // same order; only the first match is replaced.
        for (int i=0;i<adapter.getCount();i++){
            if(adapter.getItem(i).getId().equals(missionCommand.getMissionId())){
                missionArrayList.set(i,missionCommand.getMission());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void deleteMission(MissionCommand missionCommand){
        // Removes only the first mission whose id matches; if none matches, nothing changes.
        for (int i=0;i<missionArrayList.size();i++){
            if(missionArrayList.get(i).getId().equals(missionCommand.getMissionId())){
                adapter.deleteMission(i);
                break;
            }
        }
    }

    /**
     * Gives each located mission its distance from locationReferenced and counts those beyond the
     * commune radius. It then sorts the list, passes the hidden count to the adapter, and shows or
     * removes the footer that toggles them.
     */
    public void updateAdapter(Location locationReferenced){

        Commune commune = Rocketpin.getInstance().getUser(activity).getCommune();
        int hideItem = 0;
        for(int i = 0;i<missionArrayList.size();i++) {
            // Missions with latitude 0 get no distance and are never counted as hidden.
            if (missionArrayList.get(i).getAddress().getLatitude() != 0) {
                Location destinationLocation = new Location("");
                destinationLocation.setLatitude(missionArrayList.get(i).getAddress().getLatitude());
                destinationLocation.setLongitude(missionArrayList.get(i).getAddress().getLongitude());

                // distanceTo returns metres, so after dividing by 1000 this holds kilometres
                // despite its name.
                float meters = locationReferenced.distanceTo(destinationLocation) / 1000;
                missionArrayList.get(i).setDistance(meters);
                // The distance is cut to whole kilometres before comparing. With a radius of 5000
                // m, a mission 5.8 km away gives 5, which is not over 5, so it stays; one 6.2 km
                // away gives 6 and is hidden.
                if((int)meters>commune.getRadio()/1000) {
                    hideItem++;
                }
            }
        }

        textViewResults.setText("Se han encontrado " + (missionArrayList.size()-hideItem) +" resultados");

        LatLng central = new LatLng(locationReferenced.getLatitude(), locationReferenced.getLongitude());
        String address = sharedMethods.getAddressByPosition(central, activity);
        textViewLocationFilters.setText("a " + (commune.getRadio()/1000) + " kms" + " de "  + address);
        // The hidden count is computed before sorting, and the adapter receives only that count,
        // not which missions are hidden.
        Collections.sort(missionArrayList, new MissionDistanceComparator());

        adapter.updateHideItems(hideItem);

        // Copied into a local that the click listener below can capture.
        int finalHideItem = hideItem;
        if(hideItem>0) {

            // The check keeps repeated calls from adding the footer twice; it is added as
            // non-selectable with no data.
            if(listViewMissions.getFooterViewsCount() == 0) {
                listViewMissions.addFooterView(footer, null, false);
            }

            TextView textViewText = (TextView)footer.findViewById(R.id.textViewText);
            TextView textViewText2 = (TextView)footer.findViewById(R.id.textViewText2);

            textViewText.setText("Hay " + hideItem + " misiones fuera de tu perimetro");
            textViewText2.setText(getResources().getString(R.string.show_more));

            LinearLayout linearLayoutBackground = (LinearLayout) footer.findViewById(R.id.linearLayoutBackground);
            // Each call sets a new listener, so the toggle always uses the latest hidden count.
            linearLayoutBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle's state is read from the second line's text: show_more means the
                    // missions are hidden, so the tap shows all of them, and the next tap hides
                    // them again.
                    if(textViewText2.getText().toString().equals(getResources().getString(R.string.show_more))){
                        textViewText.setText("Estás visualizando " + finalHideItem + " misiones fuera de tu perimetro");
                        textViewText2.setText(getResources().getString(R.string.show_less));
                        adapter.updateHideItems(0);

                    }else {
                        textViewText.setText("Hay " + finalHideItem + " misiones fuera de tu perimetro");
                        textViewText2.setText(getResources().getString(R.string.show_more));
                        adapter.updateHideItems(finalHideItem);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // When nothing is hidden, the footer is taken off the list, or left off if it was
            // never added.
            listViewMissions.removeFooterView(footer);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates and both receivers run only while the screen is in the foreground.
        // onResume requests and registers them again.
        locationManager.removeUpdates(this);
        unregisterReceiver(mGpsSwitchStateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onLocationChanged(Location loc) {
        // A fix is accepted if none is held yet, if its accuracy radius is under twice the current
        // one, or if it is over 1000 ms newer. For example, with a current accuracy of 20 m, a 35
        // m fix passes (35 < 40). A position built from the extras has time 0, so any real fix
        // replaces it through the time test.
        if(bestLocation == null || loc.getAccuracy() < bestLocation.getAccuracy()*2 ||
                loc.getTime()-bestLocation.getTime()>1000){
            try {
                bestLocation = loc;
                // haveCurrentsMissions limits this to a single server request, however many fixes
                // arrive. Before the campaign's list is shown the fix is only kept, and
                // setListAdapter starts the request with it.
                if(!haveCurrentsMissions && adapter != null)getMissionsFromServer();
            } catch (Exception e) { }
        }
    }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status,
                                Bundle extras) { }
}
