/*
 * Serializable description of a book to open, passed whole between screens: a type code, ids,
 * names, a file path, chapter and payment strings, and two URLs. Fields are read and written
 * through plain accessors, with no checks and no defaults beyond Java's null and 0.
 */
package com.norveza.reader.model;

import java.io.Serializable;

/**
 * The book that the classic reader opens: passed to BookContentActivity as extra "params" and
 * handed back by finishWithResult. Type 1 is a local file, 2 an online book, 3 a downloaded one.
 */
public class CataLogItem implements Serializable {
    /**
     * Fixed version id for Java serialization. Changing it makes instances serialized with the old
     * value fail to read back with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int type;
    private String bookId;
    private String bookName;
    private String author;
    private String filePath;
    private String chapterId;
    private String payStatus;
    private String priceString;
    private String coverUrl;
    private String sourceUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    /**
     * Author, price string, cover URL and source URL have getters only. No method of this class
     * assigns them, so within this class they keep the value they held when the object was created
     * or deserialized.
     */
    public String getAuthor() {
        return author;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPriceString() {
        return priceString;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
