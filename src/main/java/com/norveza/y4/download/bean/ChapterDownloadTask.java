package com.norveza.y4.download.bean;

/**
 * One chapter download of the reader, as the download listeners are told of it. The type is
 * "1002" for audio, "2", "3" (free) and "4" (own batch) for text; a comic's is its mode ("1"
 * bought, "2" whole, "3" trial), in group "1001".
 */
public class ChapterDownloadTask {

    private String userId;
    private String bookId;
    private String chapterId;
    private String downloadType;
    /** The kind of download that holds it ("1001" comics), besides its download type. */
    private String groupType;
    private long downloadId;
    private int status;
    private float percent;
    private long totalSize;
    private String filePath;
    private String downloadUrl;
    private long createTime;

    public ChapterDownloadTask(String userId, String bookId, String chapterId, String downloadType) {
        this.userId = userId;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.downloadType = downloadType;
    }

    public String getUserId() {
        return userId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public int getStatus() {
        return status;
    }

    /** Progress from 0 to 1. */
    public float getPercent() {
        return percent;
    }

    /** Progress from 0 to 100, as the download bars show it. */
    public float getProgress() {
        return percent * 100;
    }

    public int getState() {
        return status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setProgress(long downloadId, int status, float percent, long totalSize, String filePath) {
        this.downloadId = downloadId;
        this.status = status;
        this.percent = percent;
        this.totalSize = totalSize;
        this.filePath = filePath;
    }

    /** Status codes: 0 not started, 1 running, 2 failed, 5 downloaded, 6 paused. */
    public boolean isDownloaded() {
        return status == 5;
    }

    public boolean isCompleted() {
        return isDownloaded();
    }

    public boolean isPending() {
        return status == 0 || status == 1;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** The size of the chapter's bag, that the download fetches. */
    public void setBagSize(long bagSize) {
        this.totalSize = bagSize;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /** The download's business: its type. */
    public String getBusinessType() {
        return downloadType;
    }

    /** The download's group: the user's book. */
    public String getBusinessId() {
        return userId + "_" + bookId;
    }

    /** The file that the download writes. */
    public String getFileName() {
        return filePath;
    }

    public int getDownloadState() {
        return status;
    }
}
