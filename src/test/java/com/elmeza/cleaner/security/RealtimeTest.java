/*
 * Tests real-time protection by driving the manifest's package receivers by hand, running the
 * ScanService they start, and checking what follows: a VirusDialogActivity for a threat, a
 * notification for a clean app, or a dropped record for a removed package. VirusDialogActivity is
 * then tested alone with records seeded directly into RecordStore, and a last test fires the
 * reminder alarm that MainActivity schedules. Every test shares the static ScanServer from
 * TestSupport and the RecordStore singleton.
 */
package com.elmeza.cleaner.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.elmeza.cleaner.security.activity.DangerActivity;
import com.elmeza.cleaner.security.activity.MainActivity;
import com.elmeza.cleaner.security.activity.VirusDialogActivity;
import com.elmeza.cleaner.security.service.ScanService;
import com.ilovelualu123.cleaner.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * Real-time protection, the virus dialog and the reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {
    /**
     * The Robolectric application, taken fresh in every setUp. Receivers, started services and
     * activities are all read from its shadow.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Delivers the change to the receivers the manifest registers for it, as Android does (the
     * host here keeps their actions but not their "package" scheme, so it is handed over here).
     */
    private void broadcast(String action, String packageName) {
        // The URI uses the "package:" scheme with the package name, as a real package broadcast
        // carries it, so the receiver can read the name from the intent's data.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Only receivers whose filter lists this action get the intent. Each gets it straight
            // through onReceive, with no scheme matching.
            if (receiver.getIntentFilter().hasAction(action)) {
                receiver.getBroadcastReceiver().onReceive(app, intent);
            }
        }
    }

    /** Broadcasts the change and runs the service the receiver starts. */
    private void packageChanged(String action, String packageName) throws Exception {
        broadcast(action, packageName);
        // A receiver does not have to start the service, for example when protection is off, so a
        // null here is accepted and nothing runs.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            // Any service that was started must be ScanService. The test then builds and starts it
            // by hand, because Robolectric only records started services and does not run them.
            assertEquals(ScanService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(ScanService.class, service).create().startCommand(0, 1);
        }
    }

    @Test
    public void installedThreatOpensVirusDialog() throws Exception {
        // Protection is switched on first. The receiver reads this preference when the broadcast
        // arrives, so setting it later would have no effect.
        AppUtils.setPreferences(app, AppConstants.SETTING_REAL_TIME_PROTECTION, true);
        Apps.install(Apps.BLACK, "0102");

        packageChanged(Intent.ACTION_PACKAGE_ADDED, Apps.BLACK);

        // The scan runs off the main thread, so the test idles the looper until an activity has
        // been started, and only then takes it.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(VirusDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The scan must also store the threat in RecordStore under type "black", with the virus
        // name that the server gave.
        assertEquals(Apps.BLACK_VIRUS, RecordStore.getInstance().getRecordsByType("black").get(0).virusName);
    }

    @Test
    public void installedCleanAppIsNotified() throws Exception {
        AppUtils.setPreferences(app, AppConstants.SETTING_REAL_TIME_PROTECTION, true);
        Apps.install(Apps.CLEAN, "0304");

        packageChanged(Intent.ACTION_PACKAGE_ADDED, Apps.CLEAN);

        // The clean-app notification uses id 2. The test polls for it because the scan result
        // arrives in the background.
        TestSupport.waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2) != null);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertNotNull(notification);
        assertTrue(shadowOf(notification).getContentText().toString().contains("'notes' no threats found"));
        // A clean verdict puts the package on the whitelist in RecordStore.
        assertTrue(RecordStore.getInstance().isInWhitelist(Apps.CLEAN));
    }

    @Test
    public void protectionOffScansNothing() throws Exception {
        // SETTING_REAL_TIME_PROTECTION is never set in this test, so the receiver sees its default
        // value.
        Apps.install(Apps.BLACK, "0102");

        broadcast(Intent.ACTION_PACKAGE_ADDED, Apps.BLACK);
        // The started service is built without the null check in packageChanged, so this line
        // needs the receiver to have started ScanService even with protection off.
        Robolectric.buildService(ScanService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The 300 ms of real time gives background threads a chance to act. waitFor(() -> true)
        // then idles the main looper once, for 100 ms, so that any posted callbacks run before the
        // assertions.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);

        assertFalse(RecordStore.getInstance().contains(Apps.BLACK));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void removedPackageLosesItsRecord() throws Exception {
        // The record is seeded straight into the store, so the test checks only the removal path
        // and does not need a scan.
        Apps.record(Apps.BLACK, "black", Apps.BLACK_VIRUS);

        packageChanged(Intent.ACTION_PACKAGE_REMOVED, Apps.BLACK);

        // No waitFor is used here, so the record must already be gone by the time packageChanged
        // returns.
        assertFalse(RecordStore.getInstance().contains(Apps.BLACK));
    }

    @Test
    public void virusDialogWithOneThreatUninstallsIt() throws Exception {
        Apps.record(Apps.BLACK, "black", Apps.BLACK_VIRUS);
        VirusDialogActivity dialog = Robolectric.buildActivity(VirusDialogActivity.class).setup().get();
        // With exactly one "black" record, the dialog shows that record's virus name.
        assertEquals(Apps.BLACK_VIRUS, ((TextView) dialog.findViewById(R.id.text_virus_name)).getText().toString());

        dialog.findViewById(R.id.text_uninstall).performClick();

        Intent uninstall = shadowOf(dialog).getNextStartedActivity();
        // The uninstall is requested with ACTION_DELETE on a "package:" URI, which hands it to the
        // system uninstaller.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + Apps.BLACK, uninstall.getDataString());
    }

    @Test
    public void virusDialogWithSeveralThreatsOpensDangerPage() throws Exception {
        Apps.record(Apps.BLACK, "black", Apps.BLACK_VIRUS);
        Apps.record(Apps.SECOND_BLACK, "black", "Android.Spy.SmsThief");
        VirusDialogActivity dialog = Robolectric.buildActivity(VirusDialogActivity.class).setup().get();
        // With two records, the label is the threats string formatted with a count of 2, and not a
        // single virus name.
        assertEquals(String.format(dialog.getString(R.string.antivirus_dialog_threats), 2),
                ((TextView) dialog.findViewById(R.id.text_label)).getText().toString());

        dialog.findViewById(R.id.text_uninstall).performClick();

        // With more than one threat, the uninstall button opens DangerActivity and does not
        // uninstall anything directly.
        assertEquals(DangerActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensTheApp() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The pause and resume cycle must not add a second alarm. After setup plus a second
        // resume, exactly one alarm is expected.
        home.pause().resume();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());

        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // The reminder is posted under notification id 0.
        TestSupport.waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0) != null);

        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        // The content intent's saved Intent must open MainActivity.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
