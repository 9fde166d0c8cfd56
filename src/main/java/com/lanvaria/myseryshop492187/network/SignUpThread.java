/*
 * Registers a shopper account in the background with either an email and password form or a social
 * login token, then stores the new user or builds a field-by-field error for a listener.
 * doInBackground chooses the form by argument count, adds the saved country, posts to the sign-up
 * endpoint, and on 2xx copies the returned JSON into a User saved through the app singleton
 * together with the email used. Otherwise it reads a structured error body into the error object
 * and maps one server code to 1010. onPostExecute sets 1004 if anything threw, then calls the
 * listener with an empty string.
 */
package com.lanvaria.myseryshop492187.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.Country;
import com.lanvaria.myseryshop492187.models.ErrorDetail;
import com.lanvaria.myseryshop492187.models.Response;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpThread extends AsyncTask<String, Void, Boolean> {
    Exception exception = null;
    private Activity activity;
    private OnFinishThreadListener onFinishThreadListener;
    SharedMethods sharedMethods;
    RocketpinError rocketpinError = new RocketpinError();
    String message = "";

    public SignUpThread(Activity activity, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        sharedMethods = SharedMethods.getInstance(activity);
        this.onFinishThreadListener = onFinishThreadListener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... strings) {
        Response response = new Response();
        // Called before the connectivity check, so it runs even when offline.
        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        if (sharedMethods.isOnline()) {
            try {
                ArrayList<NameValuePair> request = new ArrayList<>();
                ArrayList<BasicHeader> headers = new ArrayList<>();

                // This branch reads indices 0 to 6, so it needs seven strings in order: email,
                // email confirmation, last name, name, password, password confirmation and commune
                // id; terms acceptance is always sent as true.
                if (strings.length > 4) {
                    request.add(new BasicNameValuePair("shopper[email]", strings[0]));
                    request.add(new BasicNameValuePair("shopper[email_confirmation]", strings[1]));
                    request.add(new BasicNameValuePair("shopper[last_name]", strings[2]));
                    request.add(new BasicNameValuePair("shopper[name]", strings[3]));
                    request.add(new BasicNameValuePair("shopper[password]", strings[4]));
                    request.add(new BasicNameValuePair("shopper[password_confirmation]", strings[5]));
                    request.add(new BasicNameValuePair("shopper[commune_id]", strings[6]));
                    request.add(new BasicNameValuePair("shopper[accept_terms_and_conditions]", "true"));
                } else {
                    // The token form needs four strings (email, token, name, commune id), and the
                    // X-Auth-Platform header tells the server to expect a token instead of a
                    // password.
                    headers.add(new BasicHeader("X-Auth-Platform", "facebook"));
                    request.add(new BasicNameValuePair("shopper[email]", strings[0]));
                    request.add(new BasicNameValuePair("shopper[token]", strings[1]));
                    request.add(new BasicNameValuePair("shopper[name]", strings[2]));
                    request.add(new BasicNameValuePair("shopper[commune_id]", strings[3]));
                }

                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
                Country country = sharedPreferencesManager.getSavedCountry(activity);

                // The country is sent only when a saved id is positive; otherwise the field is
                // left out.
                if (country.getId() > 0) {
                    request.add(new BasicNameValuePair("shopper[country_id]", Integer.toString(country.getId())));
                }

                String sURL = activity.getResources().getString(R.string.host) + activity.getResources().getString(R.string.path) + "/" + activity.getResources().getString(R.string.sign_up_method);

                response = sharedMethods.POSTFromUrl(sURL, request, headers);

                // The success body must contain id, email, authentication_token, actable_type,
                // full_name, status and confirmed; a missing key throws and ends in code 1004.
                if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                    JSONObject jsonObject = new JSONObject(response.getResponseString());
                    User shopper = new User();
                    shopper.setId(jsonObject.getInt("id"));
                    shopper.setEmail(jsonObject.getString("email"));
                    shopper.setAuthenticationToken(jsonObject.getString("authentication_token"));
                    shopper.setActableType(jsonObject.getString("actable_type"));
                    shopper.setName(jsonObject.getString("full_name"));
                    shopper.setStatus(jsonObject.getString("status"));
                    shopper.setConfirmed(jsonObject.getBoolean("confirmed"));

                    Commune commune = new Commune();
                    // Commune fields are optional: a null commune or null field leaves the Commune
                    // at its defaults, and an empty Commune is still attached.
                    if (!jsonObject.isNull("commune")) {
                        JSONObject communeJSON = jsonObject.getJSONObject("commune");

                        if (!communeJSON.isNull("name")) {
                            commune.setName(communeJSON.getString("name"));
                        }

                        if (!communeJSON.isNull("lat")) {
                            commune.setLat(communeJSON.getDouble("lat"));
                        }

                        if (!communeJSON.isNull("long")) {
                            commune.setLng(communeJSON.getDouble("long"));
                        }
                    }

                    shopper.setCommune(commune);

                    Rocketpin rocketpin = Rocketpin.getInstance();
                    rocketpin.setUser(activity, shopper);
                    // strings[0] is the email in both forms, so it is stored as the last email
                    // used.
                    rocketpin.setLastMailUsed(activity, strings[0]);
                } else {
                    JSONObject json = new JSONObject(response.getResponseString());
                    // The error body must hold status, code, title, detail and explain; a missing
                    // key throws, so the listener gets 1004 instead of the HTTP status.
                    int status = json.getInt("status");
                    String code = json.getString("code");
                    String title = json.getString("title");
                    String detail = json.getString("detail");
                    JSONArray explainArray = json.getJSONArray("explain");
                    rocketpinError.setTitle(title);
                    rocketpinError.setDetail(detail);

                    // Each explain entry maps field names to message arrays, so
                    // {"email":["taken"]} becomes one detail keyed "Email" with the message
                    // "taken"; this differs from the key/messages entries that PutMissionThread
                    // reads.
                    if (explainArray.length() > 0) {
                        for (int i = 0; i < explainArray.length(); i++) {
                            JSONObject explainJson = (JSONObject) explainArray.get(i);
                            Iterator<?> keys = explainJson.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                ErrorDetail errorDetail = new ErrorDetail();
                                errorDetail.setKey(translateKey(key));
                                JSONArray messagesArray = explainJson.getJSONArray(key);
                                for (int j = 0; j < messagesArray.length(); j++) {
                                    errorDetail.getMessages().add(messagesArray.getString(j));
                                }
                                rocketpinError.getErrors().add(errorDetail);
                            }
                        }
                    }

                    // This one server code becomes 1010; every other error is logged and keeps its
                    // HTTP status as the code.
                    if (code.equals("facebook_unmatch_email")) {
                        rocketpinError.setCode(1010);
                    } else {
                        ErrorLog.getInstance().display("SignUpThread " + code + " - api/shoppers ", response.getStatusCode());
                        rocketpinError.setCode(response.getStatusCode());
                    }
                }
            } catch (Exception e) {
                Log.e(SignUpThread.class.getSimpleName(), e.getMessage(), e);
                exception = e;
                ErrorLog.getInstance().display("SignUpThread, response: " + response.getResponseString(), e);
            }
        } else {
            // Offline: nothing is sent and code 1001 reaches the listener.
            rocketpinError.setCode(1001);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean s) {
        // 1004 replaces any code set before the exception, including 1010.
        if (exception != null) {
            rocketpinError.setCode(1004);
        }
        onFinishThreadListener.onFinish(rocketpinError, "");
    }

    /**
     * Maps four server field names to display labels; any other key, such as "commune_id", is
     * returned unchanged.
     */
    private String translateKey(String key) {
        if (key.equals("name")) {
            return "Nombre";
        } else if (key.equals("last_name")) {
            return "Apellido";
        } else if (key.equals("email")) {
            return "Email";
        } else if (key.equals("password")) {
            return "Contraseña";
        }

        return key;
    }
}
