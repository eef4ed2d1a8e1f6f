/*
 * Mutable holder for one book's catalog: book-level details and flags plus a flat list of
 * CatalogChapter entries. BookCatalogRequester.parseCatalog fills it from the server's JSON data
 * object. WriterReadCatalogActivity then reads the flags, state, counts and chapter list to decide
 * whether to show the list, an empty view or a closing message.
 */
package com.norveza.writer.read.bookcatalog;

import java.util.List;

/**
 * 作品目录数据
 */
public class BookCatalog {

    /**
     * 作品id
     */
    private String bookId;

    /**
     * 作品分卷数量
     */
    private int volumeCount;

    /**
     * 作品目录更新时间
     */
    private long updateTime;

    /**
     * 作品阅读OR购买记录时间
     */
    private long lastReadTime;

    /**
     * 作品名称
     */
    private String bookName;

    /**
     * 作者名称
     */
    private String authorName;

    /**
     * 作品封面
     */
    private String imgUrl;

    /**
     * 作品设置隐藏
     */
    private boolean hide;

    /**
     * 作品封面打开
     */
    private boolean coverIsOpen;

    /**
     * 作品阅读打开
     */
    private boolean readIsOpen;

    /**
     * 作品章节总数
     */
    private int chapterNum;

    /**
     * 作品连载状态
     */
    private String state;

    private String payMode;

    /**
     * 作品描述
     */
    private String remark;

    /**
     * 作品章节列表
     */
    private List<CatalogChapter> chapterList;

    /**
     * Read with optInt, so a missing key leaves 0; the catalog screen formats it for its tips
     * line.
     */
    private int wordCount;

    /**
     * parseCatalog sets this from the caller's bookId argument, not from the JSON payload.
     */
    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getVolumeCount() {
        return volumeCount;
    }

    public void setVolumeCount(int volumeCount) {
        this.volumeCount = volumeCount;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * When true, the catalog screen shows a message and closes without listing chapters; this
     * check runs before the cover check.
     */
    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    /**
     * optBoolean turns a missing key into false, so a payload without coverIsOpen also closes the
     * catalog screen, unless hide has already done so.
     */
    public boolean isCoverIsOpen() {
        return coverIsOpen;
    }

    public void setCoverIsOpen(boolean coverIsOpen) {
        this.coverIsOpen = coverIsOpen;
    }

    public boolean isReadIsOpen() {
        return readIsOpen;
    }

    public void setReadIsOpen(boolean readIsOpen) {
        this.readIsOpen = readIsOpen;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    /**
     * Taken as the server reports it and not derived from chapterList.size(), so the two can
     * differ.
     */
    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    /**
     * Server state kept as text: "1" is shown as ongoing, "2" as finished, and any other value
     * gets the generic tips line.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Null when the JSON had no chapterList key; otherwise a flat list of every volume's chapters
     * in array order, possibly empty. The screen treats null and empty alike.
     */
    public List<CatalogChapter> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<CatalogChapter> chapterList) {
        this.chapterList = chapterList;
    }

}
