/*
 * Checks the home screen's state line and description at each stage: never scanned, scanned and
 * safe, a stored suspicious count, an ignored record that changes nothing, and a stored black
 * record that raises the count and turns the state to in danger.
 */
package com.elmeza.cleaner.security;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elmeza.cleaner.security.activity.MainActivity;
import com.ilovelualu123.cleaner.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen shows the protection state, refreshed on every return to it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static String state(ActivityController<MainActivity> home) {
        // Pausing and resuming runs onResume again, which is where the screen reads the state, so
        // each call sees the latest preferences and records.
        home.pause().resume();
        MainActivity activity = home.get();
        return ((TextView) activity.findViewById(R.id.text_state)).getText() + " / "
                + ((TextView) activity.findViewById(R.id.text_state_description)).getText();
    }

    @Test
    public void homeShowsNeverScannedThenSafeSuspiciousAndThreats() throws Exception {
        TestSupport.server();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        assertEquals("Suspicious / Your phone has never been scanned", state(home));

        AppUtils.setPreferences(activity, AppConstants.IS_FIRST_SCAN, false);
        assertEquals("Safe / Your phone is protected", state(home));

        AppUtils.setPreferences(activity, AppConstants.SUSPICIOUS_COUNT, 2);
        assertEquals("Suspicious / 2 risks found", state(home));

        RecordStore.getInstance().ignoreRecord(Apps.record(Apps.SECOND_BLACK, "black", "Android.Spy.SmsThief"));
        assertEquals("Suspicious / 2 risks found", state(home));
        Apps.record(Apps.BLACK, "black", Apps.BLACK_VIRUS);
        // The stored black record adds to SUSPICIOUS_COUNT's 2, giving 3.
        assertEquals("In danger / 3 risks found", state(home));
    }
}
