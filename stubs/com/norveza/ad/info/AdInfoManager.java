/*
 * Stand-in for the local splash ad store (ad services are not rebuilt): no ad is ever delivered,
 * so there is no splash ad to show.
 */
package com.norveza.ad.info;

import android.graphics.drawable.Drawable;

public class AdInfoManager {

    private static final AdInfoManager sInstance = new AdInfoManager();

    /** A splash ad as the splash shows it. */
    public static class SplashAdInfo {
        public String id;
        public Drawable image;
        public String clickUrl;
        public boolean hideLogo;
    }

    public static AdInfoManager getInstance() {
        return sInstance;
    }

    /** No ad has been delivered: null. */
    public SplashAdInfo getSplashAdInfo() {
        return null;
    }
}
