/*
 * Callback receiving a loaded dex's path, optimized path and cold-launch flag.
 */
package com.taobao.android.runtime;

public interface DexLoadListener {

    void onDexLoaded(String path, String optimizedPath, boolean isColdLaunch);

}
