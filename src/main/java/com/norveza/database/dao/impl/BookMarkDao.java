package com.norveza.database.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.norveza.android.app.AppContext;
import com.norveza.database.dao.BaseDao;
import com.norveza.database.model.BookMarkInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's bookmarks: one row a book of a user, newest update first.
 */
public class BookMarkDao extends BaseDao {
    private static BookMarkDao sInstance;

    private final RuntimeExceptionDao<BookMarkInfo, Integer> mDao;

    private BookMarkDao() {
        mDao = NorvezaDatabaseHelper.getHelper(AppContext.getContext()).getRuntimeExceptionDao(BookMarkInfo.class);
    }

    public static synchronized BookMarkDao getInstance() {
        if (sInstance == null) {
            sInstance = new BookMarkDao();
        }
        return sInstance;
    }

    public List<BookMarkInfo> getAllBookMarks() {
        return mDao.queryForAll();
    }

    /** The user's bookmarks, the most recently updated first; empty when the query fails. */
    public List<BookMarkInfo> getBookMarks(String userId) {
        try {
            QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
            builder.where().eq("user_id", new SelectArg(userId));
            builder.orderBy("update_time", false);
            return builder.query();
        } catch (SQLException e) {
            return new ArrayList<BookMarkInfo>();
        }
    }

    public List<BookMarkInfo> queryByUser(String userId) {
        return getBookMarks(userId);
    }

    public BookMarkInfo getBookMark(String bookId) {
        List<BookMarkInfo> list = mDao.queryForEq("book_id", new SelectArg(bookId));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The user's bookmark of the book and type; the source counts only when given. */
    public BookMarkInfo getBookMark(String sourceId, String bookId, String userId, int bookType) {
        try {
            QueryBuilder<BookMarkInfo, Integer> builder = mDao.queryBuilder();
            Where<BookMarkInfo, Integer> where = builder.where();
            where.eq("book_id", new SelectArg(bookId)).and().eq("user_id", new SelectArg(userId))
                    .and().eq("book_type", new SelectArg(bookType));
            if (!TextUtils.isEmpty(sourceId)) {
                where.and().eq("source_id", new SelectArg(sourceId));
            }
            return builder.queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    /** Stores the bookmark, replacing the user's stored one of the same book and type. */
    public void saveBookMark(BookMarkInfo info) {
        BookMarkInfo stored = getBookMark(info.getSourceId(), info.getBookId(), info.getUserId(), info.getBookType());
        if (stored != null) {
            info.setId(stored.getId());
        }
        updateBookMark(info);
    }

    /** Writes the bookmark with the current time, so that it comes first on the shelf. */
    public void updateBookMark(BookMarkInfo info) {
        info.setUpdateTime(System.currentTimeMillis());
        mDao.createOrUpdate(info);
    }

    /** Removes the bookmark (its row id) from the shelf. */
    public void deleteBookMark(BookMarkInfo info) {
        mDao.delete(info);
    }
}
