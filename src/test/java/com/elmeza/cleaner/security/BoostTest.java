/*
 * Drives BoostActivity against a shadow memory state of 4096 MB total and 1024 MB available, and
 * checks the ring, the memory texts, the memory helper's log line and the RATE_CNT counter. The
 * rate-dialog tests set RATE_CNT before each boost and look for the last MessageDialog shown. That
 * dialog appears on the third boost but not the fourth, appears again on the 33rd with its other
 * message, and never appears once IS_FIRST_RATE is set.
 */
package com.elmeza.cleaner.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.widget.TextView;

import com.elmeza.cleaner.security.activity.BoostActivity;
import com.elmeza.cleaner.security.cview.CircleProgress;
import com.ilovelualu123.cleaner.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Phone boost, the memory-pressure helper and the rate dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    private static final long MB = 1024 * 1024;

    @Before
    public void setUp() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096 * MB;
        // Leaves 3072 of 4096 MB in use, which is the 75 that the ring is expected to show.
        memory.availMem = 1024 * MB;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    /** The rate dialog shown last, if any (an update check of an earlier screen may show another). */
    private static Dialog rateDialog() {
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MessageDialog) {
                last = dialog;
            }
        }
        return last;
    }

    /**
     * Seeds RATE_CNT with the number of earlier boosts, starts the screen and clicks the boost
     * button twice. It then waits until the free-memory text is filled, which is the sign the
     * tests wait on.
     */
    private BoostActivity boost(int boostsBefore) throws Exception {
        AppUtils.setPreferences(RuntimeEnvironment.getApplication(), AppConstants.RATE_CNT, boostsBefore);
        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
        boost.findViewById(R.id.button_boost).performClick();
        boost.findViewById(R.id.button_boost).performClick();
        TestSupport.waitFor(() -> ((TextView) boost.findViewById(R.id.text_free_mem)).getText().length() > 0);
        return boost;
    }

    @Test
    public void boostRunsTheHelperAndShowsFreedMemory() throws Exception {
        BoostActivity boost = boost(0);

        assertEquals(String.format(boost.getString(R.string.boost_total_memory), "4096"),
                ((TextView) boost.findViewById(R.id.text_total_mem)).getText().toString());
        assertEquals(75, ((CircleProgress) boost.findViewById(R.id.progress_view)).getProgress());
        // The helper's line under the tag antivirus is the only sign here that it ran.
        assertTrue(ShadowLog.getLogsForTag("antivirus").stream().anyMatch(log -> log.msg.equals("boost: claimed 819 MB")));
        // The shadow's available memory never changes, so the freed amount shown is zero.
        assertEquals(String.format(boost.getString(R.string.boost_free_memory), AppUtils.makeStringSize(0)),
                ((TextView) boost.findViewById(R.id.text_free_mem)).getText().toString());
        // One completed boost takes RATE_CNT from 0 to 1.
        assertEquals(1, AppUtils.getPreferences(boost, AppConstants.RATE_CNT, 0));
        assertNull(rateDialog());
    }

    @Test
    public void rateDialogOnTheThirdBoostOnly() throws Exception {
        boost(2);
        Dialog dialog = rateDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_dialog_love),
                ((TextView) dialog.findViewById(R.id.rate_title)).getText().toString());

        dialog.findViewById(R.id.positive_button).performClick();
        assertTrue(AppUtils.getPreferences(RuntimeEnvironment.getApplication(), AppConstants.IS_FIRST_RATE, false));
        // Reset so that later boosts can show the dialog again; ShadowDialog.reset clears the
        // shown list, so rateDialog sees only new dialogs.
        AppUtils.setPreferences(RuntimeEnvironment.getApplication(), AppConstants.IS_FIRST_RATE, false);
        ShadowDialog.reset();

        // With 3 earlier boosts this is the fourth boost, which shows no dialog; with 32 it is the
        // 33rd, which shows the message variant.
        boost(3);
        assertNull(rateDialog());
        boost(32);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_dialog_message),
                ((TextView) rateDialog().findViewById(R.id.rate_message)).getText().toString());
    }

    @Test
    public void noRateDialogOnceRated() throws Exception {
        AppUtils.setPreferences(RuntimeEnvironment.getApplication(), AppConstants.IS_FIRST_RATE, true);

        boost(2);

        assertNull(rateDialog());
    }
}
