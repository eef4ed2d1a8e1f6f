/*
 * Runs the reading screen for one book. onCreate takes a Y4BookInfo from the saved state or the
 * launch intent and asks the subclass for its listeners and font. init then builds or reuses a
 * ReaderEngine and its ReaderPresenterImpl, binds ReadViewManager, and starts loading content
 * along the path for the book type. For local books that is a two-step TaskManager, publish epubs
 * open asynchronously, and other books go through getChapterInfo, whose ChapterInfoListener hands
 * off to initBookInfo. After that the activity relays view events, key presses, settings results,
 * pay clicks and voice callbacks between the engine, the presenter, the lazily built SettingView
 * and CatalogView, and the view manager. Lifecycle callbacks save the bookmark, drive the system
 * bar flags and a screen on/off receiver, and undo all of it in onDestroy unless no book info
 * arrived at start.
 */
package com.norveza.y4.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.athena.android.sdk.DataObject;
import com.norveza.android.INoProguard;
import com.norveza.android.AndroidConfig;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.app.BaseActivity;
import com.norveza.android.app.SystemBarTintManager;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.android.utils.ImageUtils;
import com.norveza.android.utils.ListenerWrapper;
import com.norveza.android.utils.PermissionListHelper;
import com.norveza.android.utils.ViewUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.SessionStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.model.ErrorInfo;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.skin.data.SkinUnit;
import com.norveza.skin.data.metafile.SkinMetafileBuildInfo;
import com.norveza.skin.data.setting.SkinSettingManager;
import com.norveza.skin.utils.SkinColorFilters;
import com.norveza.y4.R;
import com.norveza.y4.cache.BitmapPoolManager;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.common.config.ReadConfigManager;
import com.norveza.y4.common.contants.BookErrorType;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.comics.ComicsReaderFactory;
import com.norveza.y4.comics.data.ComicBuyData;
import com.norveza.y4.exception.BookEmptyException;
import com.norveza.y4.exception.BookFormatException;
import com.norveza.y4.exception.OpenBookException;
import com.norveza.y4.exception.ReadCreateBitmapException;
import com.norveza.y4.exception.SDKInitException;
import com.norveza.y4.theme.ReadSkinHelper;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.listener.ReadPageListener;
import com.norveza.y4.listener.ReadPayListener2;
import com.norveza.y4.listener.ReadProgressListener;
import com.norveza.y4.listener.ReadStatisticsListener;
import com.norveza.y4.listener.ReadViewListener;
import com.norveza.y4.listener.ReadVoiceListener;
import com.norveza.y4.model.domain.CatalogBottomBarStatus;
import com.norveza.y4.model.domain.FontData;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.ReadSettings.SettingsData;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.model.service.BookReaderModel;
import com.norveza.y4.model.service.MoreReadSettingData;
import com.norveza.y4.model.service.ReadStateListener;
import com.norveza.y4.model.service.ReaderEngine;
import com.norveza.y4.model.service.ReaderPresenter;
import com.norveza.y4.model.service.ReaderPresenterImpl;
import com.norveza.y4.model.service.ReadViewController;
import com.norveza.y4.model.service.SimpleModeSettingData;
import com.norveza.y4.renderer.ReaderGuideView;
import com.norveza.y4.renderer.ReaderRender;
import com.norveza.y4.report.ReadErrorReportDialog;
import com.norveza.y4.report.ReadErrorReportFactory;
import com.norveza.y4.view.AutoPageTurningMode;
import com.norveza.y4.view.CatalogView;
import com.norveza.y4.view.ReadViewCallback;
import com.norveza.y4.view.ReadViewManager;
import com.norveza.y4.view.SettingView;
import com.norveza.y4.view.opengl.TextureUtils;
import com.norveza.y4.voice.bean.VoiceParamsBean;
import com.norveza.y4.voice.bean.VoiceSpeechItem;
import com.norveza.y4.voice.manager.NotificationHelper;
import com.norveza.y4.voice.manager.VoiceManager;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the font, a user id and the data, view, statistics and pay listeners. onCreate
 * finishes at once when the font path is empty or the data or view listener is null, while a null
 * pay or statistics listener is checked at each use and simply skipped.
 */
public abstract class BaseReadActivity extends BaseActivity implements INoProguard,
        UiHandler.HandlerCallback, OnReadViewEventListener, ReadPayListener2,
        ReadVoiceListener, ReadProgressListener, ReadStateListener {

    public static final String TAG = CommonUtils.getLogTag(BaseReadActivity.class.getSimpleName());

    /** 调试开关 */
    private static final boolean DEBUG = AndroidConfig.DEBUG;

    private static final int FINISH_ACTIVITY_DELAY = 120;

    /** 锁屏时更改屏幕方向、唤醒时重新排版 */
    private static final String LOCK_CHANGE_SCREEN = "lock_change_screen";

    /** 全部使用OpenGL标识 */
    private static final int ALL_USE_OPENGL = 0x1111;

    /** 是否需要初始化书签 */
    private boolean isInitBookMark = true;
    /** 默认启动延迟等待时间 */
    private long DELAY_TIME = 200;
    private static final int RDO_COUNT_DOWN = 1;
    /** 更换模式延长设置view点击延时 **/
    private static final long DELAY_TOUCH_TIME = 500;
    /** 过渡View的隐藏延时，要比OpenGL view创建时间长 **/
    private static final int DURATION_DELAY_HIDE_TRANSITION = 200;

    /**
     * Engine for the current book, built by initReaderModel and replaced by init whenever its
     * class does not fit the book's sub type. Most methods below use it without a null check, so
     * they rely on init having completed.
     */
    protected ReaderEngine mReaderModel = null;

    /**
     * Recreated in initReaderModel around each new engine, so it always wraps the engine built
     * last.
     */
    protected ReaderPresenter mReaderPresenter = null;

    /**
     * 是否需要启动无书架页面
     */
    private boolean needJump2BookShelf = false;

    /**
     * Value exceptionHandling returns when no tip should be shown; initBookInfo compares the
     * result against the literal -1, which must stay equal to this.
     */
    public static final int EXCEPTION_HANDLING_RESID_DEFAULT = -1;

    /**
     * Key for the serialized Y4BookInfo in the launch intent, in each intent reaching onNewIntent
     * and in the saved instance state.
     */
    protected static final String EX_BOOKINFO = "bookinfo";
    /**
     * Boolean extra read in onNewIntent; when true the book is reloaded even if it and its
     * bookmark match the one already open.
     */
    protected static final String EX_USER_CHANGED = "user_changed";
    public static final int INTENT_REQUEST_CODE_BOOKSHLEF = 1001;

    /**
     * These result extras are filled by buildErrorIntent and returned with RESULT_OK when a book
     * cannot be opened, so the caller tells success from failure by the extras, not by the result
     * code.
     */
    public static final String INTENT_RESULT_BOOKSELF_BOOKTYPE =
            "booktype";
    public static final String INTENT_RESULT_BOOKSELF_FILEPATH =
            "filepath";
    public static final String INTENT_RESULT_BOOKSELF_BOOKNAME =
            "bookname";
    public static final String INTENT_RESULT_BOOKSELF_BOOKID =
            "bookid";
    public static final String INTENT_RESULT_BOOKSELF_BOOKERRORTYPE =
            "bookErrorType";

    /**
     * Optional statistics hook: it is told about the start in delayStartPart and about the pause
     * in onPause, and skipped when null.
     */
    private ReadStatisticsListener sReadStatisticsListener;

    /**
     * Codes for handleMessage: MSG_LOAD_BAG reports a book type error, MSG_SET_READ_VIEW_ENABLE
     * turns touch back on after DELAY_TOUCH_TIME, MSG_HIDE_TRANSITION_VIEW hides the transition
     * view once the view in use has drawn.
     */
    private static final int MSG_LOAD_BAG = 2005;
    private static final int MSG_HIDE_TRANSITION_VIEW = 2007;
    private static final int MSG_SET_READ_VIEW_ENABLE = 2006;
    /**
     * Built in onCreate with this activity as callback, so every message sent through it ends in
     * handleMessage; it must exist before init, which posts through it.
     */
    private UiHandler mHandler;

    /**
     * Book being read. It comes from the saved state or the intent and is replaced by onNewIntent
     * when a different book or bookmark arrives. It is null only when onCreate found none, in
     * which case needJump2BookShelf is also set.
     */
    private Y4BookInfo mY4BookInfo;

    /**
     * True from onCreate until the first delayed start runs. While it is set,
     * whetherGetCatalogListOrNot skips the catalog request, because the runnable posted by
     * initBookInfo fetches the catalog after delayStartPart.
     */
    private boolean mOnInit = false;

    /**
     * 唤醒时是否重新排版和关闭屏幕时锁定方向
     */
    private boolean mChangeScreenByLock = false;

    /**
     * 返回到程序后是否刷新当前页
     */
    private boolean mRefreshPageAfterRepaginate = false;

    // 章节内容通知对象
    private ChapterInfoListener mLoadChapterImpl = null;

    // 注册广播接收者，用于监听屏幕的状态
    private ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();

    /**
     * Built on first use by getSettingView and dropped by initOtherIfNeed when the engine is
     * rebuilt, so the next access binds a fresh panel to the new presenter. Several paths read
     * this field directly and accept null.
     */
    private SettingView mSettingView;

    /**
     * Built on first use by getCatalogView and dropped with the setting view when the engine is
     * rebuilt; the catalog-change callbacks near the end only forward when it already exists.
     */
    private CatalogView mCatalogView;

    /**
     * Action waiting for the write-settings permission. It runs at most once and is then cleared,
     * either straight away in chekcSettingPermission or when onActivityResult sees request code
     * 4098 with the permission granted.
     */
    private Runnable mSettingPermissionCallback;

    /**
     * Dialog currently asking for the permission; chekcSettingPermission dismisses it before
     * showing a new one, so only one is kept at a time.
     */
    private AlertDialog2 mSettingPermissionDialog;

    /**
     * Entry loading overlay, looked up in showEntryLoading. The key handlers read isShown on it to
     * block page turns and the menu while it is visible, so they assume init has already run.
     */
    private LinearLayout mLoadLinearLayout;

    // 帮助图
    private ReaderGuideView mHelpImageView;

    /**
     * Data source for chapters, the catalog, bookmarks, errors and result forwarding. onCreate
     * finishes without it, except that onInitError is called on it when the book info is missing.
     */
    protected ReadDataListener mReadDataListener;
    /**
     * Optional pay callbacks; every use checks for null, and a missing listener turns the purchase
     * and download buttons into no-ops.
     */
    private ReadPageListener mReadPayListener;
    /**
     * Factory for the setting view, the catalog view and the voice plugin install view. onCreate
     * requires it, and onNewIntent fetches it again when it is null.
     */
    private ReadViewListener mReadViewListener;

    // 阅读底层控制类
    protected ReadViewManager mReadViewManager;

    /**
     * Loading animation inside the overlay; hideEntryLoading stops it and clears its drawable, so
     * showEntryLoading sets the image again each time.
     */
    private ImageView mProgressIv;

    /**
     * Set by turnPage once a volume key press passes its checks and cleared by onKeyUp, so a held
     * key, whose repeats keep calling onKeyDown, turns only one page per press.
     */
    private boolean isPressed;

    /**
     * Created on the first showDownloadVoiceDialog and reused afterwards; onDestroy releases it.
     */
    private ReadViewCallback mVoicePlugInstallView;

    /** 翻页类型改变通知更换翻页 */
    private boolean mIsPageTurningModeChanged = false;
    /** 翻页类型id，与ReadViewManager中保持对应 **/
    private int mType;

    /**
     * Set from the settings result for request code 4097. onConfigurationChanged consumes it to
     * refresh the page after a rotation, and in multi-window mode it is cleared after the
     * landscape lock is toggled.
     */
    private boolean mIsHorizontalChanged = false;

    /**
     * Page-turning flag from ReadConfigManager, forced to ALL_USE_OPENGL after a week or when a
     * newer OpenGL version is reported. It is passed to ReadViewManager and used as the bitmap in
     * isNeedToSwitch.
     */
    private int mFlag = ALL_USE_OPENGL;


    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, compared with the time elapsed since the last
     * forced update in dealAutoUpdateTime.
     */
    private static final long ONE_WEEK_TIME = 7 * 24 * 60 * 60 * 1000L;

    /**
     * Passed to BitmapPoolManager.loadPage in init. When a cached bitmap for the page arrives, the
     * loading overlay is hidden and the view manager is told the page is ready, before the chapter
     * content itself has finished loading.
     */
    private BitmapPoolManager.PageLoadCallback mOnCachePageLoadListener = new
            BitmapPoolManager.PageLoadCallback() {
                @Override
                public void onPageLoaded(Bitmap bitmap) {
                    // A null bitmap means the pool had nothing to show; the overlay then stays
                    // until onEntryLoadCompleted, a failure path or MSG_LOAD_BAG hides it.
                    if (null != bitmap) {
                        if (mReaderModel != null) {
                            mReaderModel.setSoundEnabled(false);
                        }
                        hideEntryLoading();
                        if (mReadViewManager != null) {
                            mReadViewManager.onPageReady();
                        }
                    }
                }

                @Override
                public boolean canLoadPage() {
                    // Cached page loads are allowed only while an engine exists and is not in the
                    // middle of a page turn.
                    return mReaderModel != null && !mReaderModel.isPageTurning();
                }

                @Override
                public boolean hasLocalChapterContent(Y4BookInfo bookInfo) {
                    // Reports false when no data listener was supplied.
                    return mReadDataListener != null && mReadDataListener.hasLocalChapterContent
                            (bookInfo);
                }
            };

    /**
     * Registered on LocalBroadcastManager in onCreate for the action
     * "reader_boardcast_finish_activity". Any local broadcast with that action closes the reader,
     * and onDestroy unregisters it.
     */
    private BroadcastReceiver mCloseReaderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Receives the catalog requested by getCatalogList, stores it on the engine, initializes the
     * bookmark, then notifies the catalog view through onLoadEnd.
     */
    private ReadDataListener.CatalogCallback mLoadCatalogListener = new ReadDataListener.CatalogCallback() {

        @Override
        public void onCatalogLoaded(List<Y4CatalogInfo> catalogInfos) {
            mReaderModel.setCatalogItems(catalogInfos);
            // The bookmark is set from the catalog only when the list is non-empty and the current
            // chapter index is above 0; setInitBookMark itself acts only once per opened book.
            if (catalogInfos != null && !catalogInfos.isEmpty() && (mReaderModel.getBookInfo()
                    .getCurChapter().getChapterIndex() > 0)) {
                setInitBookMark(mY4BookInfo.getCurChapter().getCid(),
                        mReaderModel.getBookInfo().getCurChapter().getChapterIndex());
            }

            onLoadEnd(mY4BookInfo);
        }

    };

    /**
     * Progress and status callbacks for the catalog request. The status is pushed to both panels,
     * and the two data-change callbacks are deliberately empty.
     */
    private ReadDataListener.CatalogProgressCallback mUpdateLatestCharpterListener = new
            ReadDataListener.CatalogProgressCallback() {

                @Override
                public void onBookSizeChanged(String bookId, long isDownloadSize, long
                        totalSize) {
                    // Only online books record a size, and the total size is what gets stored; the
                    // downloaded-so-far argument is not used.
                    if (BookTypeUtils.isOnlineBook(mY4BookInfo
                            .getBookType())) {
                        mReaderModel.getBookInfo().setBookDownSize(totalSize);
                    }
                }

                @Override
                public void onStatusChanged(CatalogBottomBarStatus status) {
                    // Both getters build their views when missing, so a status update can be what
                    // first creates the catalog and setting panels.
                    getCatalogView().setCatalogBottomBarStatus(status);
                    getSettingView().setCatalogBottomBarStatus(status);
                }

                @Override
                public void onStatusDataChanged(String username, Object data, long startTime) {

                }

                @Override
                public void onStatusIntChanged(String changeName, int value) {

                }

            };

    /**
     * Download progress for the catalog bottom bar. An event counts only when it names the current
     * book: for TYPE_SHENMA books uid is matched against the book name and bookId against the
     * author, for all others against the user id and book id.
     */
    private ReadDataListener.CatalogStateCallback mDownloadStateListener = new
            ReadDataListener.CatalogStateCallback() {

                @Override
                public void updateDownState(String uid, String bookId, int bookSize, String
                        adUrl, int state, float progress, boolean allSize) {
                    Y4BookInfo bookInfo = mReaderModel.getBookInfo();
                    if (bookInfo.getBookType() == BookTypeUtils.TYPE_SHENMA) {
                        // A null uid never matches, so the event is dropped.
                        if (uid != null && uid.equals(bookInfo.getBookName())
                                && bookId.equals(bookInfo.getBookAuthor())) {
                            CatalogBottomBarStatus status = getCatalogView()
                                    .getCatalogBottomBarStatus();
                            // The status object returned by the catalog view is changed in place.
                            // Every state but 5 counts as downloading, state 3 shows 99, and other
                            // states show the progress truncated, e.g. 42.7 becomes 42.
                            status.isDownloading = state != 5;
                            status.state = state;
                            if (state == 3) {
                                status.progress = 99;
                            } else {
                                status.progress = (int) progress;
                            }
                            status.type = 0;
                            onBookDownloading(state, progress);
                        }
                    } else if (uid != null && uid.equals(bookInfo.getUserID())
                            && bookId.equals(bookInfo.getBookID())) {
                        CatalogBottomBarStatus status = getCatalogView()
                                .getCatalogBottomBarStatus();
                        status.isDownloading = state != 5;
                        status.state = state;
                        if (state == 3) {
                            status.progress = 99;
                        } else {
                            status.progress = (int) progress;
                        }
                        status.type = 0;
                        onBookDownloading(state, progress);

                        // Publish epubs in state 5 also bring up the engine's loading UI.
                        if (BookTypeUtils.isPublishEpub(bookInfo
                                .getBookSubType()) && state == 5 && null !=
                                    mReaderModel) {
                            mReaderModel.showLoading();
                        }
                    }
                }
            };

    /**
     * The order matters: the window feature is requested before super and setContentView, mOnInit
     * is raised before any load starts, and the handler exists before init posts to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before the content view is set, so the title is removed
        // on pads first.
        if (DeviceUtils.isPad()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        VoiceManager.setEnabled(true);
        mOnInit = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.y4_act_reader);

        mHandler = new UiHandler(this);
        if (DeviceUtils.isPad()) {
            SystemBarTintManager systemBarTintManager = getSystemBarTintManager();
            if (systemBarTintManager != null) {
                systemBarTintManager.setStatusBarTintEnabled(SystemBarTintManager
                        .isSupportedSystemBarTint());
            }
        }

        // Restore path: the serialized book replaces the intent extra, and the current chapter's
        // saved page count is set to 0.
        if (savedInstanceState != null) {
            LogUtils.debug(TAG, "oncreate from restore");

            mY4BookInfo = (Y4BookInfo) savedInstanceState
                    .getSerializable(EX_BOOKINFO);

            if (null != mY4BookInfo && null != mY4BookInfo.getCurChapter()) {
                mY4BookInfo.getCurChapter().setChapterPageCount(0);
            }
        } else {
            mY4BookInfo = (Y4BookInfo) getIntent().getSerializableExtra(
                    EX_BOOKINFO);
        }
        mReadPayListener = getReadPayActListener();
        mReadDataListener = getReadDataListener();
        mReadViewListener = getReadViewListener();
        sReadStatisticsListener = getReadStatisticsListener();

        // A null font data or an empty font path ends the activity in the branch below.
        FontData fontData = getFontPath(this);

        // No book at all: needJump2BookShelf makes onDestroy skip its whole teardown, since
        // nothing was registered. The data listener decides what happens through onInitError, and
        // without one the activity just finishes.
        if (mY4BookInfo == null) {
            needJump2BookShelf = true;
            // 没有阅读目标书籍信息
            Intent intent = null;
            NotificationHelper.getInstance().dispatch(intent, "close");
            if (mReadDataListener != null) {
                mReadDataListener.onInitError(this);
            } else {
                finish();
            }

        } else if (mReadViewListener == null || mReadDataListener == null
                || fontData == null || TextUtils.isEmpty(fontData.getFontPath())) {
            // A required listener or the font is missing, so the activity closes without an error
            // result.
            finish();

        } else {
            // The pay listener sees the book before the data listener, and both run before init
            // builds the engine. The close receiver is registered only on this path.
            if (mReadPayListener != null) {
                mReadPayListener.onInit(mY4BookInfo);
            }

            mReadDataListener.onInit(this, mY4BookInfo);
            mReadDataListener.setReadCloseListener(this);

            // 初始化阅读器控制类
            init(fontData);

            //注册关闭阅读页广播接收器
            LocalBroadcastManager.getInstance(this).
                    registerReceiver(mCloseReaderReceiver, new IntentFilter
                            ("reader_boardcast_finish_activity"));

            // Must follow init, because it checks the type of the engine built there.
            addNightLayerForComic();
        }

    }

    /**
     * 漫画模式进入阅读页面默认给夜间模式套滤镜
     */
    private void addNightLayerForComic() {
        // The night filter is applied only when the engine is a ComicBuyData instance.
        if (mReaderModel != null && mReaderModel instanceof ComicBuyData) {
            SkinColorFilters
                    .applyNightFilter(this, false);
        }
    }

    /**
     * Runs once per opened book, either from delayInit or from the runnable posted by
     * initBookInfo, both guarded by mOnInit. It looks up the help view, starts the presenter's
     * delayed work and reports the start with an empty chapter title.
     */
    private void delayStartPart() {
        mHelpImageView = (ReaderGuideView)findViewById(R.id.bookcontent_view_help);

        mReaderPresenter.onDelayStart();

        // 开始阅读页
        if (sReadStatisticsListener != null) {
            sReadStatisticsListener.onResume(this, mY4BookInfo,
                    BaseReadActivity.TAG, "");
        }
    }

    /**
     * Returns false only when the existing engine already fits the book: a BookReaderModel for a
     * publish epub or a ComicBuyData for a comic. A null engine or any plain-text book always gets
     * a new engine, e.g. a ReadViewController with a text book gives true.
     */
    private boolean isNeedChangeModel() {
        boolean subIsComic = BookTypeUtils.isComics(mY4BookInfo.getBookSubType());
        boolean subIsEpub = BookTypeUtils.isPublishEpub(mY4BookInfo
                .getBookSubType());
        return !(mReaderModel instanceof BookReaderModel && subIsEpub) && !(mReaderModel
                instanceof ComicBuyData && subIsComic);
    }

    /**
     * Shared by onCreate and onNewIntent. It builds or reuses the engine, turns every opening
     * error into a finish, rebinds the views for a new engine, applies orientation and full
     * screen, shows the loading overlay, asks the bitmap pool for a cached page and starts the
     * content load for the book type.
     */
    private void init(FontData fontData) {
        boolean need = isNeedChangeModel();
        try {
            // Reusing the engine only swaps the book info. Non-epub books also drop their old
            // catalog so it does not belong to the previous book, while epubs keep theirs.
            if (need) {
                destroyReaderModel();

                initReaderModel(mY4BookInfo, fontData);
            } else {
                mReaderModel.setBookInfo(mY4BookInfo);
                if (!BookTypeUtils.isPublishEpub(mY4BookInfo
                        .getBookSubType())) {
                    mReaderModel.setCatalogItems(null);
                }
            }
        } catch (UnsatisfiedLinkError err) {
            // A native library failure is logged, counted as r_re_anf_err and ends the activity
            // without an error result.
            LogUtils.error(TAG, err.getMessage());
            onStatisticsEvent("ReadActivity", "r_re_anf_err", null);
            ToastUtils.show(getString(R.string.file_error));
            finish();
            return;
        } catch (OpenBookException e) {
            String exceptionString = e.getMessage();
            LogUtils.error(TAG, exceptionString);
            // Each typed failure records its error code on the engine, then bookErrorFinish
            // returns an error intent whose BookErrorType tells the caller what went wrong.
            mReaderModel
                    .updateUserInfo(
                            ErrorInfo.ERROR_CODE_1004,
                            exceptionString);

            bookErrorFinish(mY4BookInfo, BookErrorType.TYPE_BOOKOPEN_ERROR);
            return;
        } catch (FileNotFoundException e) {
            String exceptionString = e.getMessage();
            LogUtils.error(TAG, exceptionString);
            bookErrorFinish(mY4BookInfo,
                    BookErrorType.TYPE_BOOK_NOTEXISTS);
            return;
        } catch (BookFormatException e) {
            String exceptionString = e.getMessage();
            LogUtils.error(TAG, exceptionString);
            mReaderModel
                    .updateUserInfo(
                            ErrorInfo.ERROR_CODE_1003,
                            exceptionString);

            bookErrorFinish(mY4BookInfo,
                    BookErrorType.TYPE_BOOKFORMAT_ERROR);
			return;
        } catch (BookEmptyException e) {
            String exceptionString = e.getMessage();
            LogUtils.error(TAG, exceptionString);
            mReaderModel
                    .updateUserInfo(
                            ErrorInfo.ERROR_CODE_1005,
                            exceptionString);

            bookErrorFinish(mY4BookInfo,
                    BookErrorType.TYPE_BOOKCONTENT_EMPTY);
            return;
        } catch (SDKInitException e) {
            String exceptionString = e.getMessage();
            LogUtils.error(TAG, e);
            mReaderModel
                    .updateUserInfo(
                            ErrorInfo.ERROR_CODE_1001,
                            exceptionString);
            // The message is stored on the shared TYPE_SDKINIT_ERROR enum constant itself, so it
            // stays there for any later reader of that constant.
            BookErrorType.TYPE_SDKINIT_ERROR.setCode(exceptionString);
            bookErrorFinish(mY4BookInfo, BookErrorType.TYPE_SDKINIT_ERROR);
            return;
        } catch (ReadCreateBitmapException e) {
            String exceptionString = e.getMessage();
            LogUtils.error(TAG, exceptionString);
            ToastUtils.show(getString(R.string.file_error));

            // A bitmap could not be created; System.gc only asks the runtime to collect before the
            // activity finishes without a result.
            System.gc();
            finish();
            return;
        } catch (Throwable e) {
            // Any other failure is summarized, recorded as ERROR_CODE_1007 and ends the activity
            // without an error result.
            String exceptionString = LogUtils.getErrorSummary(e);
            LogUtils.error(TAG, exceptionString);
            ToastUtils.show(getString(R.string.file_error));

            mReaderModel
                    .updateUserInfo(
                            ErrorInfo.ERROR_CODE_1007,
                            exceptionString);
            finish();
            return;
        }

        // Only a new engine needs the old panels dropped and the view manager rebound; a reused
        // engine keeps both.
        if (need) {
            initOtherIfNeed();
            initReadViewManager();
        }

        // 注册屏幕状态监听
        registerScreenListener();

        // The requested orientation is locked to what the settings hold, not left to the sensor.
        if (!mReaderModel.getSettingsData().isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 设置界面全屏显示
        if (BookTypeUtils.isMultiWindow(this)) {
            // Full screen is forced off in multi-window mode; otherwise the stored preference is
            // applied. The second argument true to dealSetFullScreen sets the flags synchronously
            // instead of posting them.
            mReaderModel.getSettingsData().setFullScreenSetting(false,
                    false);
            dealSetFullScreen(false, true);
        } else {
            boolean isFullScreen = mReaderModel.getSettingsData().isFullScreenPref();
            mReaderModel.getSettingsData().setFullScreenSetting(isFullScreen, false);
            dealSetFullScreen(isFullScreen, true);
        }

        // Shown before any load starts; each load path later ends in onEntryLoadCompleted,
        // hideEntryLoading or a finish.
        showEntryLoading();

        // 获得相关的章节内容
        BitmapPoolManager.getInstance().loadPage(mY4BookInfo,
                ListenerWrapper.wrap(mOnCachePageLoadListener));

        // The comic sub type is checked first, then the publish epub sub type, then the book type
        // groups; a type matching none of them is reported as a load failure.
        int bookType = mY4BookInfo.getBookType();
        if (BookTypeUtils.isComics(mY4BookInfo
                .getBookSubType())) {
            // Only a comic engine gets this activity as its read view listener.
            if (mReaderModel instanceof ComicBuyData) {
                ((ComicBuyData) mReaderModel)
                        .addReadViewListener(this);
            }
            // The chapter request goes out first. The catalog request is skipped on the first
            // open, because the delayed runnable in initBookInfo makes it.
            getChapterInfo();
            whetherGetCatalogListOrNot();

        }  else if (BookTypeUtils.isPublishEpub(mY4BookInfo
                .getBookSubType())) {
            initPublishEpubBook();
        } else if (BookTypeUtils.isLocalBookType(bookType)) {
            // 本地书籍
            initLocalBook();
        } else if (BookTypeUtils.isFreeOnlineBook(bookType) || BookTypeUtils.isCooperationBook(bookType)) {
            getChapterInfo();
            whetherGetCatalogListOrNot();
        } else if (BookTypeUtils.isOnlineBook(bookType)) {
            getChapterInfo();
            whetherGetCatalogListOrNot();
        } else {
            // 不存在的 bookType
            onLoadFailed(mY4BookInfo);
        }
    }

    /**
     * Catalog requests are deferred while mOnInit is set, to avoid a second request racing the
     * delayed one.
     */
    private void whetherGetCatalogListOrNot() {
        if (!mOnInit) {
            getCatalogList();
        }
    }

    /**
     * Used by the local and epub paths. It clears mOnInit before delayStartPart, so the start runs
     * once, and unlike the runnable in initBookInfo it does not request the catalog.
     */
    private void delayInit() {
        // 第一次打开页面，需要延迟处理一些工作
        if (mOnInit) {
            mOnInit = false;

            delayStartPart();
        }
    }

    /**
     * 创建章节 bitmap
     */
    private void initBookInfo(Y4BookInfo bookInfo) {
        // Local book with no chapter bytes: if the book carries an error message it is shown and
        // the activity finishes without a result, otherwise onLoadFailed returns a format-error
        // intent.
        if (BookTypeUtils.isLocalBook(bookInfo)) {
            Y4ChapterInfo chapterInfo = bookInfo.getCurChapter();
            byte[] chapterBytes = chapterInfo.getChapterBytes();
            boolean isEmpty = chapterBytes == null || chapterBytes.length == 0;

            if (isEmpty) {
                String errorMessage = bookInfo.getErrorMessage();
                if (TextUtils.isEmpty(errorMessage)) {
                    onLoadFailed(bookInfo);
                } else {
                    ToastUtils.show(errorMessage);
                    onLoadFailed(null);
                }
                return;
            }
        } else {
            // Other books map the chapter type to a tip. Any result other than -1 is a string
            // resource that is shown before the activity finishes, e.g. "20303" gives the sold-out
            // text and an empty type gives the fetch-failure text.
            int handling = exceptionHandling(
                    bookInfo.getCurChapter().getChapterType());
            String tip = null;
            if (-1 != handling) {
                tip = getResources().getString(handling);
                ToastUtils.show(tip);
                onLoadFailed(null);
                return;
            }
        }

        // Marks whether the opened chapter is the title page, so the flag never carries over from
        // an earlier chapter.
        if (BookTypeUtils.isTitlePage(bookInfo)) {
            bookInfo.getCurChapter().setIsTitlePage(true);
        } else {
            bookInfo.getCurChapter().setIsTitlePage(false);
        }

        mReaderModel.prevPage();

        // 第一次打开页面，需要延迟处理一些工作
        if (mOnInit) {
            // Cleared before posting so that a later chapter load does not schedule a second
            // start. The runnable runs after DELAY_TIME, 200 ms, and returns early if the activity
            // started finishing in between.
            mOnInit = false;
            // 将在UI线程执行此 Runnable，这样就能保证执行时 onResume 方法已经执行，窗口已经显示出来。
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    delayStartPart();

                    getCatalogList();
                }
            }, DELAY_TIME);
        }

        // Hides the overlay and may show the help guide, even while the delayed start is still
        // pending.
        onEntryLoadCompleted();

        // 加载书籍图片
        if (!TextUtils.isEmpty(bookInfo.getImageUrl())) {
            // Starts loading the cover image when the book has a URL, with no callback.
            ImageUtils.loadImage(bookInfo.getImageUrl(), null);
        }
    }

    /**
     * Called from the catalog callback: the engine gets the book info again and the catalog view,
     * if one exists, refreshes.
     */
    public void onLoadEnd(Y4BookInfo bookInfo) {

        // 加载目录完成
        mReaderModel.setBookInfo(bookInfo);

        this.onCatalogListChanged();
    }

    /**
     * 初始化各子组件
     */
    private void initOtherIfNeed() {
        // Prepares for a new engine: the setting view is destroyed, the catalog is hidden and
        // dropped, and the view manager is unlocked and its auto scroll stopped, so nothing from
        // the old engine stays active.
        if (mSettingView != null) {
            if (mSettingView.isShown()) {
                mSettingView.hide();
            }

            mSettingView.onDestroy();

            mSettingView = null;
        }

        if (mCatalogView != null) {
            if (mCatalogView.isShown()) {
                mCatalogView.hide();
            }

            mCatalogView = null;
        }

        if (null != mReadViewManager && mReadViewManager.isLocked()) {
            mReadViewManager.unlock();
        }

        if (null != mReadViewManager && mReadViewManager.isAutoScroll()) {
            mReadViewManager.stopAutoScroll();
        }
    }

    /**
     * The first call finds the view, installs the listeners and computes mFlag; later calls only
     * reset the views. Both paths bind the current engine and set mType from the book's sub type.
     */
    private void initReadViewManager() {
        if (mReadViewManager == null) {
            ReadConfigManager configManager = ReadConfigManager.getInstance(this);
            // 初始化控件
            mReadViewManager = (ReadViewManager) findViewById(R.id.page_manager);
            mReadViewManager.setOnReadViewEventListener(this);
            // A system UI visibility change posts a relayout of the read view through the handler.
            mReadViewManager.setOnSystemUiVisibilityChangeListener(new View.
                                                                           OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    mHandler.post(
                            new Runnable() {

                                @Override
                                public void run() {
                                    mReadViewManager.requestLayout();
                                }
                            });

                }
            });


            // The stored flag is used unless a week has passed or the data listener reports a
            // newer OpenGL version than the stored one, e.g. stored 3 and reported 4 forces
            // all-OpenGL and stores 4, so the next open with 4 keeps the stored flag.
            mFlag = configManager.getPageTurningFlag();
            dealAutoUpdateTime(configManager);
            int updateVersion = mReadDataListener.initOpenGLUpdateVersion();
            if (updateVersion > configManager.getOpenGLVersion()) {
                mFlag = ALL_USE_OPENGL;
            }
            configManager.setOpenGLVersion(updateVersion);
            // 全部使用OpenGL时重置纹理状态
            if (mFlag == ALL_USE_OPENGL) {
                TextureUtils.resetStats();
            }
            mReadViewManager.setPageturningModeFlag(mFlag);
        } else {
            mReadViewManager.resetViews();
        }
        mReadViewManager.setReaderModel(mReaderModel);
        mType = mReadViewManager.getTypeForSubType(mY4BookInfo.getBookSubType());
        mReadViewManager.applyType(mType);
    }



    /**
     * Forces all-OpenGL when more than ONE_WEEK_TIME has passed since the stored time, e.g. 8 days
     * gives 691,200,000 ms, which exceeds 604,800,000. Only a forced update stores the current
     * time, so the week is counted again from that moment.
     */
    private void dealAutoUpdateTime(ReadConfigManager configManager) {
        long lastUpdateTime = configManager.getLastUpdateTime();
        long currentTime = System.currentTimeMillis();
        long offTime = currentTime - lastUpdateTime;
        // 如果当前时间减去上次更新时间大于一周就全部使用OpenGL，并重置时间
        if (offTime > ONE_WEEK_TIME) {
            configManager.setLastUpdateTime(currentTime);
            mFlag = ALL_USE_OPENGL;
        }
    }

    /**
     * Built on demand; it returns null if the view listener provides none, and many callers use
     * the result without a check.
     */
    protected SettingView getSettingView() {
        if (null == mSettingView) {
            initSettingView((RelativeLayout) findViewById(R.id.layout_main));
        }

        return mSettingView;
    }

    protected CatalogView getCatalogView() {
        if (null == mCatalogView) {
            initCatalogView((RelativeLayout) findViewById(R.id.layout_main));
        }

        return mCatalogView;
    }

    /**
     * Binds the panel to the current presenter and pay listener. On close it shows the help guide
     * once after a page-turning mode change and refreshes the current comic page.
     */
    private void initSettingView(ViewGroup parent) {
        mSettingView = mReadViewListener.getSettingView(parent, mY4BookInfo);
        if (mSettingView != null) {
            mSettingView.setReaderPresenter(mReaderPresenter);
            mSettingView
                    .setOnCloseListener(new SettingView.OnCloseListener() {

                        @Override
                        public void onClose() {
                            if (mIsPageTurningModeChanged) {
                                mIsPageTurningModeChanged =
                                        false;
                                showHelpImage();
                            }

                            if (null != mY4BookInfo && null != mReadViewManager) {
                                // 判断是否是漫画
                                if (BookTypeUtils.isComics(mY4BookInfo
                                        .getBookSubType())) {
                                    // 刷新漫画当前页
                                    mReadViewManager.refreshAfterSettings();
                                }
                            }
                        }
                    });
            mSettingView.setReadPayActListener(mReadPayListener);
        }
    }

    private void initCatalogView(ViewGroup parent) {
        mCatalogView = mReadViewListener.getCatalogView(parent,
                mY4BookInfo);
        if (mCatalogView != null) {
            mCatalogView.setReaderPresenter(mReaderPresenter);
            mCatalogView.setReadPayActListener(mReadPayListener);
        }
    }

    /**
     * Called by the data listener's close hook, set in onCreate through setReadCloseListener.
     */
    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Runs on the UI thread through mHandler.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_BAG:
                // Book type error path posted by onLoadFailed: the overlay is removed and the data
                // listener is told with code 0, and the activity is not finished here.
                hideEntryLoading();
                if (mReadDataListener != null) {
                    mReadDataListener.onBookTypeError
                            (mY4BookInfo, 0);
                }
                break;
            case MSG_SET_READ_VIEW_ENABLE:
                mReadViewManager.setReadViewEnable(true);
                break;
            case MSG_HIDE_TRANSITION_VIEW:
                // arg1 carries the view type from onFirstFrameCompleted. A message from a type
                // replaced since then is ignored, so the transition view stays until the view now
                // in use has drawn.
                int type = msg.arg1;
                if (DEBUG) {
                    LogUtils.debug(TAG, "type=" + type + ", mType=" + mType);
                }
                // 当前使用的控件完成了第一次绘制再隐藏过渡View
                if (type == mType) {
                    mReadViewManager.setTransitionViewVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化 ReaderModel
     */
    private void initReaderModel(Y4BookInfo y4BookInfo, FontData fontData) throws
            OpenBookException, FileNotFoundException, BookFormatException,
            BookEmptyException, SDKInitException {
        // The engine class follows the sub type: comics get the factory's engine, publish epubs a
        // BookReaderModel and everything else a ReadViewController. init passes mY4BookInfo as
        // y4BookInfo, so both checks see the same book.
        if (BookTypeUtils.isComics(mY4BookInfo
                .getBookSubType())) {
            mReaderModel = ComicsReaderFactory.create(this);
        } else if (BookTypeUtils.isPublishEpub(y4BookInfo
                .getBookSubType())) {
            mReaderModel = new BookReaderModel(this);
        } else {
            mReaderModel = new ReadViewController(this);
        }

        // Listeners are attached before the presenter is created, so the new presenter wraps an
        // engine that is already wired.
        mReaderModel.setStateListener(this);
        mReaderModel.setPayListener(this);
        mReaderModel.setProgressListener(this);
        mReaderModel.setReadDataListener(mReadDataListener);
        mReaderModel.setPageListener(mReadPayListener);
        if (null != mReaderPresenter && mReaderPresenter.isVoiceOpen()) {
            mReaderPresenter.setVoiceMode(true);
        }
        mReaderPresenter = new ReaderPresenterImpl(this, this,
                mReaderModel);

        // 创建 Bitmap
        mReaderModel.setBookInfo(y4BookInfo);
        mReaderModel.init(fontData);

    }

    /**
     * Runs only once until onNewIntent raises isInitBookMark again. The bookmark is kept in
     * mAthBookmark for later comparison, and its type, chapter and position are handed to the
     * engine.
     */
    private void setInitBookMark(String cid, int pageIndex) {
        if (isInitBookMark) {
            isInitBookMark = false;
            mAthBookmark = getBookmark(cid, pageIndex);
            mReaderModel.setColorTheme(
                    mAthBookmark.bmType,
                    mAthBookmark.context, mAthBookmark.position);
        }
    }

    /**
     * Null on either side counts as different, so a first intent never matches. Otherwise all
     * three fields must be equal.
     */
    private boolean isSameBookMark(DataObject.AthBookmark b1, DataObject.AthBookmark
            b2) {
        if (b1 == null || b2 == null) {
            return false;
        }

        return b1.bmType == b2.bmType && b1.context == b2.context
                && b1.position == b2.position;
    }


    private DataObject.AthBookmark mAthBookmark = null;

    /**
     * Parses the chapter id from its string, where empty gives 0 and non-numeric text gives 1. A
     * chapter index below 1 is replaced by that id, e.g. "12" with index 0 gives chapter 12.
     * Offset and offset type come from the current book, and an empty offset type gives 0.
     */
    private DataObject.AthBookmark getBookmark(String titleIndex, int chapterIndex) {
        int cid = 0;
        try {
            cid = Integer.valueOf(TextUtils.isEmpty(titleIndex) ? "0"
                    : titleIndex);
        } catch (NumberFormatException e) {
            LogUtils.error(TAG, e.getMessage());
            cid = 1;
        }

        if (chapterIndex < 1) {
            chapterIndex = cid;
        }

        int offset = mY4BookInfo.getCurChapter().getBookmarkByteOffset();
        int offsetType = TextUtils.isEmpty(mY4BookInfo.getOffsetType()) ? 0 :
                Integer.parseInt(mY4BookInfo.getOffsetType());
        return new DataObject.AthBookmark(offsetType, chapterIndex, offset, null);
    }

    @Override
    public void onBookFormatError(Y4BookInfo y4BookInfo) {
        bookErrorFinish(y4BookInfo, BookErrorType.TYPE_BOOKFORMAT_ERROR);
    }


    /**
     * Returns the error intent with RESULT_OK, shows the generic file error and closes the reader.
     */
    private void bookErrorFinish(Y4BookInfo bookInfo, BookErrorType errorType) {
        Intent intent = buildErrorIntent(bookInfo, errorType);
        setResult(Activity.RESULT_OK, intent);
        ToastUtils.show(getString(R.string.file_error));
        finish();
    }

    /**
     * 设置屏幕亮度
     */
    private void setReaderBrightness() {
        // Reads the auto, enabled and level values from the settings. The slider refreshes only if
        // the panel already exists, and the engine applies the brightness to this activity's
        // window.
        ReadSettings.SettingsData settingsData = mReaderModel.getSettingsData();
        boolean isAutoBrightness = settingsData.isAutoBrightness();
        boolean isBrightnessEnabled = settingsData.isBrightnessEnabled();
        int brightness = settingsData.getBrightness();

        if (null != mSettingView) {
            mSettingView.refreshBrightness();
        }

        mReaderModel.applyBrightness(this, isAutoBrightness, isBrightnessEnabled,
                brightness);
    }

    /**
     * 初始化本地书籍
     */
    private void initLocalBook() {

        // The start page is computed on a worker thread and consumed on the UI thread. A negative
        // result skips every step in the second task.
        TaskManager manager = new TaskManager("initLocalChapter");
        manager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskData onExecute(TaskData data) {
                data.setData(mReaderModel.getStartPage());
                return data;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData data) {
                // The Integer from the worker task is unboxed and passed to setLineHeight before
                // being checked.
                int lineCount = (Integer) data.getData();

                mReaderModel.setLineHeight(lineCount);
                if (lineCount >= 0) {
                    // 成功处理
                    mReadViewManager.prepareLocalPages();
                    // If the stored page-turning mode needs a rebuild for this local book, smooth
                    // mode is used instead: it is stored, applied to the engine and set on the
                    // view manager for mType. The refresh flag is true only in landscape.
                    boolean isNeedRebuild = mReaderModel.isPageChanged(mReaderModel.getSettingsData
                            ().getPageTurningModeValue());
                    if (isNeedRebuild) {
                        mReaderModel.getSettingsData().setPageTurningMode(PageTurningMode
                                .MODE_SMOOTH.ordinal(), false);
                        boolean newSoundEnabled = true;
                        boolean updateRender = true;
                        boolean refresh = !mReaderModel.getSettingsData().isPortrait();
                        PageTurningMode mode = PageTurningMode
                                .MODE_SMOOTH;
                        mReaderModel.canTurnPage(BaseReadActivity.this, newSoundEnabled,
                                updateRender, refresh, mode);
                        mReadViewManager.setPageTurningModeForType(mType, PageTurningMode
                                .getPageTurningMode(mode.ordinal()));
                    }
                    mReaderModel.prevPage();
                    delayInit();
                    onEntryLoadCompleted();

                    // Each successful local open is counted as r_e_l.
                    mReaderModel.onStatisticsEvent(
                            "ReadActivity",
                            "r_e_l", null);
                }

                return data;
            }
        }).execute();

    }

    /**
     * 初始化出版 epub 书籍
     */
    private void initPublishEpubBook() {
        // Works only with a BookReaderModel. The book is captured so that a result arriving after
        // onNewIntent switched books is ignored. Status 1 means ready, 2 only hides the overlay,
        // and any other value is a failure.
        if (mReaderModel instanceof BookReaderModel) {
            final Y4BookInfo bookInfo = mY4BookInfo;
            ((BookReaderModel) mReaderModel).openBookAsync(
                    bookInfo, new ReadDataListener.PublishLoadCallback() {
                        @Override
                        public void onPublishStatus(int status) {
                            if (mY4BookInfo.isSameBook(bookInfo)) {
                                if (status == 1) {
                                    delayInit();
                                    onEntryLoadCompleted();
                                } else if (status == 2) {
                                    hideEntryLoading();
                                } else {
                                    onLoadFailed(mY4BookInfo);
                                }
                            }
                        }

                        @Override
                        public boolean isLoadingVisible() {
                            // Tells the engine whether the entry overlay is currently on screen.
                            return mLoadLinearLayout != null &&
                                mLoadLinearLayout.isShown();
                        }

                    });
        }
    }


    /**
     * 获取章节内容
     */
    @Override
    public void getChapterInfo() {
        // One listener object is reused, and its book is set on each call so the callback can
        // check the result against the book that is current when it arrives.
        Y4BookInfo bookInfo = mY4BookInfo;
        if (mLoadChapterImpl == null) {
            mLoadChapterImpl = new ChapterInfoListener();
        }
        mLoadChapterImpl.setBookInfo(bookInfo);
        mReadDataListener.getChapterInfo(bookInfo,
                bookInfo.getCurChapter(),
                ListenerWrapper.wrap(mLoadChapterImpl),
                mReaderModel.isPreferentialFree(), false);
    }


    /**
     * Receives the chapter for getChapterInfo and continues the open: it opens and updates the
     * chapter, sets the initial bookmark, refreshes pay types and hands off to initBookInfo.
     */
    private class ChapterInfoListener implements ReadDataListener.ChapterInfoCallback {
        private Y4BookInfo bookInfo;

        public void setBookInfo(Y4BookInfo bookInfo) {
            this.bookInfo = bookInfo;
        }

        @Override
        public void onChapterLoaded(Y4ChapterInfo chapterInfo) {
            LogUtils.debug(TAG, "onChapterLoaded oid:" +
                    chapterInfo.getOid());
            // Results for a book that is no longer current are dropped.
            if (mY4BookInfo.isSameBook(bookInfo)) {
                // Tap and volume page turns are turned off while the chapter opens; getCatalogList
                // turns tap turning back on.
                mReaderModel.setTapTurn(false);
                mReaderModel.setVolumeKey(false);
                // 打开 chapter
                mReaderModel.openChapter(mY4BookInfo,
                        chapterInfo);
                // 更新章节
                mReaderModel.updateChapter(chapterInfo);

                // The chapter's oid is passed as the page index; getBookmark falls back to the
                // parsed cid when it is below 1.
                setInitBookMark(mY4BookInfo
                                .getCurChapter().getCid(),
                        mY4BookInfo.getCurChapter().getOid());


                // 获取所有章节的付费状态
                if (mReadPayListener != null) {
                    mReadPayListener.resetBookPayType(mY4BookInfo);
                }

                // 初始化 Bitmap
                initBookInfo(mY4BookInfo);
            }
        }
    }


    /**
     * 获取目录
     */
    @Override
    public void getCatalogList() {
        // Tap turning is enabled before the catalog is requested with its three callbacks.
        mReaderModel.setTapTurn(true);
        mReadDataListener.getCatalogList(mY4BookInfo, ListenerWrapper.wrap
                        (mLoadCatalogListener),
                ListenerWrapper.wrap(mUpdateLatestCharpterListener),
                ListenerWrapper.wrap(mDownloadStateListener) );
    }

    /**
     * Tears down the engine and presenter without nulling either field; callers either assign new
     * ones right after or are already shutting down.
     */
    private void destroyReaderModel() {
        if (mReaderModel != null) {
            try {
                mReaderModel.onDestroy();
            } catch (UnsatisfiedLinkError err) {
                LogUtils.error(TAG, err.getMessage());
            }
        }

        if (mReaderPresenter != null) {
            mReaderPresenter.onDestroy();
        }
    }

    /**
     * Skipped entirely when onCreate had no book, since none of the registrations below were made.
     * The bookmark is saved here only when a page turn is active; onPause saves it otherwise.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!needJump2BookShelf) {
            if (mReadViewManager != null) {
                // The view state is saved before the bookmark, and the active flag is cleared
                // afterwards so the save is not repeated.
                mReadViewManager.saveState();
                if (mReadViewManager.isPageTurnActive(mType)) {
                    saveBookMark(true);
                    mReadViewManager.setPageTurnActive(mType, false);
                }
            }
            // 销毁正在使用的 ReadModel 和它的Bitmap
            destroyReaderModel();


            if (mReadDataListener != null) {
                Y4BookInfo bookInfo = null;
                // The engine was destroyed just above but is still asked for its book info, which
                // the data listener receives.
                if (mReaderModel != null) {
                    bookInfo = mReaderModel
                            .getBookInfo();
                }

                mReadDataListener.onDestroy(bookInfo);
            }

            if (mSettingView != null) {
                mSettingView.onDestroy();
            }

            //反注册广播接受者
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReaderReceiver);

            addQuitStatistics();

            if (mVoicePlugInstallView != null) {
                mVoicePlugInstallView.onDestroy();
            }

            // 解除屏幕状态监听
            unRegisterScreenListener();

            // 统计点 ReadActivity r_c_th_1
            // (阅读退出时的换肤json字符串,包含userId,textFont,textSize,theme,turnPageMode,lineSpace)
            Map<String, String> map = new HashMap<String, String>();
            // The exit event r_c_th_1 carries six values: user id, font name, font size, skin
            // name, turn page mode and line spacing.
            ReadSettings mReadSettings = ReadSettings
                    .getInstance(this);
            String userId = getUserId_2();
            map.put("userId", userId);
            map.put("textFont", mReadSettings
                    .getFontName());
            map.put("textSize",
                    String.valueOf(mReadSettings.getFontSize()));
            // 阅读皮肤
            map.put("theme", ReadSkinHelper.getCurrentSkinName());
            // 翻页模式
            map.put("turnPageMode",
                    String.valueOf(mReadSettings.getTurnPageMode()));
            map.put("lineSpace",
                    String.valueOf(mReadSettings.getLineSpacing()));

            onStatisticsEvent(
                    "ReadActivity",
                    "r_c_th_1", map);
        }
    }

    /**
     * Sends the spacing and font events only when their settings flags allow it, then an exit
     * event for comics or for novels; other sub types get no exit event.
     */
    private void addQuitStatistics() {
        if (mReaderModel != null && mReaderModel.getSettingsData() != null) {
            // 统计点 r_c_s27
            if (mReaderModel.getSettingsData().isSpacingStatEnabled()) {
                HashMap<String, String> mHashMap = new HashMap<String,
                        String>();
                mHashMap.put(
                        "spacestyle",
                        String.valueOf(mReaderModel.getSettingsData()
                                .getSpaceStyle()));
                onStatisticsEvent(
                        "ReadActivity",
                        "r_c_s27", mHashMap);
                mHashMap.clear();
            }

            // 统计点 r_c_c_f68
            if (mReaderModel.getSettingsData().isFontStatEnabled()) {
                HashMap<String, String> mHashMap = new HashMap<String,
                        String>();
                mHashMap.put("font_name", mReaderModel
                        .getSettingsData().getFontName());
                onStatisticsEvent(
                        "ReadActivity",
                        "r_c_c_f68", mHashMap);
                mHashMap.clear();
            }

            if (BookTypeUtils.isComics(mY4BookInfo
                    .getBookSubType())) {
                // 退出阅读页
                StatisticsAgent.recordEvent("ReadActivity",
                        "ba_out_cm");
            } else if (BookTypeUtils.isNovel(mY4BookInfo
                    .getBookSubType())) {
                // 退出阅读页
                StatisticsAgent.recordEvent("ReadActivity",
                        "ba_out_novel");
            }
        }
    }

    // 跳转至设置View
    private void onJumpSettingView() {
        // Opened by the MENU click action.
        LogUtils.debug(TAG,
                "=>onJumpSettingView()");
        // 弹出设置界面
        getSettingView().show();
    }

    @Override
    public void onJumpCatalogView() {
        // Gestures on the read view stay disabled until onCatalogViewClose turns them back on.
        LogUtils.debug(TAG,
                "=>onJumpCatalogView()");
        // 跳转目录界面
        getCatalogView().showCatalog();
        // 目录界面屏蔽掉阅读控件的手势
        mReadViewManager.setReadViewEnable(false);
    }


    @Override
    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onJumpToCoverDownload(String bookId) {
        if (mReadPayListener != null) {
            mReadPayListener.onJumpToCover(bookId);
        }
    }

    @Override
    public void showShareHelpImage(ViewGroup parent) {
        mReadViewManager.showShareHelpImage(parent);
    }

    private void onLoadFailed(Y4BookInfo bookInfo) {
        // Page turns are disabled first. A null book finishes without a result, book type 7 posts
        // MSG_LOAD_BAG and stays open, and any other book returns a format-error intent.
        mReaderModel.setTapTurn(false);
        mReaderModel.setVolumeKey(false);

        if (bookInfo == null) {
            finish();
            return;
        }
        if (bookInfo.getBookType() == 7) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_LOAD_BAG;
            msg.sendToTarget();
            return;
        }

        Intent ret = buildErrorIntent(bookInfo,
                BookErrorType.TYPE_BOOKFORMAT_ERROR);

        setResult(Activity.RESULT_OK, ret);
        finish();
    }

    private Intent buildErrorIntent(Y4BookInfo bookInfo, BookErrorType bookErrorType) {


        // The error type is sent as its ordinal, so receivers depend on the order of the
        // BookErrorType constants.
        Intent ret = new Intent();
        ret.putExtra(INTENT_RESULT_BOOKSELF_BOOKTYPE, bookInfo.getBookType());
        ret.putExtra(INTENT_RESULT_BOOKSELF_BOOKNAME, bookInfo.getBookName());
        ret.putExtra(INTENT_RESULT_BOOKSELF_FILEPATH, bookInfo.getFliePath());
        ret.putExtra(INTENT_RESULT_BOOKSELF_BOOKID, bookInfo.getBookID());
        ret.putExtra(INTENT_RESULT_BOOKSELF_BOOKERRORTYPE, bookErrorType.ordinal());

        return ret;
    }

    /**
     * 调整之后，需要刷新界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes are handled here, and any other successful result goes to the data
        // listener.
        super.onActivityResult(requestCode, resultCode, data);

        // 4098 is the code chekcSettingPermission passes to requestWriteSettings. The pending
        // action runs only if the permission is now granted, otherwise it stays stored.
        if (4098 == requestCode) {
            if (null != mSettingPermissionCallback) {
                if (PermissionListHelper.isWriteSettingsGranted(this)) {
                    // 授权成功
                    mSettingPermissionCallback.run();
                    mSettingPermissionCallback = null;
                }
            }
        } else if (4097 == requestCode
                && Activity.RESULT_OK == resultCode) {
            // 监测哪些选项变更了
            SettingsData readSettingsData = mReaderModel.getSettingsData();
            // 翻页方式
            boolean needSwitchMode = false;
            boolean needChangeAutoBuy = false;
            boolean needChangeSimpleParam = false;

            // The view manager is prepared before any returned setting is compared or applied.
            mReadViewManager.prepareSettings();

            // 取回参数
            MoreReadSettingData moreReadSettingData = data
                    .getParcelableExtra("more_setting_param");
            // The returned settings come under "more_setting_param" and the auto-buy change under
            // "isAutoBuyChanged"; without settings only the touch re-enable below runs.
            needChangeAutoBuy = data.getBooleanExtra(
                    "isAutoBuyChanged", false);
            if (moreReadSettingData != null) {
                // Each changed flag compares the returned value with what the live settings hold
                // now, before anything is written back.
                boolean isTurnPageFixed = moreReadSettingData.isTurnPageFixed();
                boolean isTurnPageFixedChanged = isTurnPageFixed !=
                        readSettingsData.isTurnPageFixed();

                mIsHorizontalChanged = moreReadSettingData.isLandscapeLocked()
                        == readSettingsData.isLandscapeLocked();

                boolean isShowProgressChanged = moreReadSettingData
                        .isPercentProgress() != readSettingsData.isPercentProgress();

                boolean needTypeChanged = moreReadSettingData
                        .getSpaceStyle() != readSettingsData.getSpaceStyle();

                // 全屏设置是否变化（两边的取值相反）
                boolean needFullScreenRefresh = readSettingsData.isFullScreenPref()
                        == moreReadSettingData.isFullScreen();

                // Simple mode
                SimpleModeSettingData moreRedSimpleModeSettingData = moreReadSettingData
                        .getSimpleModeData();
                // Simple mode counts as changed when any of its four values differs.
                if (null != moreRedSimpleModeSettingData) {
                    needChangeSimpleParam = readSettingsData.getSimpleModeValue1() !=
                            moreRedSimpleModeSettingData.getSimpleModeValue1()
                            || readSettingsData.getSimpleModeValue2() !=
                            moreRedSimpleModeSettingData.getSimpleModeValue2()
                            || readSettingsData.getSimpleModeValue3() !=
                            moreRedSimpleModeSettingData.getSimpleModeValue3()
                            || readSettingsData.getSimpleModeValue4() !=
                            moreRedSimpleModeSettingData.getSimpleModeValue4();
                }

                boolean isVolumeKeyEnabled = moreReadSettingData
                        .isVolumeKeyEnabled();
                // Writing the new volume-key value here makes isBookContentVolumeEnabled and the
                // key handlers use it at once.
                if (isVolumeKeyEnabled != readSettingsData.isVolumeKeyEnabled()) {
                    // 更改配置信息
                    readSettingsData.setVolumeKeyEnabled(isVolumeKeyEnabled);
                    if (isVolumeKeyEnabled) {
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_o33", null);
                    } else {
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_c34", null);
                    }
                }
                int autoScrollInterval = moreReadSettingData.getAutoScrollInterval();
                // The interval is stored when it differs; only four specific values raise a
                // statistics event.
                if (autoScrollInterval != readSettingsData.getAutoScrollInterval()) {
                    readSettingsData.setAutoScrollInterval(autoScrollInterval);
                    // 统计
                    if (autoScrollInterval == 300000) {
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_k_d43", null);
                    } else if (autoScrollInterval == 600000) {
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_k_l44", null);
                    } else if (autoScrollInterval == -2) {
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_k_s45", null);
                    } else if (autoScrollInterval == 36000000) {
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_k_f46", null);
                    }
                }

                // Fixed page turning is written to the settings and to the view manager for the
                // current type.
                if (isTurnPageFixedChanged) {
                    LogUtils.debug(TAG,
                            "isTurnPageFixed");
                    boolean isTurnPageFixed2 = moreReadSettingData
                            .isTurnPageFixed();

                    readSettingsData.setTurnPageFixed(isTurnPageFixed2);

                    mReadViewManager.setTurnPageFixed(mType, isTurnPageFixed2);

                    if (isTurnPageFixed2) {
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_o35", null);
                    } else {
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_c36", null);
                    }
                }

                // 改变进度显示信息
                if (isShowProgressChanged) {
                    boolean isPercentProgress = moreReadSettingData
                            .isPercentProgress();
                    readSettingsData.setPercentProgress(isPercentProgress);
                    // The page progress is redrawn in the new format, e.g. a percent of 0.375 is
                    // shown as 37.5 together with the page index and count, then the page
                    // refreshes.
                    ReaderRender.ReaderRenderState state = mReaderModel.getRenderState();
                    // 以新方式显示进度
                    if (state != null) {
                        float pagePercent = readSettingsData.isPercentProgress() ? mReaderModel
                                .getPercent() : mReaderModel.getReadPercent();
                        state.setProgressInfo(pagePercent * 100,
                                mReaderModel.getPageIndex(),
                                mReaderModel
                                        .getChapterPageCount());
                        mReaderModel.refreshPage();
                    }
                }

                if (needTypeChanged) {
                    // The new space style value is handed to the engine's setFontSize.
                    int spaceStyle = moreReadSettingData.getSpaceStyle();
                    mReaderModel.setFontSize(spaceStyle);
                    // 统计
                    if (spaceStyle == 0) {
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_d_s19", null);
                    }
                }

                // Turning auto-buy off resets it in the settings; turning it on leaves the
                // settings as they are.
                if (!moreReadSettingData.isAutoBuy()
                        && moreReadSettingData.isAutoBuy() != readSettingsData.isAutoBuy()) {
                    readSettingsData.resetAutoBuy();
                }

                if (needChangeAutoBuy) {
                    // The book needs buying unless auto-buy was disabled on the settings screen.
                    boolean bookNeedBuy = !moreReadSettingData.isAutoBuyDisabled();
                    // 在更多设置界面，按照用户选择进行设置
                    mReaderPresenter.getBookInfo().setNeedBuy(bookNeedBuy);
                }
                if (needFullScreenRefresh) {
                    // 判断显示全屏还是非全屏
                    boolean setFullScreen = !moreReadSettingData.isFullScreen();
                    readSettingsData.setFullScreenSetting(setFullScreen, true);
                    if (BookTypeUtils.isMultiWindow(this)) {
                        readSettingsData.setFullScreenSetting(false,
                                false);
                        needFullScreenRefresh = false;
                    } else {
                        setFullScreen(setFullScreen);
                    }
                    if (setFullScreen) {
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_o37", null);
                    } else {
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_c38", null);
                    }
                }
                // 判断横竖屏幕
                if (mIsHorizontalChanged && BookTypeUtils.isMultiWindow(this)) {
                    // In multi-window mode the landscape lock is toggled and the flag cleared, so
                    // onConfigurationChanged will not refresh for it.
                    mIsHorizontalChanged = false;
                    readSettingsData.setLandscapeLocked(
                            !readSettingsData.isLandscapeLocked());
                }

                // The four simple mode values are applied through the presenter.
                if (needChangeSimpleParam) {
                    // 更新简洁型配置参数
                    mReaderPresenter.applySimpleMode(moreRedSimpleModeSettingData);
                }

                // 翻页模式发生变化
                PageTurningMode oldMode = PageTurningMode.getPageTurningMode(mReaderModel
                        .getSettingsData().getPageTurningModeValue());
                // When the mode does not need a rebuild, the current mode is applied again.
                // mIsHorizontalChanged is passed as updateRender, so with a pending rotation the
                // refresh is left to onConfigurationChanged.
                needSwitchMode = mReaderModel.isPageChanged(moreReadSettingData
                        .getPageTurningModeValue());

                if (!needSwitchMode) {
                    dealAfterChangeSetting(false, needFullScreenRefresh,
                            mIsHorizontalChanged, oldMode, mType);
                }
                // Touch on the read view is turned back on 500 ms later whatever changed.
                mHandler.sendEmptyMessageDelayed(MSG_SET_READ_VIEW_ENABLE, DELAY_TOUCH_TIME);
            }
        } else if (536870912 == requestCode) {
            // Applies the voice type chosen on the other screen to the setting panel.
            if (mReaderPresenter != null) {
                VoiceParamsBean voiceParams = mReaderPresenter.getVoiceParamsBean();
                if (voiceParams != null) {
                    getSettingView().applyVoiceParams(voiceParams.getVoiceType());
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            mReadDataListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isNeedToSwitch(@NonNull PageTurningMode newMode,
            PageTurningMode oldMode, int bitMap) {
        // Both sides are booleans, so XOR is true only when exactly one of the two modes is
        // all-OpenGL under the bitmap; e.g. going between two all-OpenGL modes keeps the current
        // view.
        return ((PageTurningMode.getFlgAllOpenGLMode(oldMode, bitMap)) ^
                (PageTurningMode.getFlgAllOpenGLMode(newMode, bitMap)));
    }

    @Override
    public void changeSetting(MoreReadSettingData d) {

        // Applies the settings panel's data directly, each item only when it differs from the live
        // settings.
        SettingsData readSettingsData = mReaderModel.getSettingsData();

        int screenMode = d.getScreenMode();
        if (screenMode != readSettingsData.getScreenMode()) {
            readSettingsData.setScreenMode(screenMode);
            // Only screen mode 2 reloads the book.
            if (screenMode == 2) {
                mReaderModel.reloadBook();
            }
        }

        int bookStyle = d.getPageStyle();
        if (bookStyle != readSettingsData.getBookStyle()) {
            readSettingsData.setBookStyle(bookStyle);
            // A new page style recomputes mType and applies it to the view manager.
            mType = mReadViewManager.getTypeForSubType(mY4BookInfo.getBookSubType());
            mReadViewManager.applyType(mType);
        }

        boolean isTurnPageFixed = d.isTurnPageFixed();
        if (isTurnPageFixed != readSettingsData.isTurnPageFixed()) {
            // 更改配置信息
            readSettingsData.setTurnPageFixed(isTurnPageFixed);
            mReadViewManager.setTurnPageFixed(mType, isTurnPageFixed);
        }

        // The incoming full screen value is inverted before it is compared, like in
        // onActivityResult.
        boolean isFullScreen = !d.isFullScreen();
        if (isFullScreen != readSettingsData.isFullScreen()) {
            readSettingsData.setFullScreenSetting(isFullScreen, true);
            if (BookTypeUtils.isMultiWindow(this)) {
                readSettingsData.setFullScreenSetting(false, false);
            } else {
                setFullScreen(isFullScreen);
            }
        }

        // True when landscape lock is requested while in portrait, or lock is released while in
        // landscape; the presenter then relays out for the other orientation.
        if (d.isLandscapeLocked() == readSettingsData.isPortrait()) {
            // 改变屏幕方向，则需要重新排版
            mReaderPresenter.onOrientationSetting();
        }

        int autoScrollTime = d.getAutoScrollInterval();
        if (autoScrollTime != readSettingsData.getAutoScrollInterval()) {
            readSettingsData.setAutoScrollInterval(autoScrollTime);
            // The new interval is also saved to ReadSettings right away.
            ReadSettings.getInstance(this)
                    .saveAutoScrollInterval(
                            mReaderModel.getSettingsData()
                                    .getAutoScrollInterval());
        }

        boolean isVolumeKeyEnabled = d.isVolumeKeyEnabled();
        if (isVolumeKeyEnabled != readSettingsData
                .isVolumeKeyEnabled()) {
            // 更改配置信息
            readSettingsData
                    .setVolumeKeyEnabled(isVolumeKeyEnabled);
        }

        // 用户更改确定下来的购买方式影响到全局设置，需要即时刷新当前页面
        if (d.isPending()) {
            // 更改立即刷新完成
            d.setPending(false);

            // Pending is cleared first so the same data is not applied twice. The buy need is
            // updated, and prevPage runs when the engine is on its first page.
            mReaderPresenter.getBookInfo().setNeedBuy(!d.isAutoBuyDisabled());

            // 刷新当前页面，使用户能及时看到修改的效果
            if (mReaderModel.isFirstPage()) {
                mReaderModel.prevPage();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the view manager blocks input for the current type, every key is consumed.
        if (!mReadViewManager.isInputBlocked(mType)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // BACK closes the topmost layer in this order: help, font panel, page panel,
                    // settings, auto scroll panel, catalog, auto scroll, voice; if none applies it
                    // falls to the default handling.
                    if (mHelpImageView != null && mHelpImageView.isShown()) {
                        hideHelpImage();
                        return true;
                    }

                    // 如果字体面板打开，则返回到外层面板
                    if (getSettingView().isFontPanelShowing()) {
                        mSettingView.setFontPanelVisible(false);
                        return true;
                    }

                    // 如果翻页方式面板显示，则返回到外层面板
                    if (getSettingView().isPagePanelShowing()) {
                        mSettingView.setPagePanelVisible(false);
                        return true;
                    }

                    // 关闭设置弹框
                    if (getSettingView().isShown()) {
                        getSettingView().hide();
                        if (mReadViewManager.isAutoScroll()) {
                            // adjustAutoScroll(50) is the same call startAutoTurningPage makes
                            // when started from the settings panel.
                            mReadViewManager.adjustAutoScroll(50);
                        }
                        return true;
                    } else if (getSettingView().isAutoScrollPanelShowing()) {
                        // 关闭自动滚屏设置
                        if (mReadViewManager.isAutoScroll()) {
                            getSettingView().hide();
                            mReadViewManager.adjustAutoScroll(50);
                        }

                        return true;
                    }

                    if (getCatalogView() != null && getCatalogView().isShown()) {
                        //如果按下返回键目录开启，则关闭目录
                        getCatalogView().hide();
                        return true;
                    }


                    //关闭自动滚屏
                    if (mReadViewManager.isAutoScroll()) {
                        mReadViewManager.stopAutoScroll();
                        return true;
                    }

                    if (mReadViewManager.isVoiceOpen()) {
                        // Pauses voice only if it is playing, and records through setVoiceResumed
                        // whether this key caused the pause.
                        boolean isPause = mReaderPresenter.isVoicePlaying();
                        if (isPause) {
                            mReaderPresenter.onVoicePause();
                        }
                        mReaderPresenter.setVoiceResumed(isPause);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // With voice open, the volume keys keep their default behavior.
                    if (mReadViewManager.isVoiceOpen()) {
                        return super.onKeyDown(keyCode, event);
                    }
                    if (isBookContentVolumeEnabled()) {
                        // The page turns only when navigation is not blocked, the overlay is
                        // hidden and auto scroll is off.
                        if (!mReadViewManager.isNavBlocked(mType) && !mLoadLinearLayout.isShown()
                                && !mReadViewManager.isAutoScroll()) {
                            turnPage(true);
                        }

                        if (mReadViewManager.isAutoScroll()) {
                            int currentSpeed = mReaderPresenter
                                    .getCurSpeed();
                            int speed = mReaderPresenter.gainSpeed();
                            // During auto scroll the key changes speed instead; when the speed did
                            // not change a long toast shows it, otherwise a short one.
                            if (currentSpeed == speed) {
                                ToastUtils.showLong(getString(R.string.auto_scroll_speed)
                                        + String.valueOf(speed));
                            } else {
                                showToast(getString(R.string.auto_scroll_speed)
                                        + String.valueOf(speed));
                            }
                            mSettingView.setAutoScrollSpeed(speed);
                        }
                        return true;
                    }
                    // Volume page turning is off, so the key is not consumed here.
                    return false;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (mReadViewManager.isVoiceOpen()) {
                        return super.onKeyDown(keyCode, event);
                    }
                    if (isBookContentVolumeEnabled()) {
                        if (!mReadViewManager.isNavBlocked(mType) && !mLoadLinearLayout.isShown()
                                && !mReadViewManager.isAutoScroll()) {
                            turnPage(false);
                        }

                        // 音量加/减变化
                        if (mReadViewManager.isAutoScroll()) {
                            int currentSpeed = mReaderPresenter
                                    .getCurSpeed();
                            int speed = mReaderPresenter.reduceSpeed();
                            if (currentSpeed == speed) {
                                ToastUtils.showLong(getString(R.string.auto_scroll_speed)
                                        + String.valueOf(speed));
                            } else {
                                showToast(getString(R.string.auto_scroll_speed)
                                        + String.valueOf(speed));
                            }

                            mSettingView.setAutoScrollSpeed(speed);
                        }
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_MENU:
                    // MENU first closes help, then is swallowed while loading or blocked, then
                    // toggles the auto scroll panel or the voice panel, and otherwise toggles the
                    // settings panel.
                    if (mHelpImageView != null && mHelpImageView.isShown()) {
                        hideHelpImage();
                        return true;
                    }
                    if (mLoadLinearLayout.isShown() || mReadViewManager.isNavBlocked(mType)) {
                        return true;
                    }

                    if (mReadViewManager.isAutoScroll()
                            && getSettingView().isAutoScrollPanelShowing()) {
                        // 关闭当前view，使正常状态
                        getSettingView().hide();

                        mReadViewManager.adjustAutoScroll(50);
                        return true;
                    } else if (mReadViewManager.isAutoScroll()
                            && !getSettingView().isAutoScrollPanelShowing()) {
                        // 打开当前的自动滚屏状态View
                        openAutoScrollMenu();
                        // 标记自动滚屏暂止，在打开设置页面后，自动滚屏只是暂停
                        mReadViewManager.pauseAutoScroll();
                        return true;
                    } else if (mReadViewManager.isVoiceOpen()) {
                        if (!getSettingView().isVoicePanelShowing()) {
                            getSettingView().showVoicePanel();
                            getSettingView().setVoicePanelVisible(true);
                            return true;
                        }
                        // 关闭语音状态view
                        getSettingView().hide();
                        getSettingView().setVoicePanelVisible(false);
                        return true;
                    } else {
                        // With the catalog open MENU does nothing.
                        if (getCatalogView().isShown()) {
                            return true;
                        }

                        if (getSettingView().isShown()) {
                            getSettingView().hide();
                            return true;
                        }

                        // 弹出设置界面
                        getSettingView().show();
                        onStatisticsEvent(
                                "ReadActivity",
                                "r_s2", null);
                        return true;
                    }
                default:
                    break;
            }

            return super.onKeyDown(keyCode, event);

        } else {
            return true;
        }
    }

    public boolean isRespondScreenshot() {
        // True only for non-local books with no help, catalog or settings panel visible.
        return !BookTypeUtils.isLocalBook(mY4BookInfo)
                && !(mHelpImageView != null && mHelpImageView.isShown())
                && !(mCatalogView != null && mCatalogView.isShown())
                && (mSettingView == null || !(mSettingView.isFontPanelShowing()
                || mSettingView.isPagePanelShowing()
                || mSettingView.isShown()
                || mSettingView.isAutoScrollPanelShowing()));
    }


    @Override
    public void showMsg(String msg) {
        ToastUtils.show(msg);
    }

    private void turnPage(boolean isPre) {
        // A key turn needs no panel open, the view ready, navigation not blocked and the view not
        // locked.
        if (!getSettingView().isShown()
                && !getCatalogView().isShown()
                && mReadViewManager.isReadyToTurn()
                && !mReadViewManager.isNavBlocked(mType)
                && !mReadViewManager.isLocked()) {
            if (!isPressed) {
                if (isPre) {
                    // Key turns never trigger in scroll mode, and wait until the current animation
                    // has ended.
                    if (mReadViewManager.getPageTurningMode(mType) !=
                            PageTurningMode.MODE_SCROLL
                            && mReadViewManager.isAnimationEnd()) {
                        mReadViewManager
                                .triggerAction(OnReadViewEventListener.ClickAction.PREV_PAGE, false);

                    }
                } else {
                    if (mReadViewManager.getPageTurningMode(mType) !=
                            PageTurningMode.MODE_SCROLL
                            && mReadViewManager.isAnimationEnd()) {
                        mReadViewManager
                                .triggerAction(OnReadViewEventListener.ClickAction.NEXT_PAGE, false);

                    }
                }

            }
            // Set even when no turn was triggered, so the rest of this press does nothing.
            isPressed = true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the first key-up is handled; repeated events are consumed.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                // When volume keys are off, VOLUME_UP falls into the VOLUME_DOWN case, whose same
                // check fails and reaches the default handling.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (isBookContentVolumeEnabled()) {
                        isPressed = false;
                        return true;
                    }
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (isBookContentVolumeEnabled()) {
                        isPressed = false;
                        return true;
                    }
                    break;

                default:
                    break;
            }
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The chapter objects are emptied in place, so the live book also loses its current and
        // last chapter text and bytes.
        if (mY4BookInfo != null) {
            // 瘦身纯文本信息，防止内存超限
            Y4ChapterInfo chapterInfo = mY4BookInfo.getCurChapter();
            if (chapterInfo != null) {
                chapterInfo.setChapterContent("");
                chapterInfo.setChapterBytes(null);
            }

            Y4ChapterInfo lastChapterInfo = mY4BookInfo.getLastCurChapter();
            if (lastChapterInfo != null) {
                lastChapterInfo.setChapterContent("");
                lastChapterInfo.setChapterBytes(null);
            }
        }

        // onCreate reads this back under EX_BOOKINFO and resets the chapter page count.
        outState.putSerializable(EX_BOOKINFO, mY4BookInfo);
    }


    @Override
    public void startAutoTurningPage(boolean fromSetting) {
        // Auto page turning is refused in night mode with a toast.
        if (mReaderModel.isNightMode()) {
            showToast(getString(R.string.loading_menu_data));
        } else if (fromSetting) {
            // From the settings panel only adjustAutoScroll(50) runs, without restarting.
            mReadViewManager.adjustAutoScroll(50);
        } else {
            startAutoTurningPageInternal();
        }

    }

    private void startAutoTurningPageInternal() {
        // The offset is reset and the mode comes from the config; restoreAutoRead true skips the
        // reset and mode statistics in setAutoMode.
        mReadViewManager.setAutoScrollOffset(0);
        setAutoMode(
                AutoPageTurningMode.getPageTurningMode(
                        ReadConfigManager.getInstance(this).getAutoPageMode()), true);
        // 统计 r_c_s_a79 点击自动阅读启动
        StatisticsAgent.recordEvent("ReadActivity",
                "r_c_s_a79");
    }

    @Override
    public boolean chekcSettingPermission(Runnable runnable) {
        // The action is stored first. If the permission is already granted it runs now and the
        // method returns true; otherwise a dialog replaces any earlier one and the method returns
        // false.
        mSettingPermissionCallback = runnable;
        boolean ret = false;
        if (PermissionListHelper.isWriteSettingsGranted(this)) {
            ret = true;
            // 授权成功
            if (null != mSettingPermissionCallback) {
                mSettingPermissionCallback.run();
                mSettingPermissionCallback = null;
            }
        } else {
            if (null != mSettingPermissionDialog) {
                mSettingPermissionDialog.dismiss();
                mSettingPermissionDialog = null;
            }

            // 需要用户授权写设置
            mSettingPermissionDialog = PermissionListHelper.showPermissionDialog(this,
                    R.string.y4_dialog_write_setting_text, R.string.ensure, R.string.cancel, new
                            PermissionListHelper.DialogCallback() {
                        @Override
                        public void onCancel(DialogInterface dialog, int which) {
                            // Cancelling drops the stored action.
                            mSettingPermissionCallback = null;
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only from Android M is the request sent, with code 4098; on older
                            // versions confirming just closes the dialog and the action stays
                            // stored.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                PermissionListHelper.requestWriteSettings
                                        (BaseReadActivity.this, 4098);
                            }
                        }
                    });
        }

        return ret;
    }

    @Override
    public void stopAutoTurningPage() {
        // Stops auto scroll, hides the settings panel and counts r_c_s_a82.
        mReadViewManager.stopAutoScroll();
        getSettingView().hide();

        // 统计 r_c_s_a82 点击自动阅读关闭
        StatisticsAgent.recordEvent("ReadActivity",
                "r_c_s_a82");
    }

    @Override
    public void setAutoMode(AutoPageTurningMode modeIndex, boolean restoreAutoRead) {
        mReadViewManager.setAutoMode(modeIndex, restoreAutoRead);
        // A fresh start, not a restore, resets the auto mode and counts which of the two modes was
        // picked.
        if (!restoreAutoRead) {
            mReadViewManager.resetAutoMode();

            if (modeIndex == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
                // 统计 r_c_s_a81 点击自动阅读正常模式启动
                StatisticsAgent.recordEvent("ReadActivity",
                        "r_c_s_a81");
            } else if (modeIndex == AutoPageTurningMode.AUTO_MODE_SIMULATION) {
                // 统计 r_c_s_a80 点击自动阅读细节模式启动
                StatisticsAgent.recordEvent("ReadActivity",
                        "r_c_s_a80");
            }
        }
    }

    @Override
    public boolean isAutoScroll() {
        return mReadViewManager.isAutoScroll();
    }

    @Override
    public void onFirstFrameCompleted(int type) {
        // Pending messages are dropped so only the latest view type's report remains; the view is
        // hidden 200 ms after the first frame.
        mHandler.removeMessages(MSG_HIDE_TRANSITION_VIEW);
        Message msg = Message.obtain();
        msg.what = MSG_HIDE_TRANSITION_VIEW;
        msg.arg1 = type;
        mHandler.sendMessageDelayed(msg, DURATION_DELAY_HIDE_TRANSITION);
    }

    @Override
    public int reduceSpeed() {
        return mReadViewManager.reduceSpeed();
    }

    @Override
    public int gainSpeed() {
        return mReadViewManager.gainSpeed();
    }

    @Override
    public int getCurSpeed() {
        return mReadViewManager.getCurSpeed();
    }

    /**
     * 设置滚屏有效区域偏移
     */
    @Override
    public void setAutoScrollOffset(int offset) {
        mReadViewManager.setAutoScrollOffset(offset);
    }

    @Override
    public boolean isAutoStop() {
        return mReadViewManager.isAutoStop();
    }

    /**
     * 跳转到批量下载页面
     */
    @Override
    public void onJumpBatchDownloadPage() {
        if (mReadPayListener != null) {
            // Hands the settings, book and current chapter to the pay listener; nothing happens
            // without one.
            SettingsData settingsData = mReaderPresenter.getSettingsData();
            Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
            Y4ChapterInfo chapterInfo = mReaderModel.getCurrentChapter();
            mReadPayListener.onBatchDownloadButtonClick(settingsData, bookInfo, chapterInfo);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mReadViewManager != null) {
            // Started only if the view manager exists, because onCreate can finish before init
            // creates it.
            mReadViewManager.startView();
        }
    }

    @Override
    protected void onResume() {
        // Start session
        SessionStatistics.getInstance().startSession(
                BookTypeUtils.isLocalBook(mY4BookInfo) ? "bendishu" :
                        mY4BookInfo.getBookID(),
                TextUtils.isEmpty(mY4BookInfo.getUserID()) ? getUserId_2() :
                        mY4BookInfo.getUserID(),
                getApplicationContext());
        SessionStatistics.getInstance().setChapterId(mY4BookInfo.getCurChapter().getCid());
        super.onResume();

        // Settings are reloaded, then the engine's auto-scroll interval is saved back into them.
        ReadSettings.getInstance(this).reloadSettings();
        ReadSettings.getInstance(this).saveAutoScrollInterval(mReaderModel.getSettingsData()
                .getAutoScrollInterval());

        // Binds whatever setting panel exists, which may still be null.
        mReadViewManager.bindSettingView(mSettingView);

        resetMenuTopShowState();

        String deviceModel = CommonParams.getDeviceModel();
        // Two listed device models always hide the navigation bar; others do so only when the
        // settings do not ask for it to be shown.
        if ("M040".equals(deviceModel) || "m1".equals(deviceModel)) {
            hideNavigationBar();
        } else {
            if (!mReaderModel.getSettingsData().isNavBarShown()) {
                hideNavigationBar();
            }
        }
        mReaderModel.onResume();
        mReaderModel.setSystemBar(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mReadViewManager != null) {
            mReadViewManager.stopView();

        }

        // In multi-window mode the engine pauses here instead of in onPause, since a paused
        // activity can still be visible there.
        if (BookTypeUtils.isMultiWindow(this)) {
            mReaderModel.onPause();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 判断是否从语音通知跳转过来
        if ("com.norveza.controller.intent.action.VOICE_JUMPTO".equals(intent.getAction())) {
            StatisticsAgent.recordEvent("VoiceService", "v_n_j5");
        }
        // Without an engine the activity cannot reload a book, so it closes.
        if (mReaderModel == null) {
            finish();
            return;
        }

        // Listeners are fetched again only when one of the two required ones is missing.
        if (mReadViewListener == null || mReadDataListener == null) {
            mReadViewListener = getReadViewListener();
            mReadDataListener = getReadDataListener();
            mReadPayListener = getReadPayActListener();
            sReadStatisticsListener = getReadStatisticsListener();
        }

        Y4BookInfo y4bookInfo = (Y4BookInfo) intent
                .getSerializableExtra(EX_BOOKINFO);

        if (y4bookInfo != null) {

            // Built from the current book's stored offset, then compared with the bookmark set at
            // the last open.
            DataObject.AthBookmark bookmark = getBookmark(
                    y4bookInfo.getCurChapter().getCid(),
                    y4bookInfo.getCurChapter().getOid());
            // The position compared is the one this intent asks for.
            bookmark.position = y4bookInfo.getCurChapter().getBookmarkByteOffset();

            // 如果是同一本书，比较 BookMark
            boolean userChanged = intent.getBooleanExtra(
                    EX_USER_CHANGED, false);
            // 不是同一本书重新加载书籍
            if (mY4BookInfo == null || !mY4BookInfo.isSameBook(y4bookInfo)
                    || !isSameBookMark(bookmark, mAthBookmark) || userChanged) {
                // The bookmark may initialize again, the new book becomes current, the data
                // listener learns of it, and init runs with the engine's current font.
                isInitBookMark = true;
                mY4BookInfo = y4bookInfo;

                mReadDataListener.onInit(this, mY4BookInfo);
                init(mReaderModel.getFontData());
            }
        } else if (mY4BookInfo == null) {
            // 当前书籍为空并且无法重建，结束释放资源
            finish();
            return;
        }

        // super runs last, after any reload.
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the engine unless multi-window mode defers that to onStop.
        if (!BookTypeUtils.isMultiWindow(this)) {
            mReaderModel.onPause();
        }

        // Auto scroll pauses only while the settings panel is visible.
        if (mReadViewManager.isAutoScroll() && mReaderModel.isSettingVisible()) {
            mReadViewManager.pauseAutoScroll();
        }

        // The bitmap pool is released only when the activity is finishing.
        if (isFinishing()) {
            // 关闭缓存
            BitmapPoolManager.getInstance().release(true);
        }

        // The bookmark is saved here when no page turn is active; onDestroy saves it otherwise.
        if (!mReadViewManager.isPageTurnActive(mType)) {
            saveBookMark(false);
        }

        ReadSettings.getInstance(this).saveSettings();
        // The engine is destroyed early when finishing, after the bookmark was saved above.
        if (isFinishing() && mReaderModel != null) {
            mReaderModel.onDestroy();
        }

        LogUtils.debug(BaseReadActivity.TAG,
                "mReaderModel.getChpaterIdAndType():" + mReaderModel
                        .getChapterTitle());
        // The chapter title goes to the statistics listener, and the session started in onResume
        // ends.
        if (sReadStatisticsListener != null) {
            sReadStatisticsListener.onPause(this, mY4BookInfo, BaseReadActivity.TAG,
                    mReaderModel.getChapterTitle());
        }

        SessionStatistics.getInstance().endSession();
    }

    /**
     * 保存阅读进度
     */
    private void saveBookMark(boolean isDestroy) {
        // The percent becomes 0 after a font change, otherwise 100 × the read percent, e.g. 0.42
        // gives "42.0".
        Y4BookInfo bookInfo = mReaderModel.getBookInfo();
        DataObject.AthBookmark bookmark = mReaderModel.getBookmark();
        if (mReaderModel.isFontChanged()) {
            bookInfo.getCurChapter().setPercent1(
                    String.valueOf(0.0F));
        } else {
            bookInfo.getCurChapter().setPercent1(
                    String.valueOf(100.0F * mReaderModel.getReadPercent()));
        }

        // Offsets are stored unless auto reading is running, except for publish epubs which always
        // store them. The book also takes engine values through setCatalogSortAsc and
        // setOffsetByCatalogIndex before the data listener saves it.
        if (!mReaderModel.isAutoRunning()
                || BookTypeUtils.isPublishEpub(bookInfo
                .getBookSubType())) {
            if (null != bookmark) {
                // 章节偏移量
                bookInfo.getCurChapter().setBookmarkByteOffset(bookmark.position);
                // 偏移类型
                bookInfo.setOffsetType(String.valueOf(bookmark.bmType));
            }
            bookInfo.setCatalogSortAsc(mReaderModel.isLandscape());
            bookInfo.setOffsetByCatalogIndex(mReaderModel.getTotalChapters());
            if (mReadDataListener != null) {
                mReadDataListener.saveBookMarkInfo(bookInfo, isDestroy);
            }
        }

        // When finishing, the current chapter's bitmap is put into BitmapPoolManager with its
        // cover flag; this is the pool init asks through loadPage.
        if (isFinishing() && mReaderModel != null) {
            boolean isRectCover = BookTypeUtils.isCoverPage(mReaderModel.getRenderState());
            Bitmap currentBitmap = mReaderModel.getBitmapForChapter(bookInfo.getCurChapter());
            BitmapPoolManager.getInstance().saveCache(bookInfo, isRectCover, currentBitmap);
        }
    }


    private void onEntryLoadCompleted() {
        // Hides the overlay before the help guide may appear on top.
        hideEntryLoading();
        showHelpImage();
    }

    @SuppressLint("NewApi")
    private void hideNavigationBar() {
        // ORs the navigation flag into the current visibility, keeping the flags already set.
        int visibility = mReadViewManager.getSystemUiVisibility();
        visibility |= getNavigationBarSystemVisibility();
        LogUtils.debug(TAG, "setScreenSize hideNavigationBar visibility:" +
                visibility);
        mReadViewManager.setSystemUiVisibility(visibility);

    }

    private int getNavigationBarSystemVisibility() {
        // Three listed device models fully hide the navigation bar; all others only get low
        // profile.
        int navBarSystemVisibility;
        if (!"MX4".equals(CommonParams.getDeviceModel()) && !"M040".equals(CommonParams
                .getDeviceModel()) && !"M351".equals(CommonParams.getDeviceModel())) {
            navBarSystemVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        } else {
            navBarSystemVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        }
        return navBarSystemVisibility;
    }

    private void resetMenuTopShowState() {
        // Posted to the main handler so it runs after current work, and reports whether the
        // settings' top menu is showing.
        AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mSettingView != null) {
                    boolean hasFocus = mSettingView.isShown()
                            && mSettingView.isMenuTopShown();
                    onMenuTopShowStateChanged(hasFocus);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When focus returns and no settings panel is shown, the top menu is treated as hidden,
        // which hides the status bar in full screen.
        if (hasFocus) {//如果获取到焦点
            if (mSettingView != null && mSettingView.isShown()) {
                return;
            }

            LogUtils.debug(TAG, "dialog onWindowFocusChanged hasFocus false");

            onMenuTopShowStateChanged(false);
        }
    }

    @Override
    public void onMenuTopShowStateChanged(boolean isShow) {
        // Ignored until an engine with settings exists.
        if (mReaderModel == null || mReaderModel.getSettingsData() == null) {
            return;
        }

        dealTopStateChanged(isShow, mReaderModel.getSettingsData().isFullScreen());
    }

    private void dealTopStateChanged(boolean isShow, boolean isFullScreen) {
        LogUtils.debug(TAG, "dialog dealTopStateChanged isShow:" + isShow + " " +
                "isFullScreen:" + isFullScreen);

        // Outside full screen the bars are left alone.
        if (!isFullScreen) {
            return;
        }

        if (isShow) {
            // With the menu shown and full screen still set, the bar is shown over the content;
            // otherwise the layout is shown without it.
            if (mReaderModel != null && mReaderModel.getSettingsData() != null && mReaderModel
                    .getSettingsData().isFullScreen()) {
                showCoverStatusBar();
            } else {
                showStatusBar();
            }
        } else {
            hideStatusBar();
        }
    }

    private void dealHideStatusBar() {
        // Immersive full screen: the status bar hides and the layout extends under it, plus the
        // device's navigation flag.
        int visibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        visibility |= getNavigationBarSystemVisibility();


        LogUtils.debug(TAG, "setScreenSize hideStatusBar visibility:" +
                visibility);
        if (null != mReadViewManager) {
            mReadViewManager.setSystemUiVisibility(visibility);
        }
    }

    /**
     * Posted version of dealHideStatusBar, used when the change must not run synchronously.
     */
    private void hideStatusBar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "dialog hideStatusBar");

                dealHideStatusBar();
            }
        });
    }

    private void dealShowStatusBar() {
        // Leaves out the full screen flags so the status bar shows and the layout is measured
        // below it, then asks for a relayout.
        int visibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        visibility |= getNavigationBarSystemVisibility();

        LogUtils.debug(TAG, "setScreenSize showStatusBar visibility:" +
                visibility);

        if (null != mReadViewManager) {
            mReadViewManager.setSystemUiVisibility(visibility);
            mReadViewManager.requestLayout();
        }
    }

    private void showStatusBar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "dialog showStatusBar");
                dealShowStatusBar();
            }
        });
        // A second relayout 300 ms later.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (null != mReadViewManager) {
                    LogUtils.debug(TAG, "setScreenSize showStatusBar delay " +
                            "requestLayout");
                    mReadViewManager.requestLayout();
                }
            }
        }, 300);
    }

    private void showCoverStatusBar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Keeps the layout extended but drops FULLSCREEN, so the status bar appears over
                // the page without resizing it.
                int visibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                visibility |= getNavigationBarSystemVisibility();

                LogUtils.debug(TAG, "setScreenSize showCoverStatusBar visibility:" +
                        visibility);
                if (null != mReadViewManager) {
                    mReadViewManager.setSystemUiVisibility(visibility);
                }
            }
        });
    }

    private void dealSetFullScreen(boolean isFullScreen, boolean immediate) {
        LogUtils.debug(TAG, "dialog dealSetFullScreen:" + isFullScreen);
        // immediate chooses setting the flags now or posting them through the handler.
        if (isFullScreen) {
            if (immediate) {
                dealHideStatusBar();
            } else {
                hideStatusBar();
            }
        } else {
            if (immediate) {
                dealShowStatusBar();
            } else {
                showStatusBar();
            }

            // On pads outside full screen the status bar is tinted, with the comics color for
            // comics and black otherwise.
            if (DeviceUtils.isPad()) {
                SystemBarTintManager systemBarTintManager = getSystemBarTintManager();
                if (systemBarTintManager != null) {
                    if (BookTypeUtils.isComics(mY4BookInfo
                            .getBookSubType())) {
                        systemBarTintManager.setTintColor(getResources()
                                .getColor(R.color.y4_status_bar_bg_comics), false);
                    } else {
                        systemBarTintManager.setTintColor(Color.BLACK, false);
                    }
                }
            }
        }
    }

    /**
     * Posted variant, used when full screen changes during a running session.
     */
    private void setFullScreen(boolean isFullScreen) {
        dealSetFullScreen(isFullScreen, false);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window turns full screen off. After a font change auto reading pauses and
        // the chapter is marked read at 0.01 percent.
        if (isInMultiWindowMode) {
            setFullScreen(false);
            if (mReaderModel != null && mReaderModel.isFontChanged()) {
                mReaderModel.pauseAutoRead();
                if (mY4BookInfo != null) {
                    mY4BookInfo.setIsNotRead(false);
                    mY4BookInfo.getCurChapter().setPercent1(
                            String.valueOf(0.01f));
                }
            }
        } else {
            // Leaving multi-window restores the stored full screen preference.
            boolean isFullScreen = mReaderModel.getSettingsData().isFullScreenPref();
            mReaderModel.getSettingsData().setFullScreenSetting(isFullScreen, false);
            setFullScreen(isFullScreen);
        }
    }

    @Override
    public void resetFullScreenAttr() {
        // Called from outside to recompute the bar state from the settings' top menu.
        resetMenuTopShowState();
    }

    /**
     * 当横竖屏切换时做相应的操作
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // Every orientation shares one branch, and it acts only when a pending rotation from the
        // settings result is flagged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
            default:

                // The flag is consumed, then the page and page type are refreshed for the new
                // shape.
                if (mIsHorizontalChanged) {
                    mIsHorizontalChanged = false;
                    if (mReaderModel != null && mReadViewManager != null) {
                        mReaderModel.setKeepScreen(true);

                        mReaderModel.setAudioMode(false);

                        mReaderModel.refreshPage();

                        // Type类型是页面类型不是横竖屏类型
                        mReadViewManager.refreshPageType(mType);
                    }
                }
                break;
        }
    }

    /**
     * 解除屏幕状态监听
     */
    public void unRegisterScreenListener() {
        // unregisterReceiver throws when the receiver is not registered, and that exception is
        // only logged.
        try {
            unregisterReceiver(mScreenReceiver);
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    /**
     * 注册屏幕状态监听
     */
    private void registerScreenListener() {
        // Receives screen off, user present and screen on, handled by ScreenBroadcastReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenReceiver, intentFilter);
    }

    /**
     * 唤醒时按照需求重新排版
     */
    private void onUserPresent() {
        // After unlock, if the screen-off handler had reapplied the screen, both flags are cleared
        // and it is applied again.
        if (mChangeScreenByLock) {
            if (DEBUG) {
                LogUtils.debug(TAG, "onUserPresent start");
            }

            mChangeScreenByLock = false;
            mRefreshPageAfterRepaginate = false;
            changeScreenRefreshPage();

            if (DEBUG) {
                LogUtils.debug(TAG, "onUserPresent end");
            }
        }
    }

    /**
     * 屏幕唤醒时恢复页面
     */
    private void onScreenOn() {
        // Resumes the view only when the screen comes on before unlock after a screen-off reapply.
        if (mChangeScreenByLock && mRefreshPageAfterRepaginate) {
            if (mReadViewManager != null) {
                mReadViewManager.resumeView();
            }
        }
    }


    /**
     * 屏幕锁屏时的处理
     */

    private void onScreenOff() {
        // A repeated screen off before unlock stops the view and clears the refresh flag.
        if (mChangeScreenByLock && mRefreshPageAfterRepaginate) {
            if (mReadViewManager != null) {
                mReadViewManager.stopView();
            }
            mRefreshPageAfterRepaginate = false;
        }
        // 竖屏不处理
        if (mReaderModel == null
                || mReaderModel.getSettingsData().isPortrait()) {
            return;
        }
        // 判断是自动旋转
        if (BookTypeUtils.isAutoRotate(this)) {
            // 是跟随系统旋转，但语音开启状态下不做处理
            if (mReaderPresenter != null && mReaderPresenter.isVoiceOpen()) {
                return;
            }
            if (mReadViewManager != null && mReadViewManager.isLocked()) {
                return;
            }
            if (DEBUG) {
                LogUtils.debug(TAG, "onScreenOff start");
            }
            // 锁屏状态下关闭自动滚屏
            if (mReadViewManager != null && mReadViewManager.isAutoScroll()) {
                mReadViewManager.stopAutoScroll();
            }
            changeScreenRefreshPage();
            mChangeScreenByLock = true;
            mRefreshPageAfterRepaginate = true;
            if (DEBUG) {
                LogUtils.debug(TAG, "onScreenOff end");
            }

        }
    }

    private void changeScreenRefreshPage() {
        // Turns the engine's full screen and audio mode off.
        if (mReaderModel != null) {
            mReaderModel.setFullScreen(this,
                    false);

            mReaderModel.setAudioMode(false);
        }
    }

    private void showHelpImage() {
        // The guide shows until the first help was seen and, in scroll mode, the second too.
        // Comics skip it. E.g. first seen, scroll mode, second unseen shows the scroll version.
        // Otherwise the skin guide is tried.
        boolean isFirstBeShown = ReadConfigManager
                .getInstance(this).isFirstHelpShown();
        boolean isSecondBeShown = ReadConfigManager
                .getInstance(this).isSecondHelpShown();
        boolean isMODE_SCROLL = mReaderModel.getSettingsData
                ().getPageTurningModeValue() ==
                PageTurningMode.MODE_SCROLL.ordinal();

        if ((isFirstBeShown && (isSecondBeShown || !isMODE_SCROLL))
                || BookTypeUtils.isComics(mY4BookInfo
                .getBookSubType())) {
            showSkinThemeGuid();
        } else {
            if (null == mHelpImageView) {
                mHelpImageView = (ReaderGuideView)findViewById(R.id.bookcontent_view_help);
            }

            // 横屏时帮助图改为水平方向
            if (!mReaderModel.getSettingsData().isPortrait()) {
                mHelpImageView.setOrientation(LinearLayout.HORIZONTAL);
            }
            mHelpImageView.setIsScrollMode(mReaderModel.getSettingsData().getPageTurningModeValue
                    () == PageTurningMode.MODE_SCROLL.ordinal());
            // setX(0) undoes the off-screen shift applied by hideHelpImage.
            mHelpImageView.setX(0);
            mHelpImageView.setVisibility(View.VISIBLE);
            mHelpImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideHelpImage();
                }
            });

            // The presenter is told the guide is showing.
            mReaderPresenter.setHelpVisible(true);
        }

    }

    private void hideHelpImage() {
        if (null != mHelpImageView) {
            // The guide is moved off by its width and hidden; the first flag is saved, the second
            // only in scroll mode, then the skin guide is tried.
            mHelpImageView.setX(mHelpImageView.getMeasuredWidth());
            mHelpImageView.setVisibility(View.GONE);

            // 写配置文件说明已经显示过提示页面
            ReadConfigManager.getInstance(
                    this).setFirstHelpShown(true);
            if (mReaderModel.getSettingsData().getPageTurningModeValue() == PageTurningMode
                    .MODE_SCROLL.ordinal()) {
                ReadConfigManager.getInstance(
                        this).setSecondHelpShown(true);
            }

            showSkinThemeGuid();
        }
    }

    private boolean showSkinThemeGuid() {
        boolean retult = false;
        // Opens the font panel once, when the guide flag is set, the common skin id is at least
        // 1000 and the engine is not a comic.
        boolean needShownGuid = ReadConfigManager.isSkinGuideNeeded();
        SkinUnit marketSkinUnit = SkinSettingManager.getInstance().getSkinUnit
                (SkinMetafileBuildInfo.TYPE.COMMON);
        boolean autoShowSettingTopMenu =
                marketSkinUnit != null && marketSkinUnit.getSkinId() >= 1000;

        boolean isComics = mReaderModel instanceof ComicBuyData;

        if (needShownGuid && autoShowSettingTopMenu && !isComics) {
            getSettingView().setFontPanelVisible(true);
            retult = true;
            ReadConfigManager.markSkinGuideShown();
        }

        return retult;
    }

    /**
     * 显示加载页面
     */
    private void showEntryLoading() {
        // The views are looked up on each call; the image is set again because hideEntryLoading
        // clears it.
        mLoadLinearLayout = (LinearLayout)findViewById(R.id.include_loading);
        mLoadLinearLayout.setVisibility(View.VISIBLE);
        mLoadLinearLayout.setBackgroundDrawable(null);

        mProgressIv = (ImageView)findViewById(R.id.iv_loading);
        mProgressIv
                .setImageResource(R.drawable.open_bookcontent_loading);

        // The background follows the skin's night mode.
        if (null != mReaderModel && null != mReaderModel.getSettingsData()) {
            boolean isNightMode = SkinSettingManager.getInstance().isNightMode();
            mProgressIv.setBackgroundResource(
                    isNightMode ? R.drawable.y4_bg_loading_dark
                            : R.drawable.y4_bg_loading_light);
        }

        ((AnimationDrawable)mProgressIv.getDrawable()).start();
    }

    /**
     * 隐藏加载页面
     */
    private void hideEntryLoading() {
        // Relies on showEntryLoading having set both fields.
        mLoadLinearLayout.setVisibility(View.GONE);
        if (mProgressIv.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)mProgressIv.getDrawable()).stop();
        }
        mProgressIv.setImageDrawable(null);
    }

    @Override
    public void onCatalogViewOpen() {
        // Opening the catalog asks the view for a new render.
        mReadViewManager.requestRender();
    }

    @Override
    public void onCatalogViewClose() {
        // Turns read view touch back on after onJumpCatalogView disabled it.
        mReadViewManager.setReadViewEnable(true);
    }

    /**
     * Subclass hooks read in onCreate and again in onNewIntent when a listener is missing; null
     * data or view listeners and a missing font end the activity.
     */
    public abstract FontData getFontPath(Context context);

    /**
     * Used for the session user id when the book has none, and in the exit statistics.
     */
    public abstract String getUserId_2();

    public abstract ReadDataListener getReadDataListener();

    public abstract ReadViewListener getReadViewListener();

    public abstract ReadStatisticsListener getReadStatisticsListener();

    public abstract ReadPageListener getReadPayActListener();

    @Override
    public void onStatisticsEvent(String pageName, String pointName,
            Map<String, String> param) {
        // Every statistics point in this activity goes through StatisticsAgent.recordEvent with
        // its page and point names.
        StatisticsAgent.recordEvent(pageName, pointName, param);
    }

    /**
     * 异常处理，默认返回-1
     *
     * @param startStatus 章节状态
     * @return 提示文案的资源ID
     */
    public int exceptionHandling(String startStatus) {
        // Compares status strings: "20301" tells the data listener with code 2 and still returns
        // -1, "20302" returns -1, "20303" returns the sold-out text, and null or empty returns the
        // fetch-failure text.
        int resId = EXCEPTION_HANDLING_RESID_DEFAULT;
        if (String.valueOf(20301).equals(startStatus)) {

            if (mReadDataListener != null) {
                mReadDataListener.onBookTypeError(mY4BookInfo, 2);
            }
        } else if (String.valueOf(20302).equals(startStatus)) {
            // 20302 不做处理
        } else if (String.valueOf(20303)
                .equals(
                        startStatus)) {

            resId = R.string.bookcontent_sold_out;
        } else if (TextUtils.isEmpty(startStatus)) {

            resId = R.string.getchapter_fail;
        }

        return resId;
    }

    @Override
    public void onClick(ClickAction clickAction) {

        // MENU opens settings and counts a comic or a non-comic event; next and prev load pages.
        if (clickAction.equals(ClickAction.MENU)) {
            onJumpSettingView();
            if (BookTypeUtils.isComics(mY4BookInfo
                    .getBookSubType())) {
                mReaderModel.onStatisticsEvent(
                        "ReadActivity", "ba_cm_pop_menu", null);
            } else {
                mReaderModel.onStatisticsEvent(
                        "ReadActivity", "r_s1", null);
            }
        } else if (clickAction.equals(ClickAction.NEXT_PAGE)) {
            onLoadNextPage();

        } else if (clickAction.equals(ClickAction.PREV_PAGE)) {
            onLoadPrePage();
        }
    }

    @Override
    public void onLoadPrePage() {
        // Both single-page callbacks end by marking the top menu hidden, which hides the status
        // bar again in full screen.
        mReaderModel.refresh();

        onMenuTopShowStateChanged(false);
    }

    @Override
    public void onLoadNextPage() {
        mReaderModel.clearCache();
        onMenuTopShowStateChanged(false);
    }

    @Override
    public void onLoadPrePage_scroll(int direction, boolean isChangeDirection) {
        LogUtils.debug(TAG, "onLoadPrePage_scroll direction:" + direction
                + " ,isChangeDirection:" + isChangeDirection);
        // The scroll callbacks share scrollLoadPage and pass on the direction.
        mReaderModel.scrollLoadPage(direction, isChangeDirection);
        onMenuTopShowStateChanged(false);
    }

    @Override
    public void onLoadNextPage_scroll(int direction, boolean isChangeDirection) {
        LogUtils.debug(TAG, "onLoadNextPage_scroll direction:" + direction
                + " ,isChangeDirection:" + isChangeDirection);
        mReaderModel.scrollLoadPage(direction, isChangeDirection);
        onMenuTopShowStateChanged(false);
    }

    @Override
    public void onInLongClickMove(float startX, float startY, float endX, float endY) {
        LogUtils.debug(TAG, "==>onInLongClickMove()");
        // 按纵坐标从上到下传入选区
        if (startY < endY) {
            mReaderModel.updateSelection(startX, startY, endX, endY);
        } else {
            mReaderModel.updateSelection(endX, endY, startX, startY);
        }
    }

    @Override
    public void onInLongClickMoveByWord(float startX, float startY, float endX, float endY) {
        LogUtils.debug(TAG, "==>onInLongClickMove()");
        // Same ordering for word-based selection.
        if (startY < endY) {
            mReaderModel.updateSelectionByWord(startX, startY, endX, endY);
        } else {
            mReaderModel.updateSelectionByWord(endX, endY, startX, startY);
        }
    }

    @Override
    public void onCopyModeClicked(int type, float downX, float downY, float rightDownX,
            float rightDownY) {
        LogUtils.debug(TAG, "==>onCopyModeClicked()");
        // The selection is read once. Type 0 copies it, 1 shares it, 2 opens an error report, 3
        // opens a comment.
        String selectedText = mReaderModel.getSelectedText();
        switch (type) {
            case 0: {
                LogUtils.info(TAG, "复制传入的坐标   mDownX：" + downX + ",mDownY" + downY
                        + ",mRightDownX" + rightDownX + ",mRightDownY" + rightDownY);
                if (TextUtils.isEmpty(selectedText)) {
                    ToastUtils.show("复制内容为空");
                    break;
                }
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(selectedText);
                ToastUtils.show("复制完成");
                mReaderModel.onStatisticsEvent("ReadActivity", "r_c28", null);
                break;
            }
            case 1:
                if (mReadDataListener != null) {
                    Y4BookInfo bookInfo = mReaderModel.getBookInfo();
                    mReadDataListener.onShareTextClick(selectedText, bookInfo);
                }
                mReaderModel.onStatisticsEvent(getClass().getSimpleName(), "r_s29", null);
                break;
            case 2: {
                Y4BookInfo bookInfo = mReaderModel.getBookInfo();
                ReadErrorReportDialog reportDialog = ReadErrorReportFactory.create(this);
                // The last value is 4 for books that are neither online nor free online, otherwise
                // 3.
                reportDialog.setContentInfo(bookInfo.getBookID(), bookInfo.getUserID(),
                        bookInfo.getBookName(), bookInfo.getCurChapter().getCid(),
                        bookInfo.getCurChapter().getName(), bookInfo.getBookAuthor(),
                        !BookTypeUtils.isOnlineBook(bookInfo.getBookType())
                                && !BookTypeUtils.isFreeOnlineBook(bookInfo.getBookType()) ? 4 : 3);
                reportDialog.setDialogFullScreen(true);
                reportDialog.show();
                break;
            }
            case 3:
                if (mReadDataListener != null) {
                    mReadDataListener.onCommentClick(selectedText, mY4BookInfo,
                            !mReaderModel.getSettingsData().isPortrait());
                    mReaderModel.onStatisticsEvent(getClass().getSimpleName(), "r_ccb", null);
                }
                break;
            default:
                LogUtils.debug(CommonUtils.getLogTag(TAG), "default CopyModeClicked.");
                break;
        }
    }

    @Override
    public void onBuyButtonClick() {
        if (mReadPayListener != null) {
            SettingsData settingsData = mReaderPresenter.getSettingsData();
            // Needs a network connection. Comics always use the pay page type; other books look up
            // the draw type at the "pay_button_key" rectangle, and -1 is sent as the count.
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.show(getString(R.string.net_error));
            } else {
                Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
                Y4ChapterInfo chapterInfo = mReaderModel.getCurrentChapter();
                Constant.DrawType drawType = Constant.DrawType.DRAW_PAY_PAGE_TYPE;
                if (!BookTypeUtils.isComics(mY4BookInfo.getBookSubType())) {
                    RectF payRect = mReaderModel.getRenderState().getRectByKey("pay_button_key");
                    drawType = mReaderModel.getDrawTypeAt(payRect);
                }
                mReadPayListener.onBuyButtonClick(drawType, settingsData, bookInfo, chapterInfo, -1);
            }
        }
    }

    @Override
    public void onCouponButtonClick(RectF rect) {
        if (mReadPayListener != null) {
            SettingsData settingsData = mReaderPresenter.getSettingsData();
            Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
            String bookId = bookInfo.getBookID();
            Y4ChapterInfo chapterInfo = mReaderModel.getChapterAtPoint(rect);
            // The key is book id plus "_" plus the id of the chapter at that rectangle, e.g.
            // "1234_56".
            String key = bookId + "_" + chapterInfo.getCid();
            mReadPayListener.onSecondButtonClick(settingsData, key, bookInfo, chapterInfo, -1);
        }
    }

    @Override
    public void onBuyButtonClick(int index) {
        if (mReadPayListener != null) {
            SettingsData settingsData = mReaderPresenter.getSettingsData();
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.show(getString(R.string.net_error));
            } else {
                Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
                // Like the no-argument variant, but the chapter comes by index and the count comes
                // from getChapterPriceType(true, true, ...).
                Y4ChapterInfo chapterInfo = mReaderModel.getChapterAt(index);
                Constant.DrawType drawType = Constant.DrawType.DRAW_PAY_PAGE_TYPE;
                if (!BookTypeUtils.isComics(mY4BookInfo.getBookSubType())) {
                    RectF payRect = mReaderModel.getRenderState().getRectByKey("pay_button_key");
                    drawType = mReaderModel.getDrawTypeAt(payRect);
                }
                int payCount = mReaderModel.getChapterPriceType(true, true, chapterInfo);
                mReadPayListener.onBuyButtonClick(drawType, settingsData, bookInfo, chapterInfo, payCount);
            }
        }
    }

    @Override
    public void onSecondButtonClick(int index) {
        if (mReadPayListener != null) {
            SettingsData settingsData = mReaderPresenter.getSettingsData();
            Y4BookInfo bookInfo = mReaderPresenter.getBookInfo();
            String bookId = bookInfo.getBookID();
            Y4ChapterInfo chapterInfo = mReaderModel.getChapterAt(index);
            String key = bookId + "_" + chapterInfo.getCid();
            // Same key format as onCouponButtonClick, with the count from
            // getChapterPriceType(false, true, ...).
            int payCount = mReaderModel.getChapterPriceType(false, true, chapterInfo);
            mReadPayListener.onSecondButtonClick(settingsData, key, bookInfo, chapterInfo, payCount);
        }
    }

    @Override
    public int getCurChapterBatchBarginCount(RectF rect) {
        int curChapterBatchBarginCount;
        if (mReadPayListener != null) {
            String key = mReaderPresenter.getBookInfo().getBookID() + "_"
                    + mReaderModel.getChapterAtPoint(rect).getCid();
            // Looked up by the bookId_cid key; 0 without a pay listener.
            curChapterBatchBarginCount = mReadPayListener.getCurChapterBatchBarginCount(key);
        } else {
            curChapterBatchBarginCount = 0;
        }
        return curChapterBatchBarginCount;
    }

    @Override
    public void onRetryButtonClick() {
        LogUtils.debug(TAG, "==>onRetryButtonClick()");
        // Reloads only when connected, otherwise shows the network error.
        if (NetworkUtils.isNetworkConnected(this)) {
            mReaderModel.reloadBook();
        } else {
            ToastUtils.show(getString(R.string.net_error));
        }
    }

    @Override
    public void onMonthClick(String bookId, boolean isMonthly) {
        if (mReadPayListener != null) {
            mReadPayListener.onMonthClick(bookId, isMonthly);
        }
    }

    @Override
    public void onPageTurnStoped(String chapterId) {
        if (mReadPayListener != null) {
            mReadPayListener.onPageTurnStoped(chapterId);
        }
    }

    @Override
    public void onBack() {
        // The pay listener can keep the reader open by returning true from onBackClick.
        if (mReadPayListener == null || !mReadPayListener.onBackClick()) {
            finish();
        }
    }

    /**
     * 取消翻页回调函数
     */
    @Override
    public void onLoadPageCancel(CancelType cancelType) {
        mReaderModel.onCancel(cancelType);
    }


    public boolean isBookContentVolumeEnabled() {
        // Reads the live settings, which onActivityResult and changeSetting update directly.
        return mReaderModel.getSettingsData().isVolumeKeyEnabled();
    }

    /**
     * 长按移动
     */
    @Override
    public void onInLongClickMove() {
        ToastUtils.show("暂不支持长按操作");
    }

    /**
     * 滚动时移动速度过快，在加载章节的时候执行此方法
     */
    @Override
    public void isLoadingChapter() {
        ToastUtils.show(getString(R.string.reader_scroll_too_fast));
    }

    @Override
    public void openAutoScrollMenu() {
        // 打开当前的自动滚屏状态View
        getSettingView().showAutoScrollMenu();
    }

    /**
     * 下载的进度回调通用方法
     *
     * @param state    下载状态
     * @param progress 百分比
     */
    @Override
    public void onBookDownloading(int state, float progress) {
        // Creates the catalog view when missing, unlike the catalog-change callbacks below.
        getCatalogView().onBookDownloading(state, progress);
    }

    /**
     * 章节下载的进度回调通用方法
     *
     * @param state    下载状态
     * @param progress 百分比
     */
    @Override
    public void onNewChapterDownloading(int state, float progress) {
        getCatalogView().onNewChapterDownloading(state, progress);
    }

    /**
     * 目录列表变化回调方法
     */
    @Override
    public void onCatalogListChanged() {
        // Forwarded only when the catalog view exists.
        if (mCatalogView != null) {
            mCatalogView.onCatalogListChanged();
        }
    }

    @Override
    public void onLocalBookCatalogBreaking(List<Y4CatalogInfo> catalogInfos) {
        if (mCatalogView != null) {
            mCatalogView.onLocalBookCatalogBreaking(catalogInfos);
        }
    }

    @Override
    public void onChapterBreaking(int oid) {
        if (mCatalogView != null) {
            mCatalogView.onChapterBreaking(oid);
        }
    }

    @Override
    public void onChapterBreakEnd() {
        if (mCatalogView != null) {
            mCatalogView.onChapterBreakEnd();
        }
    }

    @Override
    public void onSettingViewStatusChanged() {
        if (mSettingView != null) {
            mSettingView.onSettingViewStatusChanged();
        }
    }

    @Override
    public boolean isVoiceOpen() {
        // False until the view manager exists.
        return mReadViewManager != null && mReadViewManager.isVoiceOpen();
    }

    @Override
    public void openVoiceModeView() {
        mReadViewManager.showVoiceView();
    }

    @Override
    public void closeVoiceModeView() {
        mReadViewManager.closeVoiceView();
    }

    @Override
    public boolean isVoicePlaying() {
        return mReaderPresenter.isVoicePlaying();
    }

    @Override
    public boolean isVoicePauseing() {
        return mReaderPresenter.isVoicePauseing();
    }

    @Override
    public void pauseReading() {
        if (mReaderPresenter != null) {
            mReaderPresenter.onVoicePause();
        }
    }

    @Override
    public void goOnReading(int type, int pageIndex) {
        if (mReaderPresenter != null) {
            mReaderPresenter.onVoiceResume(type, pageIndex);
        }
    }

    @Override
    public void openVoiceMenu() {
        getSettingView().showVoicePanel();
    }

    @Override
    public void showDownloadVoiceDialog(String voiceType) {
        // Created on the first call and reused, so a later voice type does not rebuild it.
        if (mVoicePlugInstallView == null) {
            mVoicePlugInstallView = mReadViewListener.getVoiceInstallView(this, voiceType);
        }
        mVoicePlugInstallView.onSettingsChanged();
    }

    @Override
    public void onLoadPageEnd(String type) {
        dealVoiceWhenLoadPageEnd(type);
    }

    @Override
    public void dealVoiceWhenLoadPageEnd(String type) {
        // When the animation has ended or the presenter is busy, the voice plays now; otherwise it
        // is deferred until the animation ends.
        if (mReadViewManager != null && mReadViewManager.isVoiceOpen()) {
            LogUtils.debug(BaseReadActivity.TAG,
                    "dealVoiceWhenLoadPageEnd:type=" + type);
            // 动画结束或者从暂停状态进入朗读时，调用朗读方法
            if (mReadViewManager.isAnimationEnd() || mReaderPresenter.isVoiceBusy()) {
                if (DEBUG) {
                    LogUtils.debug(BaseReadActivity.TAG,
                            "onVoiceLoadPageEnd:type=" + type);
                }
                mReaderPresenter.playVoiceAt(type);
            } else {// 动画没有结束，等待动画结束时，通知朗读
                if (DEBUG) {
                    LogUtils.debug(BaseReadActivity.TAG,
                            "setStartVoiceAfterAnimate:type=" + type);
                }
                mReadViewManager.setStartVoiceAfterAnimate(type);
            }
        }
    }

    @Override
    public void onVoiceReadFinish() {
        mReaderPresenter.onVoiceReadFinish();
    }

    @Override
    public void onVoicePlayCurrentPage() {
        mReaderPresenter.onVoicePlayCurrentPage();
    }

    @Override
    public void onVoiceRefreshCurrentPage() {
        // Plays the voice from the normal position, and a preload count of -1 maps to chapter
        // index 0.
        mReaderPresenter.playVoiceAt("normal");
        int chapterIndex = mReaderModel.getPreloadCount();
        if (chapterIndex == -1) {
            mReaderModel.setChapterIndex(0);
        } else {
            mReaderModel.setChapterIndex(chapterIndex);
        }
    }

    @Override
    public void onVoiceLoadNextChapter() {
        mReaderPresenter.onVoiceLoadNextChapter();
    }

    @Override
    public View getReadViewManager() {
        return mReadViewManager;
    }

    @Override
    public void onVoiceLoadingSuccess() {
        mReaderPresenter.onVoiceLoadingSuccess();
    }

    @Override
    public void onVoicePlugUninstall() {
        getSettingView().hide();
    }

    @Override
    public void setSpeechItems(List<VoiceSpeechItem> speechItems) {
        getSettingView().setSpeechItems(speechItems);
    }

    @Override
    public void onRefreshPagePlayButtonState() {
        getSettingView().onRefreshPagePlayButtonState();
    }

    @Override
    protected boolean followNightBrightness() {
        // The reader does not follow night brightness.
        return false;
    }

    @Override
    public void requestRender() {

    }

    @Override
    public void changeTurnPageMode(PageTurningMode mode) {
        // Same mode: nothing but the delayed touch re-enable. Each new mode gets its own
        // statistics point.
        SettingsData settingsData = mReaderModel.getSettingsData();
        PageTurningMode oldMode = PageTurningMode.getPageTurningMode(
                settingsData.getPageTurningModeValue());
        if (mode == oldMode) {
            return;
        }

        if (PageTurningMode.getPageTurningMode(mode.ordinal()) == PageTurningMode
                .MODE_NO_EFFECT) {
            onStatisticsEvent("ReadActivity", "r_n42", null);
        } else if (PageTurningMode.getPageTurningMode(mode.ordinal()) == PageTurningMode
                .MODE_SMOOTH) {
            onStatisticsEvent("ReadActivity", "r_s39", null);
        } else if (PageTurningMode.getPageTurningMode(mode.ordinal()) == PageTurningMode
                .MODE_SIMULATION) {
            onStatisticsEvent("ReadActivity", "r_s40", null);
        } else if (PageTurningMode.getPageTurningMode(mode.ordinal()) == PageTurningMode
                .MODE_SCROLL) {
            onStatisticsEvent("ReadActivity", "r_s41", null);
        } else if (PageTurningMode.getPageTurningMode(mode.ordinal()) == PageTurningMode
                .MODE_FADE_IN_OUT) {
            onStatisticsEvent("ReadActivity", "r_mf98", null);
        }

        // 判断后续逻辑是否要刷新页面
        boolean isPageChanged = mReaderModel.isPageChanged(mode
                .ordinal());
        if (!isPageChanged) {

            mIsPageTurningModeChanged = true;
            settingsData
                    .setPageTurningModeValue(mode.ordinal());


            mType = mReadViewManager.getTypeForSubType(mY4BookInfo.getBookSubType());
            mReadViewManager.setReadViewEnable(false);
            // When the model change does not turn sound on, the view manager gets the new mode for
            // mType at once.
            boolean newSoundEnabled = PageTurningMode.adjustPageModeChangedOnModel
                    (oldMode.ordinal(), mode.ordinal());
            if (!newSoundEnabled) {
                mReadViewManager.setPageTurningModeForType(mType, PageTurningMode
                        .getPageTurningMode(mode.ordinal()));
            }
            boolean refresh = false;

            final PageTurningMode newMode = PageTurningMode
                    .getPageTurningMode(mReaderModel.getSettingsData
                            ().getPageTurningModeValue());
            // 判断是否需要更换底层的控件
            if (isNeedToSwitch(mode, oldMode, mFlag)) {
                LogUtils.debug(TAG, "-----" +
                        "更换ReaderModel");
                // Old hide messages are dropped so they cannot hide the transition view meant for
                // the new view.
                mHandler.removeMessages(MSG_HIDE_TRANSITION_VIEW);
                mReadViewManager.setTransitionViewVisibility(View.VISIBLE);
                mReadViewManager.setPageTurningMode(newMode, mFlag);
                final int savedType = mType;
                // 这里使用过渡View，后延时更换View（使用过渡View的原因是OpenGL View创建需要时间）
                mReadViewManager.postAfterTransition(new Runnable() {
                    @Override
                    public void run() {
                        mReadViewManager.switchPageTurningMode
                                (newMode, mFlag);
                        dealAfterChangeSetting(newSoundEnabled, false, refresh, mode, savedType);
                    }
                });
            } else {
                dealAfterChangeSetting(newSoundEnabled, false, refresh, mode, mType);
            }
        }

        // Touch comes back 500 ms later whichever branch ran.
        mHandler.sendEmptyMessageDelayed(MSG_SET_READ_VIEW_ENABLE, DELAY_TOUCH_TIME);
    }

    private void dealAfterChangeSetting(boolean newSoundEnabled,
            boolean newFullScreen, boolean updateRender, PageTurningMode newMode,
            int savedType) {
        // The engine reports whether audio changed. When updateRender is false the audio mode is
        // applied if needed and the page redrawn, and the page type is refreshed unless sound was
        // enabled.
        boolean audioChanged = mReaderModel.canTurnPage(this, newSoundEnabled, newFullScreen,
                updateRender, newMode);
        if (!updateRender) {
            if (audioChanged) {

                mReaderModel.setAudioMode(newSoundEnabled);
            }
            // 重新显示当前页面
            mReaderModel.refreshPage();
            if (!newSoundEnabled) {
                mReadViewManager.refreshPageType(savedType);
            }
        }

    }

    /**
     * 获取阅读内容区域相对页面的比例，格式为 {上边距/页高, 内容宽/页宽, 内容高/页高}
     *
     * @return 比例数组，无法计算时各项为 0
     */
    protected float[] getPageBounds() {
        // Returns {top margin/height, page width/width, page height/height}, with bitmap sides
        // swapped in landscape. E.g. a portrait bitmap 1080×1920, margin 96, page 960×1728 gives
        // {0.05, 0.889, 0.9}. Zero sides leave all three at 0.
        float[] bounds = {0, 0, 0};

        if (mReaderModel != null) {
            SettingsData data = mReaderModel.getSettingsData();
            if (data != null) {
                int margin = data.getTopMargin();
                int top = data.getPageHeight();
                int left = data.getPageWidth();

                int pageHeight = data.isPortrait() ? data
                        .getBitmapHeight() : data.getBitmapWidth();
                int pageWidth = data.isPortrait() ? data.getBitmapWidth()
                        : data.getBitmapHeight();
                if (pageHeight > 0 && pageWidth > 0) {
                    bounds[0] = (float)margin / pageHeight;
                    bounds[1] = (float)left / pageWidth;
                    bounds[2] = (float)top / pageHeight;
                }
            }
        }

        return bounds;
    }

    public Bitmap createScreenShot(Window window) {
        // Captures the settings panel and, except in scroll mode, puts the page underneath it. Any
        // throwable, including a missing setting view, makes the result null.
        Bitmap bitmap = null;

        try {
            Bitmap bitmap2 = null;
            int screenWidth;
            int screenHeight;
            int pageWidth;
            int menuHeight = 0;
            int addHeight;
            // 是否非竖屏标记
            boolean isHorizontal = !mReaderPresenter.getSettingsData().isPortrait();
            boolean isScroll = PageTurningMode.MODE_SCROLL == PageTurningMode.
                    getPageTurningMode(mReaderPresenter.getSettingsData().getPageTurningModeValue());
            boolean isFullScreenPre = !mReaderPresenter.getSettingsData().isFullScreen();
            if (mSettingView != null && mSettingView.isMenuTopShown()) {
                menuHeight = BookTypeUtils.getStatusBarHeight();
            }

            bitmap = ViewUtils.captureView(mSettingView.getView());
            if (!isScroll) {
                bitmap2 = mReaderModel.getCurrentPageBitmap();

                if (null != bitmap2 && null != bitmap) {
                    // Landscape pages are rotated −90 degrees; outside full screen a status bar
                    // strip is added on top.
                    if (isHorizontal) {
                        Matrix m1 = new Matrix();
                        m1.setRotate(-90);
                        bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(),
                                bitmap2.getHeight(), m1, false);
                    }
                    if (isFullScreenPre) {
                        bitmap2 = addNotificationPlace(bitmap2);
                    }
                }

                screenHeight = window.getDecorView().getHeight();
                screenWidth = window.getDecorView().getWidth();
                getWindow().getDecorView().getHeight();
                pageWidth = getWindow().getDecorView().getWidth();
                if (null != bitmap2 && null != bitmap) {
                    // Both images are brought to the bottom padding plus window width by window
                    // height before they are joined.
                    addHeight = ReadSettings.getInstance(this)
                            .getBottomPadding();
                    bitmap2 = addBottomPlace(bitmap2, menuHeight, addHeight, pageWidth,
                            screenHeight, true);
                    bitmap = addBottomPlace(bitmap, menuHeight, addHeight, screenWidth, screenHeight
                            , false);
                    joinBitmap(bitmap, bitmap2);
                }
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    private void joinBitmap(Bitmap bitmap, Bitmap bitmap2) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // With DST_ATOP the panel pixels already in bitmap stay on top of the page, and the output
        // alpha follows the page.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        canvas.drawBitmap(bitmap2, 0, 0, paint);
    }

    private Bitmap addNotificationPlace(Bitmap bitmap) {
        // Adds a strip as tall as the status bar above the page, e.g. 1080×1800 with a 72 px bar
        // becomes 1080×1872.
        int statusHeights = BookTypeUtils.getStatusBarHeight();
        int pageWidth = bitmap.getWidth();
        Bitmap newb = Bitmap.createBitmap(pageWidth, bitmap.getHeight() + statusHeights, Bitmap
                .Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawRect(0, 0, pageWidth, statusHeights, new Paint(Color.BLACK));// 填充状态栏区域
        cv.drawBitmap(bitmap, 0, statusHeights, new Paint());

        return newb;
    }

    private Bitmap addBottomPlace(Bitmap bitmap, int menuHeight, int addHeight,
            int pageWidth, int pageHeight, boolean isLandScape) {
        // Returned unchanged when already (pageWidth + addHeight)×pageHeight. With the flag set
        // the source is cropped from menuHeight down, otherwise the whole bitmap is scaled, e.g.
        // 1080×2232 with menuHeight 72 gives rows 72–2232 at 1080×2160.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width != pageWidth + addHeight || height != pageHeight) {
            Bitmap bitmap2 = Bitmap.createBitmap(pageWidth + addHeight, pageHeight, Bitmap.Config
                    .ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap2);
            if (isLandScape) {
                Rect srcRect = new Rect(0, menuHeight, pageWidth + addHeight,
                        pageHeight + menuHeight);
                RectF destRect = new RectF(0, 0, pageWidth + addHeight, pageHeight);
                canvas2.drawBitmap(bitmap, srcRect, destRect, new Paint());
            } else {
                Rect srcRect = new Rect(0, 0, width, height);
                RectF destRect = new RectF(0, 0, pageWidth + addHeight, pageHeight);
                canvas2.drawBitmap(bitmap, srcRect, destRect, new Paint());
            }
            return bitmap2;
        }
        return bitmap;
    }

    @Override
    public boolean isAnimationEnd() {
        // True when no view manager exists yet.
        return mReadViewManager == null || mReadViewManager.isAnimationEnd();
    }

    @Override
    public void onTimeRun(int progress, int currentTime) {
        // Builds the settings panel if needed to show the timer.
        getSettingView().onTimeRun(progress, currentTime);
    }

    protected void refreshSettingTopViewAfterMenuChanged() {
        if (mSettingView != null) {
            mSettingView.refreshTopView();
        }
    }

    public interface Callback {

        void onFinished();
    }

    /**
     * Dispatches the three actions registered by registerScreenListener; the field keeps the last
     * action received.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                onUserPresent();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenOff();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                onScreenOn();
            }
        }
    }

}
