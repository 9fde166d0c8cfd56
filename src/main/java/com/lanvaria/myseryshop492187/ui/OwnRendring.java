package com.lanvaria.myseryshop492187.ui;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

/**
 * Cluster renderer of the home map. Each mission's pin gets the same icon HomeActivity gives an
 * unselected pin: disabled for a pro mission when the user is not pro, accent for a prioritary
 * one, the default pin otherwise.
 */
public class OwnRendring extends DefaultClusterRenderer<Mission> {

    private Activity activity;

    public OwnRendring(Activity activity, GoogleMap map, ClusterManager<Mission> clusterManager) {
        super(activity, map, clusterManager);
        this.activity = activity;
    }

    @Override
    protected void onBeforeClusterItemRendered(Mission mission, MarkerOptions markerOptions) {
        if (!Rocketpin.getInstance().getUser(activity).isProAgent() && mission.isProAgent()) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(new SharedMethods(activity).getCustomVectorDrawable(
                    R.drawable.ic_pin, 40, 40, R.style.DisabledScene)));
        } else if (mission.isPrioritary()) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(new SharedMethods(activity).getCustomVectorDrawable(
                    R.drawable.ic_pin, 40, 40, R.style.AccentLogo)));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Rocketpin.getInstance().getPinMarkerBitmap(activity)));
        }
    }
}
