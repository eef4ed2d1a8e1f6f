/*
 * Reads the display metrics from the context's resources on every call, so results follow
 * configuration changes. dip2px rounds dp times density to the nearest pixel, the same way
 * CommonUtils.dip2px does.
 */
package com.norveza.android.utils;

import android.content.Context;

/**
 * Screen size, density and dp conversion.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * getDensity(context) + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenWidth(Context context) {
        // The pixel width of the current display metrics, which changes with orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
