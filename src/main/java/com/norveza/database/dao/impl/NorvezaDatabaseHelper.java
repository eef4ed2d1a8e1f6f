/*
 * Opens the app's SQLite database through ORMLite and creates its eleven tables. DAOs get their
 * RuntimeExceptionDao objects from the one helper that getHelper returns, so they share its
 * connection source. Schema changes rely on table creation alone: onUpgrade and DatabaseMigration
 * both rerun onCreate.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.CollectionInfo;
import com.norveza.database.model.WriterBookInfo;
import com.norveza.database.model.WriterChapterInfo;
import com.norveza.database.model.SkinInfo;
import com.norveza.database.model.TxtDownload;
import com.norveza.database.model.ShenMaDownload;
import com.norveza.database.model.SMCatalogInfo;
import com.norveza.service.down.bean.FontInfo;

import java.sql.SQLException;

/**
 * The main database: books, bookmarks, catalogs, collections, fonts and the writers' books.
 */
public class NorvezaDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "norveza.db";
    /**
     * Raising this number makes SQLite call onUpgrade on the next open; at 1 only onCreate runs,
     * for a new file.
     */
    private static final int DATABASE_VERSION = 1;

    private static NorvezaDatabaseHelper sHelper;

    private NorvezaDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized NorvezaDatabaseHelper getHelper(Context context) {
        if (sHelper == null) {
            // Keeps the application context rather than the caller's, since the static field holds
            // the helper for the life of the process.
            sHelper = new NorvezaDatabaseHelper(context.getApplicationContext());
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Each call creates its table only when it is missing, so the method can run again on
            // an existing database; an existing table keeps its columns even if its model class
            // has gained fields.
            TableUtils.createTableIfNotExists(connectionSource, BookInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, BookMarkInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, BookCataLog.class);
            TableUtils.createTableIfNotExists(connectionSource, CollectionInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, WriterBookInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, WriterChapterInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, SkinInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, TxtDownload.class);
            TableUtils.createTableIfNotExists(connectionSource, ShenMaDownload.class);
            TableUtils.createTableIfNotExists(connectionSource, SMCatalogInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, FontInfo.class);
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so a failure is rethrown unchecked and opening
            // the database fails.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }
}
