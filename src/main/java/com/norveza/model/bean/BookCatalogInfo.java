/*
 * Holds one catalog answer, the book-level fields plus the list of chapter beans, and only stores
 * values. Strings stay null and numbers 0 until set. saveMode, catalogUpdateTime,
 * lastChapterUpdateTime, titlePageIntro, recommendTicketState, monthTicketState and lastBuyTime
 * have getters but no setter here, and format has a setter but no getter, so these accessors alone
 * cannot write the first group or read format.
 */
package com.norveza.model.bean;

import com.norveza.core.bean.BookCatalogBean;

import java.util.List;

/**
 * A book's catalog as the catalog request returns it: the book's own data and its chapters.
 * saveMode "1" means the list holds only the changed chapters.
 */
public class BookCatalogInfo {
    private String bookId;
    private String sourceId;
    private String bookName;
    private String authorName;
    private String coverImgUrl;
    /**
     * hide is a string, not a boolean; whatever text arrives is stored.
     */
    private String hide;
    /**
     * coverHideState is a string while readHideState is an int, so the two hide states are kept in
     * different types.
     */
    private String coverHideState;
    private int readHideState;
    private int bookMaxOid;
    private String bookWordCount;
    private String saveMode;
    private String payMode;
    private String bookState;
    private String format;
    /**
     * lastChapterUpdateTime is a long and catalogUpdateTime a string; neither is converted into
     * the other here.
     */
    private long lastChapterUpdateTime;
    private String catalogUpdateTime;
    private String titlePageIntro;
    private String recommendTicketState;
    private String monthTicketState;
    private String lastBuyTime;
    /**
     * The setter stores the given list reference, so later changes to that list show through
     * getCatalogList.
     */
    private List<BookCatalogBean> catalogList;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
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

    /**
     * The getter is getBookCoverImgUrl but the setter is setCoverImgUrl, so bean introspection
     * sees a read-only bookCoverImgUrl and a write-only coverImgUrl.
     */
    public String getBookCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getHide() {
        return hide;
    }

    public void setHide(String hide) {
        this.hide = hide;
    }

    public String getCoverHideState() {
        return coverHideState;
    }

    public void setCoverHideState(String coverHideState) {
        this.coverHideState = coverHideState;
    }

    /**
     * Stores the text form, so setCoverHideState(1) and setCoverHideState("1") leave the same
     * value for the getter.
     */
    public void setCoverHideState(int coverHideState) {
        this.coverHideState = String.valueOf(coverHideState);
    }

    public int getReadHideState() {
        return readHideState;
    }

    public void setReadHideState(int readHideState) {
        this.readHideState = readHideState;
    }

    public int getBookMaxOid() {
        return bookMaxOid;
    }

    /**
     * Stored as given; nothing checks it against the oids in catalogList.
     */
    public void setBookMaxOid(int bookMaxOid) {
        this.bookMaxOid = bookMaxOid;
    }

    public String getBookWordCount() {
        return bookWordCount;
    }

    public void setBookWordCount(String bookWordCount) {
        this.bookWordCount = bookWordCount;
    }

    public String getSaveMode() {
        return saveMode;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getBookState() {
        return bookState;
    }

    public void setBookState(String bookState) {
        this.bookState = bookState;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getLastChapterUpdateTime() {
        return lastChapterUpdateTime;
    }

    public String getCatalogUpdateTime() {
        return catalogUpdateTime;
    }

    public String getTitlePageIntro() {
        return titlePageIntro;
    }

    public String getRecommendTicketState() {
        return recommendTicketState;
    }

    public String getMonthTicketState() {
        return monthTicketState;
    }

    public String getLastBuyTime() {
        return lastBuyTime;
    }

    public List<BookCatalogBean> getCatalogList() {
        return catalogList;
    }

    public void setCatalogList(List<BookCatalogBean> catalogList) {
        this.catalogList = catalogList;
    }
}
