/*
 * Lists missions grouped by campaign, with distances updated from the device location.
 * onActivityCreated finds the views and requests missions from the Rocketpin singleton, passing
 * bestLocation, which is null on the first load. The result is grouped with
 * calculateMissionsByCampains and shown through an animated adapter, or as an empty-state image
 * when no group is left. The host later calls onResumeFragment with a location: it either reloads
 * everything when the singleton asks for it or passes the new location to the adapter.
 * onFilterChange reloads the missions.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.MissionsCampainListAdapter;
import com.lanvaria.myseryshop492187.interfaces.FragmentLocationLifeCycle;
import com.lanvaria.myseryshop492187.models.MissionsByCampain;
import com.lanvaria.myseryshop492187.utils.OnFinishListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

public class HomeListFragment extends Fragment implements FragmentLocationLifeCycle {
    private View rootView;
    private Activity activity;
    private SharedMethods sharedMethods;

    private LinearLayout linearLayoutEmpty;
    private ImageView imageViewEmpty;
    private MissionsCampainListAdapter adapter;
    private ArrayList<MissionsByCampain> missionsByCampainArrayList;
    /**
     * Last accepted location; replaced only when a new fix moves over 50 m, and passed to every
     * mission request and to each new adapter.
     */
    private Location bestLocation = null;
    private ListView listViewMissions;

    public HomeListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        // Starts empty so size checks work before the first reply arrives.
        missionsByCampainArrayList = new ArrayList<MissionsByCampain>();
        initUI();
        getMissions();
    }

    private void initUI() {
        linearLayoutEmpty = (LinearLayout) rootView.findViewById(R.id.linearLayoutEmpty);
        imageViewEmpty = (ImageView) rootView.findViewById(R.id.imageViewEmpty);
        listViewMissions = (ListView) rootView.findViewById(R.id.listViewMissions);
    }

    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= 19) {
            View linearLayout = rootView.findViewById(R.id.linearLayoutBackground);
            int softBarHeight = new SharedMethods(getActivity()).getSoftbuttonsbarHeight();
            linearLayout.setPadding(0, 0, 0, softBarHeight);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getMissions() {
        Rocketpin.getInstance().getMissions(bestLocation, activity, new OnFinishListener() {
            @Override
            public void onFinish(Object object) {
                // A null result is ignored: whatever list or empty state is on screen stays there.
                ArrayList missions = (ArrayList) object;
                if (missions != null) {
                    // Grouping replaces the whole list, so a reload discards the earlier groups.
                    missionsByCampainArrayList = Rocketpin.getInstance().calculateMissionsByCampains(activity, missions);
                    if (missionsByCampainArrayList.size() == 0) {
                        showEmpty();
                    } else {
                        try {
                            setListAdapter();
                        } catch (Exception e) {
                            Log.e("HomeListFragment", "Could not show the mission list", e);
                            showEmpty();
                        }
                    }
                }
            }
        });
    }

    private void showEmpty() {
        // The adapter is cleared so no stale missions remain behind the empty view.
        listViewMissions.setAdapter(null);
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        // Draws the empty-missions vector at 350 by 350 using the PrimaryScene style.
        imageViewEmpty.setImageBitmap(
                new SharedMethods(activity).getCustomVectorDrawable(
                        R.drawable.empty_missions,
                        350,
                        350,
                        R.style.PrimaryScene));
    }

    private void setListAdapter() {
        if (missionsByCampainArrayList.size() > 0) {
            linearLayoutEmpty.setVisibility(View.INVISIBLE);
            adapter = new MissionsCampainListAdapter(activity, missionsByCampainArrayList);
            // The wrapper adds the swing-in animation and is given the list view it animates
            // before it is attached as that list's adapter.
            SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter);
            animAdapter.setAbsListView(listViewMissions);
            listViewMissions.setAdapter(animAdapter);

            // A reloaded list starts with distances from the last known location instead of
            // waiting for the next location update.
            if (bestLocation != null)
                adapter.updateLocation(bestLocation);
        } else
            showEmpty();
    }

    @Override
    public void onResumeFragment(Location location) {
        // When the singleton asks for a full refresh, missions are reloaded and the passed
        // location is not stored.
        if (Rocketpin.getInstance().refreshAllMissions()) {
            getMissions();
        } else {
            // Example: a fix 30 m from bestLocation is dropped, one 80 m away replaces it and
            // updates the adapter; before the first list exists adapter is null, so only
            // bestLocation is kept. Any exception is swallowed so a location update never breaks
            // the resume.
            try {
                // Only refresh distances when there is no known location yet or it moved more than 50 m
                if (location != null && (bestLocation == null || bestLocation.distanceTo(location) > 50)) {
                    bestLocation = location;
                    if (adapter != null)
                        adapter.updateLocation(location);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onFilterChange() {
        // activity is set only in onActivityCreated, so a filter change before then triggers no
        // request.
        if (activity != null)
            getMissions();
    }
}
