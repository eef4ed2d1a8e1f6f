package com.norveza.database.dao.impl;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.norveza.android.app.AppContext;
import com.norveza.database.model.SMCatalogInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * The stored catalogs of third-party-source books (table sm_catalog_info), found by book name and
 * author, in chapter order.
 */
public class ShenMaCatalogDao {
    private static ShenMaCatalogDao sInstance;

    /** Told when a third-party catalog has been loaded. */
    public interface ShenMaCatalogLoadListener {
        void onShenMaCatalogLoadSucess();
    }

    /** Told when a book's third-party catalog changes. */
    public interface ShenMaCatalogObserver {
        void onCatalogChanger(String bookName, String authorName, int type);
    }

    private RuntimeExceptionDao<SMCatalogInfo, Integer> mDao;
    private ShenMaCatalogLoadListener mLoadListener;
    private ShenMaCatalogObserver mObserver;

    public static synchronized ShenMaCatalogDao getInstance() {
        if (sInstance == null) {
            sInstance = new ShenMaCatalogDao();
        }
        return sInstance;
    }

    private synchronized RuntimeExceptionDao<SMCatalogInfo, Integer> dao() {
        if (mDao == null) {
            mDao = NorvezaDatabaseHelper.getHelper(AppContext.getContext()).getRuntimeExceptionDao(SMCatalogInfo.class);
        }
        return mDao;
    }

    public synchronized void setsMaCatalogListener(ShenMaCatalogLoadListener listener) {
        mLoadListener = listener;
    }

    public synchronized void registerCatalogChangerListener(ShenMaCatalogObserver observer) {
        mObserver = observer;
    }

    public synchronized void unRegisterCatalogChangerListener() {
        mObserver = null;
    }

    /** The book's whole catalog in chapter order, or null when it cannot be read. */
    public List<SMCatalogInfo> getAllCatalog(String bookName, String author) {
        return getCatalogList(bookName, author, 0, -1);
    }

    public List<SMCatalogInfo> getAllCatalog(String bookName, String author, boolean ordered) {
        return getAllCatalog(bookName, author);
    }

    /** count chapters of the book from offset on (all of them when count is negative). */
    public List<SMCatalogInfo> getCatalogList(String bookName, String author, int offset, int count) {
        try {
            QueryBuilder<SMCatalogInfo, Integer> builder = dao().queryBuilder();
            builder.where().eq("book_name", new SelectArg(bookName)).and().eq("author", new SelectArg(author));
            builder.orderBy("item_index", true);
            if (count >= 0) {
                builder.offset((long) offset).limit((long) count);
            } else {
                builder.offset((long) offset).limit(Long.MAX_VALUE);
            }
            return builder.query();
        } catch (SQLException e) {
            return null;
        }
    }

    /** Clears the "new chapter" mark of the book's chapter oid. */
    public int removeNewChpterMark(String bookName, String author, int oid) {
        try {
            UpdateBuilder<SMCatalogInfo, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue("new_chpter", false);
            builder.where().eq("book_name", new SelectArg(bookName)).and().eq("author", new SelectArg(author))
                    .and().eq("item_index", oid);
            return builder.update();
        } catch (SQLException e) {
            return -1;
        }
    }
}
