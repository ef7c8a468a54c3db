/*
 * Singleton over records.db, which has two tables with identical columns: records for scanned apps
 * and ignored for the ignore list. Each write goes to SQLite first and then to the matching
 * in-memory list, all under the instance lock. getInstance returns null until init has run.
 * loadRecords replaces both lists from disk, while the scanning set lives only in memory and
 * tracks the packages ScanEngine is judging.
 */
package com.elmeza.cleaner.security;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The scanned apps and the ignore list, kept in a SQLite database and mirrored in memory. A
 * record on the ignore list is moved out of the scanned apps. MyApplication opens it with init.
 */
public class RecordStore {

    private static final String TABLE_RECORDS = "records";
    private static final String TABLE_IGNORED = "ignored";
    /**
     * package is the primary key, so an insert with CONFLICT_REPLACE overwrites the row of the
     * same package.
     */
    private static final String COLUMNS = "(package TEXT PRIMARY KEY, label TEXT, icon BLOB, source_dir TEXT, type TEXT, virus_name TEXT, cert_md5 TEXT)";

    private static RecordStore instance = null;

    private final Context context;
    private final SQLiteOpenHelper helper;
    private final ArrayList<AppRecord> records = new ArrayList<AppRecord>();
    private final ArrayList<AppRecord> ignored = new ArrayList<AppRecord>();
    private final Set<String> scanning = new HashSet<String>();

    private RecordStore(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "records.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_RECORDS + " " + COLUMNS);
                db.execSQL("CREATE TABLE " + TABLE_IGNORED + " " + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Both tables are read synchronously on the caller's thread, which for init from
        // MyApplication is the main thread.
        loadRecords();
    }

    public static synchronized void init(Context context) {
        if (instance != null) {
            // A repeated init closes the old helper and replaces the instance with a newly loaded
            // one.
            instance.helper.close();
        }
        instance = new RecordStore(context.getApplicationContext());
    }

    public static synchronized RecordStore getInstance() {
        return instance;
    }

    private static ContentValues toValues(AppRecord record) {
        ContentValues values = new ContentValues();
        values.put("package", record.packageName);
        values.put("label", record.label);
        values.put("icon", record.iconBytes);
        values.put("source_dir", record.sourceDir);
        values.put("type", record.type);
        values.put("virus_name", record.virusName);
        values.put("cert_md5", record.certMd5);
        return values;
    }

    private void read(String table, List<AppRecord> into) {
        into.clear();
        // No ordering is given, so the lists follow SQLite's row order.
        Cursor cursor = helper.getReadableDatabase().query(table, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            AppRecord record = new AppRecord();
            record.packageName = cursor.getString(cursor.getColumnIndexOrThrow("package"));
            record.label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
            record.iconBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("icon"));
            // The icon is decoded only when bytes were stored; otherwise icon stays null.
            if (record.iconBytes != null) {
                record.icon = new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeByteArray(record.iconBytes, 0, record.iconBytes.length));
            }
            record.sourceDir = cursor.getString(cursor.getColumnIndexOrThrow("source_dir"));
            record.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            record.virusName = cursor.getString(cursor.getColumnIndexOrThrow("virus_name"));
            record.certMd5 = cursor.getString(cursor.getColumnIndexOrThrow("cert_md5"));
            into.add(record);
        }
        cursor.close();
    }

    public synchronized void loadRecords() {
        read(TABLE_RECORDS, records);
        read(TABLE_IGNORED, ignored);
    }

    private static AppRecord find(List<AppRecord> list, String packageName) {
        for (AppRecord record : list) {
            // Assumes every listed record has a non-null packageName.
            if (record.packageName.equals(packageName)) {
                return record;
            }
        }
        return null;
    }

    public synchronized ArrayList<AppRecord> getRecordsByType(String type) {
        ArrayList<AppRecord> result = new ArrayList<AppRecord>();
        for (AppRecord record : records) {
            // A record with a null type never matches, and a null argument throws.
            if (type.equals(record.type)) {
                result.add(record);
            }
        }
        return result;
    }

    public synchronized int countByType(String type) {
        return getRecordsByType(type).size();
    }

    public synchronized boolean contains(String packageName) {
        return find(records, packageName) != null;
    }

    public synchronized void addRecord(AppRecord record) {
        helper.getWritableDatabase().insertWithOnConflict(TABLE_RECORDS, null, toValues(record), SQLiteDatabase.CONFLICT_REPLACE);
        // Removing first replaces an equal record (same package) and moves it to the end, so the
        // list keeps no duplicates.
        records.remove(record);
        records.add(record);
    }

    public synchronized void update(AppRecord record) {
        // Only an existing row changes: for an unknown package, neither the table nor the list is
        // touched.
        helper.getWritableDatabase().update(TABLE_RECORDS, toValues(record), "package = ?", new String[]{record.packageName});
        int index = records.indexOf(record);
        if (index >= 0) {
            records.set(index, record);
        }
    }

    public synchronized void remove(String packageName) {
        helper.getWritableDatabase().delete(TABLE_RECORDS, "package = ?", new String[]{packageName});
        // When find returns null, remove(null) changes nothing.
        records.remove(find(records, packageName));
    }

    /**
     * Moves the record from the scanned apps onto the ignore list.
     */
    public synchronized void ignoreRecord(AppRecord record) {
        // The record leaves the scanned list, on disk and in memory, before it is written to the
        // ignore list.
        remove(record.packageName);
        helper.getWritableDatabase().insertWithOnConflict(TABLE_IGNORED, null, toValues(record), SQLiteDatabase.CONFLICT_REPLACE);
        ignored.remove(record);
        ignored.add(record);
    }

    public synchronized void removeIgnored(String packageName) {
        helper.getWritableDatabase().delete(TABLE_IGNORED, "package = ?", new String[]{packageName});
        ignored.remove(find(ignored, packageName));
    }

    public synchronized List<AppRecord> getIgnoredRecords() {
        // A copy, so callers can iterate without holding the lock.
        return new ArrayList<AppRecord>(ignored);
    }

    public synchronized boolean isIgnored(String packageName) {
        return find(ignored, packageName) != null;
    }

    /**
     * True when the package's stored verdict is clean.
     */
    public synchronized boolean isInWhitelist(String packageName) {
        AppRecord record = find(records, packageName);
        // Only the scanned list is consulted, so an ignored app is never reported as whitelisted.
        return record != null && ScanEngine.TYPE_WHITE.equals(record.type);
    }

    public synchronized boolean isScanning(String packageName) {
        return scanning.contains(packageName);
    }

    /**
     * Package-private; ScanEngine sets and clears it around each request.
     */
    synchronized void setScanning(String packageName, boolean isScanning) {
        if (isScanning) {
            scanning.add(packageName);
        } else {
            scanning.remove(packageName);
        }
    }
}
