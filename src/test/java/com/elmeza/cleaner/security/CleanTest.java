/*
 * Runs the clean screens end to end on Robolectric's external storage, with the test server and a
 * media provider registered before each test. Files are made under that storage with
 * TestSupport.file, and the screens' background work is awaited with TestSupport.waitFor. Each
 * clean is checked through the files left on disk and the extras of the CleanResultActivity intent
 * it starts. The last test replaces the media provider with one that returns no cursor and records
 * row changes.
 */
package com.elmeza.cleaner.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.cleaner.security.activity.CleanResultActivity;
import com.elmeza.cleaner.security.activity.CleanScanActivity;
import com.elmeza.cleaner.security.activity.DeepCleanActivity;
import com.ilovelualu123.cleaner.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.MediaProviderStandIn;

/**
 * Junk clean, the clean result page and deep clean, on Robolectric's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanTest {
    private File storage;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.registerMediaProvider();
        // The external storage root, used to check what survives a clean.
        storage = Environment.getExternalStorageDirectory();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void junkCleanDeletesJunkAndResultShowsFreedSize() throws Exception {
        // Two app folders holding 5000 and 3000 bytes of files, under Android/data where the junk
        // scan looks.
        File cache = TestSupport.file("Android/data/com.example.game/cache/level.bin", 5000);
        File log = TestSupport.file("Android/data/com.example.notes/files/log.txt", 3000);
        CleanScanActivity clean = Robolectric.buildActivity(CleanScanActivity.class).setup().get();
        View button = clean.findViewById(R.id.button_clean);
        // The clean button is shown only once the scan has called SoftTotal, so this waits for the
        // whole scan.
        TestSupport.waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertTrue(text(clean, R.id.text_clean_size).length() > 0);

        button.performClick();
        // CacheCleanDone finishes the activity after starting the result page, so finishing marks
        // the end of the clean.
        TestSupport.waitFor(clean::isFinishing);

        assertFalse(cache.exists());
        assertFalse(log.exists());
        // Only the folders inside Android/data are scan entries, so the folder itself stays.
        assertTrue(new File(storage, "Android/data").exists());
        Intent result = shadowOf(clean).getNextStartedActivity();
        long freed = result.getLongExtra(AppConstants.INTENT_FREED_STORAGE, 0);
        // At least 8000 rather than exactly 8000, because the freed size also counts the deleted
        // directories' own lengths.
        assertTrue(freed >= 8000);
        assertEquals(AppConstants.RESULT_JUNK_CLEAN, result.getIntExtra(AppConstants.RESULT_CLEAN, -1));
        CleanResultActivity page = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
        assertEquals(AppUtils.makeSize(freed).first, text(page, R.id.freed_storage));
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_recovered_title).getVisibility());
        page.findViewById(R.id.linear_dclean_go).performClick();
        assertEquals(DeepCleanActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultPageWithNothingFreedAfterDeepClean() throws Exception {
        // The intent has no INTENT_FREED_STORAGE extra, which the page treats as nothing freed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanResultActivity.class);
        intent.putExtra(AppConstants.RESULT_CLEAN, AppConstants.RESULT_DEEP_CLEAN);
        CleanResultActivity page = Robolectric.buildActivity(CleanResultActivity.class, intent).setup().get();

        assertEquals(page.getString(R.string.clean_all_cleaned), text(page, R.id.freed_storage));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.text_recovered_title).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.linear_dclean_go).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rate_clean_result).getVisibility());

        // The rating panel's no answer opens a SENDTO mail intent whose data is the cont_mail
        // string.
        page.findViewById(R.id.text_no).performClick();
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(page.getString(R.string.cont_mail), mail.getDataString());
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.item_dclean_title)).getText().toString();
    }

    /**
     * Creates the deep clean screen without layout and polls until it either finishes, which it
     * does when nothing was found, or shows its clean button.
     */
    private DeepCleanActivity scanned() throws Exception {
        // not yet laid out, so that no layout pass hides a count that the list was not told of
        DeepCleanActivity deep = Robolectric.buildActivity(DeepCleanActivity.class).create().get();
        ListView list = deep.findViewById(R.id.listview_dclean_junk);
        TestSupport.waitFor(() -> {
            // the list is told of each find as it comes, or its next layout throws
            assertEquals(list.getAdapter().getCount(), list.getCount());
            return deep.isFinishing() || deep.findViewById(R.id.button_dclean).getVisibility() == View.VISIBLE;
        });
        return deep;
    }

    @Test
    public void deepCleanDeletesTheSelectedAndKeepsTheRest() throws Exception {
        // The 2 MiB movie and the thumbnail are expected in the list; the 1000-byte song and the
        // file under Download are not.
        File movie = TestSupport.file("Movies/holiday.mp4", 2 * 1024 * 1024);
        File thumbnail = TestSupport.file("DCIM/.thumbnails/1.jpg", 4000);
        File small = TestSupport.file("Music/short.mp3", 1000);
        File other = TestSupport.file("Download/big.bin", 2 * 1024 * 1024);
        DeepCleanActivity deep = scanned();
        ListView list = deep.findViewById(R.id.listview_dclean_junk);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).populateItems();
        // The order of the two entries is not fixed, so the movie's row is found by its title and
        // the thumbnail entry is the other row.
        int moviePosition = title(list, 0).equals("holiday.mp4") ? 0 : 1;
        assertEquals(deep.getString(R.string.dclean_thumbnail), title(list, 1 - moviePosition));
        // A click selects the movie; a long click opens a dialog, and the test only checks that
        // the dialog was shown.
        shadowOf(list).performItemClick(moviePosition);
        list.getOnItemLongClickListener().onItemLongClick(list, null, moviePosition, 0);
        assertNotNull(ShadowDialog.getLatestDialog());

        deep.findViewById(R.id.button_dclean).performClick();
        TestSupport.waitFor(deep::isFinishing);

        assertFalse(movie.exists());
        assertTrue(thumbnail.exists());
        assertTrue(small.exists());
        assertTrue(other.exists());
        Intent result = shadowOf(deep).getNextStartedActivity();
        // Exactly the movie's 2097152 bytes, since only the movie was deleted.
        assertEquals(2 * 1024 * 1024, result.getLongExtra(AppConstants.INTENT_FREED_STORAGE, 0));
        assertEquals(AppConstants.RESULT_DEEP_CLEAN, result.getIntExtra(AppConstants.RESULT_CLEAN, -1));
    }

    @Test
    public void deepCleanWithNothingSelectedSaysSo() throws Exception {
        TestSupport.file("Movies/holiday.mp4", 2 * 1024 * 1024);
        DeepCleanActivity deep = scanned();

        deep.findViewById(R.id.button_dclean).performClick();

        // With nothing selected, the clean button only shows a toast and the screen stays open.
        assertEquals(deep.getString(R.string.dclean_toast_no_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(deep.isFinishing());
    }

    @Test
    public void deepCleanWithNothingFoundOpensResultAtOnce() throws Exception {
        // A 1000-byte movie gives no entry, so the scan ends with an empty list.
        TestSupport.file("Movies/short.mp4", 1000);
        DeepCleanActivity deep = scanned();

        assertTrue(deep.isFinishing());
        assertEquals(CleanResultActivity.class.getName(), shadowOf(deep).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The media provider while it gives no cursor; it records every row change asked of it.
     */
    public static class BusyMediaProvider extends MediaProviderStandIn {
        /**
         * Static, so the test can read it without a reference to the provider instance.
         */
        static final List<Uri> changed = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns null, as a provider may when it cannot answer a query.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            changed.add(uri);
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            changed.add(uri);
            return 0;
        }
    }

    @Test
    public void mediaProviderWithNoCursorHasNoRowChanged() throws Exception {
        // Registers this provider under the media authority, in place of the one that setUp
        // registered.
        Robolectric.setupContentProvider(BusyMediaProvider.class, "media");
        File movie = TestSupport.file("Movies/holiday.mp4", 1000);

        // deleteRecursively returns false here, and neither update nor delete was asked of the
        // provider.
        assertFalse(new MediaFileScanner(RuntimeEnvironment.getApplication(), null).deleteRecursively(movie));
        assertTrue(BusyMediaProvider.changed.isEmpty());
    }
}
