/*
 * Test fixtures that register fake packages with Robolectric's shadow package manager, each backed
 * by an empty APK file in the app's files directory, and that build stored scan verdicts on top of
 * them. The tests use the package-name constants as black and clean examples.
 */
package com.elmeza.cleaner.security;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Installs apps in Robolectric's package manager, each with an APK file and a signature.
 */
public class Apps {
    public static final String BLACK = "com.example.fakebank";
    public static final String BLACK_VIRUS = "Android.Trojan.FakeBank";
    public static final String SECOND_BLACK = "com.example.smsthief";
    public static final String CLEAN = "com.example.notes";

    public static File install(String packageName, String signature) throws IOException {
        // The APK is an empty file; only its path and its existence are set up here.
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), packageName + ".apk");
        new FileOutputStream(apk).close();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.dataDir = apk.getParent();
        // The label is the last dotted segment, e.g. "notes" for com.example.notes.
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        info.signatures = new Signature[]{new Signature(signature)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    /** Signs the app itself, as every installed app is signed on a device. */
    public static void signSelf() {
        // Changes the package info the shadow keeps for the app itself, so later signature reads
        // see it.
        String self = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(self).signatures =
                new Signature[]{new Signature("0506")};
    }

    /** A stored verdict, as a scan leaves it. */
    public static AppRecord record(String packageName, String type, String virusName) throws IOException {
        AppRecord record = new AppRecord();
        record.packageName = packageName;
        record.label = packageName;
        record.type = type;
        record.virusName = virusName;
        // Installs the package as a side effect, so the record's sourceDir points at a real file.
        record.sourceDir = install(packageName, "0a0b").getPath();
        // Added to the shared RecordStore singleton, so it stays visible to the later steps of the
        // same test.
        RecordStore.getInstance().addRecord(record);
        return record;
    }
}
