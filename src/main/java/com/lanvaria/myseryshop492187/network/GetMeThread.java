/*
 * Fetches the signed-in user's profile on a background thread and merges it into the user object
 * that Rocketpin holds. doInBackground sends a GET to host + path + "/" + me_method. It then
 * either copies the reply's JSON fields onto that user, or turns the error body into ErrorDetail
 * entries on rocketpinError. onPostExecute then hands rocketpinError and that same user to the
 * listener on the UI thread. Callers must read the error code, not the user, to tell success from
 * failure.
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
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetMeThread extends AsyncTask<String, Void, User> {

    private Activity activity;
    SharedMethods sharedMethods;
    private OnFinishThreadListener onFinishThreadListener;
    Exception exception = null;
    String message = "";
    /**
     * Collects the outcome; it is left untouched on a 2xx response, so a successful call reaches
     * the listener with a freshly constructed error object.
     */
    RocketpinError rocketpinError = new RocketpinError();

    public GetMeThread(Activity activity, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        this.sharedMethods = SharedMethods.getInstance(activity);
        this.onFinishThreadListener = onFinishThreadListener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected User doInBackground(String... params) {

        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        // The stored user is updated in place rather than replaced, so fields the reply does not
        // carry keep their previous values.
        User user = Rocketpin.getInstance().getUser(activity);
        Response response = new Response();
        if (sharedMethods.isOnline()) {
            try {

                ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

                String url = activity.getResources().getString(R.string.host)
                        + activity.getResources().getString(R.string.path)
                        + "/" + activity.getResources().getString(R.string.me_method);
                response = sharedMethods.GETFromUrl(url, param);

                // Any status from 200 to 299 counts as success; every other status, including 3xx,
                // goes to the error branch.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {

                    JSONObject jsonObject = new JSONObject(response.getResponseString());


                    // getString throws when a key is missing, which jumps to the catch; setters
                    // that already ran stay applied, so the user may end up partly updated.
                    user.setEmail(jsonObject.getString("email"));
                    user.setName(jsonObject.getString("name"));
                    user.setRut(jsonObject.getString("rut"));
                    user.setLastname(jsonObject.getString("last_name"));
                    user.setSex(jsonObject.getString("sex"));
                    user.setImageUrl(jsonObject.getString("avatar"));
                    user.setRole(jsonObject.getString("role"));
                    user.setOccupation(jsonObject.getString("occupation"));
                    user.setBankName(jsonObject.getString("bank_name"));
                    user.setBankAccountNumber(jsonObject.getString("bank_account_number"));
                    user.setBankAccountType(jsonObject.getString("bank_account_type"));
                    user.setPhoneNumber(jsonObject.getString("cellphone"));
                    // total_payment and points are optional: a null or absent value leaves the
                    // previous value in place.
                    if(!jsonObject.isNull("total_payment")){
                        user.setTotalPayment(jsonObject.getString("total_payment"));
                    }
                    if(!jsonObject.isNull("points")){
                        user.setPoints(jsonObject.getInt("points"));
                    }

                } else {

                    rocketpinError.setCode(response.getStatusCode());
                    JSONObject jsonObject = new JSONObject(response.getResponseString());
                    JSONArray errors = jsonObject.getJSONArray("errors");
                    ArrayList<ErrorDetail> errorDetails = new ArrayList<ErrorDetail>();

                    for (int i = 0; i < errors.length(); i++) {

                        ErrorDetail errorDetail = new ErrorDetail();

                        errorDetail.setKey(errors.getJSONObject(i).getString("model_name"));
                        ArrayList<String> messages = new ArrayList<String>();

                        // Only the first entry of each message array is kept, so
                        // {"model_name":"user","message":["a","b"]} yields one ErrorDetail with
                        // key user and messages [a]. An empty array makes get(0) throw and ends in
                        // the catch.
                        String m = errors.getJSONObject(i).getJSONArray("message").get(0).toString();
                        messages.add(m);

                        errorDetail.setMessages(messages);

                        errorDetails.add(errorDetail);
                    }

                    rocketpinError.setErrors(errorDetails);

                }

            } catch (Exception e) {
                this.exception = e;
                ErrorLog.getInstance().display("GetMeThread, response: " + response.getResponseString(), e);
            }
        } else {
            // Offline: no request is made and the code is set to 1001.
            rocketpinError.setCode(1001);
        }

        return user;
    }

    @Override
    protected void onPostExecute(User user) {

        // A caught exception overrides any code set earlier, so a 422 whose body failed to parse
        // is reported as 1004.
        if(exception != null){
            rocketpinError.setCode(1004);
        }

        onFinishThreadListener.onFinish(rocketpinError, user);
    }
}
