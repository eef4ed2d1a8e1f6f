/*
 * Broadcast receiver that calls StatisticsAgent.upload when a broadcast arrives, but only while
 * the device is on Wi-Fi.
 */
package com.norveza.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.StatisticsAgent;

public class AlarmManagerReceiver extends BroadcastReceiver {

    /**
     * The intent's action and the passed context are ignored, and the network test uses the
     * application context. On any other net type nothing is uploaded, and this code never retries.
     */
    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        // 仅在 WiFi 网络下执行
        if (NetworkUtils.getNetType(NorvezaApplication
                .getContext()) == ConnectivityManager.TYPE_WIFI) {
            StatisticsAgent.upload();
        }
    }
}
