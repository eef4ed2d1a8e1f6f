// Stand-in for the ad SDK: an ad service isn't rebuilt, so it starts nothing and shows no ad.
package com.pp.ad.impl.sdk;

import android.content.Context;

public class AdSdk {
    public static void init(Context context) {
    }
}
