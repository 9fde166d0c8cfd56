/*
 * Sends a password-reset request in the background by posting the email from the first execute
 * argument as form field "password[email]" to an endpoint built from string resources. A non-2xx
 * status is stored as the error code, and the JSON "errors" array is turned into ErrorDetail
 * entries. Offline runs set code 1001, and any exception sets 1004. onPostExecute then hands the
 * RocketpinError and an empty string to the listener.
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

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPassThread extends AsyncTask<String, Void, Boolean> {
    SharedMethods sharedMethods;
    private Activity activity;
    private OnFinishThreadListener onFinishThreadListener;
    String message = "";
    Exception exception = null;
    RocketpinError rocketpinError = new RocketpinError();

    public ForgotPassThread(Activity activity, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        this.sharedMethods = SharedMethods.getInstance(activity);
        this.onFinishThreadListener = onFinishThreadListener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Response response = new Response();
        // The tracking event is sent before the connectivity check, so it fires even when offline;
        // its name joins the calling activity's class name with the field name.
        sharedMethods.trackFabricEvent(this.activity.getLocalClassName() + " - password[email]");

        if (sharedMethods.isOnline()) {

            try {

                ArrayList<BasicNameValuePair> paramsList;
                paramsList = new ArrayList<>();
                // A call with no arguments fails here, inside the try, and ends as error 1004.
                paramsList.add(new BasicNameValuePair("password[email]", params[0]));

                ArrayList<BasicNameValuePair> headerSList;
                // No extra headers are sent with this request.
                headerSList = new ArrayList<>();

                String url = activity.getResources().getString(R.string.host) + activity.getResources().getString(R.string.path) + "/" + activity.getResources().getString(R.string.forgot_pass_method);
                response = sharedMethods.POSTFromUrl(url, paramsList, headerSList);

                // Statuses 200 to 299 leave the error untouched; for example, a 422 reply stores
                // 422 and then parses the body.
                if (!(response.getStatusCode() >= 200 && response.getStatusCode() < 300)) {
                    rocketpinError.setCode(response.getStatusCode());
                    JSONObject json = new JSONObject(response.getResponseString());
                    // A missing "errors" key or non-JSON body throws, and the code then becomes
                    // 1004 in onPostExecute.
                    JSONArray messages = json.getJSONArray("errors");
                    ArrayList<ErrorDetail> errors = new ArrayList<>();

                    for (int i = 0; i < messages.length(); i++) {
                        ErrorDetail errorDetail = new ErrorDetail();
                        errorDetail.setKey(messages.getJSONObject(i).getString("model_name"));
                        ArrayList<String> msgs = new ArrayList<>();
                        // Each entry keeps its model_name as the key and only the first string of
                        // its message array; an empty array throws and turns the code into 1004.
                        msgs.add(messages.getJSONObject(i).getJSONArray("message").get(0).toString());
                        errorDetail.setMessages(msgs);
                        errors.add(errorDetail);
                    }

                    rocketpinError.setErrors(errors);
                }

            } catch (Exception e) {
                exception = e;
                // If the POST itself threw, response is still the empty Response created above, so
                // the log shows no server body.
                ErrorLog.getInstance().display("ForgotPassThread, response: " + response.getResponseString(), e);
            }

        } else
            rocketpinError.setCode(1001);

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // This overrides any status code stored earlier, so a 422 whose entries lack model_name
        // reports 1004.
        if (exception != null)
            rocketpinError.setCode(1004);

        onFinishThreadListener.onFinish(rocketpinError, "");
    }
}
