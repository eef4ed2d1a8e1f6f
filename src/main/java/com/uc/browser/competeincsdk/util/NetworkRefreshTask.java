package com.uc.browser.competeincsdk.util;

import android.content.Context;

/**
 * Does a blocking network lookup off the caller's thread, refreshing NetworkUtil's last-known info
 * and clearing its fetching flag.
 */
final class NetworkRefreshTask implements Runnable {

    final Context context;

    NetworkRefreshTask(Context ctx) {
        this.context = ctx;
    }

    public void run() {
        NetworkUtil.fetchNetworkInfo(false, context);
    }

}
