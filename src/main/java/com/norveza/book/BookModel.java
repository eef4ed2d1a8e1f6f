package com.norveza.book;

/**
 * A book by its id (a book-bag folder is named by it).
 */
public class BookModel {
    private final String bookId;

    public BookModel(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
