/*
 * Posts a fixed reminder notification each time this receiver gets a broadcast, whatever the
 * intent's action or extras. onReceive hands straight to showNotification, and tapping the
 * notification opens MainActivity.
 */
package com.elmeza.cleaner.security.reciever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elmeza.cleaner.security.activity.MainActivity;
import com.google.android.gms.R;

public class AlarmReceiver extends BroadcastReceiver
{

    public void showNotification(Context context)
    {
        // The intent copies a home-screen launch by using ACTION_MAIN with CATEGORY_LAUNCHER.
        // NEW_TASK is added because the start does not come from an activity.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent slot on every call
        // instead of creating a new one.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_plusone_standard_off_client).setContentTitle("Security Antivirus").setContentText("There are lots of junk files can be cleaned up, clean it now?");
        builder.setContentIntent(intent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so a repeat alarm replaces the earlier notification rather than stacking
        // another one.
        manager.notify(0, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        showNotification(context);
    }
}
