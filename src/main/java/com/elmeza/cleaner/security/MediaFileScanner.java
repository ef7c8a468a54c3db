/*
 * Walks the external storage roots to find thumbnail pictures and files that match suffix and size
 * rules, reporting each match through CleanProxy callbacks, and deletes files through the
 * MediaStore. loadInstalledPackages must run first, because it builds the roots list that
 * scanPictures and scanFiles loop over; it also gathers the installed package names. Both scans
 * are depth-limited recursive walks that start at level 1, and each ends with its Done callback. A
 * file is deleted by finding or creating its MediaStore Files row and deleting that row through
 * the content resolver; deleteRecursively does this for every file in a tree and then removes
 * directories with File.delete.
 */
package com.elmeza.cleaner.security;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MediaFileScanner {

    /**
     * loadInstalledPackages fills both lists and appends to packageNames on each call, so calling
     * it twice gives duplicate names.
     */
    private List<PackageInfo> installedPackages;
    private List<String> packageNames = new ArrayList<>();
    private int sdkVersion = Build.VERSION.SDK_INT;
    private CleanProxy callback;
    private Context context;
    /**
     * Each jpg that collectJpgFiles finds is appended here; nothing in this class clears the list,
     * so it grows across scans.
     */
    private List<String> scannedPicPaths = new ArrayList<>();

    public MediaFileScanner(Context context, CleanProxy callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Returns the MediaStore Files URI whose _data equals fullpath exactly. When no row matches, a
     * row is inserted for the path and its new URI is returned. Returns null on any failure, when
     * the query gives no cursor, or when the first row's path differs.
     */
    private Uri findOrInsertMediaUri(Context context, String fullpath) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) return null;

            Uri uri = null;
            Uri baseuri = MediaStore.Files.getContentUri("external");
            // Sorting by _id means moveToFirst lands on the lowest id when several rows share the
            // path.
            Cursor cursor = resolver.query(baseuri, new String[]{"_id", "_data"}, "_data = ? ", new String[]{fullpath}, "_id");

            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        if (path.equals(fullpath)) {
                            long id = cursor.getLong(cursor.getColumnIndex("_id"));
                            uri = MediaStore.Files.getContentUri("external", id);
                        }
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("_data", fullpath);
                        uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                    }
                } catch (Throwable e) {
                    // After an inner failure, the cursor is still closed just below before null is
                    // returned.
                    uri = null;
                }
                cursor.close();
            } else {
                // no cursor: no row is known for the path, so none may be changed
                uri = null;
            }

            return uri;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * deep is the current level and depth is the limit. Roots start at deep 1, so with depth 2 a
     * root and its direct subdirectories are listed, and anything deeper returns at once. A
     * directory whose name ends in ".thumbnails" is passed to collectJpgFiles and is not descended
     * into further.
     */
    private void scanForThumbnails(int depth, File path, int deep) {
        try {
            if (deep > depth) return;
            File[] files = path.listFiles(); // read all files

            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        if (f.getName().endsWith(".thumbnails")) {
                            collectJpgFiles(f);
                        } else {
                            // recursive
                            scanForThumbnails(depth, f, deep + 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null suffix array, every file larger than filesize is reported with the type "file".
     * The size check is strict, so a file of exactly filesize is skipped. Matching is
     * case-sensitive, and a name can match more than one suffix: with "gz" and "tar.gz", the file
     * "a.tar.gz" is reported twice.
     */
    private void scanFilesBySuffix(String[] suffix, long filesize, int depth, File path, int deep) {
        try {
            if (deep > depth) return;
            File[] files = path.listFiles(); // read all files

            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        // recursive
                        scanFilesBySuffix(suffix, filesize, depth, f, deep + 1);
                    } else {
                        if (suffix == null) {
                            if (f.exists() && f.length() > filesize) {
                                callback.ScanFileCallBack(f, "file");
                            }
                        } else {
                            for (String suffix_single : suffix) {
                                if (f.getName().endsWith("." + suffix_single) && f.exists() && f.length() > filesize) {
                                    callback.ScanFileCallBack(f, suffix_single);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * findOrInsertMediaUri inserts a row when none exists, so a path the MediaStore did not know
     * is registered before it is deleted. The result is true only when the delete reports at least
     * one row, and false when no URI is found or any step throws.
     */
    private boolean deleteMediaFile(String filepath) {
        boolean result = false;
        Uri uri = findOrInsertMediaUri(context, filepath);

        if (uri != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 1);
                resolver.update(uri, values, null, null);
                int ret = resolver.delete(uri, null, null);
                result = ret > 0;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private ArrayList<File> roots;

    /**
     * The list holds the primary external storage root and then the SECONDARY_STORAGE path. If
     * that variable is unset, getenv returns null, new File(null) throws NullPointerException, and
     * the catch leaves only the primary root in the list.
     */
    private void initStorageRoots() {
        try {
            roots = new ArrayList<File>();
            roots.add(Environment.getExternalStorageDirectory());
            String sdCardRoot = System.getenv("SECONDARY_STORAGE");
            roots.add(new File(sdCardRoot));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the direct children of the folder are checked, and only names ending in lowercase
     * ".jpg" are recorded and reported.
     */
    private void collectJpgFiles(File path) {
        try {
            File[] files = path.listFiles(); // read all files
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".jpg") && f.exists()) {
                        scannedPicPaths.add(f.getPath());
                        callback.ScanPicCallBack(f);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each unit step divides by 1024. For example, 500 gives "500bytes" and 1536 gives "1.50KB".
     * Sizes of 1024 GB or more return "size: error", and negative sizes fall into the bytes
     * branch.
     */
    public static String getDataSize(long size) {
        DecimalFormat df = new DecimalFormat("####.00");
        if (size < 1024) {
            return size + "bytes";
        } else if (size < 1024 * 1024) {
            return df.format(size / (float) 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (float) 1024 / 1024) + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            return df.format(size / (float) 1024 / 1024 / 1024) + "GB";
        }
        return "size: error";
    }

    public void loadInstalledPackages() {
        initStorageRoots();
        PackageManager manager = context.getPackageManager();
        // The package names are appended in the order that getInstalledPackages returns them.
        int flags = PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_ACTIVITIES;
        installedPackages = manager.getInstalledPackages(flags);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            packageNames.add(applicationInfo.packageName);
        }
    }

    /**
     * This needs loadInstalledPackages to have run first, or roots is null and the loop throws.
     * ScanPicDone is called after all roots are walked, even when nothing was found, because each
     * directory catches its own errors.
     */
    public void scanPictures(int scanDepth) {
        for (int i = 0; i < roots.size(); i++) {
            scanForThumbnails(scanDepth, roots.get(i), 1);
        }
        callback.ScanPicDone();
    }

    public void scanFiles(String[] suffixList, long libSize, int scanDepth) {
        for (int i = 0; i < roots.size(); i++) {
            scanFilesBySuffix(suffixList, libSize, scanDepth, roots.get(i), 1);
        }
        callback.ScanFileDone();
    }

    /**
     * For a file, the result is the MediaStore delete result. For a directory, it is only the
     * result of the final File.delete; the children's results are not checked, so a directory left
     * with a child that could not be removed returns false, and so does one that no longer exists
     * at the end.
     */
    public boolean deleteRecursively(File file) {
        boolean deleteResult = false;
        try {
            if (file.isFile()) {
                deleteResult = deleteMediaFile(file.getPath());
            } else {
                File[] dirlist = file.listFiles();
                if (dirlist != null) {
                    for (File f : dirlist) {
                        if (f.isDirectory()) {
                            deleteRecursively(f);
                        } else {
                            deleteMediaFile(f.getPath());
                        }
                    }
                }
                if (file.exists()) {
                    deleteResult = file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteResult;
    }
}
