package com.lanvaria.myseryshop492187.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Notifica al registro cuantos minutos le quedan para poder tomar la mision.
 */
public class NotificationServiceManager {
    private Intent iService;
    private PendingIntent pintent;
    private Context context;
    private AlarmManager alarm;

    public NotificationServiceManager(Context context, String missionId) {
        this.context = context;
        iService = new Intent(context, MissionNotificationService.class);
        iService.putExtra("missionId", missionId);
        alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The mission-based request code keeps each mission's PendingIntent separate, so alarms
        // for different missions do not overwrite each other.
        pintent = PendingIntent.getService(context, missionId == null ? 0 : missionId.hashCode(), iService, 0);
    }

    private void stopBackground() {
        alarm.cancel(pintent);
        context.stopService(iService);
    }

    public void startBackground(int missionMinutes) {
        final Calendar TIME = Calendar.getInstance();
        TIME.add(Calendar.SECOND, 1);

        // fire 20 minutes before the mission can be released
        long preCarga = missionMinutes * 60 * 1000 - 20 * 60 * 1000;

        // Example: 60 minutes gives 3,600,000 - 1,200,000 = 2,400,000 ms (40 min). The alarm is
        // set only when missionMinutes exceeds 40.
        if (preCarga > 20 * 60 * 1000) {
            // An RTC alarm does not wake the device. On a sleeping device it is delivered at the
            // next wake.
            alarm.set(AlarmManager.RTC, TIME.getTimeInMillis() + preCarga, pintent);
        }
    }

}
