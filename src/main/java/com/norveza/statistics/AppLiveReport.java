/*
 * Listens for ACTION_USER_PRESENT on the application context and logs one app_live event for each
 * broadcast. mRegistered, read and written under the object's lock, turns a repeated register or
 * unregister into a no-op.
 */
package com.norveza.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norveza.base.statistics.StatisticsAgent;

/**
 * Reports that the app is alive each time the user unlocks the device while it runs.
 */
public class AppLiveReport extends BroadcastReceiver {

    private final Context mContext;
    private boolean mRegistered;

    public AppLiveReport(Context context) {
        // Register and unregister both use this application context, and the receiver holds no
        // reference to the caller's own context.
        mContext = context.getApplicationContext();
    }

    public synchronized void register() {
        if (!mRegistered) {
            mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_USER_PRESENT));
            mRegistered = true;
        }
    }

    public synchronized void unregister() {
        if (mRegistered) {
            mContext.unregisterReceiver(this);
            mRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StatisticsAgent.logEvent("AppLiveReport", "app_live");
    }
}
