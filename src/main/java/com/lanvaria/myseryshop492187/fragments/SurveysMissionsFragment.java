/*
 * Lists survey campaigns for a missions tab and opens a campaign's detail screen when a row is
 * tapped. Once the host activity exists, it logs a tracking event, binds its views and loads all
 * campaigns from the Rocketpin singleton. getSurveyCampains then narrows them by the user's saved
 * filters, by type and by availability, and setListAdapter sorts what is left and shows it with a
 * swing-in animation, or shows an empty-state picture. A filter change repeats the whole load, so
 * the list follows the current saved filters.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.SurveyCampainListAdapter;
import com.lanvaria.myseryshop492187.interfaces.FragmentLocationLifeCycle;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class SurveysMissionsFragment extends Fragment implements FragmentLocationLifeCycle {

    private View rootView;
    /**
     * Last accepted location; stays null until onResumeFragment receives a non-null fix.
     */
    private Location bestLocation = null;
    private Activity activity;
    private SharedMethods sharedMethods;

    private LinearLayout linearLayoutEmpty;
    private ListView listViewSurveyCampains;
    private ArrayList<Campain> campains;
    private SurveyCampainListAdapter adapter;
    private ImageView imageViewEmpty;


    public SurveysMissionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_survey_missions_list,
                container, false);

        return rootView;
    }

    private void setTranslucentStatus() {

        if (Build.VERSION.SDK_INT >= 19) {
            View linearLayoutBackground = rootView.findViewById(R.id.linearLayoutBackground);
            SharedMethods sharedMethods = new SharedMethods(getActivity());

            linearLayoutBackground.setPadding(0, 0, 0, sharedMethods.getSoftbuttonsbarHeight());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        initUI();
        // initUI must run first, since getCampains goes straight into setListAdapter, which needs
        // the bound list and empty-state views.
        getCampains();
    }

    private void getCampains() {
        campains = Rocketpin.getInstance().getCampains(activity);
        setListAdapter();
    }

    /**
     * Builds the visible list in three tests: each campaign must pass Rocketpin's isAddCampains
     * check against the saved filters, have type exactly "survey", and be either always available
     * or not tied. For example, a tied survey that is always available is kept, while a tied one
     * that is not always available is dropped.
     */
    private ArrayList<Campain> getSurveyCampains() {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        // Saved filters are read once per rebuild and shared by every isAddCampains call in the
        // loop.
        ArrayList<Campain> campainsFiltred = sharedPreferencesManager.getSavedCampainsFilters(activity);
        ArrayList<Campain> surveysCampain = new ArrayList<>();

        for (int i = 0; i < campains.size(); i++) {

            boolean addCampain = Rocketpin.getInstance().isAddCampains(activity, campains.get(i).getId(), campainsFiltred);

            if (addCampain) {
                if (campains.get(i).getType().equals("survey")) {

                    if (campains.get(i).isAlwayAvailable()) {
                        surveysCampain.add(campains.get(i));
                    } else if (!campains.get(i).isTied()) {
                        surveysCampain.add(campains.get(i));
                    }
                }
            }


        }

        return surveysCampain;

    }

    private void setListAdapter() {

        ArrayList<Campain> surveyCampains = getSurveyCampains();

        if (surveyCampains.size() > 0) {
            linearLayoutEmpty.setVisibility(View.INVISIBLE);
            // Sorts by Campain's natural ordering before the adapter receives the list, so both
            // row order and click positions follow the sorted order.
            Collections.sort(surveyCampains);
            adapter = new SurveyCampainListAdapter(activity, surveyCampains);
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
            swingBottomInAnimationAdapter.setAbsListView(listViewSurveyCampains);
            listViewSurveyCampains.setAdapter(swingBottomInAnimationAdapter);

            listViewSurveyCampains.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The campaign is looked up by position on the inner adapter, which holds the
                    // same sorted list that the animated wrapper displays.
                    goMissionDetails(adapter.getItem(position), view);

                }
            });


        } else {

            // Clearing the adapter removes rows from an earlier load, for example when a filter
            // change leaves no surveys to show.
            listViewSurveyCampains.setAdapter(null);
            showEmpty();

        }


    }

    /**
     * Opens the detail screen for the tapped campaign. Above API 21 it animates nine views of the
     * tapped row into that screen as shared elements; otherwise it opens the screen without
     * options. In both cases it then tells the adapter to hide its showcase.
     */
    private void goMissionDetails(Campain campain, View view) {

        if (Build.VERSION.SDK_INT > 21) {

            View point = view.findViewById(R.id.textViewAmount2);
            View icon = view.findViewById(R.id.imageViewIcon);
            View level = view.findViewById(R.id.imageViewLevel);
            View time = view.findViewById(R.id.imageViewTime);
            View pts = view.findViewById(R.id.imageViewPts);
            View name = view.findViewById(R.id.TextViewName);
            View areaTxt = view.findViewById(R.id.textViewLATAM);
            View areaImg = view.findViewById(R.id.imageViewLATAM);
            View money = view.findViewById(R.id.imageViewMoney);

            // Shared-element transitions match views by transition name, so the detail screen must
            // use these same nine names; the name "4" is not used.
            icon.setTransitionName("1");
            point.setTransitionName("2");
            name.setTransitionName("3");
            level.setTransitionName("5");
            time.setTransitionName("6");
            pts.setTransitionName("7");
            areaTxt.setTransitionName("8");
            areaImg.setTransitionName("9");
            money.setTransitionName("10");

            Pair<View, String> p1 = Pair.create(icon, icon.getTransitionName());
            Pair<View, String> p2 = Pair.create(point, point.getTransitionName());
            Pair<View, String> p3 = Pair.create(name, name.getTransitionName());
            Pair<View, String> p5 = Pair.create(level, level.getTransitionName());
            Pair<View, String> p6 = Pair.create(time, time.getTransitionName());
            Pair<View, String> p7 = Pair.create(pts, pts.getTransitionName());
            Pair<View, String> p8 = Pair.create(areaTxt, areaTxt.getTransitionName());
            Pair<View, String> p9 = Pair.create(areaImg, areaImg.getTransitionName());
            Pair<View, String> p10 = Pair.create(money, money.getTransitionName());

            // Each pair links a row view to its transition name for the scene transition started
            // from this activity.
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(activity, p1, p2, p3, p5, p6, p7, p8, p9, p10);

            IntentManager.getInstance().goMissionDetails(activity, campain, options);
        } else {

            IntentManager.getInstance().goMissionDetails(activity, campain, null);
        }

        // Runs after navigation in both branches, with or without the transition.
        adapter.hideShowCase();
    }


    private void showEmpty() {
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        // The empty-missions vector is drawn as a 350 by 350 bitmap using the PrimaryScene style.
        imageViewEmpty.setImageBitmap(new SharedMethods(activity).getCustomVectorDrawable(R.drawable.empty_missions, 350, 350, R.style.PrimaryScene));
    }

    private void initUI() {
        linearLayoutEmpty = rootView.findViewById(R.id.linearLayoutEmpty);
        imageViewEmpty = rootView.findViewById(R.id.imageViewEmpty);
        listViewSurveyCampains = rootView.findViewById(R.id.listViewMissions);
    }

    @Override
    public void onFilterChange() {
        // Reloads and refilters the campaigns. Any exception, for example from a call before
        // onActivityCreated has bound the views, is dropped and the current list stays as it was.
        try {
            getCampains();
        } catch (Exception e) {

        }


    }

    @Override
    public void onResumeFragment(Location currentLocation) {

        if (currentLocation != null) {
            // A fix replaces the kept one if none is kept yet, if it lies more than 5 metres away,
            // or if it is more than 120000 ms newer; for example, a fix 10 metres away is taken
            // even if it is only one second newer.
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
