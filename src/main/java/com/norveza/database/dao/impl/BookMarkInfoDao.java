package com.norveza.database.dao.impl;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.norveza.android.app.AppContext;
import com.norveza.database.model.BookMarkInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * The shelf's bookmarks as the upgrade steps and the developer screen see them.
 */
public class BookMarkInfoDao {
    private static BookMarkInfoDao sInstance;

    private static final long SECONDS_LIMIT = 100000000000L;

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

    /**
     * Older versions kept update times in seconds; they become milliseconds (a time below 10^11
     * can only be in seconds).
     */
    public void changeBookMarkInfoUpdateTime() {
        try {
            List<BookMarkInfo> list = mDao.queryBuilder().where().gt("update_time", 0L)
                    .and().lt("update_time", SECONDS_LIMIT).query();
            for (BookMarkInfo info : list) {
                info.setUpdateTime(info.getUpdateTime() * 1000L);
                mDao.update(info);
            }
        } catch (SQLException e) {
            Log.e("BookMarkInfoDao", "update failed", e);
        }
    }

    /** Gives the bookmarks of one user to another. */
    public void moveBookMarks(String fromUserId, String toUserId) {
        try {
            UpdateBuilder<BookMarkInfo, Integer> builder = mDao.updateBuilder();
            builder.updateColumnValue("user_id", new SelectArg(toUserId));
            builder.where().eq("user_id", new SelectArg(fromUserId));
            builder.update();
        } catch (SQLException e) {
            Log.e("BookMarkInfoDao", "update failed", e);
        }
    }

    /** Gives each bookmark its last update time as the time it was added. */
    public void initBookMarkInfoAddTime(List<BookMarkInfo> list) {
        for (BookMarkInfo info : list) {
            info.setAddTime(info.getUpdateTime());
            mDao.update(info);
        }
    }
}
