// Stand-in for the maker's downloads library: told of each change of a download's status or progress.
// Callers override one form or the other, so both are called and both do nothing by default.
package com.aliwx.android.downloads.api;

public interface DownloadListener {

    default void onProgress(DownloadInfo info) {
    }

    default void onDownloadUpdate(DownloadInfo info) {
    }
}
