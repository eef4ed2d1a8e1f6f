package com.norveza.database.dao.impl;

public class BookDao {
    private static BookDao sInstance;

    public static synchronized BookDao getInstance() {
        if (sInstance == null) {
            sInstance = new BookDao();
        }
        return sInstance;
    }
}
