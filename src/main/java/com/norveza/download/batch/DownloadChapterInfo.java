/*
 * Plain holder of one chapter download's values for the download manager: each field is set and
 * read only through its own accessor, nothing is checked, converted or defaulted, and any field no
 * setter has touched stays null or zero.
 */
package com.norveza.download.batch;

/**
 * A chapter download handed to the download manager.
 */
public class DownloadChapterInfo {
    private String bid;
    private String bookName;
    private String cid;
    /**
     * Stored as the long the caller gives, with no unit or clock applied here.
     */
    private long createTime;
    private String downloadDetail;
    /**
     * Separate from groupId: each has its own setter and neither is derived from the other.
     */
    private long id;
    private String key;
    private String type;
    private String uid;
    private String url;
    /**
     * Not the same field as downloadDetail; setDetail writes only this one and getDownloadDetail
     * never reads it.
     */
    private String detail;
    private long groupId;
    /**
     * Taken as given; nothing here compares it with a real file size.
     */
    private long totalSize;
    private String uri;

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDownloadDetail() {
        return downloadDetail;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
