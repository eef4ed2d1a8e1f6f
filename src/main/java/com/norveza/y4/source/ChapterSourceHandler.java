/*
 * Serves a book reader's catalog and chapter data by reading catalog rows and book records from
 * BookCatalogDataHelper and BookInfoProvider, and handing chapter content, author words and
 * whole-book downloads to ChapterDownloader, AuthorWordsDownloader and DownloadBookManager.
 * getCatalogList drives the main path: loadCatalog runs a three-step TaskManager chain (worker
 * thread reads and filters the catalog, UI thread delivers it and runs BookDownloadTask, worker
 * thread checks for catalog updates), and registerCatalogListener reloads the catalog without
 * those refresh steps whenever the stored catalog changes. The handler shares a lazily created
 * taskManager and one tracked download-state wrapper across calls. onDestroy should be called when
 * the reader closes so the catalog listener, task manager, executor and download listener are
 * released.
 */
package com.norveza.y4.source;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.core.provider.ChapterProvider;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.CatalogChangerListener;
import com.norveza.database.model.UserInfo;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.download.core.DownloadStateListener;
import com.norveza.download.database.DownloadInfo;
import com.norveza.model.bean.AuthorWordsBean;
import com.norveza.core.bean.ReadCatalogInfo;
import com.norveza.model.bean.BookCatalogInfo;
import com.norveza.model.request.AuthorWordsRequest;
import com.norveza.model.download.AuthorWordsDownloader;
import com.norveza.model.download.CatalogManager;
import com.norveza.model.download.ChapterDownloader;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.model.download.DownloadQuery;
import com.norveza.y4.Y4CatalogConverter;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.model.domain.CatalogBottomBarStatus;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.pay.PayUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 目录与章节数据的source方式处理
 */
public class ChapterSourceHandler implements SourceDataHandler {
    /**
     * Keeps the provider and book info for later catalog loads and prefetching; the single-thread
     * executor created here is shut down and cleared by onDestroy.
     */
    public ChapterSourceHandler(Y4BookInfo bookInfo, ChapterProvider mChaptersProvider) {
        this.mChaptersProvider = mChaptersProvider;
        this.mY4BookInfo = bookInfo;
        mSingleExecutor = Executors.newSingleThreadExecutor();

    }

    /**
     * Used by the last step of loadCatalog to read the current chapter's status and passed on to
     * CatalogUpdateHelper.
     */
    private ChapterProvider mChaptersProvider;

    private Y4BookInfo mY4BookInfo;

    /**
     * Created on the first loadCatalog call and reused by every later load, including reloads from
     * catalog-change events; stopped in onDestroy.
     */
    private TaskManager taskManager;

    /**
     * Written by the catalog callbacks in hasChapterContent and returned by it; starts false and
     * keeps whatever value the latest callback stored.
     */
    private boolean downloadSuccess = false;

    public static final String TAG = "NorvezaSourceHandler";

    private ExecutorService mSingleExecutor;

    /**
     * The wrapper currently registered for download updates. BookDownloadTask replaces it only
     * when the UI listener changes, so repeated loads with the same listener do not stack
     * registrations; unregisterDownListener clears it.
     */
    private WeakDownStateListener downStateListener;

    /**
     * Forwards download-state updates to a weakly held listener, so the registration held by the
     * download manager does not keep the reader's listener reachable; once that listener is
     * collected, updates are dropped.
     */
    private static class WeakDownStateListener implements DownloadStateListener {

        public WeakDownStateListener(WeakReference<ReadDataListener.DownStateListener> chapterListenerRef) {
            mChapterListenerRef = chapterListenerRef;
        }

        private WeakReference<ReadDataListener.DownStateListener> mChapterListenerRef;

        /**
         * Returns null both when no reference was given and when its referent has been cleared.
         */
        public ReadDataListener.DownStateListener getListener() {
            return mChapterListenerRef == null ? null : mChapterListenerRef.get();
        }

        /**
         * Passes every argument through unchanged, and only while the wrapped listener is still
         * reachable.
         */
        @Override
        public void updateDownState(String userID, String bookID, int downState, String chapterID, int code,
                                    float progress, boolean isYearMonthPay) {
            if (getListener() != null) {
                getListener().updateDownState(userID, bookID, downState, chapterID, code, progress, isYearMonthPay);
            }
        }
    }

    /**
     * Reports the book's download status to the catalog bottom bar, registers a download-state
     * listener for download or queue book types, and fetches the book's file size if it is
     * unknown. It is an inner class because it reads and replaces the outer downStateListener;
     * loadCatalog calls run() directly from its UI-thread step rather than on a separate thread.
     */
    private class BookDownloadTask implements Runnable {

        private Y4BookInfo mY4BookInfo;
        /**
         * Weak references let the task hold the reader's listeners without keeping them alive
         * after the screen goes away.
         */
        private WeakReference<ReadDataListener.DownStateListener> chapterListenerRef = null;
        private WeakReference<ReadDataListener.BookStatusListener> progressListenerRef = null;

        public BookDownloadTask(Y4BookInfo bookInfo, ReadDataListener.BookStatusListener progressListener,
                                ReadDataListener.DownStateListener chapterListener) {
            super();
            mY4BookInfo = bookInfo;

            progressListenerRef = new WeakReference<ReadDataListener.BookStatusListener>(progressListener);
            chapterListenerRef = new WeakReference<ReadDataListener.DownStateListener>(chapterListener);

        }

        @Override
        public void run() {

            // Special and local-file books are looked up with download type 0 and the bare book id
            // as key; all others use type 1 and a key built from the book id and "free".
            final String bookId = mY4BookInfo.getBookID();
            final String userId = mY4BookInfo.getUserID();
            String contentKey = DownloadKeyUtils.buildDownloadKey(bookId, "free");
            int downloadType = 1;
            if (BookTypeUtils.isSpecialBook(mY4BookInfo) || BookTypeUtils.isLocalFileBook(mY4BookInfo)) {
                downloadType = 0;
                contentKey = bookId;
            }
            // May return null when no download record exists for this key; buildDownloadState and
            // the check below both handle null.
            DownloadInfo downInfo = DownloadBookManager.getInstance().getDownloadInfo(userId, bookId, downloadType, contentKey);
            CatalogBottomBarStatus downInfoBean = buildDownloadState(downInfo, mY4BookInfo);
            // The constructor always sets this reference, so the listener registration below runs
            // even when the progress listener itself has already been collected.
            if (progressListenerRef != null) {
                ReadDataListener.BookStatusListener progressListener = progressListenerRef.get();
                if (progressListener != null) {
                    progressListener.onStatusChanged(downInfoBean);
                }

                if (BookTypeUtils.isBookDownloadType(mY4BookInfo.getBookType())) {
                    if (chapterListenerRef != null) {
                        ReadDataListener.DownStateListener listener = chapterListenerRef.get();
                        // Re-registers only when a live listener exists and differs from the one
                        // already wrapped. For example, a second catalog load with the same
                        // listener keeps the existing wrapper, while a new screen's listener
                        // causes the old wrapper to be removed and a new one added.
                        if (listener != null && (downStateListener == null || downStateListener.getListener() != listener)) {
                            if (downStateListener != null) {
                                DownloadBookManager.getInstance().removeDownloadListener(downStateListener);
                            }

                            downStateListener = new WeakDownStateListener(chapterListenerRef);
                            DownloadBookManager.getInstance().addDownloadListener(downStateListener);
                        }
                    }

                } else if (BookTypeUtils.isQueueBookType(mY4BookInfo.getBookType())) {
                    if (chapterListenerRef != null) {
                        ReadDataListener.DownStateListener listener = chapterListenerRef.get();
                        if (listener != null && (downStateListener == null || downStateListener.getListener() != listener)) {
                            if (downStateListener != null) {
                                DownloadBookManager.getInstance().removeDownloadListener(downStateListener);
                            }

                            downStateListener = new WeakDownStateListener(chapterListenerRef);
                            DownloadQuery.getInstance().registerListener(downStateListener);
                        }
                    }
                }
            }

            // The log line calls getCurChapter() on the book info, so the current chapter must be
            // set before this task runs.
            LogUtils.info(TAG, "downInfo.getDownloadStatus():" + (downInfo == null ? " null" : downInfo.getDownloadStatus())
                    + "mY4BookInfo.getCurChapter().getPayMode()"
                    + mY4BookInfo.getCurChapter().getPayMode());

            // Only books whose download record is missing or has a status other than 5 (which
            // buildDownloadState shows as progress 100) go on to the size fetch.
            if (downInfo == null || downInfo.getDownloadStatus() != 5) {

                // Without a network connection the size fetch is skipped entirely; the status
                // reported above still stands.
                if ((!BookTypeUtils.isNetworkConnected(NorvezaApplication.getContext()))) {
                    return;
                }

                BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookId, userId);

                if (bookInfoBean == null) {
                    return;
                }

                // A stored size of 0 triggers the fetch; a book that is batch-bought ("1") is
                // fetched only when isMonthlyPaid holds for the current user.
                if (bookInfoBean.getFsize() == 0) {
                    // 非批量购买的书或包月可读时获取文件大小
                    if ((!"1".equals(bookInfoBean.getBatchBuy()) || isMonthlyPaid(bookInfoBean))) {
                        // On success the listener gets the size with 0 as the downloaded amount,
                        // and the size is written back to the book record, so a later run sees a
                        // non-zero size and skips this fetch. Failed fetches change nothing.
                        DownloadBookManager.getInstance().fetchFileSize(userId, bookId, 1,
                                new DownloadBookManager.SizeCallback() {
                                    @Override
                                    public void onSize(boolean success, int size) {
                                        if (success) {
                                            if (progressListenerRef != null) {
                                                ReadDataListener.BookStatusListener mListener = progressListenerRef.get();
                                                if (mListener != null) {
                                                    mListener.onFileSizeLoaded(bookId, 0L, size);
                                                }
                                            }
                                            bookInfoBean.setFsize(size);
                                            BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
                                        }

                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Book type 0 dispatches a catalog load with the fixed code 9, and type 1 refreshes the
     * catalog with the force flag set; other types start no load. The result is the
     * downloadSuccess field as it stands when the chosen call returns, so it reflects a callback
     * only if that callback has already run by then.
     */
    @Override
    public boolean hasChapterContent(String number, String bookId, String userId, int bookType) {

        if (bookType == 0) {

            CatalogManager.dispatchCatalogLoad(bookId, userId, number, 9, "",
                    new CatalogManager.CatalogCallback() {

                        @Override
                        public void onCatalogLoaded(BookCatalogInfo catalog) {
                            downloadSuccess = true;
                        }

                        @Override
                        public void onCatalogFailed() {
                            downloadSuccess = false;
                        }
                    });

        } else if (bookType == 1) {
            CatalogManager.refreshCatalog(bookId, userId, number, "", new CatalogManager.CatalogCallback() {
                @Override
                public void onCatalogLoaded(BookCatalogInfo catalog) {
                    downloadSuccess = true;
                }

                @Override
                public void onCatalogFailed() {
                    downloadSuccess = false;
                }
            }, true);
        }

        return downloadSuccess;
    }

    @Override
    public ChapterInfoBean getChapterInfo(String bookId, String bookType, String userId) {
        // Builds chapter info from the first available chapter in the catalog; returns null when
        // there is no such chapter or it has no chapter data.
        ReadCatalogInfo first = CatalogManager.getInstance().getFirstAvailableChapter(bookId, bookType, userId);
        if (first == null || first.chapter == null) {
            return null;
        }
        ChapterInfoBean info = new ChapterInfoBean();
        info.setBookId(bookId);
        info.setUid(userId);
        info.setCurChapterCid(first.chapter.getChapterId());
        info.setCurChapterName(first.chapter.getChapterName());
        info.setCurChapterOid(first.chapter.getOId());
        return info;
    }

    @Override
    public BookCatalogBean getBookCatalogByChapterIndex(String userID, String bookId, String sourceId, int chapterIndex) {
        return BookCatalogDataHelper.getInstance().getBookCatalogByChapterIndex(userID, bookId, sourceId, chapterIndex);
    }

    @Override
    public BookCatalogBean getBookCatalogByCid(String userId, String bookId, String sourceId, String cId) {
        return BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(userId, bookId, sourceId, cId);
    }

    /**
     * Only the chapter id and the isUser flag reach the downloader; index, pay mode and price do
     * not affect the result.
     */
    @Override
    public ChapterContentBean loadChapter(Context context, String cid, int index, String payMode, String chapterPrice, boolean isUser) {
        return ChapterDownloader.loadChapterContent(context, cid, isUser);
    }

    @Override
    public ChapterContentBean loadChapterFallback(Context context, String cid, int index, String startState, String endState) {
        // Same load as loadChapter with isUser fixed to false; the index and start/end states are
        // not used.
        return ChapterDownloader.loadChapterContent(context, cid, false);
    }

    @Override
    public void saveChapterBytes(String sourceId, String bookId, String userId, String cId, ChapterContentBean chapterBean) {
        // Null beans and empty content are ignored. After saving, the database is updated only if
        // the downloader confirms the chapter file is present, so a failed write leaves the
        // catalog and download count untouched.
        if (chapterBean != null && !TextUtils.isEmpty(chapterBean.getChapterContent())) {
            // 保存章节内容
            ChapterDownloader.saveChapterContent(sourceId, bookId, userId, cId, chapterBean.getChapterContent());
            if (!ChapterDownloader.isChapterDownloaded(bookId, sourceId, cId, userId)) {
                return;
            }
            // 更新DataBase中的下载状态
            BookCatalogDataHelper.getInstance().updateCatalogToDown(bookId, sourceId, userId, cId);
            // 获取当前书籍已下载的章节的总数
            int count = (int)BookCatalogDataHelper.getInstance().getChapterDownLoadCount(userId, bookId);
            if (count > 0) {
                BookInfoBean bookInfo = BookInfoProvider.getInstance().getBookInfoBean(sourceId, bookId, userId);
                if (bookInfo == null) {
                    bookInfo = new BookInfoBean();
                }
                bookInfo.setSourceId(sourceId);
                bookInfo.setBookId(bookId);
                bookInfo.setUserId(userId);
                bookInfo.setBookDownCount(count);
                // 同时更新当前已经下载的章节的数目
                BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfo);
            }
        }
    }

    /**
     * Decides from the book record and the currently signed-in account via PayUtils.isBookPaid; no
     * chapter id is involved, so every chapter of a book gets the same answer.
     */
    private boolean isChapterPaid(String bookId, String userId, String sourceId) {
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(sourceId, bookId, userId);
        UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        return PayUtils.isBookPaid(bookInfoBean, userInfo);
    }

    /**
     * Queues pre-read chapters only when NetworkUtils reports network type 1. Whole-book (pay mode
     * 1) and per-chapter (pay mode 2) entries follow the same rule: queued when the book is not
     * paid and the pre-read state is not 1. Other pay modes are never queued here. For example, a
     * list with one mode-2 unpaid entry of pre-read state 0 and one mode-0 entry queues just the
     * first chapter id.
     */
    @Override
    public void onChaptersLoaded(List<BookCatalogBean> bookCatalogBeanList, int index) {
        if (bookCatalogBeanList != null && mY4BookInfo != null) {
            LogUtils.error(TAG, "开始缓存后续预读章节");
            int netType = NetworkUtils.getNetType(NorvezaApplication.getContext());
            List<String> cids = new ArrayList<>();
            LogUtils.verbose(TAG, "加入下载列表的章节总数是 === " + bookCatalogBeanList.size());
            if (netType == 1) {
                final int length = bookCatalogBeanList.size();
                for (int i = 0; i < length; i++) {
                    BookCatalogBean bookCatalogBean = bookCatalogBeanList.get(i);
                    LogUtils.verbose(TAG, "加入下载列表的章节" + bookCatalogBean.getChapterName() + "" + bookCatalogBean.getPayState());
                    int payMode = bookCatalogBean.getPayMode();
                    if (1 == payMode) {
                        // 全本购买
                        boolean chapterPaid = isChapterPaid(bookCatalogBean.getBookId(), bookCatalogBean.getUserId(), bookCatalogBean.getSourceId());
                        if (!chapterPaid && 1 != bookCatalogBean.getPreReadState()) {
                            cids.add(bookCatalogBean.getChapterId());
                        }

                    } else if (2 == payMode) {

                        // 逐章购买
                        boolean chapterPaid = isChapterPaid(bookCatalogBean.getBookId(), bookCatalogBean.getUserId(), bookCatalogBean.getSourceId());
                        if (!chapterPaid && 1 != bookCatalogBean.getPreReadState()) {

                            cids.add(bookCatalogBean.getChapterId());
                        }
                    }

                }

                if (cids != null && cids.size() > 0) {
                    // The chapter ids are queued under the handler's own book, source and user
                    // ids, not those on the catalog entries.
                    ChapterDownloader.getInstance().queueChapters(mY4BookInfo.getSourceID(),
                            mY4BookInfo.getBookID(), mY4BookInfo.getUserID(), cids, true);
                }
            }
        }

    }

    /**
     * Checks the chapter just before the current one and every chapter after it. For example, with
     * curChapterIndex 3 and 10 entries, index 2 and indices 4 to 9 are checked; with
     * curChapterIndex 0 the earlier chapter is skipped because index -1 fails the range check.
     */
    @Override
    public void prefetchChapters(List<BookCatalogBean> bookCatalogBeanList, int curChapterIndex) {
        if (bookCatalogBeanList != null && mY4BookInfo != null) {
            LogUtils.error(TAG, "开始缓存后续章节");
            List<String> cids = new ArrayList<>();
            List<BookCatalogBean> authorWordsBeanList = new ArrayList<>();
            LogUtils.verbose(TAG, "加入下载列表的章节总数是 === " + bookCatalogBeanList.size());
            // 前面的章节有需要下载的也下载
            int firstChapterIndex = curChapterIndex - 1;
            int length = bookCatalogBeanList.size();
            if (firstChapterIndex >= 0 && firstChapterIndex < length) {
                BookCatalogBean bookCatalogBean = bookCatalogBeanList.get(firstChapterIndex);
                // 章节下载
                if (needsDownload(bookCatalogBean)) {
                    cids.add(bookCatalogBean.getChapterId());
                }

                // 作者有话说下载
                if (needsAuthorWordsDownload(bookCatalogBean)) {
                    authorWordsBeanList.add(bookCatalogBean);
                }
            }

            // 后面章节下载
            for (int i = curChapterIndex + 1; i < length; i++) {
                BookCatalogBean bookCatalogBean = bookCatalogBeanList.get(i);

                LogUtils.verbose(TAG, "加入下载列表的章节" + bookCatalogBean.getChapterName() + "" + bookCatalogBean.getPayState() + ",payMode=" + bookCatalogBean.getPayMode());
                // 章节下载
                if (needsDownload(bookCatalogBean)) {
                    cids.add(bookCatalogBean.getChapterId());
                }

                // 作者有话说下载
                if (needsAuthorWordsDownload(bookCatalogBean)) {
                    authorWordsBeanList.add(bookCatalogBean);
                }
            }

            // 下载章节
            if (!cids.isEmpty()) {
                // The collected ids are passed through the catalog helper's needed-download filter
                // before downloading, so only chapters it still reports as needed are fetched.
                List<String> resultCids = BookCatalogDataHelper.getInstance().getNeedDownLoadCidList(mY4BookInfo.getUserID(),
                        mY4BookInfo.getSourceID(), mY4BookInfo.getBookID(), cids);
                if (resultCids != null && resultCids.size() > 0) {
                    ChapterDownloader.getInstance().downloadChapters(mY4BookInfo.getSourceID(), mY4BookInfo.getBookID(), mY4BookInfo.getUserID(), resultCids);
                }
            }
            // 下载作者有话说
            if (!authorWordsBeanList.isEmpty()) {
                // Author words are downloaded from the catalog entries themselves, which carry the
                // author-words URL used by the downloader.
                AuthorWordsDownloader.getInstance().downloadAuthorWords(mY4BookInfo.getUserID(), mY4BookInfo.getBookID(), authorWordsBeanList);
            }
        }
    }

    /**
     * A chapter counts as readable when it is free (pay mode 0), gifted (pay mode 3), has pay
     * state 1, or its book is paid for the current user; it needs download only if readable and
     * its download state is not 1. For example, pay mode 2 with pay state 0 on an unpaid book
     * returns false without checking the download state.
     */
    private boolean needsDownload(BookCatalogBean catalog) {
        int payMode = catalog.getPayMode();
        boolean needsDownload = false;
        if (payMode == 0) {
            // 免费，下载
            needsDownload = true;
        } else if (3 == payMode) {
            // 赠送，下载
            needsDownload = true;
        } else if (1 == catalog.getPayState()) {
            // 章节处于可读状态，下载
            needsDownload = true;
        } else {
            // 付费状态，如果是已购买，则下载，否则不下载
            needsDownload = isChapterPaid(catalog.getBookId(), catalog.getUserId(), catalog.getSourceId());
        }
        if (needsDownload && 1 != catalog.getDownloadState()) {
            // 未下载
            return true;
        }
        return false;
    }

    /**
     * Uses the same readability rule as needsDownload, then returns true only when the entry has a
     * non-empty author-words URL and ChapterDownloader.isChapterBought reports false for that
     * chapter.
     */
    private boolean needsAuthorWordsDownload(BookCatalogBean catalog) {
        int payMode = catalog.getPayMode();
        boolean needsDownload = false;
        if (payMode == 0) {
            // 免费，下载
            needsDownload = true;
        } else if (3 == payMode) {
            // 赠送，下载
            needsDownload = true;
        } else if (1 == catalog.getPayState()) {
            // 章节处于可读状态，下载
            needsDownload = true;
        } else {
            // 付费状态，如果是已购买，则下载，否则不下载
            needsDownload = isChapterPaid(catalog.getBookId(), catalog.getUserId(), catalog.getSourceId());
        }
        if (needsDownload && !TextUtils.isEmpty(catalog.getAuthorWordsUrl())) {
            if (!ChapterDownloader.isChapterBought(catalog.getUserId(), catalog.getBookId(), catalog.getChapterId())) {
                // 未下载作者有话说
                return true;
            }
        }
        return false;
    }

    @Override
    public List<BookCatalogBean> getBookCatalogListFromChapterIndex(
            String userId, String from, String flag, int chapterIndex, int size) {

        return BookCatalogDataHelper.getInstance().getBookCatalogBeanListFromChapterIndex(userId, from, flag, chapterIndex, size);
    }

    @Override
    public void unregisterDownListener() {
        // Removes the wrapper from DownloadBookManager and clears the field, so the next
        // BookDownloadTask registers a fresh wrapper.
        if (downStateListener != null) {
            DownloadBookManager.getInstance().removeDownloadListener(downStateListener);
            downStateListener = null;
        }
    }

    @Override
    public void getCatalogList(Y4BookInfo bookInfo,
                               ReadDataListener.CatalogListener catalogListener, ReadDataListener.ProgressListener progressListener,
                               ReadDataListener.DownStateListener chapterListener) {

        // The first load runs with refresh on, so it also reports download status and checks for
        // catalog updates; the listener registered next reloads without those steps.
        loadCatalog(bookInfo, catalogListener, progressListener, chapterListener, true);
        registerCatalogListener(bookInfo, catalogListener, progressListener, chapterListener);
    }

    /**
     * 注册目录监听 更新目录界面
     */
    private void registerCatalogListener(final Y4BookInfo bookInfo, final ReadDataListener.CatalogListener catalogListener,
                                         final ReadDataListener.BookStatusListener progressListener, final ReadDataListener.DownStateListener chapterListener) {

        // On any catalog change the same bookInfo is reloaded with refresh off; the ids passed to
        // onCatalogChanger are not used. The wrapper calls catalogListener without a null check,
        // so change notifications need a non-null catalogListener.
        BookCatalogDataHelper.getInstance().registerCataLogListener(new CatalogChangerListener() {

            @Override
            public void onCatalogChanger(String userId, String bookId, String sourceId) {
                loadCatalog(bookInfo,
                        new ReadDataListener.CatalogListener() {

                            @Override
                            public void onCatalogsLoaded(List<Y4CatalogInfo> catalogInfoList) {
                                catalogListener.onCatalogsLoaded(catalogInfoList);
                            }
                        }, progressListener, chapterListener, false);

            }
        });
    }

    /**
     * 加载目录数据
     */
    private void loadCatalog(final Y4BookInfo bookInfo, final ReadDataListener.CatalogListener catalogListener,
                             final ReadDataListener.BookStatusListener progressListener, final ReadDataListener.DownStateListener chapterListener,
                             final boolean shouldRefresh) {

        // A null book info does nothing and no listener is called. Otherwise the three tasks run
        // in order on the shared task manager and pass data forward through TaskData.
        if (bookInfo == null) {
            return;
        }
        if (taskManager == null) {
            taskManager = new TaskManager(CommonUtils.getThreadName("request_catalog_list"), true);
        }
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                String userID = bookInfo.getUserID();
                String bookId = bookInfo.getBookID();
                String sourceId = bookInfo.getSourceID();
                // Keeps only entries whose chapter state is 1. If the catalog is null or empty, no
                // data is set and the UI step delivers an empty list.
                List<BookCatalogBean> bookCatalogList = BookCatalogDataHelper.getInstance()
                        .getAllCatalog(userID, bookId, sourceId, true);
                if (bookCatalogList != null && !bookCatalogList.isEmpty()) {
                    List<Y4CatalogInfo> catalogList = new ArrayList<>();
                    for (BookCatalogBean bookCatalog : bookCatalogList) {
                        if (bookCatalog.getChapterState() == 1) {
                            catalogList.add(Y4CatalogConverter.toCatalogInfo(bookCatalog));
                        }
                    }

                    // 加载下载大小
                    refreshBookInfo(bookInfo);

                    //将数据放入taskData中，并传递到下一Task
                    taskData.setData(new Object[] {catalogList});
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                Object[] objects = taskData.getData();
                // Starts with an empty list, so the listener receives an empty list rather than
                // null when the first step found no catalog.
                ArrayList<Y4CatalogInfo> catalogList = new ArrayList<>();
                if (objects != null && objects.length > 0) {
                    catalogList = (ArrayList<Y4CatalogInfo>) objects[0];
                }
                if (catalogListener != null) {
                    catalogListener.onCatalogsLoaded(catalogList);
                }
                // BookDownloadTask runs inline on the UI thread here, only on the refreshing load.
                if (shouldRefresh) {
                    BookDownloadTask downLoadTask = new BookDownloadTask(bookInfo, progressListener, chapterListener);
                    downLoadTask.run();
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // Runs only on the refreshing load; it reads the current chapter's status and lets
                // CatalogUpdateHelper decide on updates, which requires getCurChapter() to be
                // non-null.
                if (shouldRefresh) {
                    String userID = bookInfo.getUserID();
                    String bookID = bookInfo.getBookID();
                    String sourceID = bookInfo.getSourceID();
                    String curChapterCID = bookInfo.getCurChapter().getCid();
                    int curChapterCode = mChaptersProvider.getChapterStatus(userID, bookID, sourceID, curChapterCID);
                    taskData = CatalogUpdateHelper.handleCatalogUpdate(bookInfo, curChapterCode, taskData, mChaptersProvider);
                }
                return taskData;
            }
        }).execute();
    }

    private void refreshBookInfo(Y4BookInfo bookInfo) {

        // Shenma books look up their record by author and book name and also copy the download
        // URL. Online, second online and Migu types look up by book and user id with an empty
        // source id and copy status, update time and sizes only. Any other type leaves bookInfo
        // unchanged, as does a missing record.
        if (bookInfo.getBookType() == BookTypeUtils.TYPE_SHENMA) {
            // 更新状态
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getShenMaBookInfoBean(bookInfo.getBookAuthor(), bookInfo.getBookName());
            if (bookInfoBean != null) {
                bookInfo.setBookDownSize(bookInfoBean.getFsize());
                bookInfo.setTryReadSize(bookInfoBean.getTsize());
                bookInfo.setBookDownUrl(bookInfoBean.getFurl());
                bookInfo.setBookSerializeState(bookInfoBean.getBookStatus());
                bookInfo.setLastChapterUpdateTime(bookInfoBean.getBookUpdateTime());

                Log.e(TAG, "" + bookInfoBean.getBookStatus() + ",updateTime=" + bookInfoBean.getBookUpdateTime());
            }
        } else if (bookInfo.getBookType() == BookTypeUtils.TYPE_ONLINE
                || bookInfo.getBookType() == BookTypeUtils.TYPE_ONLINE_2
                || bookInfo.getBookType() == BookTypeUtils.TYPE_MIGU) {
            // 更新状态
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", bookInfo.getBookID(), bookInfo.getUserID());
            if (bookInfoBean != null) {
                bookInfo.setBookSerializeState(bookInfoBean.getBookStatus());
                bookInfo.setLastChapterUpdateTime(bookInfoBean.getBookUpdateTime());
                bookInfo.setBookDownSize(bookInfoBean.getFsize());
                bookInfo.setTryReadSize(bookInfoBean.getTsize());

                Log.e(TAG, "" + bookInfoBean.getBookStatus() + ",updateTime=" + bookInfoBean.getBookUpdateTime());
            }
        }
    }

    @Override
    public void updateCatalogToPaid(String userId, String bookId, String otherSourceOnly) {
        // Passes an empty source id, so the update targets the book and user as a whole.
        BookCatalogDataHelper.getInstance().updateCatalogToPaid(bookId, "", userId, otherSourceOnly);
    }

    @Override
    public void deleteCatalog(String userId, String bookId, String otherSourceOnly) {
        BookCatalogDataHelper.getInstance().deleteBookCatalogByBookId(bookId, otherSourceOnly, userId);

    }

    @Override
    public void onDestroy() {
        // Unregisters the catalog listener first so no change event starts a new load, then shuts
        // down the executor, stops the task manager and removes the download listener.
        BookCatalogDataHelper.getInstance().unRegisterCataLogListener();
        if (mSingleExecutor != null) {
            mSingleExecutor.shutdownNow();
            mSingleExecutor = null;
        }
        if (taskManager != null) {
            taskManager.stop();
        }
        unregisterDownListener();

    }

    private boolean isMonthlyPaid(BookInfoBean bookInfoBean) {
        // Returns false for a null record; otherwise the check is handed to PayUtils with whether
        // the monthly flag is exactly "" and with the record's discount type and the current user.
        if (bookInfoBean != null) {
            UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
            String disType = bookInfoBean.getDisType();
            boolean emptyMonthlyFlag = "".equals(bookInfoBean.getMonthlyPaymentFlag());
            boolean monthlyPaid = PayUtils.checkMonthlyPaid(emptyMonthlyFlag, userInfo, disType);
            return monthlyPaid;
        }
        return false;
    }

    /**
     * 构建目录底栏的下载状态
     */
    public static CatalogBottomBarStatus buildDownloadState(DownloadInfo downInfo, Y4BookInfo mY4BookInfo) {
        // Only online and second online books get an enabled download bar; every other type, and a
        // null book, gets disabled, progress 0 and state -100. For online books, no record gives
        // progress 0 and state -100, status 5 gives progress 100, and any other status copies the
        // percent truncated to int, so 42.7 becomes 42.
        CatalogBottomBarStatus downInfoBean = new CatalogBottomBarStatus();
        if (mY4BookInfo != null && (mY4BookInfo.getBookType() == BookTypeUtils.TYPE_ONLINE
                || mY4BookInfo.getBookType() == BookTypeUtils.TYPE_ONLINE_2)) {

            if (downInfo == null
                    || downInfo.getDownloadStatus() != 5) {
                downInfoBean.downloadEnabled = true;
                downInfoBean.type = 0;
                if (downInfo == null) {
                    downInfoBean.progress = 0;
                    downInfoBean.state = -100;
                } else {
                    downInfoBean.progress = (int) downInfo
                            .getDownloadPercent();
                    downInfoBean.state = downInfo.getDownloadStatus();
                }
            } else {
                if (downInfo.getDownloadStatus() == 5) {
                    downInfoBean.downloadEnabled = true;
                    downInfoBean.progress = 100;
                    downInfoBean.state = 5;
                    downInfoBean.type = 0;
                } else {
                    downInfoBean.downloadEnabled = true;
                    downInfoBean.progress = (int) downInfo
                            .getDownloadPercent();
                    downInfoBean.state = downInfo.getDownloadStatus();
                    downInfoBean.type = 0;
                }
            }
        } else {
            downInfoBean.downloadEnabled = false;
            downInfoBean.progress = 0;
            downInfoBean.state = -100;
            downInfoBean.type = 0;
        }
        return downInfoBean;
    }

    /**
     * 是否支持目录
     */
    @Override
    public boolean isCatalogSupported() {
        return true;
    }

    @Override
    public boolean isChapterCached(String userId, String bookId, String sourceId, String strCID) {
        // The cached file path is the book directory followed by user id, book id and chapter id
        // as nested path parts. A present file is not enough: the catalog row must show download
        // state 1 and the chapter must be paid for this user or covered by monthly payment.
        File file = new File(AppPaths.bookDirPath + userId + File.separator + bookId + File.separator + strCID + "");
        boolean fileIsExist = file.exists();
        if (fileIsExist) {
            BookCatalogBean bookCatalogBean = BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(userId, bookId, sourceId, strCID);
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", bookId, userId);
            UserInfo userInfo = AccountManager.getInstance().getCurrentUser();

            if (bookCatalogBean != null &&
                    1 == bookCatalogBean.getDownloadState() &&
                    (PayUtils.isChapterPaidForUser(bookCatalogBean, bookInfoBean, userInfo)
                            || PayUtils.isChapterMonthlyPaid(bookId, bookCatalogBean))) {
                return true;

            }
        }
        return false;
    }

    @Override
    public boolean isChapterBought(String userId, String bookId, String strCID) {
        return ChapterDownloader.isChapterBought(userId, bookId, strCID);
    }

    @Override
    public String getChapterFilePath(String userId, String bookId, String strCID) {
        return ChapterDownloader.getChapterFilePath(userId, bookId, strCID);
    }

    @Override
    public boolean isChapterDownloaded(BookCatalogBean bookCatalogBean) {
        // Returns true only for a non-null entry with download state 1.
        if (bookCatalogBean != null && 1 == bookCatalogBean.getDownloadState()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isChapterDownloading(BookCatalogBean bookCatalogBean) {
        // Reports true for a non-null entry whose original price is empty; any entry with a price,
        // and null, returns false.
        if (bookCatalogBean != null) {
            if (TextUtils.isEmpty(bookCatalogBean.getOriginalPrice())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ChapterContentBean checkChapterContent(String userId, String bookId, String otherSource, BookCatalogBean bookCatalogBean) {
        // Reads stored content by the entry's chapter id, so bookCatalogBean must be non-null;
        // otherSource is not used.
        ChapterContentBean bean = new ChapterContentBean();
        String content = ChapterDownloader.getChapterContent(userId, bookId, bookCatalogBean.getChapterId());
        bean.setChapterContent(content);
        return bean;
    }

    @Override
    public void onChapterChanged(String userId, String mBookID, String chapId, String authorWordsUrl) {
        // 在后台线程加载作者有话说
        if (!TextUtils.isEmpty(authorWordsUrl)) {
            final String userID = userId;
            final String bookId = mBookID;
            final String cid = chapId;
            final String url = authorWordsUrl;
            MyTask.runInBackground(new Runnable() {
                @Override
                public void run() {
                    AuthorWordsRequest authorWordsRequest = new AuthorWordsRequest(url);
                    NetResponse<AuthorWordsBean> netResponse = authorWordsRequest.execute();
                    if (netResponse != null) {
                        AuthorWordsBean authorWordsBean = netResponse.getResult();
                        if (authorWordsBean != null && !TextUtils.isEmpty(authorWordsBean.getAuthorWords())) {
                            // 本地缓存作者有话说
                            ChapterDownloader.saveAuthorWords(userID, bookId, cid, authorWordsBean.getAuthorWords());
                        }
                    }
                }
            }, true);
        }
    }

    @Override
    public void onChapterSaved(String sourceId, String bookId, String userId, String cId, String authorTitle) {
        // 保存作者别名
        if (!TextUtils.isEmpty(authorTitle)) {
            // 本地缓存别名文件
            ChapterDownloader.saveReadHead(sourceId, bookId, userId, cId, authorTitle);
            // 更新目录数据库中的别名下载状态
            BookCatalogDataHelper.getInstance().updateCatalogReadHeadToDown(bookId, sourceId, userId, cId);
        }
    }

    @Override
    public String getChapterUrl(String userId, String bookId, String strCID) {
        // Delegates to ChapterDownloader with the same user, book and chapter ids.
        return ChapterDownloader.getChapterUrl(userId, bookId, strCID);
    }
}
