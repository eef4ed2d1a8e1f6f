package com.norveza.model.download;

import com.norveza.database.dao.impl.ShenMaDownloadDao;
import com.norveza.database.model.ShenMaDownload;
import com.norveza.download.core.DownloadCore;
import com.norveza.download.core.DownloadStateListener;

public class DownloadQuery {

    private static final DownloadQuery sInstance = new DownloadQuery();

    public static DownloadQuery getInstance() {
        return sInstance;
    }

    /** The download of the search partner's book, or null. */
    public ShenMaDownload getShenMaDownload(String bookName, String author) {
        return ShenMaDownloadDao.getInstance().getShenMaDownload(bookName, author);
    }

    /** The listener hears every download's state (DownloadCore's callbacks). */
    public void registerListener(DownloadStateListener listener) {
        DownloadCore.getInstance().addListener(listener);
    }

    public void unregisterListener(DownloadStateListener listener) {
        DownloadCore.getInstance().removeListener(listener);
    }

    /** Pauses the partner book's download (state 6); listeners hear type 2 with name and author. */
    public void pauseShenMaDownload(String bookName, String author, boolean showToast) {
        setShenMaState(getShenMaDownload(bookName, author), bookName, author, 6, showToast);
    }

    /** Puts the partner book's download back in the queue (state 0); false when it has none. */
    public void startShenMaDownload(ShenMaDownload download, DownloadBookManager.ResultCallback callback,
            boolean showToast) {
        if (download == null) {
            callback.onResult(false, "书籍下载记录不存在");
            return;
        }
        ShenMaDownloadDao.getInstance().update(setState(download, 0));
        callback.onResult(true, null);
    }

    private void setShenMaState(ShenMaDownload download, String bookName, String author, int state,
            boolean showToast) {
        if (download != null) {
            ShenMaDownloadDao.getInstance().update(setState(download, state));
            DownloadCore.getInstance().notifyDownState(bookName, author, 2, null, state,
                    download.getDownloadPercent(), showToast);
        }
    }

    private static ShenMaDownload setState(ShenMaDownload download, int state) {
        download.setDownloadStatus(state);
        return download;
    }
}
