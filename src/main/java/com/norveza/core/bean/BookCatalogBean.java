/*
 * Plain mutable holder of one chapter's fields: setters store what they are given and getters
 * return it unchanged, with no checks, parsing or derived values. Text fields start null, and
 * number and flag fields start at 0 or false until set.
 */
package com.norveza.core.bean;

/**
 * A chapter entry of a book's catalog as the reader and the catalog store pass it.
 */
public class BookCatalogBean {
    private String authorWordsUrl;
    private String bookId;
    private String chapterContentUrl;
    /**
     * bookId, chapterId, volumeId and sourceId are Strings, and no equals or hashCode is defined
     * here, so two beans with the same ids are still unequal objects to equals.
     */
    private String chapterId;
    private String chapterName;
    /**
     * Prices are kept as the text they were set to; nothing in this class parses or compares them,
     * so "0", "" and null stay distinct.
     */
    private String chapterPrice;
    private String chapterSourceUrl;
    /**
     * chapterState, downloadState, payMode, payState and preReadState are plain ints; this class
     * gives their values no meaning, and an unset one reads 0.
     */
    private int chapterState;
    /**
     * A long, unlike picCount, which is held as a String.
     */
    private long chapterWordCount;
    /**
     * One String; this class does no splitting of it.
     */
    private String comicsUrls;
    private int deleteFlag;
    private int downloadState;
    private String intro;
    /**
     * getOId and setOId give this field the bean property name "OId" under JavaBeans naming,
     * because their first two letters after get/set are upper case. Tools that match accessors by
     * property name see "OId", not "oId".
     */
    private int oId;
    private String originalPrice;
    private int payMode;
    private int payState;
    private String picCount;
    private String picQuality;
    private int preReadState;
    private String readHeadDownload;
    private String readHeadUrl;
    private String sourceId;
    private String userId;
    private String volumeId;
    /**
     * The accessors getmKey and setmKey keep the lower-case m, so the bean property derived from
     * them is "mKey".
     */
    private String mKey;
    private int chapterType;
    private String upTime;
    private String volOrder;
    /**
     * Read and written through isNew and setNew, whose derived property name is "new" rather than
     * newChapter.
     */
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

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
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

    public int getPreReadState() {
        return preReadState;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public String getmKey() {
        return mKey;
    }

    public void setmKey(String mKey) {
        this.mKey = mKey;
    }

    /**
     * chapterType, upTime and volOrder have setters here but no getter in this class, so their
     * values are held without being exposed through it.
     */
    public void setChapterType(int chapterType) {
        this.chapterType = chapterType;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }

    public void setVolOrder(String volOrder) {
        this.volOrder = volOrder;
    }

    /**
     * Returns the flag as last given to setNew; false by default.
     */
    public boolean isNew() {
        return newChapter;
    }

    public void setNew(boolean isNew) {
        this.newChapter = isNew;
    }
}
