/*
 * Mutable holder for a bookId, a title and an author. WriterLabelActivity builds one per shelf
 * bookmark and reads the id and title back when a row is tapped.
 */
package com.norveza.writer.label;

/** A published book that a writer's book can be bound to. */
public class BindBook {

    private String bookId;
    private String title;
    private String author;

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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
