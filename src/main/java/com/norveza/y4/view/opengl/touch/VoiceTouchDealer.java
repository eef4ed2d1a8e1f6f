/*
 * Handles touches on the reading view while voice reading is on. ACTION_DOWN pauses reading and
 * remembers whether it was playing. ACTION_MOVE past the slop marks a drag and, if reading was
 * playing, moves the auto-scroll offset and the highlighted voice lines to the finger. Up or
 * cancel resumes reading: after a tap with (-1, 0) and possibly opening the voice menu, after a
 * drag from the line area under the finger. Whole events are ignored in the last, free or paying
 * chapter and while a page animates.
 */
package com.norveza.y4.view.opengl.touch;

import android.view.MotionEvent;

import com.athena.android.sdk.DataObject;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.common.utils.ClickAreaUtils;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.service.ReaderEngine;

import java.util.List;

public class VoiceTouchDealer extends TouchDealer {
    private static final String TAG = "GLVoiceTouchDealer";
    /**
     * Set on every ACTION_DOWN and read by the later move and up events and by
     * isVoiceAutoScrolling.
     */
    private boolean wasVoicePlaying = false;

    public VoiceTouchDealer(GLReadView readView) {
        super(readView);
    }

    @Override
    public void handleVoiceTouch(MotionEvent me) {
        ReaderEngine readerModel = readView.getReaderModel();
        if (readerModel.isLastChapter() || readerModel.isFreeChapter() || readerModel.isPaying() || readView.isPageAnimating()) {
            return;
        }
        int action = me.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                int viewHeight = readView.getViewHeight();
                //手指按下状态
                touchActive = true;
                //手指按下滚动没移动 ,返回点击处理
                autoMoved = false;
                LogUtils.debug(TAG, "听书处理  ACTION_DOWN mAutoMoved = false; ");
                //记录长按点X Y坐标
                downX = me.getX();

                OnReadViewEventListener readViewEventListener = readView.getReadViewEventListener();
                wasVoicePlaying = readViewEventListener.isVoicePlaying();
                // Reading is paused on every press; the up event decides whether it resumes.
                readViewEventListener.pauseReading();

                float y = me.getY();
                // downY is kept 50 from the top and bottom edges. With viewHeight 1000, y 20
                // becomes 50 and y 980 becomes 950.
                if (y < 50) {
                    downY = 50;
                } else if (y > viewHeight - 50) {
                    downY = viewHeight - 50;
                } else {
                    downY = me.getY();
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                //手指抬起状态
                touchActive = false;
                OnReadViewEventListener readViewEventListener = readView.getReadViewEventListener();
                boolean voiceOpen = readView.isVoiceOpen();
                if (voiceOpen) {
                    // A tap that interrupted playing resumes with (-1, 0). A tap with reading
                    // already stopped does not resume it.
                    if (!autoMoved && wasVoicePlaying) {
                        LogUtils.debug(TAG, "听书处理  isVoicePlaying 继续开启听书 ");
                        readViewEventListener.goOnReading(-1, 0);
                    }
                    if (!autoMoved) {
                        StatisticsAgent.onEvent("ReadActivity", "v_m_o_6");
                        int x = (int) me.getX();
                        int y = (int) me.getY();
                        int viewWidth = readView.getViewWidth();
                        int viewHeight = readView.getViewHeight();
                        // Only the MENU area acts on a tap here; other areas are ignored.
                        OnReadViewEventListener.ClickAction action2 = ClickAreaUtils.getClickAction(x, y, viewWidth, viewHeight);
                        if (action2 == OnReadViewEventListener.ClickAction.MENU) {
                            readViewEventListener.openVoiceMenu();
                        }
                    } else if (wasVoicePlaying) {
                        // A drag that interrupted playing resumes with (-2, 0) if the voice is
                        // busy or a page animates. Otherwise it resumes from the area index of the
                        // voice lines the drag reached.
                        if (readView.isVoiceBusy() || readView.isPageAnimating()) {
                            readViewEventListener.goOnReading(-2, 0);
                        } else {
                            readViewEventListener.goOnReading(0, readerModel.getAreaIndex(readView.getVoiceLines()));
                        }

                        LogUtils.debug(TAG, "听书处理  mAutoMoved isVoicePlaying 继续开启听书 ");
                        StatisticsAgent.onEvent("ReadActivity", "v_m_o_7");
                    }
                }
                // Cleared on every up or cancel, even with voice closed, so the next gesture
                // starts as a tap.
                autoMoved = false;
                LogUtils.debug(TAG, "听书处理  ACTION_UP mAutoMoved = false; ");
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                int viewWidth = readView.getViewWidth();
                int viewHeight = readView.getViewHeight();
                //手指按下状态
                touchActive = true;
                currentX = me.getX();
                float y = me.getY();
                // currentY is clamped like downY, so auto-scroll and line lookup never go within
                // 50 of an edge.
                if (y < 50) {
                    currentY = 50;
                } else if (y > viewHeight - 50) {
                    currentY = viewHeight - 50;
                } else {
                    currentY = me.getY();
                }
                int touchSlop = readView.getTouchSlop();
                // The slop is measured from the clamped down point; once over it, autoMoved stays
                // true until the finger lifts.
                if ((Math.abs(downY - currentY) > touchSlop || Math.abs(downX - currentX) > touchSlop)) {
                    //手指按下滚动了
                    autoMoved = true;
                    if (wasVoicePlaying) {
                        readView.setAutoScrollOffset(currentY);
                        // Rect areas are looked up at the horizontal centre of the view, so only
                        // the finger's height picks the lines.
                        List<DataObject.AthRectArea> list = readerModel.getRectAreas(viewWidth / 2, (int) currentY);
                        readView.setVoiceLines(list);
                    }
                }
                // Renders on every move, even below the slop.
                readView.requestRender();
            }
            break;
        }
    }

    /**
     * True only from a move past the slop until up or cancel, and only when reading was playing at
     * the press.
     */
    public boolean isVoiceAutoScrolling() {
        return touchActive && autoMoved && wasVoicePlaying;
    }
}
