/*
 * Mutable record of one chapter's download: the owning book, the chapter's position in that book,
 * download state and pay mode codes, a source path and a byte size, each read and written through
 * a plain getter and setter pair.
 */
package com.norveza.y4.chapter;

/**
 * 章节下载信息
 */

public class ChapterDownloadInfo {
    private String bookID;//书ID

    private int chapterIndex;//章节位置(书中的位置，即章节index)

    private int downloadState;//下载状态

    private int payMode;//付费模式

    private String sourcePath;//源路径

    /**
     * Held as an int, so a size above Integer.MAX_VALUE bytes cannot be stored here.
     */
    private int byteSize;

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public int getByteSize() {
        return byteSize;
    }

    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }
}
