package com.elmeza.cleaner.security;

import android.graphics.drawable.Drawable;

/**
 * An installed app as scanned and stored: its verdict is type ("black" for a threat) and
 * virusName. Two records are equal when they name the same package.
 */
public class AppRecord {
    public String packageName;
    public String label;
    public Drawable icon;
    public byte[] iconBytes;
    /** The APK's path. */
    public String sourceDir;
    /**
     * One of ScanEngine's TYPE_BLACK, TYPE_WHITE or TYPE_UNKNOWN once a record has been judged.
     */
    public String type;
    public String virusName;
    /** MD5 of the signing certificate. */
    public String certMd5;

    @Override
    public boolean equals(Object o) {
        // Equality is by packageName alone, so a record with a null packageName equals nothing,
        // not even itself. RecordStore relies on this equality in its list remove and indexOf
        // calls.
        return o instanceof AppRecord && packageName != null && packageName.equals(((AppRecord) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
