/*
 * Fetches a form definition off the UI thread, parses it with Gson and reports back on the UI
 * thread through the listener. doInBackground records the outcome in rocketpinError and exception,
 * fields it shares with onPostExecute, which folds failures into one code before a single onFinish
 * call. A 2xx answer gives code 0 and the form, another status gives that status and null, offline
 * gives 1001, and a thrown exception or a null parse gives 1004.
 */
package com.lanvaria.myseryshop492187.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Response;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.dynamicsView.ApplicationFrom;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Loads the form of a mission by its builder id, passed to execute, and hands the parsed
 * ApplicationFrom to the listener.
 */
public class GetApplicationFormThread extends AsyncTask<String, Void, ApplicationFrom> {

    private Activity activity;
    /**
     * Used only in the log message; the form id comes from the argument to execute.
     */
    private String missionId;
    SharedMethods sharedMethods;
    private OnFinishThreadListener onFinishThreadListener;
    Exception exception = null;
    RocketpinError rocketpinError = new RocketpinError();

    public GetApplicationFormThread(Activity activity, String missionId, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        this.missionId = missionId;
        this.sharedMethods = SharedMethods.getInstance(activity);
        this.onFinishThreadListener = onFinishThreadListener;
    }

    @Override
    protected ApplicationFrom doInBackground(String... params) {
        ApplicationFrom applicationFrom = null;
        Response response = new Response();
        if (sharedMethods.isOnline()) {
            try {
                // Built as host + path + "/" + forms_method + "/" + id; calling execute with no
                // argument throws inside the try and ends as 1004.
                String url = activity.getResources().getString(R.string.host)
                        + activity.getResources().getString(R.string.path)
                        + "/" + activity.getResources().getString(R.string.forms_method)
                        + "/" + params[0];
                response = sharedMethods.GETFromUrl(url, new ArrayList<NameValuePair>());

                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                    applicationFrom = new Gson().fromJson(response.getResponseString(), ApplicationFrom.class);
                } else {
                    // For example, a 404 leaves the form null and passes 404 on, which
                    // onPostExecute keeps.
                    rocketpinError.setCode(response.getStatusCode());
                }
            } catch (Exception e) {
                this.exception = e;
                ErrorLog.getInstance().display("GetApplicationFormThread, mission " + missionId + ", response: " + response.getResponseString(), e);
            }
        } else {
            rocketpinError.setCode(1001);
        }
        return applicationFrom;
    }

    @Override
    protected void onPostExecute(ApplicationFrom applicationFrom) {
        // An empty body parses to null, which counts as a failed load.
        if (exception != null || (rocketpinError.ifNotError() && applicationFrom == null)) {
            // A caught exception becomes 1004, while 1001 and non-2xx codes set without an
            // exception are kept.
            rocketpinError.setCode(1004);
        }
        onFinishThreadListener.onFinish(rocketpinError, applicationFrom);
    }
}
