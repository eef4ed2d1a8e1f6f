package com.norveza.y4.download.core;

/**
 * Starts a reader download task (a book's chapters of one download type) and tells the listener
 * how it moves on.
 */
public interface DownloadManager {

    void startDownload(DownloadTask task, DownloadListener listener);
}
