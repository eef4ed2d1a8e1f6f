package com.norveza.model.bean;

/**
 * A book and download type whose download folder the download manager sets up.
 */
public class BookDownloadItem {
    private final String bookId;
    private final int downLoadType;

    public BookDownloadItem(String bookId, int downLoadType) {
        this.bookId = bookId;
        this.downLoadType = downLoadType;
    }

    public String getBookId() {
        return bookId;
    }

    public int getDownLoadType() {
        return downLoadType;
    }
}
