/*
 * Stand-in for the ad SDK's switches (ad services are not rebuilt): with no ad service, every
 * kind of ad is off.
 */
package com.norveza.ad;

import android.content.Context;

public class AdSwitchHelper {

    public static boolean isAdAvailable(Context context) {
        return false;
    }

    public static boolean isBannerAdEnabled() {
        return false;
    }

    public static boolean isMonthlyAdEnabled() {
        return false;
    }
}
