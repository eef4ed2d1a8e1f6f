/*
 * Lets the reading engine drive a page view without knowing its class. Many members push state
 * into the view, such as its size, the turn mode, redraw and texture flags, the scroll direction
 * and whether the previous page is loaded. The getters give back what the engine decides on next:
 * the turn mode, the last scroll direction, the offset, whether an animation has ended and the
 * bitmaps waiting to go up as textures.
 */
package com.norveza.y4.listener;

import android.graphics.Bitmap;

import com.athena.android.sdk.DataObject;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.model.domain.BookModeChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading view as the engine drives it (ReadView, GLES20ReadView): size and page-turn mode,
 * pages loaded and redrawn, page textures, read-aloud and copy highlights.
 */
public interface ReadCatalogListener {
    /**
     * Same name and type as ReadVoiceListener.isVoiceOpen, so one class implementing both answers
     * both with a single method.
     */
    boolean isVoiceOpen();
    void setViewSize(int width, int height);
    void setNeedInvalidate(boolean needInvalidate);
    PageTurningMode getPageTurningMode();
    void setPageTurningMode(PageTurningMode mode);
    void setReadContentDescription();
    void setTextureChange(boolean isChange);
    Bitmap[] getWillUploadTextureBitmap();
    void setNeedUploadAnotherTexture(boolean set);
    void setScrollDirection(int direction);
    boolean isAnimationEnd();
    void setRefreshPageAfterAnimation(boolean needRefresh);
    int getLastScrollDirection();
    void setPreviousPageLoaded(boolean isPreviousLoaded);
    void setScrollEnd(boolean isScrollEnd);
    void onNextPageContentLoaded(boolean isLocked);
    void onPrePageContentLoaded(boolean isLocked);
    void invalidateView2();
    /**
     * Sentences and lines arrive with a BookModeChecker beside them, so the view gets the list and
     * the checker together in one call.
     */
    void setSentences(ArrayList<DataObject.AthSentenceStruct> sentences, BookModeChecker isOk);
    void setLines(ArrayList<DataObject.AthLine> lines, BookModeChecker isOk);
    float getOffset();
}
