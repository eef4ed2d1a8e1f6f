package com.norveza.database.dao.impl;

public class ShenMaCatalogDao {
    private static ShenMaCatalogDao sInstance;

    public static synchronized ShenMaCatalogDao getInstance() {
        if (sInstance == null) {
            sInstance = new ShenMaCatalogDao();
        }
        return sInstance;
    }
}
