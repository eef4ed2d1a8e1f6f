package com.norveza.activity.bookshelf.data;

/**
 * Posted when a book on the shelf has new chapters; isCengGengFlag marks a Migu update.
 */
public class BookshelfUpdateEvent {

    public String bookId;

    public boolean isCengGengFlag;
}
