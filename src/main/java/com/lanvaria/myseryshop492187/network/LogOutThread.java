/*
 * Ends the user's session by sending a DELETE to host + path + "/" + login_method while a progress
 * dialog is shown. onPreExecute opens the dialog, and doInBackground performs the request and
 * fills rocketpinError on failure. onPostExecute closes the dialog before calling the listener
 * with rocketpinError and an empty string. doInBackground returns true on every path, so the
 * outcome is carried only by the error code.
 */
package com.lanvaria.myseryshop492187.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.ErrorDetail;
import com.lanvaria.myseryshop492187.models.Response;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogOutThread extends AsyncTask<String, Void, Boolean> {

    private Activity activity;
    SharedMethods sharedMethods;
    private OnFinishThreadListener onFinishThreadListener;
    private UIUtils uiUtils;
    Exception exception = null;
    RocketpinError rocketpinError = new RocketpinError();


    public LogOutThread(Activity activity, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        this.sharedMethods = SharedMethods.getInstance(activity);
        this.uiUtils = new UIUtils(activity);
        this.onFinishThreadListener = onFinishThreadListener;
    }

    @Override
    protected void onPreExecute() {
        // Any exception from showing the dialog is swallowed so that the request still runs.
        try {
            uiUtils.showProgressDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Response response = new Response();
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        if (sharedMethods.isOnline()) {
            try {
                String url = activity.getResources().getString(R.string.host)
                        + activity.getResources().getString(R.string.path)
                        + "/" + activity.getResources().getString(R.string.login_method);
                response = sharedMethods.DELETEFromUrl(url);

                // A 2xx response needs no parsing; rocketpinError keeps its initial state.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {

                } else {

                    rocketpinError.setCode(response.getStatusCode());
                    JSONObject jsonObject = new JSONObject(response.getResponseString());
                    JSONArray errors = jsonObject.getJSONArray("errors");
                    ArrayList<ErrorDetail> errorDetails = new ArrayList<ErrorDetail>();

                    for (int i = 0; i < errors.length(); i++) {

                        ErrorDetail errorDetail = new ErrorDetail();

                        errorDetail.setKey(errors.getJSONObject(i).getString("model_name"));
                        ArrayList<String> messages = new ArrayList<String>();

                        // Keeps just the first message per error entry; an empty message array, or
                        // a body without an errors array, throws and is reported as 1004.
                        String m = errors.getJSONObject(i).getJSONArray("message").get(0).toString();
                        messages.add(m);

                        errorDetail.setMessages(messages);

                        errorDetails.add(errorDetail);
                    }

                    rocketpinError.setErrors(errorDetails);
                }

            } catch (Exception e) {
                this.exception = e;
                ErrorLog.getInstance().display("LogOutThread, response: " + response.getResponseString(), e);
            }
        } else {
            // No network: nothing is sent and the code becomes 1001.
            rocketpinError.setCode(1001);
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        // The dialog is dismissed before the listener runs, on success and on every failure path
        // alike.
        uiUtils.dismissProgressDialog();

        if(exception != null){
            rocketpinError.setCode(1004);
        }

        // The result argument is always an empty string; the outcome is conveyed by
        // rocketpinError.
        onFinishThreadListener.onFinish(rocketpinError, "");

    }
}
