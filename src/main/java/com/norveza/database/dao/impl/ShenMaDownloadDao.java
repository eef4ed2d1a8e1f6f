package com.norveza.database.dao.impl;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norveza.app.NorvezaApplication;
import com.norveza.database.model.ShenMaDownload;
import com.norveza.database.utils.CatalogUtils;

import java.util.List;

/**
 * The downloads of the search partner's books; such a book's id is made of its name and author.
 */
public class ShenMaDownloadDao {

    private static ShenMaDownloadDao sInstance;

    private final RuntimeExceptionDao<ShenMaDownload, Integer> mDao;

    private ShenMaDownloadDao() {
        mDao = NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext())
                .getRuntimeExceptionDao(ShenMaDownload.class);
    }

    public static synchronized ShenMaDownloadDao getInstance() {
        if (sInstance == null) {
            sInstance = new ShenMaDownloadDao();
        }
        return sInstance;
    }

    /** The book's download, or null when it has none. */
    public ShenMaDownload getShenMaDownload(String bookName, String author) {
        List<ShenMaDownload> downloads = mDao.queryForEq("book_id", CatalogUtils.buildShenMaBookId(bookName, author));
        return downloads.isEmpty() ? null : downloads.get(0);
    }

    public void update(ShenMaDownload download) {
        mDao.update(download);
    }
}
