package com.norveza.y4;

import android.content.Context;

import com.norveza.android.utils.PermissionListHelper;
import com.norveza.y4.model.domain.ReadSettings;

/**
 * Whether the reader's screen-on time must follow the system: it does when the app may not
 * write the system's screen-off time and another time is still stored.
 */
public class ScreenModeChecker {

    /** The stored value of "follow the system". */
    private static final int KEEP_TIME_SYSTEM = -2;

    public static boolean shouldUseSystemKeepTime(Context context) {
        return !PermissionListHelper.canWriteSettings(context)
                && ReadSettings.getInstance(context).getSettingsData().getScreenKeepTime() != KEEP_TIME_SYSTEM;
    }
}
