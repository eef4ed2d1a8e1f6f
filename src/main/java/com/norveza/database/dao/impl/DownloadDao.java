package com.norveza.database.dao.impl;

public class DownloadDao {
    private static DownloadDao sInstance;

    public static synchronized DownloadDao getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadDao();
        }
        return sInstance;
    }
}
