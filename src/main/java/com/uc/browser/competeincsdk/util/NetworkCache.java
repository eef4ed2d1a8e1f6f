package com.uc.browser.competeincsdk.util;

import android.net.NetworkInfo;

/**
 * Snapshot of network state; when NetworkUtil's cache field holds one, its queries return these
 * fields directly.
 */
public class NetworkCache {

    public NetworkInfo networkInfo;
    public boolean connected;
    public boolean wifiConnected;
    public String networkType;

    public NetworkCache() {
        super();
    }

}
