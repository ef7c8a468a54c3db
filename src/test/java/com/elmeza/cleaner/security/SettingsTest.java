/*
 * Tests the navigation drawer, the settings list with its switches and shortcut request, the
 * language picker and the About page. Each test starts an activity, clicks list items or views
 * through Robolectric shadows, and checks the activity that was started next, the stored
 * preferences, or the drawables and resources shown. The drawer test advances the drawer's
 * animation by drawing the window inside waitFor.
 */
package com.elmeza.cleaner.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.elmeza.cleaner.security.activity.AboutActivity;
import com.elmeza.cleaner.security.activity.BoostActivity;
import com.elmeza.cleaner.security.activity.CleanResultActivity;
import com.elmeza.cleaner.security.activity.CleanScanActivity;
import com.elmeza.cleaner.security.activity.DeepCleanActivity;
import com.elmeza.cleaner.security.activity.IgnorelistActivity;
import com.elmeza.cleaner.security.activity.LanguageActivity;
import com.elmeza.cleaner.security.activity.MainActivity;
import com.elmeza.cleaner.security.activity.SetsActivity;
import com.elmeza.cleaner.security.activity.WifiActivity;
import com.ilovelualu123.cleaner.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/**
 * The drawer, settings and shortcuts, language, About and rating.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application, used to read broadcasts and preferences that the activities
     * under test write through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Clicks the list item at the given position, then returns the next activity the given
     * activity started, or null if it started none.
     */
    private static Intent click(Activity activity, ListView list, int position) {
        shadowOf(list).performItemClick(position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Draws the screen once, which moves the drawer's slide on by a frame. */
    private static boolean drawn(Activity activity) {
        // A 1x1 bitmap is enough. Only the draw pass matters, because that is what moves the
        // drawer animation on.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Always returns true, so it can be chained with && inside a waitFor condition and redraw
        // on every round.
        return true;
    }

    @Test
    public void drawerEntriesReachTheirTargetsAndCloseTheDrawer() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        ListView menu = home.findViewById(R.id.left_drawer);
        // layout_menu opens the drawer. The test waits until the drawer is reported open before it
        // clicks any entries.
        home.findViewById(R.id.layout_menu).performClick();
        TestSupport.waitFor(() -> drawn(home) && drawer.isDrawerOpen(Gravity.START));

        // Drawer positions 1 to 4 open these screens in this order. Position 0 is not clicked.
        Class<?>[] screens = {BoostActivity.class, CleanScanActivity.class, DeepCleanActivity.class, WifiActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), click(home, menu, i + 1).getComponent().getClassName());
        }
        assertEquals("market://details?id=" + AppConstants.PackageNameApplock, click(home, menu, 5).getDataString());
        assertEquals(SetsActivity.class.getName(), click(home, menu, 6).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(home, menu, 7).getComponent().getClassName());
        // Position 8 opens this app's market page, which is also the rating step checked below.
        assertEquals("market://details?id=" + app.getPackageName(), click(home, menu, 8).getDataString());
        // After the clicks, the drawer must close. Redrawing moves its slide on until it is no
        // longer visible.
        TestSupport.waitFor(() -> drawn(home) && !drawer.isDrawerVisible(Gravity.START));

        // rated: the result page no longer asks
        assertTrue(AppUtils.getPreferences(app, AppConstants.IS_FIRST_RATE, false));
        CleanResultActivity result = Robolectric.buildActivity(CleanResultActivity.class).setup().get();
        // Because IS_FIRST_RATE was set, CleanResultActivity hides its rating view.
        assertEquals(View.GONE, result.findViewById(R.id.rate_clean_result).getVisibility());
    }

    @Test
    public void settingsSwitchesShortcutsAndRoutes() throws Exception {
        SetsActivity sets = Robolectric.buildActivity(SetsActivity.class).setup().get();
        ListView list = sets.findViewById(R.id.lv_sets_content);
        shadowOf(list).populateItems();
        // Before any clicks, row 1 (real-time protection) shows the off switch and row 7 (browser
        // history) shows the on switch.
        assertEquals(R.drawable.settings_btn_off, toggle(list, 1));
        assertEquals(R.drawable.settings_btn_on, toggle(list, 7));

        // Clicking a row flips its setting. The list is laid out again afterwards, so the switch
        // images are read from the new rows.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(7);
        shadowOf(list).populateItems();
        assertTrue(AppUtils.getPreferences(sets, AppConstants.SETTING_REAL_TIME_PROTECTION, false));
        // The default passed is true, so this assertion passes only if false was actually stored.
        assertFalse(AppUtils.getPreferences(sets, AppConstants.SETTING_BROWSER_HISTORY, true));
        assertEquals(R.drawable.settings_btn_on, toggle(list, 1));
        assertEquals(R.drawable.settings_btn_off, toggle(list, 7));

        shadowOf(list).performItemClick(4);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The shortcut request is the last broadcast sent, and it carries the name and the intent
        // of the Boost shortcut.
        Intent request = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ShortcutCreator.ACTION_INSTALL_SHORTCUT, request.getAction());
        assertEquals(sets.getString(R.string.shortcut_boost), request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BoostActivity.class.getName(), target.getComponent().getClassName());
        // The toast shows the same text as the row's adapter item.
        assertEquals(list.getAdapter().getItem(4), ShadowToast.getTextOfLatestToast());

        assertEquals(IgnorelistActivity.class.getName(), click(sets, list, 2).getComponent().getClassName());
        // Row 2 opens the ignore list and row 11 opens the language picker.
        assertEquals(LanguageActivity.class.getName(), click(sets, list, 11).getComponent().getClassName());
    }

    private static int toggle(ListView list, int position) {
        // Returns the resource id that the row's switch background was created from, so it can be
        // compared with the on and off drawables.
        return shadowOf(list.getChildAt(position).findViewById(R.id.lv_sets_img).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pickedLanguageIsSavedAppliedAndKeptAtTheNextStart() throws Exception {
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();

        // Position 6 in the language list chooses French. The click returns the restart intent.
        Intent restart = click(languages, languages.findViewById(R.id.lv_language), 6);

        // The stored value is the list position, 6.
        assertEquals(6, AppUtils.getPreferences(app, AppConstants.LANGUAGE_SELECTED, 0));
        assertEquals(Locale.FRENCH, languages.getResources().getConfiguration().locale);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK is set, so the restart replaces the old activity stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // A new MainActivity built from the restart intent is also French, so the saved choice is
        // applied again at start.
        assertEquals(Locale.FRENCH, home.getResources().getConfiguration().locale);
    }

    @Test
    public void aboutShowsVersionAndOpensItsLinks() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line must read exactly "Version 1.0".
        assertEquals("Version 1.0", ((android.widget.TextView) about.findViewById(R.id.text_about_version)).getText().toString());

        about.findViewById(R.id.text_about_privacy).performClick();
        assertEquals(AppConstants.URL_PrivacyPolicy, shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.text_about_facebook).performClick();
        // The Facebook and Twitter links are compared by data URI with the intents kept in
        // AppConstants.
        assertEquals(AppConstants.FacebookIntent.getData(), shadowOf(about).getNextStartedActivity().getData());
        about.findViewById(R.id.text_about_twitter).performClick();
        assertEquals(AppConstants.TwitterIntent.getData(), shadowOf(about).getNextStartedActivity().getData());
    }
}
