/*
 * Callback interface that the drawers and auto-scroll helpers in this package use to reach the
 * reading view: its size, page bitmaps, paint, scroll offset, page state flags, event listener,
 * and control calls such as stopAutoTurn and invalidateView3.
 */
package com.norveza.y4.view.functionhelper;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.VelocityTracker;
import android.widget.Scroller;

import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.view.AutoPageTurningMode;
import com.norveza.y4.view.ReadView;

public interface ReadViewDelegate {

    int getViewWidth();

    int getViewHeight();

    VelocityTracker getVelocityTracker();

    int getNotifactionBarHeight();

    ReadSettings.SettingsData getSettingsData();

    void stopAutoTurn();

    void invalidateView3();

    OnReadViewEventListener getonReadViewEventListener();

    boolean isPageLocked();

    float getDx();

    float getDy();

    float getDistance();

    int getDirection();

    float getLastX();

    float getLastY();

    float getDownX();

    float getDownY();

    float getMoveX();

    float getMoveY();

    PointF getTouchPoint();

    /**
     * Brackets after the parameter list make this int[] getShadowColor(); AutoScrollRenderer uses
     * the array as top-to-bottom gradient colours.
     */
    int getShadowColor()[];

    /**
     * Boundary between next and current page in AutoScrollRenderer's clips; AutoScrollController
     * compares it with the view height to load pages or stop.
     */
    float getScrollOffset();

    Bitmap getCurrentBitmap();

    Bitmap getNextBitmap();

    Bitmap getPreBitmap();

    Scroller getScroller();

    ReadView.ScrollTask getFlingRunnable();

    Runnable getautoScrollRunnable();

    void resetAnimation();

    void clearScrollState();

    float getLastLength();

    AutoPageTurningMode getAutoPageTurningMode();

    boolean isSpecialPage();

    boolean isSmoothScrollEnabled();

    boolean isBuyPage();

    boolean isAutoScroll();

    boolean isLastPageReached();

    Paint getPaint();

    boolean isReadyToFlip();

    boolean isNextPageCountdown();

    /**
     * AutoScrollController passes the current offset plus its per-tick step here.
     */
    void setAutoScrollOffset(float autoScrollOffset);

    void setRollBack(boolean isRollBack);

    void setComputeScroll(boolean isComputeScroll);

    void setOffset(float mOffset);

    void setPageOffset(int width);

    void setRate(int rate);

    void setNextPageLoaded(boolean isNextPageLoaded);

}
