/*
 * Loads the podium and then the user ranking from RocketpinAPI, one call after the other, and
 * shows both in a RecyclerView through RankingRecyclerAdapter. getPodium's callback starts
 * getRankingUser, whose callback hides the progress bar and calls mergeRanking. mergeRanking
 * removes podium places from the ranking list, adds a position-0 entry, sorts both lists and
 * builds the adapter. podiumArrayList starts empty, so a failed podium call still leaves a list
 * that can be sorted.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.RankingRecyclerAdapter;
import com.lanvaria.myseryshop492187.models.Ranking;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;
import java.util.Collections;

public class RankingFragment2 extends Fragment {

    private View rootView;
    private Activity activity;

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar progressBar;
    private RocketpinAPI rocketpinAPI;

    /**
     * Null until the ranking call succeeds; mergeRanking replaces null with an empty list.
     */
    private ArrayList<Ranking> rankingArrayList;
    private ArrayList<Ranking> podiumArrayList;
    private SharedMethods sharedMethods;


    public RankingFragment2() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ranking_list2, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // A single API instance serves both sequential calls.
        rocketpinAPI = new RocketpinAPI(activity);
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        podiumArrayList = new ArrayList<>();
        setTranslucentStatus();
        initUI();
        getPodium();
    }



    private void getPodium() {
        rocketpinAPI.getPodium(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                // On a podium error the podium stays empty and the ranking is still requested, so
                // the progress bar is hidden and the list shown.
                if (error.ifNotError()) {
                    podiumArrayList = (ArrayList<Ranking>) object;
                }
                getRankingUser();
            }
        });
    }


    private void getRankingUser(){
        rocketpinAPI.getRanking(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                // Hidden on success and on failure alike, since mergeRanking builds the list in
                // both cases.
                progressBar.setVisibility(View.GONE);
                if (error.ifNotError()) {
                    rankingArrayList = (ArrayList<Ranking>) object;
                }
                mergeRanking();
            }
        });
    }


    /**
     * Only the first three entries, or fewer, are checked. The loop scans downward so that each
     * removal leaves the unvisited lower indices in place. For example, positions 1, 2, 3, 4 give
     * index 2, which removes 3, then 2, then 1, and leaves 4; with two entries the index is 1.
     */
    private void mergeRanking() {
        if (rankingArrayList!=null) {
            if (rankingArrayList.size()>0) {

                int index = 2;

                if (rankingArrayList.size() < 3)
                    index = rankingArrayList.size()-1;

                // drop the podium positions (1 to 3) from the first entries
                for (int i = index; i > -1; i--) {
                    // The test below 4 also removes any of these entries whose position is 0 or
                    // less.
                    if (rankingArrayList.get(i).getPosition() < 4){
                        try {
                            rankingArrayList.remove(i);
                        }catch (Exception ignored){
                        }
                    }
                }

            }

        }else{
            rankingArrayList = new ArrayList<>();
        }



        // add a placeholder entry at position 0
        Ranking ranking = new Ranking();
        ranking.setPosition(0);
        rankingArrayList.add(ranking);


        // Order data for position
        Collections.sort(rankingArrayList);
        Collections.sort(podiumArrayList);

        setListAdapter();
    }



    private void setTranslucentStatus(){
        // for android kitkat or newer
        if (Build.VERSION.SDK_INT >= 19) {
            View top = rootView.findViewById(R.id.linearLayoutBackground);
            top.setPadding(0, 0, 0,
                    new SharedMethods(getActivity()).getSoftbuttonsbarHeight());
        }


    }



    private void setListAdapter(){
        // Each call builds a new LinearLayoutManager and RankingRecyclerAdapter, handing the
        // adapter both the ranking list and the podium list.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        adapter = new RankingRecyclerAdapter(activity,rankingArrayList,podiumArrayList);
        recyclerView.setAdapter(adapter);
    }



    /**
     * Binds views only; the adapter is set after both network calls have finished.
     */
    private void initUI() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

}
