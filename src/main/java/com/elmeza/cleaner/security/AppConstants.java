/*
 * Holds the preference keys, result and intent strings, server URLs, display colors and
 * process-wide runtime values that the other classes share. Each URL is built by joining it to
 * DOMAIN when the class is first loaded, so setting the cleaner.domain property after that does
 * not move them. The s-prefixed fields start empty, zero or null and are filled in by code
 * elsewhere at runtime; HttpRequestTask adds sPackageName, sVersionCode and sLanguage to every
 * request it sends.
 */
package com.elmeza.cleaner.security;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

public class AppConstants {

    /**
     * These key fields are not final, so any code can reassign them, and every later read or write
     * then uses the new key.
     */
    public static String IS_FIRST_RATE = "IS_FIRST_RATE";
    public static String RATE_CNT = "RATE_CNT";

    public static String RESULT_CLEAN = "RESULT_CLEAN";
    public static String IS_FIRST_DCLEAN = "IS_FIRST_DCLEAN";

    public static String LANGUAGE_SELECTED = "LANGUAGE_SELECTED";
    public static String LANGUAGE_DEFAULT = "LANGUAGE_DEFAULT";
    public static String IS_FIRST_SET_LANGUAGE = "IS_FIRST_SET_LANGUAGE";

    public static final String IS_FIRST = "SETTING_IS_FIRST";
    public static final String IS_FIRST_SCAN = "SETTING_IS_FIRST_SCAN";
    public static final String RESOLVE_COUNT = "RESOLVE_COUNT";
    /**
     * The key's string is "SUSPICIOUS_COUT", not the constant's name, so a value saved under it is
     * found only through this exact spelling.
     */
    public static final String SUSPICIOUS_COUNT = "SUSPICIOUS_COUT";
    public static final String SETTING_REAL_TIME_PROTECTION = "SETTING_REAL_TIME_PROTECTION";
    public static final String SETTING_SEARCH_HISTORY = "SETTING_SEARCH_HISTORY";
    /**
     * The stored key string is "SETTING_BROWER_HISTORY", kept for values already saved under it.
     */
    public static final String SETTING_BROWSER_HISTORY = "SETTING_BROWER_HISTORY";
    public static final String SETTING_CLIPBOARD = "SETTING_CLIPBOARD";
    public static final String INTENT_FREED_STORAGE = "INTENT_STORAGE_FREED";

    /**
     * These are fixed English strings, not resources, so the locale that LocaleHelper applies does
     * not translate them.
     */
    public static final String SUSPICIOUS_JUNK_FILES = "Junk Files";
    public static final String SUSPICIOUS_SEARCH_HISTORY = "Search History Privacy";
    public static final String SUSPICIOUS_BROWSER_HISTORY = "Browser History Privacy";
    public static final String SUSPICIOUS_CLIPBOARD = "Clipboard Privacy";

    public static final String PackageNameApplock = "com.cleanmaxdev.applock.lockapps";

    /**
     * The API server; the system property cleaner.domain points runs and tests elsewhere.
     */
    public static final String DOMAIN = System.getProperty("cleaner.domain", "https://api.cleaner.example");

    public static final String URL_UPDATE = DOMAIN + "/update";
    public static final String URL_RATE = DOMAIN + "/rate";
    public static final String URL_STAT = DOMAIN + "/stat";
    public static final String URL_PrivacyPolicy = "http://www.cleaner.example/app/termsofservice.html";

    /**
     * Each Intent is one shared static object, so flags or extras that one caller adds stay on it
     * for every later caller.
     */
    public static final Intent FacebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
    public static final Intent TwitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplehandle/"));

    /**
     * Color.rgb packs each value as an int with full alpha.
     */
    public static final int COLOR_SAFE = Color.rgb(0x5d, 0x9f, 0xed);
    public static final int COLOR_DANGER = Color.rgb(0xda, 0x44, 0x53);
    public static final int COLOR_SUSPICIOUS = Color.rgb(0xfc, 0x95, 0x51);

    public static final String URL_SCAN = DOMAIN + "/ai/scan";
    public static final String URL_CERT = DOMAIN + "/ai/cert";
    public static final String URL_TOKEN = DOMAIN + "/ai/token";

    /**
     * The two result codes tell a junk clean from a deep clean, so they must stay different.
     */
    public static final int RESULT_JUNK_CLEAN = 0;
    public static final int RESULT_DEEP_CLEAN = 1;

    /**
     * Requests sent before these are assigned carry an empty package and language and a
     * versioncode of 0.
     */
    public static String sVersionName = "";
    public static String sCertMd5 = "";
    public static String sApkMd5 = "";
    public static String sLanguage = "";
    public static String sPackageName = "";
    public static int sVersionCode = 0;

    /**
     * Stays null until other code assigns an icon.
     */
    public static Bitmap sDefaultIcon = null;

    /**
     * HttpRequestTask switches on these two values; any other method value sends no request and
     * returns null.
     */
    public static final int HTTP_METHOD_GET = 0;
    public static final int HTTP_METHOD_POST = 1;
}
