package com.norveza.database.dao.impl;

public class BookInfoDao {
    private static BookInfoDao sInstance;

    public static synchronized BookInfoDao getInstance() {
        if (sInstance == null) {
            sInstance = new BookInfoDao();
        }
        return sInstance;
    }
}
