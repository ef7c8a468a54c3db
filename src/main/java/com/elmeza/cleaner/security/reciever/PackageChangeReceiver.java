/*
 * Keeps stored app records in step with package changes. Both branches take the intent's data
 * string and strip its "package:" prefix, and they return silently when the data is missing.
 */
package com.elmeza.cleaner.security.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmeza.cleaner.security.Logger;
import com.elmeza.cleaner.security.RecordStore;
import com.elmeza.cleaner.security.service.ScanService;

/**
 * Install broadcasts are handed to ScanService to scan the new package. Removal broadcasts, other
 * than an update's, delete that package's stored record.
 */
public class PackageChangeReceiver extends BroadcastReceiver
{
    /**
     * ScanService reads the package name under this extra key, so both classes must use this
     * constant.
     */
    public static final String INTENT_PACKAGE_NAME = "INTENT_PACKAGE_NAME";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.d("jdoe", "onReceive:");
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
        {
            String packageName = intent.getDataString();
            if (packageName == null)
            {
                return;
            }
            // For example, "package:com.example.app" loses its 8-character prefix and becomes
            // "com.example.app".
            packageName = packageName.substring("package:".length());
            Logger.d("jdoe", "ACTION_PACKAGE_ADDED:" + packageName);
            if (packageName != null)
            {
                Intent serviceIntent = new Intent();
                serviceIntent.setClass(context, ScanService.class);
                serviceIntent.putExtra(INTENT_PACKAGE_NAME, packageName);
                context.startService(serviceIntent);
            }
        }
        // This is a plain if rather than else-if, but an intent has only one action, so at most
        // one branch runs per broadcast.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
        {
            String packageName = intent.getDataString();
            if (packageName == null)
            {
                return;
            }
            packageName = packageName.substring("package:".length());
            Logger.d("jdoe", "ACTION_PACKAGE_REMOVED:" + packageName);
            // An update removes the old version first and keeps the app, so its record stays.
            if (packageName != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
            {
                /**remove record*/
                if (RecordStore.getInstance().contains(packageName))
                {
                    // The contains check means remove is called only for packages that already
                    // have a record.
                    RecordStore.getInstance().remove(packageName);
                }
            }
        }
    }
}
