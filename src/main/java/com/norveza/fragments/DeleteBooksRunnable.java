package com.norveza.fragments;

import android.text.TextUtils;

import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;

import java.io.File;
import java.util.List;

/**
 * Deletes the chosen books from the shelf, and their files too when the sheet's box is checked
 * (the box is hidden for web books, type 10, which have no file).
 */
class DeleteBooksRunnable implements Runnable {
    private final BookshelfFragment fragment;
    private final List<BookMarkInfo> books;

    DeleteBooksRunnable(BookshelfFragment fragment, List<BookMarkInfo> books) {
        this.fragment = fragment;
        this.books = books;
    }

    @Override
    public void run() {
        boolean deleteFiles = fragment.selectAllChecked;
        for (BookMarkInfo book : books) {
            BookMarkDao.getInstance().deleteBookMark(book);
            if (deleteFiles && book.getBookType() != 10 && !TextUtils.isEmpty(book.getFilePath())) {
                new File(book.getFilePath()).delete();
            }
        }
    }
}
