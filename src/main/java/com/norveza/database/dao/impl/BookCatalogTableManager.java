/*
 * Keeps one ORMLite table of BookCataLog rows for each user and book, named from both ids. It
 * caches a RuntimeExceptionDao for each table in a static map keyed by the table name. getDao
 * builds the table config from the BookCataLog class, renames it, creates the table if needed and
 * caches the DAO. dropCatalogs drops tables and evicts their cached DAOs, so a later getDao
 * creates the table anew. Both public methods are synchronized on the class, so the map is touched
 * only under that lock.
 */
package com.norveza.database.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One catalog table a book and user (book_catalog_&lt;user&gt;_&lt;book&gt;), created on first use.
 */
public class BookCatalogTableManager {

    private static final String TAG = "BookCatalogTableManager";
    /**
     * Keyed by the cleaned table name. An entry is added only when a table opens without error and
     * removed only when its table is dropped.
     */
    private static final Map<String, RuntimeExceptionDao<BookCataLog, Integer>> sDaos =
            new HashMap<String, RuntimeExceptionDao<BookCataLog, Integer>>();

    private static String tableName(String userId, String bookId) {
        // Every character outside ASCII letters, digits and underscore becomes an underscore, so
        // user "u-1" and book "b.2" give book_catalog_u_1_b_2. The id pairs ("a_b", "c") and ("a",
        // "b_c") both give book_catalog_a_b_c, and a null id is concatenated as the text null.
        return ("book_catalog_" + userId + "_" + bookId).replaceAll("[^A-Za-z0-9_]", "_");
    }

    private static ConnectionSource connectionSource() {
        return NorvezaDatabaseHelper.getHelper(NorvezaApplication.getContext()).getConnectionSource();
    }

    /** The book's catalog table, or null when it cannot be opened. */
    public static synchronized RuntimeExceptionDao<BookCataLog, Integer> getDao(String userId, String bookId) {
        String table = tableName(userId, bookId);
        RuntimeExceptionDao<BookCataLog, Integer> dao = sDaos.get(table);
        if (dao == null) {
            try {
                ConnectionSource source = connectionSource();
                DatabaseTableConfig<BookCataLog> config =
                        DatabaseTableConfig.fromClass(source, BookCataLog.class);
                config.setTableName(table);
                // Creating only if missing lets the first call after a restart reuse a table that
                // already holds rows instead of failing on it.
                TableUtils.createTableIfNotExists(source, config);
                Dao<BookCataLog, Integer> inner = DaoManager.createDao(source, config);
                dao = new RuntimeExceptionDao<BookCataLog, Integer>(inner);
                sDaos.put(table, dao);
            } catch (SQLException e) {
                // Nothing is cached on failure and null is returned, so the next call for the same
                // book tries to open the table again.
                LogUtils.error(TAG, e);
            }
        }
        return dao;
    }

    /** Drops the catalog tables of the books; returns how many were dropped. */
    public static synchronized int dropCatalogs(List<BookMarkInfo> bookMarks) {
        int dropped = 0;
        for (BookMarkInfo bookMark : bookMarks) {
            String table = tableName(bookMark.getUserId(), bookMark.getBookId());
            try {
                ConnectionSource source = connectionSource();
                DatabaseTableConfig<BookCataLog> config =
                        DatabaseTableConfig.fromClass(source, BookCataLog.class);
                config.setTableName(table);
                // The true argument tells dropTable to ignore errors, so a table that was never
                // created still counts as dropped and its cache entry is removed.
                TableUtils.dropTable(source, config, true);
                sDaos.remove(table);
                dropped++;
            } catch (SQLException e) {
                // A book whose config cannot be built is logged and skipped without being counted,
                // and the loop goes on with the next one.
                LogUtils.error(TAG, e);
            }
        }
        return dropped;
    }
}
