/*
 * Opens the account database through ORMLite, with one helper shared by the process, and creates
 * the UserInfo and WriterUserInfo tables.
 */
package com.norveza.database.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norveza.database.model.UserInfo;
import com.norveza.database.model.WriterUserInfo;

import java.sql.SQLException;

/**
 * The account database: the accounts (login state included) and the writers' user info.
 */
public class AccountDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "account.db";
    private static final int DATABASE_VERSION = 1;

    private static AccountDatabaseHelper sHelper;

    private AccountDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized AccountDatabaseHelper getHelper(Context context) {
        if (sHelper == null) {
            // Keeps the application context, so the long-lived helper does not hold on to the
            // activity or service that first asked for it.
            sHelper = new AccountDatabaseHelper(context.getApplicationContext());
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, WriterUserInfo.class);
        } catch (SQLException e) {
            // A table-creation failure is rethrown unchecked, so opening the database fails
            // instead of going on without tables.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        // Running creation again adds only tables that are missing; createTableIfNotExists leaves
        // existing tables and their columns as they are.
        onCreate(database, connectionSource);
    }
}
