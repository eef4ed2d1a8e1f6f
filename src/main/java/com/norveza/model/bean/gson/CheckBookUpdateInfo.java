/*
 * Holds the result of one book's update check. The id, name and update type can be read and set,
 * state and updateChapterNum can only be read, and bookType can only be set.
 */
package com.norveza.model.bean.gson;

/**
 * A shelf book the server was asked about, and what changed in it.
 */
public class CheckBookUpdateInfo {
    private String bookId;
    private String bookName;
    private int state;
    /**
     * Stays 0 unless a value is filled in, so a 0 can also mean that no count arrived.
     */
    private int updateChapterNum;
    private String updateType;
    private int bookType;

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

    public int getState() {
        return state;
    }

    public int getUpdateChapterNum() {
        return updateChapterNum;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }
}
