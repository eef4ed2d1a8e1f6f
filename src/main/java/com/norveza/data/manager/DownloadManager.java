/*
 * Routes whole-book downloads through DownloadBookManager and passes its state reports on to
 * registered listeners. The manager registers itself with DownloadBookManager when getInstance
 * first creates it, so reports reach it from then on. Start, stop and lookup all use the
 * whole-book type and build the same download key from the book id, so they address the same task.
 * updateDownState forwards only reports of that type.
 */
package com.norveza.data.manager;

import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.core.DownloadCore;
import com.norveza.download.core.DownloadStateListener;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.listener.DownloadListener;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.model.download.DownloadBookManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whole-book downloads of the older screens, by user and book: hands on to DownloadBookManager
 * and tells its listeners each state that DownloadCore reports, in the shelf's and the cover's form.
 */
public class DownloadManager implements DownloadStateListener {

    /**
     * Sent with every request and checked against each state report; reports of any other type are
     * ignored.
     */
    private static final int WHOLE_BOOK = 1;
    /** The cover's state for a finished download. */
    private static final int COVER_DONE = 3;
    private static DownloadManager instance;

    /** Told whether the download could start. */
    public interface OnStartListener {
        void onStart(boolean success);
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners while updateDownState iterates; the
     * loop runs over the list as it was when it began.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
            DownloadBookManager.getInstance().addDownloadListener(instance);
        }
        return instance;
    }

    /**
     * A listener already present is not added again, so it hears each report once.
     */
    public void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public DownloadInfo getDownloadInfo(String userId, String bookId) {
        return DownloadBookManager.getInstance().getDownloadInfo(userId, bookId, WHOLE_BOOK, key(bookId));
    }

    /**
     * Builds the request from the ids and the name that bookName finds. The callback passes only
     * the success flag to the caller and drops the server message, and a null listener is allowed.
     */
    public void startDownload(String userId, String bookId, String chapterId, final OnStartListener listener) {
        GeneralDownloadObject object = new GeneralDownloadObject();
        object.setUserId(userId);
        object.setBookId(bookId);
        object.setFirstChapterId(chapterId);
        object.setDownLoadType(WHOLE_BOOK);
        object.setFormat("2");
        object.setDownloadKey(key(bookId));
        object.setBookName(bookName(userId, bookId));
        DownloadBookManager.getInstance().startDownload("1", object, new DownloadBookManager.ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                if (listener != null) {
                    listener.onStart(success);
                }
            }
        }, false);
    }

    /**
     * Same as the four-argument form, with no first chapter id.
     */
    public void startDownload(String userId, String bookId, OnStartListener listener) {
        startDownload(userId, bookId, null, listener);
    }

    public void stopDownload(String userId, String bookId) {
        DownloadBookManager.getInstance().pauseDownload(userId, bookId, WHOLE_BOOK, key(bookId), false);
    }

    @Override
    public void updateDownState(String userId, String bookId, int downType, String downKey, int state,
                                float percent, boolean showToast) {
        if (downType != WHOLE_BOOK) {
            return;
        }
        for (DownloadListener listener : listeners) {
            listener.onDownloadProgress(userId, bookId, state, percent);
            // Each listener hears the raw state first, then hears it again with
            // DownloadCore.STATE_DONE turned into COVER_DONE and any other state unchanged.
            listener.onDownloadStateChanged(userId, bookId, state == DownloadCore.STATE_DONE ? COVER_DONE : state, percent);
        }
    }

    /** The name the offline manager shows: the shelf's bookmark, else the book info the cover saved. */
    public static String bookName(String userId, String bookId) {
        // Both lookups run every time. The bookmark's name wins, the saved info's name is used
        // only when there is no bookmark, and null comes back when neither exists.
        BookMarkInfo mark = BookshelfManager.getInstance().getBookMark(bookId);
        BookInfo info = BookInfoProvider.getInstance().getBookInfo("", bookId, userId);
        return mark != null ? mark.getBookName() : info != null ? info.getBookName() : null;
    }

    private static String key(String bookId) {
        return DownloadKeyUtils.buildDownloadKey(bookId, "free");
    }
}
