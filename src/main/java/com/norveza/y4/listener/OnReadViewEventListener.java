package com.norveza.y4.listener;

import android.graphics.RectF;
import android.view.ViewGroup;

import java.util.Map;

/**
 * What the read view reports to the reader screen: taps, page loads and cancels, the buttons of
 * pay pages, copy mode, voice and auto reading.
 */
public interface OnReadViewEventListener {

    /** The area of a tap. */
    enum ClickAction {
        MENU,
        NEXT_PAGE,
        PREV_PAGE
    }

    /** A page turn taken back before it finished. */
    enum CancelType {
        CANCEL_TURN_NEXT,
        CANCEL_TURN_PRE
    }

    void onClick(ClickAction clickAction);

    void onLoadPrePage();

    void onLoadNextPage();

    void onLoadPrePage_scroll(int direction, boolean isChangeDirection);

    void onLoadNextPage_scroll(int direction, boolean isChangeDirection);

    void onLoadPageCancel(CancelType cancelType);

    void onFirstFrameCompleted(int type);

    void isLoadingChapter();

    void onBuyButtonClick();

    void onBuyButtonClick(int index);

    void onSecondButtonClick(int index);

    boolean onAutoBuyClick(String cid);

    void onCouponButtonClick(RectF rect);

    int getCurChapterBatchBarginCount(RectF rect);

    void onMonthClick(String bookId, boolean isMonthly);

    void onRetryButtonClick();

    void onJumpToCoverDownload(String bookId);

    void onInLongClickMove();

    void onInLongClickMove(float startX, float startY, float endX, float endY);

    void onInLongClickMoveByWord(float startX, float startY, float endX, float endY);

    void onCopyModeClicked(int type, float downX, float downY, float rightDownX, float rightDownY);

    void onStatisticsEvent(String pageName, String pointName, Map<String, String> params);

    void setReadContentDescription();

    void showShareHelpImage(ViewGroup parent);

    boolean isVoicePlaying();

    boolean isVoicePauseing();

    void pauseReading();

    void goOnReading(int type, int pageIndex);

    void openVoiceMenu();

    void openAutoScrollMenu();
}
