package com.norveza.download.listener;

/**
 * Told how a user's whole-book download moves on (state and percent as DownloadCore gives them).
 */
public interface DownloadListener {
    void onDownloadStateChanged(String userId, String bookId, int state, float percent);
}
