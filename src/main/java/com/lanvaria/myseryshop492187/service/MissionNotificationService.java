/*
 * Posts a reminder notification for a mission, but only while the mission's state is "taken".
 * onStartCommand reads the "missionId" extra. If the extra is missing or empty, or any exception
 * is thrown, the service stops itself. Otherwise validateNotify asks the Rocketpin singleton's
 * getMission for the mission and decides in its callback. In each branch the callback ends with
 * stopSelf, so the service never outlives one check. The notification opens MissionDetailsActivity
 * with the mission serialized by Gson.
 */
package com.lanvaria.myseryshop492187.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.missions.MissionDetailsActivity;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.utils.OnFinishListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;

public class MissionNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent. getExtras then throws, and the catch stops the
        // service.
        try {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                String missionId = extras.getString("missionId", "");
                // The default is an empty string, so a missing key and an empty value both lead to
                // stopSelf.
                if (missionId.length() > 0) {
                    validateNotify(missionId);
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }

        } catch (Exception e) {
            stopSelf();
        }

        // After a kill the system restarts the service with a null intent, which the catch above
        // turns into an immediate stop.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void validateNotify(String missionId) {

        Rocketpin.getInstance().getMission(missionId, false, this, new OnFinishListener() {
            @Override
            public void onFinish(Object mission) {
                Mission mission1 = (Mission) mission;

                if (mission1 != null) {
                    // getState must not be null; the comparison is called on it directly.
                    if (mission1.getState().equals("taken")) {
                        notification(mission1);
                        // The posted notification stays visible after the service stops.
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void notification(Mission mission) {
        // Seconds since the epoch, cast to int, become the notification id. For example 12,345,678
        // ms gives id 12,345. A second notification in the same second reuses that id and replaces
        // the first.
        int notId = (int) (System.currentTimeMillis() / 1000L);
        Rocketpin.getInstance().getCampain(this, mission.getCampainId()).getMinutesToRelease();

        String json = new Gson().toJson(mission);
        // MissionDetailsActivity receives the whole mission as JSON in the "missionString" extra.
        Intent intent = new Intent(this, MissionDetailsActivity.class);
        intent.putExtra("missionString", json);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is again the current second. FLAG_ONE_SHOT lets the PendingIntent be
        // used only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() / 1000L), intent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap largeIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The builder only stores the channel id; the channel itself is created further down,
        // before notify is called.
        NotificationCompat.Builder myBuilder = new NotificationCompat.Builder(MissionNotificationService.this, "rocketpin_channel")
                .setAutoCancel(true)
                .setContentTitle(Rocketpin.getInstance().getCampain(this, mission.getCampainId()).getPublicName())
                .setLargeIcon(largeIconBitmap)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(soundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Quedan 20 minutos para que puedas " + "realizar la misión"))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(contentIntent)
                .setContentText("Quedan 20 minutos para que puedas realizar la misión");

        // This setSmallIcon replaces the one set in the builder chain above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myBuilder.setSmallIcon(R.drawable.ic_notification).setColor(getResources().getColor(R.color.primary));
        } else {
            myBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset the importance the user
            // has chosen for it.
            NotificationChannel notificationChannel = new NotificationChannel("rocketpin_channel", "Rocketpin", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mNotificationManager.notify(notId, myBuilder.build());
    }
}
