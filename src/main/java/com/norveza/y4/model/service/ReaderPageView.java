package com.norveza.y4.model.service;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.athena.android.sdk.DataObject;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.contants.ReaderDirection;
import com.norveza.y4.model.domain.Y4ChapterInfo;

/**
 * Package-private page-view contract: page bitmaps, page navigation, menu visibility and chapter
 * lookup by screen position.
 */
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
    void drawPage(int page, boolean showMenu, Constant.DrawType type, boolean hasPre);

    /**
     * 设置翻页方向
     */
    void startDraw(ReaderDirection direction, Constant.DrawType type, boolean hasPre);

    /**
     * Draws one area of a page into the given bitmap. notify and redraw decide whether listeners
     * are told and whether the page is drawn again.
     */
    void drawPageArea(boolean redraw, int pageIndex, int offset, Bitmap bitmap, DataObject.AthRectArea rectArea,
                      boolean notify, Y4ChapterInfo chapterInfo);

    /**
     * 获取坐标是否在区域
     */
    boolean canMoveX(float x);

    boolean canMoveY(float y);

    /**
     * 清除缓存
     */
    void clearCache();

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
    boolean isLastPage();

    Bitmap getCurrentPageBitmap();

    Bitmap getNextPageBitmap();

    /**
     * Returns several page bitmaps at once, next to the single getters for the current, next and
     * previous pages.
     */
    Bitmap[] getPageBitmaps();

    boolean isPageReady();

    boolean isCoverPage();

    boolean isMenuShowing();

    int getPageIndex();

    void loadChapter(Y4ChapterInfo chapter);

    void setPageOffset(int i, int height);

    /**
     * Overload of scrollToPage that takes only a page number and no direction.
     */
    void scrollToPage(int page);

    void resetViews();

    void refresh();

    boolean isAutoReading();

    void hideMenuView();

    void showMenuView();

    /**
     * 重新绘制
     */
    void invalidateView();

    void turnPageBy(int i, ReaderDirection next);

    boolean isInArea(RectF f);

    boolean setLandscape(boolean landscape);

    int getPageCountFor(int chapterIndex2);

    Bitmap getPrevPageBitmap();

    Bitmap getChapterCover(Y4ChapterInfo currentChapter);

    void goToPage(int page);

    int getChapterPageCount();

}
