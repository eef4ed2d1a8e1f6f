package com.norveza.database.dao.impl;

public class BookMarkInfoDao {
    private static BookMarkInfoDao sInstance;

    public static synchronized BookMarkInfoDao getInstance() {
        if (sInstance == null) {
            sInstance = new BookMarkInfoDao();
        }
        return sInstance;
    }
}
