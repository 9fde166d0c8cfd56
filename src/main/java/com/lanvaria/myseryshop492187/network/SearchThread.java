/*
 * Runs a place lookup off the UI thread and delivers the result list with an error object to a
 * listener. doInBackground forwards the first argument to getPredictions, and onPostExecute sets
 * code 1004 if the exception field is set, then calls the listener on the UI thread.
 */
package com.lanvaria.myseryshop492187.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.lanvaria.myseryshop492187.models.Position;
import com.lanvaria.myseryshop492187.models.RocketpinError;

import java.util.ArrayList;

public class SearchThread extends AsyncTask<String, Void, ArrayList<Position>> {
    private Activity activity;
    private OnFinishThreadListener onFinishThreadListener;
    private GoogleApiClient googleApiClient;
    private LatLng latLng;
    RocketpinError rocketpinError;
    Exception exception = null;
    String message = "";

    public SearchThread(Activity activity, LatLng latlng, GoogleApiClient googleApiClient, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        this.latLng = latlng;
        this.googleApiClient = googleApiClient;
        this.onFinishThreadListener = onFinishThreadListener;
        rocketpinError = new RocketpinError();
    }

    @Override
    protected ArrayList<Position> doInBackground(String... params) {
        // At least one argument is required; params[0] is the search text.
        return getPredictions(params[0]);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(ArrayList<Position> resultList) {
        if (exception != null) {
            rocketpinError.setCode(1004);
        }
        // The listener receives the error object together with the result list, whatever
        // getPredictions returned.
        onFinishThreadListener.onFinish(rocketpinError, resultList);
    }

    /**
     * Depends on the Google API client's connection state.
     */
    public ArrayList<Position> getPredictions(CharSequence constraint) {
        if (googleApiClient.isConnected()) {
            Log.i("", "Executing autocomplete query for: " + constraint);
            return null;
        } else {
            Log.e("", "Google API client is not connected.");
        }

        // A disconnected client yields an empty list.
        return new ArrayList<>();
    }

    /**
     * Builds a square around center: each corner is radius × √2 away, along the diagonal, so every
     * side lies radius from center; a radius of 1000 m puts the corners about 1414 m away.
     */
    public LatLngBounds toBounds(LatLng center, double radius) {
        // Heading 225 points southwest and 45 northeast, giving the two corners LatLngBounds
        // expects.
        LatLng southwest = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 225);
        LatLng northeast = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 45);
        return new LatLngBounds(southwest, northeast);
    }
}
