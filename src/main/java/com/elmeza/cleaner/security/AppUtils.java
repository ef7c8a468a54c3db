/*
 * Static helpers whose only shared state is the "settings" preference file, which every
 * getPreferences and setPreferences overload reads or writes. httpGet and httpPost form-encode a
 * map and funnel through send, which returns null rather than throwing. Icons go from drawable to
 * bitmap to PNG bytes for the record store. The store helpers start market intents, and rateApp
 * records the rate flag before opening the page.
 */
package com.elmeza.cleaner.security;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * Preferences, sizes, storage, hashing, icons, HTTP and the store links the screens share.
 */
public class AppUtils {

    private static final String PREFERENCES = "settings";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getPreferences(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static int getPreferences(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public static String getPreferences(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void setPreferences(Context context, String key, boolean value) {
        // apply writes to disk asynchronously, but a get in the same process already sees the new
        // value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setPreferences(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void setPreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * The number and its 1024-based unit, e.g. 1536 gives ("1.50", "KB").
     */
    public static Pair<String, String> makeSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB. For example, 1536
        // becomes 1.5 with unit KB, and 1023 stays at B. Negative sizes skip the loop.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // DecimalFormat follows the default locale, so the decimal separator may be a comma.
        return new Pair<String, String>(new DecimalFormat("0.00").format(value), units[unit]);
    }

    public static String makeStringSize(long size) {
        Pair<String, String> pair = makeSize(size);
        // No space between number and unit: 1536 gives "1.50KB".
        return pair.first + pair.second;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for an unknown version of this app.
            return "";
        }
    }

    public static long getAvailableStorage() {
        // Measures the primary external storage volume, in bytes this app may use.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static long getTotalStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getTotalBytes();
    }

    /**
     * The icon of an APK file that need not be installed; the system's default icon when the
     * file is no readable APK.
     */
    public static Drawable getApkIcon(Context context, String path) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // An archive that is not installed has no source paths set; pointing both at the file
            // lets loadIcon read the icon from the archive's own resources.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            return appInfo.loadIcon(manager);
        }
        return manager.getDefaultActivityIcon();
    }

    public static String getByteMd5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            // Two lower-case hex digits per byte, giving 32 characters; any failure yields an
            // empty string.
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned as is, not copied.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so max with 1 gives a 1x1 bitmap; a null
        // drawable gives a blank 1x1 bitmap.
        int width = drawable == null ? 1 : Math.max(drawable.getIntrinsicWidth(), 1);
        int height = drawable == null ? 1 : Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * The drawable as PNG bytes, as the record store keeps icons.
     */
    public static byte[] drawableToByteArray(Drawable drawable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        drawableToBitmap(drawable).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Joins the pairs with & in the map's iteration order; a null key or value makes URLEncoder
     * throw, and httpGet and httpPost turn that into null.
     */
    private static String encode(Map<String, String> data) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    /**
     * Sends the request and returns the body of a 200 answer, or null on any failure.
     */
    private static String send(String url, String method, Map<String, String> headers, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connecting may take 5 seconds and each read 10 seconds before the request fails with
            // null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type the caller gave.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Every code other than 200, even another 2xx, yields null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                result.write(buffer, 0, read);
            }
            in.close();
            return result.toString("UTF-8");
        } catch (Exception e) {
            // The failure is logged with the full URL, query string included.
            Logger.e("http", url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String httpGet(String url, Map<String, String> headers, Map<String, String> data) {
        try {
            // The "?" is added even for an empty map, giving "url?".
            return send(url + "?" + encode(data), "GET", headers, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String httpPost(String url, Map<String, String> headers, Map<String, String> data) {
        try {
            return send(url, "POST", headers, encode(data));
        } catch (Exception e) {
            return null;
        }
    }

    private static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK is required for starting an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens this app's store page and remembers that the user rated, which hides the rate
     * prompts.
     */
    public static void rateApp(Context context) {
        // The flag is saved before the store opens, so it stays set even when no app can handle
        // the market link and startActivity throws to the caller.
        AppUtils.setPreferences(context, AppConstants.IS_FIRST_RATE, true);
        openStorePage(context, context.getPackageName());
    }

    /**
     * Opens the app when it is installed, else its store page.
     */
    public static void launchApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openStorePage(context, packageName);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
