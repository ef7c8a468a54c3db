/*
 * Keeps at most one reminder alarm for AlarmReceiver: setAlarm arms it a day ahead and cancelAlarm
 * removes it, and both build the same PendingIntent so the system treats them as one alarm.
 */
package com.elmeza.cleaner.security;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elmeza.cleaner.security.reciever.AlarmReceiver;

/**
 * The junk-clean reminder: one pending alarm that reaches AlarmReceiver a day after the last
 * return to the home screen.
 */
public class ScanScheduler {

    /**
     * Request code 0 and the same component make every call yield the same PendingIntent, so a new
     * set replaces the old alarm and cancel finds it.
     */
    private static PendingIntent reminder(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so the broadcast waits until the device is awake.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, reminder(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(reminder(context));
    }
}
