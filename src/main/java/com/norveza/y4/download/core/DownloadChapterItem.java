package com.norveza.y4.download.core;

/**
 * One chapter of a download task.
 */
public class DownloadChapterItem {

    private String chapterId;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}
