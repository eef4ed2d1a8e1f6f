/*
 * Removes the book's folder depth first, then sends message 1, which BookBagHandler maps to
 * reloading the bag.
 */
package com.norveza.activity;

import com.norveza.common.AppConstants;

import java.io.File;

/**
 * Deletes a book's folder from the book bag, then reloads the bag.
 */
class BookDeleteTask implements Runnable {
    private final MyBookBagActivity activity;
    private final String bookId;

    BookDeleteTask(MyBookBagActivity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
    }

    @Override
    public void run() {
        delete(new File(AppConstants.bookBagPath, bookId));
        activity.handler.sendEmptyMessage(1);
    }

    /**
     * Children go first because File.delete fails on a folder that is not empty; a plain file
     * lists as null and stops the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
