package com.norveza.database.dao.impl;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.SelectArg;
import com.norveza.android.app.AppContext;
import com.norveza.database.model.BookMarkInfo;

import java.util.List;

/**
 * The shelf's bookmarks as the upgrade steps and the developer screen see them.
 */
public class BookMarkInfoDao {
    private static BookMarkInfoDao sInstance;

    private final RuntimeExceptionDao<BookMarkInfo, Integer> mDao;

    private BookMarkInfoDao() {
        mDao = NorvezaDatabaseHelper.getHelper(AppContext.getContext()).getRuntimeExceptionDao(BookMarkInfo.class);
    }

    public static synchronized BookMarkInfoDao getInstance() {
        if (sInstance == null) {
            sInstance = new BookMarkInfoDao();
        }
        return sInstance;
    }

    public List<BookMarkInfo> getBookShelfBookMarkList(String userId) {
        return BookMarkDao.getInstance().getBookMarks(userId);
    }

    /** The bookmarks that have no time of adding yet. */
    public List<BookMarkInfo> getinitBookShefBookMarkList() {
        return mDao.queryForEq("add_time", new SelectArg(0L));
    }

    /** Gives each bookmark its last update time as the time it was added. */
    public void initBookMarkInfoAddTime(List<BookMarkInfo> list) {
        for (BookMarkInfo info : list) {
            info.setAddTime(info.getUpdateTime());
            mDao.update(info);
        }
    }
}
