/*
 * Package-private contract for the view that draws reader pages. Many default methods forward to
 * an abstract one. An implementation therefore supplies startDraw, handleSelection, clearBitmaps,
 * hasNextPage, isPageReadyState, isCoverPageState, getCurrentPageIndex, getChapterAtPoint and the
 * two-argument scrollToPage, and the shorter names work on top of them. The menu and auto-reading
 * defaults report false or do nothing until they are overridden.
 */
package com.norveza.y4.model.service;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.athena.android.sdk.DataObject;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.contants.ReaderDirection;
import com.norveza.y4.model.domain.Y4ChapterInfo;

interface ReaderPageView {

    void setPageBitmap(Bitmap bitmap);

    /**
     * 获取坐标点所在章节
     */
    Y4ChapterInfo getChapterAtPoint(RectF rectF);

    /**
     * 滑动到某一页
     */
    void scrollToPage(int dir, ReaderDirection direction);

    /**
     * 绘制某一页
     */
    default void drawPage(int page, boolean showMenu, Constant.DrawType type, boolean hasPre) {
        // Draws in the CURRENT direction and passes only type and hasPre on to startDraw.
        startDraw(ReaderDirection.CURRENT, type, hasPre);
    }

    /**
     * 设置翻页方向
     */
    void startDraw(ReaderDirection direction, Constant.DrawType type, boolean hasPre);

    default void drawPageArea(boolean redraw, int pageIndex, int offset, Bitmap bitmap, DataObject.AthRectArea rectArea,
                      boolean notify, Y4ChapterInfo chapterInfo) {
        // Passes the arguments to handleSelection in the same order, where they are named
        // isTurned, chapterIndex, chapterOffsetY, curBitmap, selectionRectArea,
        // isCurrentActiveSelection and chapterInfo.
        handleSelection(redraw, pageIndex, offset, bitmap, rectArea, notify, chapterInfo);
    }

    /**
     * 获取坐标是否在区域
     */
    boolean canMoveX(float x);

    boolean canMoveY(float y);

    /**
     * 清除缓存
     */
    default void clearCache() {
        clearBitmaps();
    }

    /**
     * 获取当前章节信息
     */
    Y4ChapterInfo getCurrentChapter();

    /**
     * 是否添加书签
     */
    boolean isBookmarked();

    /**
     * 获取书签
     */
    DataObject.AthBookmark getBookmark();

    /**
     * 是否是最后一页
     */
    default boolean isLastPage() {
        // Last exactly when there is no next page.
        return !hasNextPage();
    }

    Bitmap getCurrentPageBitmap();

    Bitmap getNextPageBitmap();

    Bitmap[] getPageBitmaps();

    default boolean isPageReady() {
        return isPageReadyState();
    }

    default boolean isCoverPage() {
        // Passes a null point, so isCoverPageState must accept null when it is reached this way.
        return isCoverPageState(null);
    }

    default boolean isMenuShowing() {
        return false;
    }

    default int getPageIndex() {
        return getCurrentPageIndex();
    }

    void loadChapter(Y4ChapterInfo chapter);

    void setPageOffset(int i, int height);

    default void scrollToPage(int page) {
        // Uses CURRENT as the direction.
        scrollToPage(page, ReaderDirection.CURRENT);
    }

    void resetViews();

    default void refresh() {
        // Forces a full-page redraw with DRAW_PAGE_TYPE, the CURRENT direction and no previous
        // page; invalidateView also ends up here.
        startDraw(ReaderDirection.CURRENT, Constant.DrawType.DRAW_PAGE_TYPE, false);
    }

    default boolean isAutoReading() {
        return false;
    }

    default void hideMenuView() {
    }

    default void showMenuView() {
    }

    /**
     * 重新绘制
     */
    default void invalidateView() {
        refresh();
    }

    void turnPageBy(int i, ReaderDirection next);

    default boolean isInArea(RectF f) {
        // A point counts as inside when it maps to a chapter; a null from getChapterAtPoint means
        // outside.
        return getChapterAtPoint(f) != null;
    }

    boolean setLandscape(boolean landscape);

    int getPageCountFor(int chapterIndex2);

    Bitmap getPrevPageBitmap();

    Bitmap getChapterCover(Y4ChapterInfo currentChapter);

    void goToPage(int page);

    int getChapterPageCount();

    void initBitmaps();

    void clearBitmaps();

    void handleSelectionScroll(int selectionScrollState, boolean isPop, Constant.DrawType drawType, boolean isScrollTo);

    void turnPrevPage();

    void turnNextPage();

    boolean hasNextPage();

    boolean hasPrevPage();

    boolean isLoadingPageState();

    void saveBookmarkPosition();

    boolean isFailPage();

    boolean isPageReadyState();

    boolean isCoverPageState(RectF point);

    int getCurrentPageIndex();

    void setPageMode(int pageIndex);

    void handleSelection(boolean isTurned, int chapterIndex, int chapterOffsetY, Bitmap curBitmap,
                         DataObject.AthRectArea selectionRectArea, boolean isCurrentActiveSelection,
                         Y4ChapterInfo chapterInfo);
}
