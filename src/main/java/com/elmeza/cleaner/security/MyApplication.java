/*
 * Runs once per process before any component starts. It opens RecordStore, fills AppConstants with
 * the package name, language, version, certificate MD5 and whole-APK MD5, and then copies the
 * boost helper out of the assets. A failure in the package step is logged, and the AppConstants
 * values not yet set keep their previous contents; the helper path is set even when the copy
 * fails.
 */
package com.elmeza.cleaner.security;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fills the process-wide values in AppConstants, opens the record store and makes the boost
 * helper ready.
 */
public class MyApplication extends Application {

    /** Path of the memory-pressure helper that BoostActivity runs. */
    public static String sBoostExecutable = "";

    private static final String BOOST_ASSET = "boost";

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened first, so RecordStore.getInstance is non-null for every component started after
        // onCreate.
        RecordStore.init(this);
        AppConstants.sPackageName = getPackageName();
        AppConstants.sLanguage = LocaleHelper.getCurrentLanguage(this);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            AppConstants.sVersionCode = info.versionCode;
            AppConstants.sVersionName = info.versionName;
            if (info.signatures != null && info.signatures.length > 0) {
                // Only the first signature is hashed.
                AppConstants.sCertMd5 = AppUtils.getByteMd5(info.signatures[0].toByteArray());
            }
            File apk = new File(getApplicationInfo().sourceDir);
            // The whole APK is read into one array for hashing; readFully throws if the file ends
            // early.
            byte[] bytes = new byte[(int) apk.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(apk));
            in.readFully(bytes);
            in.close();
            AppConstants.sApkMd5 = AppUtils.getByteMd5(bytes);
        } catch (Exception e) {
            Logger.e("MyApplication", "package info", e);
        }
        sBoostExecutable = installBoostExecutable();
    }

    /**
     * Copies the helper from the assets into the files dir and marks it executable.
     */
    private String installBoostExecutable() {
        // The helper is copied over any earlier one on every process start.
        File file = new File(getFilesDir(), BOOST_ASSET);
        try {
            InputStream in = getAssets().open(BOOST_ASSET);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            file.setExecutable(true);
        } catch (Exception e) {
            Logger.e("MyApplication", "boost helper", e);
        }
        // The path is returned even when the copy failed, so the file may be missing or partial.
        return file.getAbsolutePath();
    }
}
