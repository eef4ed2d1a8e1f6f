package com.norveza.y4.view.opengl.touch;

import android.graphics.Bitmap;

import com.athena.android.sdk.DataObject;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.service.ReaderEngine;
import com.norveza.y4.view.opengl.PageSlideHelper;
import com.norveza.y4.view.opengl.model.GLModel;

import java.util.List;

/**
 * What the GL page view offers its touch handlers and dealers.
 */
public interface GLReadView {

    GLModel getCurrentGLModel();

    /** The page image that the view shows now. */
    Bitmap getCurrentShowBitmap();

    /**
     * Scroll mode: previous, top and bottom are where the previous, current and next pages start,
     * in pixels from the view's top; centerPage is the view height; fixY pixels at the top stay.
     */
    void updateScrollBuffer(float previous, float top, float bottom, float scrollWidth, float centerPage,
                            float fixY);

    PageSlideHelper getGLInterpolationHelper();

    OnReadViewEventListener getReadViewEventListener();

    ReaderEngine getReaderModel();

    int getTouchSlop();

    int getViewWidth();

    int getViewHeight();

    List<DataObject.AthRectArea> getVoiceLines();

    void setVoiceLines(List<DataObject.AthRectArea> lines);

    boolean isAnimationEnd();

    boolean isAutoScroll();

    boolean isVoiceOpen();

    boolean post(Runnable action);

    boolean removeCallbacks(Runnable action);

    void requestRender();

    void setAnimate(boolean animate);

    void setAutoScrollOffset(float offset);

    void setNeedInvalidate(boolean needInvalidate);

    void startAutoRead();

    boolean isNightMode();

    boolean isChapterLoading();

    /** What a tap hands on with its page action: the night-mode flag. */
    default boolean getPageInfo() {
        return isNightMode();
    }

    /** The book's first page is showing. */
    default boolean isFirstPage() {
        ReaderEngine model = getReaderModel();
        return model != null && model.isFirstChapter() && model.isFirstPage();
    }

    default boolean hasPrevPage() {
        return !isFirstPage();
    }

    default boolean hasNextPage() {
        ReaderEngine model = getReaderModel();
        return model != null && !model.isReachedEnd();
    }

    default boolean isPageAnimating() {
        return !isAnimationEnd();
    }

    /** Reading aloud can't go on at a new place while the chapter loads. */
    default boolean isVoiceBusy() {
        return isChapterLoading();
    }
}
