package com.norveza.browser;

import com.norveza.android.ui.NetworkErrorView;
import com.norveza.base.statistics.StatisticsAgent;

/**
 * Counts the browser's failed network checks in the statistics.
 */
public class NetworkCheckErrorStatisticCallback implements NetworkErrorView.NetcheckErrorCallback {

    @Override
    public void onNetcheckError(String errorLog) {
        StatisticsAgent.onEvent("BrowserState", "browser_netcheck_error");
    }
}
