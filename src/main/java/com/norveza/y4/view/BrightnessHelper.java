/*
 * Turns the system screen brightness setting into a whole-number percent.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.provider.Settings;

import com.norveza.android.utils.SystemSettingsUtils;

public class BrightnessHelper {

    public static final int BRIGHTNESS_UNSET = -1;

    private static int readSystemBrightness(Context context) {
        return SystemSettingsUtils.getInt(
                context.getContentResolver(), 
                Settings.System.SCREEN_BRIGHTNESS, BRIGHTNESS_UNSET);
    }
    
    /**
     * Divides by 255, multiplies by 100 and truncates. For example, 128 gives 50, and the -1
     * fallback gives (int)(-0.39), which is 0.
     */
    public static int getBrightnessPercent(Context context) {
        return (int) (readSystemBrightness(context) / 255f * 100f);
    }
}
