/*
 * Scans the application forms saved in shared preferences and queues each form's image answers for
 * upload. For every "imageInput" entry in a form's JSON array, uploadManager builds a file path
 * from the external files directory, the R.string.image_url resource and the entry's value. The
 * paths are then stored as LocalImages under the form's id, and ImageUploaderService is started.
 * After the first form that gets through, play puts the service in the foreground with a progress
 * notification. Once all forms are processed, stop leaves the foreground and stopSelf(startId)
 * ends the request.
 */
package com.lanvaria.myseryshop492187.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.HomeActivity;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.LocalImages;
import com.lanvaria.myseryshop492187.models.SaveContent;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class PutApplicationFormService extends Service {
    /**
     * Guards play and stop, so startForeground runs at most once per start and stopForeground only
     * after it.
     */
    private boolean isPlaying = false;
    private ArrayList<SaveContent> saveContents;
    private ArrayList<String> imagesUrls;
    private SharedMethods sharedMethods;
    private SharedPreferencesManager sharedPreferencesManager;
    private LocalImages localImagesToSave;

    @Override
    public void onCreate() {
        sharedMethods = new SharedMethods(this);
        sharedPreferencesManager = new SharedPreferencesManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-read on every start, so each start processes all forms that are currently saved.
        saveContents = sharedPreferencesManager.getSavedResponsedApplicationForm(this);
        uploadManager();
        // The images are handed to ImageUploaderService, so this service's work ends here.
        stop();
        // stopSelf(startId) stops the service only if no newer start request has arrived since
        // this one.
        stopSelf(startId);
        // The service is not recreated after being killed; the next explicit start rescans the
        // saved forms.
        return START_NOT_STICKY;
    }

    private void uploadManager() {
        for (int i = 0; i < saveContents.size(); i++) {
            try {
                // Both are recreated for each form, so image paths never carry over from one form
                // to the next.
                imagesUrls = new ArrayList<>();
                localImagesToSave = new LocalImages();
                localImagesToSave.setId(saveContents.get(i).getId());
                // A JSON error skips this form only; later forms are still processed.
                JSONArray jsonArray = new JSONArray(saveContents.get(i).getContent());
                for (int j = 0; j < jsonArray.length(); j++) {
                    // Each entry must contain form_object.type and value. A missing key throws a
                    // JSONException, which skips the rest of this form.
                    if (jsonArray.getJSONObject(j).getJSONObject("form_object").getString("type").equals("imageInput")) {
                        // The entry's value is used as the file name relative to the image folder.
                        saveImages(jsonArray.getJSONObject(j).getString("value"), jsonArray.getJSONObject(j).getString("value"));
                    }
                }
                uploadApplicationForm(saveContents.get(i));
                // ImageUploaderService is started once per form, even when the form has no images.
                uploadImage();
                // play runs only after a form's images have been queued, so a form that fails
                // earlier does not show the notification.
                play();
            } catch (Exception e) {
                // The log tag names the form by id so a failing form can be found.
                ErrorLog.getInstance().display("PutApplicationFormService, form " + saveContents.get(i).getId(), e);
            }
        }
    }

    @Override
    public void onDestroy() {
        Toast.makeText(this, "service done", Toast.LENGTH_SHORT).show();
    }

    private void play() {
        if (!isPlaying) {
            Log.w(getClass().getName(), "Got to play()!");
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            // build notification
            Notification.Builder n = new Notification.Builder(this);
            n.setAutoCancel(false);
            n.setTicker("this is ticker text");
            n.setContentTitle("Subiendo Misión Copec");
            n.setContentText("Preparando formulario...");
            n.setSmallIcon(R.drawable.ic_launcher);
            n.setContentIntent(pendingIntent);
            n.setOngoing(true);
            // With indeterminate set to true, the bar animates and the values 100 and 0 are
            // ignored.
            n.setProgress(100, 0, true);
            n.build();
            Notification notification = n.getNotification();
            // FLAG_NO_CLEAR keeps the user from dismissing the notification while the service is
            // in the foreground.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(1337, notification);

            isPlaying = true;
        }
    }

    private void stop() {
        if (isPlaying) {
            Log.w(getClass().getName(), "Got to stop()!");
            isPlaying = false;
            // Passing true removes the progress notification together with the foreground state.
            stopForeground(true);
        }

    }

    private void uploadApplicationForm(SaveContent saveContent) {
    }

    private void uploadImage() {
        // The LocalImages record now holds this form's id and the full list of image paths.
        localImagesToSave.setImagesUrl(imagesUrls);
        new SharedPreferencesManager().saveLocalImages(this, localImagesToSave);
        Intent intent = new Intent(getBaseContext(), ImageUploaderService.class);
        startService(intent);
    }

    private void saveImages(String name, String imagepPath) {
        // getExternalFilesDir returns null when shared storage is unavailable. The resulting
        // exception skips the form being processed.
        String baseUrl = getExternalFilesDir(null).getAbsolutePath();
        // For example, with files directory /d/files, an image_url resource of "/img" and value
        // a.jpg, the path is /d/files/img/a.jpg.
        File file = new File(baseUrl + getResources().getString(R.string.image_url));
        file = new File(file, imagepPath);
        imagesUrls.add(file.getAbsolutePath());
    }

    private String[] getApplicationFormParameters(SaveContent saveContent) {
        // Holds two elements: the form id at index 0 and its JSON content at index 1.
        String[] uploadApplicationFormArray = new String[2];
        uploadApplicationFormArray[0] = saveContent.getId();
        uploadApplicationFormArray[1] = saveContent.getContent();
        return uploadApplicationFormArray;
    }

    private String[] getUploadImageParameters(String resumeFileId, Bitmap bitmap) {
        String[] uploadImageArray = new String[2];
        uploadImageArray[0] = resumeFileId;
        // Base64.DEFAULT wraps lines every 76 characters.
        uploadImageArray[1] = Base64.encodeToString(sharedMethods.byteImage(bitmap), Base64.DEFAULT);
        return uploadImageArray;
    }

}
