// Stand-in for the maker's downloads library: the state of one download and the mapping of its
// status codes (those of com.aliwx.android.downloads.Downloads) to states.
package com.aliwx.android.downloads.api;

import android.content.ContentUris;
import android.net.Uri;

import com.aliwx.android.downloads.Downloads;

public class DownloadState {

    public enum State {
        NOT_START, DOWNLOADING, DOWNLOAD_PAUSED, DOWNLOADED, DOWNLOAD_FAILED
    }

    private final long downloadId;
    private final int status;
    private final String path;
    private final int progress;
    private final String businessType;
    private final String groupId;

    public DownloadState(long downloadId, int status, String path, int progress, String businessType, String groupId) {
        this.downloadId = downloadId;
        this.status = status;
        this.path = path;
        this.progress = progress;
        this.businessType = businessType;
        this.groupId = groupId;
    }

    public static long parseId(Uri uri) {
        return ContentUris.parseId(uri);
    }

    public static boolean isError(int status) {
        return status >= 400 && status < 600;
    }

    public static State toState(int status) {
        if (status == Downloads.STATUS_PENDING || status == Downloads.STATUS_RUNNING) {
            return State.DOWNLOADING;
        } else if (status > Downloads.STATUS_RUNNING && status < Downloads.STATUS_SUCCESS) {
            return State.DOWNLOAD_PAUSED;
        } else if (status == Downloads.STATUS_SUCCESS) {
            return State.DOWNLOADED;
        } else if (isError(status)) {
            return State.DOWNLOAD_FAILED;
        }
        return State.NOT_START;
    }

    public static State fromStatus(int status) {
        return toState(status);
    }

    public State getState() {
        return toState(status);
    }

    public boolean isPaused() {
        return getState() == State.DOWNLOAD_PAUSED;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getPath() {
        return path;
    }

    /** Percent received, 0 to 100. */
    public int getProgress() {
        return progress;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getGroupId() {
        return groupId;
    }
}
