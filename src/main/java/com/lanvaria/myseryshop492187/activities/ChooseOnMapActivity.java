/*
 * Full-screen map picker that returns a geocoded address for the point the user centres under a
 * pin. onCreate sets up helpers and translucent bars, then loads the map fragment asynchronously.
 * onMapReady styles the map, places the pin and keeps moving it to the centre of the visible
 * region as the camera moves. Pressing OK reverse-geocodes the pin, fills a Position and hands it
 * back as Gson JSON in the result extra "position". Location permission is requested from
 * onMapReady, and a granted result enables the my-location layer on the map.
 */
package com.lanvaria.myseryshop492187.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Position;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ChooseOnMapActivity extends AppCompatActivity implements OnMapReadyCallback {

	private Activity activity;
	private GoogleMap map;
	private SharedMethods sharedMethods;
	private MarshMallowPermission marshMallowPermission;
	private Marker marker;
	/**
	 * Starting point for both the camera and the first pin; the user moves away from it by
	 * panning.
	 */
	private double latitude = -33.43699;
	private double longitude = -70.64527;
	private Button buttonOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_on_map);
		this.activity = this;
		marshMallowPermission = new MarshMallowPermission(this);
		sharedMethods = new SharedMethods(activity);
		setTranslucentStatus();
		initUI();
		initMap();
	}

	/**
	 * Lets the layout draw under the status and navigation bars, then pads the root by their
	 * heights so the content stays clear of them.
	 */
	private void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			findViewById(R.id.relativeLayoutBackgroud).setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());
		}
	}

	private void initUI() {
		buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLocation();
			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	private void initMap() {
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		map = googleMap;
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Uses the same padding as the layout, so the map's visible region and controls sit
		// between the system bars.
		map.setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());
		// If the style resource is missing, the exception is swallowed and the map keeps its
		// default look.
		try {
			boolean success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));
		} catch (Resources.NotFoundException e) {
		}
		marker = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
				.icon(BitmapDescriptorFactory.fromBitmap((new SharedMethods(activity)).getCustomVectorDrawable(R.drawable.ic_shopper_pin, 40, 40, R.style.NeutralScene))));
		// Keep the pin centred on the visible map while the camera moves
		map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
			@Override
			public void onCameraMove() {
				// The pin is removed and re-added rather than moved, always at the centre of the
				// visible bounds, so setLocation reads the point under the screen centre.
				LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
				if (marker != null) {
					marker.remove();
				}
				marker = map.addMarker(new MarkerOptions().position(latLngBounds.getCenter())
						.icon(BitmapDescriptorFactory.fromBitmap((new SharedMethods(activity)).getCustomVectorDrawable(R.drawable.ic_shopper_pin, 40, 40, R.style.NeutralScene))));

			}
		});
		// Opens close in at zoom 18 and, once the map has loaded, animates out to zoom 16 around
		// the same point.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
			}
		});
		// Without permission the request is made here, and onRequestPermissionsResult enables the
		// layer later if it is granted.
		if (marshMallowPermission.checkPermissionForAGPS()) {
			map.setMyLocationEnabled(true);
		} else {
			marshMallowPermission.requestPermissionForAGPS();
		}
	}

	/**
	 * Reads the current pin position and asks Geocoder for at most one address. It shows a generic
	 * error toast if the pin is missing or the result list is null or empty. An IOException leaves
	 * the list null, so it also ends in that toast.
	 */
	private void setLocation() {
		if (marker != null) {
			double latitude = marker.getPosition().latitude;
			double longitude = marker.getPosition().longitude;
			List<Address> listAddress = null;
			Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
			{
				try {
					listAddress = geocoder.getFromLocation(latitude, longitude, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (listAddress != null) {
				if (listAddress.size() > 0) {
					String thoroughfare = listAddress.get(0).getThoroughfare();
					String number = listAddress.get(0).getSubThoroughfare();
					String city = listAddress.get(0).getLocality();
					String area = listAddress.get(0).getAdminArea();
					String country = listAddress.get(0).getCountryName();

					Position position = new Position(activity);
					position.setThoroughfare(thoroughfare);
					position.setNumber(number);
					position.setCity(city);
					position.setArea(area);
					position.setCountry(country);

					// The street part joins the street name and number and is dropped when both
					// are empty. Example: a null thoroughfare with number "12" gives "12", so the
					// name becomes "12, " followed by city, area and country. With both null the
					// name is just city, area and country.
					String street = thoroughfare != null ? thoroughfare : "";
					if (number != null) {
						street = (street + " " + number).trim();
					}
					String name = (street.isEmpty() ? "" : street + ", ") + city + ", " + area + ", " + country;
					position.setName(name);

					position.setLat(latitude);
					position.setLng(longitude);

					intentResult(position);
				} else {
					Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
		}
	}

	public void setActionBar(String title) {
		getSupportActionBar().show();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setSubtitle(null);
	}

	/**
	 * The caller receives the Position as JSON and must parse it back with a matching model. This
	 * screen finishes right after setting RESULT_OK.
	 */
	private void intentResult(Position position) {
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(position);
		Intent intentResult = new Intent();
		intentResult.putExtra("position", json);
		setResult(RESULT_OK, intentResult);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 5 = location permission request code
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED && requestCode == 5) {
			// Only the first entry of grantResults is checked.
			map.setMyLocationEnabled(true);
		}
		;
	}

}
