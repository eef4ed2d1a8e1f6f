/*
 * Holds the state the reading engines share (book, session, settings, render state, catalog and
 * listeners) and gives each ReaderEngine call a default, many of them empty or returning false, 0
 * or null, so an engine overrides only the hooks it serves. init(FontData) has to run first: it
 * revives the engine, creates a new BookSession that holds the current chapter index, and loads
 * the settings and a new render state. Catalog row i is chapter i, so progress values, catalog
 * jumps and chapter turns all become a chapter index. That index goes to loadChapterAt,
 * turnToNextPage, turnToPrevPage or refreshPage, which do nothing here. Load outcomes go out
 * through the ReadStateListener as "normal", "loading" or "loadError", and text selection is
 * worked out from the objects of the page drawn last.
 */
package com.norveza.y4.model.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.athena.android.sdk.DataObject;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.utils.ImageUtils;
import com.norveza.model.download.DownloadFileManager;
import com.norveza.base.model.bean.PrivilegeInfo2;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.view.ReadView;
import com.norveza.y4.view.SettingView;
import com.norveza.y4.common.contants.ReaderDirection;
import com.norveza.y4.engine.BookSession;
import com.norveza.y4.engine.SdkPagingHelper;
import com.norveza.y4.exception.BookEmptyException;
import com.norveza.y4.exception.BookFormatException;
import com.norveza.y4.exception.ComposeException;
import com.norveza.y4.exception.OpenBookException;
import com.norveza.y4.exception.SDKInitException;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.listener.ReadCatalogListener;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.listener.ReadHostListener;
import com.norveza.y4.listener.ReadPageListener;
import com.norveza.y4.listener.ReadPayListener2;
import com.norveza.y4.listener.ReadProgressListener;
import com.norveza.y4.listener.ReadViewListener2;
import com.norveza.y4.model.domain.BookModeChecker;
import com.norveza.y4.model.domain.ChapterBuyState;
import com.norveza.y4.model.domain.ChapterItem;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.domain.FontData;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.renderer.ReaderRender;
import com.norveza.y4.view.ReadViewManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Common state of the reading engines (BookReaderModel for published epub, ReadViewController for
 * online and text books): the book, its catalog, the settings, the page renderer, the view the
 * pages are shown on and the listeners. Engines override the hooks they need.
 */
public abstract class ReadViewBase implements ReaderEngine {

    private static final String TAG = "ReadViewBase";

    /**
     * Hands the chapter info that the data listener fetched back to onChapterInfoLoaded with the
     * direction and flags of the request that asked for it.
     */
    protected class ChapterInfoCallback implements ReadDataListener.ChapterInfoCallback {
        /**
         * Fixed at construction; a disabled callback drops every answer.
         */
        private final boolean enabled;
        /**
         * The direction, repaginate flag and forward flag come from the last setRequest call. One
         * callback holds one request at a time, so a later setRequest changes how an answer still
         * in flight is delivered.
         */
        private ReaderDirection direction = ReaderDirection.CURRENT;
        private boolean needRepaginate;
        private boolean forward;

        public ChapterInfoCallback(boolean enabled) {
            this.enabled = enabled;
        }

        public void setRequest(ReaderDirection direction, boolean needRepaginate, boolean forward) {
            this.direction = direction;
            this.needRepaginate = needRepaginate;
            this.forward = forward;
        }

        @Override
        public void onChapterLoaded(Y4ChapterInfo chapterInfo) {
            // Answers that arrive after onDestroy, or that carry no chapter, are dropped. The
            // chapter's cid is passed as the catalog id.
            if (enabled && chapterInfo != null && isAlive()) {
                onChapterInfoLoaded(direction, needRepaginate, chapterInfo, chapterInfo.getCid(), forward);
            }
        }
    }

    protected Context mContext;
    protected Y4BookInfo bookInfo;
    protected BookSession bookSession;
    protected ReadSettings readSettings;
    protected FontData fontData;
    protected ReaderRender readerRender;
    protected ReaderRender.ReaderRenderState renderState;
    protected ReaderPageView pageDelegate;
    /** The view the pages are shown on; bound by ReadViewManager.setReaderModel. */
    protected ReadViewManager pageView;
    /** The reading screen, told about catalog, menu and page-turn changes. */
    protected ReadProgressListener readView;
    /**
     * Catalog rows. Row i is chapter i, the same index bookSession holds. Null or empty until
     * setCatalogItems stores rows.
     */
    protected List<Y4CatalogInfo> catalogItems;
    protected List<DataObject.AthStruct> pageStructs;
    protected SdkPagingHelper engine = SdkPagingHelper.getInstance();
    protected ChapterInfoCallback chapterLoadCallback;
    protected ReaderRender renderController;
    protected ReadDataListener mReadDataListener;
    protected ReadViewListener2 mReadViewListener;
    protected ReadPayListener2 mReadPayListener;
    protected ReadCatalogListener mReadCatalogListener;
    protected ReadPageListener mReadPageListener;
    protected ReadStateListener readStateListener;
    protected long lastLoadTime;
    /**
     * Copied from the book by refreshPrivilegeState and returned by isPreferentialFree.
     */
    protected boolean privilegeActive;
    protected int pageWidth;
    protected int pageHeight;
    protected String userId;
    protected String userToken;
    /**
     * Set true by init and false by onDestroy. Late chapter answers check it before they are
     * delivered.
     */
    private boolean alive = true;
    /**
     * Changed only through setChapterLoading and cleared by resetLoadState. Read by
     * isCatalogPending and isChapterLoadPending.
     */
    private boolean chapterLoading;
    /** The chapter to reload once the catalog comes (bought on its pay page before it came). */
    private String reloadOnCatalog;
    /**
     * False until a compose is recorded as successful. shouldRepaginate returns its negation, so a
     * new engine repaginates first.
     */
    private boolean lastComposeResult;
    /**
     * -1 means not measured yet; onBookChanged sets it back to -1.
     */
    private int pageIndexBitmapHeight = -1;
    private String chapterTitle;
    private boolean menuVisible;
    /**
     * Auto-read counts as running only while autoReading is set and autoPaused is not. Pausing
     * before starting sets autoPaused but leaves isAutoRunning false.
     */
    private boolean autoReading;
    private boolean autoPaused;
    /** Objects (text, images, links) of the page drawn last. */
    protected List<DataObject.AthObject> pageObjects;

    public ReadViewBase(Context context) {
        mContext = context;
    }

    /**
     * Revives an engine after onDestroy, so chapter answers are delivered again.
     */
    protected void init() {
        alive = true;
    }

    protected void initSession() {
        // Each init replaces the session, which drops the previous chapter index.
        bookSession = new BookSession();
    }

    protected void initSettings() {
        readSettings = ReadSettings.getInstance(mContext);
        // renderState is created anew on each init. setChapterTitle writes into it only after this
        // has run.
        renderState = new ReaderRender.ReaderRenderState();
    }

    /** The view is bound and the engine not yet destroyed. */
    protected boolean isViewAlive() {
        return alive && pageView != null;
    }

    protected boolean isAlive() {
        return alive;
    }

    public void setPageView(ReadViewManager pageView) {
        this.pageView = pageView;
    }

    protected int getPageWidth() {
        return pageWidth;
    }

    protected int getPageHeight() {
        return pageHeight;
    }

    protected boolean isScrollMode() {
        // Compares the stored mode number with MODE_SCROLL's ordinal, so the setting must be
        // stored as an ordinal. Returns false before initSettings.
        return readSettings != null && readSettings.getSettingsData().getPageTurningMode() == PageTurningMode.MODE_SCROLL.ordinal();
    }

    protected boolean isCatalogEmpty() {
        return catalogItems == null || catalogItems.isEmpty();
    }

    /** The catalog is still being loaded for an online book. */
    protected boolean isCatalogPending() {
        // All three conditions are needed: no rows yet, a book set, and a load flagged through
        // setChapterLoading.
        return isCatalogEmpty() && bookInfo != null && chapterLoading;
    }

    protected void setCatalogList(List<Y4CatalogInfo> items) {
        catalogItems = items;
    }

    protected void setChapterLoading(boolean loading) {
        chapterLoading = loading;
    }

    protected boolean isChapterLoadPending(int chapterIndex) {
        // True only while a load is flagged and the session already points at this chapter, for
        // example a second request for chapter 4 while chapter 4 is loading.
        return chapterLoading && bookSession != null && bookSession.getChapterIndex() == chapterIndex;
    }

    protected void resetLoadState() {
        chapterLoading = false;
        lastLoadTime = 0;
    }

    protected void setChapterTitle(String title) {
        chapterTitle = title;
        // The title is kept for getChapterTitle. Once initSettings has made renderState, it is
        // also set there as the name drawn on the page.
        if (renderState != null) {
            renderState.setChapterName(title);
        }
    }

    protected void setLastComposeResult(boolean result) {
        lastComposeResult = result;
    }

    protected void setPageIndexBitmapHeight(int height) {
        pageIndexBitmapHeight = height;
    }

    /** Pages have to be laid out again when the page size or the typeface changed. */
    protected boolean shouldRepaginate() {
        // Returns false only after onPageComposed or setLastComposeResult(true) has run.
        return !lastComposeResult;
    }

    protected void reportComposeException(ComposeException e) {
        LogUtils.e(TAG, "compose failed: " + e.getMessage());
    }

    protected void showComposeError() {
        if (readStateListener != null) {
            readStateListener.onLoadPageEnd("loadError");
        }
    }

    protected void onPageShown() {
        // The page is reported as "normal" first, and only then may the data listener record the
        // chapter read.
        if (readStateListener != null) {
            readStateListener.onLoadPageEnd("normal");
        }
        onNormalChapterChanged();
    }

    /** A readable (non-pay) chapter is now the current one: the data listener may record the read. */
    protected void onNormalChapterChanged() {
        Y4ChapterInfo chapter = bookInfo == null ? null : bookInfo.getCurChapter();
        // The data listener decides whether reads are recorded. It receives the user id, the book
        // id and the chapter's cid.
        if (chapter != null && mReadDataListener != null && mReadDataListener.isNeedDealNormalChapterChanged()) {
            mReadDataListener.onNormalChapterChanged(bookInfo.getUserID(), bookInfo.getBookID(), chapter.getCid());
        }
    }

    protected void onPageComposed() {
        lastComposeResult = true;
    }

    protected void onNoPageAvailable() {
        if (readStateListener != null) {
            readStateListener.onLoadPageEnd("loadError");
        }
    }

    protected void onBookChanged() {
        // A new book invalidates the measured page-index bitmap height.
        pageIndexBitmapHeight = -1;
    }

    protected void refreshAfterBookOpen() {
        if (readView != null) {
            readView.onCatalogListChanged();
        }
    }

    protected void clearPrevAudio() {
        if (readStateListener != null) {
            readStateListener.dealVoiceWhenLoadPageEnd("normal");
        }
    }

    /** Moves the current chapter by delta (0 reloads it) and loads it. */
    protected void turnByOffset(int delta) {
        if (bookInfo == null || isCatalogEmpty()) {
            return;
        }
        // With 10 rows, index 3 and delta 1 load chapter 4, while index 9 and delta 1 give 10,
        // which is out of range, so nothing loads. With no session the index is -1, so delta 1
        // loads chapter 0.
        int index = getCurrentChapterIndex() + delta;
        if (index >= 0 && index < catalogItems.size()) {
            loadChapterAt(index);
        }
    }

    protected void onNextChapter(boolean show) {
        if (readStateListener != null) {
            // Only read-aloud is told here; the chapter itself is not loaded by this method.
            readStateListener.onVoiceLoadNextChapter();
        }
    }

    protected void turnToPrevChapter(int offsetType, ReaderDirection direction) {
        // Steps one catalog row back through turnByOffset. Engines that need offsetType or
        // direction override this method.
        turnByOffset(-1);
    }

    protected void turnToNextChapter(int offsetType, ReaderDirection direction) {
        turnByOffset(1);
    }

    protected boolean openReaderPageInternal(Activity activity, boolean isDayShow, boolean landscape,
                                             boolean isReLoadCoverBpm, PageTurningMode pageTurningMode) {
        if (bookInfo == null) {
            return false;
        }
        // The turning mode is applied first, then the orientation, which goes to the page delegate
        // when there is one. Once a book is set, the method returns true whatever those two calls
        // did.
        onPageTurningModeChanged(pageTurningMode);
        setLandscape(landscape);
        return true;
    }

    protected void setPageBitmap(Bitmap bitmap) {
        if (pageDelegate != null) {
            pageDelegate.setPageBitmap(bitmap);
        }
    }

    protected List<DataObject.AthObject> buildAthObjects(int chapterIndex, int offsetY) {
        // Needs a session: the SDK handle supplies the objects of this chapter at this vertical
        // offset.
        return SdkPagingHelper.getPageObjects(bookSession.getHandle(), chapterIndex, offsetY);
    }

    protected void notifyPageObjects(int chapterIndex, int offsetY, List<DataObject.AthObject> objects,
                                     boolean redraw, Y4ChapterInfo chapterInfo) {
        // Stores the list itself; selection reads it later.
        pageObjects = objects;
    }

    protected void updatePageObjects(int chapterIndex, int offsetY, List<DataObject.AthObject> objects,
                                     boolean redraw, Y4ChapterInfo chapterInfo) {
        notifyPageObjects(chapterIndex, offsetY, objects, redraw, chapterInfo);
        // Redraws only when asked to and when a view is bound. The objects are stored either way.
        if (redraw && pageView != null) {
            pageView.requestRedraw();
        }
    }

    /** A different chapter is shown now. */
    protected void onChapterSwitched(Y4ChapterInfo chapterInfo) {
        if (chapterInfo != null) {
            // A null chapter keeps the old title, but the setting view is still told.
            setChapterTitle(chapterInfo.getName());
        }
        if (readView != null) {
            readView.onSettingViewStatusChanged();
        }
    }

    protected void drawPageObjects(List<DataObject.AthObject> objects, int offsetY, Bitmap bitmap) {
        if (readerRender != null && objects != null) {
            readerRender.drawObjects(bitmap, objects, offsetY);
        }
    }

    protected void drawScrollBitmap(Constant.DrawType drawType, boolean firstDraw, Bitmap bitmap, long handle,
                                    int chapterIndex, int root, int contentWidth, int contentHeight, int offsetY,
                                    boolean current) {
        // Only the handle, chapter index, offset and bitmap reach the SDK. The other arguments
        // matter only to engines that override this method.
        SdkPagingHelper.drawPage(handle, chapterIndex, offsetY, bitmap);
    }

    protected void drawSelection(int offsetY, Bitmap pageBitmap, Bitmap bitmap, DataObject.AthRectArea area) {
        if (readerRender != null) {
            readerRender.drawSelection(pageBitmap, bitmap, area, offsetY);
        }
    }

    protected void refreshPage(boolean needInitBitmap, boolean isNeedRepaginate) {
    }

    public boolean isChapterCached(int chapterIndex) {
        return false;
    }

    public void onDestroy() {
        // After this, ChapterInfoCallback drops answers and isViewAlive returns false; init
        // reverses it.
        alive = false;
    }

    // Hooks the engines override.

    public boolean isChapterLocked(int offset) {
        return false;
    }

    public void applySettings(SimpleModeSettingData mSettingsData) {
        if (mSettingsData != null && readSettings != null) {
            // The simple-mode flag is saved to settings and the page is redrawn through
            // refreshPage. refreshPage is empty here and redraws only in engines that override it.
            readSettings.setSimpleMode(mSettingsData.isSimpleMode());
            refreshPage();
        }
    }

    protected void onChapterInfoLoaded(ReaderDirection direction, boolean isNeedRepaginate, Y4ChapterInfo chapterInfo, String catalogId, boolean isForward) {
    }

    public int getLastPageIndex() {
        return 0;
    }

    public void onPageTurnStart(int direction) {
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isValidChapterIndex(int chapterIndex) {
        return false;
    }

    public boolean isCoverMode() {
        return false;
    }

    protected void onPageTurningModeChanged(PageTurningMode mode) {
    }

    public void openReaderPage(Activity activity, boolean isDayShow, boolean landscape, boolean isReLoadCoverBpm, PageTurningMode pageTurningMode, boolean openBookFromMsgPush) {
    }

    public boolean openReaderPageChecked(Activity activity, boolean isDayShow, boolean landscape, boolean isReLoadCoverBpm, PageTurningMode pageTurningMode) {
        return false;
    }

    public void saveBookmark(int offsetType, int chapterIndex, int offset) {
    }

    public void loadCurrentPage() {
    }

    public void reloadCurrentPage() {
    }

    public void onPageDirectionChanged(ReaderDirection direction) {
    }

    public void onReaderStart() {
    }

    public void onBuySuccess() {
    }

    public void onBookKeyUpdated() {
    }

    public void setChapterSwitching(boolean isChapterSwitching) {
    }

    public void turnToNextPage() {
    }

    public void jumpToNextChapter() {
    }

    public void onPrevChapterTap() {
    }

    public void turnToPrevPage() {
    }

    public int getAdjacentChapterIndex(boolean toNext) {
        return 0;
    }

    public int getAdjacentPageIndex(boolean toNext) {
        return 0;
    }

    public void loadChapterAt(int chapterIndex) {
    }

    /** Opens the catalog row at this book progress (0..1) and returns the row. */
    public int seekToProgress(float progress) {
        // With 11 rows, progress 0.5 gives round(10 × 0.5) = 5, so row 5 opens and 5 is returned.
        // With no rows, -1 is passed on and returned.
        int catalogIndex = progressToIndex(progress);
        jumpToCatalogIndex(catalogIndex);
        return catalogIndex;
    }

    /** A catalog row is a chapter: row i opens chapter i. */
    public void jumpToCatalogIndex(int catalogIndex) {
        loadChapterAt(catalogIndex);
    }

    public void jumpToPage(int targetPageIndex) {
    }

    public void seekToCatalogIndex(int catalogIndex) {
    }

    public Constant.DrawType getChapterAtPointType(RectF bound) {
        return null;
    }

    public boolean isPrivilegePage() {
        return false;
    }

    public Bitmap getPageBitmap(ReaderDirection direction) {
        return null;
    }

    public void onPrivilegeChanged(long time, int transactionstatus) {
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
    }

    public void onNextChapterTap() {
    }

    public void onPrevChapterTapOld() {
    }

    public boolean isFlipMode() {
        return false;
    }

    public void onCatalogLoaded(List<Y4CatalogInfo> catalogs) {
    }

    public Y4CatalogInfo getCurrentCatalogItem() {
        return getCurrentCatalog();
    }

    public int getCurrentChapterIndex() {
        // Returns -1 until init has created a session.
        return bookSession == null ? -1 : bookSession.getChapterIndex();
    }

    public int getCurrentCatalogIndex() {
        return getCurrentChapterIndex();
    }

    public String getBookTitle() {
        return getBookName();
    }

    /** The catalog row at this book progress (0..1); -1 without a catalog. */
    public int progressToIndex(float progress) {
        // The last row index is scaled by progress and rounded. With 11 rows, 0.46 gives
        // round(4.6) = 5, and 1.0 gives row 10.
        return isCatalogEmpty() ? -1 : Math.round((catalogItems.size() - 1) * progress);
    }

    public float roundProgress(float progress) {
        return 0f;
    }

    public float getCurrentProgress() {
        return 0f;
    }

    public void onCancelTurn(OnReadViewEventListener.CancelType cancelType) {
    }

    public void onAnimationEnd() {
    }

    public List<String> getPageTexts() {
        return null;
    }

    public boolean isPayableChapter(Y4ChapterInfo chapterInfo) {
        return false;
    }

    public boolean isCurrentChapterPayable() {
        return false;
    }

    public boolean isPayPageShown() {
        return false;
    }

    public boolean isPayButtonTouched(RectF bound) {
        return false;
    }

    public boolean isDownloadChapterAt() {
        return false;
    }

    public boolean isCurrentChapterDownload() {
        return false;
    }

    public void onVoiceChapterChanged(String cid, int state) {
    }

    public boolean isFailChapterType() {
        return false;
    }

    public boolean isFailPageShown() {
        return false;
    }

    public void resetPageAnimation() {
    }

    public void onScrollDelta(int delta) {
    }

    public void onPageLoadDirection(ReaderDirection direction) {
    }

    public void onPrevPageTapOld() {
    }

    protected void onBookOpened() {
    }

    public void checkCouponButtonTouch() {
    }

    public void onVoiceChapterLoaded(String cid, int state) {
    }

    public void onComicProgress(int progress, boolean turnToPrev) {
    }

    public void onNextPage() {
    }

    public void onPrevPage() {
    }

    public void checkCatalogLoading() {
    }

    public boolean hasPrevPage() {
        return false;
    }

    public boolean hasPrevChapter(int pageCount) {
        return false;
    }

    /** The page is turned before the view animates to it, so the target is the current page. */
    public Bitmap getNextBitmap() {
        return getCurrentBitmap();
    }

    public Bitmap getPrevBitmap() {
        return getCurrentBitmap();
    }

    public Bitmap getCurrentBitmap() {
        return null;
    }

    public List<Y4CatalogInfo> getChapterList() {
        return catalogItems;
    }

    public boolean canTurnForward(float deltaX) {
        return false;
    }

    public boolean canTurnBackward(float deltaY) {
        return false;
    }

    public boolean hasCoverPage() {
        return false;
    }

    public int getCatalogPosition() {
        return 0;
    }

    public String getCurrentChapterTitle() {
        return chapterTitle;
    }

    public boolean isLoadingPageState() {
        return false;
    }

    public void reloadForSettings() {
    }

    public void onPageReady() {
    }

    public void saveVoiceProgress(String chapterCid, String offsetType, String chapterOffset, String timeCTR) {
    }

    public String getFreeChapterIdsText() {
        return null;
    }

    public void updateChapterPayMode(Y4ChapterInfo chapterInfo) {
    }

    public void syncCurrentChapter(Y4BookInfo bookInfo, Y4ChapterInfo chapterInfo) {
    }

    public boolean isLocked() {
        return false;
    }

    public void onVoiceStateChanged(String setting) {
    }

    public boolean isCouponAreaTouched(RectF bound) {
        return false;
    }

    public void bindComicImage(ComicPage page, NetImageView.ImageLoadListener callback) {
    }

    public void onComicStart(ComicPage page) {
    }

    public void onComicEnd(ComicPage page) {
    }

    /** Where a downloaded chapter's page lies: page n of the unzipped chapter bag is n.png. */
    public String getComicPath(ComicPage page) {
        // Uses the current chapter, whatever chapter the page came from. Page index 0 maps to
        // "1.png".
        Y4ChapterInfo chapter = getCurrentChapter();
        if (bookInfo == null || chapter == null || page == null) {
            return null;
        }
        return new File(DownloadFileManager.getChapterUnzipDir(bookInfo.getBookID(), bookInfo.getUserID(),
                chapter.getCid()), (page.getPageIndex() + 1) + ".png").getPath();
    }

    public void onComicProgressBar(int start, int end) {
    }

    public boolean isComicDownloaded(ComicPage page) {
        String path = getComicPath(page);
        // A path that exists only as a directory does not count as downloaded.
        return path != null && new File(path).isFile();
    }

    public void onComicLoadState(boolean err) {
    }

    public boolean isPayNeeded() {
        return false;
    }

    public ReaderRender.ReaderRenderState getDrawInfo() {
        return renderState;
    }

    public boolean isChapterPreviewEnabled(boolean isDaySelected) {
        return false;
    }

    public Bitmap getBitmapForChapter(Y4ChapterInfo page) {
        return null;
    }

    public void setFirstDraw(boolean isFirstDraw) {
    }

    public boolean isFirstDraw() {
        return false;
    }

    public boolean hasMorePages() {
        return false;
    }

    public int getCurrentPageIndex() {
        return 0;
    }

    public void dealVoiceWhenLoadPageEnd(String setting) {
    }

    public boolean isPageCached() {
        return false;
    }

    public void setLoadingFlag(boolean isLoading) {
    }

    public boolean isPrefetchDisabled() {
        return false;
    }

    public void saveCurrentBookmark() {
    }

    // ReaderEngine

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public void init(FontData fontData) throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException {
        // Order matters: first the engine is revived, then a new session is made, then the
        // settings and a new render state are loaded, and only then is the font stored.
        init();
        initSession();
        initSettings();
        this.fontData = fontData;
    }

    @Override
    public void setPageRect(int fullWidth, int fullHeight, int textWidth, int paddingTop) {
        // Only the full page size is kept. Text width and top padding are left to engines that
        // override this method.
        pageWidth = fullWidth;
        pageHeight = fullHeight;
    }

    @Override
    public void setReadDataListener(ReadDataListener dataListener) {
        mReadDataListener = dataListener;
    }

    @Override
    public void setReadViewListener(ReadViewListener2 viewListener) {
        mReadViewListener = viewListener;
    }

    @Override
    public void setPayListener(ReadPayListener2 payListener) {
        mReadPayListener = payListener;
    }

    @Override
    public void setCatalogListener(ReadCatalogListener catalogListener) {
        mReadCatalogListener = catalogListener;
    }

    @Override
    public void setProgressListener(ReadProgressListener progressListener) {
        readView = progressListener;
    }

    @Override
    public void setPageListener(ReadPageListener pageListener) {
        mReadPageListener = pageListener;
    }

    @Override
    public void applyBrightness(Activity activity, boolean autoBrightness, boolean nightMode, float screenBrightness) {
    }

    @Override
    public void applyPageTurning(Activity activity, boolean tapTurn, boolean volumeTurn, boolean keepScreenOn, PageTurningMode pageTurningMode, boolean fullScreen) {
    }

    @Override
    public boolean canTurnPage(Activity activity, boolean tapTurn, boolean volumeTurn, boolean keepScreenOn, PageTurningMode pageTurningMode) {
        return false;
    }

    @Override
    public void setWakeLock(boolean b) {
    }

    @Override
    public void setSystemBar(boolean systemBar) {
    }

    @Override
    public void setFullScreen(Activity activity, boolean fullScreen) {
    }

    @Override
    public void setSoundEnabled(boolean soundEnabled) {
    }

    @Override
    public void openChapter(Y4BookInfo bookInfo, Y4ChapterInfo item) {
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    @Override
    public boolean isLandscape() {
        // Orientation is read from the settings' portrait flag, not from the device. Returns false
        // before initSettings.
        return readSettings != null && !readSettings.isScreenPortrait();
    }

    @Override
    public void applySimpleMode(SimpleModeSettingData data) {
        applySettings(data);
    }

    @Override
    public boolean isPageValid(int pageIndex) {
        return false;
    }

    @Override
    public boolean isPageLoaded(int preLoad) {
        return false;
    }

    @Override
    public boolean isPageChanged(int pageIndex) {
        return false;
    }

    @Override
    public Bitmap getChapterCover(Y4ChapterInfo chapter) {
        return pageDelegate == null ? null : pageDelegate.getChapterCover(chapter);
    }

    @Override
    public Y4CatalogInfo getCurrentCatalog() {
        int index = getCurrentChapterIndex();
        // Gives the catalog row for the session's chapter index. Returns null with no session
        // (index -1), with no catalog, or when the index is past the last row.
        return isCatalogEmpty() || index < 0 || index >= catalogItems.size() ? null : catalogItems.get(index);
    }

    @Override
    public boolean isFirstPage() {
        return false;
    }

    @Override
    public boolean isLastChapter() {
        // With 10 rows, index 9 is the last chapter. An empty catalog also counts as last, so
        // isReachedEnd then depends only on the page check.
        return isCatalogEmpty() || getCurrentChapterIndex() >= catalogItems.size() - 1;
    }

    @Override
    public boolean isFirstChapter() {
        // Index -1 (no session) counts as the first chapter.
        return getCurrentChapterIndex() <= 0;
    }

    @Override
    public boolean isPaying() {
        return false;
    }

    @Override
    public boolean isFreeChapter() {
        return false;
    }

    @Override
    public boolean isReadingMode() {
        return false;
    }

    @Override
    public boolean isLastPage() {
        return pageDelegate != null && pageDelegate.isLastPage();
    }

    @Override
    public boolean isReachedStart(float offset) {
        // A positive offset is a move toward the start. isFirstPage returns false here, so this
        // stays false until an engine overrides isFirstPage.
        return offset > 0 && isFirstChapter() && isFirstPage();
    }

    @Override
    public boolean isReachedEnd(float offset) {
        // A negative offset is a move toward the end. It is blocked only on the last chapter's
        // last page, as the page delegate reports it.
        return offset < 0 && isLastChapter() && isLastPage();
    }

    @Override
    public boolean isReachedEnd() {
        return isLastChapter() && isLastPage();
    }

    @Override
    public boolean canScrollForward(float offset) {
        return !isReachedEnd(offset);
    }

    @Override
    public boolean canScrollBackward(float offset) {
        return !isReachedStart(offset);
    }

    @Override
    public boolean shouldSwitchToSmoothMode(int modeOrdinal) {
        // True when scroll mode is asked for but the settings report that scrolling is not
        // supported. Returns false before initSettings.
        return modeOrdinal == PageTurningMode.MODE_SCROLL.ordinal()
                && getSettingsData() != null && !getSettingsData().isScrollSupported();
    }

    @Override
    public void clearCache() {
        // The view asks for the next page (BaseReadActivity.onLoadNextPage): turn, then report it.
        turnToNextPage();
        // Reported with false after the turn, whatever turnToNextPage did.
        if (mReadCatalogListener != null) {
            mReadCatalogListener.onNextPageContentLoaded(false);
        }
    }

    @Override
    public void saveProgress() {
    }

    @Override
    public int getStartPage() {
        return 0;
    }

    @Override
    public void resetReader() {
    }

    @Override
    public void reloadBook() {
    }

    @Override
    public String getChapterTitle() {
        return chapterTitle;
    }

    @Override
    public String getBookName() {
        return bookInfo == null ? null : bookInfo.getBookName();
    }

    @Override
    public boolean canMoveX(float dx) {
        // Without a page delegate the page cannot be moved in either axis.
        return pageDelegate != null && pageDelegate.canMoveX(dx);
    }

    @Override
    public boolean canMoveY(float dy) {
        return pageDelegate != null && pageDelegate.canMoveY(dy);
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public void prevPage() {
        // The reader asks for the page shown again (a chapter loaded, a turn cancelled), not a turn.
        refreshPage();
    }

    @Override
    public void nextPage() {
        turnToNextPage();
    }

    @Override
    public boolean isFirstPageOf(int chapterIndex) {
        return false;
    }

    @Override
    public boolean isCoverPage() {
        return pageDelegate != null && pageDelegate.isCoverPage();
    }

    @Override
    public int getPageIndex() {
        return getCurrentPageIndex();
    }

    @Override
    public void setCurPage(int clickX) {
    }

    @Override
    public boolean isBookmarked() {
        return pageDelegate != null && pageDelegate.isBookmarked();
    }

    @Override
    public void turnToNextChapter() {
        jumpToNextChapter();
    }

    @Override
    public void turnToPrevChapter() {
        onPrevChapterTap();
    }

    @Override
    public String getChapterId() {
        Y4ChapterInfo chapter = getCurrentChapter();
        return chapter == null ? null : chapter.getCid();
    }

    @Override
    public String getBookId() {
        return bookInfo == null ? null : bookInfo.getBookID();
    }

    @Override
    public Y4ChapterInfo getChapterAt(int chapterIndex) {
        return null;
    }

    @Override
    public int getChapterIndex() {
        return getCurrentChapterIndex();
    }

    @Override
    public int getTotalPages() {
        return 0;
    }

    @Override
    public void refreshPage() {
    }

    @Override
    public void setFontSize(int size) {
    }

    @Override
    public boolean isBookOpened() {
        // A book counts as opened once a book is set and init has created a session.
        return bookInfo != null && bookSession != null;
    }

    @Override
    public String getBookFormat() {
        // The open book's format: its file's extension, "txt" for chapters from the server.
        if (!isBookOpened()) {
            return null;
        }
        String path = bookInfo.getFliePath();
        // "/books/a.epub" gives "epub". A null path, or one whose only '.' is its first character
        // or that has no '.', gives "txt".
        return path != null && path.lastIndexOf('.') > 0 ? path.substring(path.lastIndexOf('.') + 1) : "txt";
    }

    @Override
    public DataObject.AthBookmark getBookmark() {
        return null;
    }

    @Override
    public List<Y4CatalogInfo> getCatalogItems() {
        return catalogItems;
    }

    @Override
    public Y4CatalogInfo getCatalogItem(int chapterIndex) {
        return isCatalogEmpty() || chapterIndex < 0 || chapterIndex >= catalogItems.size() ? null : catalogItems.get(chapterIndex);
    }

    @Override
    public void addChapterItem(ChapterItem chapterItem) {
    }

    @Override
    public ReaderRender.ReaderRenderState getRenderState() {
        return renderState;
    }

    @Override
    public ReaderRender getReaderRender() {
        return readerRender;
    }

    @Override
    public Bitmap getCurrentPageBitmap() {
        return getCurrentBitmap();
    }

    @Override
    public Bitmap getNextPageBitmap() {
        return getNextBitmap();
    }

    @Override
    public void clearSelection() {
        if (pageView != null) {
            pageView.clearSelection();
        }
    }

    @Override
    public void showMenu() {
        menuVisible = true;
    }

    @Override
    public void hideMenu() {
        menuVisible = false;
    }

    @Override
    public void showBookmark() {
    }

    @Override
    public void hideBookmark() {
    }

    @Override
    public boolean isMenuVisible() {
        return menuVisible;
    }

    @Override
    public boolean isSettingVisible() {
        return false;
    }

    @Override
    public boolean isDownloading() {
        return false;
    }

    @Override
    public void startDownload() {
    }

    @Override
    public void stopDownload() {
    }

    @Override
    public List<String> getSelectedIds() {
        return null;
    }

    @Override
    public void clearDownload() {
    }

    @Override
    public void showDialog() {
    }

    @Override
    public int getDownloadCount() {
        return 0;
    }

    @Override
    public Bitmap[] getPageBitmaps() {
        return null;
    }

    @Override
    public boolean isPageReady() {
        return pageDelegate != null && pageDelegate.isPageReady();
    }

    @Override
    public boolean isCoverPage2() {
        return false;
    }

    @Override
    public boolean isPreloaded() {
        return false;
    }

    @Override
    public int getPreloadCount() {
        return 0;
    }

    @Override
    public boolean isPageTurning() {
        return false;
    }

    @Override
    public boolean hideLoading() {
        // This reader shows no loading view of its own.
        return false;
    }

    @Override
    public boolean isFontChanged() {
        return false;
    }

    @Override
    public FontData getFontData() {
        return fontData;
    }

    @Override
    public int getTotalChapters() {
        return catalogItems == null ? 0 : catalogItems.size();
    }

    @Override
    public boolean isPreferentialFree() {
        return privilegeActive;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void refreshChapter() {
        // Reloads the chapter at the session's index; with no session that index is -1.
        loadChapterAt(getCurrentChapterIndex());
    }

    @Override
    public JSONObject getExtraJson() {
        return null;
    }

    @Override
    public void onPageLoaded(Constant.DrawType type) {
        if (readStateListener != null) {
            // Only DRAW_PAGE_TYPE is reported as "normal". Any other type, such as
            // DRAW_CONTENT_FAIL_PAGE_TYPE, is reported as "loading".
            readStateListener.onLoadPageEnd(type == Constant.DrawType.DRAW_PAGE_TYPE ? "normal" : "loading");
        }
        // The reader screen that hosts the engine (it shows the privilege pop-up).
        if (mContext instanceof ReadHostListener) {
            ((ReadHostListener) mContext).onPageLoaded(type);
        }
    }

    @Override
    public void setChapterStatus(String chapterId, int payState) {
    }

    @Override
    public void setChapterPayInfo(String chapterId, String payMode, String discountPrice, String singlePrice) {
    }

    @Override
    public void setChapterProgress(String chapterId, int progress) {
    }

    @Override
    public int getSourceType() {
        return 0;
    }

    @Override
    public boolean isRecordEnabled() {
        return false;
    }

    @Override
    public ChapterBuyState getChapterBuyState() {
        // Chapter jumps once the catalog is there; a book read from a web source shows its address.
        boolean sourceUrl = bookInfo != null && BookTypeUtils.isSourceUrlBook(bookInfo.getBookType());
        // Chapter jumps are enabled only when there are catalog rows; the other three flags are
        // fixed at true.
        return new ChapterBuyState(!isCatalogEmpty(), true, true, true,
                sourceUrl ? SettingView.TopType.TOP_SOURCE_URL : SettingView.TopType.TOP_TITLE);
    }

    @Override
    public int getChapterPriceType(boolean preferentialFree, boolean finished, Y4ChapterInfo chapterInfo) {
        return 0;
    }

    @Override
    public int getReadMode() {
        return 0;
    }

    @Override
    public float getReadPercent() {
        return 0f;
    }

    @Override
    public void setRange(int start, int end) {
    }

    @Override
    public void onStatisticsEvent(String eventId, String pageId, Map<String, String> params) {
    }

    @Override
    public void updateUserInfo(String s, String s1) {
    }

    @Override
    public void recordRead() {
    }

    @Override
    public Y4ChapterInfo getChapterAtPoint(RectF rectF) {
        return pageDelegate == null ? null : pageDelegate.getChapterAtPoint(rectF);
    }

    @Override
    public void goToPage(int page) {
        if (pageDelegate != null) {
            pageDelegate.goToPage(page);
        }
    }

    @Override
    public void onReadFinish() {
    }

    @Override
    public Bitmap getPrevPageBitmap() {
        return getPrevBitmap();
    }

    @Override
    public Bitmap getBitmapByDir(ReaderDirection direction) {
        return getPageBitmap(direction);
    }

    @Override
    public Constant.DrawType getDrawTypeAt(RectF rectF) {
        return null;
    }

    @Override
    public boolean isChapterCached(Y4ChapterInfo chapter, String book_id) {
        return false;
    }

    @Override
    public void setPicInfo(ComicPage pic, NetImageView.ImageLoadListener callback) {
        Y4ChapterInfo chapter = getCurrentChapter();
        // No decryption key is passed. The chapter id is the current chapter's, or null when there
        // is none.
        loadComicPic(pic.getPicInfo(), pic, chapter == null ? null : chapter.getCid(), null, callback);
    }

    @Override
    public void updateChapter(Y4ChapterInfo chapter) {
    }

    @Override
    public boolean checkPermission(String bookId, String chapterId, String pic_index) {
        return false;
    }

    @Override
    public List<DataObject.AthRectArea> getRectAreas(int left, int right) {
        return null;
    }

    @Override
    public void moveDirection(ReaderDirection direction) {
    }

    @Override
    public boolean isInArea(RectF f) {
        return pageDelegate != null && pageDelegate.isInArea(f);
    }

    @Override
    public boolean isInZone(RectF f) {
        return false;
    }

    @Override
    public int getAreaIndex(List<DataObject.AthRectArea> rectAreas) {
        return 0;
    }

    @Override
    public void setCatalogItems(List<Y4CatalogInfo> catalogItems) {
        setCatalogList(catalogItems);
        String cid = reloadOnCatalog;
        // The remembered chapter is loaded only once the catalog holds it. Otherwise the request
        // stays for the next catalog that arrives.
        if (cid != null && findCatalog(cid) != null) {
            reloadOnCatalog = null;
            // prepareLoadChapter moves the session to the chapter's row, so loadChapterAt receives
            // that row's index.
            prepareLoadChapter(cid);
            loadChapterAt(getCurrentChapterIndex());
        }
    }

    @Override
    public String getPicUrl(ComicPage dataBlock) {
        if (isComicDownloaded(dataBlock)) {
            return "file://" + getComicPath(dataBlock);
        }
        return dataBlock == null || dataBlock.getPicInfo() == null ? null : dataBlock.getPicInfo().getPicUrl();
    }

    @Override
    public boolean isPicLoaded(ComicPage dataBlock) {
        return false;
    }

    @Override
    public void loadComicPic(ComicsPicInfo picInfo, ComicPage dataBlock, String chapterId, String aesKey, NetImageView.ImageLoadListener listener) {
        Y4ChapterInfo chapter = getCurrentChapter();
        if (bookInfo == null || chapter == null || dataBlock == null) {
            return;
        }
        // Downloaded pages are decoded from disk with the given key. Other pages ask the data
        // listener to fetch the URL for this page index from the chapter's picture list.
        if (isComicDownloaded(dataBlock)) {
            ImageUtils.loadComicsImage(getPicUrl(dataBlock), bookInfo.getBookID(), bookInfo.getUserID(), chapterId, aesKey,
                    null, listener);
        } else if (mReadDataListener != null) {
            mReadDataListener.loadComicsPicUrl(bookInfo, chapter.getPicInfos(), aesKey, chapterId, dataBlock.getPageIndex(),
                    true, listener);
        }
    }

    @Override
    public void removePic(ComicPage dataBlock) {
    }

    @Override
    public void updatePic(ComicPage dataBlock) {
    }

    @Override
    public void recordTime(long time, int state) {
    }

    @Override
    public Y4BookInfo getBookInfo() {
        return bookInfo;
    }

    @Override
    public int getCurChapterBatchBarginCount(RectF rectF) {
        return 0;
    }

    @Override
    public int getChapterPageCount() {
        return pageDelegate == null ? 0 : pageDelegate.getChapterPageCount();
    }

    @Override
    public float getPercent() {
        return 0f;
    }

    @Override
    public List<Y4CatalogInfo> getCatalogList() {
        return catalogItems;
    }

    @Override
    public ReadSettings.SettingsData getSettingsData() {
        return readSettings == null ? null : readSettings.getSettingsData();
    }

    @Override
    public PrivilegeInfo2 getPrivilegeInfo() {
        return null;
    }

    @Override
    public String getMonthPayMemberState() {
        return null;
    }

    @Override
    public String getMonthExtraDiscount() {
        return null;
    }

    @Override
    public String formatPercent(float scale) {
        return null;
    }

    @Override
    public int getProgressFromScale(float scale) {
        return 0;
    }

    /**
     * Divides the row index by the row count. With 11 rows, 0.5 maps to row 5 and returns 5/11 ≈
     * 0.4545 rather than 0.5. Without rows the progress is returned unchanged.
     */
    @Override
    public float toPageScale(float progress) {
        // Where a jump to this progress lands: the start of its catalog row.
        return isCatalogEmpty() ? progress : progressToIndex(progress) / (float) catalogItems.size();
    }

    @Override
    public int toPageIndex(float progress) {
        return 0;
    }

    @Override
    public void setBookInfo(Y4BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public void setPageTurnEnabled(int pageTurnEnabled, boolean enabled) {
    }

    @Override
    public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
    }

    @Override
    public void setMargins(float scrollToEnable, float scrollToTap, float moderateParam, float curlParam) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCancel(OnReadViewEventListener.CancelType cancelType) {
        onCancelTurn(cancelType);
    }

    @Override
    public boolean setLandscape(boolean landscape) {
        return pageDelegate != null && pageDelegate.setLandscape(landscape);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setGuideVisible(boolean show) {
    }

    @Override
    public void setChapterIndex(int newindex) {
        // Without a session the new index is dropped.
        if (bookSession != null) {
            bookSession.setChapterIndex(newindex);
        }
    }

    @Override
    public int getTextSizeFor(boolean isLandscape) {
        return 0;
    }

    @Override
    public int getLineSpacingFor(boolean isLandscape) {
        return 0;
    }

    @Override
    public String[] getChapterImages(Y4ChapterInfo chapter) {
        return null;
    }

    @Override
    public void setAudioMode(boolean autoReading) {
    }

    @Override
    public void scrollTo(ReaderDirection direction) {
    }

    @Override
    public void setVerticalMode(boolean vertical) {
    }

    @Override
    public boolean isInAutoRunning() {
        return autoReading;
    }

    @Override
    public boolean isAutoRunning() {
        return autoReading && !autoPaused;
    }

    @Override
    public void stopAutoRead() {
        autoReading = false;
        autoPaused = false;
    }

    @Override
    public void pauseAutoRead() {
        autoPaused = true;
    }

    @Override
    public void resumeAutoRead() {
        autoPaused = false;
    }

    @Override
    public void startAutoRead() {
        // Starting also clears an earlier pause.
        autoReading = true;
        autoPaused = false;
    }

    @Override
    public void setKeepScreen(boolean keepScreen) {
    }

    @Override
    public void loadPrevChapter() {
    }

    @Override
    public void loadNextChapter() {
    }

    @Override
    public void updateState() {
    }

    @Override
    public void refresh() {
        // The view asks for the previous page (BaseReadActivity.onLoadPrePage).
        turnToPrevPage();
        if (mReadCatalogListener != null) {
            mReadCatalogListener.onPrePageContentLoaded(false);
        }
    }

    @Override
    public void setAutoBrightness(boolean autoBrightness) {
    }

    @Override
    public boolean toggleNightMode(boolean nightMode) {
        return false;
    }

    @Override
    public void setScrollMode(boolean mode) {
    }

    @Override
    public void setLineHeight(int lineHeight) {
    }

    @Override
    public void setMarginTop(int top) {
    }

    @Override
    public void setPageMode(int mode) {
    }

    @Override
    public void setPageStyle(int style) {
    }

    @Override
    public int getPageGap(boolean currentArea, boolean nextPage) {
        return 0;
    }

    @Override
    public boolean isChapterFree(Y4ChapterInfo chapterInfo) {
        return false;
    }

    @Override
    public void setStateListener(ReadStateListener listener) {
        readStateListener = listener;
    }

    @Override
    public void setVolumeKey(boolean volumeKey) {
    }

    @Override
    public void setTapTurn(boolean tapTurn) {
    }

    @Override
    public Y4ChapterInfo getCurrentChapter() {
        // Returns the page delegate's chapter when a delegate is set, else the book's current
        // chapter, else null.
        return pageDelegate != null ? pageDelegate.getCurrentChapter() : bookInfo == null ? null : bookInfo.getCurChapter();
    }

    @Override
    public void setColorTheme(int index, int textColorIndex, int titleIndex) {
    }

    @Override
    public boolean isUpdating() {
        return false;
    }

    @Override
    public boolean isReadCachedChapter(String chapterId, Y4CatalogInfo chapter) {
        return false;
    }

    /**
     * Page objects currently selected. Each updateSelection rebuilds the list, and getSelectedText
     * reads it.
     */
    private final List<DataObject.AthObject> selectedObjects = new ArrayList<>();
    /**
     * While this is false, updatePreferential ignores price updates.
     */
    private boolean preferentialListening;

    @Override
    public void scrollLoadPage(int direction, boolean changeDirection) {
        // Directions other than next and previous do nothing.
        if (direction == ReadView.DIRECTION_NEXT) {
            turnToNextPage();
        } else if (direction == ReadView.DIRECTION_PREV) {
            turnToPrevPage();
        }
    }

    /**
     * Text size 40, a line with baseline 500 and characters at x 100, 140 and 180, and a drag from
     * (150, 490) to (185, 490) select the characters at 140 and 180. They become one rect from x
     * 140 to 219 and from y 460 to 510.
     */
    @Override
    public void updateSelection(float startX, float startY, float endX, float endY) {
        // Cleared first, so a selection that finds nothing leaves none behind.
        selectedObjects.clear();
        // A character stands on its baseline, as high as the text size, and reaches a quarter of it
        // below; the selection runs from the character under one point to the one under the other.
        int size = readSettings == null ? 0 : readSettings.getSettingsData().getTextSize();
        // Both ends are looked up the same way. If the start point lies below the text, nothing is
        // selected, whatever the end point.
        int first = characterAt(startX, startY, size);
        int last = characterAt(endX, endY, size);
        if (first >= 0) {
            // Drawn on below the text, the selection runs to the page's end.
            last = last >= 0 ? last : pageObjects.size() - 1;
            // Ends given in either order select the same range: a start at index 7 and an end at
            // index 3 select 3 to 7 inclusive.
            selectedObjects.addAll(pageObjects.subList(Math.min(first, last), Math.max(first, last) + 1));
        }
        if (mReadCatalogListener != null && !selectedObjects.isEmpty()) {
            // The view highlights the selection line by line, each line from its first selected
            // character to the end of its last one, and puts the menu by the first and last lines.
            DataObject.AthSentenceStruct sentence = new DataObject.AthSentenceStruct();
            DataObject.AthRectArea area = null;
            for (int i = Math.min(first, last); i <= Math.max(first, last); i++) {
                DataObject.AthObject object = pageObjects.get(i);
                // area == null is tested first, so pageObjects.get(i - 1) is not evaluated for the
                // first object, which may be index 0. A change of y starts a new line rect.
                if (area == null || object.y != pageObjects.get(i - 1).y) {
                    area = new DataObject.AthRectArea();
                    area.startX = object.x;
                    // With text size 40 and a baseline at y 500, the rect runs from 460 down to
                    // 510.
                    area.startY = object.y - size;
                    area.endY = object.y + size / 4;
                    sentence.lineRects.add(area);
                }
                int next = i + 1;
                // A character's right edge is one pixel before the next character on its line;
                // otherwise it is its x plus the text size minus one, so x 100 with size 40 gives
                // 139.
                area.endX = (next < pageObjects.size() && pageObjects.get(next).y == object.y ? pageObjects.get(next).x : object.x + size) - 1;
            }
            ArrayList<DataObject.AthSentenceStruct> sentences = new ArrayList<>();
            sentences.add(sentence);
            // The whole range goes as a single sentence whose lineRects are its lines.
            mReadCatalogListener.setSentences(sentences, new BookModeChecker(getBookInfo()));
        }
        if (pageView != null) {
            // The view is redrawn even when nothing is selected, so it can drop an earlier
            // highlight.
            pageView.requestRedraw();
        }
    }

    /**
     * The page character under a point: on the first line that reaches down to the point, the last
     * character that starts left of it (the line's first one left of the line); -1 below the text.
     */
    private int characterAt(float x, float y, int size) {
        // Text size 40, a line at y 500 with characters at x 100, 140 and 180, and point (150,
        // 490): the first character matches (500 + 10 ≥ 490), 140 ≤ 150 moves the match on, and
        // 180 > 150 stops the scan, so the character at 140 is returned. A null list gives -1.
        int found = -1;
        for (int i = 0; pageObjects != null && i < pageObjects.size(); i++) {
            DataObject.AthObject object = pageObjects.get(i);
            // Before a match, the test is whether the character's bottom (baseline plus a quarter
            // of the size) reaches the point. After a match, it is whether the character is on the
            // same line and starts at or left of x. The first failure after a match ends the scan,
            // so the objects must be in reading order.
            if (found < 0 ? object.y + size / 4 >= y : object.y == pageObjects.get(found).y && object.x <= x) {
                found = i;
            } else if (found >= 0) {
                break;
            }
        }
        return found;
    }

    @Override
    public void updateSelectionByWord(float startX, float startY, float endX, float endY) {
        updateSelection(startX, startY, endX, endY);
    }

    @Override
    public String getSelectedText() {
        StringBuilder text = new StringBuilder();
        // Objects without text add nothing.
        for (DataObject.AthObject object : selectedObjects) {
            if (object.text != null) {
                text.append(object.text);
            }
        }
        return text.toString();
    }

    /**
     * A direct-pay book is ordered whole (type 6, the direct order); whole-book chapters (pay mode 1)
     * are bought as a book, others one chapter at a time.
     */
    @Override
    public int getButtonType(boolean first, boolean landscape) {
        if (BookTypeUtils.isDirectPayBook(getBookInfo())) {
            // For a direct-pay book the second button is -1.
            return first ? 6 : -1;
        }
        Y4CatalogInfo catalog = getCurrentCatalog();
        // When there is a catalog row, its numeric pay mode is used. Otherwise the current
        // chapter's pay mode, stored as a string, is compared with "1".
        boolean wholeBook = catalog != null ? catalog.getPayMode() == 1
                : getCurrentChapter() != null && "1".equals(getCurrentChapter().getPayMode());
        if (wholeBook) {
            return first ? 5 : -1;
        }
        // An ordinary chapter gets 0 as its first button and 1 as its second.
        return first ? 0 : 1;
    }

    private Y4CatalogInfo findCatalog(String chapterId) {
        if (catalogItems != null && chapterId != null) {
            for (Y4CatalogInfo item : catalogItems) {
                // Linear search that returns the first row with this chapter id. A null id or a
                // null catalog gives null.
                if (chapterId.equals(item.getChapterId())) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void updateChapterPayMode(String chapterId, int payMode) {
        // Both copies are updated, so getButtonType sees the new mode whether it reads the row or
        // the chapter.
        Y4CatalogInfo catalog = findCatalog(chapterId);
        if (catalog != null) {
            catalog.setPayMode(payMode);
        }
        Y4ChapterInfo chapter = getCurrentChapter();
        if (chapter != null && chapterId != null && chapterId.equals(chapter.getCid())) {
            chapter.setPayMode(String.valueOf(payMode));
        }
    }

    @Override
    public void markBookPaid() {
        if (catalogItems != null) {
            for (Y4CatalogInfo item : catalogItems) {
                // 1 is written as the pay state of every row.
                item.setPayState(1);
            }
        }
        if (bookInfo != null) {
            bookInfo.setNeedBuy(false);
        }
        // A pay page's chapter, now bought, is fetched again to show its text.
        Y4ChapterInfo chapter = getCurrentChapter();
        if (chapter != null && "-4".equals(chapter.getChapterType())) {
            loadPage(ReaderDirection.SPECIFIED);
        } else {
            refreshPage();
        }
    }

    @Override
    public void refreshPrivilegeState() {
        // Read from the book on each call; false without a book.
        privilegeActive = bookInfo != null && bookInfo.isPrivilege();
        refreshPage();
    }

    @Override
    public void setPreferentialListening(boolean listening) {
        preferentialListening = listening;
    }

    @Override
    public void updatePreferential(long chapterId, int price) {
        if (!preferentialListening) {
            return;
        }
        // The chapter id is matched as its decimal string. Only a change to the current row
        // redraws the page.
        Y4CatalogInfo catalog = findCatalog(String.valueOf(chapterId));
        if (catalog != null) {
            catalog.setChapterPrice(String.valueOf(price));
            // Compared by identity, since both values come from the same catalog list.
            if (catalog == getCurrentCatalog()) {
                refreshPage();
            }
        }
    }

    @Override
    public void updateRecommendState(String chapterId, int douPrice) {
        if (bookInfo != null) {
            // The price is stored on the book as a string, and the page is then redrawn.
            bookInfo.setDouPrice(String.valueOf(douPrice));
        }
        refreshPage();
    }

    @Override
    public void setMonthPayState(boolean monthPay) {
        if (bookInfo != null) {
            bookInfo.setMonthPay(monthPay);
        }
        refreshPage();
    }

    @Override
    public void resumeReading() {
        refreshPage();
    }

    @Override
    public void showPayError() {
        if (renderState != null) {
            // The draw type is switched to the fail page before redrawing, so an engine's
            // refreshPage draws that page.
            renderState.setDrawType(Constant.DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE);
        }
        refreshPage();
    }

    @Override
    public boolean isChapterSwitchable(Y4ChapterInfo current, String chapterId) {
        // The current chapter may be reloaded before the catalog comes (see loadPage).
        return current != null && chapterId != null && (findCatalog(chapterId) != null
                || isCatalogEmpty() && chapterId.equals(current.getCid()));
    }

    @Override
    public void prepareLoadChapter(String chapterId) {
        Y4CatalogInfo catalog = findCatalog(chapterId);
        if (catalog != null) {
            // An unknown id leaves the session index as it was.
            setChapterIndex(catalogItems.indexOf(catalog));
        }
    }

    @Override
    public void loadPage(ReaderDirection direction) {
        if (direction == ReaderDirection.NEXT) {
            turnToNextPage();
        } else if (direction == ReaderDirection.PREV_PAGE) {
            turnToPrevPage();
        } else if (direction == ReaderDirection.NEXT_CHAPTER) {
            jumpToNextChapter();
        } else if (direction == ReaderDirection.PREV_CHAPTER) {
            onPrevChapterTap();
        } else if (isCatalogEmpty() && getCurrentChapter() != null) {
            reloadOnCatalog = getCurrentChapter().getCid();
        } else {
            // Any other direction, such as SPECIFIED or CURRENT, reloads the session's chapter.
            loadChapterAt(getCurrentChapterIndex());
        }
    }
}
