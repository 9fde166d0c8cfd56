/*
 * Builds the directions query from the stored points and mode, fetches it off the UI thread and
 * decodes the first route's encoded overview polyline into LatLng points. doInBackground always
 * returns a list, empty on every failure, and leaves the error in rocketpinError or exception for
 * onPostExecute. Only a caught exception becomes 1004; an HTTP error keeps its status and offline
 * gives 1001.
 */
package com.lanvaria.myseryshop492187.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Response;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the directions service for the route from origin to destination through the waypoints, in
 * the given mode ("driving", "walking"), and hands the decoded route points to the listener. Only
 * LatLng waypoints can be sent. A cancelled task does not call the listener.
 */
public class GetDirectionsThread extends AsyncTask<Void, Void, ArrayList<LatLng>> {

    private Activity activity;
    private LatLng origin;
    private LatLng destination;
    private String mode;
    /**
     * Each element is cast to LatLng while the query is built; another type throws
     * ClassCastException, which is caught and reported as 1004.
     */
    private ArrayList<?> waypoints;
    SharedMethods sharedMethods;
    private OnFinishThreadListener onFinishThreadListener;
    Exception exception = null;
    RocketpinError rocketpinError = new RocketpinError();

    public GetDirectionsThread(Activity activity, LatLng origin, LatLng destination, String mode, ArrayList<?> waypoints, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        this.origin = origin;
        this.destination = destination;
        this.mode = mode;
        this.waypoints = waypoints;
        this.sharedMethods = SharedMethods.getInstance(activity);
        this.onFinishThreadListener = onFinishThreadListener;
    }

    @Override
    protected ArrayList<LatLng> doInBackground(Void... params) {
        ArrayList<LatLng> route = new ArrayList<>();
        Response response = new Response();
        if (sharedMethods.isOnline()) {
            try {
                ArrayList<NameValuePair> parameters = new ArrayList<>();
                // Coordinates are joined as latitude,longitude from the doubles' text, e.g. origin
                // (-33.4, -70.6) gives -33.4,-70.6.
                parameters.add(new BasicNameValuePair("origin", origin.latitude + "," + origin.longitude));
                parameters.add(new BasicNameValuePair("destination", destination.latitude + "," + destination.longitude));
                parameters.add(new BasicNameValuePair("mode", mode));
                // With no waypoints the parameter is left out entirely.
                if (waypoints.size() > 0) {
                    String points = "";
                    for (int i = 0; i < waypoints.size(); i++) {
                        LatLng waypoint = (LatLng) waypoints.get(i);
                        // Waypoints (1,2) then (3,4) give 1.0,2.0|3.0,4.0, since the bar goes
                        // before every point but the first.
                        points += (i > 0 ? "|" : "") + waypoint.latitude + "," + waypoint.longitude;
                    }
                    parameters.add(new BasicNameValuePair("waypoints", points));
                }
                response = sharedMethods.GETFromUrl(activity.getResources().getString(R.string.directions_url), parameters);

                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                    JSONObject jsonObject = new JSONObject(response.getResponseString());
                    // Read before the status check, so a body without a routes array throws
                    // JSONException and ends as 1004.
                    JSONArray routes = jsonObject.getJSONArray("routes");
                    // A status other than OK comes without routes, so no line is drawn.
                    if (jsonObject.getString("status").equals("OK") && routes.length() > 0) {
                        // Only the first route is used; PolyUtil.decode turns its encoded points
                        // string into the list of LatLng vertices.
                        String encoded = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
                        route.addAll(PolyUtil.decode(encoded));
                    }
                } else {
                    rocketpinError.setCode(response.getStatusCode());
                }
            } catch (Exception e) {
                exception = e;
                ErrorLog.getInstance().display("GetDirectionsThread, response: " + response.getResponseString(), e);
            }
        } else {
            rocketpinError.setCode(1001);
        }
        return route;
    }

    @Override
    protected void onPostExecute(ArrayList<LatLng> route) {
        // A non-OK status or zero routes is not an error here: the listener gets code 0 with an
        // empty list, unlike the form loader, which treats a null result as 1004.
        if (exception != null) {
            rocketpinError.setCode(1004);
        }
        onFinishThreadListener.onFinish(rocketpinError, route);
    }
}
