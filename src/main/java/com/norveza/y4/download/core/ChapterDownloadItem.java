package com.norveza.y4.download.core;

/**
 * One chapter of a download task as a content downloader prepares it: its address, its size and
 * its name.
 */
public class ChapterDownloadItem extends DownloadChapterItem {

    private String downloadUrl;
    private long totalSize;
    private String chapterName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
