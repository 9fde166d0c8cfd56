/*
 * Lists the scout-type campaigns for a missions tab. Once the host activity exists, it logs a
 * tracking event and binds the empty-state and list views. It then fetches all campaigns from the
 * Rocketpin singleton and keeps those of type "scout", showing them in a list with a swing-in
 * animation or, if there are none, showing an empty-state picture. The host also feeds it
 * locations through FragmentLocationLifeCycle, and it keeps the latest fix that moved or aged
 * enough; the filter and pause callbacks have empty bodies.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.ScoutsCampainListAdapter;
import com.lanvaria.myseryshop492187.interfaces.FragmentLocationLifeCycle;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

public class ScoutsMissionsFragment extends Fragment implements FragmentLocationLifeCycle {

    private View rootView;
    /**
     * Last accepted location; stays null until onResumeFragment receives a non-null fix.
     */
    private Location bestLocation = null;
    private Activity activity;
    private SharedMethods sharedMethods;

    private LinearLayout linearLayoutEmpty;
    private ListView listViewScoutCampains;
    private ArrayList<Campain> campains;
    private ScoutsCampainListAdapter adapter;
    private ImageView imageViewEmpty;

    public ScoutsMissionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scout_missions_list,
                container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        // initUI must run before getCampains, because getCampains ends in setListAdapter, which
        // uses the views initUI looks up.
        initUI();
        getCampains();
    }

    private void setTranslucentStatus() {

        if (Build.VERSION.SDK_INT >= 19) {
            View linearLayoutBackground = rootView.findViewById(R.id.linearLayoutBackground);
            SharedMethods sharedMethods = new SharedMethods(getActivity());

            linearLayoutBackground.setPadding(0, 0, 0, sharedMethods.getSoftbuttonsbarHeight());
        }
    }

    private void showEmpty() {
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        imageViewEmpty.setImageBitmap(new SharedMethods(activity).getCustomVectorDrawable(R.drawable.empty_missions, 350, 350, R.style.PrimaryScene));
    }


    private void initUI() {
        linearLayoutEmpty = rootView.findViewById(R.id.linearLayoutEmpty);
        imageViewEmpty = rootView.findViewById(R.id.imageViewEmpty);
        listViewScoutCampains = rootView.findViewById(R.id.listViewMissions);
    }

    private void getCampains() {
        campains = Rocketpin.getInstance().getCampains(activity);
        setListAdapter();
    }


    /**
     * Keeps, in source order, the campaigns whose type equals "scout" exactly, so a campaign typed
     * "Scout" or "survey" is skipped; an empty source list gives an empty result.
     */
    private ArrayList<Campain> getScoutsCampains() {

        ArrayList<Campain> scoutsCampain = new ArrayList<>();

        for (int i = 0; i < campains.size(); i++) {

            if (campains.get(i).getType().equals("scout")) {
                scoutsCampain.add(campains.get(i));
            }


        }

        return scoutsCampain;

    }

    private void setListAdapter() {

        ArrayList<Campain> scoutsCampains = getScoutsCampains();

        // With no scout campaigns, the adapter is cleared so rows from an earlier load disappear,
        // and the empty-state view takes their place.
        if (scoutsCampains.size() > 0) {
            linearLayoutEmpty.setVisibility(View.INVISIBLE);
            adapter = new ScoutsCampainListAdapter(activity, scoutsCampains);
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
            // The animation wrapper is given the list view before it becomes the list's adapter,
            // so it can animate rows as they appear.
            swingBottomInAnimationAdapter.setAbsListView(listViewScoutCampains);
            listViewScoutCampains.setAdapter(swingBottomInAnimationAdapter);
        } else {
            listViewScoutCampains.setAdapter(null);
            showEmpty();
        }
    }

    @Override
    public void onFilterChange() {

    }

    @Override
    public void onResumeFragment(Location currentLocation) {

        if (currentLocation != null) {
            // A fix replaces the kept one if none is kept yet, if it lies more than 5 metres away,
            // or if it is more than 120000 ms (two minutes) newer; for example, a fix 3 metres off
            // and 60 seconds newer is ignored.
            if (bestLocation == null
                    || currentLocation.distanceTo(bestLocation) > 5
                    || currentLocation.getTime() - bestLocation.getTime() > 1000 * 60 * 2) {
                try {
                    bestLocation = currentLocation;
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onPauseFragment() {

    }

}
