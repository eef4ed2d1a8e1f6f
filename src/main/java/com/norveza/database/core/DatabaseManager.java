package com.norveza.database.core;

import android.content.Context;

import com.norveza.database.dao.impl.AccountDatabaseHelper;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;

/**
 * Opens the app's databases at start, so that their tables exist before the first DAO call.
 */
public class DatabaseManager {

    private static final DatabaseManager sInstance = new DatabaseManager();

    public static DatabaseManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        NorvezaDatabaseHelper.getHelper(context).getWritableDatabase();
        AccountDatabaseHelper.getHelper(context).getWritableDatabase();
    }
}
