/*
 * Shows a fixed list of five badges in a vertical RecyclerView. onCreateView inflates the layout,
 * and onActivityCreated then finds the views and attaches an adapter with badges built in code.
 * There is no loading, so the progress bar is hidden at once. The refresh and FragmentLifeCycle
 * callbacks do nothing.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.BadgesRecyclerAdapter;
import com.lanvaria.myseryshop492187.interfaces.FragmentLifeCycle;
import com.lanvaria.myseryshop492187.models.Badge;

import java.util.ArrayList;

public class BadgeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FragmentLifeCycle{
    private Activity activity;

    private View rootView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private BadgesRecyclerAdapter adapter;
    private LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept so initUI can look up views later; initUI must therefore run after
        // this.
        rootView = inflater.inflate(R.layout.fragment_badges_list, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        // initUI has to come first, since setListAdapter uses recyclerView and progressBar.
        initUI();
        setListAdapter();

    }
    private void initUI() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

    }


    private void setListAdapter() {
        progressBar.setVisibility(View.GONE);
        // The item list never changes after setup, so the RecyclerView can treat its size as
        // fixed.
        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new BadgesRecyclerAdapter(activity, getBagdes());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a new list on each call. Each Badge holds an icon resource, a title, a description
     * and a reward label.
     */
    private ArrayList<Badge> getBagdes(){
        ArrayList<Badge> badges = new ArrayList<>();

        badges.add(new Badge(R.drawable.ic_medal_latam, "Miembro LATAM Pass", "Acumula millas usando Taskmint", "+10 millas"));
        badges.add(new Badge(R.drawable.ic_medal_adgent_pro, "Agente Pro", "Reservado para los mejores Agentes.", "+20 millas"));
        badges.add(new Badge(R.drawable.ic_medal_50_missions, "Buen ritmo", "Has 50 misiones en el mes", "+100 millas"));
        badges.add(new Badge(R.drawable.ic_medal_100_missions, "Muy buen ritmo", "Has 100 misiones en el mes", "+200 millas"));
        badges.add(new Badge(R.drawable.ic_medal_copec, "COPEC", "Próximamente", "..."));

        return badges;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Pull-to-refresh has nothing to reload, because the badge list is static.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }
}
