package com.norveza.android.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.AppContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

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
        Map<String, Object> moved = new HashMap<String, Object>();
        SharedPreferences.Editor sets = target.edit();
        for (Map.Entry<String, ?> entry : old.getAll().entrySet()) {
            // string sets are written to the target store directly
            if (!target.contains(entry.getKey()) && !(entry.getValue() instanceof Set)) {
                moved.put(entry.getKey(), entry.getValue());
            } else if (!target.contains(entry.getKey())) {
                sets.putStringSet(entry.getKey(), (Set<String>) entry.getValue());
            }
        }
        sets.commit();
        PreferenceHelper.putAll(TARGET, moved);
        old.edit().clear().apply();
    }
}
