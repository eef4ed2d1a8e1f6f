package com.norveza.database.migration;

import com.norveza.android.app.AppContext;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;

/**
 * Brings a database kept by an older version to the current schema: each table that the old
 * version didn't have is created, the existing ones and their rows stay.
 */
public class DatabaseMigration {

    public static void migrate() {
        NorvezaDatabaseHelper helper = NorvezaDatabaseHelper.getHelper(AppContext.getContext());
        helper.onCreate(helper.getWritableDatabase(), helper.getConnectionSource());
    }
}
