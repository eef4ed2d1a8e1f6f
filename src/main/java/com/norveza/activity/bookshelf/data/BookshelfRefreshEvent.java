package com.norveza.activity.bookshelf.data;

/**
 * Posted on the event bus when the reader has saved a shelf book's progress.
 */
public class BookshelfRefreshEvent {
    public boolean needRefresh;
}
