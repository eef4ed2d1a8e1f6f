/*
 * Reads the shelf bookmarks from BookMarkInfoDao on every call, for whichever user AccountManager
 * reports as current, so nothing is cached between calls.
 */
package com.norveza.activity.bookshelf.model;

import com.norveza.account.manager.AccountManager;
import com.norveza.database.dao.impl.BookMarkInfoDao;
import com.norveza.database.model.BookMarkInfo;

import java.util.List;

/**
 * The current user's bookmarks, the books on the bookshelf.
 */
public class BookMarkManager {

    private static final BookMarkManager INSTANCE = new BookMarkManager();

    public static BookMarkManager getInstance() {
        return INSTANCE;
    }

    public List<BookMarkInfo> getBookMarks() {
        return BookMarkInfoDao.getInstance().getBookShelfBookMarkList(AccountManager.getUserId());
    }
}
