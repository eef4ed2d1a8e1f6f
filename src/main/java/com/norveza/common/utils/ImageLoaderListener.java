package com.norveza.common.utils;

/**
 * Told how StorageInitializer's loading of an image goes.
 */
public interface ImageLoaderListener {
    void onLoadingStarted();

    void onLoadingFailed(String failedReason);

    void onLoadingComplete();

    void onLoadingCancelled();
}
