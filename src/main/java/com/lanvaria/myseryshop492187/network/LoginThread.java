/*
 * Signs the user in by POSTing to host + path + "/" + login_method, with either an email and
 * password or a Facebook token. On a 2xx response it builds a new User from the JSON and attaches
 * a Commune. It then stores the user, and params[0] as the last mail, through Rocketpin, and
 * onPostExecute passes the user to the listener. On other statuses it parses a single error object
 * from the body; a 401 is reported as code 500 together with that error's detail. The user field
 * stays null unless the success branch reaches its construction.
 */
package com.lanvaria.myseryshop492187.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.ErrorDetail;
import com.lanvaria.myseryshop492187.models.Response;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginThread extends AsyncTask<String, Void, Boolean> {

    private Activity activity;
    private SharedMethods sharedMethods;
    private OnFinishThreadListener onFinishThreadListener;
    private Exception exception = null;
    private RocketpinError rocketpinError = new RocketpinError();
    private User user;
    /**
     * Selects the credential form. True sends params[1] as session[token] plus an X-Auth-Platform
     * header; false sends params[0] and params[1] as email and password.
     */
    private boolean isFb = false;

    public LoginThread(Activity activity, boolean isFb, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        this.sharedMethods = SharedMethods.getInstance(activity);
        this.onFinishThreadListener = onFinishThreadListener;
        this.isFb = isFb;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... params) {
        Response response = new Response();
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        if (sharedMethods.isOnline()) {
            try {
                ArrayList param = new ArrayList();
                ArrayList<BasicHeader> frontierLogedpHeaders = new ArrayList<>();
                // show_payment=true is sent in both modes; the success branch reads an optional
                // total_payment from the reply.
                param.add(new BasicNameValuePair("show_payment", "true"));

                if (isFb) {
                    param.add(new BasicNameValuePair("session[token]", params[1]));
                    frontierLogedpHeaders.add(new BasicHeader("X-Auth-Platform", "facebook"));
                } else {
                    param.add(new BasicNameValuePair("session[email]", params[0]));
                    param.add(new BasicNameValuePair("session[password]", params[1]));
                }


                String url = activity.getResources().getString(R.string.host)
                        + activity.getResources().getString(R.string.path)
                        + "/" + activity.getResources().getString(R.string.login_method);

                response = sharedMethods.POSTFromUrl(url, param, frontierLogedpHeaders);


                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {

                    JSONObject jsonObject = new JSONObject(response.getResponseString());
                    // The user is assigned before parsing, so an exception from a later getter
                    // leaves a partly filled user that is still passed to the listener alongside
                    // code 1004.
                    user = new User();

                    user.setId(jsonObject.getInt("id"));
                    user.setEmail(jsonObject.getString("email"));
                    user.setAuthenticationToken(jsonObject.getString("authentication_token"));
                    user.setActableType(jsonObject.getString("actable_type"));
                    user.setFullName(jsonObject.getString("full_name"));

                    // total_payment defaults to the empty string when the key is absent.
                    String tp = "";

                    if (jsonObject.has("total_payment")) {
                        tp = jsonObject.getString("total_payment");
                    }

                    user.setTotalPayment(tp);
                    user.setStatus(jsonObject.getString("status"));
                    user.setConfirmed(jsonObject.getBoolean("confirmed"));
                    // The three file keys are optional; a null or missing value leaves the
                    // matching setter uncalled.
                    if (!jsonObject.isNull("files_acces_key")) {
                        user.setS3AccesKey(jsonObject.getString("files_acces_key"));
                    }
                    if (!jsonObject.isNull("files_secret_key")) {
                        user.setS3SecretKey(jsonObject.getString("files_secret_key"));
                    }
                    if (!jsonObject.isNull("files_bucket")) {
                        user.setS3FilesBucket(jsonObject.getString("files_bucket"));
                    }

                    // A Commune is attached even when the reply has no commune; its name, lat and
                    // long are each copied only when present and non-null.
                    Commune comm = new Commune();
                    if (!jsonObject.isNull("commune")) {
                        JSONObject communeJson = jsonObject.getJSONObject("commune");

                        if (!communeJson.isNull("name")) {
                            comm.setName(communeJson.getString("name"));
                        }
                        if (!communeJson.isNull("lat")) {
                            comm.setLat(communeJson.getDouble("lat"));
                        }
                        if (!communeJson.isNull("long")) {
                            comm.setLng(communeJson.getDouble("long"));
                        }

                    }

                    user.setCommune(comm);
                    Rocketpin rocketpin = Rocketpin.getInstance();
                    rocketpin.setUser(activity, user);
                    // params[0] is stored as the last mail in both modes; with isFb true, that is
                    // whatever the caller passed first.
                    rocketpin.setLastMailUsed(activity, params[0]);


                } else {
                    // The error body must hold status, code, title and detail; if any is missing,
                    // the getter throws and the call ends as 1004.
                    JSONObject jsonObject = new JSONObject(response.getResponseString());

                    ErrorDetail errorDetail = new ErrorDetail();
                    int status = jsonObject.getInt("status");
                    String code = jsonObject.getString("code");
                    String title = jsonObject.getString("title");
                    String detail = jsonObject.getString("detail");

                    ArrayList<String> messages = new ArrayList<String>();
                    messages.add(detail);
                    errorDetail.setKey(title);
                    errorDetail.setMessages(messages);
                    // Logs the body's code together with the HTTP status.
                    ErrorLog.getInstance().display("LoginThread " + code + " - api/shoppers ", response.getStatusCode());

                    // For 401, the title and detail become the only ErrorDetail and the reported
                    // code is 500. Any other status is passed through as the code without setting
                    // errors.
                    if (response.getStatusCode() == 401) {
                        ArrayList<ErrorDetail> errorDetailsList = new ArrayList<ErrorDetail>();
                        errorDetailsList.add(errorDetail);
                        rocketpinError.setErrors(errorDetailsList);
                        rocketpinError.setCode(500);
                    } else {
                        rocketpinError.setCode(response.getStatusCode());
                    }
                }

            } catch (Exception e) {
                // Covers JSON failures and a params array shorter than the chosen mode needs,
                // since both throw inside the try.
                this.exception = e;
                ErrorLog.getInstance().display("LoginThread, response: " + response.getResponseString(), e);
            }
        } else {
            // Offline: no request is made, the code is 1001 and the user stays null.
            rocketpinError.setCode(1001);
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        if (exception != null) {
            rocketpinError.setCode(1004);
        }

        onFinishThreadListener.onFinish(rocketpinError, this.user);

    }
}
