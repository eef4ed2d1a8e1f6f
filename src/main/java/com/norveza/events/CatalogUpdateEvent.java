package com.norveza.events;

/**
 * Posted on the event bus when a book's catalog has been saved anew.
 */
public class CatalogUpdateEvent {

    /** The book whose catalog and book row were saved. */
    public final String bookId;

    public CatalogUpdateEvent(String bookId) {
        this.bookId = bookId;
    }
}
