/*
 * Mutable progress record that a DownloadTask writes and listeners read, with the same instance
 * passed on every notification. DownloadTask sets state to 0 when attached, 1 while transferring,
 * 2 on failure or cancel, and 5 on success. -100 means not yet attached.
 */
package com.norveza.service.down;

/**
 * 文件下载状态数据存储类
 */
public class DownloadState2 {

    public int state = -100;
    public String message;
    public long totalLength = 0;
    public long downloadLength = 0;

    /**
     * Fraction from 0 to 1 (downloadLength / totalLength), not a percentage.
     */
    public float percent = 0;
    private String uniqueKey;
    private String url;

    public DownloadState2(String uniqueKey, String url) {
        this.uniqueKey = uniqueKey;
        this.url = url;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownLoadFileState{" +
                "uniqueKey='" + uniqueKey + '\'' +
                ", url='" + url + '\'' +
                ", state=" + state +
                ", totalLength=" + totalLength +
                ", downloadLength=" + downloadLength +
                ", percent=" + percent +
                '}';
    }
}
