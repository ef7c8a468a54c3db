/*
 * Builds the privacy list by counting rows behind two browser content URIs and checking whether
 * the clipboard holds text. Each source is consulted only while its setting is on, which is the
 * default. add drops any source with a zero count, so an empty list means nothing was found or
 * every source is switched off.
 */
package com.elmeza.cleaner.security;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;

import com.ilovelualu123.cleaner.security.R;

import java.util.ArrayList;

/**
 * The privacy scan: browser history, browser searches and the clipboard, each only while its
 * Settings switch is on, and each listed only when something is found.
 */
public class JunkScanner {

    private static long countRows(Context context, Uri uri) {
        try {
            // Failures such as a missing provider or a denied permission are logged and count as
            // zero.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                // The resolver returns a null cursor when it has no provider for the URI.
                return 0;
            }
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            Logger.e("JunkScanner", uri.toString(), e);
            return 0;
        }
    }

    private static long countClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return 0;
        }
        ClipData clip = clipboard.getPrimaryClip();
        // Counts at most one: the first clip item must carry non-empty text, so clips holding only
        // a URI or intent count zero.
        return clip != null && clip.getItemCount() > 0 && !TextUtils.isEmpty(clip.getItemAt(0).getText()) ? 1 : 0;
    }

    private static void add(ArrayList<SuspiciousRecord> list, String name, long count, String description) {
        if (count > 0) {
            list.add(new SuspiciousRecord(name, count, description));
        }
    }

    public ArrayList<SuspiciousRecord> scan(Context context) {
        ArrayList<SuspiciousRecord> list = new ArrayList<SuspiciousRecord>();
        // An unset preference defaults to true, so a fresh install scans every source.
        if (AppUtils.getPreferences(context, AppConstants.SETTING_BROWSER_HISTORY, true)) {
            add(list, AppConstants.SUSPICIOUS_BROWSER_HISTORY, countRows(context, Browser.BOOKMARKS_URI),
                    context.getString(R.string.antivirus_suspicious_browser));
        }
        if (AppUtils.getPreferences(context, AppConstants.SETTING_SEARCH_HISTORY, true)) {
            add(list, AppConstants.SUSPICIOUS_SEARCH_HISTORY, countRows(context, Browser.SEARCHES_URI),
                    context.getString(R.string.antivirus_suspicious_search));
        }
        if (AppUtils.getPreferences(context, AppConstants.SETTING_CLIPBOARD, true)) {
            add(list, AppConstants.SUSPICIOUS_CLIPBOARD, countClipboard(context),
                    context.getString(R.string.antivirus_suspicious_clipboard));
        }
        return list;
    }
}
