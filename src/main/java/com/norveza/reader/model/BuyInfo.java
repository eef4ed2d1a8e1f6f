/*
 * Mutable holder for one purchase: each of the seven fields has a plain getter and setter with no
 * checks, copying or derived values. A caller fills it field by field and reads the values back
 * exactly as set; any field never set stays null, or 0 for the pay type.
 */
package com.norveza.reader.model;

/** What the reader's purchase sheet shows: the book and chapter, its pay type and where it comes from. */
public class BuyInfo {
    private String bookId;
    private String chapterId;
    private String author;
    private String bookName;
    /**
     * Stays 0 when setPayType is never called. The class gives no meaning to any value, so readers
     * get back exactly what the setter received.
     */
    private int payType;
    private String coverUrl;
    private String sourceUrl;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
