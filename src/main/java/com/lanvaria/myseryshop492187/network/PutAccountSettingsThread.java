/*
 * Saves the user's bank and phone details as form fields in a PUT to host + path + "/" +
 * me_method. On success it asks RocketpinAPI.getMe to refresh the profile, and the getMe callback
 * replaces this task's rocketpinError with the error object it receives. On failure it parses the
 * body into ErrorDetail entries. onPostExecute passes rocketpinError and an empty string to the
 * listener; doInBackground returns true on every path, so only the error code tells the outcome.
 */
package com.lanvaria.myseryshop492187.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.ErrorDetail;
import com.lanvaria.myseryshop492187.models.Response;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PutAccountSettingsThread extends AsyncTask<String, Void, Boolean> {

    private Activity activity;
    SharedMethods sharedMethods;
    private OnFinishThreadListener onFinishThreadListener;
    Exception exception = null;
    private RocketpinError rocketpinError = new RocketpinError();
    /**
     * Source of the six submitted values; it is only read in doInBackground and never modified
     * here.
     */
    private User user;

    public PutAccountSettingsThread(Activity activity, User user, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        this.sharedMethods = SharedMethods.getInstance(activity);
        this.onFinishThreadListener = onFinishThreadListener;
        this.user = user;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Response response = new Response();
        if (sharedMethods.isOnline()) {
            try {
                ArrayList param = new ArrayList();

                // Each field is wrapped as me[...], so the user's bank name goes out as
                // me[bank_name].
                param.add(new BasicNameValuePair("me[bank_name]", this.user.getBankName()));
                param.add(new BasicNameValuePair("me[bank_account_type]", this.user.getBankAccountType()));
                param.add(new BasicNameValuePair("me[rut]", this.user.getRut()));
                param.add(new BasicNameValuePair("me[bank_account_number]", this.user.getBankAccountNumber()));
                param.add(new BasicNameValuePair("me[phone_company]", this.user.getPhoneCompany()));
                param.add(new BasicNameValuePair("me[cellphone]", this.user.getPhoneNumber()));

                String url = activity.getResources().getString(R.string.host)
                        + activity.getResources().getString(R.string.path)
                        + "/" + activity.getResources().getString(R.string.me_method);
                response = sharedMethods.PUTFromUrl(url, param);


                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {

                    JSONObject jsonObject = new JSONObject(response.getResponseString());
                    RocketpinAPI rocketpinAPI = new RocketpinAPI(this.activity);
                    // The callback swaps in a different error object rather than copying fields,
                    // so the listener receives whichever instance is assigned when onPostExecute
                    // runs.
                    rocketpinAPI.getMe(new OnFinishThreadListener() {
                        @Override
                        public void onFinish(RocketpinError rocketpinErrorAux, Object result) {

                            rocketpinError = rocketpinErrorAux;
                        }
                    });

                } else {

                    rocketpinError.setCode(response.getStatusCode());
                    ArrayList<ErrorDetail> errorDetails = new ArrayList<ErrorDetail>();
                    JSONObject jsonObject = new JSONObject(response.getResponseString());
                    // Two error shapes are accepted: an errors array with model_name and message
                    // per entry, or a single top-level message.
                    if (!jsonObject.isNull("errors")) {

                        JSONArray errors = jsonObject.getJSONArray("errors");


                        for (int i = 0; i < errors.length(); i++) {

                            ErrorDetail errorDetail = new ErrorDetail();

                            errorDetail.setKey(errors.getJSONObject(i).getString("model_name"));
                            ArrayList<String> messages = new ArrayList<String>();

                            // Only the first message of each entry is kept; an empty message array
                            // throws and ends as 1004.
                            String m = errors.getJSONObject(i).getJSONArray("message").get(0).toString();
                            messages.add(m);

                            errorDetail.setMessages(messages);

                            errorDetails.add(errorDetail);
                        }

                    } else {

                        // This fallback ErrorDetail gets no key, only the message; a body with
                        // neither errors nor message throws and ends as 1004.
                        ErrorDetail errorDetail = new ErrorDetail();
                        ArrayList<String> messages = new ArrayList<String>();

                        messages.add(jsonObject.getString("message"));

                        errorDetail.setMessages(messages);
                        errorDetails.add(errorDetail);
                    }

                    rocketpinError.setErrors(errorDetails);

                }
            } catch (Exception e) {
                this.exception = e;
                ErrorLog.getInstance().display("PutMissionThread, response: " + response.getResponseString(), e);
            }
        } else {
            // Offline: no request is made and the code is set to 1001.
            rocketpinError.setCode(1001);
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        // An exception overrides any status code already set, so a 500 with a non-JSON body is
        // reported as 1004.
        if(exception != null){
            rocketpinError.setCode(1004);
        }

        // The result argument is always an empty string.
        onFinishThreadListener.onFinish(rocketpinError, "");

    }
}
