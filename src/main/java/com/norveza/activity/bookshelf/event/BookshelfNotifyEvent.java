package com.norveza.activity.bookshelf.event;

/**
 * Posted on the event bus to tell the bookshelf what to show; a push sets the corner mark.
 */
public class BookshelfNotifyEvent {
    public boolean showBookshelfCorner;
}
