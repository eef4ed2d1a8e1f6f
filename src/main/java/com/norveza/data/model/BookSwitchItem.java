package com.norveza.data.model;

/**
 * Another book of the author, listed on a cover page; hidden or closed books don't open.
 */
public class BookSwitchItem {
    private String bookId;
    private String bookName;
    private String authorName;
    private String coverUrl;
    private boolean hide;
    private boolean coverOpen = true;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isCoverOpen() {
        return coverOpen;
    }
}
