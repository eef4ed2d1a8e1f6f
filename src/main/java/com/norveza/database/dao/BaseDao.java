package com.norveza.database.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Base of the DAOs: runs a unit of work in one transaction of the helper's database.
 */
public abstract class BaseDao {

    protected <T> T openTransactionManager(OrmLiteSqliteOpenHelper helper, Callable<T> callable)
            throws SQLException {
        return TransactionManager.callInTransaction(helper.getConnectionSource(), callable);
    }
}
