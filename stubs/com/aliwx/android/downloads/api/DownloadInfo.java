// Stand-in for the maker's downloads library: a snapshot of one download handed to listeners.
package com.aliwx.android.downloads.api;

public class DownloadInfo {

    private final long id;
    private final int status;
    private final float percent;

    DownloadInfo(long id, int status, float percent) {
        this.id = id;
        this.status = status;
        this.percent = percent;
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    /** Share of the file received, 0 to 1. */
    public float getPercent() {
        return percent;
    }
}
