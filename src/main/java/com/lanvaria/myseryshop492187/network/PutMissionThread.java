/*
 * Sends a PUT to a mission action endpoint in the background and hands the result to a listener as
 * an error object, with an empty string as the second argument. doInBackground builds the form
 * parameters and URL from its string arguments, calls the shared HTTP helper, and records a status
 * code and field details when the reply is outside 2xx. onPostExecute then runs on the UI thread,
 * replaces the code with 1004 if anything threw, and calls the listener. The error object and the
 * exception field carry state from the background phase to the UI phase, and an AsyncTask runs
 * only once, so each request needs a new instance.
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PutMissionThread extends AsyncTask<String, Void, Boolean> {
    private Activity activity;
    private OnFinishThreadListener onFinishThreadListener;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask orders the two phases,
     * so no extra synchronization is needed.
     */
    Exception exception = null;
    SharedMethods sharedMethods;
    /**
     * The listener always receives this instance, even on success, where its code is left as
     * constructed.
     */
    RocketpinError rocketpinError = new RocketpinError();

    public PutMissionThread(Activity activity, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        sharedMethods = SharedMethods.getInstance(activity);
        this.onFinishThreadListener = onFinishThreadListener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Created before the try so the catch block can log a response string even when the
        // failure comes before the request is made.
        Response response = new Response();
        if (sharedMethods.isOnline()) {
            try {
                List<NameValuePair> parameters = new ArrayList<>();
                // Exactly four arguments add lat and long from indices 2 and 3; any other count
                // sends only epoch.
                if (strings.length == 4) {
                    parameters.add(new BasicNameValuePair("lat", strings[2]));
                    parameters.add(new BasicNameValuePair("long", strings[3]));
                }
                parameters.add(new BasicNameValuePair("epoch", sharedMethods.getEpochString()));

                // Built as host + path + "/" + missions method + "/" + strings[0] + "/" +
                // strings[1], so at least two arguments are required; with "42" and "start" the
                // URL ends in "/42/start".
                String sURL = activity.getResources().getString(R.string.host) + activity.getResources().getString(R.string.path) + "/" + activity.getResources().getString(R.string.missions_method) + "/" + strings[0] + "/" + strings[1];

                // The raw cast only matches the helper's parameter type; the list is already an
                // ArrayList.
                response = sharedMethods.PUTFromUrl(sURL, (ArrayList) parameters);

                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                    // Fails with an exception when the response carries no id
                    JSONObject jsonObject = new JSONObject(response.getResponseString());
                    String id = jsonObject.getString("id");
                } else {
                    // Any status outside 200 to 299 is stored as the error code unchanged, for
                    // example 422.
                    rocketpinError.setCode(response.getStatusCode());
                    ArrayList<ErrorDetail> errorDetails = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response.getResponseString());
                    // Each explain entry must be an object with a key string and a messages array;
                    // only the first message is kept, and an empty messages array throws, which
                    // the catch turns into code 1004.
                    if (!jsonObject.isNull("explain")) {
                        JSONArray explainArray = jsonObject.getJSONArray("explain");
                        for (int i = 0; i < explainArray.length(); i++) {
                            ErrorDetail errorDetail = new ErrorDetail();
                            String key = explainArray.getJSONObject(i).getString("key");
                            errorDetail.setKey(key);

                            JSONArray messagesJSON = explainArray.getJSONObject(i).getJSONArray("messages");
                            ArrayList<String> messages = new ArrayList<>();
                            messages.add(messagesJSON.get(0).toString());

                            errorDetail.setMessages(messages);

                            errorDetails.add(errorDetail);
                        }
                    } else {
                        // Without explain, one empty detail is added, so this branch never leaves
                        // the error list empty.
                        ErrorDetail errorDetail = new ErrorDetail();
                        errorDetails.add(errorDetail);
                    }
                    rocketpinError.setErrors(errorDetails);
                }
            } catch (Exception e) {
                // Also catches JSON parse failures, such as a non-JSON error body.
                exception = e;
                ErrorLog.getInstance().display("PutMissionThread, response: " + response.getResponseString(), e);
            }
        } else {
            // Offline: no request is sent and code 1001 reaches the listener.
            rocketpinError.setCode(1001);
        }
        // Always true; the outcome travels only through the error object.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean s) {
        // 1004 overrides any HTTP status code set before the exception.
        if (exception != null) {
            rocketpinError.setCode(1004);
        }
        onFinishThreadListener.onFinish(rocketpinError, "");
    }

}
