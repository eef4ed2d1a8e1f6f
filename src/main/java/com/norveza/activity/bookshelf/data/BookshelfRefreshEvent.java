package com.norveza.activity.bookshelf.data;

/**
 * Posted on the event bus when the shelf's books have changed (the reader has saved a shelf
 * book's progress, a book was put on the shelf or the server's shelf has come); the shelf screen
 * reads them again.
 */
public class BookshelfRefreshEvent {
    public boolean needRefresh;
}
