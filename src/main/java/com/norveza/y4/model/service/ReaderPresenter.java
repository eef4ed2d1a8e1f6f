/*
 * Declares every call the reader's menus, catalog and voice panel make, grouped by position,
 * catalog and downloads, settings, auto reading, read-aloud and lifecycle. ReaderPresenterImpl
 * answers them from the reading engine, from the host screen, or from read-aloud state it keeps
 * itself.
 */
package com.norveza.y4.model.service;

import android.view.View;
import android.view.Window;

import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.model.domain.ChapterBuyState;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.voice.bean.VoiceParamsBean;

import java.util.List;
import java.util.Map;

/**
 * What the reader's menus ask of the reader: the book and its position, jumps, text size,
 * page-turning and auto reading, read-aloud, skins and statistics.
 */
public interface ReaderPresenter {

    Y4BookInfo getBookInfo();

    /** Shows a short message over the reader. */
    void showMsg(String msg);

    ReadSettings.SettingsData getSettingsData();

    List<Y4CatalogInfo> getCatalogList();

    ChapterBuyState getChapterBuyState();

    View getReadViewManager();

    String getTopTitle();

    boolean hasExtraMenu();

    /**
     * Not a pure query in ReaderPresenterImpl: the first call returns false and records the guide
     * as shown, so every later call returns true.
     */
    boolean hasShownMonthTicketGuide();

    // ---- position ----

    String getCurrentChapterName();

    String getChapterNameByPercent(float percent);

    /**
     * In ReaderPresenterImpl this is the catalog row, not the page inside the chapter;
     * getChapterPageIndex gives that.
     */
    int getCurrentPageIndex();

    /**
     * The page within the current chapter, zero-based, as counted by getChapterPageCount.
     */
    int getChapterPageIndex();

    int getChapterPageCount();

    float getChapterPagePercent();

    float getReadPercent();

    float getReadPercentByProgress(float progress);

    int getPageIndexByPercent(float percent);

    /**
     * True once the engine reports at least one page for the current chapter.
     */
    boolean isChapterPaginated();

    boolean isFirstChapterPage();

    boolean isLastChapterPage();

    boolean isComicBook();

    boolean isPayPage();

    boolean isErrorPage();

    boolean isLoadingPage();

    boolean isScrollPageMode();

    /**
     * Takes a catalog row index, the same unit getCurrentPageIndex returns; jumpToChapterPage
     * takes a page of the current chapter.
     */
    void jumpToPage(int page);

    void jumpToChapterPage(int page);

    /** @return the page index reached */
    int jumpToPercent(float percent);

    /**
     * beginPos and offset are decimal strings that ReaderPresenterImpl adds into one byte offset
     * into the chapter, each parsed with 0 as its fallback.
     */
    void jumpToPosition(String chapterId, String beginPos, String offset);

    void jumpToPreChapter();

    void jumpToNextChapter();

    void openCatalog();

    void onJumpBatchDownloadPage();

    // ---- catalog and downloads ----

    boolean canDownload(Y4BookInfo bookInfo);

    List<Y4CatalogInfo> getDownloadedChapters();

    int getCurChapterIndex();

    boolean isSubscribed();

    /** A tip layer covers the reader. */
    boolean isTipsShowing();

    boolean isLandscape();

    void onCatalogViewOpen();

    void onCatalogViewClose();

    void onReaderResume();

    void setKeepScreenOn(boolean keepScreenOn);

    // ---- settings ----

    void increaseTextSize();

    void decreaseTextSize();

    void resetTextSize();

    void changeTurnPageMode(PageTurningMode mode);

    void applySimpleMode(SimpleModeSettingData data);

    void onOrientationSetting();

    /**
     * onGranted is handed to the host screen, which decides whether and when it runs.
     */
    void chekcSettingPermission(Runnable onGranted);

    void setHelpVisible(boolean visible);

    void onMenuTopShowStateChanged(boolean shown);

    Object createSkinTarget(Window window);

    Object getSkinViews(Window window);

    void onSkinChanged();

    void refreshReaderSkin();

    // ---- auto reading ----

    boolean isAutoScroll();

    boolean isAutoStop();

    boolean isAutoTurningPage();

    void startAutoTurningPage(boolean restore);

    void stopAutoTurningPage();

    int getCurSpeed();

    int gainSpeed();

    int reduceSpeed();

    // ---- read-aloud ----

    boolean isVoiceOpen();

    boolean isVoiceBusy();

    boolean isVoicePlaying();

    boolean isVoicePauseing();

    void setVoiceMode(boolean voiceMode);

    void setVoiceResumed(boolean resumed);

    VoiceParamsBean getVoiceParamsBean();

    void setVoiceParamsBean(VoiceParamsBean voiceParamsBean);

    void startVoice();

    void playVoiceAt(String type);

    void onVoicePlayCurrentPage();

    void onVoiceLoadNextChapter();

    void onVoiceLoadingSuccess();

    void onVoicePause();

    void onVoiceResume(int type, int pageIndex);

    void onVoiceReadFinish();

    void onVoiceReset();

    // ---- lifecycle ----

    void onDelayStart();

    void onBack();

    void onDestroy();

    void onStatisticsEvent(String pageName, String pointName, Map<String, String> params);
}
