package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A book's purchase and display state for a user, as the main database keeps it.
 */
@DatabaseTable(tableName = "book_info")
public class BookInfo {
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "book_cover_img_url")
    private String bookCoverImgUrl;
    @DatabaseField(columnName = "book_hide_state")
    private String bookHideState;
    @DatabaseField(columnName = "book_id")
    private String bookId;
    @DatabaseField(columnName = "book_name")
    private String bookName;
    @DatabaseField(columnName = "book_pay_mode")
    private int bookPayMode;
    @DatabaseField(columnName = "book_pay_state")
    private int bookPayState;
    @DatabaseField(columnName = "book_price")
    private float bookPrice;
    @DatabaseField(columnName = "buy_checkbox_select_state")
    private int buyCheckboxSelectState;
    @DatabaseField(columnName = "cover_hide_state")
    private int coverHideState;
    @DatabaseField(columnName = "last_buy_time")
    private long lastBuyTime;
    @DatabaseField(columnName = "update_catalog")
    private int updateCatalog;
    @DatabaseField(columnName = "book_history_state")
    private int bookHistoryState;
    @DatabaseField(columnName = "book_type")
    private String bookType;
    @DatabaseField(columnName = "book_update_time")
    private long bookUpdateTime;
    @DatabaseField(columnName = "source_id")
    private String sourceId;
    @DatabaseField(columnName = "source_type")
    private int sourceType;
    @DatabaseField(columnName = "user_id")
    private String userId;

    public String getBookCoverImgUrl() {
        return bookCoverImgUrl;
    }

    public void setBookCoverImgUrl(String bookCoverImgUrl) {
        this.bookCoverImgUrl = bookCoverImgUrl;
    }

    public String getBookHideState() {
        return bookHideState;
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

    public int getBookPayMode() {
        return bookPayMode;
    }

    public void setBookPayMode(int bookPayMode) {
        this.bookPayMode = bookPayMode;
    }

    public int getBookPayState() {
        return bookPayState;
    }

    public void setBookPayState(int bookPayState) {
        this.bookPayState = bookPayState;
    }

    public float getBookPrice() {
        return bookPrice;
    }

    public void setBookPrice(float bookPrice) {
        this.bookPrice = bookPrice;
    }

    public int getBuyCheckboxSelectState() {
        return buyCheckboxSelectState;
    }

    public void setBuyCheckboxSelectState(int buyCheckboxSelectState) {
        this.buyCheckboxSelectState = buyCheckboxSelectState;
    }

    public int getCoverHideState() {
        return coverHideState;
    }

    public long getLastBuyTime() {
        return lastBuyTime;
    }

    public int getUpdateCatalog() {
        return updateCatalog;
    }

    public void setUpdateCatalog(int updateCatalog) {
        this.updateCatalog = updateCatalog;
    }

    public void setBookHistoryState(int bookHistoryState) {
        this.bookHistoryState = bookHistoryState;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setBookUpdateTime(long bookUpdateTime) {
        this.bookUpdateTime = bookUpdateTime;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
