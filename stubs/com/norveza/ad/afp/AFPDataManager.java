/*
 * Stand-in for the AFP ad SDK (ad services are not rebuilt): it has no ad, so the splash goes on
 * without one, and it reports nothing.
 */
package com.norveza.ad.afp;

import android.graphics.drawable.Drawable;

public class AFPDataManager {

    private static final AFPDataManager sInstance = new AFPDataManager();

    public static AFPDataManager getInstance() {
        return sInstance;
    }

    /** No ad: null. */
    public Drawable getAdDrawable() {
        return null;
    }

    public void reportDot(AFPDotModel.AFPDotType type) {
    }

    public void release() {
    }
}
