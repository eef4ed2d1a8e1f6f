/*
 * Plain holder for a book's id, name, author, source and top class, each null until set.
 */
package com.norveza.writer.collection;

/** A book to add to the user's collection. */
public class CollectionBook {

    private String bookId;
    private String bookName;
    private String author;
    private String source;
    private String mTopClass;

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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The accessors keep the field's m prefix, so callers use getmTopClass and setmTopClass.
     */
    public String getmTopClass() {
        return mTopClass;
    }

    public void setmTopClass(String mTopClass) {
        this.mTopClass = mTopClass;
    }
}
