package com.norveza.android.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.AppContext;

import java.util.Map;

/**
 * Moves the settings that older versions kept in the package's default preferences into the
 * app's own store "com.norveza.controller_preferences"; a setting already there wins.
 */
public class PreferenceMigrator {

    static final String TARGET = "com.norveza.controller_preferences";

    public static void migrate() {
        Context context = AppContext.getContext();
        SharedPreferences old = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences target = context.getSharedPreferences(TARGET, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = target.edit();
        for (Map.Entry<String, ?> entry : old.getAll().entrySet()) {
            Object value = entry.getValue();
            if (target.contains(entry.getKey())) {
                continue;
            }
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        editor.apply();
        old.edit().clear().apply();
    }
}
