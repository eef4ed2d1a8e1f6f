/*
 * Maps a row of collection_info onto an object whose primary key, C_KEY, is built from three other
 * fields instead of being generated by the database. setUserId, setBookId and setType each store
 * their value and then rebuild the key, so the key reflects the latest values set through those
 * three setters. The other setters leave the key alone, and the String overload of
 * setCollectionTime parses text into the long field.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A book or list that a user has collected; deleted ones stay marked until synced.
 */
@DatabaseTable(tableName = "collection_info")
public class CollectionInfo {
    @DatabaseField(columnName = "N_ANY_UPDATE_TIME")
    private long anyUpdateTime;
    @DatabaseField(columnName = "C_BOOK_AUTHOR")
    private String bookAuthor;
    @DatabaseField(columnName = "C_BOOK_ID")
    private String bookId;
    @DatabaseField(columnName = "C_BOOK_NAME")
    private String bookName;
    @DatabaseField(columnName = "N_COLLECTION_TIME")
    private long collectionTime;
    @DatabaseField(columnName = "C_COVER_URL")
    private String coverUrl;
    @DatabaseField(columnName = "C_INFO")
    private String info;
    @DatabaseField(columnName = "N_IS_DELETE")
    private int isDelete;
    @DatabaseField(columnName = "N_MAX_CHAPTERS")
    private int maxChapters;
    @DatabaseField(columnName = "N_STATUS")
    private int status;
    @DatabaseField(columnName = "N_TYPE")
    private int type;
    @DatabaseField(columnName = "C_USER_ID")
    private String userId;
    @DatabaseField(columnName = "C_TOP_CLASS")
    private String mTopClass;
    @DatabaseField(columnName = "N_UPDATE_TIME")
    private long updateTime;
    /**
     * id = true makes this the primary key that OrmLite uses for lookups and updates, so two
     * objects with the same user, book and type address the same row.
     */
    @DatabaseField(columnName = "C_KEY", id = true)
    private String key;

    public long getAnyUpdateTime() {
        return anyUpdateTime;
    }

    public void setAnyUpdateTime(long anyUpdateTime) {
        this.anyUpdateTime = anyUpdateTime;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
        // The key is rebuilt after the assignment so that it picks up the new bookId. If userId
        // and type have not been set yet, their places hold "null" and 0, as in "null|b9|0", until
        // those setters run as well.
        updateKey();
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public long getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(long collectionTime) {
        this.collectionTime = collectionTime;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getMaxChapters() {
        return maxChapters;
    }

    public void setMaxChapters(int maxChapters) {
        this.maxChapters = maxChapters;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        // The type is part of the key, so changing it from 1 to 2 turns the key "u1|b9|1" into
        // "u1|b9|2" and points the object at a different row.
        updateKey();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        updateKey();
    }

    public String getmTopClass() {
        return mTopClass;
    }

    public void setmTopClass(String mTopClass) {
        this.mTopClass = mTopClass;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Long.parseLong accepts only whole-number text, so "123456" stores 123456, while "12.5" or
     * null throws NumberFormatException and collectionTime keeps its old value.
     */
    public void setCollectionTime(String collectionTime) {
        this.collectionTime = Long.parseLong(collectionTime);
    }

    /** The row key: user, book and type together, as CollectionInfoDao matches rows. */
    private void updateKey() {
        // String concatenation writes a null userId or bookId as the text "null"; with userId
        // "u1", bookId "b9" and type 2 the key is "u1|b9|2".
        key = userId + "|" + bookId + "|" + type;
    }
}
