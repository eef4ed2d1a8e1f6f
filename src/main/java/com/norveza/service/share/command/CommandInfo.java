package com.norveza.service.share.command;

/**
 * What a clipboard share code names: the book id, and the title, book name and author when the
 * text carries them.
 */
public class CommandInfo {

    private String bookId;
    private String title;
    private String bookName;
    private String author;

    /** A code is usable once it has named a book. */
    public boolean isValid() {
        return bookId != null && bookId.length() > 0;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
}
