/*
 * Maps one chapter row of the book_catalog table through ORMLite annotations. Each field's
 * columnName is the name that queries must use, and several differ from the field name (oid,
 * is_new, N_READ_HEAD_DOWNLOAD, m_key). ORMLite builds rows with the implicit no-argument
 * constructor and fills the fields directly, so upTime, volOrder and the new mark carry values
 * only on loaded rows, because no setter exists for them.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chapter of a book's catalog as the catalog tables keep it.
 */
@DatabaseTable(tableName = "book_catalog")
public class BookCataLog {
    /**
     * Generated by the database on insert; an object built in code keeps 0 until it is created.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "author_words_url")
    private String authorWordsUrl;
    @DatabaseField(columnName = "book_id")
    private String bookId;
    @DatabaseField(columnName = "chapter_content_url")
    private String chapterContentUrl;
    @DatabaseField(columnName = "chapter_id")
    private String chapterId;
    @DatabaseField(columnName = "chapter_name")
    private String chapterName;
    /**
     * Prices are kept as text rather than numbers, so any arithmetic needs the caller to parse
     * them.
     */
    @DatabaseField(columnName = "chapter_price")
    private String chapterPrice;
    @DatabaseField(columnName = "chapter_source_url")
    private String chapterSourceUrl;
    @DatabaseField(columnName = "chapter_state")
    private int chapterState;
    /**
     * A long, so counts beyond the int range fit; the String setter below parses into it.
     */
    @DatabaseField(columnName = "chapter_word_count")
    private long chapterWordCount;
    /**
     * This column, picCount and picQuality use camelCase names unlike the other columns, and
     * queries must spell them exactly.
     */
    @DatabaseField(columnName = "comicsUrls")
    private String comicsUrls;
    @DatabaseField(columnName = "delete_flag")
    private int deleteFlag;
    /**
     * An Integer, so unlike the int states the column can be null; getDownloadState may then
     * return null, and unboxing it would throw.
     */
    @DatabaseField(columnName = "download_state")
    private Integer downloadState;
    @DatabaseField(columnName = "oid")
    private int oId;
    @DatabaseField(columnName = "original_price")
    private String originalPrice;
    @DatabaseField(columnName = "pay_mode")
    private int payMode;
    @DatabaseField(columnName = "pay_state")
    private int payState;
    @DatabaseField(columnName = "picCount")
    private String picCount;
    @DatabaseField(columnName = "picQuality")
    private String picQuality;
    /**
     * The only upper-case column name in the table.
     */
    @DatabaseField(columnName = "N_READ_HEAD_DOWNLOAD")
    private String readHeadDownload;
    @DatabaseField(columnName = "read_head_url")
    private String readHeadUrl;
    @DatabaseField(columnName = "source_id")
    private String sourceId;
    @DatabaseField(columnName = "up_time")
    private String upTime;
    @DatabaseField(columnName = "user_id")
    private String userId;
    @DatabaseField(columnName = "vol_order")
    private String volOrder;
    @DatabaseField(columnName = "volume_id")
    private String volumeId;
    @DatabaseField(columnName = "m_key")
    private String mKey;
    /**
     * Has the getter isNew but no setter, so only rows read from the database carry true; objects
     * built in code stay false.
     */
    @DatabaseField(columnName = "is_new")
    private boolean newChapter;

    public String getAuthorWordsUrl() {
        return authorWordsUrl;
    }

    public void setAuthorWordsUrl(String authorWordsUrl) {
        this.authorWordsUrl = authorWordsUrl;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterContentUrl() {
        return chapterContentUrl;
    }

    public void setChapterContentUrl(String chapterContentUrl) {
        this.chapterContentUrl = chapterContentUrl;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterPrice() {
        return chapterPrice;
    }

    public void setChapterPrice(String chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    public String getChapterSourceUrl() {
        return chapterSourceUrl;
    }

    public void setChapterSourceUrl(String chapterSourceUrl) {
        this.chapterSourceUrl = chapterSourceUrl;
    }

    public int getChapterState() {
        return chapterState;
    }

    public void setChapterState(int chapterState) {
        this.chapterState = chapterState;
    }

    public long getChapterWordCount() {
        return chapterWordCount;
    }

    public void setChapterWordCount(long chapterWordCount) {
        this.chapterWordCount = chapterWordCount;
    }

    public String getComicsUrls() {
        return comicsUrls;
    }

    public void setComicsUrls(String comicsUrls) {
        this.comicsUrls = comicsUrls;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

    public int getOId() {
        return oId;
    }

    public void setOId(int oId) {
        this.oId = oId;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getPicCount() {
        return picCount;
    }

    public void setPicCount(String picCount) {
        this.picCount = picCount;
    }

    public String getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(String picQuality) {
        this.picQuality = picQuality;
    }

    public String getReadHeadDownload() {
        return readHeadDownload;
    }

    public void setReadHeadDownload(String readHeadDownload) {
        this.readHeadDownload = readHeadDownload;
    }

    public String getReadHeadUrl() {
        return readHeadUrl;
    }

    public void setReadHeadUrl(String readHeadUrl) {
        this.readHeadUrl = readHeadUrl;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Read-only here, like volOrder: only rows loaded by ORMLite carry a value.
     */
    public String getUpTime() {
        return upTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVolOrder() {
        return volOrder;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    /**
     * The accessor names follow the field name mKey, hence getmKey and setmKey.
     */
    public String getmKey() {
        return mKey;
    }

    public void setmKey(String mKey) {
        this.mKey = mKey;
    }

    /**
     * Overload for text input: Long.parseLong turns "1200" into 1200 but throws
     * NumberFormatException on null, empty or non-numeric text such as "1.2k", and the old count
     * then stays.
     */
    public void setChapterWordCount(String chapterWordCount) {
        this.chapterWordCount = Long.parseLong(chapterWordCount);
    }

    /**
     * Boxes the int, so this overload can never store null; clearing the state needs
     * setDownloadState(Integer) with null.
     */
    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * Named isNew rather than after the field newChapter; the column is is_new.
     */
    public boolean isNew() {
        return newChapter;
    }
}
