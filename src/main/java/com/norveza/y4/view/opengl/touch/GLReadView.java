package com.norveza.y4.view.opengl.touch;

import com.athena.android.sdk.DataObject;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.service.ReaderEngine;
import com.norveza.y4.view.opengl.model.GLModel;

import java.util.List;

/**
 * What the GL page view offers its touch handlers and dealers.
 */
public interface GLReadView {

    /** The slide animation that the view runs after a drag or a tap. */
    interface InterpolationHelper {
        boolean isScrolling();

        void startSlide(boolean moved);
    }

    GLModel getCurrentGLModel();

    InterpolationHelper getGLInterpolationHelper();

    boolean getPageInfo();

    OnReadViewEventListener getReadViewEventListener();

    ReaderEngine getReaderModel();

    int getTouchSlop();

    int getViewWidth();

    int getViewHeight();

    List<DataObject.AthRectArea> getVoiceLines();

    void setVoiceLines(List<DataObject.AthRectArea> lines);

    boolean hasNextPage();

    boolean hasPrevPage();

    boolean isAnimationEnd();

    boolean isAutoScroll();

    boolean isFirstPage();

    boolean isPageAnimating();

    boolean isVoiceBusy();

    boolean isVoiceOpen();

    boolean post(Runnable action);

    boolean removeCallbacks(Runnable action);

    void requestRender();

    void setAnimate(boolean animate);

    void setAutoScrollOffset(float offset);

    void setNeedInvalidate(boolean needInvalidate);

    void startAutoRead();
}
