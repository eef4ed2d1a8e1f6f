package com.norveza.y4.download.core;

import java.util.List;

/**
 * A download asked for by a screen: the book, its user, the download type and the chapters.
 */
public class DownloadTask {

    private String userId;
    private String bookId;
    private String bookName;
    private String downloadType;
    private String detail;
    private String bookDetails;
    private List<DownloadChapterItem> chapterList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getBookDetails() {
        return bookDetails;
    }

    public void setBookDetails(String bookDetails) {
        this.bookDetails = bookDetails;
    }

    public List<DownloadChapterItem> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<DownloadChapterItem> chapterList) {
        this.chapterList = chapterList;
    }
}
