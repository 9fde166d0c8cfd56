package com.lanvaria.myseryshop492187.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.HomeActivity;
import com.lanvaria.myseryshop492187.models.LocalImages;
import com.lanvaria.myseryshop492187.models.RequestImages;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.utils.AmazonS3Utils;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Started service that uploads saved LocalImages groups to S3, one image at a time.
 * localImagesPosition selects the group and position selects the image within it.
 */
public class ImageUploaderService extends Service {

    int mStartMode;       // indicates how to behave if the service is killed
    IBinder mBinder;      // interface for clients that bind
    boolean mAllowRebind; // indicates whether onRebind should be used

    private Context context;
    private int localImagesPosition = 0;
    private int position = 0;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private LocalImages localImages;

    private SharedMethods sharedMethods;
    private SharedPreferencesManager sharedPreferencesManager;

    private ArrayList<LocalImages> localImagesArrayList;
    private ArrayList<String> succesImages;
    private ArrayList<String> errorImages;

    private boolean isWorking = false;
    private boolean newWork = false;

    @Override
    public void onCreate() {
        context = this;
        sharedMethods = new SharedMethods(this);
        sharedPreferencesManager = new SharedPreferencesManager();
        succesImages = new ArrayList<>();
        errorImages = new ArrayList<>();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /* The service is starting, due to a call to startService() */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "Service Started", Toast.LENGTH_LONG).show();

        // A start that arrives during a run only sets newWork. The queue is not reloaded.
        if(isWorking)
            newWork = true;
        else
            initNewWork();
        // After a kill the system restarts the service with a null intent. onStartCommand never
        // reads the intent, so this is harmless.
        return START_STICKY;
    }

    private void initNewWork(){
        isWorking = true;
        // The saved list stays as loaded; validateProgress removes each group from it once the
        // group is finished, so a stalled run or a killed process keeps the groups not yet done.
        localImagesArrayList = sharedPreferencesManager.getSavedLocalImages(context);
        // The uploads run on a background thread, since putObject is synchronous.
        new Thread() {
            @Override
            public void run() {
                businessManager();
            }
        }.start();
    }

    /* A client is binding to the service with bindService() */
    @Override
    public IBinder onBind(Intent intent) {
        // mBinder is never assigned, so this returns null, which refuses binding.
        return mBinder;
    }

    /* Called when all clients have unbound with unbindService() */
    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
    }

    /* Called when The service is no longer used and is being destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
    }

    private void businessManager(){
        if(localImagesPosition < localImagesArrayList.size()){
            localImages = localImagesArrayList.get(localImagesPosition);
            if(localImages.getImagesUrl().size() > 0){
                uploadImage(localImages.getImagesUrl().get(position));
            }
            else {
                // A group without images is finished at once, so the groups after it still run.
                validateProgress();
            }
        }
        else {
            // After the last group the index goes back to 0 so that the next run starts from the
            // first group, and a later start loads the saved groups again.
            localImagesPosition = 0;
            isWorking = false;
        }
    }

    private void uploadImage(String imageUri)
    {
        try {
            User user = Rocketpin.getInstance().getUser(this);
            AmazonS3Client s3Client = AmazonS3Utils.getAmazonS3Client(this);
            File file = new File(imageUri);
            // Each image is stored under its own file name.
            PutObjectRequest por = new PutObjectRequest(user.getS3FilesBucket(), file.getName(), file);
            por.withCannedAcl(CannedAccessControlList.PublicRead);
            por.setProgressListener(new ProgressListener() {
                @Override
                public void progressChanged(ProgressEvent progressEvent) {
                    Log.e("Byte transfered ", ""+progressEvent.getBytesTransfered());
                }
            });
            // putObject is synchronous; this chain runs on the thread started in initNewWork.
            s3Client.putObject(por);
            s3Client.setObjectAcl(user.getS3FilesBucket(), file.getName(), CannedAccessControlList.PublicRead);
            succesImages.add(imageUri);
        }
        catch (Exception e){
            // A failure is logged and the image counted among the group's errors.
            Log.e("Error upload image", e.getMessage());
            errorImages.add(imageUri);
        }
        validateProgress();
    }

    /**
     * A group is finished once successes plus errors equal its image count. The group's results
     * are then saved, the group removed from the saved queue, the indexes reset and the next group
     * started. For example, with 3 images of which 2 have an outcome, position moves from 1 to 2 and
     * the third image is uploaded.
     */
    private void validateProgress(){
        if(errorImages.size() + succesImages.size() == localImages.getImagesUrl().size()){
            ArrayList<LocalImages> savedLocalImages = sharedPreferencesManager.getSavedLocalImages(context);
            savedLocalImages.remove(0);
            sharedPreferencesManager.saveLocalesImages(context, savedLocalImages);
            if(errorImages.size() == 0){
                saveRequestImages();
            }
            else {
                // After partial failures, successes are still saved before the error entry is
                // written.
                if(succesImages.size() > 0){
                    saveRequestImages();
                }
                saveErrorImages();
            }
            position = 0;
            localImagesPosition++;
            errorImages.clear();
            succesImages.clear();
            businessManager();
        }
        else {
            position++;
            uploadImage(localImages.getImagesUrl().get(position));
        }
    }

    private void saveRequestImages(){
        RequestImages requestImages = new RequestImages();
        requestImages.setId(localImages.getId());
        requestImages.setImages(succesImages);
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        sharedPreferencesManager.saveRequestImagesUrls(context, requestImages);
    }

    private void saveErrorImages(){
        LocalImages errorImages = new LocalImages();
        errorImages.setId(localImages.getId());
        errorImages.setImagesUrl(ImageUploaderService.this.errorImages);
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        sharedPreferencesManager.saveLocalImages(context, errorImages);
    }

    /**
     * id is both the PendingIntent request code and the notification id. updateProgress must reuse
     * it to update the same notification. FLAG_ONE_SHOT lets the intent fire only once.
     */
    private void notification(final int id)
    {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);

        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Accecity Register")
                .setContentText("Subiendo imágen...")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notificationBuilder.setProgress(100, 0, false);
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * progress runs from 0 to 100. 100 switches to the success text and a sound; any negative
     * value switches to the error text. notification() must run first because it creates
     * notificationBuilder.
     */
    private void updateProgress(final int id, int progress)
    {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (progress == 100)
        {
            notificationBuilder.setContentText("Imagen subida con éxito");
            notificationBuilder.setSound(defaultSoundUri);
        }

        if (progress < 0){
            notificationBuilder.setContentText("Error al subir imágen");
            notificationBuilder.setSound(defaultSoundUri);
        }

        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(id, notificationBuilder.build());
    }
}
