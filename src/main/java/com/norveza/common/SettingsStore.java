package com.norveza.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norveza.android.app.BaseApplication;

/**
 * The help guides shown once over the older screens, by their key.
 */
public class SettingsStore {

    /** How a guide is made: from a layout. */
    public enum GuideType {
        layout
    }

    private static final String PREFS = "settings_store";
    private static SettingsStore sInstance;

    public static synchronized SettingsStore getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsStore();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isShown(Enum<?> key) {
        return prefs().getBoolean(key.name(), false);
    }

    /**
     * Shows the guide's layout over the anchor unless it was shown before; a touch closes it.
     * Returns the guide's window, or null when it was not shown.
     */
    public PopupWindow showGuide(Activity activity, Enum<?> key, GuideType type, View anchor, int layoutRes) {
        if (isShown(key) || activity.isFinishing()) {
            return null;
        }
        View content = activity.getLayoutInflater().inflate(layoutRes, null);
        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        prefs().edit().putBoolean(key.name(), true).apply();
        return window;
    }
}
