/*
 * Answers the reader's menu, catalog and voice panel by forwarding most calls either to the
 * reading engine (some after a cast to ReadViewBase) or to the host screen. It keeps a little
 * state of its own: a help flag, a month ticket guide flag in private preferences, and the
 * read-aloud flags. Read-aloud runs through a bound VoiceService: startVoice switches voice mode
 * on, speakCurrentPage binds on first use and sends the page text once connected, and the
 * service's callbacks flip the playing and paused flags. Each page read out leads to
 * onVoiceReadFinish, which turns the page, loads the next chapter or ends reading; onVoiceReset
 * and onDestroy unbind through closeVoiceService.
 */
package com.norveza.y4.model.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.norveza.android.utils.StringUtil;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.AppUtils;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.common.contants.ReaderDirection;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.listener.ReadVoiceListener;
import com.norveza.y4.model.domain.ChapterBuyState;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.renderer.ReaderRender;
import com.norveza.y4.voice.bean.VoiceNotificationBean;
import com.norveza.y4.voice.bean.VoicePageContentData;
import com.norveza.y4.voice.bean.VoiceParamsBean;
import com.norveza.y4.voice.bean.VoiceProgressBean;
import com.norveza.y4.voice.callback.VoiceCallbackListener;
import com.norveza.y4.voice.callback.VoiceListener;
import com.norveza.y4.voice.service.VoiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the reader's menu, catalog and voice panel ask of the reader: book, catalog and page
 * state come from the engine, screen actions go to the reader screen, and the voice state
 * (open, playing, paused, waiting for a chapter) is kept here.
 */
public class ReaderPresenterImpl implements ReaderPresenter {

    private static final String TAG = "ReaderPresenterImpl";
    /**
     * Private preferences file; the only key written here is whether the month ticket guide was
     * shown.
     */
    private static final String PREFS = "y4_reader_presenter";
    private static final String KEY_MONTH_TICKET_GUIDE = "month_ticket_guide_shown";
    /** Text size step of the menu's A- and A+ buttons, in dp. */
    private static final int TEXT_SIZE_STEP = 2;
    /** The speech plug-in's package (see AppInstallReceiver). */
    private static final String VOICE_PLUG_PACKAGE = "com.iflytek.vflynote";

    /**
     * Used for preferences, the screen orientation, posting to the UI thread and binding the voice
     * service.
     */
    private final Activity mActivity;
    /**
     * The screen side: toasts, dialogs, catalog and download pages, auto turning and the voice
     * panel.
     */
    private final ReadVoiceListener mHost;
    /**
     * The reading engine; calls that cast it to ReadViewBase need an engine of that class.
     */
    private final ReaderEngine mEngine;

    /**
     * Only setHelpVisible writes this, and isTipsShowing reports it.
     */
    private boolean mHelpVisible;
    /**
     * While false, playVoiceAt, onVoicePlayCurrentPage and onVoiceReadFinish do nothing, and the
     * service's start and stop callbacks change no flag.
     */
    private boolean mVoiceMode;
    /**
     * Playing and paused are never both true: every path here that sets one of them clears the
     * other, though both can be false.
     */
    private boolean mVoicePlaying;
    private boolean mVoicePaused;
    /**
     * Set while onVoiceLoadNextChapter waits for the next chapter; cleared by
     * onVoiceLoadingSuccess, playVoiceAt or voice mode going off.
     */
    private boolean mVoiceBusy;
    /**
     * Lets onVoiceResume restart reading once even when not paused; that call clears it again.
     */
    private boolean mVoiceResumed;
    /**
     * The chosen speaker; when it is null at connection time it is filled from the service's own
     * parameters.
     */
    private VoiceParamsBean mVoiceParamsBean;
    /**
     * Non-null from the bind in speakCurrentPage until closeVoiceService unbinds, so the service
     * is bound at most once at a time.
     */
    private ServiceConnection mVoiceConnection;
    /**
     * Null until onServiceConnected runs and again after a disconnect or close; each call on it
     * may throw RemoteException, which is only logged.
     */
    private VoiceListener mVoice;
    /**
     * The last page text handed to the service, compared with the next one to decide whether a
     * paused page resumes.
     */
    private VoicePageContentData mSpoken;

    public ReaderPresenterImpl(Activity activity, ReadVoiceListener host, ReaderEngine engine) {
        mActivity = activity;
        mHost = host;
        mEngine = engine;
    }

    @Override
    public Y4BookInfo getBookInfo() {
        return mEngine.getBookInfo();
    }

    @Override
    public void showMsg(String msg) {
        mHost.showToast(msg);
    }

    @Override
    public ReadSettings.SettingsData getSettingsData() {
        return mEngine.getSettingsData();
    }

    @Override
    public List<Y4CatalogInfo> getCatalogList() {
        return mEngine.getCatalogList();
    }

    @Override
    public ChapterBuyState getChapterBuyState() {
        return mEngine.getChapterBuyState();
    }

    @Override
    public View getReadViewManager() {
        return mHost.getReadViewManager();
    }

    @Override
    public String getTopTitle() {
        return mEngine.getBookName();
    }

    /** Online books have the share, comment and ticket menu; local files don't. */
    @Override
    public boolean hasExtraMenu() {
        Y4BookInfo book = getBookInfo();
        return book != null && !BookTypeUtils.isLocalBook(book.getBookType());
    }

    @Override
    public boolean hasShownMonthTicketGuide() {
        SharedPreferences prefs = mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The first call finds false and stores true; apply writes in the background, but the
        // preferences object already answers true to the next call.
        boolean shown = prefs.getBoolean(KEY_MONTH_TICKET_GUIDE, false);
        if (!shown) {
            prefs.edit().putBoolean(KEY_MONTH_TICKET_GUIDE, true).apply();
        }
        return shown;
    }

    @Override
    public String getCurrentChapterName() {
        return mEngine.getChapterTitle();
    }

    @Override
    public String getChapterNameByPercent(float percent) {
        List<Y4CatalogInfo> catalog = getCatalogList();
        if (catalog == null || catalog.isEmpty()) {
            return null;
        }
        // The percent is clamped to 0..1 and scaled to the last row index, then rounded: with 10
        // rows, 0.5 gives 4.5, which rounds to row 5.
        int index = Math.round(Math.max(0f, Math.min(1f, percent)) * (catalog.size() - 1));
        return catalog.get(index).getChapterName();
    }

    /** In book-progress mode the menu's "page" is the catalog row (jumpToChapterPage is the chapter's page). */
    @Override
    public int getCurrentPageIndex() {
        return ((ReadViewBase) mEngine).getCurrentCatalogIndex();
    }

    @Override
    public int getChapterPageIndex() {
        return mEngine.getPageIndex();
    }

    @Override
    public int getChapterPageCount() {
        return mEngine.getChapterPageCount();
    }

    @Override
    public float getChapterPagePercent() {
        int count = getChapterPageCount();
        // Counts the current page as read: page index 2 of 5 gives 3 / 5 = 0.6, and the last page
        // gives 1.
        return count <= 0 ? 0f : (getChapterPageIndex() + 1) / (float) count;
    }

    @Override
    public float getReadPercent() {
        return mEngine.getReadPercent();
    }

    @Override
    public float getReadPercentByProgress(float progress) {
        return mEngine.toPageScale(progress);
    }

    @Override
    public int getPageIndexByPercent(float percent) {
        return ((ReadViewBase) mEngine).progressToIndex(percent);
    }

    @Override
    public boolean isChapterPaginated() {
        return mEngine.getChapterPageCount() > 0;
    }

    @Override
    public boolean isFirstChapterPage() {
        return mEngine.isFirstPage();
    }

    @Override
    public boolean isLastChapterPage() {
        return mEngine.isLastPage();
    }

    @Override
    public boolean isComicBook() {
        Y4BookInfo book = getBookInfo();
        return book != null && BookTypeUtils.isComics(book.getBookSubType());
    }

    /**
     * Null when the engine has no render state, so isPayPage, isErrorPage and isLoadingPage all
     * return false then.
     */
    private Constant.DrawType getDrawType() {
        ReaderRender.ReaderRenderState state = mEngine.getRenderState();
        return state == null ? null : state.getDrawType();
    }

    @Override
    public boolean isPayPage() {
        return getDrawType() == Constant.DrawType.DRAW_PAY_PAGE_TYPE;
    }

    @Override
    public boolean isErrorPage() {
        Constant.DrawType type = getDrawType();
        // Failing chapter text, failing catalog and no network all count as an error page.
        return type == Constant.DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE
                || type == Constant.DrawType.DRAW_CATALOG_FAIL_PAGE_TYPE
                || type == Constant.DrawType.DRAW_NO_NETWORK_PAGE_TYPE;
    }

    @Override
    public boolean isLoadingPage() {
        return getDrawType() == Constant.DrawType.DRAW_LOADING_TYPE;
    }

    @Override
    public boolean isScrollPageMode() {
        ReadSettings.SettingsData settings = getSettingsData();
        // Without settings the mode is taken to be page turning, not scrolling.
        return settings != null && PageTurningMode.getPageTurningMode(settings.getPageTurningModeValue())
                == PageTurningMode.MODE_SCROLL;
    }

    @Override
    public void jumpToPage(int page) {
        ((ReadViewBase) mEngine).jumpToCatalogIndex(page);
    }

    @Override
    public void jumpToChapterPage(int page) {
        mEngine.goToPage(page);
    }

    @Override
    public int jumpToPercent(float percent) {
        return ((ReadViewBase) mEngine).seekToProgress(percent);
    }

    @Override
    public void jumpToPosition(String chapterId, String beginPos, String offset) {
        // Order matters: saveBookmark reads getChapterIndex after prepareLoadChapter, and loadPage
        // runs last so the chapter it opens finds the offset saved; beginPos "120" with offset
        // "30" gives byte 150.
        mEngine.prepareLoadChapter(chapterId);
        // The spot goes on as a bookmark: a byte offset into the chapter, which it opens at.
        ((ReadViewBase) mEngine).saveBookmark(0, mEngine.getChapterIndex(),
                StringUtil.parseInt(beginPos, 0) + StringUtil.parseInt(offset, 0));
        mEngine.loadPage(ReaderDirection.SPECIFIED);
    }

    @Override
    public void jumpToPreChapter() {
        mEngine.turnToPrevChapter();
    }

    @Override
    public void jumpToNextChapter() {
        mEngine.turnToNextChapter();
    }

    @Override
    public void openCatalog() {
        mHost.onJumpCatalogView();
    }

    @Override
    public void onJumpBatchDownloadPage() {
        mHost.onJumpBatchDownloadPage();
    }

    @Override
    public boolean canDownload(Y4BookInfo bookInfo) {
        return bookInfo != null && BookTypeUtils.isBookDownloadType(bookInfo.getBookType());
    }

    @Override
    public List<Y4CatalogInfo> getDownloadedChapters() {
        // A new list on each call, in catalog order, and empty rather than null when there is no
        // catalog.
        List<Y4CatalogInfo> downloaded = new ArrayList<>();
        List<Y4CatalogInfo> catalog = getCatalogList();
        if (catalog != null) {
            for (Y4CatalogInfo item : catalog) {
                if (item.isDownloaded()) {
                    downloaded.add(item);
                }
            }
        }
        return downloaded;
    }

    @Override
    public int getCurChapterIndex() {
        return mEngine.getChapterIndex();
    }

    /** Chapters of a subscribed book are bought automatically. */
    @Override
    public boolean isSubscribed() {
        Y4BookInfo book = getBookInfo();
        // A book that needs no buying counts as subscribed.
        return book != null && !book.isNeedBuy();
    }

    @Override
    public boolean isTipsShowing() {
        return mHelpVisible;
    }

    @Override
    public boolean isLandscape() {
        return mEngine.isLandscape();
    }

    @Override
    public void onCatalogViewOpen() {
        mHost.onCatalogViewOpen();
    }

    @Override
    public void onCatalogViewClose() {
        mHost.onCatalogViewClose();
    }

    @Override
    public void onReaderResume() {
        mEngine.onResume();
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        mEngine.setKeepScreen(keepScreenOn);
    }

    private void changeTextSize(int stepDp) {
        // A step of 0 resets by storing size 0; any other step adds to the stored size, and a
        // result of 0 or less is dropped without storing or redrawing, so 2 with a step of -2
        // leaves the size at 2.
        ReadSettings readSettings = ReadSettings.getInstance(mActivity);
        int size = stepDp == 0 ? 0 : readSettings.getFontSize() + stepDp;
        if (stepDp == 0 || size > 0) {
            readSettings.setFontSize(size);
            // The engine lays the chapter out again with the new size.
            mEngine.refreshPage();
        }
    }

    @Override
    public void increaseTextSize() {
        changeTextSize(TEXT_SIZE_STEP);
    }

    @Override
    public void decreaseTextSize() {
        changeTextSize(-TEXT_SIZE_STEP);
    }

    @Override
    public void resetTextSize() {
        changeTextSize(0);
    }

    @Override
    public void changeTurnPageMode(PageTurningMode mode) {
        mHost.changeTurnPageMode(mode);
    }

    @Override
    public void applySimpleMode(SimpleModeSettingData data) {
        mEngine.applySimpleMode(data);
    }

    /** Turns the screen to the orientation the settings lock and lays the pages out again. */
    @Override
    public void onOrientationSetting() {
        ReadSettings.SettingsData settings = getSettingsData();
        boolean landscape = settings != null && settings.isLandscapeLocked();
        // The orientation follows the lock setting: landscape when it is locked, portrait
        // otherwise or with no settings, and the engine is told the same value.
        mActivity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mEngine.setLandscape(landscape);
    }

    @Override
    public void chekcSettingPermission(Runnable onGranted) {
        mHost.chekcSettingPermission(onGranted);
    }

    @Override
    public void setHelpVisible(boolean visible) {
        mHelpVisible = visible;
    }

    @Override
    public void onMenuTopShowStateChanged(boolean shown) {
        mHost.onMenuTopShowStateChanged(shown);
    }

    @Override
    public Object createSkinTarget(Window window) {
        // Both skin calls hand back the window's decor view, the root of the reader's view tree.
        return window.getDecorView();
    }

    @Override
    public Object getSkinViews(Window window) {
        return window.getDecorView();
    }

    @Override
    public void onSkinChanged() {
        // A skin change redraws the page in the new colours through refreshPage.
        mEngine.refreshPage();
    }

    @Override
    public void refreshReaderSkin() {
        mEngine.refreshPage();
    }

    @Override
    public boolean isAutoScroll() {
        return mHost.isAutoScroll();
    }

    @Override
    public boolean isAutoStop() {
        return mHost.isAutoStop();
    }

    @Override
    public boolean isAutoTurningPage() {
        // Auto turning counts as running only while auto scroll is on and not stopped.
        return mHost.isAutoScroll() && !mHost.isAutoStop();
    }

    @Override
    public void startAutoTurningPage(boolean restore) {
        mHost.startAutoTurningPage(restore);
    }

    @Override
    public void stopAutoTurningPage() {
        mHost.stopAutoTurningPage();
    }

    @Override
    public int getCurSpeed() {
        return mHost.getCurSpeed();
    }

    @Override
    public int gainSpeed() {
        return mHost.gainSpeed();
    }

    @Override
    public int reduceSpeed() {
        return mHost.reduceSpeed();
    }

    @Override
    public boolean isVoiceOpen() {
        return mVoiceMode;
    }

    /** Busy while the next chapter is loading for reading aloud. */
    @Override
    public boolean isVoiceBusy() {
        return mVoiceBusy;
    }

    @Override
    public boolean isVoicePlaying() {
        return mVoicePlaying;
    }

    @Override
    public boolean isVoicePauseing() {
        return mVoicePaused;
    }

    @Override
    public void setVoiceMode(boolean voiceMode) {
        // Switching off clears playing, paused and busy; switching on leaves them as they are for
        // the next play call to set.
        mVoiceMode = voiceMode;
        if (!voiceMode) {
            mVoicePlaying = false;
            mVoicePaused = false;
            mVoiceBusy = false;
        }
    }

    @Override
    public void setVoiceResumed(boolean resumed) {
        mVoiceResumed = resumed;
    }

    @Override
    public VoiceParamsBean getVoiceParamsBean() {
        return mVoiceParamsBean;
    }

    /** The speaker chosen in the voice panel; the voice service reads on with it. */
    @Override
    public void setVoiceParamsBean(VoiceParamsBean voiceParamsBean) {
        // Stored even while the service is unbound; onServiceConnected hands it on when the
        // binding arrives.
        mVoiceParamsBean = voiceParamsBean;
        try {
            if (mVoice != null && voiceParamsBean != null) {
                mVoice.setVoiceParams(voiceParamsBean);
            }
        } catch (RemoteException e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    @Override
    public void startVoice() {
        // Speech needs the plug-in app; without it the install prompt shows instead.
        if (!AppUtils.isAppInstalled(mActivity, VOICE_PLUG_PACKAGE)) {
            mHost.showDownloadVoiceDialog(mVoiceParamsBean == null ? null : mVoiceParamsBean.getVoiceType());
            return;
        }
        // Voice mode goes on before onVoicePlayCurrentPage, which does nothing without it.
        setVoiceMode(true);
        mHost.openVoiceModeView();
        onVoicePlayCurrentPage();
    }

    /** Reads the page that finished loading ("normal"); a loading or pay page waits. */
    @Override
    public void playVoiceAt(String type) {
        if (!mVoiceMode) {
            return;
        }
        // Any loaded page ends the wait for a chapter; a page that is not "normal" only stops the
        // playing flag and does not mark it paused.
        mVoiceBusy = false;
        if ("normal".equals(type)) {
            onVoicePlayCurrentPage();
        } else {
            mVoicePlaying = false;
        }
    }

    @Override
    public void onVoicePlayCurrentPage() {
        if (mVoiceMode) {
            mVoicePlaying = true;
            mVoicePaused = false;
            speakCurrentPage();
        }
    }

    /** Hands the current page to the voice service, bound on first use, with its notification. */
    private void speakCurrentPage() {
        // The first call only binds and returns; onServiceConnected calls back into this method
        // when playing is still wanted by then.
        if (mVoice == null) {
            if (mVoiceConnection == null) {
                mVoiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        // asInterface turns the binder into the service interface the calls below
                        // use.
                        mVoice = VoiceListener.VoiceBinderStub.asInterface(binder);
                        try {
                            if (mVoice != null) {
                                mVoice.setCallback(mVoiceCallback);
                                // The speaker chosen goes on; without one, the engine's own.
                                if (mVoiceParamsBean != null) {
                                    mVoice.setVoiceParams(mVoiceParamsBean);
                                } else {
                                    mVoiceParamsBean = mVoice.getVoiceParamsBean();
                                }
                                // The host's voice panel gets the service's list of speakers.
                                mHost.setSpeechItems(mVoice.getSpeechList());
                            }
                        } catch (RemoteException e) {
                            LogUtils.error(TAG, e.getMessage());
                        }
                        if (mVoicePlaying) {
                            speakCurrentPage();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        mVoice = null;
                    }
                };
                // BIND_AUTO_CREATE creates the service if it is not running yet.
                mActivity.bindService(new Intent(mActivity, VoiceService.class), mVoiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
            return;
        }
        // Nothing is sent when the engine is not a ReadViewBase or has no page text laid out.
        List<String> texts = mEngine instanceof ReadViewBase ? ((ReadViewBase) mEngine).getPageTexts() : null;
        if (texts == null || getBookInfo() == null) {
            return;
        }
        // The page's text pieces are joined with no separator into one block of text.
        VoicePageContentData content = new VoicePageContentData(TextUtils.join("", texts));
        try {
            mVoice.setNotificationBean(new VoiceNotificationBean(getBookInfo(), getCurrentChapterName()));
            // A paused page goes on where it stopped.
            boolean resume = mVoice.isVoicePauseing() && content.isSameContent(mSpoken);
            // On resume the service gets null content with type -1 and goes on where it stopped;
            // otherwise it gets the new content with type 1 and index 0.
            mVoice.play(resume ? null : content, resume ? -1 : 1, 0, true);
            // Remembered even on resume, because the content is then the same as before.
            mSpoken = content;
        } catch (RemoteException e) {
            LogUtils.error(TAG, e.getMessage());
        }
    }

    /** What the voice service tells the reader: the page read out, play and pause, the plug-in gone. */
    private final VoiceCallbackListener mVoiceCallback = new VoiceCallbackListener() {
        @Override
        public boolean isPlaying() {
            // The service asks the presenter's flag, not its own, whether reading is on.
            return mVoicePlaying;
        }

        @Override
        public void onPlayStart() {
            if (mVoiceMode) {
                mVoicePlaying = true;
                mVoicePaused = false;
            }
        }

        @Override
        public void onPlayResume() {
            onPlayStart();
        }

        @Override
        public void onPlayStop() {
            // Only a stop while playing becomes paused; a stop at any other time changes nothing.
            if (mVoiceMode && mVoicePlaying) {
                mVoicePlaying = false;
                mVoicePaused = true;
            }
        }

        @Override
        public void onPlayPause() {
            onPlayStop();
        }

        /** The engine reached the end of the page's text. */
        @Override
        public void onPageContent(VoicePageContentData content) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVoiceReadFinish();
                }
            });
        }

        /** The notification's "next" (BaseVoiceService.playNextPage). */
        @Override
        public void onPlayError() {
            // Treated like a finished page, so reading moves on to the next page.
            onPageContent(null);
        }

        /** The notification's close: the service has stopped reading. */
        @Override
        public void onPlayComplete() {
            // Voice mode goes off and the panel closes; unlike onVoiceReset, this does not unbind
            // the service.
            setVoiceMode(false);
            mHost.closeVoiceModeView();
        }

        @Override
        public void onVoicePlugUninstall() {
            mHost.onVoicePlugUninstall();
        }

        @Override
        public boolean onKeyEvent(int keyCode, int action) {
            return false;
        }

        @Override
        public void onSpeakStart() {
        }

        @Override
        public void onSpeakEnd() {
        }

        @Override
        public void onPlayFinish() {
        }

        @Override
        public void onBufferStart() {
        }

        @Override
        public void onBufferEnd() {
        }

        @Override
        public void onProgressUpdate(VoiceProgressBean progress) {
        }
    };

    /** Ends reading aloud in the voice service, which removes its notification. */
    private void closeVoiceService() {
        // A presenter that never bound has nothing to close.
        if (mVoiceConnection == null) {
            return;
        }
        try {
            if (mVoice != null) {
                // close runs before the unbind, while the binder is still usable.
                mVoice.close();
            }
        } catch (RemoteException e) {
            LogUtils.error(TAG, e.getMessage());
        }
        mActivity.unbindService(mVoiceConnection);
        // Clearing both fields makes the next speakCurrentPage bind afresh.
        mVoiceConnection = null;
        mVoice = null;
    }

    @Override
    public void onVoiceLoadNextChapter() {
        // Busy until the new chapter's page arrives through onVoiceLoadingSuccess or playVoiceAt.
        mVoiceBusy = true;
        mEngine.turnToNextChapter();
    }

    @Override
    public void onVoiceLoadingSuccess() {
        mVoiceBusy = false;
        onVoicePlayCurrentPage();
    }

    @Override
    public void onVoicePause() {
        // A pause while not playing does nothing, so a paused state is never entered twice.
        if (mVoicePlaying) {
            mVoicePlaying = false;
            mVoicePaused = true;
            try {
                if (mVoice != null) {
                    mVoice.pause();
                }
            } catch (RemoteException e) {
                LogUtils.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * Reading goes on after a touch paused it: where it stopped (type -1), or from the text area
     * under the finger (type 0, index of the area on the page), as the voice service's play types.
     */
    @Override
    public void onVoiceResume(int type, int index) {
        // Nothing happens unless a pause or setVoiceResumed came first; both flags are consumed
        // here.
        if (mVoicePaused || mVoiceResumed) {
            mVoicePaused = false;
            mVoiceResumed = false;
            mVoicePlaying = true;
            try {
                if (mVoice != null) {
                    mVoice.play(null, type, index, true);
                }
            } catch (RemoteException e) {
                LogUtils.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * The page was read out: the next page follows, the next chapter at a chapter's end; reading
     * aloud ends with the book.
     */
    @Override
    public void onVoiceReadFinish() {
        if (!mVoiceMode) {
            return;
        }
        // The end of the book is checked first, so reading aloud ends there instead of asking for
        // a chapter past the end.
        if (mEngine.isReachedEnd()) {
            onVoiceReset();
        } else if (mEngine.isLastPage()) {
            // At a chapter's last page the next chapter is loaded and reading waits, busy, for it.
            onVoiceLoadNextChapter();
        } else {
            mEngine.nextPage();
        }
    }

    @Override
    public void onVoiceReset() {
        // The mode is switched off before the service closes, so any callback arriving meanwhile
        // changes no flag.
        setVoiceMode(false);
        closeVoiceService();
        mHost.closeVoiceModeView();
    }

    @Override
    public void onDelayStart() {
        // Reports the reading to the engine once the delayed start fires.
        mEngine.recordRead();
    }

    @Override
    public void onBack() {
        mHost.onBack();
    }

    @Override
    public void onDestroy() {
        // Unlike onVoiceReset, the host's voice panel is left alone here, since the screen is
        // going away.
        setVoiceMode(false);
        closeVoiceService();
    }

    @Override
    public void onStatisticsEvent(String pageName, String pointName, Map<String, String> params) {
        // Forwards the menu's statistics points unchanged to the statistics agent.
        StatisticsAgent.recordEvent(pageName, pointName, params);
    }
}
