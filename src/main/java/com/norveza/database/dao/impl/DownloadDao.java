package com.norveza.database.dao.impl;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.norveza.android.app.AppContext;
import com.norveza.database.model.TxtDownload;

import java.sql.SQLException;
import java.util.List;

/**
 * The plain-text book downloads, one row a book file (book id and download URL).
 */
public class DownloadDao {
    private static DownloadDao sInstance;

    private final RuntimeExceptionDao<TxtDownload, Integer> mDao;

    private DownloadDao() {
        mDao = NorvezaDatabaseHelper.getHelper(AppContext.getContext()).getRuntimeExceptionDao(TxtDownload.class);
    }

    public static synchronized DownloadDao getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadDao();
        }
        return sInstance;
    }

    public List<TxtDownload> getAll() {
        return mDao.queryForAll();
    }

    /** The download of the book from that URL, or null. */
    public TxtDownload getDownload(String bookId, String downloadUrl) {
        try {
            QueryBuilder<TxtDownload, Integer> builder = mDao.queryBuilder();
            builder.where().eq("book_id", new SelectArg(bookId)).and().eq("download_url", new SelectArg(downloadUrl));
            return builder.queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    /** Stores the download, or its new status over the row of the same book and URL. */
    public void save(TxtDownload download) {
        TxtDownload known = getDownload(download.getBookId(), download.getDownloadUrl());
        if (known == null) {
            mDao.create(download);
        } else {
            known.setDownloadStatus(download.getDownloadStatus());
            mDao.update(known);
        }
    }

    /** Forgets the download of the book from that URL; the number of rows removed, -1 on failure. */
    public int delete(String bookId, String downloadUrl) {
        try {
            DeleteBuilder<TxtDownload, Integer> builder = mDao.deleteBuilder();
            builder.where().eq("book_id", new SelectArg(bookId)).and().eq("download_url", new SelectArg(downloadUrl));
            return builder.delete();
        } catch (SQLException e) {
            return -1;
        }
    }
}
