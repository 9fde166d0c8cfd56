/*
 * Backs a profile timeline tab. It inflates its layout, binds the swipe-to-refresh container,
 * background and list views, and registers itself as the refresh listener. The refresh, resume and
 * result callbacks have empty bodies, and pausing only stops a running refresh spinner. When
 * attached, it keeps the host activity as a ProfileComunicator if the host implements that
 * interface.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.profile.ProfileComunicator;
import com.lanvaria.myseryshop492187.interfaces.FragmentLifeCycle;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;

public class TimeLineFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, FragmentLifeCycle {

    private View rootView;
    private Context context;
    private ProfileComunicator comunicator;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout linearLayoutBackground;
    private ListView listViewTimeLine;
    private DynamicsTexts dynamicsTexts;
    private LinearLayout linearLayoutEmptyTimeLine;

    public TimeLineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_time_line, container,
                false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        dynamicsTexts = new DynamicsTexts(context);

        initUI();
    }

    private void initUI() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        linearLayoutBackground = rootView.findViewById(R.id.linearLayoutBackground);
        listViewTimeLine = rootView.findViewById(R.id.listViewTimeLine);
        // Registers this fragment so that a pull-down gesture calls onRefresh, whose body is
        // empty.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResumeFragment() {
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Keeps the host as a ProfileComunicator when it implements that interface; otherwise
            // the cast failure is caught and comunicator stays null.
            comunicator = (ProfileComunicator) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onPauseFragment() {
        // The null check covers a pause that arrives before initUI has bound the layout; otherwise
        // any running refresh spinner is stopped.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }
}
