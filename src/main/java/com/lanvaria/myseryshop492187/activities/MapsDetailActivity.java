/*
 * Shows one destination on a Google map and, as the device location changes, draws a route to it.
 * onCreate requests the map asynchronously and then reads lat, lng and addressName from the intent
 * extras, so onMapReady finds the destination already filled in. onMapReady places a pin there,
 * applies a style from a raw resource and registers a location listener. That listener picks a
 * travel mode by distance and calls calculateRoute, whose GetDirectionsThread returns the route
 * points to drawPolyline, which draws them and zooms to fit.
 */
package com.lanvaria.myseryshop492187.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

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
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.GetDirectionsThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;
import java.util.List;

public class MapsDetailActivity extends AppCompatActivity implements OnMapReadyCallback {

    private Activity activity;
    private GoogleMap map;

    /**
     * The destination coordinates stay 0.0 when the intent carries no extras.
     */
    private double lat;
    private double lng;
    private String addressName;

    /**
     * Holds only the most recently started directions request, and each qualifying location change
     * replaces it.
     */
    private GetDirectionsThread getDirectionsThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = MapsDetailActivity.this;
        setContentView(R.layout.activity_maps_detail);

        initMap();

        getData();
    }

    private void initMap() {
        ((MapFragment) getFragmentManager()
                .findFragmentById(R.id.map))
                .getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        try {
            // Enabling the location layer throws when location permission is missing; the
            // exception is swallowed so the rest of the map setup still runs.
            map.setMyLocationEnabled(true);
        } catch (Exception e) {
        }

        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Each location update measures the straight-line distance in meters to the
                // destination and may start a new route request, so a moving device triggers
                // repeated requests, and each successful one adds another polyline.
                if (location != null) {
                    Location locationA = new Location("punto A");
                    locationA.setLatitude(location.getLatitude());
                    locationA.setLongitude(location.getLongitude());

                    Location locationB = new Location("punto B");

                    locationB.setLatitude(lat);
                    locationB.setLongitude(lng);

                    float distance = locationA.distanceTo(locationB);

                    // Over 2000 m asks for a driving route, over 100 m asks for a walking route,
                    // and 100 m or less draws nothing; for example, 1500 m gives walking and 80 m
                    // gives no route.
                    if (distance > 2000) {
                        calculateRoute(
                                new LatLng(location.getLatitude(), location.getLongitude()),
                                new LatLng(lat, lng),
                                "driving"
                        );
                    } else if (distance > 100) {
                        calculateRoute(
                                new LatLng(location.getLatitude(), location.getLongitude()),
                                new LatLng(lat, lng),
                                "walking"
                        );
                    }
                }
            }
        });

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        try {
            // Customize the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));

            // setMapStyle returns false when the JSON cannot be parsed; the map then keeps its
            // default look and the failure is reported through ErrorLog.
            if (!success) {
                ErrorLog.getInstance().display("MapsActivityRaw Style parsing failed", null);
            }
        } catch (Resources.NotFoundException e) {
            ErrorLog.getInstance().display("MapsActivityRaw Can't find style", e);
        }

        // The pin is built by SharedMethods from the ic_pin vector with the AccentScene style and
        // placed on the destination, and the camera then centers on it at zoom 15.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.icon(
                BitmapDescriptorFactory.fromBitmap(
                        new SharedMethods(activity).getCustomVectorDrawable(
                                R.drawable.ic_pin,
                                40,
                                40,
                                R.style.AccentScene
                        )
                )
        );

        map.addMarker(markerOptions);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void calculateRoute(LatLng latLngA, LatLng latLngB, String mode) {
        // If either endpoint is missing, the request is skipped entirely.
        if (latLngA == null || latLngB == null) return;

        getDirectionsThread = new GetDirectionsThread(activity, latLngA, latLngB, mode, new ArrayList<LatLng>(), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                // On success the result object is cast to a list of points; a null or empty list
                // is ignored, which also keeps drawPolyline from building bounds with no points.
                if (error.ifNotError()) {
                    ArrayList<LatLng> routeLatLng = (ArrayList<LatLng>) object;
                    if (routeLatLng != null && routeLatLng.size() > 0) {
                        drawPolyline(routeLatLng, 0);
                    }
                }
            }
        });

        getDirectionsThread.execute();
    }

    private void drawPolyline(List<LatLng> latLngList, int style) {
        PolylineOptions polylineOptions = null;

        // Style 0 gives a thick accent-colored line and any other value gives a thin
        // secondary-text line; this class only passes 0.
        if (style == 0) {
            polylineOptions = new PolylineOptions()
                    .width(10)
                    .color(getResources().getColor(R.color.accent))
                    .geodesic(true)
                    .clickable(true);
        } else {
            polylineOptions = new PolylineOptions()
                    .width(4)
                    .color(getResources().getColor(R.color.secondary_text))
                    .geodesic(true)
                    .clickable(true);
        }

        polylineOptions.addAll(latLngList);

        map.addPolyline(polylineOptions);

        // The bounds cover every route point, and the camera animates to fit them with 300 pixels
        // of padding, which replaces the zoom-15 view set in onMapReady.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : latLngList) {
            builder.include(latLng);
        }

        LatLngBounds bounds = builder.build();
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 300);

        map.animateCamera(cu);
    }

    private void getData() {
        Bundle extras = getIntent().getExtras();
        // Without extras the fields keep their defaults, so the pin lands at 0,0 and addressName
        // stays null.
        if (extras != null) {
            lat = extras.getDouble("lat", 0);
            lng = extras.getDouble("lng", 0);
            addressName = extras.getString("addressName", "");
        }
    }

}
