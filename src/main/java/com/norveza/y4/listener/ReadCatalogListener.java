package com.norveza.y4.listener;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.athena.android.sdk.DataObject;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.model.domain.BookModeChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading view as the engine drives it (ReadView, GLES20ReadView): size and page-turn mode,
 * pages loaded and redrawn, touches ended, page textures, read-aloud and copy highlights.
 */
public interface ReadCatalogListener {
    boolean isVoiceOpen();
    void switchToSmoothMode();
    void openVoiceMode();
    void closeVoiceMode();
    void setVoiceHighlightRects(List<DataObject.AthRectArea> rects);
    void setViewSize(int width, int height);
    void setNeedInvalidate(boolean needInvalidate);
    void resetTouchPoint();
    PageTurningMode getPageTurningMode();
    void setPageTurningMode(PageTurningMode mode);
    void refreshPageLayout();
    void onViewStateChanged();
    void setReadContentDescription();
    void setTextureChange(boolean isChange);
    void onTextureReady();
    Bitmap[] getWillUploadTextureBitmap();
    void onTextureUploaded();
    boolean needsAnotherTexture();
    void setNeedUploadAnotherTexture(boolean set);
    void onTextureCountChanged(int count);
    void onTextureReset();
    void setScrollDirection(int direction);
    boolean isAnimationEnd();
    void setRefreshPageAfterAnimation(boolean needRefresh);
    Bitmap getButtonBitmap(RectF buttonRect);
    int getLastScrollDirection();
    void setPreviousPageLoaded(boolean isPreviousLoaded);
    void runOnUi(Runnable uiRunnable);
    void runNow(Runnable uiRunnable);
    void reloadCurrentPage();
    void setScrollEnd(boolean isScrollEnd);
    void onNextPageContentLoaded(boolean isLocked);
    void onPrePageContentLoaded(boolean isLocked);
    void onTouchCancelStart();
    void onTouchCancelEnd();
    void onTouchCancelWithLoad();
    void onTouchEndLoaded();
    void refreshDuringScroll();
    void invalidateView2();
    boolean isTouchFinished();
    void setSentences(ArrayList<DataObject.AthSentenceStruct> sentences, BookModeChecker isOk);
    void setLines(ArrayList<DataObject.AthLine> lines, BookModeChecker isOk);
    float getOffset();
}
