/*
 * One row of the offline manager's list: a book or one of its downloads, read and written through
 * plain accessors with no checks. Its own compare orders rows by creation time, newest first. A
 * book row holds its download rows in the child list, which starts empty and not null. How the
 * status and percent fields read depends on downloadBookType and downloadType, as the field
 * comments say.
 */
package com.norveza.download.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One row of the offline manager: a book (group) with its downloads (children), or one download
 * of it, with its state, percent and size. As a Comparator it puts the newest group first.
 */
public class AllBookDownloadInfo implements Comparator<AllBookDownloadInfo> {
    private String bookId;
    private String bookName;
    /** The reader's chapter download type: "1" audio, "2" comics; null for a book download. */
    private String downloadType;
    private long id;
    private String userId;
    private String cid;
    private String authorName;
    private String downloadUrl;
    private String format;
    private String getBookDownloadKey;
    private String extra;
    private String filePath;
    private String fileName;
    private boolean showToast;
    /**
     * A download's row: "-1" a chapter download of the reader (its states 1-5), else a book download
     * (DownloadCore states) of that download type. A book's row: where 打开 opens it from ("0" bookmark).
     */
    private String downloadBookType;
    /**
     * Read according to downloadBookType: reader chapter states for "-1", DownloadCore states
     * otherwise.
     */
    private int downloadStatus;
    /**
     * Holds whatever the caller sets; no range is checked here.
     */
    private float downloadPercent;
    private long fileTotalSize;
    private long createTime;
    private String bookDownloadDetail;
    /**
     * Edit-mode check mark of this row.
     */
    private boolean selected;
    private boolean childEditable;
    /**
     * Starts as an empty list, so getChildBookDownloadInfoList returns non-null until the setter
     * is given null.
     */
    private List<AllBookDownloadInfo> childBookDownloadInfoList = new ArrayList<AllBookDownloadInfo>();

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

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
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
        // Keeps the list it is given rather than a copy, so later changes by the caller show up
        // here.
        this.childBookDownloadInfoList = childBookDownloadInfoList;
    }

    public boolean isAudioBook() {
        // A null downloadType gives false.
        return "1".equals(downloadType);
    }

    public boolean isComicsBook() {
        return "2".equals(downloadType);
    }

    @Override
    public int compare(AllBookDownloadInfo lhs, AllBookDownloadInfo rhs) {
        return lhs.getCreateTime() < rhs.getCreateTime() ? 1 : lhs.getCreateTime() > rhs.getCreateTime() ? -1 : 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getGetBookDownloadKey() {
        return getBookDownloadKey;
    }

    public void setGetBookDownloadKey(String getBookDownloadKey) {
        this.getBookDownloadKey = getBookDownloadKey;
    }

    public String getExtra() {
        return extra;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isShowToast() {
        return showToast;
    }
}
