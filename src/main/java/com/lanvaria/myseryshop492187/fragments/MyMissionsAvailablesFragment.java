/*
 * Shows the user's available missions in a paged list that is loaded from RocketpinAPI twenty at a
 * time. onActivityCreated binds the views through initUI and starts the first getMissions call.
 * Each successful response either replaces the list (page 1) or appends to it, passes the list to
 * the hosting activity through the communicator, and then refreshes the adapter, the load-more
 * footer and the counter. Location fixes from onResumeFragment are filtered into bestLocation,
 * which updateAdapter uses to set each mission's distance in kilometres and re-sort the list. The
 * page number comes from the list size and totalMissions, so onFragmentResult clears totalMissions
 * to force a full reload.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.missions.MyMissionsComunicator;
import com.lanvaria.myseryshop492187.activities.tutorials.MissionFeedbackActivity;
import com.lanvaria.myseryshop492187.adapters.MyMissionsListAdapter;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.interfaces.FragmentMyMissionsLifeCycle;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.comparator.MissionDistanceComparator;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Response;

public class MyMissionsAvailablesFragment extends Fragment implements FragmentMyMissionsLifeCycle {

    private static final String TAG = MyMissionsAvailablesFragment.class.getSimpleName();
    public Activity activity;
    private View rootView;
    private ListView listViewMyMissions;
    private LinearLayout linearLayoutEmpty;
    private ImageView imageViewEmpty;
    private ArrayList<Mission> missions;
    private MyMissionsListAdapter adapter;
    public SharedMethods sharedMethods;
    private UIUtils uiUtils;
    /**
     * Last accepted location fix. It is null until onResumeFragment accepts one, and while it is
     * null a finished load computes no distances.
     */
    private Location bestLocation = null;
    private ViewGroup footer;
    private TextView textViewMissionCounter;
    /**
     * Holds the Total-Missions response header. A value of 0 means no total is known yet, and in
     * that case getMissions requests page 1.
     */
    private int totalMissions = 0;
    /**
     * Holds the host activity cast in onAttach. It stays null if the host does not implement
     * MyMissionsComunicator.
     */
    private MyMissionsComunicator comunicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_missions, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is set here because initUI, getMissions and every callback build objects from
        // it.
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);

        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        initUI();
        // Checks the connection against rootView only after initUI has bound the views and before
        // the first request is sent.
        sharedMethods.validateLowConnection(rootView);
        getMissions();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is logged and not rethrown, so attaching still completes with
            // comunicator left null.
            comunicator = (MyMissionsComunicator) activity;
        } catch (ClassCastException e) {
            ErrorLog.getInstance().display(TAG, e);
        }
    }

    private void initUI() {
        listViewMyMissions = (ListView) rootView.findViewById(R.id.listViewMyMissions);
        linearLayoutEmpty = (LinearLayout) rootView.findViewById(R.id.linearLayoutEmpty);
        imageViewEmpty = (ImageView) rootView.findViewById(R.id.imageViewEmpty);
        textViewMissionCounter = (TextView) rootView.findViewById(R.id.textViewMissionCounter);
        // The footer is inflated with the list as parent so it gets list layout params, but it is
        // not attached here. enablePages adds it only while more missions remain on the server.
        footer = (ViewGroup) getLayoutInflater().inflate(R.layout.footer_item_mission_list, listViewMyMissions, false);
    }

    private void showEmptyList() {
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        SharedMethods sm = new SharedMethods(activity);
        // Draws the empty-state vector as a 350 by 350 bitmap styled with PrimaryScene, using a
        // fresh SharedMethods.
        imageViewEmpty.setImageBitmap(sm.getCustomVectorDrawable(R.drawable.empty_missions, 350, 350, R.style.PrimaryScene));
    }

    private void getMissions() {
        // Pages hold 20 missions; the first request always asks for page 1
        int size = missions == null ? 0 : missions.size();
        // Worked example: with 45 missions loaded and a known total, 45 / 20 = 2, so page 3 is
        // requested. With 40 loaded the page is also 3.
        int remain = size / 20;
        // If the server never sends Total-Missions, totalMissions stays 0 and every call asks for
        // page 1 again.
        final int page = totalMissions == 0 ? 1 : ++remain;

        // The dialog is shown before the request and dismissed first thing in the callback,
        // whether the request fails or succeeds.
        uiUtils.showProgressDialog();
        RocketpinAPI service = new RocketpinAPI(activity);
        service.getMyMissionsAvailables(page, bestLocation, new OnFinishThreadListener() {

            @Override
            public void onFinish(RocketpinError error, Object response) {
                uiUtils.dismissProgressDialog();

                // On an error only the error dialog appears, and the list, footer and counter keep
                // their previous state.
                if (error.ifNotError()) {
                    Response<ArrayList<Mission>> responseMission = (Response<ArrayList<Mission>>) response;
                    String strTotal = responseMission.headers().get("Total-Missions");

                    if(strTotal != null) {
                        // A header value that is not numeric makes parseInt throw
                        // NumberFormatException inside the callback.
                        totalMissions = Integer.parseInt(strTotal);
                    }

                    if(page == 1) {
                        // Page 1 replaces the whole list with the response body, which drops any
                        // pages loaded earlier.
                        missions = responseMission.body();
                    }
                    else {
                        missions.addAll(responseMission.body());
                    }

                    // The host receives the merged list after every successful page, before any
                    // view is updated.
                    comunicator.setMissions(missions);

                    if(page == 1) {
                        // An empty first page shows the empty view and sets no adapter.
                        if(missions.isEmpty()) {
                            showEmptyList();
                        } else {
                            setListAdapter();
                        }

                    } else {
                        // Later pages reuse the existing adapter and only ask it to redraw. A new
                        // adapter is built only if none exists yet, for example after an empty
                        // first page.
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            setListAdapter();
                        }
                    }

                    if(bestLocation != null) {
                        // Distances are reapplied after every load so that newly appended missions
                        // are measured and sorted too.
                        updateAdapter(bestLocation);
                    }

                    // Worked example: with a total of 45 and 40 loaded, the footer reads
                    // "Mostrando 40 misiones de 45". Once all 45 are loaded, the footer is
                    // removed.
                    if(totalMissions > missions.size()) {
                        enablePages(missions.size());
                    } else {
                        listViewMyMissions.removeFooterView(footer);
                    }

                    // The counter is skipped when no total header has arrived (total is 0) or when
                    // the list is empty.
                    if(totalMissions > 0 && !missions.isEmpty()) {
                        displaymissionCounter(missions.size(), totalMissions);
                    }
                }
                else {
                    uiUtils.showErrorDialog(error);
                }
            }
        });
    }

    private void displaymissionCounter(int my, int total) {
        textViewMissionCounter.setText("Mostrando " + my + " de " + total + " misiones");
        textViewMissionCounter.setVisibility(View.VISIBLE);
    }

    private void enablePages(int total) {
        // Only the first call attaches the footer, marked as not selectable. Later calls only
        // refresh its text and its click listener.
        if(listViewMyMissions.getFooterViewsCount() == 0) {
            listViewMyMissions.addFooterView(footer, null, false);
        }
        TextView text1 = (TextView) footer.findViewById(R.id.textViewText);
        TextView text2 = (TextView) footer.findViewById(R.id.textViewText2);

        text1.setText("Mostrando " + total + " misiones de " + totalMissions);
        text2.setText(activity.getResources().getString(R.string.show_more));

        LinearLayout ll = (LinearLayout) footer.findViewById(R.id.linearLayoutBackground);
        // Each call replaces the previous listener. A tap runs getMissions, which works out the
        // next page from the current list size.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMissions();
            }
        });
    }

    private void setListAdapter() {
        // A reload after an empty page fills the list again, so the opaque empty view goes away.
        linearLayoutEmpty.setVisibility(View.INVISIBLE);
        // A new adapter is built around the current list every time this runs. The swing wrapper
        // animates rows in from the bottom and needs the list set through setAbsListView.
        adapter = new MyMissionsListAdapter(activity, missions);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(listViewMyMissions);
        listViewMyMissions.setAdapter(swingBottomInAnimationAdapter);

        listViewMyMissions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The mission comes from the adapter, but its state is read from missions at the
                // same position.
                Mission mission = adapter.getItem(position);
                goMissionDetails(mission, missions.get(position).getState());
            }
        });
    }

    private void goMissionDetails(Mission mission, String state) {
        if (mission != null) {
            // Missions that are taken or started open the details screen. Approved or disapproved
            // missions open the feedback screen with a title and the aproved flag. Any other state
            // does nothing.
            if (!state.equals("taken") && !state.equals("started")) {
                if (state.equals("approved")) {
                    Intent intent = new Intent(activity, MissionFeedbackActivity.class);
                    intent.putExtra("title", "Se ha aprobado tu misión \"" + mission.getPublicName() + "\"");
                    intent.putExtra("aproved", true);
                    activity.startActivity(intent);
                } else if (state.equals("disapproved")) {
                    Intent intent = new Intent(activity, MissionFeedbackActivity.class);
                    intent.putExtra("title", "Se ha rechazado tu misión \"" + mission.getPublicName() + "\"");
                    intent.putExtra("aproved", false);
                    activity.startActivity(intent);
                }
            } else {
                IntentManager.getInstance().goMissionDetailsFromMyMissions(activity, mission);
            }
        } else {
            // A null item shows only a short generic error toast.
            Toast.makeText(activity, "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
        }
    }

    public void updateAdapter(Location location) {
        if (missions != null) {
            for (int i = 0; i < missions.size(); i++) {
                // A latitude of 0 is skipped. Missions skipped here, or in other states, keep
                // whatever distance they already had.
                if (missions.get(i).getAddress().getLatitude() != 0) {
                    if (missions.get(i).getState().equals("taken") || missions.get(i).getState().equals("started") || missions.get(i).getState().equals("collecting_stakeholders")) {
                        Location locationMission = new Location("");
                        locationMission.setLatitude(missions.get(i).getAddress().getLatitude());
                        locationMission.setLongitude(missions.get(i).getAddress().getLongitude());
                        // distanceTo returns metres, and dividing by 1000 gives kilometres, so
                        // 2500 m becomes 2.5.
                        float distance = location.distanceTo(locationMission) / 1000;
                        missions.get(i).setDistance(distance);
                    }
                }
            }

            // The list is sorted in place after every distance update, so row positions can
            // change.
            Collections.sort(missions, new MissionDistanceComparator());

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResumeFragment(Location location) {
        // A fix is considered when there is no previous fix, when its accuracy radius is under
        // twice the old one, or when it is more than 10000 ms newer.
        if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy() * 2 || location.getTime() - bestLocation.getTime() > 10000) {
            // The default of 60 is above the 50 m threshold, so the first fix is always accepted.
            float distance = 60;
            try {
                if (bestLocation != null) {
                    distance = bestLocation.distanceTo(location);
                }

                // Moves of 50 m or less are ignored. A fix 30 m away, for example, keeps the old
                // location and the current order.
                if (distance > 50) {
                    bestLocation = location;
                    updateAdapter(location);
                }
            } catch (Exception e) {
                // Any exception while measuring or updating is logged and not rethrown.
                ErrorLog.getInstance().display(TAG, e);
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 7000 triggers a reload. Every other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 7000) {
            // Clearing totalMissions makes getMissions ask for page 1 and replace the loaded list.
            totalMissions = 0;
            getMissions();
        }
    }

    @Override
    public void onPauseFragment() {

    }
}
