/*
 * Runs in the background to upload recorded .amr audio for a list of missions to S3, then reports
 * the file names to the server for each mission. For each mission id, doInBackground lists the
 * matching files in the app's external audio folder. It starts an S3 upload for each file not yet
 * in the bucket's records folder and deletes local copies that are already there. It then posts
 * the comma-joined names through RocketpinAPI. Mission ids with no local files are collected and
 * passed to the listener, together with a RocketpinError, from onPostExecute on the main thread.
 */
package com.lanvaria.myseryshop492187.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Response;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.request.AudioRecordsURL;
import com.lanvaria.myseryshop492187.utils.AmazonS3Utils;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.io.File;
import java.util.ArrayList;

public class AudioRecordsUploaderThread extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = AudioRecordsUploaderThread.class.getSimpleName();
    private OnFinishThreadListener onFinishThreadListener;
    /**
     * Holds only the last exception caught while handling any file; onPostExecute only checks
     * whether it is set.
     */
    private Exception exception = null;
    private Context activity;
    private SharedMethods sharedMethods;
    /**
     * Handed to the listener: its code is set to 1001 when offline, to 1004 when any file step
     * threw, and is otherwise left as constructed.
     */
    private RocketpinError rocketpinError = new RocketpinError();
    /**
     * When false, no names are gathered, so each mission that has files still sends an empty
     * string.
     */
    private boolean notificateUrls = true;
    /**
     * Mission ids for which no matching audio file was found; given to the listener as the result
     * object.
     */
    private ArrayList<String> missionIdsExist = new ArrayList<>();
    private ArrayList<String> missionIds = new ArrayList<>();

    public AudioRecordsUploaderThread(Context activity, ArrayList<String> missionIds, boolean notificateUrls, OnFinishThreadListener onFinishThreadListener) {
        this.activity = activity;
        this.sharedMethods = SharedMethods.getInstance(activity);
        this.onFinishThreadListener = onFinishThreadListener;
        this.notificateUrls = notificateUrls;
        this.missionIds = missionIds;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Response response = new Response();
        if (sharedMethods.isOnline()) {

            User user = Rocketpin.getInstance().getUser(activity);
            AmazonS3Client amazonS3Client = AmazonS3Utils.getAmazonS3Client(activity);

            String path = activity.getExternalFilesDir(null).getAbsolutePath();
            for (int i = 0; i < missionIds.size(); i++) {
                // Comma-separated file names of this mission only
                StringBuilder audiosURLS = new StringBuilder();
                // The audio_url resource is appended directly to the absolute path with no slash
                // inserted, so it is expected to begin with a separator.
                ArrayList<File> files = getAmrListFiles(new File(path + activity.getResources().getString(R.string.audio_url)), missionIds.get(i));
                if (!files.isEmpty()) {
                    for (int j = 0; j < files.size(); j++) {
                        try {

                            // For files x.amr and y.amr this builds "x.amr,y.amr"; no comma
                            // follows the last name.
                            if (notificateUrls) {
                                audiosURLS.append(files.get(j).getName());
                                if (j != files.size() - 1)
                                    audiosURLS.append(",");
                            }

                            // The bucket name plus the records folder string is passed as the
                            // bucket argument, and the bare file name as the key; this is a
                            // blocking network call, which is why it runs on the background
                            // thread.
                            boolean keyExistInS3 = amazonS3Client.doesObjectExist(user.getS3FilesBucket() + activity.getResources().getString(R.string.s3_records_folder), files.get(j).getName());
                            if (keyExistInS3) {
                                Log.e("audio existe en s3", files.get(j).getName());
                            } else {
                                Log.e("audio NUEVO en s3", files.get(j).getName());
                            }

                            // TransferUtility uploads asynchronously, so this loop neither waits
                            // for completion nor deletes the local file after upload; the listener
                            // only logs state changes and errors.
                            if (!keyExistInS3) {
                                TransferUtility transferUtility = TransferUtility.builder().context(activity).s3Client(amazonS3Client).build();
                                TransferObserver observer = transferUtility.upload(user.getS3FilesBucket() + activity.getResources().getString(R.string.s3_records_folder), files.get(j).getName(), files.get(j));
                                observer.setTransferListener(new TransferListener() {
                                    @Override
                                    public void onStateChanged(int id, TransferState transferState) {
                                        Log.e("onStateChanged", transferState.name());
                                    }

                                    @Override
                                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                    }

                                    @Override
                                    public void onError(int id, Exception e) {
                                        ErrorLog.getInstance().display("upload audio", e);
                                    }
                                });
                                observer.getState();
                            } else {
                                // A file already present in S3 is removed locally, so a later run
                                // finds fewer files for that mission.
                                files.get(j).delete();
                            }
                        } catch (Exception e) {
                            // A failure on one file is recorded, and the loop goes on to the next
                            // file and mission.
                            exception = e;
                            ErrorLog.getInstance().display("AudioRecordsUploader, response: " + response.getResponseString(), e);
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                    // Names are posted once per mission after all its files are handled, including
                    // files that were already in S3 and were just deleted locally.
                    sendUrlsToServer(audiosURLS.toString(), missionIds.get(i));
                } else {
                    missionIdsExist.add(missionIds.get(i));
                }
            }

        } else
            rocketpinError.setCode(1001);

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Any caught exception replaces the code with 1004; offline runs set no exception, so 1001
        // stays.
        if (exception != null)
            rocketpinError.setCode(1004);

        onFinishThreadListener.onFinish(rocketpinError, missionIdsExist);
    }

    /**
     * Sent without waiting for a result: the server's reply and any error go to an empty callback.
     */
    private void sendUrlsToServer(final String url, final String missionId) {
        RocketpinAPI rocketpinAPI = new RocketpinAPI(activity);
        rocketpinAPI.sendAudioURLs(new AudioRecordsURL(url), missionId, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {

            }
        });
    }

    /**
     * Matches any non-directory .amr file recorded for this mission, named
     * "audiorecord-<missionId>-...", so id "12" does not match "audiorecord-123-...". A missing or
     * unreadable directory gives null from listFiles and thus an empty list.
     */
    private ArrayList<File> getAmrListFiles(File parentDir, String missionId) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory() && file.getName().endsWith(".amr") && file.getName().startsWith("audiorecord-" + missionId + "-"))
                    inFiles.add(file);
            }
        }
        return inFiles;
    }
}
