package com.norveza.database.dao.impl;

public class CataLogDao {
    private static CataLogDao sInstance;

    public static synchronized CataLogDao getInstance() {
        if (sInstance == null) {
            sInstance = new CataLogDao();
        }
        return sInstance;
    }
}
