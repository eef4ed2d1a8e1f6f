package com.norveza.activity.bookcoverweb.listener;

/**
 * Told by the book cover page's bridge when the page opens a book's comments, with the page's
 * JSON of that book.
 */
public interface CoverWebListener {
    void notifyCommentData(String params);
}
