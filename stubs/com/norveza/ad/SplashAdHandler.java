/*
 * Stand-in for the ad SDK's splash and banner loader (ad services are not rebuilt): it has no
 * ad to show, so every load reports its failure at once.
 */
package com.norveza.ad;

import android.app.Activity;
import android.view.ViewGroup;

public class SplashAdHandler {

    private boolean mClosed;


    /** Loads the splash ad of the type; none is had, so the callback hears onAdFailed. */
    public void load(Activity activity, AdLoadCallback callback, String adType) {
        if (!mClosed && callback != null) {
            callback.onAdFailed(false);
        }
    }

    /** Loads a banner into the container; none is had, so the listener hears onFailed. */
    public void loadAd(Activity activity, ViewGroup container, AdListener listener, String positionId,
                       String bannerType, String tag) {
        if (!mClosed && listener != null) {
            listener.onFailed();
        }
    }

    public void close() {
        mClosed = true;
    }

    public void onActivityDestroy() {
        mClosed = true;
    }
}
