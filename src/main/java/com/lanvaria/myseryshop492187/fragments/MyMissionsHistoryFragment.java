/*
 * Shows the user's mission history as a paged list fetched from RocketpinAPI twenty missions at a
 * time. onActivityCreated binds the views through initUI and starts getMissions. Each response
 * replaces the list on page 1 or appends to it on later pages, then updates the adapter and the
 * load-more footer. Footer taps fetch the next page, and loadingPage keeps two requests from
 * running at once. Tapping a row routes by mission state to the details screen or a feedback
 * screen. onFragmentResult reloads from page 1. Helpers attach stored image errors to missions by
 * id, clear one again, or show a completion dialog.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.tutorials.MissionFeedbackActivity;
import com.lanvaria.myseryshop492187.adapters.MyMissionsListAdapter;
import com.lanvaria.myseryshop492187.interfaces.FragmentMyMissionsLifeCycle;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.ImageError;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

import retrofit2.Response;

public class MyMissionsHistoryFragment extends Fragment implements FragmentMyMissionsLifeCycle {

    private Activity activity;
    private View rootView;
    private ListView listViewMyMissions;
    private LinearLayout linearLayoutEmpty;
    private ImageView imageViewEmpty;
    private ArrayList<Mission> missions;
    private MyMissionsListAdapter adapter;
    private SharedMethods sharedMethods;
    private UIUtils uiUtils;
    private ViewGroup footer;
    /**
     * Holds the Total-Missions header value. While it is 0, getMissions requests page 1 and
     * replaces the list.
     */
    private int totalMissions = 0;
    /**
     * The bar stays visible until the first response arrives. The callback then hides it on
     * success and on failure.
     */
    private ProgressBar progressBar;
    private Location bestLocation = null;
    /**
     * True from the moment a request is sent until its callback runs. The footer reads it to
     * ignore taps in between.
     */
    private boolean loadingPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_missions_history, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);

        // Reports the host activity's local class name as the tracked event.
        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        // Views must be bound before getMissions, because the callback touches the progress bar,
        // the list and the footer.
        initUI();

        getMissions();
    }

    private void initUI() {
        listViewMyMissions = (ListView) rootView.findViewById(R.id.listViewMyMissions);
        linearLayoutEmpty = (LinearLayout) rootView.findViewById(R.id.linearLayoutEmpty);
        imageViewEmpty = (ImageView) rootView.findViewById(R.id.imageViewEmpty);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The footer is inflated with the list as parent for layout params but is not attached.
        // enablePages attaches it once more missions remain.
        footer = (ViewGroup) getLayoutInflater().inflate(R.layout.footer_item_mission_list, listViewMyMissions, false);
    }

    private void showEmptyList() {
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        SharedMethods sm = new SharedMethods(activity);
        // Renders the empty-state vector as a 350 by 350 bitmap in the PrimaryScene style.
        imageViewEmpty.setImageBitmap(sm.getCustomVectorDrawable(R.drawable.empty_missions, 350, 350, R.style.PrimaryScene));
    }

    private void getMissions() {
        // Pages hold 20 missions; the first request always asks for page 1
        final int size = missions == null ? 0 : missions.size();
        // Worked example: with 20 loaded and a known total, 20 / 20 = 1, so page 2 is requested.
        // With 39 loaded the page is still 2.
        int remain = size / 20;
        final int page = totalMissions == 0 ? 1 : ++remain;

        RocketpinAPI service = new RocketpinAPI(activity);
        // The flag is set before the request starts, so taps on the footer during the wait are
        // dropped.
        loadingPage = true;
        service.getMyMissionsHistory(page, new OnFinishThreadListener() {

            @Override
            public void onFinish(RocketpinError error, Object response) {

                uiUtils.dismissProgressDialog();
                // The flag and the progress bar are reset before the error check, so a failed page
                // can be retried from the footer.
                loadingPage = false;
                progressBar.setVisibility(View.GONE);

                if (error.ifNotError()) {
                    Response<ArrayList<Mission>> responseMission = (Response<ArrayList<Mission>>) response;
                    String strTotal = responseMission.headers().get("Total-Missions");

                    if (strTotal != null) {
                        // A header that is not a number makes parseInt throw NumberFormatException
                        // within the callback.
                        totalMissions = Integer.parseInt(strTotal);
                    }

                    if(page == 1) {
                        // Page 1 swaps in the response body as the whole list, and later pages
                        // append to it.
                        missions = responseMission.body();
                    }
                    else {
                        missions.addAll(responseMission.body());
                    }

                    if (page == 1) {
                        // An empty first page shows the empty view without creating an adapter.
                        if (missions.size() == 0) {
                            showEmptyList();
                        } else {
                            setListAdapter();
                        }

                    } else {
                        // When an adapter exists, appended pages only trigger a redraw. Otherwise
                        // one is built here, for example after an empty first page.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            setListAdapter();
                        }
                    }

                    if (bestLocation != null) {
                        updateAdapter(bestLocation);
                    }

                    // Worked example: with 30 missions in total and 20 loaded, the footer stays.
                    // Once 30 are loaded it is removed. A missing header leaves the total at 0,
                    // which removes it.
                    if (totalMissions > missions.size()) {
                        enablePages(missions.size());
                    } else {
                        listViewMyMissions.removeFooterView(footer);
                    }
                } else {
                    // Errors show a dialog and leave the list and footer as they were.
                    uiUtils.showErrorDialog(error);
                }
            }
        });
    }

    private void enablePages(int total) {
        // The footer is attached only once and is not selectable. Later calls refresh its text and
        // replace its click listener.
        if (listViewMyMissions.getFooterViewsCount() == 0) {
            listViewMyMissions.addFooterView(footer, null, false);
        }

        TextView text1 = (TextView) footer.findViewById(R.id.textViewText);
        TextView text2 = (TextView) footer.findViewById(R.id.textViewText2);

        // For example, the footer reads "Mostrando 20 misiones de 30".
        text1.setText("Mostrando " + total + " misiones de " + totalMissions);
        text2.setText(activity.getResources().getString(R.string.show_more));

        LinearLayout ll = (LinearLayout) footer.findViewById(R.id.linearLayoutBackground);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap requests the next page from the current list size unless one is pending.
                if (!loadingPage) {
                    getMissions();
                }
            }
        });
    }

    private void setListAdapter() {
        // A reload after an empty page fills the list again, so the opaque empty view goes away.
        linearLayoutEmpty.setVisibility(View.INVISIBLE);
        // A new adapter is created over the current list each time and wrapped so rows animate in
        // from the bottom. setAbsListView gives the wrapper the list it animates.
        adapter = new MyMissionsListAdapter(activity, missions);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(listViewMyMissions);
        listViewMyMissions.setAdapter(swingBottomInAnimationAdapter);

        listViewMyMissions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Mission mission = adapter.getItem(position);
                // The state is read from the tapped mission itself, so a null item would fail here
                // before goMissionDetails can show its toast.
                goMissionDetails(mission, mission.getState());
            }
        });
    }

    private void validateImageError() {
        // Stored image errors are read again from shared preferences on every call.
        ArrayList<ImageError> imagesError = new SharedPreferencesManager().getImagesError(activity);

        for (int i = 0; i < imagesError.size(); i++) {
            for (int j = 0; j < missions.size(); j++) {
                // Only the first mission with a matching id gets the stored error, because break
                // ends the inner search. Stored errors with no matching mission are left
                // unattached.
                if (imagesError.get(i).getMissionId().equals(missions.get(j).getId())) {
                    missions.get(j).setImageError(imagesError.get(i));
                    break;
                }
            }
        }
    }

    private void releaseMissionsErrors(String missionId) {
        // Clears the image error of the first mission whose id equals missionId. An id with no
        // match changes nothing.
        for (int i = 0; i < missions.size(); i++) {
            if (missions.get(i).getId().equals(missionId)) {
                missions.get(i).setImageError(null);
                break;
            }
        }
    }

    private void missionSucces() {
        // The dialog has only a positive button, labelled Aceptar, and no negative or neutral
        // buttons.
        DialogConfig dialog = new DialogConfig(activity);
        dialog.setPositiveButton(true);
        dialog.setNegativeButton(false);
        dialog.setNeutralButton(false);
        dialog.setTitle("¡Excelente!");
        dialog.setMessage("Se han enviado todos los archivos de esta misión");
        dialog.setTextPositiveButton("Aceptar");

        // Every listener callback is empty, so pressing the button or cancelling the dialog
        // triggers nothing further here.
        uiUtils.createDialogListener(dialog, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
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

    private void goMissionDetails(Mission mission, String state) {
        if (mission != null) {
            // Taken or started missions open the details screen. Approved or disapproved missions
            // open the feedback screen with a title and the aproved flag. Other states do nothing.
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
            // A null mission only produces a short generic error toast.
            Toast.makeText(activity, "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
        }
    }

    public void updateAdapter(Location location) {
        if (missions != null) {
            for (int i = 0; i < missions.size(); i++) {
                // Missions with latitude 0, or in any state other than taken, started or
                // collecting_stakeholders, keep their previous distance.
                if (missions.get(i).getAddress().getLatitude() != 0) {
                    if (missions.get(i).getState().equals("taken") || missions.get(i).getState().equals("started") || missions.get(i).getState().equals("collecting_stakeholders")) {
                        Location locationMission = new Location("");
                        locationMission.setLatitude(missions.get(i).getAddress().getLatitude());
                        locationMission.setLongitude(missions.get(i).getAddress().getLongitude());
                        // Metres become kilometres here, so 1200 m becomes 1.2.
                        float distance = location.distanceTo(locationMission) / 1000;
                        missions.get(i).setDistance(distance);
                    }
                }
            }

            // Distances are set in place without re-sorting, so row order stays as the server
            // returned it.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The body is empty, so location updates from the host change nothing here.
     */
    @Override
    public void onResumeFragment(Location location) {

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Page 1 is requested only while totalMissions is 0, so it is reset to reload the list.
        if (requestCode == 7000 && resultCode == Activity.RESULT_OK) {
            // Clearing totalMissions makes the next getMissions call replace the list with page 1.
            totalMissions = 0;
            getMissions();
        }
    }

    /**
     * Nothing needs to stop or be saved when the host pauses this fragment.
     */
    @Override
    public void onPauseFragment() {

    }
}
