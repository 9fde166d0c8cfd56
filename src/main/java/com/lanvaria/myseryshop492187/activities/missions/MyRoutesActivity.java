/*
 * Shows a set of missions on a map and draws one driving route from the device's first location
 * fix through all of them. The missions arrive as a JSON list in the launch intent and are parsed
 * in onCreate, while the map loads asynchronously. Once the map is ready, the first location
 * update sorts the missions by distance, puts a marker on each and starts calculateRoute.
 * calculateRoute splits long waypoint lists into chained direction requests and draws each
 * finished leg as a polyline. The progress dialog opened while reading the intent closes after the
 * last leg, on a failed or empty request, or when fewer than two missions arrive.
 */
package com.lanvaria.myseryshop492187.activities.missions;

import android.app.Activity;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.comparator.MissionDistanceComparator;
import com.lanvaria.myseryshop492187.network.GetDirectionsThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyRoutesActivity extends AppCompatActivity implements OnMapReadyCallback {
    //MAIN
    private Activity activity;
    private UIUtils uiUtils;
    private SharedMethods sharedMethods;
    //COMPONENTS
    private GoogleMap map;
    private Toolbar toolbar;
    private GetDirectionsThread getDirectionsThread;
    //VARIABLES
    private ArrayList<Mission> missions;
    /**
     * Holds the first location fix; once it is set, later location updates are ignored, so the
     * route is requested only once per activity instance.
     */
    private Location theLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_routes);
        activity = this;
        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        // Starts empty so the location listener can check missions before getData replaces it with
        // the parsed list.
        missions = new ArrayList<>();
        setActionBar();
        setTranslucentStatus();
        initMap();
        // The route is started only by a location update in onMapReady's listener, and that
        // listener reads the missions parsed here.
        getData();
    }

    private void getData() {
        // getData closes this dialog itself when fewer than two missions arrive; otherwise
        // calculateRoute's callbacks close it.
        uiUtils.showProgressDialog();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is expected to be a JSON array of Mission objects; a missing key yields
            // the empty default and the parse is skipped.
            String json = bundle.getString("missions", "");
            if (json.length() > 0) {
                try {
                    missions = new Gson().fromJson(json, new TypeToken<ArrayList<Mission>>() {
                    }.getType());
                    // With 0 or 1 missions there is nothing to route between, so the screen
                    // closes.
                    if (missions.size() < 2) {
                        uiUtils.dismissProgressDialog();
                        finish();
                    }
                } catch (Exception e) {
                    //ocurrio un problema con el archivo json
                }
            }
        }
    }

    public void setActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setSubtitle(null);
        getSupportActionBar().setElevation(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home/Up behaves like the system back button and closes this screen.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            // FLAG_LAYOUT_NO_LIMITS lets the window draw under the status bar, so the toolbar
            // container is padded down by the status bar height below to keep it uncovered.
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            //make fully Android Transparent Status bar
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            findViewById(R.id.linearLayoutToolbar).setPadding(0, sharedMethods.getStatusBarHeight(), 0, 0);
        }
    }


    private void initMap() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Requests one leg from ori to dest through wayPoints, with at most 23 waypoints per request.
     * With 30 waypoints (indices 0–29), the first request uses indices 0–22 and ends at index 22.
     * Indices 22–29 (8 points) become the leftover list, and after that leg succeeds the method
     * calls itself from point 22 to point 29 with those 8, which fit in one request. A null ori or
     * dest sends no request.
     */
    private void calculateRoute(LatLng ori, LatLng dest, final String tipoTransporte, final ArrayList<LatLng> wayPoints) {
        final ArrayList<LatLng> newWaypoints = new ArrayList<>();
        if (ori != null && dest != null) {
            //PROCESO DE LLAMADA RECURSIVA: LOS PUNTOS RESTANTES SE TRAZAN EN UNA NUEVA CONSULTA
            ArrayList<LatLng> legWaypoints = wayPoints;
            if (wayPoints.size() > 23) {
                legWaypoints = new ArrayList<>(wayPoints.subList(0, 23));
                // Starts at 22, not 23, so the split point is both the end of this leg and the
                // first waypoint of the next leg.
                for (int i = 22;
                     i < wayPoints.size(); i++) {
                    newWaypoints.add(wayPoints.get(i));
                }
                dest = wayPoints.get(22);
            }
            // Copied into a final local because the anonymous listener needs it as the next leg's
            // origin.
            final LatLng finalDest = dest;
            getDirectionsThread = new GetDirectionsThread(activity,
                    ori, dest, tipoTransporte, legWaypoints, new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError error, Object result) {
                    // Only this branch continues the chain; an error or a null route stops it,
                    // leaving the legs already drawn on the map.
                    if (error.ifNotError()) {
                        ArrayList<LatLng> route = (ArrayList<LatLng>) result;
                        if (route != null) {
                            if (route.size() > 0) {
                                // Every leg is drawn in the thick main style and moves the camera
                                // to its own bounds, so when the chain ends the camera frames the
                                // last leg.
                                drawPolyline(route, 0);
                            }
                            // On success, the progress dialog is dismissed only after the last leg,
                            // which has no leftover points.
                            if (newWaypoints.size() > 0) {
                                //CONTINUAMOS RECURCIVIDAD
                                calculateRoute(finalDest, newWaypoints.get(newWaypoints.size() - 1), tipoTransporte, newWaypoints);
                            } else {
                                //HEMOS TERMINADO DE TRAZAR LA RUTA
                                uiUtils.dismissProgressDialog();
                            }
                        } else {
                            uiUtils.dismissProgressDialog();
                        }
                    } else {
                        uiUtils.dismissProgressDialog();
                    }
                }
            });
            // execute starts the request and the listener above does the rest, so this method
            // returns before any line is drawn.
            getDirectionsThread.execute();
        }
    }

    /**
     * Adds the route as a polyline and animates the camera to fit it. Index 0 gets a 10-pixel
     * accent line; any other index gets a 4-pixel line in the secondary_text colour.
     */
    private void drawPolyline(List<LatLng> ruta, int index) {
        PolylineOptions polylineOptions;
        if (index == 0) {
            polylineOptions = new PolylineOptions()
                    .width(10).color(getResources().getColor(R.color.accent))
                    .geodesic(true)
                    .clickable(true);
        } else {
            polylineOptions = new PolylineOptions()
                    .width(4).color(getResources().getColor(R.color.secondary_text))
                    .geodesic(true)
                    .clickable(true);
        }
        polylineOptions.addAll(ruta);
        map.addPolyline(polylineOptions);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng item : ruta) {
            builder.include(item);
        }
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included; the
        // only caller passes non-empty routes.
        LatLngBounds bounds = builder.build();
        int padding = 100; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        map.animateCamera(cu);
    }


    @SuppressWarnings({"ResourceType", "ObsoleteSdkInt"})
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        try {
            // Turns on the my-location layer. Without location permission the Maps SDK throws
            // SecurityException, which is swallowed here; the listener below relies on this layer
            // for its updates.
            googleMap.setMyLocationEnabled(true);
        } catch (Exception ex) {

        }
        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (missions != null) {
                    // Only the first fix that arrives with a non-empty mission list starts
                    // routing; storing it in theLocation blocks later fixes.
                    if (theLocation == null && missions.size() > 0) {
                        theLocation = location;
                        getRoutes(location);
                    }
                }
            }
        });
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        try {
            // setMapStyle returns false when the style JSON cannot be parsed, and that case is
            // logged rather than thrown.
            boolean styleApplied = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));
            if (!styleApplied) {
                ErrorLog.getInstance().display("MapsActivityRaw Style parsing failed", null);
            }
        } catch (Resources.NotFoundException notFoundException) {
            ErrorLog.getInstance().display("MapsActivityRaw Can't find style", notFoundException);
        }
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Posting runs the padding step on a later pass of the main thread's message
                // queue.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Padding keeps map controls and the fitted camera bounds clear of the
                        // toolbar at the top and the soft-button bar at the bottom.
                        map.setPadding(0, toolbar.getHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());
                    }
                });
            }
        });
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Routes from the device location to the last mission in sorted order, with every sorted
     * mission passed as a waypoint. If no mission has a non-zero latitude, no marker or route is
     * drawn.
     */
    private void getRoutes(Location location) {
        ArrayList<Mission> myRoutesOrder = this.getOrderPoints(location);
        //dibuja los puntos en el mapa.
        if (myRoutesOrder.size() > 0) {
            Location pointA = new Location("punto A");
            pointA.setLatitude(location.getLatitude());
            pointA.setLongitude(location.getLongitude());
            Location pointB = new Location("punto B");
            // The last mission after sorting is the destination of the whole route.
            pointB.setLatitude(myRoutesOrder.get(myRoutesOrder.size() - 1).getAddress().getLatitude());
            pointB.setLongitude(myRoutesOrder.get(myRoutesOrder.size() - 1).getAddress().getLongitude());
            this.addPoints(myRoutesOrder);
            this.calculateRoute(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(pointB.getLatitude(), pointB.getLongitude()), "driving", this.getWaypoints(myRoutesOrder));
        }
    }

    /**
     * A single mission yields no waypoints, so the route is just origin to that mission. With two
     * or more, every mission, including the destination, becomes a waypoint.
     */
    private ArrayList<LatLng> getWaypoints(ArrayList<Mission> missions) {
        ArrayList<LatLng> waypoints = new ArrayList<>();
        if (missions.size() > 1) {
            for (int i = 0; i < missions.size(); i++) {
                LatLng puntoA = new LatLng(missions.get(i).getAddress().getLatitude(), missions.get(i).getAddress().getLongitude());
                waypoints.add(puntoA);
            }
        }
        return waypoints;
    }

    private void addPoints(ArrayList<Mission> missions) {
        for (int i = 0; i < missions.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(missions.get(i).getAddress().getLatitude(), missions.get(i).getAddress().getLongitude()));
            // Each marker uses a 40x40 pin rendered from a vector drawable in the AccentScene
            // style.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(new SharedMethods(activity).getCustomVectorDrawable(R.drawable.ic_pin, 40, 40, R.style.AccentScene)));
            map.addMarker(markerOptions);
        }
    }

    private ArrayList<Mission> getOrderPoints(Location myLocation) {
        ArrayList<Mission> myMissions = new ArrayList<>();
        for (int i = 0; i < missions.size(); i++) {
            // Missions whose latitude is exactly 0 are left out of the result, so they get no
            // marker and no waypoint.
            if (missions.get(i).getAddress().getLatitude() != 0) {
                Location loc = new Location("");
                loc.setLatitude(missions.get(i).getAddress().getLatitude());
                loc.setLongitude(missions.get(i).getAddress().getLongitude());
                // distanceTo returns metres, so dividing by 1000 gives kilometres; for example,
                // 2500 m becomes 2.5.
                float distance = (myLocation.distanceTo(loc)) / 1000;
                // The distance is written onto the Mission object from the shared list before
                // MissionDistanceComparator orders the filtered copy.
                missions.get(i).setDistance(distance);
                myMissions.add(missions.get(i));
            }
        }
        Collections.sort(myMissions, new MissionDistanceComparator());
        return myMissions;
    }
}
