/*
 * Encodes the bitmap passed at construction with SharedMethods on a background thread and POSTs it
 * as the "me[avatar]" parameter to the upload_profile_image_method endpoint. On a 2xx reply it
 * reads the "avatar" field from the JSON body and stores it through
 * Rocketpin.updateImageProfileUser. Offline, empty-encoding, HTTP and exception failures each
 * leave a code on rocketpinError, which onPostExecute hands to the listener on the UI thread.
 */
package com.lanvaria.myseryshop492187.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Response;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Uploads the user's profile image to the server.
 */
public class UploadProfileImageThread extends AsyncTask<String, Void, Boolean> {
    private OnFinishThreadListener onFinishThreadListener;
    private Bitmap bitmap;
    private SharedMethods sharedMethods;
    private Exception exception = null;
    private Activity activity;
    private RocketpinError rocketpinError = new RocketpinError();

    public UploadProfileImageThread(Activity activity, Bitmap bitmap, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        sharedMethods = SharedMethods.getInstance(activity);
        this.onFinishThreadListener = onFinishThreadListener;
        this.bitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... email) {
        Response response = new Response();
        // The tracking event goes out before the online check, so it is sent even when no upload
        // follows.
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        if (sharedMethods.isOnline()) {
            try {

                ArrayList<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
                ArrayList<NameValuePair> headerParameters = new ArrayList<NameValuePair>();
                String base64Image = sharedMethods.getEncoded64ImageStringFromBitmap(bitmap);

                // An empty encoding sets code 1004 and no request is made.
                if(base64Image.length() > 0)
                {
                    Log.e("base64 image ", base64Image);
                    urlParameters.add(new BasicNameValuePair("me[avatar]", base64Image));
                    String url = activity.getResources().getString(R.string.host) + activity.getResources().getString(R.string.path) + "/" + activity.getResources().getString(R.string.upload_profile_image_method);
                    response = sharedMethods.POSTFromUrl(url, urlParameters, headerParameters);

                    if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                        JSONObject obj = new JSONObject(response.getResponseString());
                        // getString throws if the 2xx body lacks "avatar". That case ends as code
                        // 1004 and the stored profile image is left unchanged.
                        String avatar = obj.getString("avatar");
                        Rocketpin.getInstance().updateImageProfileUser(activity, avatar);
                    }
                    else {
                        // A non-2xx body that is not JSON with code, title and detail throws here,
                        // so the result becomes 1004 instead of the HTTP status.
                        JSONObject obj = new JSONObject(response.getResponseString());
                        String code = obj.getString("code");
                        String title = obj.getString("title");
                        String detail = obj.getString("detail");
                        ErrorLog.getInstance().display("LoginThread " + code + " - api/shoppers ", response.getStatusCode());
                        // The HTTP status itself becomes the error code, for example 413 for a
                        // rejected upload.
                        rocketpinError.setCode(response.getStatusCode());
                    }
                }
                else {
                    rocketpinError.setCode(1004);
                }
            } catch (Exception e) {
                this.exception = e;
                ErrorLog.getInstance().display("LoginThread, response: " + response.getResponseString(), e);
            }
        } else {
            rocketpinError.setCode(1001);
        }
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // An exception replaces any code set before it.
        if (this.exception != null) {
            rocketpinError.setCode(1004);
        }
        // The listener is called exactly once per execution, with an empty string as its second
        // argument.
        onFinishThreadListener.onFinish(rocketpinError, "");
    }

}
