/*
 * Runs the app the way a launcher would and prints what its home screen shows, for a person
 * reading the console rather than for assertions. The ScanServer and the media provider are set up
 * first, because MainActivity talks to them while it starts. The test then waits for an update
 * dialog that may never come, and reads the state texts, the drawer entries, any dialog message
 * and the number of scheduled reminder alarms.
 */
package com.elmeza.cleaner.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.cleaner.security.activity.MainActivity;
import com.ilovelualu123.cleaner.security.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app with Robolectric as its host: the stand-in scan server, the launcher's start of
 * MainActivity, and what the home screen then shows. Run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        TestSupport.registerMediaProvider();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            // When the server has no newer version, no dialog appears, waitFor fails after its 500
            // rounds, and the AssertionError is swallowed so that the printout still runs.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } catch (AssertionError noUpdate) {
            // the server knows no newer version
        }
        System.out.println("=== " + home.getString(R.string.app_name) + " ===");
        System.out.println("State:       " + ((TextView) home.findViewById(R.id.text_state)).getText());
        System.out.println("Description: " + ((TextView) home.findViewById(R.id.text_state_description)).getText());
        ListView drawer = home.findViewById(R.id.left_drawer);
        StringBuilder menu = new StringBuilder();
        // Starts at position 1, so the drawer item at position 0 is not printed, and a comma
        // follows every name except the last. For example, with a count of 4, items 1, 2 and 3
        // print as "a, b, c".
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            menu.append(((Map<?, ?>) drawer.getAdapter().getItem(i)).get("txt")).append(i + 1 < drawer.getAdapter().getCount() ? ", " : "");
        }
        System.out.println("Drawer:      " + menu);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            // R.id.message is looked up on the dialog itself, so this line assumes the latest
            // dialog uses a layout that has that view.
            System.out.println("Dialog:      " + ((TextView) dialog.findViewById(R.id.message)).getText());
        }
        System.out.println("Reminder alarms: " + shadowOf(home.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }
}
