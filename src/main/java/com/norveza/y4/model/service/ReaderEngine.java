/*
 * Declares the reader operations the rest of the app calls. These cover user credentials and setup
 * through init, listener registration, page geometry, brightness and page-turn settings, and
 * navigation by page and chapter. They also cover catalog, pay and privilege state, text
 * selection, downloads, auto-reading and comic picture loading. Only signatures are given, so call
 * order, threading and value ranges belong to implementations. Many page-level members share names
 * and signatures with ReaderPageView, among them getChapterAtPoint, canMoveX, goToPage,
 * isBookmarked and the page bitmap getters.
 */
package com.norveza.y4.model.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.athena.android.sdk.DataObject;
import com.norveza.android.ui.NetImageView;
import com.norveza.base.model.bean.PrivilegeInfo2;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.common.contants.ReaderDirection;
import com.norveza.y4.exception.BookEmptyException;
import com.norveza.y4.exception.BookFormatException;
import com.norveza.y4.exception.OpenBookException;
import com.norveza.y4.exception.SDKInitException;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.listener.ReadCatalogListener;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.listener.ReadPageListener;
import com.norveza.y4.listener.ReadPayListener2;
import com.norveza.y4.listener.ReadProgressListener;
import com.norveza.y4.listener.ReadViewListener2;
import com.norveza.y4.model.domain.ChapterBuyState;
import com.norveza.y4.model.domain.ChapterItem;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.domain.FontData;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.renderer.ReaderRender;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface ReaderEngine {
    /**
     * setUserId and setUserToken take the credentials as separate Strings.
     */
    void setUserId(String userId);

    void setUserToken(String userToken);

    /**
     * The only member with a throws clause, so callers must catch or rethrow OpenBookException,
     * FileNotFoundException, BookFormatException, BookEmptyException and SDKInitException.
     */
    void init(FontData fontData) throws OpenBookException, FileNotFoundException, BookFormatException, BookEmptyException, SDKInitException;

    /**
     * The text width is given apart from the full width, and only the top padding is passed here;
     * setPadding takes all four sides as floats.
     */
    void setPageRect(int fullWidth, int fullHeight, int textWidth, int paddingTop);

    void setReadDataListener(ReadDataListener dataListener);

    void setReadViewListener(ReadViewListener2 viewListener);

    void setPayListener(ReadPayListener2 payListener);

    void setCatalogListener(ReadCatalogListener catalogListener);

    void setProgressListener(ReadProgressListener progressListener);

    void setPageListener(ReadPageListener pageListener);

    /**
     * Needs an Activity along with the automatic switch, night mode and a float brightness level.
     */
    void applyBrightness(Activity activity, boolean autoBrightness, boolean nightMode, float screenBrightness);

    /**
     * Takes the same switches and PageTurningMode as canTurnPage, plus fullScreen, and returns
     * nothing where canTurnPage returns a boolean.
     */
    void applyPageTurning(Activity activity, boolean tapTurn, boolean volumeTurn,
                          boolean keepScreenOn, PageTurningMode pageTurningMode, boolean fullScreen);

    boolean canTurnPage(Activity activity, boolean tapTurn, boolean volumeTurn,
                        boolean keepScreenOn, PageTurningMode pageTurningMode);

    void setWakeLock(boolean b);

    void setSystemBar(boolean systemBar);

    /**
     * Takes an Activity, unlike setSystemBar and setWakeLock, which take only a boolean.
     */
    void setFullScreen(Activity activity, boolean fullScreen);

    void setSoundEnabled(boolean soundEnabled);

    void onDestroy();

    /**
     * Needs both the book and the chapter to open.
     */
    void openChapter(Y4BookInfo bookInfo, Y4ChapterInfo item);

    boolean isNightMode();

    boolean isLandscape();

    void applySimpleMode(SimpleModeSettingData data);

    /**
     * isPageValid, isPageLoaded and isPageChanged each take one int; isPageLoaded names it
     * preLoad.
     */
    boolean isPageValid(int pageIndex);

    boolean isPageLoaded(int preLoad);

    boolean isPageChanged(int pageIndex);

    Bitmap getChapterCover(Y4ChapterInfo chapter);

    /** The page bitmap shown for the chapter, kept when the reader is left. */
    Bitmap getBitmapForChapter(Y4ChapterInfo page);

    Y4CatalogInfo getCurrentCatalog();

    boolean isFirstPage();

    boolean isLastChapter();

    boolean isFirstChapter();

    boolean isPaying();

    boolean isFreeChapter();

    boolean isReadingMode();

    boolean isLastPage();

    /**
     * Same name as ReaderPageView.clearCache, whose default clears that view's bitmaps.
     */
    void clearCache();

    void saveProgress();

    int getStartPage();

    void resetReader();

    void reloadBook();

    String getChapterTitle();

    String getBookName();

    /**
     * canMoveX and canMoveY match the ReaderPageView pair by name and float argument.
     */
    boolean canMoveX(float dx);

    boolean canMoveY(float dy);

    boolean isAnimating();

    void prevPage();

    void nextPage();

    boolean isFirstPageOf(int chapterIndex);

    boolean isCoverPage();

    int getPageIndex();

    void setCurPage(int clickX);

    boolean isBookmarked();

    void turnToNextChapter();

    void turnToPrevChapter();

    String getChapterId();

    String getBookId();

    /**
     * Looked up by chapter index; getCatalogItem takes the same kind of index and returns the
     * catalog entry instead.
     */
    Y4ChapterInfo getChapterAt(int chapterIndex);

    int getChapterIndex();

    int getTotalPages();

    void refreshPage();

    void setFontSize(int size);

    boolean isBookOpened();

    String getBookFormat();

    /**
     * The bookmark and rect-area types come from the athena SDK's DataObject.
     */
    DataObject.AthBookmark getBookmark();

    /**
     * getCatalogItems and getCatalogList both return List<Y4CatalogInfo>, and setCatalogItems
     * takes one.
     */
    List<Y4CatalogInfo> getCatalogItems();

    Y4CatalogInfo getCatalogItem(int chapterIndex);

    void addChapterItem(ChapterItem chapterItem);

    ReaderRender.ReaderRenderState getRenderState();

    ReaderRender getReaderRender();

    Bitmap getCurrentPageBitmap();

    Bitmap getNextPageBitmap();

    void clearSelection();

    void showMenu();

    void hideMenu();

    void showBookmark();

    void hideBookmark();

    boolean isMenuVisible();

    boolean isSettingVisible();

    boolean isDownloading();

    void startDownload();

    void stopDownload();

    List<String> getSelectedIds();

    void clearDownload();

    void showDialog();

    int getDownloadCount();

    /**
     * Returns an array, while the current, next and previous page getters return one Bitmap each.
     */
    Bitmap[] getPageBitmaps();

    boolean isPageReady();

    boolean isCoverPage2();

    boolean isPreloaded();

    int getPreloadCount();

    boolean isPageTurning();

    /** Hides the chapter loading view; true if it was showing. */
    boolean hideLoading();

    boolean isFontChanged();

    FontData getFontData();

    int getTotalChapters();

    boolean isPreferentialFree();

    void showLoading();

    void refreshChapter();

    JSONObject getExtraJson();

    void onPageLoaded(Constant.DrawType type);

    /**
     * Takes the pay state as an int, the type Y4CatalogInfo uses for payState.
     */
    void setChapterStatus(String chapterId, int payState);

    /**
     * Pay mode and both prices arrive as Strings here, while updateChapterPayMode takes an int pay
     * mode; Y4CatalogInfo stores its prices as Strings too.
     */
    void setChapterPayInfo(String chapterId, String payMode, String discountPrice, String singlePrice);

    void setChapterProgress(String chapterId, int progress);

    int getSourceType();

    boolean isRecordEnabled();

    ChapterBuyState getChapterBuyState();

    /**
     * The preferential-free and finished flags are passed in beside the chapter rather than read
     * from it.
     */
    int getChapterPriceType(boolean preferentialFree, boolean finished, Y4ChapterInfo chapterInfo);

    int getReadMode();

    float getReadPercent();

    void setRange(int start, int end);

    void onStatisticsEvent(String eventId, String pageId, Map<String, String> params);

    void updateUserInfo(String s, String s1);

    void recordRead();

    /**
     * Same signature as ReaderPageView.getChapterAtPoint, whose isInArea default counts a non-null
     * result as inside.
     */
    Y4ChapterInfo getChapterAtPoint(RectF rectF);

    void goToPage(int page);

    void onReadFinish();

    Bitmap getPrevPageBitmap();

    /** Scrolling by this offset would go before the start of the book. */
    boolean isReachedStart(float offset);

    /** Scrolling by this offset would go past the end of the book. */
    boolean isReachedEnd(float offset);

    /** The book is at its last page. */
    boolean isReachedEnd();

    boolean canScrollForward(float offset);

    boolean canScrollBackward(float offset);

    /** The book can't show this page-turn mode (an ordinal of PageTurningMode); smooth stands in. */
    boolean shouldSwitchToSmoothMode(int modeOrdinal);

    Bitmap getBitmapByDir(ReaderDirection direction);

    Constant.DrawType getDrawTypeAt(RectF rectF);

    /**
     * The book id is passed as its own argument beside the chapter.
     */
    boolean isChapterCached(Y4ChapterInfo chapter, String book_id);

    void setPicInfo(ComicPage pic, NetImageView.ImageLoadListener callback);

    void updateChapter(Y4ChapterInfo chapter);

    /**
     * Book, chapter and picture index are all Strings.
     */
    boolean checkPermission(String bookId, String chapterId, String pic_index);

    /**
     * Takes left and right int bounds; getAreaIndex takes a list of the same area type.
     */
    List<DataObject.AthRectArea> getRectAreas(int left, int right);

    void moveDirection(ReaderDirection direction);

    boolean isInArea(RectF f);

    boolean isInZone(RectF f);

    int getAreaIndex(List<DataObject.AthRectArea> rectAreas);

    void setCatalogItems(List<Y4CatalogInfo> catalogItems);

    String getPicUrl(ComicPage dataBlock);

    boolean isPicLoaded(ComicPage dataBlock);

    /**
     * Needs the chapter id and aesKey as well as the picture info; Y4CatalogInfo carries aesKey
     * and picInfos for each chapter entry.
     */
    void loadComicPic(ComicsPicInfo picInfo, ComicPage dataBlock, String chapterId, String aesKey, NetImageView.ImageLoadListener listener);

    void removePic(ComicPage dataBlock);

    void updatePic(ComicPage dataBlock);

    void recordTime(long time, int state);

    Y4BookInfo getBookInfo();

    int getCurChapterBatchBarginCount(RectF rectF);

    int getChapterPageCount();

    float getPercent();

    List<Y4CatalogInfo> getCatalogList();

    ReadSettings.SettingsData getSettingsData();

    PrivilegeInfo2 getPrivilegeInfo();

    String getMonthPayMemberState();

    String getMonthExtraDiscount();

    /**
     * formatPercent, getProgressFromScale, toPageScale and toPageIndex each convert a float, into
     * a String, an int progress, a float page scale and an int page index in that order.
     */
    String formatPercent(float scale);

    int getProgressFromScale(float scale);

    float toPageScale(float progress);

    int toPageIndex(float progress);

    void setBookInfo(Y4BookInfo bookInfo);

    /**
     * Takes an int selector paired with a boolean switch.
     */
    void setPageTurnEnabled(int pageTurnEnabled, boolean enabled);

    void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom);

    /**
     * Takes four float tuning values, unlike setPadding's four sides.
     */
    void setMargins(float scrollToEnable, float scrollToTap, float moderateParam, float curlParam);

    void onResume();

    void onCancel(OnReadViewEventListener.CancelType cancelType);

    /**
     * Returns a boolean, like ReaderPageView.setLandscape.
     */
    boolean setLandscape(boolean landscape);

    void onPause();

    void setGuideVisible(boolean show);

    void setChapterIndex(int newindex);

    /**
     * Text size and line spacing are looked up per orientation through a boolean argument.
     */
    int getTextSizeFor(boolean isLandscape);

    int getLineSpacingFor(boolean isLandscape);

    String[] getChapterImages(Y4ChapterInfo chapter);

    void setAudioMode(boolean autoReading);

    void scrollTo(ReaderDirection direction);

    void setVerticalMode(boolean vertical);

    boolean isInAutoRunning();

    boolean isAutoRunning();

    /**
     * stopAutoRead, pauseAutoRead, resumeAutoRead and startAutoRead are the four auto-reading
     * controls; isInAutoRunning and isAutoRunning are separate queries.
     */
    void stopAutoRead();

    void pauseAutoRead();

    void resumeAutoRead();

    void startAutoRead();

    void setKeepScreen(boolean keepScreen);

    void loadPrevChapter();

    void loadNextChapter();

    void updateState();

    void refresh();

    void setAutoBrightness(boolean autoBrightness);

    /**
     * Takes a night-mode state and returns a boolean, while isNightMode only queries.
     */
    boolean toggleNightMode(boolean nightMode);

    void setScrollMode(boolean mode);

    void setLineHeight(int lineHeight);

    void setMarginTop(int top);

    void setPageMode(int mode);

    void setPageStyle(int style);

    int getPageGap(boolean currentArea, boolean nextPage);

    boolean isChapterFree(Y4ChapterInfo chapterInfo);

    void setStateListener(ReadStateListener listener);

    void setVolumeKey(boolean volumeKey);

    void setTapTurn(boolean tapTurn);

    /**
     * Also declared on ReaderPageView with the same return type.
     */
    Y4ChapterInfo getCurrentChapter();

    void setColorTheme(int index, int textColorIndex, int titleIndex);

    boolean isUpdating();

    /**
     * Takes both a chapter id and a catalog entry.
     */
    boolean isReadCachedChapter(String chapterId, Y4CatalogInfo chapter);

    /** Scroll mode: the view scrolled past a page; 5 is towards the previous page, 6 the next. */
    void scrollLoadPage(int direction, boolean changeDirection);

    /** Selects the page's text between two points, the upper one first. */
    void updateSelection(float startX, float startY, float endX, float endY);

    /**
     * Takes the same four float coordinates as updateSelection.
     */
    void updateSelectionByWord(float startX, float startY, float endX, float endY);

    String getSelectedText();

    /** Button type of the pay page's first (or second) button for the current chapter, -1 for none. */
    int getButtonType(boolean first, boolean landscape);

    /**
     * Takes the pay mode as an int; Y4CatalogInfo.isNeedBuy counts modes 1 and 2 as needing
     * purchase while payState is 0.
     */
    void updateChapterPayMode(String chapterId, int payMode);

    void markBookPaid();

    void refreshPrivilegeState();

    void setPreferentialListening(boolean listening);

    /**
     * The chapter id is a long here, while the other chapter methods take String ids.
     */
    void updatePreferential(long chapterId, int price);

    void updateRecommendState(String chapterId, int douPrice);

    void setMonthPayState(boolean monthPay);

    void resumeReading();

    void showPayError();

    /**
     * Takes the current chapter and a target chapter id.
     */
    boolean isChapterSwitchable(Y4ChapterInfo current, String chapterId);

    void prepareLoadChapter(String chapterId);

    /**
     * Takes a ReaderDirection, as scrollTo, moveDirection and getBitmapByDir do.
     */
    void loadPage(ReaderDirection direction);
}
