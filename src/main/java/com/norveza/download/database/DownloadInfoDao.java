/*
 * Keeps book download records in the main database through one shared ORMLite DAO. The first
 * getInstance call builds the object, creating the table when it is missing, and every later call
 * reuses it. Lookups turn SQL failures into null results, while save, update and delete go through
 * a RuntimeExceptionDao, so a failure there reaches the caller as an unchecked exception.
 */
package com.norveza.download.database;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;
import com.norveza.android.app.AppContext;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * The stored book downloads (table download_info of the main database), one row a user's book,
 * download type and key.
 */
public class DownloadInfoDao {
    private static DownloadInfoDao sInstance;

    /**
     * Wraps each checked SQLException in an unchecked one, which is why the write methods below
     * declare nothing.
     */
    private final RuntimeExceptionDao<DownloadInfo, Integer> mDao;

    private DownloadInfoDao() {
        NorvezaDatabaseHelper helper = NorvezaDatabaseHelper.getHelper(AppContext.getContext());
        try {
            // This runs before the DAO is fetched so that queries never hit a missing table. A
            // failure is rethrown as IllegalStateException, which makes the first getInstance call
            // throw.
            TableUtils.createTableIfNotExists(helper.getConnectionSource(), DownloadInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        mDao = helper.getRuntimeExceptionDao(DownloadInfo.class);
    }

    /**
     * Synchronized, so that two threads racing on the first call build only one instance.
     */
    public static synchronized DownloadInfoDao getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadInfoDao();
        }
        return sInstance;
    }

    /** The record of that download, or null. */
    public DownloadInfo getDownloadInfo(String userId, String bookId, int downloadType, String downloadKey) {
        try {
            QueryBuilder<DownloadInfo, Integer> builder = mDao.queryBuilder();
            // The book id and key are bound as parameters, with null turned into "" to match what
            // save writes. The user id is passed unchanged.
            builder.where().eq("user_id", new SelectArg(userId))
                    .and().eq("book_id", new SelectArg(bookId == null ? "" : bookId))
                    .and().eq("download_type", downloadType)
                    .and().eq("download_key", new SelectArg(downloadKey == null ? "" : downloadKey));
            // Returns the first matching row, or null when none matches.
            return builder.queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    /** All the user's downloads, oldest first. */
    public List<DownloadInfo> getAllDownloadInfo(String userId) {
        try {
            QueryBuilder<DownloadInfo, Integer> builder = mDao.queryBuilder();
            builder.where().eq("user_id", new SelectArg(userId));
            // Sorting by the generated id ascending gives the order in which the rows were
            // inserted.
            return builder.orderBy("_id", true).query();
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Writes "" in place of a null key before storing, so the lookup above can find the row. Note
     * that this changes the caller's object.
     */
    public void save(DownloadInfo info) {
        if (info.getDownloadKey() == null) {
            info.setDownloadKey("");
        }
        // A new object with id 0 is inserted; an object that already has a stored id updates its
        // row.
        mDao.createOrUpdate(info);
    }

    public void update(DownloadInfo info) {
        mDao.update(info);
    }

    public void delete(DownloadInfo info) {
        mDao.delete(info);
    }

    /** Forgets every download of every user. */
    public static void clear() {
        // Loads every row and deletes them all in one call; an empty table deletes nothing.
        getInstance().mDao.delete(getInstance().mDao.queryForAll());
    }
}
