/*
 * Opens a book file through a native paging engine, then lays out and draws its chapters into
 * pooled bitmaps for the reader view. openBookAsync moves between work and UI threads: it finds or
 * downloads the file and reads the stored key, opens the engine session and builds the catalog,
 * then fetches the key from the server and re-checks decryption. Page turns, jumps and redraws all
 * end in drawPage, which hands off to one of two inner delegates picked by turning mode: a
 * scrolling one that tracks vertical offsets over three bitmaps, and a paged one that tracks page
 * indexes over two. Both delegates share bookInfo's current chapter, the bookSession handle,
 * chapter index and bookmark, and the catalog arrays. The engine handle must be open before any
 * catalog, compose or draw call, and bookmark writes and closing the book lock on bookSession.
 */
package com.norveza.y4.model.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.athena.android.sdk.DataObject;
import com.athena.android.sdk.OperateEngine;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.ListenerWrapper;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.ReadStatistics;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.R;
import com.norveza.y4.cache.BitmapPoolManager;
import com.norveza.y4.chapter.ChapterDownloadInfo;
import com.norveza.y4.chapter.ChapterFiles;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.common.contants.ReaderDirection;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.engine.SdkPagingHelper;
import com.norveza.y4.exception.BookEmptyException;
import com.norveza.y4.exception.BookFormatException;
import com.norveza.y4.exception.ComposeException;
import com.norveza.y4.exception.OpenBookException;
import com.norveza.y4.exception.SDKInitException;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.domain.FontData;
import com.norveza.y4.model.domain.ReadPageBitmap;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.renderer.ReaderRender;
import com.norveza.y4.view.ReadView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reader model for the engine-paged book type; most interface methods map onto the active
 * pageDelegate, and catalog and pay state live here.
 */
public class BookReaderModel extends ReadViewBase {
    private static final String TAG = CommonUtils.getLogTag(BookReaderModel.class.getSimpleName());
    /**
     * Returned as the only entry of getPageTexts when no page structs exist but the chapter file
     * is downloaded, so callers get a one-item list instead of null.
     */
    private static final String PLACEHOLDER_TEXT = ".";
    private ReadDataListener.BookLoadCallback loadCallback;
    /**
     * Runs the scroll delegate's bookmark saves off the calling thread; both pools are shut down
     * in onDestroy.
     */
    private Executor bookmarkExecutor = Executors.newFixedThreadPool(5);
    /**
     * Used by drawScrollPage to draw the neighbouring scroll bitmaps in the background while the
     * target page is drawn on the caller's thread.
     */
    private Executor bitmapExecutor = Executors.newFixedThreadPool(5);
    /**
     * Maps a chapter index to a catalog position; sized to the engine's chapter count and filled
     * by buildCatalogIndexMap, so it is null until the first catalog refresh.
     */
    private int[] chapterCatalogIndex;
    private int mChapterCount = 0;
    /**
     * Counts consecutive compose failures seen by handleComposeError; a successful compose in
     * either delegate resets it to 0, and at 19 the error page is shown instead of another retry.
     */
    private int composeRetryCount = 0;
    /**
     * Cids of chapters drawn with chapter type 1, collected by drawChapter; as a set, repeats are
     * stored once, and getFreeChapterIdsText joins them.
     */
    private Set freeChapterIds = new HashSet();
    /**
     * Set while a turn crosses a chapter boundary and cleared by resetPageAnimation;
     * retryPrivilegeLoad does not redraw the pay page while it is set.
     */
    private boolean chapterSwitching;
    private boolean preloadEnabled = true;
    /**
     * Per-chapter pay mode, download state and online source, rebuilt by buildChapterStates; while
     * it is null isChapterPayable treats every chapter as payable.
     */
    private ChapterDownloadInfo[] chapterStates;
    /**
     * Chapter index whose info request is outstanding, or -1; onChapterInfoLoaded drops replies
     * for any other index.
     */
    private int loadingChapterIndex = -1;
    /**
     * Set by showLoadingPage and cleared by the next notifyPageLoaded, which uses it to choose
     * between download-end and page-loaded callbacks on the view.
     */
    private boolean loadingInProgress = false;
    /**
     * Catalog position asked for by a jump or restored from the saved position, or -1; while set
     * it overrides computeCatalogIndex and gives the target offset for SPECIFIED draws.
     */
    private int pendingCatalogIndex = -1;
    /**
     * Records whether the last compose or turn attempt got content; onCancelTurn lets an undo run
     * at the edge of the book only when this is true.
     */
    private boolean composeSucceeded = false;
    /**
     * Holds what the engine returned when given the decrypt key; it feeds pay-mode and catalog
     * conversion, and onBookKeyUpdated compares it with whether a key is stored.
     */
    private boolean isEncrypted = false;
    /**
     * Set by onBuySuccess and cleared when loadDecryptStatus gets a true result; while set, a
     * payable chapter shows the fail page instead of the pay page and the pay button ignores
     * touches.
     */
    private boolean purchaseCompleted = false;
    /**
     * Written in a UI task of openBookAsync and read by the following work-thread task and by UI
     * callbacks, hence volatile; page turns and cancels are ignored while false.
     */
    private volatile boolean bookReady = false;

    /**
     * Starts with a paged delegate so pageDelegate is never null before init; initPageDelegate
     * replaces it to suit the turning mode.
     */
    public BookReaderModel(Context context) {
        super(context);
        mContext = context;
        pageDelegate = new PagedBitmapDelegate();
    }

    @Override
    public void init(FontData mFontData)
            throws OpenBookException, FileNotFoundException,
            BookFormatException, BookEmptyException,
            SDKInitException {
        // The base init runs first so the session and settings objects it prepares exist before
        // initReader reads them.
        super.init();
        initReader(mFontData);
    }

    /**
     * Order matters: settings must be loaded before page size is read, the renderer must exist
     * before initPageDelegate because setPageBitmap draws through readerRender, and the engine is
     * initialised last with the font data set just before.
     */
    private void initReader(FontData mFontData)
            throws OpenBookException, FileNotFoundException,
            BookFormatException, BookEmptyException,
            SDKInitException {
        initSession();
        initSettings();
        this.fontData = mFontData;
        pageWidth = readSettings.getPageWidth();
        pageHeight = readSettings.getPageHeight();
        readerRender = new ReaderRender(mContext, this, readSettings);
        // Orientation is passed as 0 for portrait and 1 for landscape, together with the page size
        // read from settings.
        readerRender.init(readSettings.isScreenPortrait() ? 0 : 1, pageWidth, pageHeight);
        initPageDelegate();
        initSdk();
    }

    /**
     * Chains four tasks that alternate between work and UI threads, and each one first checks that
     * the book passed in is still bookInfo; if another book was opened meanwhile the chain is
     * cancelled or, in the last step, skipped.
     */
    public void openBookAsync(@NonNull final Y4BookInfo book, ReadDataListener.BookLoadCallback aCallback) {
        // Kept so later reopens from onReaderStart and saveCurrentBookmark report to the same
        // callback.
        loadCallback = aCallback;
        final TaskManager taskManager = new TaskManager(CommonUtils.getTaskName("initPublishEpubBook"));
        // Work thread: finds the local file, downloading it synchronously when missing, and reads
        // the stored key.
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                if (!book.isSameBook(bookInfo)) {
                    taskManager.cancel();
                } else {
                    refreshBookPath();
                }
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                if (!book.isSameBook(bookInfo)) {
                    taskManager.cancel();
                } else if (TextUtils.isEmpty(bookInfo.getFliePath())) {
                    // Keeps page-turn handlers inert and makes the next onReaderStart retry the
                    // whole open.
                    bookReady = false;
                    if (!BookTypeUtils.isNetworkConnected(mContext)) {
                        showNoNetworkPage(ReaderDirection.CURRENT, false);
                    } else {
                        showContentFailPage(ReaderDirection.CURRENT, false);
                    }
                    if (loadCallback != null) {
                        loadCallback.onBookLoaded(2);
                    }
                } else {
                    // loadBookContent swallows every exception and returns false, so any failure
                    // in opening, catalog or first draw reports 3.
                    bookReady = loadBookContent();
                    if (loadCallback != null) {
                        loadCallback.onBookLoaded(bookReady ? 1 : 3);
                    }
                }
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                if (!book.isSameBook(bookInfo)) {
                    taskManager.cancel();
                } else if (bookReady) {
                    //从服务器下载密钥
                    mReadDataListener.downLoadEpubBookKeySync(bookInfo);
                }
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                if (book.isSameBook(bookInfo) && bookReady) {
                    onBookKeyUpdated();
                }
                return null;
            }
        }).execute();
    }

    @Override
    public boolean isChapterLocked(int offset) {
        return false;
    }

    /**
     * Runs after a purchase: shows the loading page, downloads the key again on a work thread,
     * then on the UI thread resets loading state, re-reads the key from the database and either
     * re-decrypts the already open book or shows the fail page.
     */
    private void runBuyBookFlow() {
        TaskManager buyCompleteTaskMgr = new TaskManager(CommonUtils.getTaskName("onBuyBookSuccess"));
        buyCompleteTaskMgr.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                showLoadingPage(ReaderDirection.CURRENT);
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                mReadDataListener.downLoadEpubBookKeySync(bookInfo);
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                setChapterLoading(true);
                resetLoadState();
                loadEpubBookKey();
                // a key is present for the book
                if (!TextUtils.isEmpty(bookInfo.getAesKey())) {
                    // Reuses the open session and position rather than reopening the file, so only
                    // decryption, catalog and the first page are refreshed.
                    reloadEncryptedBook();
                } else {
                    showUnopenedPage();
                }
                return null;
            }
        }).execute();
    }

    //初始化引擎
    private void initSdk() throws SDKInitException {
        // Any non-zero status counts as failure; the status code becomes the exception message so
        // callers can log it.
        final OperateEngine.InitResult initResult = engine.init(mContext, fontData);
        if (initResult.initResultStatus != 0) {
            LogUtils.e(TAG, "initResult.initResultStatus:"
                    + initResult.initResultStatus);
            throw new SDKInitException(String.valueOf(initResult.initResultStatus));
        }
    }

    /**
     * Closes any earlier handle first so reopening the same model does not keep two native books
     * open, then opens bookInfo and stores the new handle.
     */
    private void prepareBookSession() throws OpenBookException, FileNotFoundException,
            BookFormatException, BookEmptyException {
        if (bookSession.getHandle() != 0) {
            closeBookSession();
        }
        long session = engine.openBook(bookInfo);
        engine.setContext(mContext);
        Y4ChapterInfo chapterInfo = bookInfo.getCurChapter();
        // A page count from an earlier layout no longer applies to the new session, so it is
        // zeroed before the first compose.
        if (chapterInfo != null && chapterInfo.getChapterPageCount() > 0) {
            chapterInfo.setChapterPageCount(0);
        }

        // The handle is stored only after openBook returns; if it throws, the session keeps the 0
        // left by closeBookSession.
        bookSession.setHandle(session);
        updateBookMetaOptions();
    }

    private void updateBookMetaOptions() {
        DataObject.AthBookMetaData metaData = SdkPagingHelper.getBookMetaData(bookSession.getHandle());
        // The default style is used when the book has no metadata or bit 0 of metaOptions is
        // clear; with metaOptions 3 the bit is set and the book's own style is kept.
        SdkPagingHelper.setUseDefaultStyle(metaData == null || ((metaData.metaOptions & 1) == 0));
    }

    /**
     * isEncrypted takes whatever the engine returns for the built key, which may be null; a true
     * result also clears purchaseCompleted so payable chapters show the pay page again.
     */
    private void loadDecryptStatus() {
        isEncrypted = SdkPagingHelper.setDecryptKey(bookSession.getHandle(), buildDecryptKey());
        if (isEncrypted) {
            purchaseCompleted = false;
        }
    }

    /**
     * Returns null when the book, its key or its user ID is missing; otherwise wraps the key and
     * user ID as UTF-8 bytes with type 4. An encoding failure also gives null.
     */
    private DataObject.AthDecryptKey buildDecryptKey() {
        if (bookInfo == null || TextUtils.isEmpty(bookInfo.getAesKey())
                || TextUtils.isEmpty(bookInfo.getUserID())) {
            return null;
        }
        try {
            return new DataObject.AthDecryptKey(4,
                    bookInfo.getAesKey().getBytes("UTF-8"),
                    bookInfo.getUserID().getBytes("UTF-8"));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Copies each changed flag into readSettings and decides whether the renderer's dynamic
     * effects must be paused or resumed, then always clears any selection and redraws the current
     * chapter with repagination.
     */
    @Override
    public void applySettings(SimpleModeSettingData mSettingsData) {
        if (mSettingsData == null) {
            return;
        }
        boolean needResetBitmap = false;
        if (mSettingsData.isSimpleMode() != readSettings.isSimpleMode()) {
            readSettings.setSimpleMode(mSettingsData.isSimpleMode());
            // isFullScreen here is read before this call applies the fullscreen change below, so
            // toggling simple mode and fullscreen together uses the old fullscreen value.
            needResetBitmap = !readSettings.isFullScreen();
        }
        if (mSettingsData.isShowStatusBar() != readSettings.isShowStatusBar()) {
            readSettings.setShowStatusBar(mSettingsData.isShowStatusBar());
        }
        if (mSettingsData.isAnimationEnabled() != readSettings.isAnimationEnabled()) {
            readSettings.setAnimationEnabled(mSettingsData.isAnimationEnabled());
            needResetBitmap = true;
        }
        if (mSettingsData.isFullScreen() != readSettings.isFullScreen()) {
            readSettings.setFullScreen(mSettingsData.isFullScreen());
        }

        if (getReaderRender() != null && needResetBitmap) {
            // Dynamic effects stop only with animation off in simple mode; e.g. turning simple
            // mode off with animation unchanged resumes them.
            if (!readSettings.isAnimationEnabled() && readSettings.isSimpleMode()) {
                getReaderRender().pauseDynamic();
            } else {
                getReaderRender().resumeDynamic();
            }
        }

        clearSelection();
        pageView.resetPageStatus();
        refreshPage(false, true);
    }

    /**
     * Runs on the work thread from openBookAsync; if neither stored file variant exists it
     * downloads the book before reading the key.
     */
    private void refreshBookPath() {
        bookInfo.setFliePath(findBookFilePath());
        if (TextUtils.isEmpty(bookInfo.getFliePath())) {
            downloadEpubBook();
        }
        loadEpubBookKey();
    }

    /**
     * Prefers the "2" variant of the book file and falls back to "1"; the result may be empty when
     * neither exists.
     */
    private String findBookFilePath() {
        String filePath = ChapterFiles.getBookFilePath(
                bookInfo.getUserID(), bookInfo.getBookID(), "2");
        if (TextUtils.isEmpty(filePath)) {
            filePath = ChapterFiles.getBookFilePath(bookInfo.getUserID(),
                    bookInfo.getBookID(), "1");
        }
        return filePath;
    }

    /**
     * Checks only the "2" variant, unlike findBookFilePath which also accepts "1".
     */
    private boolean hasDownloadedFile() {
        return !TextUtils.isEmpty(ChapterFiles.getBookFilePath(
                bookInfo.getUserID(),
                bookInfo.getBookID(),
                "2"));
    }

    /**
     * Blocks until the download call returns, then takes the "1" path without re-checking; the
     * path stays empty if nothing was saved, which the next UI task handles.
     */
    private void downloadEpubBook() {
        mReadDataListener.donwloadEpubBookSync(bookInfo, true);
        bookInfo.setFliePath(ChapterFiles.getBookFilePath(bookInfo.getUserID(), bookInfo.getBookID(), "1"));
        loadEpubBookKey();
    }

    /**
     * Reads the key stored in the local database; an empty result is later treated by
     * buildDecryptKey as no key.
     */
    private void loadEpubBookKey() {
        String key = mReadDataListener.queryEpubBookKeyFormDatabase(bookInfo);
        bookInfo.setAesKey(key);
    }

    /**
     * Steps run in dependency order: open the session, apply decryption, build the catalog from
     * the handle, restore the saved position against the chapter count, draw the first page, then
     * request the catalog list. The first exception skips the remaining steps and the method
     * returns false.
     */
    private boolean loadBookContent() {
        boolean success = false;
        try {
            prepareBookSession();
            loadDecryptStatus();
            refreshCatalog();
            restoreReadPosition();
            loadInitialPage();
            loadCatalogList();
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Leaves the session and position as they are and refreshes only decryption, catalog and the
     * initial page.
     */
    private void reloadEncryptedBook() {
        loadDecryptStatus();
        refreshCatalog();
        loadInitialPage();
    }

    private void showUnopenedPage() {
        showContentFailPage(ReaderDirection.CURRENT, false);
    }

    /**
     * Chapter states are built before the chapter list because isChapterPayable reads
     * chapterStates, and the index map is built after setCatalogList because it reads
     * catalogItems.
     */
    private void refreshCatalog() {
        bookInfo.setChapterCount(SdkPagingHelper.getChapterCount(bookSession.getHandle()));
        LogUtils.d(TAG, "chapterCount " + bookInfo.getChapterCount());
        buildChapterStates();
        List<Y4CatalogInfo> items = buildChapterList();
        setCatalogList(items);
        buildCatalogIndexMap();
        mReadDataListener.setEpubBookCatalogCache(bookInfo, chapterStates);
        readView.onCatalogListChanged();
    }

    /**
     * Converts each engine TOC entry into a catalog item, skipping entries the converter rejects;
     * a null TOC gives an empty list.
     */
    private List<Y4CatalogInfo> buildChapterList() {
        List<Y4CatalogInfo> items = new ArrayList<>();
        List<DataObject.AthTOC> tocList = SdkPagingHelper.getTocList(bookSession.getHandle());
        if (tocList == null) {
            return items;
        }

        int count = 0;
        Y4CatalogInfo tocInfo;
        for (DataObject.AthTOC toc : tocList) {
            tocInfo = BookTypeUtils.toCatalogInfo(toc, isEncrypted);
            if (tocInfo == null) {
                continue;
            }
            // An item counts as downloaded only when its chapter file exists and the chapter is
            // not payable; e.g. a downloaded chapter with pay mode 1 is still shown as not
            // downloaded.
            if (ChapterFiles.isChapterDownloaded(bookInfo.getUserID(),
                    bookInfo.getBookID(),
                    tocInfo.getChapterIndex())
                    && !isChapterPayable(tocInfo.getChapterIndex())) {
                tocInfo.setDownloadState(1);
            } else {
                tocInfo.setDownloadState(0);
            }
            items.add(tocInfo);
            LogUtils.d(TAG, "cnt: " + count + " chapterId:"
                    + tocInfo.getChapterId() + " chapterName:"
                    + tocInfo.getChapterName());
            count++;
        }
        return items;
    }

    /**
     * Builds one state per engine chapter: pay mode from the chapter's option bits and encryption,
     * download state from the local-content bit, and source URL and size from the online info when
     * present.
     */
    private void buildChapterStates() {
        chapterStates = new ChapterDownloadInfo[bookInfo.getChapterCount()];
        for (int i = 0; i < bookInfo.getChapterCount(); i++) {
            DataObject.AthChapterInfo chapterInfo = SdkPagingHelper.getChapterInfo(bookSession.getHandle(), i);
            ChapterDownloadInfo chapterDownloadInfo = new ChapterDownloadInfo();
            chapterDownloadInfo.setBookID(bookInfo.getBookID());
            chapterDownloadInfo.setChapterIndex(i);
            chapterDownloadInfo.setPayMode(ChapterFiles.getPayMode(chapterInfo.opts, isEncrypted));
            chapterDownloadInfo.setDownloadState(ChapterFiles.hasLocalContent(chapterInfo.opts) ? 1 : 0);
            if (chapterInfo.onlineInfo != null) {
                DataObject.AthOnlineInfo onlineInfo = chapterInfo.onlineInfo;
                chapterDownloadInfo.setSourcePath(onlineInfo.onlineUrl);
                chapterDownloadInfo.setByteSize(onlineInfo.byteSize);
            } else {
                chapterDownloadInfo.setSourcePath("");
                chapterDownloadInfo.setByteSize(0);
            }
            // A separately downloaded chapter file overrides the local-content bit, so the state
            // becomes 1 even for chapters whose content is not inside the book file.
            if (ChapterFiles.isChapterDownloaded(bookInfo.getUserID(), bookInfo.getBookID(), i)) {
                chapterDownloadInfo.setDownloadState(1);
            }
            chapterStates[i] = chapterDownloadInfo;
        }
    }

    /**
     * Fills chapterCatalogIndex so each chapter maps to a catalog position: a chapter with its own
     * entry maps to its first entry, and a chapter without one maps to the last entry before it.
     * With 5 chapters and entries for chapters [0,0,2,4], the result is [0,1,2,2,3].
     */
    private void buildCatalogIndexMap() {
        bookInfo.setChapterCount(SdkPagingHelper.getChapterCount(bookSession.getHandle()));
        chapterCatalogIndex = new int[bookInfo.getChapterCount()];
        if (isCatalogEmpty()) {
            return;
        }

        // Starting at -1 makes the first pass cover chapters from 0 up to the first entry's
        // chapter, mapping them to position 0.
        int i = -1;
        while (i < catalogItems.size()) {
            int preCid = i >= 0 ? i : 0;
            int catalogIndex = i >= 0 ? catalogItems.get(i).getChapterIndex() : 0;

            i++;
            // Skips further entries of the same chapter so the next range starts at the next
            // distinct chapter.
            while (i < catalogItems.size() && catalogIndex == catalogItems.get(i).getChapterIndex()) {
                i++;
            }
            // Past the last entry, the range runs to the end of the book.
            int preE = chapterCatalogIndex.length;
            if (i < catalogItems.size()) {
                preE = catalogItems.get(i).getChapterIndex();
            }

            for (int cid = catalogIndex; cid < preE; cid++) {
                if (cid == catalogIndex) {
                    chapterCatalogIndex[cid] = preCid;
                } else {
                    // Chapters inside the range but without an entry take the last entry of the
                    // previous chapter, clamped to 0 when no entry precedes them.
                    chapterCatalogIndex[cid] = Math.max(0, i - 1);
                }
                LogUtils.d(TAG, "chapterId:" + cid + "  catalogIndex:" + chapterCatalogIndex[cid]);
            }
        }
    }

    /**
     * Restores where reading stopped: clamps the current chapter, reads the saved byte offset and
     * offset type, picks up any saved catalog position, and writes these into the session bookmark
     * and chapter index.
     */
    private void restoreReadPosition() {
        normalizeChapterInfo(bookInfo.getCurChapter());
        int curChapterId = bookInfo.getCurChapter().getChapterIndex();
        int bookmarkOffset = bookInfo.getCurChapter().getBookmarkByteOffset();
        String bookType = bookInfo.getOffsetType();
        // Offset type defaults to 1 when missing or not numeric, e.g. "abc" gives 1.
        int bookmarkType = 1;
        if (!TextUtils.isEmpty(bookType)) {
            try {
                bookmarkType = Integer.parseInt(bookType);
            } catch (NumberFormatException e) {
            }
        }

        consumeCatalogOffset();
        saveBookmark(bookmarkType, curChapterId, bookmarkOffset);
        bookSession.setChapterIndex(curChapterId);
    }

    private void loadCatalogList() {
        readStateListener.getCatalogList();
    }

    /**
     * Uses the saved catalog position only when no byte offset was saved (offset below 0), and
     * always clears it so a later reopen does not jump there again; e.g. position 3 with offset -1
     * and 10 catalog items sets pendingCatalogIndex to 3.
     */
    private void consumeCatalogOffset() {
        int catalogOffset = bookInfo.getOffsetByCatalogIndex();
        int offset = bookInfo.getCurChapter().getBookmarkByteOffset();
        if (isCatalogIndexValid(catalogOffset) && offset < 0) {
            pendingCatalogIndex = catalogOffset;
        }
        bookInfo.setOffsetByCatalogIndex(-1);
    }

    /**
     * Chooses the chapter from the stored cid, falling back to the chapter index when the cid is
     * not numeric, and maps anything outside 0 to chapter count minus 1 to chapter 0; e.g. cid
     * "12" in a 10-chapter book becomes 0.
     */
    private void normalizeChapterInfo(Y4ChapterInfo info) {
        int chapterIndex = info.getChapterIndex();
        int parsedCid;
        try {
            parsedCid = Integer.parseInt(info.getCid());
            if (parsedCid == chapterIndex) {
                parsedCid = chapterIndex;
            }
        } catch (Exception e) {
            parsedCid = chapterIndex;
        }
        fillChapterInfo(info, parsedCid < 0 || parsedCid >= bookInfo.getChapterCount() ? 0 : parsedCid);
    }

    /**
     * Progress is refreshed first so title and percent are set before drawing; a pending catalog
     * item makes the draw SPECIFIED so the delegate positions at that item's offset.
     */
    private void loadInitialPage() {
        refreshProgress();
        loadCurrentChapter(getPendingCatalogItem() != null
                ? ReaderDirection.SPECIFIED : ReaderDirection.CURRENT, false);
    }

    /**
     * Chooses how to show the current chapter: payable chapters get the pay page, or the fail page
     * once a purchase has completed; files not ending in .sepub are drawn directly; .sepub
     * chapters are drawn from book or downloaded online content, otherwise requested from the
     * server, or shown as no-network when offline.
     */
    private void loadCurrentChapter(ReaderDirection direction, boolean isNeedRepaginate) {
        if (isCurrentChapterPayable()) {
            // A purchase that still leaves the chapter payable means the key did not unlock it, so
            // the fail page is shown instead of the pay page.
            if (purchaseCompleted) {
                showContentFailPage(direction, isNeedRepaginate);
            } else {
                loadPayChapter(null, direction);
            }
            return;
        } else if (isNotSepubBook()) {
            loadChapterContent(direction, isNeedRepaginate);
            return;
        }

        final int cid = bookInfo.getCurChapter().getChapterIndex();
        if (isChapterContentLocal(cid)) {
            loadChapterContent(direction, isNeedRepaginate);
            prefetchNextChapter();
        } else if (ChapterFiles.isOnlineChapterDownloaded(bookInfo.getUserID(), bookInfo.getBookID(), cid)) {
            // The downloaded online file must be bound to the engine before drawing so the compose
            // reads its content.
            cacheOnlineChapter(cid);
            loadChapterContent(direction, isNeedRepaginate);
            prefetchNextChapter();
        } else if (!ChapterFiles.isOnlineChapterDownloaded(bookInfo.getUserID(), bookInfo.getBookID(), cid)) {
            if (BookTypeUtils.isNetworkConnected(mContext)) {
                boolean isForward = false;
                // The load time is stamped only for turn directions, not for CURRENT or SPECIFIED.
                if (isNavigatingForward(direction)) {
                    lastLoadTime = System.currentTimeMillis();
                    isForward = true;
                }
                showLoadingPage(direction);
                requestChapterInfo(direction, isNeedRepaginate, isForward);
            } else {
                // Marking the chapter -7 lets drawChapter and isFailChapterType treat it as the
                // no-network page on later redraws.
                bookInfo.getCurChapter().setChapterType(String.valueOf(-7));
                drawPage(direction, Constant.DrawType.DRAW_NO_NETWORK_PAGE_TYPE, isNeedRepaginate);
                readStateListener.onLoadPageEnd("loadError");
            }
        }
    }

    /**
     * Redraws the current chapter according to its chapter type: -7, -1, -2 and -11 pick the
     * no-network, content-fail, catalog-fail and download pages, a payable chapter gets the pay
     * page, and otherwise the content is drawn only when its file is downloaded.
     */
    private void drawChapter(ReaderDirection direction, boolean isNeedRepaginate) {
        resetLoadState();
        // An empty or non-numeric type is derived from pay state as -4 for payable or 1 for free.
        int chapterType = parseChapterType(bookInfo.getCurChapter().getChapterType(),
                bookInfo.getCurChapter().getChapterIndex());
        if (-7 == chapterType) {
            setChapterLoading(false);
            drawPage(direction, Constant.DrawType.DRAW_NO_NETWORK_PAGE_TYPE, false);
        } else if (-1 == chapterType) {
            setChapterLoading(false);
            drawPage(direction, Constant.DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE, false);
        } else if (-2 == chapterType) {
            setChapterLoading(false);
            drawPage(direction, Constant.DrawType.DRAW_CATALOG_FAIL_PAGE_TYPE, false);
        } else if (-11 == chapterType) {
            setChapterLoading(false);
            drawPage(direction, Constant.DrawType.DRAW_DOWNLOAD_TYPE, isNeedRepaginate);
        } else if (isCurrentChapterPayable()) {
            setChapterLoading(false);
            loadPayChapter(null, direction, isNeedRepaginate);
        } else if (ChapterFiles.isChapterDownloaded(bookInfo.getUserID(), bookInfo.getBookID(), getCurrentChapterIndex())) {
            setChapterLoading(true);
            drawPage(direction, Constant.DrawType.DRAW_PAGE_TYPE, isNeedRepaginate);
            onPageShown();
        } else {
            setChapterLoading(false);
            drawPage(direction, Constant.DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE, isNeedRepaginate);
        }

        // Only type 1 adds the cid, so the free-chapter set lists chapters drawn as readable
        // content.
        addFreeChapterId(bookInfo.getCurChapter().getCid(), chapterType);
    }

    /**
     * Marks the chapter as type 1 so later redraws and hasMorePages treat it as readable content.
     */
    private void loadChapterContent(ReaderDirection direction, boolean isNeedRepaginate) {
        setChapterLoading(true);
        bookInfo.getCurChapter().setChapterType(String.valueOf(1));
        drawPage(direction, Constant.DrawType.DRAW_PAGE_TYPE, isNeedRepaginate);
        readView.onSettingViewStatusChanged();
        readStateListener.onLoadPageEnd("normal");
        onPageShown();
    }

    /**
     * Type -1 marks the chapter as failed so redraws via drawChapter keep showing this page.
     */
    private void showContentFailPage(ReaderDirection direction, boolean isNeedRepaginate) {
        setChapterLoading(false);
        bookInfo.getCurChapter().setChapterType(String.valueOf(-1));
        drawPage(direction, Constant.DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE, isNeedRepaginate);
        readView.onSettingViewStatusChanged();
        readStateListener.onLoadPageEnd("normal");
    }

    /**
     * Type -7 marks the chapter as no-network so redraws via drawChapter keep showing this page.
     */
    private void showNoNetworkPage(ReaderDirection direction, boolean isNeedRepaginate) {
        setChapterLoading(false);
        bookInfo.getCurChapter().setChapterType(String.valueOf(-7));
        drawPage(direction, Constant.DrawType.DRAW_NO_NETWORK_PAGE_TYPE, isNeedRepaginate);
        readView.onSettingViewStatusChanged();
        readStateListener.onLoadPageEnd("normal");
    }

    /**
     * Shows a loading placeholder: turns put it in the next page slot, jumps show it in place.
     * loadingInProgress makes the next notifyPageLoaded fire download-end callbacks, and
     * initialDraw is cleared so later draws clear their bitmap first.
     */
    private void showLoadingPage(ReaderDirection direction) {
        setChapterLoading(false);
        renderController.setContentReady(false);
        if (isNavigatingForward(direction)) {
            pageView.showNextLoading();
        } else {
            pageView.showCurrentLoading();
        }
        initialDraw = false;
        loadingInProgress = true;
        readStateListener.onLoadPageEnd("loading");
    }

    /**
     * Returns true for page and chapter turns in both directions, including the previous and
     * revert ones, and false for CURRENT and the SPECIFIED family.
     */
    private boolean isNavigatingForward(ReaderDirection direction) {
        return direction == ReaderDirection.NEXT || direction == ReaderDirection.NEXT_CHAPTER
                || direction == ReaderDirection.REVERT_PREV_CHAPTER
                || direction == ReaderDirection.REVERT_NEXT_CHAPTER
                || direction == ReaderDirection.PREV_CHAPTER
                || direction == ReaderDirection.PREV_PAGE;
    }

    /**
     * Requests chapter info for the current chapter unless a request for the same chapter is
     * outstanding. One callback object is reused, with the latest direction and repagination flags
     * written into it before each request.
     */
    private void requestChapterInfo(ReaderDirection direction, boolean isNeedRepaginate, boolean isForward) {
        // A repeat while the same chapter's request is pending is dropped; a request for chapter 0
        // is not deduplicated because only indexes above 0 count as active.
        if (isPrevPreloadActive() && loadingChapterIndex == bookInfo.getCurChapter().getChapterIndex()) {
            return;
        }

        loadingChapterIndex = bookInfo.getCurChapter().getChapterIndex();

        if (chapterLoadCallback == null) {
            chapterLoadCallback = new ChapterInfoCallback(true);
        }
        chapterLoadCallback.setRequest(direction, isNeedRepaginate, isForward);
        mReadDataListener.getChapterInfo(bookInfo,
                bookInfo.getCurChapter(),
                ListenerWrapper.wrap(chapterLoadCallback),
                isPreferentialFree(),
                false);
    }

    /**
     * Handles the chapter info reply: replies for any chapter other than the one last requested
     * are ignored, so a slow reply does not overwrite a newer jump.
     */
    @Override
    protected void onChapterInfoLoaded(ReaderDirection direction, boolean isNeedRepaginate,
                                       Y4ChapterInfo chapterInfo, String catalogId, boolean isForward) {
        final int chapterId = chapterInfo.getChapterIndex();
        if (loadingChapterIndex != chapterId) {
            return;
        }

        resetLoadingChapter();
        syncCurrentChapter(bookInfo, chapterInfo);
        // The online file may have arrived with this reply, so it is bound to the engine before
        // drawChapter composes.
        cacheOnlineChapter(chapterId);
        drawChapter(direction, isNeedRepaginate);
        notifyVoiceLoadEnd(ChapterFiles.isOnlineChapterDownloaded(bookInfo.getUserID(),
                bookInfo.getBookID(), chapterId));
    }

    /**
     * Requests chapter info with a null callback, so no reply reaches onChapterInfoLoaded; skipped
     * while another request is outstanding.
     */
    private void prefetchNextChapter() {
        if (isPrevPreloadActive()) {
            return;
        }
        readStateListener.onVoiceLoadNextChapter();
        mReadDataListener.getChapterInfo(bookInfo,
                bookInfo.getCurChapter(), null, isPreferentialFree(), false);
    }

    /**
     * Active only for indexes above 0; -1 means none, and a request for chapter 0 also reads as
     * inactive.
     */
    private boolean isPrevPreloadActive() {
        return loadingChapterIndex > 0;
    }

    private void resetLoadingChapter() {
        loadingChapterIndex = -1;
    }

    private void notifyVoiceLoadEnd(boolean isChapterCached) {
        if (isChapterCached) {
            readStateListener.onVoiceLoadingSuccess();
        } else {
            readStateListener.onLoadPageEnd("normal");
        }
    }

    /**
     * Treats missing state as payable: a null state array or an index outside it gives true, e.g.
     * index 5 with 5 states; a listed state is payable only with pay mode 1, and a null entry is
     * not payable.
     */
    private boolean isChapterPayable(int chapterIndex) {
        return chapterStates == null || chapterIndex < 0 || chapterIndex >= chapterStates.length
                || chapterStates[chapterIndex] != null && chapterStates[chapterIndex].getPayMode() == 1;
    }

    /**
     * Book kind is decided by file extension alone.
     */
    private boolean isSepubBook() {
        return bookInfo.getFliePath().endsWith(".sepub");
    }

    private boolean isNotSepubBook() {
        return !isSepubBook();
    }

    private boolean isChapterContentLocal(int chapterId) {
        DataObject.AthChapterInfo chapterInfo = SdkPagingHelper.getChapterInfo(bookSession.getHandle(), chapterId);
        return chapterInfo != null && ChapterFiles.hasLocalContent(chapterInfo.opts);
    }

    /**
     * Points the engine's inner path for this chapter at the downloaded online file; nothing
     * happens when the engine has no online info for it or the file is absent.
     */
    private void cacheOnlineChapter(int chapterId) {
        DataObject.AthChapterInfo chapterInfo = SdkPagingHelper.getChapterInfo(bookSession.getHandle(), chapterId);
        if (chapterInfo != null && chapterInfo.onlineInfo != null
                && ChapterFiles.isOnlineChapterDownloaded(bookInfo.getUserID(),
                bookInfo.getBookID(), chapterId)) {
            SdkPagingHelper.bindOnlineChapter(bookSession.getHandle(),
                    chapterInfo.onlineInfo.innerPath,
                    ChapterFiles.getOnlineChapterPath(bookInfo.getUserID(),
                            bookInfo.getBookID(), chapterId));
        }
    }

    @Override
    public int getLastPageIndex() {
        return -1;
    }

    @Override
    public void onPageTurnStart(int direction) {
    }

    /**
     * The isAlive guard makes repeat calls return early. Teardown runs renderer release, bitmap
     * clearing, engine cache clearing, closing the book under the session lock, then engine
     * release and executor shutdown; bookmark saves still queued check for a zero handle under
     * that lock and skip.
     */
    @Override
    public void onDestroy() {
        if (!isAlive()) {
            return;
        }
        super.onDestroy();
        if (readerRender != null) {
            readerRender.release();
        }
        clearBitmaps();
        SdkPagingHelper.clearCache();
        closeBookSession();
        releaseBookResources();
        ((ExecutorService) bookmarkExecutor).shutdown();
        ((ExecutorService) bitmapExecutor).shutdown();
    }

    /**
     * Set by onPause and cleared by onResume; read through isPaused.
     */
    private boolean paused;

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void onResume() {
        paused = false;
        // Same condition applySettings uses: dynamic effects are left alone only when animation is
        // off in simple mode.
        if (readerRender != null && (readSettings.isAnimationEnabled() || !readSettings.isSimpleMode())) {
            readerRender.resumeDynamic();
        }
    }

    @Override
    public void onPause() {
        paused = true;
        if (readerRender != null && (readSettings.isAnimationEnabled() || !readSettings.isSimpleMode())) {
            readerRender.pauseDynamic();
        }
    }

    private void releaseBookResources() {
        SdkPagingHelper.release();
    }

    /**
     * Locks bookSession so a bookmark save on the executor cannot use the handle while it is
     * closed; the handle is zeroed so later saves and prepareBookSession see the book as closed.
     */
    private void closeBookSession() {
        if (bookSession != null) {
            synchronized (bookSession) {
                SdkPagingHelper.closeBook(bookSession.getHandle());
                bookSession.setHandle(0);
            }
        }
    }

    /**
     * Negative indexes clamp to 0, e.g. turning back from page 0 gives -1 and stores 0; the
     * bookmark is then saved through the active delegate.
     */
    private void setPageIndexAndSave(int pageIndex) {
        pageIndex = pageIndex < 0 ? 0 : pageIndex;
        bookInfo.getCurChapter().setPageIndex(pageIndex);
        saveBookmarkPosition();
    }

    @Override
    public boolean isValidChapterIndex(int chapterIndex) {
        return chapterIndex < bookInfo.getChapterCount() && chapterIndex >= 0;
    }

    /**
     * Checks the index against the catalog size rather than the chapter count.
     */
    @Override
    public boolean isChapterCached(int chapterIndex) {
        return isCatalogIndexValid(chapterIndex);
    }

    public void setChapterIndex(int chapterIndex) {
        bookSession.setChapterIndex(chapterIndex);
    }

    private boolean isCatalogIndexValid(int catalogIndex) {
        return !isCatalogEmpty() && (catalogIndex < catalogItems.size() && catalogIndex >= 0);
    }

    /**
     * Moves the model to another chapter: fills current, previous and next chapter info (the
     * neighbours may be -1 or the chapter count), sets the session index, clears per-chapter
     * layout, refreshes progress and saves the bookmark. The layout reset comes before
     * refreshProgress so progress is computed from offset 0.
     */
    private void switchToChapter(int chapterIndex) {
        fillChapterInfo(bookInfo.getCurChapter(), chapterIndex);
        fillChapterInfo(bookInfo.getPreChapter(), chapterIndex - 1);
        fillChapterInfo(bookInfo.getNextChapter(), chapterIndex + 1);
        setChapterIndex(chapterIndex);
        resetCurrentChapterState();
        refreshProgress();
        saveBookmarkPosition();
    }

    /**
     * The catalog map can point an untitled chapter at an earlier chapter's entry, so the entry's
     * name is used only when its chapter matches; with the map [0,1,2,2,3], chapter 3 gets the
     * book name.
     */
    private String getChapterNameOrBook(int chapterIndex) {
        Y4CatalogInfo catalog = getCatalogItem(chapterIndex);
        if (catalog != null && catalog.getChapterIndex() == chapterIndex) {
            return catalog.getChapterName();
        }
        return bookInfo.getBookName();
    }

    /**
     * Returns the entry the map points to, which may belong to an earlier chapter; an out-of-range
     * chapter maps to position 0, and null comes back only when that position is outside the
     * catalog.
     */
    @Override
    public Y4CatalogInfo getCatalogItem(int chapterIndex) {
        int index = getCatalogIndexForChapter(chapterIndex);
        if (catalogItems != null && index >= 0 && index < catalogItems.size()) {
            return catalogItems.get(index);
        }
        return null;
    }

    private ChapterDownloadInfo getChapterState(int chapterIndex) {
        return chapterStates != null && chapterIndex >= 0 && (chapterIndex < chapterStates.length)
                ? chapterStates[chapterIndex] : null;
    }

    /**
     * Chapter type is derived from an empty string, so it becomes -4 for payable chapters and 1
     * for free ones, dropping any earlier type.
     */
    private void fillChapterInfo(Y4ChapterInfo chapterInfo, int chapterIndex) {
        ChapterFiles.fillChapterInfo(chapterInfo, chapterIndex);
        chapterInfo.setName(getChapterNameOrBook(chapterIndex));
        fillPayMode(chapterInfo, chapterIndex);
        chapterInfo.setChapterType(String.valueOf(parseChapterType("", chapterIndex)));
    }

    /**
     * Leaves the pay mode unchanged when the chapter has no state entry.
     */
    private void fillPayMode(Y4ChapterInfo chapterInfo, int chapterIndex) {
        ChapterDownloadInfo chapterDownloadInfo = getChapterState(chapterIndex);
        if (chapterDownloadInfo != null) {
            chapterInfo.setPayMode(String.valueOf(chapterDownloadInfo.getPayMode()));
        }
    }

    /**
     * Clears content, page index, page count, content size and offsets so the next compose lays
     * the chapter out from the top.
     */
    private void resetCurrentChapterState() {
        bookInfo.getCurChapter().setChapterContent(null);
        bookInfo.getCurChapter().setPageIndex(0);
        bookInfo.getCurChapter().setChapterPageCount(0);
        bookInfo.getCurChapter().setContentHeight(0);
        bookInfo.getCurChapter().setContentWidth(0);
        bookInfo.getCurChapter().setDeltaY(0);
        bookInfo.getCurChapter().setDeltaX(0);
    }

    /**
     * The chosen delegate allocates its bitmaps immediately, so readSettings must already hold the
     * bitmap size.
     */
    private void initPageDelegate() {
        if (isScrollMode()) {
            pageDelegate = new ScrollBitmapDelegate();
        } else {
            pageDelegate = new PagedBitmapDelegate();
        }
        pageDelegate.initBitmaps();
    }

    @Override
    public boolean isCoverMode() {
        return false;
    }

    /**
     * The old delegate's bitmaps are released before a new delegate for the new mode is created,
     * and any text selection is cleared.
     */
    @Override
    protected void onPageTurningModeChanged(PageTurningMode mode) {
        if (pageDelegate != null) {
            pageDelegate.clearBitmaps();
        }
        initPageDelegate();
        clearSelection();
    }

    /**
     * After opening, the current chapter is redrawn with repagination; when opened from a push
     * message it then turns one page forward, which only happens if the book is already loaded.
     */
    @Override
    public void openReaderPage(Activity activity, boolean isDayShow,
                               boolean landscape, final boolean isReLoadCoverBpm,
                               PageTurningMode pageTurningMode, boolean openBookFromMsgPush) {
        openReaderPageInternal(activity, isDayShow, landscape,
                isReLoadCoverBpm, pageTurningMode);
        refreshPage(false, true);
        if (openBookFromMsgPush) {
            pageView.setScrollDirection(ReadView.DIRECTION_NEXT);
            onNextPage();
        }
    }

    @Override
    public boolean openReaderPageChecked(Activity activity, boolean isDayShow,
                                         boolean landscape, boolean isReLoadCoverBpm,
                                         PageTurningMode pageTurningMode) {
        return openReaderPageInternal(activity, isDayShow, landscape,
                isReLoadCoverBpm, pageTurningMode);
    }

    /**
     * Resets the delegate's bitmaps first when asked, then redraws the current chapter according
     * to its chapter type.
     */
    @Override
    protected void refreshPage(boolean needInitBitmap, boolean isNeedRepaginate) {
        if (needInitBitmap) {
            reloadBitmaps();
        }
        drawChapter(ReaderDirection.CURRENT, isNeedRepaginate);
    }

    /**
     * Progress is the in-chapter page fraction when the chapter-progress setting is on, otherwise
     * the catalog-based book fraction; it is scaled by 100 for the chapter's percent string and
     * the render state. E.g. catalog position 4 of 20 gives (4+1)/20 = 0.25 and "25.0".
     */
    private void updateProgressDisplay(boolean updatePercent, int deltaY,
                                       ReaderRender.ReaderRenderState renderState) {
        String chapterName = getCurrentChapterTitle();
        float progress = getSettingsData() != null
                && getSettingsData().isShowChapterProgress() ? computePageProgress(deltaY) : computeProgress(deltaY);
        bookInfo.getCurChapter().setName(chapterName);
        if (updatePercent) {
            bookInfo.getCurChapter().setPercent1(String.valueOf(progress * 100f));
        }
        setChapterTitle(chapterName);
        renderState.setProgress(progress * 100f, getPageCountFor(deltaY), getChapterPageCount());
    }

    private void refreshProgress() {
        updateProgressDisplay(true, bookInfo.getCurChapter().getDeltaY(), renderState);
    }

    /**
     * Mutates the session bookmark in place only when one exists; the current chapter's index and
     * cid are updated either way, with the cid set to the index as a string.
     */
    @Override
    public void saveBookmark(int offsetType, int chapterIndex, int offset) {
        DataObject.AthBookmark bookmark = bookSession.getBookmark();
        if (bookmark != null) {
            bookmark.bmType = offsetType;
            bookmark.context = chapterIndex;
            bookmark.position = offset;
        }
        bookInfo.getCurChapter().setChapterIndex(chapterIndex);
        bookInfo.getCurChapter().setCid(String.valueOf(chapterIndex));
    }

    @Override
    public void loadCurrentPage() {
        loadCurrentChapter(ReaderDirection.CURRENT, false);
    }

    @Override
    public void reloadCurrentPage() {
        loadCurrentPage();
    }

    /**
     * Redraws the pay page for a privilege-locked chapter, unless a chapter switch is in progress
     * or preload is disabled; exceptions are printed and ignored.
     */
    private void retryPrivilegeLoad() {
        try {
            if (isPrivilegePage() && !isChapterSwitching() && preloadEnabled) {
                loadPayChapter(null, ReaderDirection.CURRENT, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageDirectionChanged(ReaderDirection direction) {
    }

    /**
     * Three cases: an unopened book shows loading unless the callback already does and starts the
     * open; a completed purchase runs the purchase flow; otherwise the current page is reloaded.
     */
    @Override
    public void onReaderStart() {
        if (!bookReady) {
            if (loadCallback == null || !loadCallback.isLoadingShown()) {
                showLoadingPage(ReaderDirection.CURRENT);
            }
            openBookAsync(bookInfo, loadCallback);
        } else if (purchaseCompleted) {
            runBuyBookFlow();
        } else {
            loadCurrentPage();
        }
    }

    @Override
    public void onBuySuccess() {
        purchaseCompleted = true;
        runBuyBookFlow();
    }

    /**
     * Acts only when the stored key disagrees with the encryption result: encrypted but no key
     * stored, or not encrypted while a key is now stored. Decryption and the catalog are then
     * rebuilt and the current chapter reloaded.
     */
    @Override
    public void onBookKeyUpdated() {
        loadEpubBookKey();
        final boolean firstDownLoad = isEncrypted && TextUtils.isEmpty(bookInfo.getAesKey());
        final boolean secondDownLoad = !isEncrypted && !TextUtils.isEmpty(bookInfo.getAesKey());
        if (firstDownLoad || secondDownLoad) {
            loadDecryptStatus();
            refreshCatalog();
            if (isCurrentChapterPayable()) {
                resetCatalogPendingIndex();
                // A still-payable chapter is loaded from scratch with the pending catalog position
                // dropped, so it opens at its start.
                loadChapterAt(getCurrentChapterIndex());
            } else {
                fillPayMode(bookInfo.getCurChapter(), getCurrentChapterIndex());
                loadCurrentPage();
            }
        }
    }

    private boolean isChapterSwitching() {
        return this.chapterSwitching;
    }

    @Override
    public void setChapterSwitching(boolean isChapterSwitching) {
        this.chapterSwitching = isChapterSwitching;
    }

    /**
     * Moves by catalog entry rather than page; past the last entry it falls back to
     * onNextChapter(true).
     */
    @Override
    public void turnToNextPage() {
        int catalogIndex = getCurrentCatalogIndex();
        if (isCatalogIndexValid(catalogIndex + 1)) {
            catalogIndex++;
            jumpToCatalogIndex(catalogIndex);
        } else {
            onNextChapter(true);
        }
    }

    @Override
    public void jumpToNextChapter() {
        int nextChapterId = getAdjacentChapterIndex(true);
        navigateToChapter(nextChapterId);
    }

    /**
     * Valid targets are loaded as SPECIFIED_NEXT; anything past the end goes to
     * onNextChapter(true).
     */
    private void navigateToChapter(int nextChapterId) {
        if (isValidChapterIndex(nextChapterId)) {
            loadChapterInternal(nextChapterId, ReaderDirection.SPECIFIED_NEXT, false);
        } else {
            onNextChapter(true);
        }
    }

    @Override
    public void onPrevChapterTap() {
        int prevChapterId = getAdjacentChapterIndex(false);
        navigateToPrevChapter(prevChapterId);
    }

    /**
     * Valid targets are loaded as SPECIFIED_PRE; anything before chapter 0 reports that no earlier
     * chapter exists.
     */
    private void navigateToPrevChapter(int prevChapterId) {
        if (isValidChapterIndex(prevChapterId)) {
            loadChapterInternal(prevChapterId, ReaderDirection.SPECIFIED_PRE, false);
        } else {
            mReadDataListener.onNoMorePreChapter(true);
        }
    }

    /**
     * Steps back one catalog entry; at the first entry it reports that no earlier chapter exists.
     */
    @Override
    public void turnToPrevPage() {
        int catalogIndex = getCurrentCatalogIndex();
        if (isCatalogIndexValid(catalogIndex - 1)) {
            catalogIndex--;
            jumpToCatalogIndex(catalogIndex);
        } else {
            mReadDataListener.onNoMorePreChapter(true);
        }
    }

    @Override
    public int getAdjacentChapterIndex(boolean toNext) {
        // No bounds check here; callers validate the result, e.g. chapter 0 gives -1.
        return toNext ? bookSession.getChapterIndex() + 1
                : bookSession.getChapterIndex() - 1;
    }

    @Override
    public int getAdjacentPageIndex(boolean toNext) {
        // Counts in catalog positions, not pages.
        return toNext ? getCurrentCatalogIndex() + 1 : getCurrentCatalogIndex() - 1;
    }

    @Override
    public void loadChapterAt(int chapterIndex) {
        loadChapterInternal(chapterIndex, ReaderDirection.SPECIFIED, false);
    }

    /**
     * Maps the fraction to a catalog position and jumps there; an empty catalog gives -1, which
     * jumpToCatalogIndex ignores and which is still returned.
     */
    @Override
    public int seekToProgress(float progress) {
        int catalogIndex = progressToIndex(progress);
        jumpToCatalogIndex(catalogIndex);
        return catalogIndex;
    }

    /**
     * The pending index is set before loading so the delegate's SPECIFIED draw places the page at
     * that entry's offset; invalid positions do nothing.
     */
    @Override
    public void jumpToCatalogIndex(int catalogIndex) {
        if (isCatalogIndexValid(catalogIndex)) {
            pendingCatalogIndex = catalogIndex;
            loadChapterInternal(getPendingCatalogItem().getChapterIndex(), ReaderDirection.SPECIFIED, false);
        }
    }

    /**
     * isFlipMode is false here, so this runs when the chapter has more than one page and the
     * target is below the count; e.g. with 5 pages, 3 is drawn and 5 is ignored, and a negative
     * target becomes page 0.
     */
    @Override
    public void jumpToPage(int targetPageIndex) {
        Y4ChapterInfo chapterInfo = bookInfo.getCurChapter();
        if (!isFlipMode() && chapterInfo != null && chapterInfo.getChapterPageCount()
                > 1 && targetPageIndex < chapterInfo.getChapterPageCount()) {
            resetCatalogPendingIndex();
            setPageIndexAndSave(targetPageIndex);
            drawPage(ReaderDirection.SPECIFIED, Constant.DrawType.DRAW_PAGE_TYPE, false);
        }
    }

    @Override
    public void seekToCatalogIndex(int catalogIndex) {
        jumpToCatalogIndex(catalogIndex);
    }

    /**
     * readOrder stores each catalog entry's offset inside its chapter (scroll offset in scroll
     * mode, page index otherwise) or -1 when unknown. Repagination invalidates every entry;
     * offsets are then computed only for entries of the current chapter that have a URL, and only
     * if the current entry is unknown.
     */
    private void refreshCatalogOffsets(boolean isNeedRepaginate) {
        if (catalogItems != null) {
            if (isNeedRepaginate) {
                for (Y4CatalogInfo info : catalogItems) {
                    info.setReadOrder(-1);
                }
            }
            final int chapterId = getCurrentChapterIndex();
            Y4CatalogInfo currentCatalog = getCatalogItem(chapterId);
            boolean needRefresh = currentCatalog == null || currentCatalog.getReadOrder() < 0;
            if (!needRefresh) return;
            for (Y4CatalogInfo catalogItem : catalogItems) {
                int cid = catalogItem.getChapterIndex();
                String chapterUrl = catalogItem.getChapterUrl();
                if (chapterId == cid && !TextUtils.isEmpty(chapterUrl)) {
                    int offset = isScrollMode()
                            ? SdkPagingHelper.getScrollOffsetByUrl(bookSession.getHandle(), chapterUrl)
                            : SdkPagingHelper.getPageIndexByUrl(bookSession.getHandle(), chapterUrl);
                    catalogItem.setReadOrder(offset);
                }
            }
        }
    }

    /**
     * Returns the pending entry's known offset, or -1 when there is no pending entry or its offset
     * has not been computed yet.
     */
    private int getPendingCatalogOffset() {
        return getPendingCatalogItem() != null && getPendingCatalogItem().getReadOrder() >= 0
                ? getPendingCatalogItem().getReadOrder() : -1;
    }

    /**
     * Skips when the base class says this chapter is already loading. Statistics record a chapter
     * end before the switch and a chapter start after loading begins, only when the chapter
     * actually changes.
     */
    private void loadChapterInternal(int chapterIndex, ReaderDirection direction, boolean isNeedRepaginate) {
        if (isChapterLoadPending(chapterIndex)) {
            return;
        }
        int currentChapter = bookSession.getChapterIndex();
        if (chapterIndex != currentChapter) {
            ReadStatistics.getInstance().onChapterEnd();
        }
        switchToChapter(chapterIndex);
        loadCurrentChapter(direction, isNeedRepaginate);
        if (chapterIndex != currentChapter) {
            ReadStatistics.getInstance().onChapterStart(String.valueOf(chapterIndex));
        }
    }

    /**
     * The two-argument form also reports the "pay" load-end state, which the three-argument form
     * used by drawChapter does not.
     */
    private void loadPayChapter(Y4ChapterInfo payChapterInfo, ReaderDirection direction) {
        loadPayChapter(payChapterInfo, direction, false);
        readStateListener.onLoadPageEnd("pay");
    }

    private void loadPayChapter(Y4ChapterInfo payChapterInfo,
                                ReaderDirection direction, boolean isNeedRepaginate) {
        setChapterLoading(false);
        if (payChapterInfo != null) {
            // Server-provided chapter data replaces the current chapter's fields before the pay
            // page is drawn.
            syncCurrentChapter(bookInfo, payChapterInfo);
        }
        drawPage(direction, getChapterDrawType(bookInfo, isPrivilegePage()), isNeedRepaginate);
    }

    /**
     * Privilege pages map transaction status 700 to the processing-order page, 200 to the refresh
     * page and anything else to the countdown page; other payable chapters get the plain pay page.
     */
    static Constant.DrawType getChapterDrawType(Y4BookInfo bookInfo, boolean privilegePage) {
        return privilegePage ? (bookInfo.getTransactionstatus() == 700
                ? Constant.DrawType.DRAW_POCESSING_ORDER_TYPE
                : (bookInfo.getTransactionstatus() == 200
                ? Constant.DrawType.DRAW_REFRESH_TYPE : Constant.DrawType.DRAW_COUNT_DOWN_TYPE))
                : Constant.DrawType.DRAW_PAY_PAGE_TYPE;
    }

    /**
     * Retries after a compose failure, giving up once the activity is finishing and showing the
     * error page after 19 failures. The count grows before the session check, so failures while
     * the session is null still count toward the limit.
     */
    private void handleComposeError(ReaderDirection direction) {
        LogUtils.d(TAG, "handleComposeException " + direction);
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        if (composeRetryCount >= 19) {
            showComposeError();
            return;
        }

        composeRetryCount++;
        if (bookSession == null) {
            return;
        }
        if (direction == ReaderDirection.CURRENT
                || direction == ReaderDirection.SPECIFIED
                || direction == ReaderDirection.SPECIFIED_PRE
                || direction == ReaderDirection.SPECIFIED_NEXT) {
            // The first three failures of a jump retry the same chapter; later ones skip the
            // failing chapter in the jump's direction.
            if (composeRetryCount <= 3) {
                loadChapterAt(bookSession.getChapterIndex());
            } else {
                if (direction == ReaderDirection.SPECIFIED_PRE
                        && bookSession.getChapterIndex() - 1 >= 0) {
                    // E.g. failing SPECIFIED_PRE at chapter 5 moves to 6 and then navigates back
                    // to 4, stepping over 5.
                    int prev = bookSession.getChapterIndex();
                    switchToChapter(prev + 1);
                    navigateToPrevChapter(prev - 1);
                } else if (direction == ReaderDirection.SPECIFIED_NEXT
                        && bookSession.getChapterIndex() + 1 < bookInfo.getChapterCount()) {
                    // E.g. failing SPECIFIED_NEXT at chapter 5 moves to 4 and then navigates to 6.
                    int next = bookSession.getChapterIndex();
                    switchToChapter(next - 1);
                    navigateToChapter(next + 1);
                } else if (bookSession.getChapterIndex() + 1 < bookInfo.getChapterCount()) {
                    loadChapterAt(bookSession.getChapterIndex() + 1);
                } else if (bookSession.getBookmarkList() == null || bookSession.getBookmarkList().isEmpty()) {
                    onNoPageAvailable();
                }
            }
        } else if (direction == ReaderDirection.PREV_CHAPTER || direction == ReaderDirection.PREV_PAGE
                || direction == ReaderDirection.REVERT_PREV_CHAPTER) {
            // Moves one chapter ahead before asking the base class to turn back by 2, so the
            // backward turn starts from past the failing chapter.
            switchToChapter(bookSession.getChapterIndex() + 1);
            turnToPrevChapter(2, ReaderDirection.PREV_CHAPTER);
        } else if (direction == ReaderDirection.NEXT || direction == ReaderDirection.NEXT_CHAPTER
                || direction == ReaderDirection.REVERT_NEXT_CHAPTER) {
            int prev = bookSession.getChapterIndex();
            // Chapter 0 has no earlier chapter to step from, so a failed forward turn there is not
            // retried.
            if (prev <= 0) {
                return;
            }
            switchToChapter(prev - 1);
            turnToNextChapter(2, ReaderDirection.NEXT_CHAPTER);
        }
    }

    /**
     * A point that falls in a payable chapter gets the pay-type page; no chapter or a free chapter
     * gets the content type.
     */
    @Override
    public Constant.DrawType getChapterAtPointType(RectF bound) {
        Y4ChapterInfo chapterInfo = getChapterAtPoint(bound);
        if (chapterInfo == null) {
            return Constant.DrawType.DRAW_PAGE_TYPE;
        } else if (isChapterPayable(chapterInfo.getChapterIndex())) {
            return getChapterDrawType(bookInfo, isPrivilegePage());
        } else {
            return Constant.DrawType.DRAW_PAGE_TYPE;
        }
    }

    @Override
    public boolean isPrivilegePage() {
        return isPrivilegeBookLocked();
    }

    /**
     * True for book types 1 and 8 with the privilege flag set and a transaction status other than
     * 8888.
     */
    static boolean isPrivilegeBook(Y4BookInfo bookInfo) {
        boolean isPrivilegeBook = bookInfo.getBookType() == 1
                || bookInfo.getBookType() == 8;
        boolean isReturnBook = isPrivilegeBook && bookInfo.isPrivilege()
                && bookInfo.getTransactionstatus() != 8888;
        return isReturnBook;
    }

    private boolean isPrivilegeBookLocked() {
        return isCurrentChapterPayable() && isPrivilegeBook(bookInfo);
    }

    /**
     * Marks the draw as loading, picks the current bitmap for CURRENT and the next one otherwise,
     * and copies the render state so later changes do not leak into the queued draw on the view
     * thread.
     */
    @Override
    public Bitmap getPageBitmap(ReaderDirection direction) {
        renderState.setDrawType(Constant.DrawType.DRAW_LOADING_TYPE);
        Bitmap bitmap = direction == ReaderDirection.CURRENT
                ? getCurrentBitmap() : getNextBitmap();
        final ReaderRender.ReaderRenderState state = readerRender.copyState(renderState);
        final Bitmap loadBitmap = bitmap;
        pageView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (isViewAlive()) {
                    setPageBitmap(loadBitmap);
                    readerRender.drawPageInfo(loadBitmap, state);
                }
            }
        });
        return bitmap;
    }

    /**
     * Acts only on a loaded book showing a privilege page. A time of 0 means the privilege ended:
     * the flag is dropped, discount info requested, and a toast shown when the view has focus and
     * the status is not 200; then the pay page is redrawn.
     */
    @Override
    public void onPrivilegeChanged(long time, int transactionstatus) {
        if (bookReady && isPrivilegePage()) {
            if (time != 0) {
                privilegeActive = true;
            } else {
                privilegeActive = false;
                mReadPayListener.requestPayDiscountInfo(false);
            }
            setPrivilegeTime(time);
            retryPrivilegeLoad();
            if (time == 0 && readView.hasWindowFocus()
                    && transactionstatus != 200) {
                ToastUtils.showToast(mContext.getString(R.string.privilege_over));
            }
        }
    }

    /**
     * Splits the remaining time into day, hour, minute and second fields for the countdown page; 0
     * clears the book's privilege flag instead.
     */
    private void setPrivilegeTime(long time) {
        if (time != 0) {
            bookInfo.setPrivilegeDay(BookTypeUtils.getDays(time));
            bookInfo.setPrivilegeHour(BookTypeUtils.getHours(time));
            bookInfo.setPrivilegeMinute(BookTypeUtils.getMinutes(time));
            bookInfo.setPrivilegeSecond(BookTypeUtils.getSeconds(time));
        } else {
            bookInfo.setPrivilege(false);
        }
    }

    @Override
    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    /**
     * Parses a stored type; an empty or non-numeric value falls back to pay state, e.g. "abc" for
     * a payable chapter gives -4.
     */
    private int parseChapterType(String chapterType, int chapterIndex) {
        if (!BookTypeUtils.isEmpty(chapterType)) {
            try {
                return Integer.parseInt(chapterType);
            } catch (Exception e) {
            }
        }
        return isChapterPayable(chapterIndex) ? -4 : 1;
    }

    @Override
    public void onNextChapterTap() {
        readSettings.getSettingsData().setAutoTurn(false);
        turnByOffset(1);
    }

    @Override
    public void onPrevChapterTapOld() {
        readSettings.getSettingsData().setAutoTurn(false);
        turnByOffset(-1);
    }

    /**
     * Returns false here, so the isCurrentChapter checks in both delegates always hold.
     */
    @Override
    public boolean isFlipMode() {
        return false;
    }

    /**
     * A cid of the form "-N" names catalog position N; N must be above 0, and a value past the end
     * takes the last entry, e.g. "-7" with 5 items uses item 4. Non-numeric N or "-0" leaves the
     * cid unchanged.
     */
    private void restoreCatalogCid(String cid, List<Y4CatalogInfo> catalogItems) {
        int catalogIndex = -1;
        int len = catalogItems.size();
        if (!TextUtils.isEmpty(cid) && cid.startsWith("-")) {
            String cidStrWithOutFlag = cid.substring(1);
            try {
                catalogIndex = Integer.valueOf(cidStrWithOutFlag);
            } catch (NumberFormatException e) {
            }
            if (catalogIndex > 0) {
                Y4CatalogInfo catalogItem = catalogIndex < len
                        ? catalogItems.get(catalogIndex) : catalogItems.get(len - 1);
                bookInfo.getCurChapter().setCid(catalogItem.getChapterId());
            }
        }
    }

    /**
     * Only an empty or null result triggers a rebuild from the engine's TOC; a non-empty list
     * passed in is not stored here.
     */
    @Override
    public void onCatalogLoaded(List<Y4CatalogInfo> catalogs) {
        if (catalogs == null || catalogs.isEmpty()) {
            setCatalogList(buildChapterList());
        }
    }

    @Override
    public Y4CatalogInfo getCurrentCatalogItem() {
        int catalogIndex = getCurrentCatalogIndex();
        if (catalogIndex >= 0 && catalogIndex < catalogItems.size()) {
            return catalogItems.get(catalogIndex);
        }
        return null;
    }

    @Override
    public int getCurrentChapterIndex() {
        return bookSession.getChapterIndex();
    }

    /**
     * Pending jumps win; otherwise it scans the current chapter's entries for the last one whose
     * stored offset is at or before the reading position (deltaY in scroll mode, page index
     * otherwise), defaulting to that chapter's first entry. E.g. entries at positions 5, 6, 7 with
     * offsets 0, 1200, 3000 and deltaY 2000 give 6.
     */
    private int computeCatalogIndex(int deltaY) {
        int index = -1;
        if (!isCatalogEmpty()) {
            if (pendingCatalogIndex != -1) {
                index = pendingCatalogIndex;
            } else {
                Y4ChapterInfo chapterInfo = bookInfo.getCurChapter();
                if (chapterInfo != null) {
                    int cid = chapterInfo.getChapterIndex();
                    int h = isScrollMode() ? deltaY : chapterInfo.getPageIndex();
                    int bestCatalogIndex = -1;
                    for (int i = 0; i < catalogItems.size(); i++) {
                        Y4CatalogInfo catalogItem = catalogItems.get(i);
                        int catalogCid = catalogItem.getChapterIndex();
                        int catalogHeight = catalogItem.getReadOrder();
                        if (cid == catalogCid) {
                            if (bestCatalogIndex == -1) {
                                bestCatalogIndex = i;
                            }
                            if (h >= catalogHeight && catalogHeight >= 0) {
                                bestCatalogIndex = i;
                            }
                        }
                    }
                    // With no entry for the chapter the map's position is used; an empty catalog
                    // gives -1 and a null chapter 0.
                    index = bestCatalogIndex != -1 ? bestCatalogIndex : getCatalogIndexForChapter(cid);
                } else {
                    index = 0;
                }
            }
        }
        return index;
    }

    @Override
    public int getCurrentCatalogIndex() {
        return computeCatalogIndex(bookInfo.getCurChapter().getDeltaY());
    }

    /**
     * Returns 0 before the map is built or for out-of-range chapters, which points at the first
     * catalog entry.
     */
    private int getCatalogIndexForChapter(int chapterIndex) {
        return chapterCatalogIndex != null
                && chapterIndex < chapterCatalogIndex.length
                && chapterIndex >= 0
                ? chapterCatalogIndex[chapterIndex] : 0;
    }

    @Override
    public String getBookTitle() {
        // Books of source-URL type show the chapter's source URL as the title instead of the book
        // name.
        return (bookInfo.getBookType() == BookTypeUtils.TYPE_SOURCE_URL
                || bookInfo.getBookType() == BookTypeUtils.TYPE_SHENMA)
                ? bookInfo.getCurChapter().getValidSourceUrl() : bookInfo.getBookName();
    }

    @Override
    public int progressToIndex(float progress) {
        if (bookSession == null || bookInfo == null || isCatalogEmpty()) {
            return -1;
        }
        // E.g. 10 entries at 0.5 gives round(4.5) = 5.
        return Math.round((catalogItems.size() - 1) * progress);
    }

    /**
     * Snaps a fraction to a catalog entry and back, rounded to thousandths; e.g. 3 entries at 0.6
     * gives index round(1.2) = 1 and then round(333.3)/1000 = 0.333. The snapped value uses
     * index/size while computeProgress uses (index+1)/size.
     */
    @Override
    public float roundProgress(float progress) {
        if (bookInfo != null && !isCatalogEmpty()) {
            int catalogSize = catalogItems.size();
            int index = Math.round((catalogSize - 1) * progress);
            progress = Math.round(index * 1000f / catalogSize) / 1000f;
            return progress;
        }

        return progress;
    }

    /**
     * E.g. catalog position 4 of 10 gives 0.5; an empty catalog gives 0.
     */
    private float computeProgress(int deltaY) {
        float percent = 0.0f;
        if (isCatalogEmpty()) {
            percent = 0.0f;
        } else {
            float total = catalogItems.size();
            percent = (computeCatalogIndex(deltaY) + 1.0f) / total;
        }
        return percent;
    }

    @Override
    public float getCurrentProgress() {
        return computeProgress(bookInfo.getCurChapter().getDeltaY());
    }

    /**
     * Scroll mode divides the offset by the content height, e.g. 1500/6000 = 0.25; paged mode uses
     * (page+1)/pages, e.g. page 2 of 4 gives 0.75. Results above 1 clamp to 1, and a zero page
     * count gives 0 even in scroll mode.
     */
    private float computePageProgress(int deltaY) {
        float progress = 0.0f;
        float totalPages = bookInfo.getCurChapter().getChapterPageCount();
        if (totalPages <= 0 || bookSession == null) {
            return progress;
        }

        if (isScrollMode()) {
            float scrollHeight = bookInfo.getCurChapter().getContentHeight();
            if (scrollHeight > 0) {
                progress += deltaY / scrollHeight;
            }
        } else {
            float index = bookInfo.getCurChapter().getPageIndex();
            if (totalPages > 0) {
                progress += (index + 1.0f) / totalPages;
            }
        }
        return progress > 1 ? 1 : progress;
    }

    @Override
    public float getPercent() {
        return computePageProgress(bookInfo.getCurChapter().getDeltaY());
    }

    /**
     * Undoes a turn whose animation was cancelled after the position had already moved. At the
     * book's edge with no successful compose nothing moved, so nothing is undone; otherwise the
     * delegate's scroll state is reset and the position steps back the other way.
     */
    @Override
    public void onCancelTurn(OnReadViewEventListener.CancelType cancelType) {
        if (!bookReady) {
            return;
        }
        if ((cancelType == OnReadViewEventListener.CancelType.CANCEL_TURN_NEXT &&
                !hasNextPage() && !hasNextChapter(1)) && !composeSucceeded) {
            return;
        }
        if ((cancelType == OnReadViewEventListener.CancelType.CANCEL_TURN_PRE
                && !hasPrevPage() && !hasPrevChapter(1)) && !composeSucceeded) {
            return;
        }
        applyScrollState(-1);

        if (cancelType == OnReadViewEventListener.CancelType.CANCEL_TURN_NEXT) {
            // Cancelling a forward turn steps back one page, or into the previous chapter when the
            // turn had crossed a chapter boundary.
            if (hasPrevPage()) {
                setPageIndexAndSave(bookInfo.getCurChapter().getPageIndex() - 1);
            } else if (hasPrevChapter(1)) {
                int cid = bookSession.getChapterIndex() - 1;
                cancelTurnToChapter(cid, cancelType);
            }
        } else {
            if (hasNextPage()) {
                setPageIndexAndSave(bookInfo.getCurChapter().getPageIndex() + 1);
            } else if (hasNextChapter(1)) {
                int cid = bookSession.getChapterIndex() + 1;
                cancelTurnToChapter(cid, cancelType);
            }
        }
    }

    /**
     * Skips when that chapter is already loading; otherwise switches and recomposes synchronously
     * without drawing.
     */
    private void cancelTurnToChapter(int chapterIndex, OnReadViewEventListener.CancelType cancelType) {
        if (isChapterLoadPending(chapterIndex)) {
            return;
        }

        switchToChapter(chapterIndex);
        recomposeAfterCancel(cancelType);
    }

    /**
     * A cancelled forward turn lands on the earlier chapter's last page, any other on page 0; a
     * compose error is reported and the page index is left as switchToChapter set it.
     */
    private void recomposeAfterCancel(OnReadViewEventListener.CancelType cancelType) {
        try {
            SdkPagingHelper.composeChapter(bookInfo, bookSession, false, false);
        } catch (ComposeException e) {
            reportComposeException(e);
            return;
        }
        final int totalPages = bookInfo.getCurChapter().getChapterPageCount();
        if (cancelType == OnReadViewEventListener.CancelType.CANCEL_TURN_NEXT && totalPages > 0) {
            setPageIndexAndSave(totalPages - 1);
        } else {
            setPageIndexAndSave(0);
        }
    }

    /**
     * Once the animation has ended and the surface exists, each bitmap about to be uploaded gets
     * its page info redrawn on the view thread before textures are uploaded; the state copy keeps
     * later changes out of that queued work.
     */
    @Override
    public void onAnimationEnd() {
        if (pageView != null
                && pageView.isAnimationEnd()
                && pageView.isSurfaceCreated()) {
            final ReaderRender.ReaderRenderState state = this.renderState.copy();
            final Bitmap[] pageBitmaps = getPageBitmaps();
            if (pageBitmaps != null && pageBitmaps.length > 0) {
                pageView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAlive()) {
                            if (readerRender != null) {
                                for (Bitmap bitmap : pageBitmaps) {
                                    readerRender.refreshPageInfo(bitmap, state);
                                }
                            }
                            if (pageView != null) {
                                pageView.uploadTextures();
                            }
                        }
                    }
                });
            }
            pageView.requestRender();
        }
    }

    /**
     * Returns each page struct's text; with no structs it returns the one placeholder entry when
     * the chapter file exists, or null when it does not.
     */
    @Override
    public List<String> getPageTexts() {
        LogUtils.e(TAG, "getPageStrings: mStructList is null=" + (pageStructs == null));
        List<String> result = new ArrayList<String>();
        if (pageStructs != null && !pageStructs.isEmpty()) {
            for (int i = 0; i < pageStructs.size(); i++) {
                LogUtils.e(TAG, "ReaderModel: content=" + pageStructs.get(i).data);
                result.add(pageStructs.get(i).data);
            }
        } else if (ChapterFiles.isChapterDownloaded(bookInfo.getUserID(), bookInfo.getBookID(), getCurrentChapterIndex())) {
            result.add(PLACEHOLDER_TEXT);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * A null argument checks the current chapter.
     */
    @Override
    public boolean isPayableChapter(Y4ChapterInfo chapterInfo) {
        if (chapterInfo == null) {
            return isChapterPayable(bookInfo.getCurChapter().getChapterIndex());
        }
        return isChapterPayable(chapterInfo.getChapterIndex());
    }

    @Override
    public boolean isCurrentChapterPayable() {
        return isPayableChapter(bookInfo.getCurChapter());
    }

    @Override
    public boolean isPayPageShown() {
        return this.pageDelegate.isPageReadyState();
    }

    @Override
    public boolean isPayButtonTouched(RectF bound) {
        // The pay button responds only on a pay page of a loaded book without a completed
        // purchase.
        return this.pageDelegate.isCoverPageState(bound) && !purchaseCompleted && bookReady;
    }

    @Override
    public boolean isDownloadChapterAt() {
        // Uses the delegate's chapter at the current position, which in scroll mode can be a
        // neighbour chapter, unlike isCurrentChapterDownload.
        return String.valueOf(-11).equals(getCurrentChapter().getChapterType());
    }

    @Override
    public boolean isCurrentChapterDownload() {
        return String.valueOf(-11).equals(bookInfo.getCurChapter().getChapterType());
    }

    @Override
    public void onVoiceChapterChanged(String cid, int state) {

    }

    /**
     * Chapter types -7, -1 and -2 are the failure pages drawn by drawChapter; the paged delegate's
     * isFailPage uses this check.
     */
    @Override
    public boolean isFailChapterType() {
        String type = bookInfo.getCurChapter().getChapterType();
        if (!BookTypeUtils.isEmpty(type)) {
            int chapterType = Integer.parseInt(type);
            if (-7 == chapterType
                    || -1 == chapterType
                    || -2 == chapterType) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean isFailPageShown() {
        return this.pageDelegate.isFailPage();
    }

    @Override
    public void resetPageAnimation() {
        setChapterSwitching(false);
        applyScrollState(-1);
    }

    @Override
    public void onScrollDelta(int delta) {
        applyScrollState(delta);
    }

    /**
     * The scroll delegate moves its ring only for states 6 and 5, so the -1 passed by cancel and
     * reset leaves it in place, while the paged delegate advances its ring on every call.
     */
    private void applyScrollState(int scrollState) {
        pageDelegate.goToPage(scrollState);
    }

    @Override
    public void onPageLoadDirection(ReaderDirection direction) {
    }

    @Override
    public void onPrevPageTapOld() {
        // Turns auto-turn on with the current time and speed before asking the base class to turn
        // by 0.
        readSettings.getSettingsData().setAutoTurn(true);
        readSettings.getSettingsData()
                .setAutoTurnTime(BookTypeUtils.getCurrentTime());
        readSettings.getSettingsData().setAutoTurnSpeed(readSettings.getAutoTurnSpeed());
        turnByOffset(0);
    }

    @Override
    protected void onBookOpened() {
        refreshAfterBookOpen();
    }

    /**
     * Draws a non-content page such as pay, countdown, loading or failure: fills the render state
     * for the page type, falls back to the book name for titles, then queues the drawing on the
     * view thread.
     */
    private void drawSpecialPage(Constant.DrawType drawType, final Bitmap loadBitmap, Y4ChapterInfo chapterInfo,
                                 ReaderDirection direction, final boolean isFirstLoad, final boolean forceClear) {
        refreshProgress();
        if (readerRender != null) {
            renderState.setDrawType(drawType);
            setChapterTitle(chapterInfo.getName());
            // Catalog-fail pages, and no-network pages when the catalog is empty, have no chapter
            // to name, so the book name is used.
            if (drawType != Constant.DrawType.DRAW_CATALOG_FAIL_PAGE_TYPE
                    && (drawType != Constant.DrawType.DRAW_NO_NETWORK_PAGE_TYPE || !isCatalogEmpty())) {
                if (drawType == Constant.DrawType.DRAW_COUNT_DOWN_TYPE) {
                    renderState.setDay(bookInfo.getPrivilegeDay());
                    renderState.setHour(bookInfo.getPrivilegeHour());
                    renderState.setMinute(bookInfo.getPrivilegeMinute());
                    renderState.setSecond(bookInfo.getPrivilegeSecond());
                    renderState.setPrivilegePrice(bookInfo.getPrivilegePrice());
                    renderState.setDouPrice(bookInfo.getDouPrice());
                    LogUtils.i("ReaderRender",
                            "drawSpecialPage: \u5929=" + renderState.getDay() + ",\u5c0f\u65f6=" + renderState.getHour()
                            + ",\u5206\u949f=" + renderState.getMinute() + ",\u79d2=" + renderState.getSecond());
                }
            } else {
                renderState.setName(bookInfo.getBookName());
                renderState.setChapterName(bookInfo.getBookName());
            }
            if (TextUtils.isEmpty(renderState.getName())) {
                renderState.setName(bookInfo.getBookName());
                renderState.setChapterName(bookInfo.getBookName());
            }
            // A countdown is shown only for pay modes 1 and 2; any other pay mode is drawn as
            // loading.
            if (!String.valueOf(1).equals(chapterInfo.getPayMode()) && !String.valueOf(2).equals(chapterInfo.getPayMode())
                    && drawType == Constant.DrawType.DRAW_COUNT_DOWN_TYPE) {
                renderState.setDrawType(Constant.DrawType.DRAW_LOADING_TYPE);
            }
            if (isDiscountOnStepDirection(drawType, direction)) {
                onPageTurnStoped(bookInfo.getCurChapter().getCid());
            }
            final ReaderRender.ReaderRenderState state = readerRender.copyState(renderState);
            // Captured before initialDraw is cleared below so the queued runnable sees the value
            // at call time; during the first draw the bitmap is not cleared again, since
            // initBitmaps already did.
            final boolean isFirstDraw = initialDraw;
            pageView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (isViewAlive()) {
                        if (isFirstLoad) {
                            if (!isFirstDraw) {
                                setPageBitmap(loadBitmap);
                            }
                        } else if (forceClear) {
                            setPageBitmap(loadBitmap);
                        }
                        readerRender.drawPageInfo(loadBitmap, state);
                    }
                }
            });
            if (isFirstLoad) {
                initialDraw = false;
            }
        }
    }

    private boolean isDiscountOnStepDirection(Constant.DrawType drawType, ReaderDirection direction) {
        return drawType == Constant.DrawType.DRAW_DISCOUNT_TYPE && isStepDirection(direction);
    }

    private boolean isScrollStepDirection(ReaderDirection direction) {
        return readSettings.getTurnMode() == PageTurningMode.MODE_SCROLL.ordinal() && isStepDirection(direction);
    }

    /**
     * Scroll-mode delegate: keeps three bitmaps in a ring, each tagged with its chapter, vertical
     * offset and draw type, and moves through a chapter by page-height steps of deltaY.
     * pageHeights holds each chapter's height rounded up to whole pages, which canMoveX and
     * canMoveY use to decide whether a drag may cross chapters.
     */
    private class ScrollBitmapDelegate implements ReaderPageView {
        private CycleLinkedList<ReadPageBitmap> bitmapRing;
        /**
         * startOffset and endOffset bound the current chapter range set by setChapterRange;
         * chapterCid is that range's chapter as a numeric string.
         */
        private int startOffset = 0;
        private int endOffset;
        private int chapterIndexValue;
        private int[] pageHeights;
        private String chapterCid;
        Bitmap currentBitmap;

        public ScrollBitmapDelegate() {
            bitmapRing = new CycleLinkedList<>(3);
        }

        /**
         * Needs the pool to return at least three bitmaps. On OutOfMemoryError the ring is
         * cleared, a GC is requested and the activity is finished, leaving the ring empty.
         */
        @Override
        public void initBitmaps() {
            int bitmapWidth = readSettings.getBitmapWidth();
            int bitmapHeight = readSettings.getBitmapHeight();
            List<Bitmap> bitmaps = null;
            try {
                bitmaps = BitmapPoolManager.getInstance().createScrollBitmaps(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError ex) {
                if (bitmapRing != null) {
                    bitmapRing.clear();
                }
                System.gc();
                if (mContext instanceof Activity)
                    ((Activity) mContext).finish();
            }
            if (bitmaps != null) {
                List<ReadPageBitmap> readPageBitmaps = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    Bitmap bitmap = bitmaps.get(i);
                    readPageBitmaps.add(new ReadPageBitmap(bitmap));
                    if (initialDraw) {
                        setPageBitmap(bitmap);
                    }
                }
                bitmapRing.clear();
                bitmapRing.addAll(readPageBitmaps);
            }
        }

        /**
         * Only erases to transparent; unlike the paged delegate, no background is drawn here.
         */
        @Override
        public synchronized void setPageBitmap(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled() && readerRender != null) {
                bitmap.eraseColor(Color.TRANSPARENT);
            }
        }

        /**
         * Erases a cached bitmap from another chapter unless it is still on the visible side of
         * the boundary: for NEXT_CHAPTER bitmaps at or before endDeltaY are kept, for PREV_CHAPTER
         * those at or after it. E.g. NEXT_CHAPTER with endDeltaY 4000 keeps a bitmap at 3000 and
         * erases one at 5000.
         */
        private void clearOldBitmap(ReadPageBitmap readBitmap, ReaderDirection readDirection) {
            final int chapterIndex = bookInfo.getCurChapter().getChapterIndex();
            final int endDeltaY = bookInfo.getCurChapter().getEndDeltaY();
            LogUtils.d(TAG, "earseLastChapterBitmap chapterIndex:" + chapterIndex + " endDeltaY:" + endDeltaY
                    + " readBitmap.getChapterIndex():" + readBitmap.getChapterIndex() + " readBitmap.getPageIndex()" + readBitmap.getPageIndex());
            if ((chapterIndex != readBitmap.getChapterIndex())
                    && (readDirection != ReaderDirection.NEXT_CHAPTER || endDeltaY < readBitmap.getPageIndex())
                    && (readDirection != ReaderDirection.PREV_CHAPTER || endDeltaY > readBitmap.getPageIndex())) {
                setPageBitmap(readBitmap.getBitmap());
            }
        }

        @Override
        public void clearBitmaps() {
            bitmapRing.clear();
        }

        @Override
        public void resetViews() {
            clearBitmaps();
            initBitmaps();
        }

        @Override
        public Bitmap getNextPageBitmap() {
            ReadPageBitmap next = bitmapRing.getNext();
            return next != null ? next.getBitmap() : null;
        }

        @Override
        public Bitmap getPrevPageBitmap() {
            ReadPageBitmap prev = bitmapRing.getPrev();
            return prev != null ? prev.getBitmap() : null;
        }

        @Override
        public Bitmap getCurrentPageBitmap() {
            ReadPageBitmap current = bitmapRing.getCurrent();
            return current != null ? current.getBitmap() : null;
        }

        /**
         * Prefers the bitmaps the view is about to upload, falling back to the current ring bitmap
         * alone.
         */
        @Override
        public Bitmap[] getPageBitmaps() {
            Bitmap[] pageBitmaps = null;
            if (pageView != null) {
                pageBitmaps = pageView.getWillUploadTextureBitmap();
            }
            return pageBitmaps == null ? new Bitmap[]{getCurrentPageBitmap()} : pageBitmaps;
        }

        public Bitmap getLoadBitmap() {
            return this.currentBitmap;
        }

        private List<ReadPageBitmap> getBitmapList(ReaderDirection direction) {
            return direction == ReaderDirection.NEXT
                    || direction == ReaderDirection.NEXT_CHAPTER
                    || direction == ReaderDirection.REVERT_NEXT_CHAPTER
                    ? bitmapRing.nextBitmaps() : bitmapRing.prevBitmaps();
        }

        /**
         * 6 moves the ring forward and 5 back; any other value leaves it in place.
         */
        @Override
        public void goToPage(int scrollState) {
            if (scrollState == 6) {
                bitmapRing.next();
            } else if (scrollState == 5) {
                bitmapRing.prev();
            }
        }

        /**
         * Composes the current chapter as one tall column when needed, positions deltaY for the
         * direction, and draws the target bitmap plus background neighbours; special pages reset
         * offsets to one page. The retry counter is reset only when the whole path succeeds.
         */
        @Override
        public void startDraw(final ReaderDirection direction,
                              Constant.DrawType drawType,
                              boolean isNeedRepaginate) {
            Pair<ReadPageBitmap, List<ReadPageBitmap>> bitmaps = pickBitmapPair(direction);
            final ReadPageBitmap loadBitmap = bitmaps.first;
            final List<ReadPageBitmap> readBitmaps = bitmaps.second;
            ReadStatistics.getInstance().onPageLoad();
            if (isNeedRepaginate || drawType == Constant.DrawType.DRAW_PAGE_TYPE
                    || drawType == Constant.DrawType.DRAW_LOADING_TYPE
                    || drawType == Constant.DrawType.DRAW_PRE_READ_TYPE) {
                try {
                    if (bookInfo.getCurChapter() != null) {
                        // Page index stays 0 in scroll mode; position lives in deltaY.
                        bookInfo.getCurChapter().setPageIndex(0);
                    }
                    boolean needInvalidate = SdkPagingHelper.composeChapter(bookInfo, bookSession, shouldRepaginate(), isNeedRepaginate);
                    if (needInvalidate) {
                        // A true compose result tells the base class the book changed;
                        // repagination also invalidates catalog offsets.
                        onBookChanged();
                    }
                    setLastComposeResult(needInvalidate);
                    refreshCatalogOffsets(isNeedRepaginate);
                } catch (ComposeException e) {
                    LogUtils.e(TAG, e.toString());
                    reportComposeException(e);
                    // A failed compose drops the pending jump and hands off to the retry ladder
                    // without drawing.
                    resetCatalogPendingIndex();
                    handleComposeError(direction);
                    return;
                }
            }

            composeSucceeded = true;
            renderState.setPreRead(false);
            if (drawType == Constant.DrawType.DRAW_PAGE_TYPE || drawType == Constant.DrawType.DRAW_LOADING_TYPE
                    || drawType == Constant.DrawType.DRAW_PRE_READ_TYPE) {
                int chapterIndex = bookInfo.getCurChapter().getChapterIndex();
                DataObject.AthPaginateRetInfo paginateInfo = SdkPagingHelper.paginateChapter(bookSession.getHandle(), chapterIndex, 0);
                if (paginateInfo == null) {
                    handleComposeError(direction);
                    return;
                }

                // When the engine reports this fixed height, one page height is used instead.
                if (paginateInfo.pageSizeCol == 2.1474836E09F) {
                    paginateInfo.pageSizeCol = getPageHeight();
                }

                computeScrollOffsets(direction, paginateInfo);
                // Heights are recorded under the session's chapter index, rounded up to whole
                // pages.
                recordPageHeight(bookSession.getChapterIndex(), (int) paginateInfo.pageSizeCol);
                bookInfo.getCurChapter().setContentWidth((int) paginateInfo.pageSizeRow);
                bookInfo.getCurChapter().setContentHeight((int) paginateInfo.pageSizeCol);

                if (loadBitmap != null) {
                    drawScrollPage(direction, drawType, loadBitmap, readBitmaps);
                }
                notifyPageLoaded(direction);
                initialDraw = false;
            } else {
                onChapterSwitched(bookInfo.getCurChapter());
                if (direction == ReaderDirection.SPECIFIED || direction == ReaderDirection.SPECIFIED_NEXT || direction == ReaderDirection.SPECIFIED_PRE || direction == ReaderDirection.CURRENT) {
                    // Jumps and CURRENT reset the range to a single page because special pages are
                    // one page tall.
                    setChapterRange(bookInfo.getCurChapter().getCid(), 0, getPageHeight());
                }
                setDeltaY(0);
                setEndDeltaY(0);
                recordPageHeight(bookSession.getChapterIndex(), getPageHeight());
                bookInfo.getCurChapter().setContentWidth(getPageWidth());
                bookInfo.getCurChapter().setContentHeight(getPageHeight());
                LogUtils.d(TAG, "2---drawSpecialPage(DrawType drawType, Bitmap loadBitmap, Y4ChapterInfo chapterInfo)");
                if (loadBitmap != null) {
                    loadBitmap.setDrawType(drawType);
                    drawSpecialPage(drawType, loadBitmap.getBitmap(), bookInfo.getCurChapter(), direction, true, false);
                }
                notifyPageLoaded(direction);
            }
            if (isNeedRepaginate || drawType == Constant.DrawType.DRAW_PAGE_TYPE || drawType == Constant.DrawType.DRAW_LOADING_TYPE) {
                onPageComposed();
            }
            composeRetryCount = 0;
        }

        /**
         * Jumps redraw the current bitmap with no neighbours; turns take the first bitmap in the
         * direction's order as the target and the rest as neighbours.
         */
        private Pair<ReadPageBitmap, List<ReadPageBitmap>> pickBitmapPair(ReaderDirection direction) {
            ReadPageBitmap loadBitmap = null;
            List<ReadPageBitmap> readBitmaps = null;
            if (isStepDirection(direction)) {
                loadBitmap = bitmapRing.getCurrent();
            } else {
                List<ReadPageBitmap> bitmaps = getBitmapList(direction);
                if (bitmaps != null && !bitmaps.isEmpty()) {
                    loadBitmap = bitmaps.get(0);
                    readBitmaps = bitmaps.subList(1, bitmaps.size());
                }
            }
            return Pair.create(loadBitmap, readBitmaps);
        }

        /**
         * Draws the target bitmap synchronously only for jumps, chapter changes, or when deltaY
         * has moved past the drawn range (NEXT with endDeltaY below it, PREV_PAGE with endDeltaY
         * above it); neighbours are drawn on bitmapExecutor one page ahead or behind.
         */
        private void drawScrollPage(final ReaderDirection readDirection,
                                    final Constant.DrawType drawType,
                                    final ReadPageBitmap loadBitmap,
                                    final List<ReadPageBitmap> readBitmaps) {
            setChapterTitle(bookInfo.getCurChapter().getName());
            refreshProgress();
            if (!pageView.isGlRender()) {
                readerRender.prepareDraw(drawType);
            }
            renderState.setDrawType(drawType);
            setPageIndexBitmapHeight(-1);

            final ReaderRender.ReaderRenderState state = readerRender.copyState(renderState);
            if (isStepDirection(readDirection)
                    || isChapterDirection(readDirection)
                    || bookInfo.getCurChapter().getEndDeltaY() < bookInfo.getCurChapter().getDeltaY() && readDirection == ReaderDirection.NEXT
                    || bookInfo.getCurChapter().getEndDeltaY() > bookInfo.getCurChapter().getDeltaY() && readDirection == ReaderDirection.PREV_PAGE) {
                loadBitmap.setChapterName(bookInfo.getCurChapter().getName());
                int chapterIndex = bookInfo.getCurChapter().getChapterIndex();
                int curOffsetY = bookInfo.getCurChapter().getDeltaY();
                List<DataObject.AthObject> objects = buildAthObjects(chapterIndex, curOffsetY);
                drawBitmap(state, drawType, chapterIndex, curOffsetY,
                        loadBitmap, true, false, objects);
                notifyPageObjects(chapterIndex, curOffsetY, objects, false, bookInfo.getCurChapter());
            }
            final ReaderRender.ReaderRenderState chapterRenderState = readerRender.copyState(renderState);

            bitmapExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (readBitmaps != null) {
                        // Each neighbour bitmap is drawn at this one offset; e.g. deltaY 2400,
                        // page height 1200, NEXT gives 3600, and endDeltaY then records 3600.
                        int curOffsetY = readDirection == ReaderDirection.NEXT
                                || readDirection == ReaderDirection.NEXT_CHAPTER
                                || readDirection == ReaderDirection.REVERT_NEXT_CHAPTER
                                ? bookInfo.getCurChapter().getDeltaY() + getPageHeight()
                                : bookInfo.getCurChapter().getDeltaY() - getPageHeight();
                        // Going back from the top gives a negative offset, so no neighbour is
                        // drawn and endDeltaY stays put.
                        if (curOffsetY >= 0) {
                            if (pageView.isGlRender()) {
                                updateProgressDisplay(false, curOffsetY, chapterRenderState);
                            }
                            for (ReadPageBitmap readBitmap : readBitmaps) {
                                readBitmap.setChapterName(
                                        bookInfo.getCurChapter().getName());
                                int chapterIndex = bookInfo.getCurChapter().getChapterIndex();
                                List<DataObject.AthObject> objects = buildAthObjects(chapterIndex, curOffsetY);
                                drawBitmap(chapterRenderState, drawType, chapterIndex, curOffsetY, readBitmap, true, true, objects);
                                updatePageObjects(bookInfo.getCurChapter().getChapterIndex(), curOffsetY, objects, false, bookInfo.getCurChapter());
                            }
                            setEndDeltaY(curOffsetY);
                        }

                    }
                }
            });
        }

        /**
         * While a loading page is shown, turns report the chapter download finished and jumps
         * report the current chapter finished; otherwise the matching page-loaded callback fires.
         * The loading flag is cleared either way.
         */
        private void notifyPageLoaded(ReaderDirection direction) {
            if (loadingInProgress) {
                if (direction == ReaderDirection.NEXT
                        || direction == ReaderDirection.NEXT_CHAPTER
                        || direction == ReaderDirection.PREV_CHAPTER
                        || direction == ReaderDirection.PREV_PAGE
                        || direction == ReaderDirection.REVERT_NEXT_CHAPTER
                        || direction == ReaderDirection.REVERT_PREV_CHAPTER) {
                    pageView.onChapterDownloadEnd();
                } else {
                    pageView.onCurrentChapterDownloadEnd();
                }
            } else {
                if (direction == ReaderDirection.NEXT
                        || direction == ReaderDirection.NEXT_CHAPTER
                        || direction == ReaderDirection.REVERT_NEXT_CHAPTER) {
                    pageView.onNextPageLoaded(false);
                } else if (direction == ReaderDirection.PREV_CHAPTER
                        || direction == ReaderDirection.PREV_PAGE
                        || direction == ReaderDirection.REVERT_PREV_CHAPTER) {
                    pageView.onPrevPageLoaded(false);
                } else if (direction == ReaderDirection.CURRENT
                        || direction == ReaderDirection.SPECIFIED
                        || direction == ReaderDirection.SPECIFIED_NEXT
                        || direction == ReaderDirection.SPECIFIED_PRE) {
                    pageView.onCurrentPageLoaded();
                }
            }
            loadingInProgress = false;
        }

        /**
         * Computes page-aligned offsets and sets deltaY and endDeltaY for the direction. For a
         * 5000-high chapter and 1200 pages, the last page starts at 1200*(4999/1200) = 4800, the
         * second-last at 3600 and the second at 1200.
         */
        private void computeScrollOffsets(ReaderDirection readDirection, DataObject.AthPaginateRetInfo paginateInfo) {
            int lastChapterMaxHeightOffset = bookInfo.getLastCurChapter() == null ? 0
                    : ((bookInfo.getLastCurChapter().getContentHeight() - 1) / getPageHeight()) * getPageHeight();
            int lastPageOffset = getPageHeight() * (((int) paginateInfo.pageSizeCol - 1) / getPageHeight());
            int secondLastPageOffset = getPageHeight() * (((int) paginateInfo.pageSizeCol - 1) / getPageHeight() - 1);
            int secondPageOffset = paginateInfo.pageSizeCol > getPageHeight() ? getPageHeight() : 0;

            // A revert into the previous chapter after being on that chapter's last page lands on
            // its second-last page; for a chapter one page tall this is negative and setDeltaY
            // clamps it to 0.
            if (bookInfo.getLastCurChapter() != null && bookInfo.getLastCurChapter().getDeltaY() == lastChapterMaxHeightOffset && readDirection == ReaderDirection.REVERT_PREV_CHAPTER) {
                setDeltaY(secondLastPageOffset);
                setEndDeltaY(secondLastPageOffset - getPageHeight());
            } else if (readDirection == ReaderDirection.PREV_CHAPTER || readDirection == ReaderDirection.REVERT_PREV_CHAPTER) {
                setDeltaY(lastPageOffset);
                setEndDeltaY(lastPageOffset - getPageHeight());
            } else if (bookInfo.getLastCurChapter() != null && bookInfo.getLastCurChapter().getDeltaY() == 0 && readDirection == ReaderDirection.REVERT_NEXT_CHAPTER) {
                setDeltaY(secondPageOffset);
                setEndDeltaY(getPageHeight() + secondPageOffset);
            } else if (readDirection == ReaderDirection.NEXT_CHAPTER || readDirection == ReaderDirection.REVERT_NEXT_CHAPTER) {
                setDeltaY(0);
                setEndDeltaY(getPageHeight());
            } else if (readDirection == ReaderDirection.CURRENT) {
                // CURRENT restores the bookmark offset rounded down to a page start, with
                // negatives clamped to 0; deltaY is set directly, so no new bookmark save is
                // queued.
                int firstOffset = SdkPagingHelper.getOffsetByBookmark(bookSession.getHandle(), bookSession.getBookmark(), (int) paginateInfo.pageSizeCol)
                        / getPageHeight() * getPageHeight();
                int curOffsetY = firstOffset >= 0 ? firstOffset : 0;
                bookInfo.getCurChapter().setDeltaY(curOffsetY);
                setEndDeltaY(curOffsetY);
                setChapterRange(bookInfo.getCurChapter().getCid(), curOffsetY, (int) paginateInfo.pageSizeCol);
            } else if (isSpecifiedDirection(readDirection)) {
                // Jumps use the pending catalog entry's offset when known, otherwise the top of
                // the chapter.
                int pendingOffset = getPendingCatalogOffset();
                if (pendingOffset >= 0) {
                    setDeltaY(pendingOffset);
                    setEndDeltaY(pendingOffset);
                    setChapterRange(bookInfo.getCurChapter().getCid(), pendingOffset, (int) paginateInfo.pageSizeCol);
                } else {
                    setDeltaY(0);
                    setEndDeltaY(0);
                    setChapterRange(bookInfo.getCurChapter().getCid(), 0, (int) paginateInfo.pageSizeCol);
                }
            }
        }

        @Override
        public void handleSelectionScroll(int selectionScrollState, boolean isPop, Constant.DrawType drawType, boolean isScrollTo) {
            if (selectionScrollState == 6) {
                scrollForward(isPop);
            } else if (selectionScrollState == 5) {
                scrollBackward(isPop);
            }
        }

        /**
         * A two-page gesture after a previous chapter that fits one page needs two chapters ahead;
         * otherwise one is enough.
         */
        private boolean hasNextScrollPage(int pageScrollStep) {
            if (pageScrollStep == 1) {
                return hasNextChapter(1);
            } else if (pageScrollStep == 2) {
                if (bookInfo.getLastCurChapter() != null
                        && (bookInfo.getLastCurChapter().getContentHeight() <= getPageHeight())
                        && bookInfo.getLastCurChapter().getContentHeight() > 0) {
                    return hasNextChapter(2);
                } else {
                    return hasNextChapter(1);
                }
            }

            return false;
        }

        /**
         * Scrolls one page, or two with a gesture. Within the chapter it moves deltaY and draws
         * NEXT; across chapters it erases other-chapter bitmaps on the view thread and loads the
         * next chapter; at the end of the book it tells the view no next page exists.
         */
        public void scrollForward(boolean hasGesture) {
            int pageScrollStep = hasGesture ? 2 : 1;
            boolean isCurrentChapter = !isFlipMode();
            if (canScrollPages(pageScrollStep) && isCurrentChapter) {
                resetCatalogPendingIndex();
                // The snapshot of the chapter before moving lets computeScrollOffsets and the
                // revert checks compare against where reading was.
                saveLastChapter();
                int curOffsetY = bookInfo.getCurChapter().getDeltaY();
                setDeltaY(pageScrollStep * getPageHeight() + curOffsetY);
                startDraw(ReaderDirection.NEXT, Constant.DrawType.DRAW_PAGE_TYPE, false);
            } else if (hasNextChapter(1) && isCurrentChapter) {
                resetCatalogPendingIndex();
                final Pair<ReadPageBitmap, List<ReadPageBitmap>> bitmaps = pickBitmapPair(ReaderDirection.NEXT_CHAPTER);
                final ReadPageBitmap readBitmap = bitmaps.first;
                final List<ReadPageBitmap> readBitmaps = bitmaps.second;
                if (readBitmap != null && readBitmaps != null) {
                    pageView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAlive()) {
                                clearOldBitmap(readBitmap, ReaderDirection.NEXT_CHAPTER);
                                for (ReadPageBitmap pageBitmap : readBitmaps) {
                                    clearOldBitmap(pageBitmap, ReaderDirection.NEXT_CHAPTER);
                                }
                                pageView.setTextureChange(true);
                            }
                        }
                    });
                }
                setChapterSwitching(true);
                // When a two-page gesture leaves a one-page previous chapter, the skip covers two
                // chapters if they exist, otherwise one as a revert.
                if (hasGesture && bookInfo.getLastCurChapter() != null
                        && (bookInfo.getLastCurChapter().getContentHeight() <= getPageHeight())
                        && bookInfo.getLastCurChapter().getContentHeight() > 0) {
                    if (bookSession.getChapterIndex() + 2 < bookInfo.getChapterCount()) {
                        scrollToPage(2, ReaderDirection.NEXT_CHAPTER);
                    } else {
                        scrollToPage(1, ReaderDirection.REVERT_NEXT_CHAPTER);
                    }
                } else {
                    scrollToPage(1, hasGesture ? ReaderDirection.REVERT_NEXT_CHAPTER : ReaderDirection.NEXT_CHAPTER);
                }
            } else {
                // No content was composed, so cancelling this turn must not undo anything.
                composeSucceeded = false;
                pageView.setNeedInvalidate(false);
                pageView.onNextPageLoaded(true);
                if (isCatalogPending() && isCurrentChapter) {
                    onNextChapter(false);
                } else {
                    mReadDataListener.onLoadingCatalog();
                }
            }
        }

        /**
         * Mirror of scrollForward: moves deltaY back by one or two pages, or loads an earlier
         * chapter, or reports the start of the book.
         */
        public void scrollBackward(boolean hasGesture) {
            int pageScrollStep = hasGesture ? 2 : 1;
            boolean isCurrentChapter = !isFlipMode();
            if (canScrollBackPages(pageScrollStep) && isCurrentChapter) {
                resetCatalogPendingIndex();
                saveLastChapter();
                setDeltaY(bookInfo.getCurChapter().getDeltaY() - pageScrollStep * getPageHeight());
                startDraw(ReaderDirection.PREV_PAGE, Constant.DrawType.DRAW_PAGE_TYPE, false);
            } else if (hasPrevChapter(1) && isCurrentChapter) {
                resetCatalogPendingIndex();
                setChapterSwitching(true);
                final Pair<ReadPageBitmap, List<ReadPageBitmap>> bitmaps = pickBitmapPair(ReaderDirection.PREV_CHAPTER);
                final ReadPageBitmap readBitmap = bitmaps.first;
                final List<ReadPageBitmap> readBitmaps = bitmaps.second;
                if (readBitmap != null && readBitmaps != null) {
                    pageView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAlive()) {
                                clearOldBitmap(readBitmap, ReaderDirection.PREV_CHAPTER);
                                for (ReadPageBitmap pageBitmap : readBitmaps) {
                                    clearOldBitmap(pageBitmap, ReaderDirection.PREV_CHAPTER);
                                }
                                pageView.setTextureChange(true);
                            }
                        }
                    });
                }

                // A two-page gesture after a one-page chapter skips two chapters back when chapter
                // index minus 2 is still valid, otherwise one as a revert.
                if (hasGesture && bookInfo.getLastCurChapter() != null
                        && (bookInfo.getLastCurChapter().getContentHeight() <= getPageHeight())
                        && bookInfo.getLastCurChapter().getContentHeight() > 0) {
                    if (bookSession.getChapterIndex() - 2 >= 0) {
                        turnPageBy(2, ReaderDirection.PREV_CHAPTER);
                    } else {
                        turnPageBy(1, ReaderDirection.REVERT_PREV_CHAPTER);
                    }
                } else {
                    turnPageBy(1, hasGesture ? ReaderDirection.REVERT_PREV_CHAPTER : ReaderDirection.PREV_CHAPTER);
                }
            } else {
                composeSucceeded = false;
                pageView.setNeedInvalidate(false);
                pageView.onPrevPageLoaded(true);
                if (isCatalogPending() && isCurrentChapter) {
                    mReadDataListener.onNoMorePreChapter(false);
                } else {
                    mReadDataListener.onLoadingCatalog();
                }
            }
        }

        @Override
        public void turnPrevPage() {
        }

        @Override
        public void turnNextPage() {
        }

        @Override
        public boolean hasNextPage() {
            Y4ChapterInfo chapterInfo = bookInfo.getCurChapter();
            // A read-head chapter reports no next page; otherwise another page exists while one
            // page below deltaY is still inside the content.
            return !chapterInfo.getReadHead() && (chapterInfo.getDeltaY() + getPageHeight()) < chapterInfo.getContentHeight();
        }

        private boolean canScrollPages(int pageScrollStep) {
            // E.g. deltaY 2400, page 1200, step 2 and content 5000: 4800 < 5000, so the gesture
            // can stay in the chapter.
            return (bookInfo.getCurChapter().getDeltaY() + getPageHeight() * pageScrollStep) < bookInfo.getCurChapter().getContentHeight();
        }

        @Override
        public boolean hasPrevPage() {
            return (bookInfo.getCurChapter().getDeltaY() - getPageHeight()) >= 0;
        }

        private boolean canScrollBackPages(int pageScrollStep) {
            return (bookInfo.getCurChapter().getDeltaY() - getPageHeight() * pageScrollStep) >= 0;
        }

        @Override
        public boolean isBookmarked() {
            return false;
        }

        @Override
        public boolean isLoadingPageState() {
            return loadingInProgress;
        }

        /**
         * Negative offsets clamp to 0; every change queues a bookmark save.
         */
        private void setDeltaY(int deltaY) {
            deltaY = deltaY < 0 ? 0 : deltaY;
            bookInfo.getCurChapter().setDeltaY(deltaY);
            saveBookmarkPosition();
        }

        private void setEndDeltaY(int endDeltaY) {
            bookInfo.getCurChapter().setEndDeltaY(endDeltaY);
        }

        /**
         * The runnable reads the chapter's index, page and offset when it runs, not when queued,
         * so the latest position is saved; it holds the session lock and skips a closed handle.
         */
        @Override
        public void saveBookmarkPosition() {
            bookmarkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (bookSession) {
                        if (bookSession.getHandle() != 0) {
                            bookSession.setBookmark(SdkPagingHelper.createBookmark(bookSession.getHandle(),
                                    bookInfo.getCurChapter().getChapterIndex(),
                                    bookInfo.getCurChapter().getPageIndex(), bookInfo.getCurChapter().getDeltaY()));
                        }
                    }
                }
            });
        }

        /**
         * Builds a bookmark for the visible position by shifting deltaY by the on-screen offset in
         * the last scroll direction, and stores it in the session. E.g. offset 340, top padding
         * 40, page 1200: scrolling next gives (1200-300)-1200 = -300, scrolling back gives +900.
         */
        @Override
        public DataObject.AthBookmark getBookmark() {
            String cid = bookInfo.getCurChapter().getCid();
            if (TextUtils.isEmpty(cid) || "null".equals(cid)) {
                return null;
            }
            float curAthObjectY = (pageView.getOffset()) - readSettings.getTopPadding();

            float offsetY = 0;
            if (pageView.getLastScrollDirection() == ReadView.DIRECTION_PREV) {
                offsetY = curAthObjectY < 0 ? Math.abs(pageView.getOffset())
                        : getPageHeight() - curAthObjectY;
            } else if (pageView.getLastScrollDirection() == ReadView.DIRECTION_NEXT) {
                offsetY = (curAthObjectY < 0 ? Math.abs(pageView.getOffset())
                        : getPageHeight() - curAthObjectY) - getPageHeight();
            }

            float targetY = (int) offsetY + bookInfo.getCurChapter().getDeltaY();
            DataObject.AthBookmark bookmark = SdkPagingHelper.createBookmark(
                    bookSession.getHandle(),
                    bookInfo.getCurChapter().getChapterIndex(),
                    bookInfo.getCurChapter().getPageIndex(),
                    (int) targetY);
            bookSession.setBookmark(bookmark);
            return bookmark;
        }

        /**
         * Lets a drag move past the chapter start when the summed rounded heights of all earlier
         * chapters plus startOffset are below dx, or both are 0; an unmeasured earlier chapter
         * (height 0) blocks it. On success the range is reset to the whole chapter.
         */
        @Override
        public boolean canMoveX(float dx) {
            if (pageHeights == null && !initPageHeights()) {
                return true;
            }
            if (isFlipMode()) {
                return true;
            }
            int height = 0;
            for (int i = 0; i <= chapterIndexValue - 1; i++) {
                if (pageHeights[i] == 0) {
                    return false;
                }
                height += pageHeights[i];
            }

            height += startOffset;
            if (height < dx || (height == dx && dx == 0)) {
                setChapterRange(bookInfo.getCurChapter().getCid(), 0, bookInfo.getCurChapter().getContentHeight());
                return true;
            }

            return false;
        }

        /**
         * Sums rounded heights of later chapters plus what remains of this one, then allows a
         * negative dy whose size exceeds a non-negative total, or a zero total with zero dy. E.g.
         * endOffset 5000, startOffset 2400, page 1200: remaining is 6000-2400-1200 = 2400.
         */
        @Override
        public boolean canMoveY(float dy) {
            if (pageHeights == null && !initPageHeights()) {
                return true;
            }
            if (isFlipMode()) {
                return true;
            }
            int height = 0;
            for (int i = pageHeights.length - 1; i > chapterIndexValue; i--) {
                if (pageHeights[i] == 0) {
                    return false;
                }
                height += pageHeights[i];
            }

            // Rounds endOffset up to whole pages and subtracts the current page start and the page
            // on screen.
            int nextHeight = ((endOffset - 1) / getPageHeight() + 1) * getPageHeight() - startOffset - getPageHeight();
            height += nextHeight;
            if ((dy < 0 && height >= 0 && height < Math.abs(dy)) || (height == dy && dy == 0)) {
                // On success the range is narrowed to the last page of the chapter.
                int lastPageOffset = ((bookInfo.getCurChapter().getContentHeight() - 1) / getPageHeight()) * getPageHeight();
                setChapterRange(bookInfo.getCurChapter().getCid(), lastPageOffset, bookInfo.getCurChapter().getContentHeight());
                return true;
            }
            return false;
        }

        /**
         * Reads the chapter index from chapterCid and allocates the height array once per
         * delegate, sized to the chapter count at that moment; returns false for an empty cid, a
         * negative index or a book with no chapters.
         */
        private boolean initPageHeights() {
            if (TextUtils.isEmpty(chapterCid) || bookInfo == null) {
                return false;
            }
            int chapterIndex = Integer.parseInt(chapterCid);
            if (chapterIndex < 0) {
                return false;
            }
            chapterIndexValue = chapterIndex;
            if (bookInfo.getChapterCount() == 0) {
                return false;
            }
            if (pageHeights == null) {
                pageHeights = new int[bookInfo.getChapterCount()];
            }

            return true;
        }

        public void setChapterRange(String cid, int start, int end) {
            chapterCid = cid;
            startOffset = start;
            endOffset = end;
            if (!isCatalogEmpty()) {
                initPageHeights();
            }
        }

        /**
         * Rounds the height up to whole pages, e.g. 5000 with 1200 pages gives 6000 and 1 gives
         * 1200; indexes outside the array are ignored.
         */
        private void recordPageHeight(int chapterIndex, int pageSizeCol) {
            if (pageHeights != null && pageHeights.length > chapterIndex) {
                int count = (pageSizeCol - 1) / getPageHeight() + 1;
                int pageHeight = count * getPageHeight();
                pageHeights[chapterIndex] = pageHeight;
            }
        }

        @Override
        public void setPageOffset(int dx, int dy) {
            // The engine receives dy first and dx second, with dx reduced by the top padding and
            // title height.
            engine.setTouchPoint(dy, dx - readSettings.getTopPadding() - readSettings.getTitleHeight());
        }

        /**
         * Loads the chapter nextPage ahead when any next chapter exists; a single non-revert step
         * snapshots the current chapter first.
         */
        @Override
        public void scrollToPage(int nextPage, ReaderDirection direction) {
            if (hasNextChapter(1)) {
                if (nextPage == 1
                        && direction != ReaderDirection.REVERT_NEXT_CHAPTER) {
                    saveLastChapter();
                }
                int nextPageId = bookSession.getChapterIndex() + nextPage;

                // A target height that is unknown (0) or at most one page is recorded as exactly
                // one page so drag limits can count it.
                if (pageHeights != null
                        && pageHeights.length > nextPageId
                        && pageHeights[nextPageId] <= getPageHeight()) {
                    recordPageHeight(nextPageId, getPageHeight());
                }
                loadChapterInternal(nextPageId, direction, false);
            } else {
                onNextChapter(false);
            }
        }

        /**
         * Loads the chapter prePage back; a target below 0 does nothing, and with no earlier
         * chapter the listener is told.
         */
        @Override
        public void turnPageBy(int prePage, ReaderDirection direction) {
            if (hasPrevChapter(1)) {
                if (prePage == 1
                        && direction != ReaderDirection.REVERT_PREV_CHAPTER) {
                    saveLastChapter();
                }
                int prePageId = bookSession.getChapterIndex() - prePage;
                if (prePageId > -1) {
                    if (pageHeights != null
                            && pageHeights.length > prePageId
                            && pageHeights[prePageId] <= getPageHeight()) {
                        recordPageHeight(prePageId, getPageHeight());
                    }
                    loadChapterInternal(prePageId, direction, false);
                }
            } else {
                mReadDataListener.onNoMorePreChapter(false);
            }
        }

        /**
         * Stores a new object rather than the current chapter, since the current one is refilled
         * when the chapter changes.
         */
        private void saveLastChapter() {
            Y4ChapterInfo lastChapter = new Y4ChapterInfo();
            lastChapter.setCid(bookInfo.getCurChapter().getCid());
            lastChapter.setContentHeight(bookInfo.getCurChapter().getContentHeight());
            lastChapter.setDeltaY(bookInfo.getCurChapter().getDeltaY());
            lastChapter.setName(bookInfo.getCurChapter().getName());
            lastChapter.setDiscountPrice(bookInfo.getCurChapter().getDiscountPrice());
            lastChapter.setOriginalPrice(bookInfo.getCurChapter().getOriginalPrice());
            lastChapter.setChapterType(bookInfo.getCurChapter().getChapterType());
            bookInfo.setLastCurChapter(lastChapter);
        }

        @Override
        public Y4ChapterInfo getCurrentChapter() {
            return getCurrentChapterAt(null);
        }

        @Override
        public Y4ChapterInfo getChapterAtPoint(RectF pointRect) {
            return getCurrentChapterAt(pointRect);
        }

        /**
         * Decides which chapter a point on screen belongs to while scrolling. Mid-chapter, or a
         * multi-page chapter's last page scrolling forward or first page scrolling back, gives the
         * current chapter; otherwise the point's vertical centre (the pay button when null) is
         * compared with the scroll distance modulo page height.
         */
        public Y4ChapterInfo getCurrentChapterAt(RectF pointRect) {
            Y4ChapterInfo chapterInfo = null;
            if ((bookInfo.getCurChapter().getDeltaY() + getPageHeight() < bookInfo.getCurChapter().getContentHeight())
                    && bookInfo.getCurChapter().getDeltaY() >= getPageHeight()) {
                chapterInfo = bookInfo.getCurChapter();
            } else if (bookInfo.getCurChapter().getContentHeight() - bookInfo.getCurChapter().getDeltaY() <= getPageHeight()
                    && bookInfo.getCurChapter().getContentHeight() != getPageHeight() && bookInfo.getCurChapter().getContentHeight() != 0
                    && pageView.getLastScrollDirection() == ReadView.DIRECTION_NEXT) {
                chapterInfo = bookInfo.getCurChapter();
            } else if (bookInfo.getCurChapter().getDeltaY() == 0 && bookInfo.getCurChapter().getContentHeight() != getPageHeight()
                    && bookInfo.getCurChapter().getContentHeight() != 0
                    && pageView.getLastScrollDirection() == ReadView.DIRECTION_PREV) {
                chapterInfo = bookInfo.getCurChapter();
            } else {
                RectF purchase = pointRect;
                if (purchase == null) {
                    purchase = renderState.getButtonRect("pay_button_key");
                }
                // E.g. a button from 800 to 900 gives 850; with page 1200 and scrolling next, a
                // distance remainder of 200 is below 1200-850 = 350 and gives the current chapter,
                // while 500 gives the previous one.
                int offset = (int) ((purchase.bottom - purchase.top) / 2 + purchase.top);
                float distY = pageView.getDistance() % getPageHeight();
                if (pageView.getLastScrollDirection() == ReadView.DIRECTION_NEXT) {
                    chapterInfo = (distY > 0 && distY < (getPageHeight() - offset)) ? bookInfo.getCurChapter() :
                            (distY > (getPageHeight() - offset) ? (isCatalogEmpty() ? bookInfo.getCurChapter() : getPrevChapter()) :
                                    (distY <= 0 && distY > -offset) ? (isCatalogEmpty() ? bookInfo.getCurChapter() : getPrevChapter())
                                            : bookInfo.getCurChapter());

                } else if (pageView.getLastScrollDirection() == ReadView.DIRECTION_PREV) {
                    chapterInfo = (distY > 0 && distY < (getPageHeight() - offset)) ? (isCatalogEmpty() ? bookInfo.getCurChapter() : getNextChapter()) :
                            (distY > (getPageHeight() - offset) ? bookInfo.getCurChapter() :
                                    (distY <= 0 && distY > -offset) ? bookInfo.getCurChapter()
                                            : (isCatalogEmpty() ? bookInfo.getCurChapter() : getNextChapter()));
                } else {
                    chapterInfo = bookInfo.getCurChapter();
                }
            }
            return chapterInfo;
        }

        private Y4ChapterInfo getPrevChapter() {
            return getAdjacentChapter(false);
        }

        private Y4ChapterInfo getNextChapter() {
            return getAdjacentChapter(true);
        }

        /**
         * Builds a fresh chapter info for the neighbour; out-of-range neighbours return the
         * current chapter. Type and prices come from the cached next chapter or last-chapter
         * snapshot when its cid matches, otherwise an undownloaded neighbour is marked -7.
         */
        private Y4ChapterInfo getAdjacentChapter(boolean isNext) {
            Y4ChapterInfo chapterInfo;

            int cid = isNext ?
                    bookInfo.getCurChapter().getChapterIndex() + 1 :
                    bookInfo.getCurChapter().getChapterIndex() - 1;
            if (cid < 0 || cid >= bookInfo.getChapterCount()) {
                chapterInfo = bookInfo.getCurChapter();
            } else {
                chapterInfo = new Y4ChapterInfo();
                fillChapterInfo(chapterInfo, cid);
                Y4ChapterInfo cacheInfo = isNext ?
                        bookInfo.getNextChapter() :
                        bookInfo.getLastCurChapter();
                if (cacheInfo != null && TextUtils.equals(chapterInfo.getCid(), cacheInfo.getCid())) {
                    chapterInfo.setChapterType(cacheInfo.getChapterType());
                    chapterInfo.setDiscountPrice(cacheInfo.getDiscountPrice());
                    chapterInfo.setOriginalPrice(cacheInfo.getOriginalPrice());
                } else if (!ChapterFiles.isChapterDownloaded(bookInfo.getUserID(), bookInfo.getBookID(), cid)) {
                    chapterInfo.setChapterType(String.valueOf(-7));
                }
            }
            return chapterInfo;
        }

        @Override
        public boolean isFailPage() {
            String type = getCurrentChapter().getChapterType();
            if (!BookTypeUtils.isEmpty(type)) {
                int chapterType = Integer.parseInt(type);
                if (-7 == chapterType
                        || -1 == chapterType
                        || -2 == chapterType) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public boolean isPageReadyState() {
            return isPayable(null);
        }

        @Override
        public boolean isCoverPageState(RectF point) {
            return isPayable(point);
        }

        /**
         * Checks the chapter under the point (or the pay button) rather than the session's
         * chapter.
         */
        private boolean isPayable(RectF point) {
            final Y4ChapterInfo chapterInfo = getChapterAtPoint(point);
            return isChapterPayable(chapterInfo.getChapterIndex());
        }

        /**
         * Redraws every ring bitmap that holds a content page at its recorded chapter and offset;
         * bitmaps without a position, recycled or holding special pages are skipped, then the view
         * is asked to redraw.
         */
        @Override
        public void loadChapter(Y4ChapterInfo chapterInfo) {
            for (final ReadPageBitmap bitmap : bitmapRing) {
                final int chapterIndex = bitmap.getChapterIndex();
                final int curOffsetY = bitmap.getPageIndex();
                String chapterName = bitmap.getChapterName();
                final Constant.DrawType drawType = bitmap.getDrawType();
                final Bitmap curBitmap = bitmap.getBitmap();
                if (TextUtils.isEmpty(chapterName)) {
                    chapterName = bookInfo.getBookName();
                }
                setChapterTitle(chapterName);
                final ReaderRender.ReaderRenderState state = readerRender.copyState(renderState);
                if (curBitmap != null && !curBitmap.isRecycled()
                        && curOffsetY != -1
                        && chapterIndex != -1
                        && drawType == Constant.DrawType.DRAW_PAGE_TYPE) {
                    final List<DataObject.AthObject> objects = buildAthObjects(chapterIndex, curOffsetY);
                    drawBitmap(state, Constant.DrawType.DRAW_PAGE_TYPE,
                            chapterIndex, curOffsetY, bitmap, false, false, objects);

                    notifyPageObjects(chapterIndex, curOffsetY, objects, false, chapterInfo);
                }
            }
            if (pageView != null) {
                pageView.requestRedraw();
            }
        }

        /**
         * With shouldFetchData the bitmap is tagged with the new chapter, offset and type before
         * drawing; without it the bitmap's own recorded position is redrawn. Synchronized because
         * it is called from the UI thread and bitmapExecutor.
         */
        private synchronized void drawBitmap(final ReaderRender.ReaderRenderState pageDrawInfo,
                                             final Constant.DrawType drawType,
                                             int chapterIndex,
                                             int offsetY,
                                             final ReadPageBitmap readBitmap,
                                             boolean shouldFetchData,
                                             boolean shouldInvalidate, final List<DataObject.AthObject> objects) {
            if (shouldFetchData) {
                readBitmap.setPageIndex(offsetY);
                readBitmap.setChapterIndex(chapterIndex);
                readBitmap.setDrawType(drawType);
            } else {
                chapterIndex = readBitmap.getChapterIndex();
                offsetY = readBitmap.getPageIndex();
            }
            final Bitmap curBitmap = readBitmap.getBitmap();
            // Handle, page index, horizontal offset and page height are captured now so queued
            // work draws with the values of this call.
            final long sessionHandle = bookSession.getHandle();
            final int root = bookInfo.getCurChapter().getPageIndex();
            final int contentWidth = bookInfo.getCurChapter().getDeltaX();
            final int contentHeight = getPageHeight();
            final boolean isFirstDraw = initialDraw;
            if (pageView.isGlRender()) {
                final int curChapterIndex = chapterIndex;
                final int curOffsetY = offsetY;
                // Neighbour draws go to the scroll event queue; the target draw uses the normal
                // queue and flags another texture upload for content pages.
                if (shouldInvalidate) {
                    pageView.queueScrollEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAlive()) {
                                drawScrollBitmap(drawType, isFirstDraw, curBitmap, sessionHandle, curChapterIndex, root, contentWidth, contentHeight, curOffsetY, true);
                                readerRender.drawPageInfo(curBitmap, pageDrawInfo);
                                drawPageObjects(objects, curOffsetY, curBitmap);
                            }
                        }
                    });
                } else {
                    pageView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAlive()) {
                                LogUtils.d(TAG, "-----------------------在gl线程中开始渲染bitmap");
                                drawScrollBitmap(drawType, isFirstDraw, curBitmap, sessionHandle, curChapterIndex, root, contentWidth, contentHeight, curOffsetY, false);
                                readerRender.drawPageInfo(curBitmap, pageDrawInfo);
                                drawPageObjects(objects, curOffsetY, curBitmap);
                                if (drawType == Constant.DrawType.DRAW_PAGE_TYPE) {
                                    pageView.setNeedUploadAnotherTexture(true);
                                }
                            }
                        }
                    });
                    initialDraw = false;
                }
            } else {
                drawScrollBitmap(drawType, isFirstDraw, curBitmap, sessionHandle, chapterIndex, root, contentWidth, contentHeight, offsetY, true);
                drawPageObjects(objects, offsetY, curBitmap);
                // Only target draws end the first-draw phase; neighbour draws leave initialDraw
                // unchanged.
                if (!shouldInvalidate) {
                    initialDraw = false;
                }
            }
        }

        /**
         * Finds the ring bitmap whose offset matches the bookmark offset rounded down to a page
         * start; the bitmap's chapter is not compared, and null comes back when none matches.
         */
        @Override
        public Bitmap getChapterCover(Y4ChapterInfo chapterInfo) {
            if (bitmapRing == null || chapterInfo == null) {
                return null;
            }
            int offset = SdkPagingHelper.getOffsetByBookmark(
                    bookSession.getHandle(),
                    bookSession.getBookmark(),
                    chapterInfo.getContentHeight()) / getPageHeight() * getPageHeight();
            if (offset < 0) offset = 0;
            for (ReadPageBitmap readBitmap : bitmapRing) {
                if (offset == readBitmap.getPageIndex()) {
                    return readBitmap.getBitmap();
                }
            }
            return null;
        }

        /**
         * Converts a page number to an offset, e.g. page 3 with 1200 pages is 3600, and draws
         * there only when it lies inside the chapter content.
         */
        @Override
        public void setPageMode(int pageIndex) {
            final Y4ChapterInfo chapterInfo = bookInfo.getCurChapter();
            int offsetY = getPageHeight() * pageIndex;
            if (chapterInfo != null && offsetY >= 0 && offsetY < chapterInfo.getContentHeight()) {
                bookInfo.getCurChapter().setDeltaY(offsetY);
                setEndDeltaY(offsetY);
                setChapterRange(bookInfo.getCurChapter().getCid(), offsetY, chapterInfo.getContentHeight());
                startDraw(ReaderDirection.SPECIFIED, Constant.DrawType.DRAW_PAGE_TYPE, false);
                readStateListener.onLoadPageEnd("normal");
            }
        }

        /**
         * A chapter shorter than one page counts as 0 pages and exactly one page as 1; otherwise
         * heights round up, e.g. 5000 with 1200 pages gives 5.
         */
        @Override
        public int getChapterPageCount() {
            int pageHeight = getPageHeight();
            int contentHeight = bookInfo.getCurChapter().getContentHeight();
            if (contentHeight < pageHeight) {
                return 0;
            }
            return contentHeight == pageHeight ? 1 : (contentHeight - 1) / pageHeight + 1;
        }

        @Override
        public int getCurrentPageIndex() {
            return getPageCountFor(bookInfo.getCurChapter().getDeltaY());
        }

        @Override
        public int getPageCountFor(int deltaY) {
            // Floor division gives the page number of an offset, e.g. 3600 with 1200 pages gives
            // 3.
            return deltaY / getPageHeight();
        }

        @Override
        public boolean setLandscape(boolean isLandscape) {
            // Returns true only when neither the current chapter nor a following chapter has room
            // for a step of 1 (or 2 in landscape).
            int stepCount = isLandscape ? 2 : 1;
            boolean turnChapter = !isFlipMode();
            return !(canScrollPages(stepCount) && turnChapter || hasNextScrollPage(stepCount) && turnChapter);
        }

        /**
         * Draws the selection onto the first ring bitmap at the given chapter and offset:
         * immediately when already turned, otherwise on the view thread with a texture re-upload
         * and redraw.
         */
        @Override
        public void handleSelection(boolean isTurned, final int chapterIndex,
                                    final int chapterOffsetY, final Bitmap curBitmap,
                                    final DataObject.AthRectArea selectionRectArea,
                                    boolean isCurrentActiveSelection,
                                    Y4ChapterInfo chapterInfo) {
            if (selectionRectArea == null || curBitmap == null
                    || curBitmap.isRecycled()) {
                return;
            }
            for (ReadPageBitmap readBitmap : bitmapRing) {
                if (chapterIndex == readBitmap.getChapterIndex()
                        && chapterOffsetY == readBitmap.getPageIndex()) {
                    final Bitmap pageBitmap = readBitmap.getBitmap();
                    if (isTurned) {
                        drawSelection(chapterOffsetY, pageBitmap, curBitmap, selectionRectArea);
                    } else {
                        pageView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAlive()) {
                                    drawSelection(chapterOffsetY, pageBitmap, curBitmap, selectionRectArea);
                                }
                            }
                        });
                        pageView.setNeedUploadAnotherTexture(true);
                        pageView.requestRedraw();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Paged-mode delegate: keeps two bitmaps in a ring and tracks position as the current
     * chapter's page index; content pages are drawn by the engine one page at a time.
     */
    private class PagedBitmapDelegate implements ReaderPageView {
        private CycleLinkedList<Bitmap> bitmapRing;
        Bitmap currentBitmap;

        public PagedBitmapDelegate() {
            bitmapRing = new CycleLinkedList<Bitmap>(2);
        }

        /**
         * Needs the pool to return at least two bitmaps; each is cleared and painted with the
         * background before entering the ring. OutOfMemoryError is handled as in the scroll
         * delegate.
         */
        @Override
        public void initBitmaps() {
            int bitmapWidth = readSettings.getBitmapWidth();
            int bitmapHeight = readSettings.getBitmapHeight();
            List<Bitmap> bitmaps = null;
            try {
                bitmaps = BitmapPoolManager.getInstance().createPageBitmaps(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError ex) {
                if (bitmapRing != null) {
                    bitmapRing.clear();
                }
                System.gc();
                if (mContext instanceof Activity)
                    ((Activity) mContext).finish();
            }
            if (bitmaps != null) {
                for (int i = 0; i < 2; i++) {
                    setPageBitmap(bitmaps.get(i));
                }
                bitmapRing.clear();
                bitmapRing.addAll(bitmaps);
            }
        }

        @Override
        public void clearBitmaps() {
            bitmapRing.clear();
        }

        @Override
        public void resetViews() {
            clearBitmaps();
            initBitmaps();
        }

        public Bitmap getLoadBitmap() {
            return this.currentBitmap;
        }

        @Override
        public Bitmap getNextPageBitmap() {
            return bitmapRing.getNext();
        }

        @Override
        public Bitmap getPrevPageBitmap() {
            return bitmapRing.getPrev();
        }

        @Override
        public Bitmap getCurrentPageBitmap() {
            return bitmapRing.getCurrent();
        }

        @Override
        public Bitmap[] getPageBitmaps() {
            return new Bitmap[]{getCurrentPageBitmap()};
        }

        /**
         * Advances the ring on every call, whatever state value is passed.
         */
        @Override
        public void goToPage(int scrollState) {
            bitmapRing.next();
        }

        @Override
        public synchronized void setPageBitmap(Bitmap bitmap) {
            // Clearing and drawing the background happen together, so every reuse of a bitmap
            // starts from a fresh background.
            if (bitmap != null && !bitmap.isRecycled() && readerRender != null) {
                bitmap.eraseColor(Color.TRANSPARENT);
                readerRender.drawBackground(bitmap, renderState);
            }
        }

        @Override
        public void handleSelectionScroll(int selectionScrollState, boolean isPop,
                                          Constant.DrawType drawType, boolean isScrollTo) {
        }

        /**
         * Picks the bitmap, composes if needed, then draws and notifies the view; a compose
         * failure stops here because composePage has already handed off to the retry ladder.
         */
        @Override
        public void startDraw(ReaderDirection direction, Constant.DrawType drawType,
                              boolean isNeedRepaginate) {
            LogUtils.d(TAG, "loadPage drawType:" + drawType + " chapterDirection " + direction + " isNeedRepaginate " + isNeedRepaginate);
            ReadStatistics.getInstance().onPageLoad();

            prepareBitmap(direction);
            try {
                composePage(direction, drawType, isNeedRepaginate);
            } catch (ComposeException e) {
                return;
            }
            drawPageBitmap(direction, drawType, isNeedRepaginate);
            notifyPageLoaded(direction);
        }

        /**
         * Jumps redraw the current bitmap; turns draw into the next one in the ring, or null when
         * the ring is empty.
         */
        private void prepareBitmap(ReaderDirection direction) {
            if (isStepDirection(direction)) {
                currentBitmap = bitmapRing.getCurrent();
            } else {
                currentBitmap = bitmapRing.nextBitmaps() != null
                        && !bitmapRing.nextBitmaps().isEmpty()
                        ? bitmapRing.nextBitmaps().get(0) : null;
            }
        }

        /**
         * Unlike the scroll delegate, composes with the first repaginate flag false. Retry count
         * and compose success are reset even when no compose was needed.
         */
        private void composePage(ReaderDirection direction, Constant.DrawType drawType,
                                 boolean isNeedRepaginate) throws ComposeException {
            if (isNeedRepaginate || drawType == Constant.DrawType.DRAW_PAGE_TYPE || drawType == Constant.DrawType.DRAW_LOADING_TYPE) {
                try {
                    boolean needReset = SdkPagingHelper.composeChapter(bookInfo, bookSession, false, isNeedRepaginate);
                    setLastComposeResult(needReset);
                    refreshCatalogOffsets(isNeedRepaginate);
                } catch (ComposeException e) {
                    reportComposeException(e);
                    LogUtils.e(TAG, e.toString());
                    resetCatalogPendingIndex();
                    handleComposeError(direction);
                    throw e;
                }
            }
            composeRetryCount = 0;
            composeSucceeded = true;
        }

        /**
         * PREV_CHAPTER opens on the last page, CURRENT on the bookmarked page, jumps on the
         * pending entry's page when known; turns keep the index their callers already set.
         */
        private void applyPageIndex(ReaderDirection direction) {
            if (direction == ReaderDirection.PREV_CHAPTER) {
                setPageIndexAndSave(bookInfo.getCurChapter().getChapterPageCount() - 1);
            } else if (direction == ReaderDirection.CURRENT) {
                restoreBookmarkPage();
            } else if (isSpecifiedDirection(direction)) {
                int pendingOffset = getPendingCatalogOffset();
                if (pendingOffset >= 0) {
                    setPageIndexAndSave(pendingOffset);
                }
            }
        }

        /**
         * Sets the page index directly without queuing a bookmark save; a negative result from the
         * engine becomes page 0.
         */
        private void restoreBookmarkPage() {
            DataObject.AthBookmark bookmark = bookSession.getBookmark();
            if (bookmark != null) {
                LogUtils.d(TAG, "load page bookmark:" + bookmark.context + " position:" + bookmark.position);
            }
            int pageOffset = SdkPagingHelper.getPageIndexByBookmark(bookSession.getHandle(), bookmark);
            LogUtils.d(TAG, "load page index:" + pageOffset);
            pageOffset = pageOffset < 0 ? 0 : pageOffset;
            bookInfo.getCurChapter().setPageIndex(pageOffset);
        }

        /**
         * Content pages get their index, progress and page objects on this thread and are drawn by
         * the engine on the view thread; other types go to drawSpecialPage and update the read
         * content description.
         */
        private void drawPageBitmap(ReaderDirection direction, Constant.DrawType drawType,
                                    boolean isNeedRepaginate) {
            if (drawType == Constant.DrawType.DRAW_PAGE_TYPE || drawType == Constant.DrawType.DRAW_LOADING_TYPE) {
                applyPageIndex(direction);
                refreshProgress();
                renderState.setDrawType(drawType);

                final int chapterIndex = bookInfo.getCurChapter().getChapterIndex();
                final int curOffsetY = bookInfo.getCurChapter().getPageIndex();

                setPageIndexBitmapHeight(curOffsetY);
                final ArrayList pageObjects = SdkPagingHelper.getPageObjects(bookSession.getHandle(), chapterIndex, curOffsetY);
                final ReaderRender.ReaderRenderState state = readerRender.copyState(renderState);
                final long sessionHandle = bookSession.getHandle();
                final Bitmap loadBitmap = currentBitmap;
                // Captured so the queued draw skips clearing while still in the first-draw phase,
                // even though initialDraw is cleared right after queuing.
                final boolean isFirstDraw = initialDraw;
                pageView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAlive()) {
                            if (!isFirstDraw) {
                                setPageBitmap(loadBitmap);
                            }
                            SdkPagingHelper.drawPage(sessionHandle, chapterIndex, curOffsetY, loadBitmap);
                            readerRender.drawPageInfo(loadBitmap, state);
                            drawPageObjects(pageObjects, 0, loadBitmap);
                        }
                    }
                });
                notifyPageObjects(chapterIndex, curOffsetY, pageObjects, false, bookInfo.getCurChapter());
                initialDraw = false;
            } else {
                onChapterSwitched(bookInfo.getCurChapter());
                drawSpecialPage(drawType, currentBitmap,
                        bookInfo.getCurChapter(), direction, true, false);
                pageView.setReadContentDescription();
            }

            if (isNeedRepaginate || drawType == Constant.DrawType.DRAW_PAGE_TYPE || drawType == Constant.DrawType.DRAW_LOADING_TYPE) {
                onPageComposed();
            }
        }

        /**
         * Like the scroll version but without the revert directions, and single page turns also
         * clear the previous page's audio data.
         */
        private void notifyPageLoaded(ReaderDirection direction) {
            if (pageView != null) {
                if (loadingInProgress) {
                    if (direction == ReaderDirection.NEXT
                            || direction == ReaderDirection.NEXT_CHAPTER
                            || direction == ReaderDirection.PREV_CHAPTER
                            || direction == ReaderDirection.PREV_PAGE) {
                        pageView.onChapterDownloadEnd();
                    } else {
                        LogUtils.d(TAG, "onCurrentChapterDownloadEnd");
                        pageView.onCurrentChapterDownloadEnd();
                    }
                } else {
                    if (direction == ReaderDirection.NEXT || direction == ReaderDirection.PREV_PAGE) {
                        clearPrevAudio();
                        LogUtils.d(TAG, "翻页时清空前一页听书数据!!!!");
                    }
                    if (direction == ReaderDirection.NEXT
                            || direction == ReaderDirection.NEXT_CHAPTER) {
                        pageView.onNextPageLoaded(false);
                    } else if (direction == ReaderDirection.PREV_CHAPTER
                            || direction == ReaderDirection.PREV_PAGE) {
                        pageView.onPrevPageLoaded(false);
                    } else if (direction == ReaderDirection.CURRENT
                            || direction == ReaderDirection.SPECIFIED
                            || direction == ReaderDirection.SPECIFIED_NEXT
                            || direction == ReaderDirection.SPECIFIED_PRE) {
                        LogUtils.d(TAG, "onCurrentPageLoaded");
                        pageView.onCurrentPageLoaded();
                    }
                }
                loadingInProgress = false;
            }
        }

        /**
         * Turns within the chapter when a next page exists; otherwise moves to the next chapter,
         * or at the end of the book tells the view no next page exists.
         */
        @Override
        public void turnNextPage() {
            boolean isCurrentChapter = !isFlipMode();
            if (hasNextPage()) {
                resetCatalogPendingIndex();
                setPageIndexAndSave(bookInfo.getCurChapter().getPageIndex() + 1);
                startDraw(ReaderDirection.NEXT, Constant.DrawType.DRAW_PAGE_TYPE, false);
                readStateListener.onLoadPageEnd("normal");
            } else if (hasNextChapter(1) && isCurrentChapter) {
                clearPrevAudio();
                LogUtils.d(TAG, "需要跨章时，在获取chapterinfo前清空前一章听书数据!!!!!");
                resetCatalogPendingIndex();
                setChapterSwitching(true);
                scrollToPage(1, ReaderDirection.NEXT_CHAPTER);
            } else {
                composeSucceeded = false;
                pageView.setNeedInvalidate(false);
                pageView.onNextPageLoaded(true);
                if (isCatalogPending() && isCurrentChapter) {
                    onNextChapter(false);
                } else {
                    mReadDataListener.onLoadingCatalog();
                }
            }
        }

        /**
         * Mirror of turnNextPage; moving into the previous chapter lands on its last page through
         * applyPageIndex.
         */
        @Override
        public void turnPrevPage() {
            boolean isCurrentChapter = !isFlipMode();
            if (hasPrevPage()) {
                resetCatalogPendingIndex();
                setPageIndexAndSave(bookInfo.getCurChapter().getPageIndex() - 1);
                startDraw(ReaderDirection.PREV_PAGE, Constant.DrawType.DRAW_PAGE_TYPE, false);
                readStateListener.onLoadPageEnd("normal");
            } else if (hasPrevChapter(1) && isCurrentChapter) {
                resetCatalogPendingIndex();
                setChapterSwitching(true);
                turnPageBy(1, ReaderDirection.PREV_CHAPTER);
            } else {
                composeSucceeded = false;
                pageView.setNeedInvalidate(false);
                pageView.onPrevPageLoaded(true);
                if (isCatalogPending() && isCurrentChapter) {
                    mReadDataListener.onNoMorePreChapter(false);
                } else {
                    mReadDataListener.onLoadingCatalog();
                }
            }
        }

        @Override
        public boolean hasNextPage() {
            Y4ChapterInfo chapterInfo = bookInfo.getCurChapter();
            return chapterInfo.getPageIndex() + 1 < chapterInfo.getChapterPageCount();
        }

        @Override
        public boolean hasPrevPage() {
            return bookInfo.getCurChapter().getPageIndex() - 1 >= 0;
        }

        /**
         * Saves synchronously under the session lock, unlike the scroll delegate's executor;
         * offset is always 0 since position is the page index.
         */
        @Override
        public void saveBookmarkPosition() {
            synchronized (bookSession) {
                if (bookSession.getHandle() != 0) {
                    bookSession.setBookmark(SdkPagingHelper.createBookmark(bookSession.getHandle(), bookInfo.getCurChapter().getChapterIndex(),
                            bookInfo.getCurChapter().getPageIndex(), 0));
                }
            }
        }

        /**
         * Builds a fresh bookmark for the current page without storing it in the session, unlike
         * the scroll delegate.
         */
        @Override
        public DataObject.AthBookmark getBookmark() {
            String cid = bookInfo.getCurChapter().getCid();
            if (TextUtils.isEmpty(cid) || "null".equals(cid)) {
                return null;
            }
            return SdkPagingHelper.createBookmark(
                    bookSession.getHandle(),
                    bookInfo.getCurChapter().getChapterIndex(),
                    bookInfo.getCurChapter().getPageIndex(),
                    0);
        }

        @Override
        public boolean canMoveX(float dx) {
            return false;
        }

        @Override
        public boolean canMoveY(float dy) {
            return false;
        }

        @Override
        public void setPageOffset(int dx, int dy) {
            engine.setTouchPoint(dy, dx);
        }

        /**
         * Checks that nextPage chapters ahead exist, then loads that chapter.
         */
        @Override
        public void scrollToPage(int nextPage, ReaderDirection direction) {
            if (hasNextChapter(nextPage)) {
                loadChapterInternal(bookSession.getChapterIndex() + nextPage, direction, false);
            } else {
                onNextChapter(false);
            }
        }

        @Override
        public void turnPageBy(int prePage, ReaderDirection direction) {
            if (hasPrevChapter(prePage)) {
                loadChapterInternal(bookSession.getChapterIndex() - prePage, direction, false);
            } else {
                mReadDataListener.onNoMorePreChapter(false);
            }
        }

        @Override
        public Y4ChapterInfo getCurrentChapter() {
            return bookInfo.getCurChapter();
        }

        @Override
        public Y4ChapterInfo getChapterAtPoint(RectF pointRect) {
            return bookInfo.getCurChapter();
        }

        @Override
        public boolean isFailPage() {
            return isFailChapterType();
        }

        @Override
        public boolean isPageReadyState() {
            return isCurrentChapterPayable();
        }

        @Override
        public boolean isCoverPageState(RectF point) {
            return isCurrentChapterPayable();
        }

        @Override
        public boolean isBookmarked() {
            return false;
        }

        @Override
        public boolean isLoadingPageState() {
            return loadingInProgress;
        }

        /**
         * Redraws the given chapter's page into the bitmap picked by the last startDraw; does
         * nothing before any draw has prepared one or when it was recycled.
         */
        @Override
        public void loadChapter(final Y4ChapterInfo chapterInfo) {
            final int chapterIndex = chapterInfo.getChapterIndex();
            final int curOffsetY = chapterInfo.getPageIndex();
            final long sessionHandle = bookSession.getHandle();

            final Bitmap loadBitmap = getLoadBitmap();
            if (loadBitmap == null || loadBitmap.isRecycled()) {
                return;
            }
            String chapterTitle = chapterInfo.getName();
            if (TextUtils.isEmpty(chapterTitle)) {
                chapterTitle = bookInfo.getBookName();
            }
            setChapterTitle(chapterTitle);
            renderState.setDrawType(Constant.DrawType.DRAW_PAGE_TYPE);
            final ArrayList pageObjects = SdkPagingHelper.getPageObjects(bookSession.getHandle(), chapterIndex, curOffsetY);
            final ReaderRender.ReaderRenderState state = readerRender.copyState(renderState);
            pageView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (isViewAlive()) {
                        setPageBitmap(loadBitmap);
                        SdkPagingHelper.drawPage(sessionHandle, chapterIndex, curOffsetY, loadBitmap);

                        readerRender.drawPageInfo(loadBitmap, state);

                        drawPageObjects(pageObjects, 0, loadBitmap);
                    }
                }
            });
            notifyPageObjects(chapterIndex, curOffsetY, pageObjects, chapterInfo.getReadHead(), chapterInfo);
            pageView.requestRender();
        }

        @Override
        public Bitmap getChapterCover(Y4ChapterInfo chapterInfo) {
            return getCurrentPageBitmap();
        }

        /**
         * Needs more than one page and a target below the page count; the index is saved before
         * drawing.
         */
        @Override
        public void setPageMode(int pageIndex) {
            final Y4ChapterInfo chapterInfo = bookInfo.getCurChapter();
            if (chapterInfo != null && chapterInfo.getChapterPageCount() > 1 && pageIndex < chapterInfo.getChapterPageCount()) {
                setPageIndexAndSave(pageIndex);
                startDraw(ReaderDirection.SPECIFIED, Constant.DrawType.DRAW_PAGE_TYPE, false);
                readStateListener.onLoadPageEnd("normal");
            }
        }

        @Override
        public int getChapterPageCount() {
            return bookInfo.getCurChapter().getChapterPageCount();
        }

        @Override
        public int getCurrentPageIndex() {
            return bookInfo.getCurChapter().getPageIndex();
        }

        @Override
        public int getPageCountFor(int deltaY) {
            // The offset argument is ignored; the current page index is returned.
            return getCurrentPageIndex();
        }

        /**
         * Returns true only when there is no next page, no next chapter and prefetch is not
         * disabled, which here is never disabled.
         */
        @Override
        public boolean setLandscape(boolean isLandscape) {
            boolean isCurrentChapter = !isFlipMode();
            if (hasNextPage()
                    || (hasNextChapter(1) && isCurrentChapter)
                    || isPrefetchDisabled()) {
                return false;
            }
            return true;
        }

        /**
         * Ignores selections that are not on the page currently shown, and draws at offset 0 on
         * the view thread.
         */
        @Override
        public void handleSelection(boolean isTurned, final int chapterIndex,
                                    final int chapterOffsetY,
                                    final Bitmap curBitmap,
                                    final DataObject.AthRectArea selectionRectArea,
                                    boolean isCurrentActiveSelection,
                                    final Y4ChapterInfo chapterInfo) {
            if ((chapterIndex != bookInfo.getCurChapter().getChapterIndex()
                    || bookInfo.getCurChapter().getPageIndex() != chapterOffsetY)) {
                return;
            }
            final Bitmap loadBitmap = getLoadBitmap();
            pageView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (isViewAlive()) {
                        drawSelection(0, loadBitmap, curBitmap, selectionRectArea);
                    }
                }
            });
            pageView.requestRedraw();
        }
    }

    /**
     * Finds where the coupon button sits relative to the current scroll remainder and does nothing
     * when that row falls inside the button; otherwise a discount or coupon chapter at the button
     * tells the view where turning stopped. E.g. page 1200 and distance 2500 give 100, mirrored to
     * 1100.
     */
    @Override
    public void checkCouponButtonTouch() {
        RectF rect = renderState.getButtonRect("coupon_button_key");
        float y = pageView.getDistance() % getPageHeight();
        if (y > 0) {
            y = getPageHeight() - y;
            if (y >= rect.top && y <= rect.bottom)
                return;
        } else {
            y = Math.abs(y);
            if (y >= rect.top && y <= rect.bottom)
                return;
        }
        Constant.DrawType type = getChapterAtPointType(rect);
        if (type == Constant.DrawType.DRAW_DISCOUNT_TYPE || Constant.DrawType.DRAW_COUPON_BUY_TYPE == type) {
            onPageTurnStoped(getChapterAtPoint(renderState.getButtonRect("coupon_button_key")).getCid());
        }
    }

    private void onPageTurnStoped(String nextChapterIndex) {
        readView.onPageTurnStoped(nextChapterIndex);
    }

    @Override
    public void onVoiceChapterLoaded(String cid, int state) {
    }

    /**
     * CURRENT plus the SPECIFIED family: draws that stay on the shown bitmap.
     */
    private boolean isStepDirection(ReaderDirection direction) {
        return direction == ReaderDirection.CURRENT
                || direction == ReaderDirection.SPECIFIED
                || direction == ReaderDirection.SPECIFIED_PRE
                || direction == ReaderDirection.SPECIFIED_NEXT;
    }

    private boolean isSpecifiedDirection(ReaderDirection direction) {
        return direction == ReaderDirection.SPECIFIED
                || direction == ReaderDirection.SPECIFIED_PRE
                || direction == ReaderDirection.SPECIFIED_NEXT;
    }

    private boolean isChapterDirection(ReaderDirection direction) {
        return direction == ReaderDirection.NEXT_CHAPTER
                || direction == ReaderDirection.REVERT_NEXT_CHAPTER
                || direction == ReaderDirection.PREV_CHAPTER
                || direction == ReaderDirection.REVERT_PREV_CHAPTER;
    }

    /**
     * Ignored until the book is loaded; the value is passed as a scroll state, which the scroll
     * delegate acts on for 6 and 5 and the paged delegate ignores.
     */
    @Override
    public void onComicProgress(final int progress, final boolean turnToPrev) {
        if (!bookReady) {
            return;
        }
        ReadStatistics.getInstance().onPageTurn();
        pageDelegate.handleSelectionScroll(progress, turnToPrev, Constant.DrawType.DRAW_PAGE_TYPE, false);
    }

    /**
     * Ignored until the book is loaded; the view's next-page flag is reset before the turn so it
     * waits for the new page.
     */
    @Override
    public void onNextPage() {
        if (!bookReady) {
            return;
        }
        ReadStatistics.getInstance().onPageTurn();
        pageView.setNextPageLoaded(false);
        pageDelegate.turnNextPage();
    }

    /**
     * Ignored until the book is loaded; the view's previous-page flag is reset before the turn.
     */
    @Override
    public void onPrevPage() {
        if (!bookReady) {
            return;
        }
        ReadStatistics.getInstance().onPageTurn();
        pageView.setPreviousPageLoaded(false);
        pageDelegate.turnPrevPage();
    }

    @Override
    public void checkCatalogLoading() {
        boolean isCurrentChapter = !isFlipMode();
        if (isCatalogPending() && isCurrentChapter) {
            mReadDataListener.onNoMorePreChapter(false);
        } else {
            mReadDataListener.onLoadingCatalog();
        }
    }

    private void resetCatalogPendingIndex() {
        pendingCatalogIndex = -1;
    }

    /**
     * Returns null when no jump is pending or the pending position is outside the catalog.
     */
    private Y4CatalogInfo getPendingCatalogItem() {
        return isCatalogIndexValid(pendingCatalogIndex)
                ? catalogItems.get(pendingCatalogIndex) : null;
    }

    /**
     * The base class is told a content page loads whatever draw type follows.
     */
    private void drawPage(ReaderDirection direction, Constant.DrawType drawType, boolean isNeedRepaginate) {
        onPageLoaded(Constant.DrawType.DRAW_PAGE_TYPE);
        pageDelegate.startDraw(direction, drawType, isNeedRepaginate);
    }

    private boolean hasNextPage() {
        return this.pageDelegate.hasNextPage();
    }

    @Override
    public boolean hasPrevPage() {
        return this.pageDelegate.hasPrevPage();
    }

    /**
     * Checks that pageCount chapters ahead exist, e.g. chapter 8 of 10 with pageCount 2 gives 10 <
     * 10, false.
     */
    private boolean hasNextChapter(int pageCount) {
        return bookSession.getChapterIndex() + pageCount < bookInfo.getChapterCount();
    }

    @Override
    public boolean hasPrevChapter(int pageCount) {
        return bookSession.getChapterIndex() - pageCount >= 0;
    }

    private void clearBitmaps() {
        this.pageDelegate.clearBitmaps();
    }

    private void reloadBitmaps() {
        this.pageDelegate.resetViews();
    }

    @Override
    public Bitmap getNextBitmap() {
        return this.pageDelegate.getNextPageBitmap();
    }

    @Override
    public Bitmap getPrevBitmap() {
        return this.pageDelegate.getPrevPageBitmap();
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return this.pageDelegate.getCurrentPageBitmap();
    }

    private void saveBookmarkPosition() {
        this.pageDelegate.saveBookmarkPosition();
    }

    @Override
    public DataObject.AthBookmark getBookmark() {
        return this.pageDelegate.getBookmark();
    }

    @Override
    public List<Y4CatalogInfo> getChapterList() {
        return null;
    }

    @Override
    public boolean canTurnForward(float deltaX) {
        return this.pageDelegate.canMoveX(deltaX);
    }

    @Override
    public boolean canTurnBackward(float deltaY) {
        return this.pageDelegate.canMoveY(deltaY);
    }

    @Override
    public boolean hasCoverPage() {
        return false;
    }

    @Override
    public int getCatalogPosition() {
        return getCurrentCatalogIndex();
    }

    /**
     * Uses the current catalog entry's name only when it belongs to the session's chapter,
     * otherwise the book name.
     */
    @Override
    public String getCurrentChapterTitle() {
        Y4CatalogInfo item = getCurrentCatalogItem();
        if (item != null && item.getChapterIndex()
                == getCurrentChapterIndex()) {
            return item.getChapterName();
        }
        return bookInfo.getBookName();
    }

    @Override
    public boolean isLoadingPageState() {
        return this.pageDelegate.isLoadingPageState();
    }

    @Override
    public void reloadForSettings() {
        loadCurrentPage();
    }

    @Override
    public void onPageReady() {
    }

    @Override
    public void saveVoiceProgress(final String chapterCid, final String offsetType, final String chapterOffset,
                                  final String timeCTR) {
    }

    private void addFreeChapterId(String chapterId, int statusCode) {
        if (1 == statusCode
                && !TextUtils.isEmpty(chapterId)) {
            freeChapterIds.add(chapterId);
        }
    }

    @Override
    public String getFreeChapterIdsText() {
        return NetworkUtils.join(freeChapterIds);
    }

    /**
     * Updates the first catalog entry whose id matches the chapter cid, ignoring case, and only
     * when the chapter is flagged for update and has type -4.
     */
    @Override
    public void updateChapterPayMode(Y4ChapterInfo chapterInfo) {
        String chapterType = chapterInfo.getChapterType();
        if (!chapterInfo.getNeedUpdatePayMode()
                || TextUtils.isEmpty(chapterType)
                || !chapterType.equalsIgnoreCase(String.valueOf(-4))) {
            return;
        }
        for (Y4CatalogInfo catalogInfo : catalogItems) {
            if (catalogInfo.getChapterId() != null
                    && catalogInfo.getChapterId()
                    .equalsIgnoreCase(chapterInfo.getCid())) {
                catalogInfo.setPayMode(Integer.valueOf(chapterInfo.getPayMode()));
                break;
            }
        }
    }

    /**
     * Copies server chapter data into the given book's current chapter, creating one if missing:
     * base fields from the chapter index, then name (falling back to catalog or book name), type,
     * message, prices and pay mode.
     */
    @Override
    public void syncCurrentChapter(Y4BookInfo bookInfo, Y4ChapterInfo chapterInfo) {
        if (chapterInfo == null) {
            return;
        }

        Y4ChapterInfo currentChapter = bookInfo.getCurChapter();
        if (currentChapter == null) {
            currentChapter = new Y4ChapterInfo();
            bookInfo.setCurChapter(currentChapter);
        }
        ChapterFiles.fillChapterInfo(currentChapter,
                chapterInfo.getChapterIndex());
        if (TextUtils.isEmpty(chapterInfo.getName())) {
            currentChapter.setName(getChapterNameOrBook(chapterInfo.getChapterIndex()));
        } else {
            currentChapter.setName(chapterInfo.getName());
        }
        currentChapter.setChapterType(chapterInfo.getChapterType());
        bookInfo.setErrorMessage(chapterInfo.getMessage());
        currentChapter.setMessage(chapterInfo.getMessage());

        currentChapter.setDiscountPrice(chapterInfo.getDiscountPrice());
        currentChapter.setOriginalPrice(chapterInfo.getOriginalPrice());
        currentChapter.setPayMode(chapterInfo.getPayMode());
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void onVoiceStateChanged(String setting) {
    }

    @Override
    public boolean isCouponAreaTouched(RectF bound) {
        return false;
    }

    @Override
    public void bindComicImage(ComicPage page, final NetImageView.ImageLoadListener callback) {

    }

    @Override
    public void loadComicPic(ComicsPicInfo picInfo, ComicPage page,
                             String chapterId, String aesKey, final NetImageView.ImageLoadListener callback) {

    }

    @Override
    public void onComicStart(ComicPage page) {

    }

    @Override
    public void onComicEnd(ComicPage page) {

    }

    @Override
    public String getComicPath(ComicPage page) {
        return null;
    }

    @Override
    public void onComicProgressBar(int start, int end) {

    }

    @Override
    public boolean isComicDownloaded(ComicPage page) {
        return false;
    }

    @Override
    public void onComicLoadState(boolean err) {

    }

    /**
     * A pay or download page needs payment unless the chapter is preferentially free.
     */
    @Override
    public boolean isPayNeeded() {
        return (isPayPageShown() || isDownloadChapterAt()) && !isPreferentialFree();
    }

    @Override
    public ReaderRender.ReaderRenderState getDrawInfo() {
        return renderState;
    }

    @Override
    public ReaderRender getReaderRender() {
        return readerRender;
    }

    @Override
    public Bitmap[] getPageBitmaps() {
        return this.pageDelegate.getPageBitmaps();
    }

    @Override
    public boolean isChapterPreviewEnabled(boolean isDaySelected) {
        return false;
    }

    @Override
    public Bitmap getBitmapForChapter(Y4ChapterInfo page) {
        return this.pageDelegate.getChapterCover(page);
    }

    /**
     * True until the first page is drawn; while true, draws skip clearing the bitmap, and several
     * draw paths capture its value before clearing it.
     */
    private boolean initialDraw = true;

    @Override
    public void setFirstDraw(boolean isFirstDraw) {
        this.initialDraw = isFirstDraw;
    }

    @Override
    public boolean isFirstDraw() {
        return initialDraw;
    }

    /**
     * Only readable chapters of type 1 can have more pages: in scroll mode content taller than one
     * page, in paged mode more than one page.
     */
    @Override
    public boolean hasMorePages() {
        boolean hasMore = false;
        if (getBookInfo() != null && getBookInfo().getCurChapter() != null) {
            Y4ChapterInfo chapterInfo = getBookInfo().getCurChapter();
            int chapterType = parseChapterType(chapterInfo.getChapterType(), chapterInfo.getChapterIndex());
            if (chapterType == 1) {
                if (getSettingsData().getPageTurnMode() == PageTurningMode.MODE_SCROLL.ordinal()) {
                    hasMore = chapterInfo.getContentHeight() > getPageHeight();
                } else {
                    hasMore = chapterInfo.getChapterPageCount() > 1;
                }
            }
        }
        return hasMore;
    }

    @Override
    public int getChapterPageCount() {
        return this.pageDelegate.getChapterPageCount();
    }

    private int getPageCountFor(int deltaY) {
        return this.pageDelegate.getPageCountFor(deltaY);
    }

    @Override
    public int getCurrentPageIndex() {
        return this.pageDelegate.getCurrentPageIndex();
    }

    @Override
    public FontData getFontData() {
        return fontData;
    }

    @Override
    public void dealVoiceWhenLoadPageEnd(String setting) {
        readStateListener.dealVoiceWhenLoadPageEnd(setting);
    }

    @Override
    public boolean isPageCached() {
        return false;
    }

    @Override
    public void setLoadingFlag(boolean isLoading) {
    }

    @Override
    public boolean isPrefetchDisabled() {
        return false;
    }

    /**
     * Writes the bookmark's position and type back into the book so reopening restores them, then
     * reopens the book asynchronously, which reads them in restoreReadPosition.
     */
    @Override
    public void saveCurrentBookmark() {
        if (bookInfo != null) {
            Y4ChapterInfo chapter = bookInfo.getCurChapter();
            final DataObject.AthBookmark bookmark = getBookmark();
            if (bookmark != null) {
                if (chapter != null) {
                    chapter.setBookmarkByteOffset(bookmark.position);
                }
                bookInfo.setOffsetType(String.valueOf(bookmark.bmType));
            }
            openBookAsync(bookInfo, loadCallback);
        }
    }
}
