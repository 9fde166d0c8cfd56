/*
 * Shows a ranking list whose first row is a podium header inflated from item_ranking_podium.
 * onActivityCreated pads the background for the soft buttons bar, and then initUI binds the
 * ListView and adds the header. setListAdapter wraps a RankingListAdapter over rankingArrayList in
 * a SwingBottomInAnimationAdapter so that rows animate in.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.RankingListAdapter;
import com.lanvaria.myseryshop492187.models.Ranking;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

public class RankingFragment extends Fragment {

    private View rootView;
    private Activity activity;
    private ListView listViewRanking;
    private RankingListAdapter adapter;

    private ArrayList<Ranking> rankingArrayList;


    public RankingFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ranking_list, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        rankingArrayList = new ArrayList<>();
        setTranslucentStatus();
        initUI();
        getRanking();

    }



    /**
     * On API 19 and up, bottom padding equal to the soft buttons bar height keeps the content
     * clear of that bar.
     */
    private void setTranslucentStatus(){
        // for android kitkat or newer
        if (Build.VERSION.SDK_INT >= 19) {
            View top = rootView.findViewById(R.id.linearLayoutBackground);
            top.setPadding(0, 0, 0,
                    new SharedMethods(getActivity()).getSoftbuttonsbarHeight());
        }


    }





    private void setListAdapter() {
        adapter = new RankingListAdapter(activity, rankingArrayList);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);

        // The animation adapter is given its list view before it is set as the list's adapter,
        // because it needs the view to run its row animations.
        animationAdapter.setAbsListView(listViewRanking);
        listViewRanking.setAdapter(animationAdapter);
    }




    private void initUI() {

        listViewRanking = (ListView) rootView.findViewById(R.id.listView);
        // Nested scrolling is turned on only above API 21, that is, from API 22 upward.
        if (Build.VERSION.SDK_INT > 21) {
            ViewCompat.setNestedScrollingEnabled(listViewRanking, true);
        }else{
            ViewCompat.setNestedScrollingEnabled(listViewRanking, false);
        }

        // header list view
        ViewGroup viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.item_ranking_podium,
                listViewRanking,false);
        // Passing false as isSelectable makes the podium header non-clickable. The header is added
        // here, before any adapter is set on the list.
        listViewRanking.addHeaderView(viewGroup, null, false);
    }



    private void getRanking() {
    }

}
