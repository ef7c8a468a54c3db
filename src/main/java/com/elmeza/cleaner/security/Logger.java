/*
 * Thin wrappers over android.util.Log: d for debug lines, and e for errors together with their
 * throwable.
 */
package com.elmeza.cleaner.security;

import android.util.Log;

/**
 * The app's log, on Android's Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
