package com.norveza.download.listener;

/**
 * Told how a user's whole-book download moves on, in the two forms the screens read: the shelf's
 * progress with the state as DownloadCore gives it, and the cover's state, where 3 is done (5
 * there asks for the download to start).
 */
public interface DownloadListener {
    default void onDownloadStateChanged(String userId, String bookId, int state, float percent) {
    }

    default void onDownloadProgress(String userId, String bookId, int state, float percent) {
    }
}
