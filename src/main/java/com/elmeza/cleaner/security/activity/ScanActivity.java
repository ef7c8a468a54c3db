/*
 * Runs a three-stage device scan behind an animated progress screen, then opens a result screen.
 * resetScan starts a worker thread running scanTask. That thread checks installed non-system apps
 * through ScanEngine and saves them to RecordStore, then posts UI runnables for the privacy and
 * junk stages, sleeping two seconds between stages. Alongside it, progressTask re-posts itself on
 * the main handler, stepping a counter held at 99 until the worker sets scanFinished; it then
 * reaches 100 and opens SafeActivity or DangerActivity. The cancelled flag, read on both threads,
 * cuts the work short when the screen is left.
 */
package com.elmeza.cleaner.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmeza.cleaner.security.AppConstants;
import com.elmeza.cleaner.security.AppRecord;
import com.elmeza.cleaner.security.AppUtils;
import com.elmeza.cleaner.security.JunkScanner;
import com.elmeza.cleaner.security.Logger;
import com.elmeza.cleaner.security.RecordStore;
import com.elmeza.cleaner.security.ScanEngine;
import com.elmeza.cleaner.security.SuspiciousRecord;
import com.ilovelualu123.cleaner.security.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ScanActivity extends Activity {
    /**
     * Extra key for the number of apps scanned, sent to whichever result screen opens.
     */
    public static String INTENT_SCAN_COUNT = "INTENT_MEMORY_SCAN_COUNT";
    /**
     * Extra key for the parcelable list of suspicious findings sent to DangerActivity.
     */
    public static String INTENT_SUSPICIOUS_LIST = "INTENT_SUSPICIOUS_LIST";

    private TextView virusCountView = null;
    private TextView privacyCountView = null;
    private TextView junkSizeView = null;
    private TextView scanningText = null;
    private TextView scanContentText = null;
    private TextView progressText = null;
    private ImageView virusImage = null;
    private ImageView privacyImage = null;
    private ImageView junkImage = null;
    private LinearLayout container = null;

    /**
     * One shared 1-second fading blink, moved from the virus icon to the privacy icon and then to
     * the junk icon as each stage begins.
     */
    private Animation blinkAnimation = null;
    /**
     * Every app the package manager reports, system apps included; the scan skips system and
     * ignored apps, while progressTask shows names from the full list.
     */
    private List<ApplicationInfo> installedApps = null;
    private PackageManager packageManager = null;

    private Handler handler = new Handler();
    /**
     * Written on the main thread and read by the worker thread, hence volatile.
     */
    private volatile boolean cancelled = false;
    /**
     * Set by the worker as its last step; progressTask waits for it before moving from 99 to 100.
     */
    private volatile boolean scanFinished = false;
    /**
     * Milliseconds between progress ticks: resetScan sizes it to the app count, the worker
     * shortens it after the junk measurement, and the closing tick sets it to 1000.
     */
    private volatile int refreshInterval = 0;

    /**
     * Apps to scan, counted in resetScan and replaced by the built list's size once the worker has
     * the real list.
     */
    private volatile int appCount = 0;
    /**
     * Number of scanned apps marked TYPE_BLACK; drives the virus count label and the danger
     * background.
     */
    private volatile int dangerCount = 0;
    /**
     * Background color now on screen, used as the start color of the next fade so the color does
     * not jump.
     */
    private int currentColor = 0;
    /**
     * Position in installedApps of the package name shown next; used only for display.
     */
    private int appIndex = 0;
    /**
     * 0 while apps are scanned, 1 in the privacy stage, 2 in the junk stage; progressTask shows
     * package names only in phase 0.
     */
    private volatile int phase = 0;
    /**
     * Privacy findings from JunkScanner plus an optional junk-files record; built on the main
     * thread and sent to DangerActivity.
     */
    private ArrayList<SuspiciousRecord> suspiciousList = null;
    /**
     * Written by the worker thread and read by the UI runnable it posts, hence atomic.
     */
    private AtomicLong junkSize = null;
    /**
     * Percentage shown on screen; held at 99 until scanFinished, then set to 100 for one last
     * tick.
     */
    private AtomicInteger progress = null;
    private ScanEngine scanEngine = null;

    /**
     * Main-thread ticker that re-posts itself every refreshInterval ms until it reaches 100 or
     * cancelScan removes it.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {

            // The check runs before the increment, so the tick that first sets 100 only displays
            // it; the next tick, 1000 ms later, navigates.
            if (progress.get() == 100 && !cancelled) {
                // scan finishes.

                Logger.d("ScanDebug", "suspiciousList:"+suspiciousList.size());

                // Once this flag is cleared, initBackgroundColor picks its color from saved
                // results on later visits.
                AppUtils.setPreferences(ScanActivity.this, AppConstants.IS_FIRST_SCAN, false);

                // jump to the result page
                if (RecordStore.getInstance().countByType(ScanEngine.TYPE_BLACK) == 0 && (suspiciousList.size() == 0) && (AppUtils.getPreferences(ScanActivity.this, AppConstants.SETTING_REAL_TIME_PROTECTION, false))) {
                    // Reached only when the store holds no TYPE_BLACK record, no privacy or junk
                    // finding was added, and real-time protection is on; any other case,
                    // protection off included, opens DangerActivity. initBackgroundColor reads the
                    // zero saved here.
                    AppUtils.setPreferences(ScanActivity.this, AppConstants.SUSPICIOUS_COUNT, 0);
                    Intent safeIntent = new Intent(ScanActivity.this, SafeActivity.class);
                    safeIntent.putExtra(INTENT_SCAN_COUNT, appCount);
                    startActivity(safeIntent);
                } else {
                    Intent dangerIntent = new Intent(ScanActivity.this, DangerActivity.class);
                    dangerIntent.putParcelableArrayListExtra(INTENT_SUSPICIOUS_LIST, suspiciousList);
                    dangerIntent.putExtra(INTENT_SCAN_COUNT, appCount);
                    startActivity(dangerIntent);
                }

                // Finishing removes the scan screen from the back stack, so backing out of the
                // result screen does not return here.
                finish();
            } else {
                // Advances one step but never past 99; only the scanFinished check below may set
                // 100.
                progress.set(Math.min(progress.addAndGet(1), 99));

                if ((progress.get() == 99) && scanFinished) {
                    // scan finishes
                    progress.set(100);
                    // One full second before the closing tick keeps 100 visible before the result
                    // screen opens.
                    refreshInterval = 1000;
                }

                // Shows one app name per tick, so a long app list may still be cycling when the
                // worker moves on; setting phase 1 stops the names.
                if ((phase == 0) && (appIndex < installedApps.size())) {
					/* App scan */

                    ApplicationInfo info = installedApps.get(appIndex);

                    if ((info != null) && (info.packageName != null)) {
                        scanningText.setText(info.packageName);
                    }

                    appIndex++;
                }

                // AtomicInteger's toString gives the plain number.
                progressText.setText(String.valueOf(progress));

                handler.postDelayed(progressTask, refreshInterval);
            }
        }
    };

    /**
     * Body of the worker thread started by resetScan. Stages run in order: the app scan and the
     * junk measurement run on this thread, while the privacy search and each result display are
     * posted to the main thread, with a two-second sleep between stages.
     */
    Runnable scanTask = new Runnable() {
        // Bytes in each app's cache folder under external storage /Android/data/, excluding the
        // cache folders' own length entries. Returns 0 when there is no external storage directory.
        private long measureJunk() {
            File file = Environment.getExternalStorageDirectory();

            if (file == null) {
                return 0;
            }

            long size = 0;

            String path = file.getPath();
            path += "/Android/data/";
            file = new File(path);

            if (file.exists()) {
                File[] apps = file.listFiles();
                if (apps != null) {
                    for (File app : apps) {
                        File cache = new File(app, "cache");
                        // An app folder with no cache folder adds 0, since a missing file has
                        // length 0 and is not a directory.
                        size += measureSize(cache) - cache.length();
                    }
                }
            }
            return size;
        }
        // Recursively totals file lengths below fileItem, adding each directory's own length too.
        // A directory whose listing is null counts only its own length. Once cancelled, it returns
        // 0 for every item not yet reached, so a cancelled total is partial.
        public long measureSize(File fileItem) {
            long size = 0;

            if (!cancelled) {
                if (fileItem.isDirectory()) {
                    File[] files = fileItem.listFiles();

                    if ((files != null) && (files.length > 0)) {
                        for (File item : files) {
                            size += measureSize(item);
                        }
                    }
                }
                size += fileItem.length();
            }
            return size;
        }

        // Builds an AppRecord for each installed app that is neither a system app nor on the
        // ignore list, lets ScanEngine process the whole list, then stores each record. A cancel
        // returns at once and skips the write to dangerCount.
        private void scanInstalledApps() {
            List<AppRecord> appList = new LinkedList<AppRecord>();

			/* scan installed app */
            long s = System.currentTimeMillis();
            long countCert = 0;
            for (ApplicationInfo info : installedApps) {
                if (cancelled) {
                    return;
                }

                if (RecordStore.getInstance().isIgnored(info.packageName)) {
                    continue;
                }

                // Same filters as the count in resetScan, so appCount normally keeps its value
                // when reassigned below.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }

                countCert++;
                AppRecord record = new AppRecord();

                record.packageName = info.packageName;
                record.sourceDir = info.sourceDir;
                record.label = packageManager.getApplicationLabel(info).toString();
                record.icon = packageManager.getApplicationIcon(info);

                try {
                    // MD5 of the first signing certificate; if the package is gone, the exception
                    // is logged and certMd5 stays unset.
                    record.certMd5 = AppUtils.getByteMd5(packageManager.getPackageInfo(record.packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                appList.add(record);
            }

            appCount = appList.size();
            Logger.d("ScanTime", String.format("get cert(%d):%d , average:%f", countCert, System.currentTimeMillis() - s, (float)(System.currentTimeMillis() - s) / countCert));
            /* scan */
            s = System.currentTimeMillis();
            scanEngine.scan(appList, 5.0f, 95.0f);
            Logger.d("ScanTime", String.format("get scan:%d", System.currentTimeMillis() - s));

            /* save the result */
            s = System.currentTimeMillis();
            long countResult = 0;
            int dangerAppCount = 0;
            RecordStore appStore = RecordStore.getInstance();
            for (AppRecord item : appList) {

                if (cancelled) {
                    return;
                }

                // Relies on every record's type being non-null after the engine call.
                if (item.type.equals(ScanEngine.TYPE_BLACK)) {
                    dangerAppCount++;
                }

                countResult ++;
                item.iconBytes = AppUtils.drawableToByteArray(item.icon);

                // Insert-or-update keyed by package name, so rescanning an app does not create a
                // second record.
                if (!appStore.contains(item.packageName)) {
                    appStore.addRecord(item);
                } else {
                    appStore.update(item);
                }
            }

            // Written once after the loop; the phase-1 runnable posted next reads it.
            dangerCount = dangerAppCount;

            Logger.d("ScanTime", String.format("insert result(%d):%d , average:%f", countResult, System.currentTimeMillis() - s, (float)(System.currentTimeMillis() - s) / countResult));
        }

        @Override
        public void run() {
            scanInstalledApps();

            /* update danger UI */
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scanContentText.setText(String.format(getResources().getString(R.string.antivirus_scanning), getResources().getString(R.string.antivirus_privacy)));
                    // Leaving phase 0 stops progressTask from showing package names.
                    phase = 1;
                    virusCountView.setVisibility(View.VISIBLE);
                    virusCountView.setText(String.valueOf(dangerCount));
                    virusImage.clearAnimation();
                    virusImage.setVisibility(View.GONE);
                    privacyImage.startAnimation(blinkAnimation);
                    scanningText.setText("");

                    if (phase == 1) {
                        scanningText.setText(getResources().getString(R.string.sets_privacy_browser));

                        // These handlers are created on the main thread, so the label changes also
                        // run there, 400 and 800 ms after the browser label.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scanningText.setText(getResources().getString(R.string.sets_privacy_search));
                            }
                        }, 400);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scanningText.setText(getResources().getString(R.string.sets_privacy_clipboard));
                            }
                        }, 800);
                    }

                    if (dangerCount > 0) {
                        // The danger color is applied once any TYPE_BLACK app is found; the later
                        // fades all require dangerCount to be 0, so the danger color stays.
                        TransitionDrawable transition = createTransition(currentColor, AppConstants.COLOR_DANGER);
                        container.setBackground(transition);
                        transition.startTransition(1000);
                        currentColor = AppConstants.COLOR_DANGER;
                    }
                }
            });

            try {
                // Spaces the stages about two seconds apart on screen; an interrupt is only logged
                // and the scan goes on.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

			/* scan privacy */
            handler.post(new Runnable() {
                @Override
                public void run() {
                    /* search for privacy on device */

                    JunkScanner scanner = new JunkScanner();
                    // JunkScanner runs on the main thread here, so UI updates wait until it
                    // returns.
                    suspiciousList = scanner.scan(ScanActivity.this);
                    int privacyCount = 0;
                    
                    for (SuspiciousRecord record : suspiciousList) {
                        // Sums counts over all findings; for example, records with counts 3 and 2
                        // show 5.
                        privacyCount += record.count;
                    }

                    /* update junk files UI */

                    scanContentText.setText(String.format(getResources().getString(R.string.antivirus_scanning), getResources().getString(R.string.antivirus_junk)));
                    phase = 2;
                    privacyCountView.setVisibility(View.VISIBLE);
                    privacyCountView.setText(String.valueOf(privacyCount));
                    privacyImage.clearAnimation();
                    privacyImage.setVisibility(View.GONE);
                    junkImage.startAnimation(blinkAnimation);
                    scanningText.setText("");

                    if (phase == 2) {
                        scanningText.setText(getResources().getString(R.string.antivirus_scanning_cache));
                    }

                    /* update background color */
                    if ((dangerCount == 0) && (privacyCount > 0)) {
                        // The suspicious color is used only when no danger app was found, so the
                        // danger color keeps priority.
                        TransitionDrawable transition = createTransition(currentColor, AppConstants.COLOR_SUSPICIOUS);
                        container.setBackground(transition);
                        transition.startTransition(1000);
                        currentColor = AppConstants.COLOR_SUSPICIOUS;
                    }
                }
            });

            // Measured on the worker thread, outside the UI runnables.
            junkSize.set(measureJunk());

            if (progress.get() != 99) {
                // Re-times the remaining ticks to take about 2000 ms, matching the sleep below: at
                // progress 60, the interval is 40 and ticks come every 50 ms. At exactly 99 it is
                // left unchanged.
                int interval = 100 - progress.get();
                refreshInterval = 2000 / interval;
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

			/* show junk result */
            handler.post(new Runnable() {
                @Override
                public void run() {
                    junkSizeView.setVisibility(View.VISIBLE);
                    junkSizeView.setText(AppUtils.makeStringSize(junkSize.get()));
                    junkImage.clearAnimation();
                    junkImage.setVisibility(View.GONE);
                    scanningText.setText("");

                    if (junkSize.get() > 0) {
                        // add to suspicious
                        suspiciousList.add(new SuspiciousRecord(AppConstants.SUSPICIOUS_JUNK_FILES, junkSize.get(), getResources().getString(R.string.antivirus_suspicious_junk)));

                        if (dangerCount == 0) {
                            TransitionDrawable transition = createTransition(currentColor, AppConstants.COLOR_SUSPICIOUS);
                            container.setBackground(transition);
                            transition.startTransition(1000);
                            currentColor = AppConstants.COLOR_SUSPICIOUS;
                        }
                    }
                }
            });

            // Set after the last post; the next tick that finds progress at 99 lifts it to 100.
            scanFinished = true;
        }
    };

    /**
     * Two-layer fade from fromColor to toColor; callers start it with startTransition and then set
     * currentColor to toColor.
     */
    private TransitionDrawable createTransition(int fromColor, int toColor) {
        ColorDrawable drawableFrom = new ColorDrawable(fromColor);
        ColorDrawable drawableTo = new ColorDrawable(toColor);
        return new TransitionDrawable(new ColorDrawable[] { drawableFrom, drawableTo });
    }

    /**
     * Returns the UI and counters to their starting state, then starts the worker thread and the
     * first tick. onCreate calls it only after the views, animation, package list and atomics
     * exist, since it uses all of them.
     */
    private void resetScan() {
        /* reset UI */
        virusCountView.setVisibility(View.GONE);
        privacyCountView.setVisibility(View.GONE);
        junkSizeView.setVisibility(View.GONE);
        scanningText.setText("");
        scanContentText.setText(String.format(getResources().getString(R.string.antivirus_scanning), getResources().getString(R.string.antivirus_virus)));

        /* reset parameters */
        phase = 0;
        appCount = 0;
        appIndex = 0;
        for (ApplicationInfo info : installedApps) {
            if (((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || RecordStore.getInstance().isIgnored(info.packageName)) {
                continue;
            }
            appCount++;
        }
        /* progress tick interval grows with the number of apps to scan */
        refreshInterval = (int) ((appCount * 0.3f + 6) / 100 * 1000);
        Logger.d("AI", String.format("refreshInterval:%d", refreshInterval));
        junkSize.set(0);
        progress.set(0);
        cancelled = false;
        scanFinished = false;

		/* restart animation */
        blinkAnimation.cancel();
        blinkAnimation.reset();
        virusImage.startAnimation(blinkAnimation);

		/* restart the scan task */
        new Thread(scanTask).start();
        handler.postDelayed(progressTask, refreshInterval);
    }

    /**
     * Raises the flag that the worker loops and measureSize check, drops any pending tick so no
     * result screen opens, and asks the engine to stop. Runnables the worker already posted stay
     * queued.
     */
    private void cancelScan() {
        cancelled = true;
        handler.removeCallbacks(progressTask);
        scanEngine.cancel();
    }

    /**
     * Counts stored TYPE_BLACK records whose package is not on the ignore list.
     */
    private int countUnsafeApps() {
        List<AppRecord> list = RecordStore.getInstance().getRecordsByType(ScanEngine.TYPE_BLACK);
        int count = 0;
        for (AppRecord item : list) {
            if(!RecordStore.getInstance().isIgnored(item.packageName))
                count ++;
        }
        return count;
    }

    /**
     * Chooses the background before any result: the suspicious color on the very first scan;
     * otherwise danger if any stored unsafe app is not ignored, suspicious if the last saved
     * suspicious count is positive, else safe. currentColor is set alongside, so the first fade
     * starts from this color.
     */
    private void initBackgroundColor() {
        boolean isFirstScan = AppUtils.getPreferences(ScanActivity.this, AppConstants.IS_FIRST_SCAN, true);

        if(isFirstScan) {
            currentColor = AppConstants.COLOR_SUSPICIOUS;
            container.setBackgroundColor(AppConstants.COLOR_SUSPICIOUS);

        } else {
            int lastSuspiciousCount = AppUtils.getPreferences(ScanActivity.this, AppConstants.SUSPICIOUS_COUNT, 0);
            if(countUnsafeApps() > 0) {
                currentColor = AppConstants.COLOR_DANGER;
                container.setBackgroundColor(AppConstants.COLOR_DANGER);
            } else if(lastSuspiciousCount > 0) {
                currentColor = AppConstants.COLOR_SUSPICIOUS;
                container.setBackgroundColor(AppConstants.COLOR_SUSPICIOUS);
            } else {
                currentColor = AppConstants.COLOR_SAFE;
                container.setBackgroundColor(AppConstants.COLOR_SAFE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stopping the scan before leaving keeps progressTask from opening a result screen after
        // the user backs out.
        cancelScan();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        TextView text = (TextView) findViewById(R.id.text_title);
        text.setText(getResources().getString(R.string.title_scanning));

        LinearLayout button = (LinearLayout) findViewById(R.id.button_back);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same stop-then-leave order as onBackPressed.
                cancelScan();
                finish();
            }
        });

        /* find views */
        virusCountView = (TextView) findViewById(R.id.text_virus_count);
        privacyCountView = (TextView) findViewById(R.id.text_privacy_count);
        junkSizeView = (TextView) findViewById(R.id.text_junk_size);
        scanningText = (TextView) findViewById(R.id.text_scanning);
        scanContentText = (TextView) findViewById(R.id.text_scan_content);
        progressText = (TextView) findViewById(R.id.text_progress);
        virusImage = (ImageView) findViewById(R.id.image_virus);
        privacyImage = (ImageView) findViewById(R.id.image_privacy);
        junkImage = (ImageView) findViewById(R.id.image_junk);
        container = (LinearLayout) findViewById(R.id.layout_container);

        initBackgroundColor();

        /* init animation */
        ImageView rotationImage = (ImageView) findViewById(R.id.image_scan);
        Animation rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation);
        // One turn per second on the scan image, independent of progress.
        rotationAnimation.setDuration(1000);
        rotationImage.startAnimation(rotationAnimation);

        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(1000);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        scanEngine = new ScanEngine(this, null);
		/* init parameters */
        packageManager = getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept.
        installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // Both atomics must exist before resetScan, which sets them to 0.
        junkSize = new AtomicLong();
        progress = new AtomicInteger();
        resetScan();
    }

    @Override
    protected void onDestroy() {
        // Stops a scan that is still running when the activity is destroyed by any route.
        cancelScan();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
