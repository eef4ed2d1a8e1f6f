package com.norveza.download.database;

import java.util.List;

/**
 * One row of the offline manager: a book (group) with its downloads (children), or one download
 * of it, with its state, percent and size.
 */
public class AllBookDownloadInfo {
    private String bookId;
    private String bookName;
    private int downloadType;
    /** "-1": a chapter download of the reader (its states 1-5), else a book download (DownloadCore states). */
    private String downloadBookType;
    private int downloadStatus;
    private float downloadPercent;
    private long fileTotalSize;
    private long createTime;
    private String bookDownloadDetail;
    private boolean selected;
    private boolean childEditable;
    private List<AllBookDownloadInfo> childBookDownloadInfoList;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadBookType() {
        return downloadBookType;
    }

    public void setDownloadBookType(String downloadBookType) {
        this.downloadBookType = downloadBookType;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public float getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(float downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    public void setFileTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getBookDownloadDetail() {
        return bookDownloadDetail;
    }

    public void setBookDownloadDetail(String bookDownloadDetail) {
        this.bookDownloadDetail = bookDownloadDetail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** A group whose children are selected one by one in edit mode. */
    public boolean isChildEditable() {
        return childEditable;
    }

    public void setChildEditable(boolean childEditable) {
        this.childEditable = childEditable;
    }

    public List<AllBookDownloadInfo> getChildBookDownloadInfoList() {
        return childBookDownloadInfoList;
    }

    public void setChildBookDownloadInfoList(List<AllBookDownloadInfo> childBookDownloadInfoList) {
        this.childBookDownloadInfoList = childBookDownloadInfoList;
    }
}
