package com.norveza.interfaces.web;

import com.norveza.activity.BookCoverActivity;

/**
 * Opens the cover page of the book that the page names.
 */
class OpenBookCoverTask implements Runnable {

    private final NorvezaWebJsBaseInterface mJsInterface;
    private final String mBookId;

    OpenBookCoverTask(NorvezaWebJsBaseInterface jsInterface, String bookId) {
        mJsInterface = jsInterface;
        mBookId = bookId;
    }

    @Override
    public void run() {
        BookCoverActivity.openBookCover(mJsInterface.getActivity(), mBookId);
    }
}
