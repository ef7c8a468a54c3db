/*
 * Wraps a caller's intent, name and icon resource in the launcher's install-shortcut broadcast and
 * sends it; nothing reports back whether a launcher added the shortcut.
 */
package com.elmeza.cleaner.security;

import android.content.Context;
import android.content.Intent;

/**
 * Asks the launcher for a home-screen shortcut that starts the given intent.
 */
public class ShortcutCreator {
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public void create(Context context, Intent target, String name, int iconResource) {
        // Changes the caller's intent in place, since it is not copied before its action is set.
        target.setAction(Intent.ACTION_MAIN);
        Intent request = new Intent(ACTION_INSTALL_SHORTCUT);
        request.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        request.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        request.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResource));
        request.putExtra("duplicate", false);
        context.sendBroadcast(request);
    }
}
