/*
 * Scans one newly installed package, named through PackageChangeReceiver.INTENT_PACKAGE_NAME, and
 * only while real-time protection is on. It builds an AppRecord from PackageManager data (label,
 * icon, source path and a hash of the signing certificate). It runs ScanEngine over a one-item
 * list, then inserts or updates the record in RecordStore. A record typed ScanEngine.TYPE_BLACK
 * opens VirusDialogActivity; any other result posts a notification that can launch the app. As an
 * IntentService, it handles queued intents one at a time on a worker thread.
 */
package com.elmeza.cleaner.security.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppRecord;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.RecordStore;
import com.elmeza.cleaner.security.ScanEngine;
import com.elmeza.cleaner.security.activity.VirusDialogActivity;
import com.elmeza.cleaner.security.reciever.PackageChangeReceiver;
import com.google.android.gms.R;

import java.util.LinkedList;
import java.util.List;

public class ScanService extends IntentService
{
    /**
     * VirusDialogActivity receives the flagged app's package name under this extra key.
     */
    public static final String INTENT_RECORD_PACKAGENAME = "INTENT_RECORD_PACKAGENAME";

    public ScanService()
    {
        // This is the name given to the IntentService worker thread.
        super("ScanService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String packageName = intent.getStringExtra(PackageChangeReceiver.INTENT_PACKAGE_NAME);

            if (packageName == null)
            {
                return;
            }

            // If RecordStore reports this package as already being scanned, the service returns,
            // so a repeated broadcast does not start a second scan.
            if (RecordStore.getInstance().isScanning(packageName))
            {
                return;
            }
            // The setting defaults to false, so nothing is scanned until the user has saved
            // protection as on.
            boolean protectionOn = AppUtils.getPreferences(this, AppConstants.SETTING_REAL_TIME_PROTECTION, false);

            if (!protectionOn)
            {
                return;
            }

            PackageManager packageManager = this.getPackageManager();
            ApplicationInfo info = null;
            try
            {
                // If the package is gone by the time this runs, the exception leaves info null and
                // the check below returns.
                info = packageManager.getApplicationInfo(packageName, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            if (info == null || info.dataDir == null)
            {
                return;
            }
            AppRecord record = new AppRecord();
            record.packageName = info.packageName;
            record.sourceDir = info.sourceDir;

            record.label = packageManager.getApplicationLabel(info).toString();
            record.icon = packageManager.getApplicationIcon(info);

            PackageInfo packInfo = null;
            try
            {
                packInfo = packageManager.getPackageInfo(record.packageName, PackageManager.GET_SIGNATURES);
                // Only the first signing certificate feeds certMd5. If the lookup fails, certMd5
                // stays unset and the scan still runs.
                byte[] data = packInfo.signatures[0].toByteArray();
                record.certMd5 = AppUtils.getByteMd5(data);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            List<AppRecord> records = new LinkedList<AppRecord>();
            records.add(record);

            ScanEngine engine = new ScanEngine(this, null);
            engine.scan(records, 0.0f, 100.0f);
            // The icon is converted to bytes before storing, so the saved record carries the icon
            // in byte form.
            record.iconBytes = AppUtils.drawableToByteArray(record.icon);

            // A package that already has a record, such as one being updated, is updated in place
            // instead of being added again.
            if (RecordStore.getInstance().contains(record.packageName))
            {
                RecordStore.getInstance().update(record);
            }
            else
            {
                RecordStore.getInstance().addRecord(record);
            }

            // warn about a blacklisted app, otherwise notify that it is clean
            if (record.type.equalsIgnoreCase(ScanEngine.TYPE_BLACK))
            {
                Intent showDialogIntent = new Intent(this, VirusDialogActivity.class);
                // NEW_TASK is needed to start an activity from a service. EXCLUDE_FROM_RECENTS
                // keeps the dialog out of the recents list.
                showDialogIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                showDialogIntent.putExtra(INTENT_RECORD_PACKAGENAME, record.packageName);
                this.startActivity(showDialogIntent);
            }
            else
            {
                // This is null when the package has no launcher activity; then the notification
                // gets no tap action.
                Intent runIntent = this.getPackageManager().getLaunchIntentForPackage(record.packageName);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_plusone_standard_off_client).setLargeIcon(AppUtils.drawableToBitmap(record.icon)).setContentTitle("Security Antivirus").setContentText(String.format("'%s' no threats found, tap to open", record.label));

                if (runIntent != null)
                {
                    // Request code and id 2 differ from AlarmReceiver's 0, so the two
                    // notifications never replace each other. A later clean result does replace
                    // the previous one.
                    builder .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 2, runIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setAutoCancel(true);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(2, builder.build());
            }

        }
    }

}
