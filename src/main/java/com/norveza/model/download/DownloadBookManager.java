/*
 * Runs book downloads by checking the network, fetching a download URL on a background task,
 * registering the task with the shared DownloadCore and reporting the outcome through callbacks. A
 * format of "2" takes the whole-book path: startDownload, then fetchDownloadUrl, which stores the
 * returned key. Any other format takes the chapter-range path: downloadNormal, then checkCatalog,
 * then fetchBookUrl. Along either path, updateDownloadStatus pushes a status to DownloadCore
 * listeners and to the stored DownloadInfo record, and saveBookmark writes a shelf entry.
 * syncDownloadInfos rebuilds download objects from stored records to restart or pause them.
 */
package com.norveza.model.download;

import android.text.TextUtils;

import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.NetResponse;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.TaskUtils;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.batch.BatchDownloadApi;
import com.norveza.download.core.DownloadCore;
import com.norveza.download.core.DownloadStateListener;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.model.BookInfoRequest;
import com.norveza.model.bean.BookCatalogInfo;
import com.norveza.model.bean.BookDownloadItem;
import com.norveza.model.bean.BookResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadBookManager {
    private static final String TAG = "DownLoadNorvezaBook";
    /**
     * Lazily created singleton returned by getInstance; the class keeps no other state of its own,
     * since queues and listeners live in DownloadCore.
     */
    private static DownloadBookManager instance;

    /**
     * Reports whether the book catalog is available; checkCatalog passes back the same user and
     * book ids it was given, so the caller can reuse them.
     */
    private interface LoginCheckCallback {
        void onCheck(boolean success, String userId, String bookId);
    }

    private interface DownloadUrlCallback {
        void onUrl(boolean success, String url, int fileSize);
    }

    /**
     * Result of a whole-book URL request; on failure the URL is empty and the size is 0, while
     * rCid and sha1 may still be set.
     */
    public interface BatchUrlCallback {
        void onUrl(boolean success, String url, int fileSize, String rCid, String sha1);
    }

    private interface BookInfoCallback {
        void onBookInfo(boolean success, BookResponse bookResponse);
    }

    /**
     * Delivers a file size; on failure the size is always 0.
     */
    public interface SizeCallback {
        void onSize(boolean success, int fileSize);
    }

    public interface ResultCallback {
        void onResult(boolean success, String message);
    }

    private DownloadBookManager() {
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from each creating one.
     */
    public static DownloadBookManager getInstance() {
        if (instance == null) {
            synchronized (DownloadBookManager.class) {
                if (instance == null) {
                    instance = new DownloadBookManager();
                }
            }
        }
        return instance;
    }

    public void addDownloadListener(DownloadStateListener listener) {
        DownloadCore.getInstance().addListener(listener);
    }

    public void removeDownloadListener(DownloadStateListener listener) {
        DownloadCore.getInstance().removeListener(listener);
    }

    /**
     * Whole-book download. Status 0 is published first, so listeners see the attempt even if the
     * network check fails right away and status -1 follows. With isBatch false the callback
     * reports success as soon as the task is queued; with isBatch true it waits for a terminal
     * state from DownloadCore.
     */
    public synchronized void startDownload(final String format, final GeneralDownloadObject object, final ResultCallback callback, final boolean isBatch) {
        updateDownloadStatus(object, 0);
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getContext())) {
            callback.onResult(false, getNetErrorText());
            updateDownloadStatus(object, -1);
            return;
        }
        LogUtils.debug(TAG, "首章节id  :  " + object.getFirstChapterId());
        // The URL arrives on the background task started by fetchDownloadUrl, so everything in
        // onUrl runs off the caller's thread.
        fetchDownloadUrl(object, format, new BatchUrlCallback() {
            @Override
            public void onUrl(boolean success, String url, int fileSize, String rCid, String sha1) {
                final String uid = object.getUserId();
                final String bookId = object.getBookId();
                if (success) {
                    // The sha1 from the server becomes the object's check code before
                    // prepareDownload, so the check code is already set when DownloadCore prepares
                    // the task.
                    object.setCheckCode(sha1);
                    DownloadCore.getInstance().prepareDownload(object, (byte) 0, null, -1L);
                    if (isBatch && callback != null) {
                        // The listener is registered before DownloadCore.startDownload is called,
                        // so no state change of this book can be reported before anyone is
                        // listening.
                        DownloadCore.getInstance().addListener(new DownloadStateListener() {
                            @Override
                            public void updateDownState(String _uid, String _bookId, int downType, String downKey, int operationType, float downPercent, boolean isShowToast) {
                                // DownloadCore listeners receive events for every book, so events
                                // for other book ids are ignored; a matching book under another
                                // user id is only logged.
                                if (_bookId.equals(bookId)) {
                                    if (!_uid.equals(uid)) {
                                        LogUtils.debug(DownloadBookManager.TAG, "uid is not match: current Uid:" + uid + ",but called is:" + _uid);
                                    } else if (callback != null) {
                                        // Operation types -2, -1, 2 and 4 count as failure and 5
                                        // as success. In those cases the listener removes itself
                                        // before calling back, so the callback fires at most once.
                                        // Any other type leaves the listener in place.
                                        switch (operationType) {
                                            case -2:
                                            case -1:
                                            case 2:
                                            case 4:
                                                DownloadCore.getInstance().removeListener(this);
                                                callback.onResult(false, "下载任务失败");
                                                return;
                                            case 5:
                                                DownloadCore.getInstance().removeListener(this);
                                                callback.onResult(true, "下载任务成功");
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // A bookmark is written here only for download type 0 with format "2";
                    // downloadNormal writes one for type 0 without checking the format.
                    if (object.getDownLoadType() == 0 && TextUtils.equals(object.getFormat(), "2")) {
                        DownloadBookManager.this.saveBookmark(object);
                    }
                    DownloadCore.getInstance().startDownload(uid, bookId, object.getDownLoadType(), object.getDownloadKey(), url, 3, (byte) 0, object.isShowToast());
                    if (!isBatch && callback != null) {
                        callback.onResult(true, "下载任务添加成功");
                    }
                } else {
                    // On a failed URL request the user sees the generic network error text, not
                    // the URL error text that downloadNormal uses.
                    if (callback != null) {
                        callback.onResult(false, DownloadBookManager.this.getNetErrorText());
                    }
                    DownloadBookManager.this.updateDownloadStatus(object, -1);
                }
            }
        });
    }

    /**
     * Routes by format: exactly "2" goes to startDownload with isBatch false, so success is
     * reported once the task is queued. Null, empty and any other format go to downloadNormal.
     */
    public synchronized void download(String format, GeneralDownloadObject object, ResultCallback callback) {
        boolean isBatch = false;
        if (!TextUtils.isEmpty(format)) {
            if (TextUtils.equals(format, "2")) {
                isBatch = true;
            }
        }
        if (isBatch) {
            startDownload(format, object, callback, false);
        } else {
            downloadNormal(format, object, callback);
        }
    }

    /**
     * Chapter-range download. The task is prepared and the bookmark saved before the catalog and
     * URL requests, so a failure at either step stops a task that was already prepared.
     */
    private void downloadNormal(final String format, final GeneralDownloadObject object, ResultCallback callback) {
        updateDownloadStatus(object, 0);
        // The callback is held weakly, so a caller that has been collected is not kept alive. When
        // it is gone, no result is delivered, and the -1 status update inside the null check is
        // skipped as well.
        final WeakReference<ResultCallback> callbackRef = new WeakReference<>(callback);
        if (NetworkUtils.isNetworkConnected(NorvezaApplication.getContext())) {
            LogUtils.debug(TAG, "首章节id  :  " + object.getFirstChapterId());
            DownloadCore.getInstance().prepareDownload(object, (byte) 0, null, -1L);
            if (object.getDownLoadType() == 0) {
                saveBookmark(object);
            }
            // Runs after checkCatalog. On success it fetches the chapter-range URL and starts the
            // download with the uid and bookId that checkCatalog passed back.
            LoginCheckCallback loginCallback = new LoginCheckCallback() {
                @Override
                public void onCheck(boolean success, final String uid, final String bookId) {
                    if (success) {
                        DownloadBookManager.this.fetchBookUrl(object, format, new DownloadUrlCallback() {
                            @Override
                            public void onUrl(boolean success, String url, int fileSize) {
                                ResultCallback cb;
                                if (success) {
                                    DownloadCore.getInstance().startDownload(uid, bookId, object.getDownLoadType(), object.getDownloadKey(), url, 3, (byte) 0, object.isShowToast());
                                    cb = callbackRef.get();
                                    if (cb != null) {
                                        cb.onResult(true, "下载任务添加成功");
                                        return;
                                    }
                                    return;
                                }
                                // Without a URL the prepared task is stopped, and the caller gets
                                // the URL error text.
                                DownloadCore.getInstance().stopDownload(uid, bookId, object.getDownLoadType(), object.getDownloadKey(), (byte) 0, object.isShowToast());
                                cb = callbackRef.get();
                                if (cb != null) {
                                    cb.onResult(false, DownloadBookManager.this.getUrlErrorText());
                                    DownloadBookManager.this.updateDownloadStatus(object, -1);
                                }
                            }
                        });
                        return;
                    }
                    // The catalog could not be loaded, so the prepared task is stopped and the
                    // network error text is reported.
                    DownloadCore.getInstance().stopDownload(uid, bookId, object.getDownLoadType(), object.getDownloadKey(), (byte) 0, object.isShowToast());
                    ResultCallback cb = callbackRef.get();
                    if (cb != null) {
                        cb.onResult(false, DownloadBookManager.this.getNetErrorText());
                        DownloadBookManager.this.updateDownloadStatus(object, -1);
                    }
                }
            };
            checkCatalog(object.getUserId(), object.getBookId(), loginCallback);
            LogUtils.debug(TAG, "首章节id111111  :  " + object.getFirstChapterId());
            return;
        }
        // Without a network nothing is prepared; callback is dereferenced directly here, unlike
        // the weak reference used on the asynchronous path.
        callback.onResult(false, getNetErrorText());
        updateDownloadStatus(object, -1);
    }

    /**
     * Notifies listeners with a progress of -1.0f, which carries a status and no percentage. It
     * then writes the status to the stored DownloadInfo, if one exists for the user, book, type
     * and key. Without a record, only the notification happens.
     */
    private void updateDownloadStatus(GeneralDownloadObject object, int status) {
        DownloadCore.getInstance().notifyDownState(object.getUserId(), object.getBookId(), object.getDownLoadType(), object.getDownloadKey(), status, -1.0f, object.isShowToast());
        DownloadInfo downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(object.getUserId(), object.getBookId(), object.getDownLoadType(), object.getDownloadKey());
        if (downloadInfo != null) {
            downloadInfo.setDownloadStatus(status);
            DownloadInfoDao.getInstance().update(downloadInfo);
        }
    }

    /**
     * Gets the book's download URL from a BookInfoRequest and reads the size from the HTTP
     * Content-Length. That value is -1 when the server sends no length, and it is still reported
     * as a success.
     */
    public void fetchFileSize(String uid, String bookId, int batchSize, final SizeCallback callback) {
        fetchBookInfo(bookId, batchSize, new BookInfoCallback() {
            @Override
            public void onBookInfo(boolean success, BookResponse bookResponse) {
                if (success) {
                    try {
                        // Opening the connection and calling getContentLength sends a request and
                        // waits for the response headers, which happens on the thread that
                        // fetchBookInfo's callback runs on. The connection is closed right after
                        // reading the header.
                        HttpURLConnection connection = (HttpURLConnection) new URL(bookResponse.getDownloadUrl()).openConnection();
                        int fileSize = connection.getContentLength();
                        connection.disconnect();
                        callback.onSize(true, fileSize);
                    } catch (IOException e) {
                        LogUtils.error(DownloadBookManager.TAG, e);
                        callback.onSize(false, 0);
                    }
                } else {
                    callback.onSize(false, 0);
                }
            }
        });
    }

    public void pauseDownload(String uid, String bookId, int downloadType, String downKey, boolean isShowToast) {
        DownloadCore.getInstance().pauseDownload(uid, bookId, downloadType, downKey, isShowToast);
    }

    /**
     * Scans every stored record of the user. With isAddTask true, records with status 4, 2, 6, -1
     * or -2 are rebuilt and downloaded again. With isAddTask false, records with status 1 or 0 are
     * paused. Records with any other status are left alone.
     */
    public void syncDownloadInfos(String uid, boolean isAddTask) {
        List<DownloadInfo> downloadInfoList = DownloadInfoDao.getInstance().getAllDownloadInfo(uid);
        if (downloadInfoList != null && !downloadInfoList.isEmpty()) {
            for (DownloadInfo info : downloadInfoList) {
                int status = info.getDownloadStatus();
                if (isAddTask) {
                    // The object is rebuilt only from fields of the stored record. The book status
                    // is set to an empty string, and the first chapter id and pay mode are left
                    // unset.
                    if (status == 4 || status == 2 || status == 6 || status == -1 || status == -2) {
                        GeneralDownloadObject object = new GeneralDownloadObject();
                        object.setBookId(info.getBookId());
                        object.setUserId(info.getUserId());
                        object.setDownloadKey(info.getDownloadKey());
                        object.setBookStatus("");
                        object.setBookName(info.getBookName());
                        object.setDownloadUrl(info.getFileUrl());
                        object.setBookDetails(info.getDownloadDetails());
                        object.setFormat(info.getFormat());
                        try {
                            object.setDownLoadType(info.getDownloadType());
                        } catch (Exception e) {
                            object.setDownLoadType(0);
                        }
                        // Maps the stored download type to a request format: 0 becomes "2", so
                        // download takes the whole-book path; 1 becomes "1"; 2 becomes "4"; 3
                        // becomes "3"; any other type gives null, which download sends to
                        // downloadNormal.
                        String downType = String.valueOf(info.getDownloadType());
                        String format;
                        if (!TextUtils.isEmpty(downType)) {
                            if ("0".equals(downType)) {
                                format = "2";
                            } else if ("1".equals(downType)) {
                                format = "1";
                            } else if ("2".equals(downType)) {
                                // the download key holds the chapter range as startCid_endCid
                                String downloadKey = info.getDownloadKey();
                                if (!TextUtils.isEmpty(downloadKey)) {
                                    // Only the first underscore splits the key, so "12_34_5" gives
                                    // startCid "12" and endCid "34_5". A key with no underscore
                                    // leaves both range ids unset.
                                    int firstIndex = downloadKey.indexOf("_");
                                    if (firstIndex != -1) {
                                        String startCid = downloadKey.substring(0, firstIndex);
                                        String endCid = downloadKey.substring(firstIndex + 1, downloadKey.length());
                                        object.setStartCid(startCid);
                                        object.setEndCid(endCid);
                                    }
                                }
                                format = "4";
                            } else if ("3".equals(downType)) {
                                format = "3";
                            } else {
                                format = null;
                            }
                        } else {
                            format = "";
                        }
                        // Restarted downloads report only failures, as a toast with the returned
                        // message; successes stay silent.
                        getInstance().download(format, object, new ResultCallback() {
                            @Override
                            public void onResult(boolean success, String message) {
                                if (!success && !TextUtils.isEmpty(message)) {
                                    ToastUtils.showToast(message);
                                }
                            }
                        });
                    }
                } else if (status == 1 || status == 0) {
                    pauseDownload(uid, info.getBookId(), info.getDownloadType(), info.getDownloadKey(), false);
                }
            }
        }
    }

    public void clearAll() {
        DownloadInfoDao.clear();
    }

    /**
     * Removes the task from DownloadCore only, because isShowToast is false and so no path is
     * registered.
     */
    public void cancelDownload(String uid, String bookId, int downLoadType, String downloadKey) {
        addDownloadTask(uid, bookId, downLoadType, downloadKey, null, false);
    }

    /**
     * Always removes the matching task from DownloadCore. Only when isShowToast is true does it
     * register the book's storage path on a background task and then run the finish callback.
     */
    public void addDownloadTask(String uid, String bookId, int downLoadType, String downloadKey, TaskUtils.OnFinishCallback callback, boolean isShowToast) {
        DownloadCore.getInstance().removeDownload(uid, bookId, downLoadType, downloadKey, (byte) 0);
        if (isShowToast) {
            enqueueTask(uid, bookId, downLoadType, callback);
        }
    }

    /**
     * Removes all tasks in DownloadCore, not just those in bookList. When isShowToast is true, the
     * path of each listed book is then registered.
     */
    public void addDownloadTasks(String uid, List<BookDownloadItem> bookList, TaskUtils.OnFinishCallback callback, boolean isShowToast) {
        DownloadCore.getInstance().removeAllDownloads();
        if (isShowToast) {
            runDownloadTasks(uid, bookList, callback);
        }
    }

    public DownloadInfo getDownloadInfo(String uid, String bookId, int downloadType, String downloadKey) {
        return DownloadCore.getInstance().getDownloadInfo(uid, bookId, downloadType, downloadKey);
    }

    private synchronized void enqueueTask(String uid, String bookId, int downLoadType, TaskUtils.OnFinishCallback callback) {
        List<BookDownloadItem> bookList = new ArrayList<>();
        bookList.add(new BookDownloadItem(bookId, downLoadType));
        runDownloadTasks(uid, bookList, callback);
    }

    /**
     * Path registration runs in the background. A failure for one item is caught and printed, so
     * the remaining items are still registered. The callback runs after the loop, also for an
     * empty list.
     */
    private synchronized void runDownloadTasks(final String uid, final List<BookDownloadItem> list, final TaskUtils.OnFinishCallback callback) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (BookDownloadItem item : list) {
                    try {
                        TaskUtils.registerPath(DownloadBookManager.this.buildBookPath(uid, item));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }, true);
    }

    /**
     * Builds DOWNLOAD_DIR + uid/bookId/type; for example uid "u1", book "b9" and type 2 give
     * DOWNLOAD_DIR + "u1/b9/2".
     */
    private String buildBookPath(String uid, BookDownloadItem item) {
        return AppPaths.DOWNLOAD_DIR + uid + "/" + item.getBookId() + "/" + item.getDownLoadType();
    }

    /**
     * When the catalog helper returns a value above 1, the check succeeds at once on the calling
     * thread. Otherwise CatalogManager loads the catalog, and its loaded or failed result becomes
     * a true or false check. The user and book ids are passed back as received.
     */
    private synchronized void checkCatalog(final String userId, final String bookId, final LoginCheckCallback callback) {
        if (BookCatalogDataHelper.getInstance().isDownLoadNorvezaBookCatalog(userId, bookId) > 1L) {
            callback.onCheck(true, userId, bookId);
        } else {
            CatalogManager.CatalogCallback catalogCallback = new CatalogManager.CatalogCallback() {
                @Override
                public void onCatalogLoaded(BookCatalogInfo result) {
                    callback.onCheck(true, userId, bookId);
                }

                @Override
                public void onCatalogFailed() {
                    callback.onCheck(false, userId, bookId);
                }
            };
            CatalogManager.getInstance().loadCatalog(bookId, userId, catalogCallback);
        }
    }

    /**
     * Asks the server for the URL of the object's chapter range, from startCid to endCid. The
     * callback is invoked from inside the background task. A null response, a failed response or
     * an empty URL all report (false, "", 0).
     */
    private void fetchBookUrl(final GeneralDownloadObject object, final String format, final DownloadUrlCallback callback) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse apiResponse = BatchDownloadApi.requestChapterRangeUrl(object.getBookId(), object.getStartCid(), object.getEndCid(), format);
                if (apiResponse == null || !apiResponse.isSuccess()) {
                    callback.onUrl(false, "", 0);
                    return;
                }
                String bookUrl = String.valueOf(apiResponse.getData("data_key_url"));
                // The file size is read as an Integer from the response data; a URL counts as
                // found only when the string is not empty.
                int fileSize = ((Integer) apiResponse.getData("data_key_file_size")).intValue();
                if (!TextUtils.isEmpty(bookUrl)) {
                    callback.onUrl(true, bookUrl, fileSize);
                } else {
                    callback.onUrl(false, "", 0);
                }
            }
        }, true);
    }

    /**
     * Whole-book URL request. On success the returned key is saved through saveEpubKey before the
     * callback, so the key is already stored when the caller starts the download.
     */
    public void fetchDownloadUrl(final GeneralDownloadObject object, final String format, final BatchUrlCallback callback) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse apiResponse = BatchDownloadApi.requestBookUrl(object.getBookId(), format);
                if (apiResponse == null || !apiResponse.isSuccess()) {
                    callback.onUrl(false, "", 0, null, null);
                    return;
                }
                String bookUrl = String.valueOf(apiResponse.getData("data_key_url"));
                int fileSize = ((Integer) apiResponse.getData("data_key_file_size")).intValue();
                String rCid = String.valueOf(apiResponse.getData("data_r_cid"));
                String sha1 = String.valueOf(apiResponse.getData("data_sha1"));
                if (!TextUtils.isEmpty(bookUrl)) {
                    DownloadBookManager.this.saveEpubKey(object.getUserId(), object.getBookId(), rCid);
                    callback.onUrl(true, bookUrl, fileSize, rCid, sha1);
                    return;
                }
                // An empty URL is reported as failure, but the rCid and sha1 read from the
                // response are still passed on, and no key is saved.
                callback.onUrl(false, "", 0, rCid, sha1);
            }
        }, true);
    }

    /**
     * An empty key clears any stored key of the user's book; otherwise a BookInfoBean holding only
     * the user id, book id and key is saved or merged through BookInfoProvider.
     */
    private void saveEpubKey(String userId, String bookId, String rCid) {
        if (TextUtils.isEmpty(rCid)) {
            BookInfoProvider.getInstance().clearEpubKey(userId, bookId);
            return;
        }
        BookInfoBean bookInfoBean = new BookInfoBean();
        bookInfoBean.setUserId(userId);
        bookInfoBean.setBookId(bookId);
        bookInfoBean.setUnSecritKey(rCid);
        BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
    }

    /**
     * Runs the request through MyTask.runAsync and calls the callback exactly once, always with a
     * non-null BookResponse. A non-200 code fails with the network error text as the message. A
     * 200 code with a null result fails with the verification error text.
     */
    private void fetchBookInfo(final String bookId, final int batchSize, final BookInfoCallback callback) {
        MyTask.runAsync(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = true;
                String errorMsg = "";
                NetResponse<BookResponse> response = new BookInfoRequest(bookId, batchSize).execute();
                BookResponse bookInfoResponse;
                if (response.getCode().intValue() == 200) {
                    bookInfoResponse = response.getResult();
                    isSuccess = true;
                } else {
                    bookInfoResponse = new BookResponse();
                    errorMsg = DownloadBookManager.this.getNetErrorText();
                    bookInfoResponse.setMessage(errorMsg);
                    isSuccess = false;
                }
                if (isSuccess) {
                    if (bookInfoResponse == null) {
                        bookInfoResponse = new BookResponse();
                        errorMsg = DownloadBookManager.this.getVerifyErrorText();
                        bookInfoResponse.setMessage(errorMsg);
                        callback.onBookInfo(false, bookInfoResponse);
                        return;
                    }
                    callback.onBookInfo(true, bookInfoResponse);
                    return;
                }
                callback.onBookInfo(false, bookInfoResponse);
            }
        });
    }

    /**
     * Does nothing unless the object, its book id and its user id are all present. An existing
     * mark counts only if its book type is 9; any other mark is treated as absent and replaced by
     * a new one.
     */
    private void saveBookmark(GeneralDownloadObject object) {
        if (object != null && !TextUtils.isEmpty(object.getBookId()) && !TextUtils.isEmpty(object.getUserId())) {
            BookMarkInfo bookMarkInfo = BookshelfManager.getInstance().getBookMark(object.getBookId());
            if (bookMarkInfo != null && bookMarkInfo.getBookType() != 9) {
                bookMarkInfo = null;
            }
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", object.getBookId(), object.getUserId());
            // A new mark is built when none counts, or when the existing one's change type equals
            // BookMarkInfo.getBookShelfChangeType(3). It is saved with (true, 1). Otherwise only
            // the download flag of the existing mark is set and it is saved with (false, 0).
            if (bookMarkInfo == null || bookMarkInfo.getChangeType() == BookMarkInfo.getBookShelfChangeType(3)) {
                BookMarkInfo mark = new BookMarkInfo();
                mark.setBookId(object.getBookId());
                mark.setUserId(object.getUserId());
                mark.setChapterId(object.getFirstChapterId());
                mark.setSerializeFlag(object.getBookStatus());
                mark.setBookType(9);
                mark.setFormat(object.getFormat());
                mark.setDownloadFlag(102);
                if (bookInfoBean != null) {
                    // Stored book info takes precedence over the object. A stored pay mode of -1
                    // falls back to the object's pay mode, and other values are turned into a
                    // string. A max oid of 0 or below gives a total chapter count of 0. An empty
                    // stored cover URL or name falls back to the object's.
                    mark.setPayMode(bookInfoBean.getBookPayMode() == -1 ? object.getBookPayMode() : "" + bookInfoBean.getBookPayMode());
                    mark.setTotalChapter(bookInfoBean.getBookMaxOid() > 0 ? bookInfoBean.getBookMaxOid() : 0);
                    mark.setBookCoverImgUrl(TextUtils.isEmpty(bookInfoBean.getBookCoverImgUrl()) ? object.getBookCoverImgUrl() : bookInfoBean.getBookCoverImgUrl());
                    String bookName = bookInfoBean.getBookName();
                    if (TextUtils.isEmpty(bookName)) {
                        bookName = object.getBookName();
                    }
                    mark.setBookName(bookName);
                    mark.setMonthlyFlag(bookInfoBean.getMonthlyPaymentFlag());
                } else {
                    mark.setBookName(object.getBookName());
                    mark.setBookCoverImgUrl(object.getBookCoverImgUrl());
                    mark.setPayMode(object.getBookPayMode());
                }
                BookshelfManager.getInstance().saveBookMark(mark, true, 1);
                return;
            }
            bookMarkInfo.setDownloadFlag(102);
            BookshelfManager.getInstance().saveBookMark(bookMarkInfo, false, 0);
        }
    }

    private String getNetErrorText() {
        return getString(R.string.net_error_text);
    }

    private String getUrlErrorText() {
        return getString(R.string.download_url_error_text);
    }

    private String getCatalogErrorText() {
        return getString(R.string.downloadshuqibook_getbookcatalog_error);
    }

    private String getVerifyErrorText() {
        return getString(R.string.downloadshuqibook_verifybookdownloadurl_error);
    }

    /**
     * Resolves string resources through the application context, so the texts can be read from
     * background callbacks without an Activity.
     */
    private String getString(int resId) {
        return NorvezaApplication.getContext().getResources().getString(resId);
    }
}
