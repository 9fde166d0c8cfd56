/*
 * Shows a map with a suggested driving route through nearby missions. Once the map is ready, the
 * device's last location (or the user's commune when there is none) centres the camera; a real
 * location also triggers a mission fetch. Fetched missions are chained nearest-first into
 * missionsWaypoints, summed into routeDetails, marked on the map and sent to GetDirectionsThread.
 * When that returns, the route line is drawn and the header and preview panels fade in. Tapping a
 * marker's info window drops that mission and rebuilds the route. Choosing a new point on the map
 * clears everything and fetches missions around that point.
 */
package com.lanvaria.myseryshop492187.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.Position;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.RouteDetails;
import com.lanvaria.myseryshop492187.network.GetDirectionsThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class RoutesActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap map;
    private Activity activity;
    /**
     * The single route line on the map; clearMap removes it and resets the field to null.
     */
    private Polyline polyline = null;
    private GetDirectionsThread getDirectionsThread;
    /**
     * Missions in visiting order, with the first as origin and the last as destination; it holds
     * at most 24 entries.
     */
    private ArrayList<Mission> missionsWaypoints;

    /**
     * Copied from intent extras by getData, with 0 as the default.
     */
    private double lat;
    private double lng;
    private String addressName;


    private LinearLayout linearLayoutHeader;
    private LinearLayout linearLayoutPreview;
    private LinearLayout linearLayoutAddress;
    /**
     * Replaced whenever the waypoints are recalculated; UpdateView reads it once a route is drawn.
     */
    private RouteDetails routeDetails;
    private TextView textViewFrom;
    private TextView textViewTotalAmount;
    private TextView textViewDestinationAddress;

    private SharedMethods sharedMethods;
    private UIUtils uiUtils;
    private MarshMallowPermission marshMallowPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_detail);

        activity = this;
        this.marshMallowPermission = new MarshMallowPermission(this);

        this.sharedMethods = new SharedMethods(activity);
        this.uiUtils = new UIUtils(activity);
        this.missionsWaypoints = new ArrayList<>();

        this.routeDetails = new RouteDetails();

        // Runs after setContentView because it looks up views to pad.
        setTranslucentStatus();
        initUI();
        // The map loads asynchronously, so onMapReady, not onCreate, starts the location and
        // mission flow.
        initMap();
        getData();
    }

    private void initUI() {

        this.textViewFrom = (TextView) findViewById(R.id.textViewFrom);
        this.textViewDestinationAddress = (TextView) findViewById(R.id.textViewDestinationAddress);
        this.linearLayoutAddress = (LinearLayout) findViewById(R.id.linearLayoutAddress);
        // Opens the map picker; the chosen point comes back through onActivityResult.
        this.linearLayoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.getInstance().goChooseOnMap(activity);
            }
        });
        this.textViewTotalAmount = (TextView) findViewById(R.id.textViewTotalAmount);

        this.linearLayoutHeader = (LinearLayout) findViewById(R.id.linearLayoutHeader);
        // The header and preview stay hidden until a route is drawn, when displayPreview shows
        // them.
        linearLayoutHeader.setVisibility(View.GONE);

        this.linearLayoutPreview = (LinearLayout) findViewById(R.id.linearLayoutPreview);
        linearLayoutPreview.setVisibility(View.GONE);
    }

    /**
     * Each panel fades from alpha 0 to 1. Any running animation is cancelled first, so a repeat
     * call restarts the fade instead of stacking on it.
     */
    private void displayPreview() {

        linearLayoutPreview.animate().cancel();
        linearLayoutPreview.setVisibility(View.VISIBLE);
        linearLayoutPreview.setAlpha(0f);
        linearLayoutPreview.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Fixes alpha at 1 once the fade ends.
                linearLayoutPreview.setAlpha(1f);
            }
        });

        linearLayoutHeader.animate().cancel();
        linearLayoutHeader.setVisibility(View.VISIBLE);
        linearLayoutHeader.setAlpha(0f);
        linearLayoutHeader.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                linearLayoutHeader.setAlpha(1f);
            }
        });
    }

    /**
     * On KitKat and newer the window draws behind the status and navigation bars. The background
     * is padded at the top by the status bar height and the bottom panel by the soft button bar
     * height, so content is not covered.
     */
    private void setTranslucentStatus() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            View relativeLayoutBackground = findViewById(R.id.relativeLayoutBackground);
            View linearLayoutBottom = findViewById(R.id.linearLayoutBottom);
            relativeLayoutBackground.setPadding(0, this.sharedMethods.getStatusBarHeight(), 0, 0);
            linearLayoutBottom.setPadding(0, 0, 0, this.sharedMethods.getSoftbuttonsbarHeight());

        }
    }

    private void initMap() {

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.map = googleMap;

        try {
            // Enabling the my-location layer throws a SecurityException when location permission
            // is missing; the exception is ignored so the rest of the setup still runs.
            googleMap.setMyLocationEnabled(true);
        } catch (Exception e) {
        }

        // Read up front so the fallback below can use it if the device has no last known location.
        final Commune commune = Rocketpin.getInstance().getUser(activity).getCommune();

        if (marshMallowPermission.checkPermissionForAGPS()) {

            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Only a real device location starts a mission fetch. The commune
                            // fallback just moves the camera, leaving the map empty until the user
                            // picks a point.
                            if (location != null) {
                                animateCameraByRadio(location);
                                getMissionsByAddress(location);
                            } else {
                                Location loc = new Location("");
                                loc.setLatitude(commune.getLat());
                                loc.setLongitude(commune.getLng());
                                animateCameraByRadio(loc);
                            }
                        }
                    });

        } else {
            // Without location permission the camera is left where it is and no missions are
            // loaded here.
            marshMallowPermission.requestPermissionForAGPS();
        }


        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));

            // setMapStyle returns false when the JSON cannot be parsed; the map then keeps its
            // default look.
            if (!success) {

                ErrorLog.getInstance().display("MapsActivityRaw Style parsing failed", null);
            }
        } catch (Resources.NotFoundException e) {
            ErrorLog.getInstance().display("MapsActivityRaw Can't find style", e);
        }


        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Jumps to zoom 18 without animation; it does nothing if the map is not ready yet or the
     * location is null.
     */
    private void animateCameraByRadio(Location location) {

        if (this.map != null && location != null) {

            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        }
    }

    /**
     * Adds one marker per mission, numbered in route order. For example, the second mission with
     * an amount of 2500 gets a title of "2.- $" plus 2500 as formatted by displayNumberFormat.
     * Each marker carries its Mission as its tag.
     */
    private void addPoints(final ArrayList<Mission> missions) {

        for (int i = 0; i < missions.size(); i++) {

            LatLng latLng = new LatLng(missions.get(i).getAddress().getLatitude(), missions.get(i).getAddress().getLongitude());
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.title((i + 1) + ".- $" + this.sharedMethods.displayNumberFormat((float) missions.get(i).getAmount()));
            options.icon(BitmapDescriptorFactory.fromBitmap(new SharedMethods(activity).getCustomVectorDrawable(R.drawable.ic_pin, 40, 40, R.style.AccentScene)));

            Marker marker = map.addMarker(options);
            marker.setTag(missions.get(i));

            // This listener applies to the whole map, so each pass replaces it with the same code;
            // the tapped marker's tag identifies which mission to act on.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                    Mission mission = (Mission) marker.getTag();

                    // Dropping the tapped mission and then clearing, recalculating and re-routing
                    // redraws the map with the remaining missions in their existing order.
                    missionsWaypoints.remove(mission);
                    clearMap();
                    calculeRouteDetails();
                    prepareRoute();
                }
            });
        }
    }

    /**
     * Does nothing if either endpoint is null. Otherwise a GetDirectionsThread fetches the route,
     * and its callback closes the progress dialog opened by getMissionsByAddress.
     */
    private void calculateRoute(LatLng origin, LatLng destination, String directionType, ArrayList<LatLng> waypoints) {

        if (origin != null && destination != null) {

            getDirectionsThread = new GetDirectionsThread(activity, origin, destination, directionType, waypoints, new OnFinishThreadListener() {

                @Override
                public void onFinish(RocketpinError error, Object object) {

                    uiUtils.dismissProgressDialog();

                    if (error.ifNotError()) {

                        ArrayList<LatLng> results = (ArrayList<LatLng>) object;
                        // Drawing, showing panels and updating texts happen only when the result
                        // has at least one point, which also keeps the bounds builder in
                        // drawPolyline from being empty.
                        if (results != null && results.size() > 0) {

                            drawPolyline(results, 0);
                            displayPreview();
                            UpdateView();
                        }
                    }
                }
            });

            getDirectionsThread.execute();
        }
    }

    /**
     * Clears markers and lines from the map, and also drops the saved polyline reference so it is
     * not reused later.
     */
    private void clearMap() {

        if (map != null) {
            map.clear();
        }

        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /**
     * Shows a progress dialog that closes in one of three ways: the directions callback, the
     * empty-waypoints check below, or the error branch.
     */
    private void getMissionsByAddress(final Location location) {

        uiUtils.showProgressDialog();

        new RocketpinAPI(activity).getMissionsByAddress(location.getLatitude(), location.getLongitude(), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {

                if (error.ifNotError()) {

                    // The order matters here: waypoints must be chained before the totals and
                    // endpoints are computed, and both before the route is requested.
                    calculeMissionsWaypoints((ArrayList<Mission>) object, location);
                    calculeRouteDetails();
                    prepareRoute();

                    // No route is requested without waypoints, so nothing else closes the dialog
                    if (missionsWaypoints.isEmpty()) {
                        uiUtils.dismissProgressDialog();
                    }

                } else {
                    uiUtils.dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Origin and destination are the first and last missions, and all missions, endpoints
     * included, are passed as waypoints. With no missions neither a route nor markers are added.
     */
    private void prepareRoute() {

        ArrayList<LatLng> waypoints = waypointsByMission(missionsWaypoints);

        if (missionsWaypoints.size() > 0) {

            LatLng origin = missionsWaypoints.get(0).getPosition();
            LatLng destination = missionsWaypoints.get(this.missionsWaypoints.size() - 1).getPosition();

            calculateRoute(origin, destination, "driving", waypoints);
            addPoints(missionsWaypoints);
        }
    }

    private ArrayList<LatLng> waypointsByMission(ArrayList<Mission> missions) {

        ArrayList<LatLng> waypoints = new ArrayList<>();
        for (int i = 0; i < missions.size(); i++) {
            waypoints.add(missions.get(i).getPosition());
        }

        return waypoints;
    }

    /**
     * Builds the route greedily: starting from the given location, it repeatedly takes the nearest
     * remaining mission, then moves the location to that mission's address. It stops at 24
     * missions, when the list runs out, or when nothing is within 10 km of the current point. Both
     * the passed list and the location are changed in place.
     */
    private void calculeMissionsWaypoints(ArrayList<Mission> missions, Location location) {

        this.missionsWaypoints = new ArrayList<>();

        while (missions.isEmpty() == false && this.missionsWaypoints.size() < 24) {

            Mission mission = this.calculateMissionNearest(missions, location);

            if (mission != null) {

                this.missionsWaypoints.add(mission);
                missions.remove(mission);

                location.setLatitude(mission.getAddress().getLatitude());
                location.setLongitude(mission.getAddress().getLongitude());

            } else {
                break;
            }
        }
    }

    /**
     * A new RouteDetails is created each time so that removed missions leave no old totals behind;
     * with no waypoints it keeps its defaults.
     */
    private void calculeRouteDetails() {

        this.routeDetails = new RouteDetails();

        if (this.missionsWaypoints.isEmpty() == false) {

            int totalAmount = 0;

            for (int i = 0; i < this.missionsWaypoints.size(); i++) {
                // Sums the amounts in route order; for example, missions of 1500 and 2500 give
                // 4000. The from and to names are then taken from the first and last missions.
                totalAmount += this.missionsWaypoints.get(i).getAmount();
            }

            this.routeDetails.setTotalAmount(totalAmount);
            this.routeDetails.setFrom(this.missionsWaypoints.get(0).getAddress().getName());
            this.routeDetails.setTo(this.missionsWaypoints.get(missionsWaypoints.size() - 1).getAddress().getName());
        }
    }

    private void UpdateView() {

        this.textViewTotalAmount.setText(this.sharedMethods.displayNumberFormat(Float.valueOf(routeDetails.getTotalAmount())));
        this.textViewFrom.setText(this.routeDetails.getFrom());
        this.textViewDestinationAddress.setText(this.routeDetails.getTo());
    }

    /**
     * Returns the mission closest to location, measured in kilometres, but only if it is under 10
     * km away. For example, with distances of 3.2 km and 12 km it returns the first mission; with
     * only 12 km it returns null. An empty list also returns null, because missionNearest is never
     * set.
     */
    private Mission calculateMissionNearest(ArrayList<Mission> missions, Location location) {

        float distance = -1;
        Mission missionNearest = null;

        for (int i = 0; i < missions.size(); i++) {

            Location target = new Location("");
            target.setLatitude(missions.get(i).getAddress().getLatitude());
            target.setLongitude(missions.get(i).getAddress().getLongitude());
            float distanceTmp = location.distanceTo(target);

            distanceTmp = distanceTmp / 1000;

            // A distance of -1 marks that no candidate has been seen yet, so the first mission is
            // always taken as the starting best.
            if (distance >= 0) {

                if (distanceTmp < distance) {

                    distance = distanceTmp;
                    missionNearest = missions.get(i);
                }

            } else {

                distance = distanceTmp;
                missionNearest = missions.get(i);
            }
        }

        if (distance < 10) {
            return missionNearest;
        } else {
            return null;
        }
    }

    /**
     * Type 0 draws the main route, 10 px wide in the accent colour; any other type draws a 4 px
     * line in the secondary text colour. After drawing, the camera animates to fit every point,
     * with 100 px padding.
     */
    private void drawPolyline(List<LatLng> listLatLng, int type) {

        PolylineOptions options;

        if (type == 0) {

            options = new PolylineOptions().width(10).color(getResources().getColor(R.color.accent)).geodesic(true).clickable(true);
        } else {

            options = new PolylineOptions().width(4).color(getResources().getColor(R.color.secondary_text)).geodesic(true).clickable(true);
        }

        options.addAll(listLatLng);
        polyline = map.addPolyline(options);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : listLatLng) {
            builder.include(latLng);
        }

        // LatLngBounds.Builder.build() throws if no point was included, so listLatLng must not be
        // empty.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
        map.animateCamera(cu);
    }

    private void getData() {

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {

            // Missing extras leave the fields at 0, 0 and null; a bundle without these keys gives
            // 0, 0 and "".
            this.lat = extras.getDouble("lat", 0);
            this.lng = extras.getDouble("lng", 0);
            this.addressName = extras.getString("addressName", "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the map picker is handled; other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == Cons.CHOOSE_ON_MAP_REQUEST) {

            String position = data.getExtras().getString("position", "");

            // The picker returns its point as a JSON Position string. Parsing errors and null
            // values are caught and logged, and the map is left unchanged.
            try {

                Gson gson = new Gson();
                Position _position = gson.fromJson(position, new TypeToken<Position>() {
                }.getType());

                Location location = new Location("");
                location.setLatitude(_position.getLat());
                location.setLongitude(_position.getLng());

                // Clearing first removes the old markers and route before missions around the new
                // point are fetched.
                clearMap();
                getMissionsByAddress(location);

            } catch (Exception e) {
                Log.e("error", e.getMessage());
            }
        }
    }
}
