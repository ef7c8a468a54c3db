/*
 * Judges apps one after another against the cloud. For each record it marks the package as
 * scanning in RecordStore, POSTs the package and certificate MD5, and sets type, plus virusName
 * for threats, from the JSON answer. The verdict is written only into the passed records; saving
 * them is the caller's job. cancel may come from another thread, and the volatile flag makes the
 * loop see it before the next record.
 */
package com.elmeza.cleaner.security;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/**
 * Cloud scan: asks the scan server for each app's verdict by package name and certificate MD5.
 * A threat gets type "black" with the server's virus name, a clean app "white", and an app the
 * server did not judge "unknown".
 */
public class ScanEngine {
    public static final String TYPE_BLACK = "black";
    public static final String TYPE_WHITE = "white";
    public static final String TYPE_UNKNOWN = "unknown";

    private volatile boolean cancelled = false;

    /**
     * Neither argument is needed by the cloud scan; every caller passes null as the second.
     */
    public ScanEngine(Context context, Object unused) {
    }

    private static void judge(AppRecord record) {
        // Set before the request, so a null answer, unparsable JSON or any other type value leaves
        // the record unknown.
        record.type = TYPE_UNKNOWN;
        HttpRequestTask.HttpRequest request = new HttpRequestTask.HttpRequest(AppConstants.URL_SCAN, AppConstants.HTTP_METHOD_POST);
        request.params.put("app", record.packageName);
        request.params.put("cert", record.certMd5);
        String answer = new HttpRequestTask().executeRequest(request);
        if (answer == null) {
            return;
        }
        try {
            JSONObject verdict = new JSONObject(answer);
            String type = verdict.optString("type");
            if (TYPE_BLACK.equals(type)) {
                record.type = TYPE_BLACK;
                // type is already black before this read, so a missing "virusname" throws into the
                // catch and leaves a black record with its previous virusName.
                record.virusName = verdict.getString("virusname");
            } else if (TYPE_WHITE.equals(type)) {
                record.type = TYPE_WHITE;
            }
        } catch (Exception e) {
            Logger.e("ScanEngine", answer, e);
        }
    }

    /**
     * Judges the records one request at a time; after cancel() the rest stay unjudged. The
     * progress moves from fromProgress to toProgress over the records.
     */
    public void scan(List<AppRecord> records, float fromProgress, float toProgress) {
        int done = 0;
        for (AppRecord record : records) {
            if (cancelled) {
                // Records after a cancel are forced to unknown, replacing any verdict they
                // carried.
                record.type = TYPE_UNKNOWN;
                continue;
            }
            // Requires RecordStore.init to have run; otherwise store is null and setScanning
            // throws.
            RecordStore store = RecordStore.getInstance();
            store.setScanning(record.packageName, true);
            try {
                judge(record);
            } finally {
                store.setScanning(record.packageName, false);
            }
            done++;
            // Progress grows linearly with the records done: from 0 to 100 over 4 records, the
            // first logs 25%. An empty list never enters the loop, so it never divides by zero.
            Logger.d("ScanEngine", String.format("%s: %s (%.0f%%)", record.packageName, record.type,
                    fromProgress + (toProgress - fromProgress) * done / records.size()));
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
