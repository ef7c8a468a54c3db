/*
 * Tests the update check, the full virus scan against ScanServer, and the danger, safe and
 * ignore-list pages. Most tests seed installed apps, files, the clipboard or preferences, then run
 * ScanActivity until it finishes, and inspect the result page it starts. They also inspect the
 * reports that the server received. The server and the RecordStore singleton are shared by all
 * tests, so several assertions read state left behind by the app code under test.
 */
package com.elmeza.cleaner.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.cleaner.security.activity.DangerActivity;
import com.elmeza.cleaner.security.activity.IgnorelistActivity;
import com.elmeza.cleaner.security.activity.MainActivity;
import com.elmeza.cleaner.security.activity.SafeActivity;
import com.elmeza.cleaner.security.activity.ScanActivity;
import com.ilovelualu123.cleaner.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.ScanServer;

/**
 * The update check, the virus scan against the scan server, the danger, safe and ignore-list
 * pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The shared ScanServer from TestSupport. It is replaced after a test stops it, so that later
     * requests reach a live server.
     */
    private ScanServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Apps.signSelf runs before every test, so that each scan runs with the state that call
        // sets up.
        Apps.signSelf();
    }

    /**
     * ScanActivity calls finish once it has opened its result page. Waiting for isFinishing
     * therefore means the next started activity is that page, either DangerActivity or
     * SafeActivity.
     */
    private Intent scanToResult() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        TestSupport.waitFor(scan::isFinishing);
        return shadowOf(scan).getNextStartedActivity();
    }

    /**
     * Writes the real-time protection preference straight into the app's settings, in the same way
     * the settings screen stores it.
     */
    private static void setProtection(boolean on) {
        AppUtils.setPreferences(RuntimeEnvironment.getApplication(), AppConstants.SETTING_REAL_TIME_PROTECTION, on);
    }

    @Test
    public void scanJudgesAppsAndOpensDangerPageWithTheThreat() throws Exception {
        Apps.install(Apps.BLACK, "0102");
        Apps.install(Apps.CLEAN, "0304");
        Apps.install("com.example.repacked", "0708");

        Intent result = scanToResult();

        // Two of the three installed apps are threats, so the scan must end on the danger page.
        assertEquals(DangerActivity.class.getName(), result.getComponent().getClassName());
        DangerActivity danger = Robolectric.buildActivity(DangerActivity.class, result).setup().get();
        ListView dangers = danger.findViewById(R.id.listview_dangers);
        // Collects the danger list by package name, so the check does not depend on the order of
        // the rows.
        Map<String, String> threats = new HashMap<>();
        for (int i = 0; i < dangers.getAdapter().getCount(); i++) {
            AppRecord threat = (AppRecord) dangers.getAdapter().getItem(i);
            threats.put(threat.packageName, threat.virusName);
        }
        assertEquals(2, threats.size());
        assertEquals(Apps.BLACK_VIRUS, threats.get(Apps.BLACK));
        // The third app is judged a threat with its own name, "Android.Trojan.Repackaged", and so
        // becomes the second threat. CLEAN is the only app that goes to the whitelist.
        assertEquals("Android.Trojan.Repackaged", threats.get("com.example.repacked"));
        assertTrue(RecordStore.getInstance().isInWhitelist(Apps.CLEAN));
        // The threat is reported to the server's "/stat" path in the background. The test polls
        // until a report with that path and the virus name arrives.
        TestSupport.waitFor(() -> server.reports.stream().anyMatch(r -> r.startsWith("/stat") && r.contains(Apps.BLACK_VIRUS)));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The threats are still in RecordStore, so a fresh MainActivity starts in the danger
        // state.
        assertEquals(home.getString(R.string.antivirus_in_danger), ((TextView) home.findViewById(R.id.text_state)).getText().toString());
    }

    @Test
    public void scanWithNothingFoundOpensSafePage() throws Exception {
        Apps.install(Apps.CLEAN, "0304");
        // A 3000-byte file in another app's data folder. This is app data, not cache, and it must
        // not make the scan report anything.
        TestSupport.file("Android/data/com.example.notes/files/notes.db", 3000);
        setProtection(true);
        // as an earlier danger page left it
        AppUtils.setPreferences(RuntimeEnvironment.getApplication(), AppConstants.SUSPICIOUS_COUNT, 1);

        // Even with SUSPICIOUS_COUNT preset to 1, this scan must end on SafeActivity.
        Intent result = scanToResult();

        assertEquals(SafeActivity.class.getName(), result.getComponent().getClassName());
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class, result).setup().get();
        int installed = safe.getPackageManager().getInstalledApplications(0).size();
        // The safe page's installed-app figure must equal the package manager's count of installed
        // applications.
        assertEquals(String.valueOf(installed), ((TextView) safe.findViewById(R.id.installed_app_count)).getText().toString());
        // The scan report must carry a "before" field equal to the scan count that ScanActivity
        // passed in the intent extra, written as a quoted string.
        String report = "\"before\":\"" + result.getIntExtra(ScanActivity.INTENT_SCAN_COUNT, -1) + "\"";
        TestSupport.waitFor(() -> server.reports.stream().anyMatch(r -> r.contains("\"type\":\"scan\"") && r.contains(report)));
        safe.findViewById(R.id.text_yes).performClick();
        // Answering yes to the rating prompt records IS_FIRST_RATE, so the prompt is not shown
        // again.
        assertTrue(AppUtils.getPreferences(safe, AppConstants.IS_FIRST_RATE, false));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After the clean scan, the home screen shows the safe state, even though SUSPICIOUS_COUNT
        // was preset to 1.
        assertEquals(home.getString(R.string.antivirus_in_safe), ((TextView) home.findViewById(R.id.text_state)).getText().toString());
    }

    @Test
    public void suspiciousItemsAndProtectionOffLeadToDangerPage() throws Exception {
        setProtection(false);
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Any text on the primary clip counts as a suspicious item. The label is empty because
        // only the text matters.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "secret"));

        Intent result = scanToResult();

        assertEquals(DangerActivity.class.getName(), result.getComponent().getClassName());
        ArrayList<SuspiciousRecord> list = result.getParcelableArrayListExtra(ScanActivity.INTENT_SUSPICIOUS_LIST);
        // Turning protection off does not add a row to the suspicious list. The clipboard is the
        // only row in it.
        assertEquals(1, list.size());
        assertEquals(AppConstants.SUSPICIOUS_CLIPBOARD, list.get(0).name);
    }

    @Test
    public void ignoredAppsAreNotScanned() throws Exception {
        // ignoreRecord takes the record that Apps.record created, so BLACK exists only on the
        // ignore list.
        RecordStore.getInstance().ignoreRecord(Apps.record(Apps.BLACK, "black", Apps.BLACK_VIRUS));

        scanToResult();

        assertFalse(RecordStore.getInstance().contains(Apps.BLACK));
        // After the scan, BLACK must be neither a normal record nor counted among the "black"
        // records, so ignored apps are skipped.
        assertEquals(0, RecordStore.getInstance().countByType("black"));
    }

    @Test
    public void recordTheServerDidNotJudgeIsUnknown() throws Exception {
        AppRecord record = new AppRecord();
        record.packageName = Apps.BLACK;
        // Stopping the server makes the scan's request fail, so the record gets no verdict from
        // the server.
        TestSupport.stopServer();
        try {
            new ScanEngine(RuntimeEnvironment.getApplication(), null).scan(Collections.singletonList(record), 0, 100);
        } finally {
            // The server is restarted in a finally block, so the shared static server is live for
            // later tests even if the scan throws.
            server = TestSupport.server();
        }
        // A record the server never judged keeps the type TYPE_UNKNOWN and no virus name.
        assertEquals(ScanEngine.TYPE_UNKNOWN, record.type);
        assertNull(record.virusName);
    }

    @Test
    public void dangerPageActions() throws Exception {
        AppRecord first = Apps.record(Apps.BLACK, "black", Apps.BLACK_VIRUS);
        Apps.record(Apps.SECOND_BLACK, "black", "Android.Spy.SmsThief");
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "secret"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DangerActivity.class);
        ArrayList<SuspiciousRecord> suspicious = new ArrayList<>();
        suspicious.add(new SuspiciousRecord(AppConstants.SUSPICIOUS_CLIPBOARD, 1, "text"));
        intent.putParcelableArrayListExtra(ScanActivity.INTENT_SUSPICIOUS_LIST, suspicious);
        DangerActivity danger = Robolectric.buildActivity(DangerActivity.class, intent).setup().get();
        ListView dangers = danger.findViewById(R.id.listview_dangers);
        ListView suspiciousList = danger.findViewById(R.id.listview_suspicious);
        // populateItems lays out the rows, so getChildAt can return them later in the test.
        shadowOf(dangers).populateItems();
        // With two threat records and one suspicious clipboard row, the page counts four risks.
        assertEquals(String.format(danger.getString(R.string.antivirus_risks), 4),
                ((TextView) danger.findViewById(R.id.text_issue_cout)).getText().toString());

        // one suspicious item handled: the clipboard is emptied
        shadowOf(suspiciousList).performItemClick(0);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // real-time protection turned on
        danger.findViewById(R.id.button_realtime).performClick();
        assertTrue(AppUtils.getPreferences(danger, AppConstants.SETTING_REAL_TIME_PROTECTION, false));

        // single uninstall: the system uninstaller is asked, and a removed APK drops the row
        dangers.getChildAt(0).findViewById(R.id.button_delete).performClick();
        Intent uninstall = shadowOf(danger).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        String removed = uninstall.getData().getSchemeSpecificPart();
        AppRecord removedRecord = (AppRecord) dangers.getAdapter().getItem(0);
        // The test deletes the row's APK by hand to act as a finished uninstall. The page checks
        // whether sourceDir still exists when the result comes back.
        new java.io.File(removedRecord.sourceDir).delete();
        shadowOf(danger).receiveResult(uninstall, 0, null);
        assertEquals(1, dangers.getAdapter().getCount());
        assertNotEquals(removed, ((AppRecord) dangers.getAdapter().getItem(0)).packageName);
        // The test removes the package from RecordStore itself, so that later counts do not
        // include the uninstalled app.
        RecordStore.getInstance().remove(removed);

        // ignore from the row menu: the record moves onto the ignore list and the page turns safe
        shadowOf(dangers).populateItems();
        dangers.getChildAt(0).findViewById(R.id.image_menu).performClick();
        // text_row1 is the first entry of the row's popup menu, which ignores that app.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_row1).performClick();
        assertEquals(0, dangers.getAdapter().getCount());
        assertEquals(1, RecordStore.getInstance().getIgnoredRecords().size());
        // Once the list is empty, the danger page opens SafeActivity and finishes itself.
        assertEquals(SafeActivity.class.getName(), shadowOf(danger).getNextStartedActivity().getComponent().getClassName());
        assertTrue(danger.isFinishing());
    }

    @Test
    public void junkFixEmptiesCachesAndKeepsAppData() throws Exception {
        // Two 5000-byte and 3000-byte files: one in an app's cache folder and one in another app's
        // files folder.
        File cache = TestSupport.file("Android/data/com.example.game/cache/level.bin", 5000);
        File data = TestSupport.file("Android/data/com.example.notes/files/notes.db", 3000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DangerActivity.class);
        ArrayList<SuspiciousRecord> suspicious = new ArrayList<>();
        suspicious.add(new SuspiciousRecord("Junk Files", 5000, "junk"));
        intent.putParcelableArrayListExtra(ScanActivity.INTENT_SUSPICIOUS_LIST, suspicious);
        DangerActivity danger = Robolectric.buildActivity(DangerActivity.class, intent).setup().get();

        // Clicking the junk row starts the clean-up, which deletes files in the background. The
        // test therefore polls until the cache file is gone.
        shadowOf((ListView) danger.findViewById(R.id.listview_suspicious)).performItemClick(0);

        TestSupport.waitFor(() -> !cache.exists());
        // Files outside the cache folder survive the clean-up.
        assertTrue(data.exists());
    }

    @Test
    public void dangerPageFixAllAndIgnoreListPopup() throws Exception {
        Apps.record(Apps.BLACK, "black", Apps.BLACK_VIRUS);
        Apps.record(Apps.SECOND_BLACK, "black", "Android.Spy.SmsThief");
        DangerActivity danger = Robolectric.buildActivity(DangerActivity.class).setup().get();

        danger.findViewById(R.id.image_ignorelist).performClick();
        // text_row1 of the ignore-list popup opens IgnorelistActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_row1).performClick();
        assertEquals(IgnorelistActivity.class.getName(), shadowOf(danger).getNextStartedActivity().getComponent().getClassName());

        danger.findViewById(R.id.button_fix_all).performClick();
        // Fix-all turns real-time protection on before it starts the first uninstall.
        assertTrue(AppUtils.getPreferences(danger, AppConstants.SETTING_REAL_TIME_PROTECTION, false));
        Intent first = shadowOf(danger).getNextStartedActivityForResult().intent;
        // The uninstalls are chained: the second one starts only after the result for the first
        // comes back, and it targets a different package.
        shadowOf(danger).receiveResult(first, 0, null);
        Intent second = shadowOf(danger).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, second.getAction());
        assertNotEquals(first.getData(), second.getData());
    }

    @Test
    public void ignoreListTakesOneBack() throws Exception {
        RecordStore.getInstance().ignoreRecord(Apps.record(Apps.BLACK, "black", Apps.BLACK_VIRUS));
        // loadRecords reloads the store after the change, so the ignore page reads the ignored
        // record from storage.
        RecordStore.getInstance().loadRecords();
        IgnorelistActivity page = Robolectric.buildActivity(IgnorelistActivity.class).setup().get();
        ListView list = page.findViewById(R.id.listview_ignore);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());

        list.getChildAt(0).findViewById(R.id.image_delete).performClick();

        // Deleting the row takes the app off the ignore list and returns it to the "black"
        // records, so countByType finds it again.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(RecordStore.getInstance().isIgnored(Apps.BLACK));
        assertEquals(1, RecordStore.getInstance().countByType("black"));
    }

    @Test
    public void updateDialogOpensTheServersLink() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dialogs from earlier tests may still be in ShadowDialog's list, so only a dialog whose
        // base context is this MainActivity counts.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> ((ContextWrapper) d.getContext()).getBaseContext() == home));
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == home).findFirst().get();

        dialog.findViewById(R.id.positive_button).performClick();

        // The link is started through the application context, so the test reads it from the
        // application's shadow and not the activity's.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(TestSupport.UPDATE_URL, open.getDataString());
    }

    @Test
    public void noNetworkSendsNoReport() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network tells the app it is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafeActivity.class);
        // 4242 is a scan count that no other test uses, so any report that contains it must come
        // from this activity.
        intent.putExtra(ScanActivity.INTENT_SCAN_COUNT, 4242);

        Robolectric.buildActivity(SafeActivity.class, intent).setup();
        // Real time is given for a report that might be sent in the background. None must arrive.
        Thread.sleep(500);

        assertFalse(server.reports.stream().anyMatch(r -> r.contains("4242")));
    }
}
