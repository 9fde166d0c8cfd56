/*
 * Lets the user choose a starting location and a travel radius on a map, then stores both in a
 * Position and marks first-time setup as done. onCreate seeds the Position from the current user's
 * commune and sets the distance label and seek bar from its radius. It then requests the map
 * asynchronously and shows an instruction dialog. When the map is ready, a circle and pin are
 * drawn at that position, and every camera move re-centres both on the visible region, so dragging
 * the map chooses the spot. The seek bar sets the radius in whole kilometres through updateRatio,
 * which uses circle and googleMap, so both must exist before the bar changes; the save menu item
 * then copies the pin and radius into the Position.
 */
package com.lanvaria.myseryshop492187.activities.filters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.SphericalUtil;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.Position;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SetFirstLocationFilterActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener{
    private SeekBar seekBar;
    /**
     * Last applied seek-bar step in kilometres, already raised to at least 1 by updateRatio. It
     * picks the zoom direction on the next change and is multiplied by 1000 when saving.
     */
    private  int oldProgress =10;
    private GoogleMap googleMap;
    private Activity activity;
    private GoogleApiClient googleApiClient;
    private Position position;
    private TextView textViewDistance;
    private SharedMethods sharedMethods;
    private SharedPreferencesManager sharedPreferencesManager;
    private  Marker marker;
    /**
     * First fix reported by the map's my-location layer. Once set, later fixes no longer move the
     * camera, and onMapLoaded skips fitting the view to the commune radius.
     */
    private Location firstLocation=null ;
    private Circle circle;
    private MarshMallowPermission marshMallowPermission;
    private DynamicsTexts dynamicsTexts;
    private  UIUtils uiUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_first_location);
        activity=  this;
        setUpGClient();
        marshMallowPermission = new MarshMallowPermission(activity);
        sharedMethods = new SharedMethods(activity);
        uiUtils= new UIUtils(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        sharedPreferencesManager = new SharedPreferencesManager();
        dynamicsTexts = new DynamicsTexts(activity);

        // The user's commune supplies the starting latitude, longitude and radius; the radius is
        // in metres, since it is divided by 1000 for the kilometre steps.
        Commune commune = Rocketpin.getInstance().getUser(activity).getCommune();
        position = new Position(activity);
        position.setLat(commune.getLat());
        position.setLng(commune.getLng());
        position.setRadio(commune.getRadio());
        textViewDistance = findViewById(R.id.textViewDistance);
        displayDistance(10000);
        initSeekBar();
        initMap();
        setActionBar(dynamicsTexts.getText("location"));
        displayIstruction();
    }

    /**
     * Integer division truncates, so 1500 m shows "1 km" and 999 m shows "0 km".
     */
    private void displayDistance(int mts){
        int km = mts/1000;
        textViewDistance.setText(Integer.toString(km)+" "+"km");
    }

    private void initSeekBar(){
        seekBar = findViewById(R.id.seekBar);
        // Ten steps of 1 km each. A radius of 2500 m gives progress 2, and a radius over 10000 m
        // is clamped by SeekBar to 10.
        seekBar.setMax(10);
        seekBar.setProgress(position.getRadio()/1000);
        displayDistance(position.getRadio());
        oldProgress = position.getRadio()/1000;
        // The listener is attached after the initial setProgress, so the starting value never
        // reaches updateRatio, which needs circle and that only exists after onMapReady.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Runs for both user and programmatic changes, because the fromUser flag is not
                // checked.
                updateRatio(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Step 0 is raised to 1 so the circle never has zero radius; progress 3 gives a 3000 m radius.
     * The zoom step is chosen by comparing with the previous step, then the camera is moved to fit
     * the circle's square bounds with 50 px padding.
     */
    private void updateRatio(int percentage){
        if(percentage < 1){
            percentage =  1;
        }
        int value = percentage * 1000;
        circle.setRadius(value);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(toBounds(circle.getCenter(),value),50);
        if(oldProgress < percentage){
            googleMap.animateCamera(CameraUpdateFactory.zoomOut());
        }else{
            googleMap.animateCamera(CameraUpdateFactory.zoomIn());
        }
        // Stores the clamped value, so savePosition never saves less than 1000 m.
        oldProgress = percentage;
        googleMap.moveCamera(cu);
        displayDistance(value);
    }

    // Square bounds enclosing a circle of the given radius around center
    public LatLngBounds toBounds(LatLng center, double radius) {
        // Corners lie at radius·√2 on bearings 225° and 45°, the diagonal of a square whose
        // half-side is the radius; a 1000 m radius puts each corner about 1414 m from the centre.
        LatLng southwest = SphericalUtil.computeOffset(center, radius*Math.sqrt(2.0), 225);
        LatLng northeast = SphericalUtil.computeOffset(center, radius*Math.sqrt(2.0), 45);
        return new LatLngBounds(southwest, northeast);
    }

    private void initMap(){
        // The map comes from the framework fragment manager, and onMapReady is called back on this
        // activity.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFilter);
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        // With permission, the my-location layer is enabled and updates are requested. Otherwise
        // permission is requested, and the answer arrives in onRequestPermissionsResult.
        if (marshMallowPermission.checkPermissionForAGPS()) {
            try {
                googleMap.setMyLocationEnabled(true);
                activateMyLocation();
            } catch (Exception e) {

            }
        } else {
            marshMallowPermission.requestPermissionForAGPS();
        }

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = this.googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_style_json));

            if (!success) {
                ErrorLog.getInstance().display("MapsFilterActivity Style parsing failed", null);
            }
        } catch (Resources.NotFoundException e) {
            ErrorLog.getInstance().display("MapsFilterActivity Can't find style", e);
        }
        // The radius is passed in metres straight from the Position, and the fill uses the
        // transparent colour, so only the outline shows.
        circle = this.googleMap.addCircle(new CircleOptions()
                .center(new LatLng(position.getLat(), position.getLng()))
                .radius(position.getRadio()).strokeWidth(3).strokeColor(getResources().getColor(R.color.primary_dark)).fillColor(getResources().getColor(R.color.transparent)));

        // The initial pin is 40x40; centerPin replaces it with a 20x20 one on the first camera
        // move.
        marker = this.googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(position.getLat(), position.getLng())).
                        icon(BitmapDescriptorFactory.fromBitmap(new SharedMethods(activity).
                                getCustomVectorDrawable(R.drawable.ic_shopper_pin, 40, 40, R.style.NeutralScene))));

        // Only the first fix moves the camera, to zoom 8; later fixes are ignored so the user's
        // dragging is not undone.
        this.googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if(firstLocation == null){
                    firstLocation = location;
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(firstLocation.getLatitude(), firstLocation.getLongitude()), 8));
                }
            }
        });


        // Fires for every camera change, including the animations from updateRatio and
        // onMapLoaded, so the pin always follows the view centre.
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                centerPin();
            }
        });

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      // Starts the view on the commune at zoom 8 until a location fix or the map-loaded callback
      // changes it.
      googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(position.getLat(), position.getLng()), 8));
        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // If no fix has arrived by the time the map has loaded, animates over 1000 ms to
                // fit the commune's radius.
                if(firstLocation == null){
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(toBounds(new LatLng(position.getLat(), position.getLng()), position.getRadio()), 50);
                    googleMap.animateCamera(cu, 1000, null);

                }
            }
        });
    }



    /**
     * Moves the circle to the centre of the visible bounds and swaps the pin for a new one there.
     * The old marker is removed first so only one pin exists, and marker always holds the latest
     * one, which savePosition reads.
     */
    private void centerPin(){
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        circle.setCenter(visibleRegion.latLngBounds.getCenter());

        if(marker != null){
            marker.remove();
        }

        marker = this.googleMap.addMarker(new MarkerOptions()
                .position(visibleRegion.latLngBounds.getCenter()).
                        icon(BitmapDescriptorFactory.fromBitmap(new SharedMethods(activity).
                                getCustomVectorDrawable(R.drawable.ic_shopper_pin, 20, 20,R.style.NeutralScene))));
    }


    private synchronized void setUpGClient() {
        // enableAutoManage with client id 0 ties the client's connect and disconnect to this
        // activity's lifecycle; the activity also acts as its connection callbacks and failure
        // listener.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, 0, this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        // Handles only request codes 4 and 5; any first result other than -1 (PERMISSION_DENIED)
        // counts as granted.
        if (requestCode == 5 || requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] != -1) {
                googleMap.setMyLocationEnabled(true);
                activateMyLocation();

            }
        }


    }

    /**
     * Does nothing unless the client exists, is already connected and location permission is held.
     */
    private void activateMyLocation() {

        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                if (marshMallowPermission.checkPermissionForAGPS()) {
                    LocationRequest locationRequest = new LocationRequest();
                    // Requests high-accuracy updates every 1.5 s, delivered to this activity as
                    // the LocationListener, and checks the device settings against the same
                    // request.
                    locationRequest.setInterval(1500);
                    locationRequest.setFastestInterval(1500);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, (LocationListener) activity);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();

                            switch (status.getStatusCode()) {

                                case LocationSettingsStatusCodes.SUCCESS:
                                    ContextCompat.checkSelfPermission(SetFirstLocationFilterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                                    break;
                                // When settings need changing, the system resolution dialog is
                                // started with request code Cons.GPS_REQUEST; a failure to send it
                                // is ignored.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        status.startResolutionForResult(SetFirstLocationFilterActivity.this, Cons.GPS_REQUEST);
                                    } catch (IntentSender.SendIntentException e) {

                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    marshMallowPermission.checkPermissionForAGPS();
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int permissionCode) {

    }

    /**
     * Requires marker to be non-null, which onOptionsItemSelected checks. The name comes from an
     * address lookup of the pin, and the radius from the last step; step 4 saves 4000 m. The
     * first_time preference is then set to validated.
     */
    private void savePosition(){
            position.setName(sharedMethods.getAddressByPosition(marker.getPosition(), this));
            position.setLat(marker.getPosition().latitude);
            position.setLng(marker.getPosition().longitude);
            position.setRadio(oldProgress*1000);
            new SharedPreferencesManager().setStringPreference(activity, "first_time", "validated");
    }
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Shows the action bar with a primary_dark background and no up button; the title is passed
     * in, and any subtitle is cleared.
     */
    public void setActionBar(String title){
        getSupportActionBar().show();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.primary_dark)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving only works after onMapReady has created the pin. Every item returns true, so all
        // menu selections are consumed here.
        if (item.getItemId() == R.id.action_save && marker != null) {
            savePosition();
            IntentManager.getInstance().goHome(activity);
        }
        return true;
    }

    /**
     * Shows a dialog with only a positive button, telling the user to drag the map to set the
     * commune and to choose the radius below.
     */
    private void displayIstruction(){
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage("Arrastra el mapa para establecer la comuna en la cual te encuentras y luego en la parte inferior selecciona el radio en el cual te movilizas");
        dialogConfig.setTextPositiveButton("Entendido");
        dialogConfig.setTitle("Ubicación de misiones");
        uiUtils.createDialog(dialogConfig);
    }
}
