package com.norveza.model.download;

import com.norveza.database.dao.impl.ShenMaDownloadDao;
import com.norveza.database.model.ShenMaDownload;

public class DownloadQuery {

    private static final DownloadQuery sInstance = new DownloadQuery();

    public static DownloadQuery getInstance() {
        return sInstance;
    }

    /** The download of the search partner's book, or null. */
    public ShenMaDownload getShenMaDownload(String bookName, String author) {
        return ShenMaDownloadDao.getInstance().getShenMaDownload(bookName, author);
    }
}
