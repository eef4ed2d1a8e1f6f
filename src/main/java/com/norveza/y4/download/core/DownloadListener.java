package com.norveza.y4.download.core;

/**
 * Told how a reader download task moves on. Callers override the forms they need, so each does
 * nothing by default.
 */
public interface DownloadListener {

    default void onStart(DownloadTask task) {
    }

    default void onFinish(int errorCode, DownloadTask task) {
    }

    default void onTaskUpdate(DownloadTask task) {
    }

    default void onTaskStateChanged(int state, DownloadTask task) {
    }

    /** The task's chapters are ready and their downloads start. */
    default void onReady(DownloadTask task) {
    }

    /** The task could not start; the code tells why. */
    default void onError(int errorCode, DownloadTask task) {
    }
}
