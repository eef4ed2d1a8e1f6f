package com.norveza.service.down;

/**
 * Told when a download task's state or progress changes.
 */
public interface DownloadListener {
    void onStateChanged(String uniqueKey, DownloadState2 state);
}
