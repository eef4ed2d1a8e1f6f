package com.norveza.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Launcher shortcuts: asks the launcher whether one with a title exists, and installs one.
 */
public final class ShortcutUtils {

    static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher3.settings", "com.android.launcher2.settings", "com.android.launcher.settings"};

    private ShortcutUtils() {
    }

    /** Whether the launcher lists a shortcut with the title; false when it can't be asked. */
    public static boolean hasShortcut(Context context, String title) {
        for (String authority : LAUNCHER_AUTHORITIES) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        Uri.parse("content://" + authority + "/favorites?notify=true"),
                        new String[]{"title"}, "title = ?", new String[]{title}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return true;
                }
            } catch (Exception e) {
                // this launcher's provider isn't there or can't be read
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Asks the launcher to install a shortcut that starts the given activity of this app with the
     * action, optional data, extras and intent flags.
     */
    public static void addShortcut(Context context, int titleRes, int iconRes, String action, String className,
                                   String data, Bundle extras, int flags) {
        Intent target = new Intent(action);
        target.setComponent(new ComponentName(context.getPackageName(), className));
        if (data != null) {
            target.setData(Uri.parse(data));
        }
        if (extras != null) {
            target.putExtras(extras);
        }
        if (flags != 0) {
            target.addFlags(flags);
        }
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(titleRes));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconRes));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        context.sendBroadcast(shortcut);
    }
}
