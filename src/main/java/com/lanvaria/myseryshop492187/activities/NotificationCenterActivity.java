/*
 * Shows the user's notification list, loading it once when the screen opens. onCreate sets up the
 * screen and then calls getNotifications. A progress dialog stays up while the API request runs.
 * When the request returns, the callback either shows an error dialog, reveals an empty-state
 * illustration, or fills the list through an animated adapter. The notifications field holds only
 * the most recent response.
 */
package com.lanvaria.myseryshop492187.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.NotificationCenterListAdapter;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.pushmessage.PushMessage;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

public class NotificationCenterActivity extends BaseActivity {

    private ArrayList<PushMessage> notifications;
    private ListView listViewNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center_list);

        // Starts as an empty list so the field is non-null before the request returns; the
        // response list replaces it later.
        this.notifications = new ArrayList<>();

        // initActivity() runs before the calls below that use the inherited activity and
        // sharedMethods fields.
        initActivity();
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        setActionBar(activity.getString(R.string.notification_center_title), 1);
        // The list view is looked up here, before the request starts, because the response
        // callback passes it to setListAdapter.
        initUI();

        getNotifications();
    }



    private void initUI() {
        this.listViewNotifications = (ListView) findViewById(R.id.listViewNotifications);
    }

    /**
     * Called only when the response holds at least one notification.
     */
    private void setListAdapter() {

        NotificationCenterListAdapter adapter = new NotificationCenterListAdapter(activity, this.notifications);
        // The base adapter is wrapped so that rows swing in from the bottom as they appear.
        SwingBottomInAnimationAdapter alphaInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        // Gives the animation wrapper the list view it animates before the wrapper becomes the
        // list's adapter.
        alphaInAnimationAdapter.setAbsListView(this.listViewNotifications);

        this.listViewNotifications.setAdapter(alphaInAnimationAdapter);
        this.listViewNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Called in place of setListAdapter when the server returns zero notifications, so the list
     * stays without an adapter.
     */
    private void emptyLayout() {

        LinearLayout linearLayoutEmpty = (LinearLayout) findViewById(R.id.linearLayoutEmpty);
        ImageView imageViewEmpty = (ImageView) findViewById(R.id.imageViewEmpty);

        linearLayoutEmpty.setVisibility(View.VISIBLE);
        // Renders the empty-state vector as a 350 by 350 bitmap using the PrimaryScene style.
        imageViewEmpty.setImageBitmap(new SharedMethods(this.activity).getCustomVectorDrawable(R.drawable.empty_missions, 350, 350, R.style.PrimaryScene));
    }

    private void getNotifications() {

        getUiUtils().showProgressDialog();

        new RocketpinAPI(activity).getNotifications(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {

                // The dialog is dismissed before branching, so it closes on success, on an empty
                // result and on an error alike.
                getUiUtils().dismissProgressDialog();

                if (error.ifNotError()) {

                    // On success the payload object is cast to the notification list; it is not
                    // checked for null.
                    notifications = (ArrayList<PushMessage>) object;
                    if (notifications.isEmpty()) {
                        emptyLayout();
                    } else {
                        setListAdapter();
                    }

                } else {
                    getUiUtils().showErrorDialog(error);
                }
            }
        });
    }


}
