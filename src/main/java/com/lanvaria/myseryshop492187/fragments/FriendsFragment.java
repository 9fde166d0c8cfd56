/*
 * Shows the signed-in user's friends from the Facebook Graph API in a vertical list.
 * onActivityCreated pads the background above the soft button bar, finds the list and progress
 * bar, then starts one asynchronous request for the user's friends edge. The callback hides the
 * progress bar, turns each returned entry into a User holding a name and a picture URL, and hands
 * the list to a FriendsRecyclerAdapter. Without a current access token no request is made and an
 * error toast is shown instead. Swipe refresh and the lifecycle callbacks do no work.
 */
package com.lanvaria.myseryshop492187.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.FriendsRecyclerAdapter;
import com.lanvaria.myseryshop492187.interfaces.FragmentLifeCycle;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

import org.json.JSONArray;

public class FriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FragmentLifeCycle {
    private View rootView;
    private Activity activity;
    private DynamicsTexts dynamicsTexts;

    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter adapter;

    public FriendsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friends_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        dynamicsTexts = new DynamicsTexts(activity);
        setTranslucentStatus();
        initUI();
        getFriends();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * On API 19 and up, adds bottom padding equal to the soft buttons bar height so content is not
     * covered by it; getView is non-null here because onActivityCreated runs after onCreateView
     * returned rootView.
     */
    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= 19) {
            View linearLayout = getView().findViewById(R.id.linearLayoutBackground);
            int softBarHeight = new SharedMethods(getActivity()).getSoftbuttonsbarHeight();
            linearLayout.setPadding(0, 0, 0, softBarHeight);
        }
    }

    private void initUI() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

    private void getFriends() {
        // Null when no Facebook login session exists; the else branch then ends the loading state
        // without sending a request.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    accessToken,
                    "/" + accessToken.getUserId() + "/" + "friends",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // Hidden first so the spinner stops on success, on a parse failure and
                            // on a Graph error alike.
                            progressBar.setVisibility(View.GONE);
                            if (response.getError() == null) {
                                Log.e("Friends success", response.toString());
                                ArrayList<User> userArrayList = new ArrayList<>();
                                try {
                                    // Throws if the body has no "data" array, which the catch
                                    // below reports the same way as a bad entry.
                                    JSONArray array = response.getJSONObject().getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        User user = new User();
                                        user.setFullName(array.getJSONObject(i).getString("name"));
                                        // The picture address is built from each friend's id with
                                        // the large size; no image is fetched here, the adapter
                                        // receives only the text.
                                        user.setImageUrl("https://graph.facebook.com/"
                                                + array.getJSONObject(i).getString("id")
                                                + "/picture?type=large");
                                        userArrayList.add(user);
                                    }
                                    // The adapter is set only after every entry has parsed. One
                                    // bad entry throws into the catch, which logs and shows a
                                    // message, and no list is shown.
                                    // An empty "data" array yields an empty list.
                                    setListAdapter(userArrayList);
                                } catch (Exception e) {
                                    Log.e("Friends Error", "Error al conectar con facebook", e);
                                    Toast.makeText(activity,
                                            "Error al conectar con facebook",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity,
                                        "Error al conectar con facebook",
                                        Toast.LENGTH_SHORT).show();
                                Log.e("Friends Error", "Error al conectar con facebook");
                            }
                        }
                    });
            // Returns at once; the progress bar stays visible until the callback above runs.
            request.executeAsync();
        } else {
            Log.e("Friends Error", "Error al conectar facebook");
            Toast.makeText(activity,
                    "Error al conectar facebook",
                    Toast.LENGTH_SHORT).show();
            // Also hidden here, since no callback will run to hide it when no request was made.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a fresh layout manager and adapter on each call, replacing any earlier list; fixed
     * size tells the RecyclerView that adapter changes do not alter its own size.
     */
    private void setListAdapter(ArrayList<User> userArrayList) {
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new FriendsRecyclerAdapter(activity, userArrayList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Pulling to refresh triggers no reload; friends are fetched once, from onActivityCreated.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onFragmentResult(int id, int result, Intent data) {

    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }
}
