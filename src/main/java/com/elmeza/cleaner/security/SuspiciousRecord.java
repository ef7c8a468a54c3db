/*
 * Holds one finding as a plain mutable value that can be put into an Intent or Bundle through
 * Parcelable.
 */
package com.elmeza.cleaner.security;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A privacy or junk finding: its name (one of AppConstants' SUSPICIOUS_ names), how many items
 * or bytes, and the text shown after the count.
 */
public class SuspiciousRecord implements Parcelable {
    public String name;
    public long count;
    public String description;

    public SuspiciousRecord(String name, long count, String description) {
        this.name = name;
        this.count = count;
        this.description = description;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in the order name, count, description, and createFromParcel reads them
        // back in that same order, so both must change together.
        dest.writeString(name);
        dest.writeLong(count);
        dest.writeString(description);
    }

    public static final Creator<SuspiciousRecord> CREATOR = new Creator<SuspiciousRecord>() {
        @Override
        public SuspiciousRecord createFromParcel(Parcel in) {
            return new SuspiciousRecord(in.readString(), in.readLong(), in.readString());
        }

        @Override
        public SuspiciousRecord[] newArray(int size) {
            return new SuspiciousRecord[size];
        }
    };
}
