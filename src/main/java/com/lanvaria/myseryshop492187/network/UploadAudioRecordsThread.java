/*
 * Finds a mission's locally recorded AMR files and uploads them one at a time on a background
 * thread, then reports a single outcome to the listener on the UI thread. doInBackground gets the
 * mission id as its first argument and builds the directory from the external files dir plus the
 * audio_url resource. It reads and Base64-encodes each matched file and POSTs it to that mission's
 * audios endpoint. It deletes each file the server accepts, so a later run sends only what is
 * left. Any failure is recorded as a code on the shared rocketpinError, which onPostExecute passes
 * on.
 */
package com.lanvaria.myseryshop492187.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Response;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UploadAudioRecordsThread extends AsyncTask<String, Void, Boolean> {
    private OnFinishThreadListener onFinishThreadListener;
    private Bitmap bitmap;
    private SharedMethods sharedMethods;
    private Exception exception = null;
    private Context context;
    private RocketpinError rocketpinError = new RocketpinError();

    public UploadAudioRecordsThread(Context context, OnFinishThreadListener onFinishThreadListener) {
        this.context = context;
        sharedMethods = SharedMethods.getInstance(context);
        this.onFinishThreadListener = onFinishThreadListener;
        this.bitmap = bitmap;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... missionId) {
        Response response = new Response();
        // When offline no file is touched and the result is code 1001; the recordings stay on disk
        // for a later run.
        if (sharedMethods.isOnline()) {
            try {

                ArrayList<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
                ArrayList<NameValuePair> headerParameters = new ArrayList<NameValuePair>();
                // getExternalFilesDir can return null when external storage is unavailable; the
                // resulting exception is thrown inside the try and ends as code 1004.
                String folderPath = context.getExternalFilesDir(null).getAbsolutePath();
                File dir = new File(folderPath + context.getResources().getString(R.string.audio_url));
                ArrayList<File> amrList = getAmrListFiles(dir, missionId[0]);

                // Files go in the order listFiles returns them, which java.io.File does not
                // define, so the upload order is not fixed.
                for(int i = 0; i < amrList.size(); i++){
                    byte[] soundBytes = FileUtils.readFileToByteArray(amrList.get(i));
                    String EncodedAudio = Base64.encodeToString(soundBytes, 0);


                    // An empty encoding sets code 1004 but does not stop the loop, so the
                    // remaining files are still sent.
                    if(EncodedAudio.length() > 0)
                    {
                        Log.e("base64 audio ", EncodedAudio);
                        // each request carries only the current file
                        urlParameters.clear();
                        // The audio is sent as a data URI, with the "data:audio/amr;base64,"
                        // prefix before the encoded bytes.
                        urlParameters.add(new BasicNameValuePair("audio[input_file]", "data:audio/amr;base64,"+EncodedAudio));
                        // For example, mission id "12" gives host + path + "/" + missions_method +
                        // "/12/audios".
                        String url = context.getResources().getString(R.string.host) + context.getResources().getString(R.string.path) + "/" + context.getResources().getString(R.string.missions_method) + "/" + missionId[0] + "/audios";
                        response = sharedMethods.POSTFromUrl(url, urlParameters, headerParameters);
                        Log.e("Response audio ", response.getResponseString());
                        if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                            if(amrList.get(i).exists()){
                                // The file is deleted only after a 2xx reply, so a failed upload
                                // leaves it to be retried.
                                amrList.get(i).delete();
                            }
                        }else {
                            // The error body must be JSON with status, code, title and detail. If
                            // it is not, the parse throws, and onPostExecute turns the code into
                            // 1004 instead of the HTTP status.
                            JSONObject obj = new JSONObject(response.getResponseString());
                            Integer status = obj.getInt("status");
                            String code = obj.getString("code");
                            String title = obj.getString("title");
                            String detail = obj.getString("detail");
                            ErrorLog.getInstance().display("LoginThread " + code + " - api/shoppers ", response.getStatusCode());
                            // The HTTP status becomes the error code, for example 404. The break
                            // leaves this file and every later one on disk.
                            rocketpinError.setCode(response.getStatusCode());
                            break;
                        }
                    }
                    else {
                        rocketpinError.setCode(1004);
                    }
                }
            } catch (Exception e) {
                this.exception = e;
                ErrorLog.getInstance().display("UploadAudioRecordsThread, response: " + response.getResponseString(), e);
            }
        } else {
            rocketpinError.setCode(1001);
        }
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // An exception overrides any code set earlier in doInBackground, including an HTTP status.
        if (exception != null) {
            rocketpinError.setCode(1004);
        }
        // The listener is called once per run with the shared error object. If nothing failed,
        // that object keeps the state from its construction.
        onFinishThreadListener.onFinish(rocketpinError, "");
    }

    /**
     * Scans only the top level of the directory for this mission's recordings, named
     * "audiorecord-<missionId>-...", so id "12" does not match "audiorecord-123-...". If the
     * directory does not exist, listFiles() returns null and the loop throws, which ends up as 1004.
     */
    private ArrayList<File> getAmrListFiles(File file, String missionId) {
        ArrayList<File> arrayList = new ArrayList<>();

        for (File singleFile : file.listFiles()) {
            if (singleFile.isDirectory() == false) {
                if (singleFile.getName().endsWith(".amr") && singleFile.getName().startsWith("audiorecord-" + missionId + "-")) {
                    arrayList.add(singleFile);
                }
            }
        }
        return arrayList;
    }
}
