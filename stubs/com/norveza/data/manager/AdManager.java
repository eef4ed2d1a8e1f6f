/*
 * Stand-in for the older splash's ad manager (ad services are not rebuilt): it fetches no ads, so
 * the splash shows its own picture.
 */
package com.norveza.data.manager;

import android.content.Context;

public class AdManager {

    private static final AdManager sInstance = new AdManager();

    public static AdManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
    }
}
