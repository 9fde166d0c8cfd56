/*
 * Lets the user choose a position by panning a map: a pin is kept at the centre of the visible
 * region, and its coordinates are returned as "lat" and "lng" result extras on save. The starting
 * point comes from the intent's "lat" and "lng" extras, or else from the first my-location fix,
 * and the camera opens there at zoom 18. A GoogleApiClient built in onCreate and tied to the
 * activity lifecycle serves the location updates and the settings check. These start only once the
 * map has loaded or permission is granted, and only if the client is connected by then.
 */
package com.lanvaria.myseryshop492187.activities.filters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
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
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.SphericalUtil;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.SearchThread;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MapFilterActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private SharedMethods sharedMethods;
    private MarshMallowPermission marshMallowPermission;
    private GoogleMap googleMap;
    /**
     * Starting point; once it is set, later my-location fixes no longer move the camera.
     */
    private Location firstLocation = null;
    private Activity activity;
    private GoogleApiClient googleApiClient;
    /**
     * The single pin on the map, replaced rather than moved on each camera move and read by
     * savePosition.
     */
    private Marker marker;
    private DynamicsTexts dynamicsTexts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_filter);
        activity = this;
        // Connection starts here, but activateMyLocation does nothing until this client reports
        // connected.
        setUpGClient();

        marshMallowPermission = new MarshMallowPermission(MapFilterActivity.this);
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        dynamicsTexts = new DynamicsTexts(activity);
        initMap();
        setActionBar(dynamicsTexts.getText("location"));
        getData();
        initUI();
    }

    private void getData() {

        Bundle bundle = getIntent().getExtras();

        // Any extras bundle sets firstLocation, and a missing coordinate defaults to 0, so a
        // bundle without them starts at 0,0 and the first my-location fix no longer recentres the
        // camera.
        if(bundle != null) {

            double lat = bundle.getDouble("lat", 0);
            double lng = bundle.getDouble("lng", 0);

            firstLocation = new Location("");
            firstLocation.setLatitude(lat);
            firstLocation.setLongitude(lng);

        }
    }

    private void initUI() {

    }

    private void getPredictions(String value) {

        if(firstLocation!= null) {
            new SearchThread(activity, new LatLng(firstLocation.getLatitude(), firstLocation.getLongitude()), googleApiClient, new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError error, Object result) {

                }
            }).execute(value);
        }

    }


    /**
     * Builds a square around center whose half-side is about radiusInMeters: each corner lies r·√2
     * away along a diagonal, bearing 225° for southwest and 45° for northeast. For 1000 m the
     * corners sit about 1414 m out, giving a box roughly 2000 m across.
     */
    public LatLngBounds toBounds(LatLng center, double radiusInMeters) {
        double distanceFromCenterToCorner = radiusInMeters * Math.sqrt(2.0);
        LatLng southwestCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0);
        LatLng northeastCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    private void initMap() {
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.mapFilter);
        // The map arrives asynchronously in onMapReady; googleMap stays null until then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        this.googleMap = googleMap;

        // Permission is checked again once tiles have loaded; activateMyLocation runs only here or
        // after a grant.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                if (marshMallowPermission.checkPermissionForAGPS()) {

                    activateMyLocation();


                } else {

                    marshMallowPermission.requestPermissionForAGPS();
                }


            }
        });


        // Enabling the my-location layer without permission throws a SecurityException, which is
        // swallowed; the layer is switched on again after a grant in onRequestPermissionsResult.
        if (marshMallowPermission.checkPermissionForAGPS()) {
            try {
                googleMap.setMyLocationEnabled(true);
            } catch (Exception e) {
            }
        } else {
            marshMallowPermission.requestPermissionForAGPS();
        }

        try {
            // setMapStyle returns false when the JSON can't be parsed, and a missing raw resource
            // throws; both cases are only logged and the default style stays.
            boolean success = this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));

            if (!success) {
                ErrorLog.getInstance().display("MapsFilterActivity Style parsing failed", null);
            }
        } catch (Resources.NotFoundException e) {
            ErrorLog.getInstance().display("MapsFilterActivity Can't find style", e);
        }


        if(firstLocation != null) {
            // Starting pin at the passed-in position, replaced by centerPin at the first camera
            // move.
            marker = googleMap.addMarker(new MarkerOptions().
                    position(new LatLng(firstLocation.getLatitude(), firstLocation.getLongitude())).
                    icon(BitmapDescriptorFactory.fromBitmap(new SharedMethods(activity).getCustomVectorDrawable(R.drawable.ic_pin, 40, 40, R.style.AccentScene))));

        }

        // Each camera move redraws the pin so it follows the view centre while panning.
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {

                centerPin();

            }
        });

        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Only the first fix is used, and only when no position was passed in; it becomes
                // firstLocation and centres the camera at zoom 18.
                if(firstLocation == null) {

                    firstLocation = location;
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(firstLocation.getLatitude(), firstLocation.getLongitude()), 18));
                }

            }
        });

        // Opens on the passed-in position; without one, the camera waits for the first fix above.
        if(firstLocation!=null)
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(firstLocation.getLatitude(), firstLocation.getLongitude()), 18));

    }

    private void centerPin() {


        // The pin goes at the centre of the visible bounds, recomputed from the current projection
        // on each call.
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion ();

        // Removing the old marker first keeps a single pin on the map.
        if(marker!= null)
            marker.remove();

        marker = googleMap.addMarker(new MarkerOptions().
                position(visibleRegion.latLngBounds.getCenter()).
                icon(BitmapDescriptorFactory.fromBitmap(new SharedMethods(activity).getCustomVectorDrawable(R.drawable.ic_pin, 40, 40, R.style.AccentScene))));

    }



    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Receives the fused updates requested in activateMyLocation; they leave the pin and camera
     * unchanged.
     */
    @Override
    public void onLocationChanged(Location location) {


    }


    private synchronized void setUpGClient() {
        // enableAutoManage with client id 0 connects and disconnects the client with the activity
        // lifecycle and routes unresolved connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .enableAutoManage(this, 0, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        googleApiClient.connect();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request codes 5 and 4 are handled alike; an empty grantResults, as when the request is
        // interrupted, counts as not granted.
        if (requestCode == 5 || requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {

                try {
                    googleMap.setMyLocationEnabled(true);
                } catch (Exception e) {
                }

                // Still needs a connected client; if the client hasn't connected yet, no updates
                // are requested.
                activateMyLocation();


            }
        }
    }

    private void activateMyLocation() {

        if (googleApiClient != null && googleApiClient.isConnected()) {

            if (marshMallowPermission.checkPermissionForAGPS()) {
                // High-accuracy updates every 1.5 s, and no more often than that, delivered to
                // this activity's onLocationChanged.
                final LocationRequest mLocationRequestHighAccuracy = new LocationRequest ();
                mLocationRequestHighAccuracy.setInterval (1500L);
                mLocationRequestHighAccuracy.setFastestInterval(1500L);
                mLocationRequestHighAccuracy.setPriority (LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder ()
                        .addLocationRequest (mLocationRequestHighAccuracy);
                // Marks location as required for this request, which changes how the settings
                // dialog is presented.
                builder.setAlwaysShow (true);

                LocationServices.FusedLocationApi.requestLocationUpdates (googleApiClient, mLocationRequestHighAccuracy, (LocationListener) activity);

                PendingResult<LocationSettingsResult> result =
                        LocationServices.SettingsApi.checkLocationSettings (googleApiClient, builder.build ());

                result.setResultCallback (new ResultCallback<LocationSettingsResult> () {
                    @Override
                    public void onResult(@NonNull LocationSettingsResult result) {
                        final Status status = result.getStatus ();
                        switch (status.getStatusCode ()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                ContextCompat.checkSelfPermission (MapFilterActivity.this,
                                        Manifest.permission.ACCESS_FINE_LOCATION);
                                break;
                            // When settings need changing, the system dialog is launched and its
                            // outcome comes back under Cons.GPS_REQUEST; a failure to send it is
                            // ignored.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {

                                    status.startResolutionForResult (MapFilterActivity.this, Cons.GPS_REQUEST);
                                } catch (IntentSender.SendIntentException ignored) {
                                }
                                break;
                        }
                    }
                });
            } else {


                marshMallowPermission.checkPermissionForAGPS ();

            }
        }

    }

    private void savePosition() {

        Intent returnIntent = new Intent();
        // The marker is set only from a passed-in location or after the first camera move. Without
        // it no result is set.
        if (marker == null) {
            return;
        }
        // Coordinates go out as doubles under the same keys getData reads, so the result can be
        // passed back in to reopen at this spot.
        returnIntent.putExtra("lat", marker.getPosition().latitude);
        returnIntent.putExtra("lng", marker.getPosition().longitude);
        setResult(RESULT_OK,returnIntent);

        finish();

    }

    public void setActionBar(String title) {

        // Uses the action bar from the activity theme; unlike the filter list screen, no toolbar
        // is set here.
        getSupportActionBar().show();
        getSupportActionBar().setHomeAsUpIndicator (R.drawable.ic_back_white);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources ().getColor (R.color.primary_dark)));
        getSupportActionBar().setDisplayHomeAsUpEnabled (true);

        getSupportActionBar ().setTitle (title);
        getSupportActionBar ().setSubtitle (null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater ().inflate (R.menu.map_filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId ();

        switch (id) {
            case android.R.id.home:
                super.onBackPressed ();
                break;
            case R.id.action_save:
                // When savePosition finishes with a result, onBackPressed follows; with no marker,
                // it closes the screen with the default cancelled result.
                savePosition();
                super.onBackPressed ();
                break;
            default:
                return super.onOptionsItemSelected (item);
        }

        return true;
    }


}
