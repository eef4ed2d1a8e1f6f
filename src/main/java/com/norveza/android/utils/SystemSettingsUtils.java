package com.norveza.android.utils;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Reads and writes system settings, answering the default (or false) where the system refuses.
 */
public class SystemSettingsUtils {

    public static int getInt(ContentResolver resolver, String name, int def) {
        try {
            return Settings.System.getInt(resolver, name, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** False when the app may not write system settings. */
    public static boolean putInt(ContentResolver resolver, String name, int value) {
        try {
            return Settings.System.putInt(resolver, name, value);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
