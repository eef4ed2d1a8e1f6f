package com.norveza.download.core;

/**
 * Told how a book or chapter download moves on.
 */
public interface DownloadStateListener {
    void updateDownState(String userId, String bookId, int downType, String downKey, int state,
                         float percent, boolean showToast);
}
