/*
 * A broadcast receiver that reacts to any intent it receives. It marks all missions for refresh
 * and posts a high-priority notification saying the mission can now be finished. Tapping the
 * notification opens MyMissionsActivity. On Android O and later it creates the required channel
 * before posting.
 */
package com.lanvaria.myseryshop492187.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.missions.MyMissionsActivity;

/**
 * Desc: 로컬 알림 클래스.
 */

public class Notificationmassage extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        displayNotificaction(context);
    }
    private void displayNotificaction(Context context){


        Intent notificationIntent = new Intent(context, MyMissionsActivity.class);
        // The refresh flag is set as soon as the broadcast arrives, not when the user taps the
        // notification.
        Rocketpin.getInstance().setRefreshAllMissions(context, true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once. The request code is always 1.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                1, notificationIntent, PendingIntent.FLAG_ONE_SHOT);


        Bitmap largeIcon= BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel id here must match the channel created for Android O and later, or the
        // notification is not shown on those versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "rocketpin_channel")
                .setAutoCancel(true)
                .setContentTitle("Rocketpin")
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(soundUri)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Ya puedes finalizar tu misión"))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText("Ya puedes finalizar tu misión");

        // On Lollipop and later, the launcher icon set above is replaced by the notification
        // drawable, tinted with the primary color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setColor(context.getResources().getColor(R.color.primary));
        }
        else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists leaves its user-visible importance unchanged, so
        // repeating this on every broadcast is harmless.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("rocketpin_channel", "Rocketpin", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // The notification id is fixed at 1, so a new broadcast replaces the notification already
        // shown instead of adding a second one.
        notificationManager.notify(1, builder.build());



    }
}
