/*
 * Runs timed auto-scrolling of the reading view. After start, a java.util.Timer fires every 16 ms,
 * and each tick posts one shared Runnable to the UI thread. That Runnable moves the delegate's
 * scroll offset down by lastSpeed, asks the listener for the next page near the bottom, ends the
 * turn on special or buy pages, and redraws. The speed level is read from ReadConfigManager by
 * start and changed by gainSpeed and reduceSpeed. attachDelegate must come first, because the
 * methods that use the delegate never check it for null.
 */
package com.norveza.y4.view.functionhelper;

import android.app.Activity;
import android.content.Context;

import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.common.config.ReadConfigManager;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.view.AutoPageTurningMode;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollController {

    private static final String TAG = CommonUtils.makeLogTag("AutoScrollHelper");

    /**
     * reduceSpeed and gainSpeed keep the level within 1 to 10 and leave it unchanged at a bound;
     * start loads it from config with no such check.
     */
    private static final int MIN_SPEED = 1;

    private static final int MAX_SPEED = 10;

    private static final int DEFAULT_SPEED = 6;

    /**
     * Bands used by getLastSpeed: levels 1 to 3 are multiplied by 1.5, 4 to 6 by 2.0, and 7
     * (HIGH_SPEED_BOUND) to 10 by 2.5, so every level in range falls in one band.
     */
    private static final int SPEED_LOW_BOUND = 4;

    private static final int HIGH_SPEED_BOUND = SPEED_LOW_BOUND + 3;

    /**
     * Height the step is scaled against, so a taller view scrolls proportionally more pixels per
     * tick at the same level.
     */
    private static final float REFERENCE_HEIGHT = 1920f;

    /**
     * 自动滚屏的速度
     */
    private int speedLevel = DEFAULT_SPEED;

    /**
     * 上一次速度
     */
    private float lastSpeed;


    private Timer timer;

    private TimerTask scrollTask;
    private ReadViewDelegate viewDelegate;
    private Context mContext;

    private boolean autoStop;

    private Runnable scrollRunnable;

    public AutoScrollController(Context context) {
        this.mContext = context;
        timer = new Timer();
    }

    public void attachDelegate(ReadViewDelegate viewDelegate) {
        this.viewDelegate = viewDelegate;
    }

    public boolean isAutoStop() {
        return autoStop;
    }

    private void setAutoStop(boolean stop) {
        this.autoStop = stop;
    }

    /**
     * Computes the pixel step per tick and also stores it in lastSpeed. Example: level 6 on a 1920
     * px view gives 6 * 1920 / 1920 = 6, times 2.0, divided by 4 = 3.0 px per tick. Level 2 on a
     * 960 px view gives 1.0 * 1.5 / 4 = 0.375 px. speedLevel * height is an int product before the
     * float division.
     */
    public float getLastSpeed() {
        lastSpeed = speedLevel * viewDelegate.getViewHeight() / REFERENCE_HEIGHT;
        if (speedLevel < SPEED_LOW_BOUND) {
            lastSpeed *= 1.5f;
        } else if (speedLevel <= DEFAULT_SPEED) {
            lastSpeed *= 2.0f;
        } else if (speedLevel >= HIGH_SPEED_BOUND) {
            lastSpeed *= 2.5f;
        }
        lastSpeed /= 4.0f;
        return lastSpeed;
    }

    /**
     * The step is recomputed at once, so a running scroll uses the new speed on its next tick;
     * only the in-memory level changes here.
     */
    public int reduceSpeed() {
        if (speedLevel > MIN_SPEED) {
            speedLevel--;
            lastSpeed = getLastSpeed();
        }
        return speedLevel;
    }

    public int gainSpeed() {
        if (speedLevel < MAX_SPEED) {
            speedLevel++;
            lastSpeed = getLastSpeed();
        }
        return speedLevel;
    }

    public int getCurSpeed() {
        return speedLevel;
    }


    /**
     * 开始自动翻章
     */
    public void start(final long delay) {
        // The stored config level replaces whatever gainSpeed or reduceSpeed set before this
        // start.
        speedLevel = ReadConfigManager.getInstance(mContext).getAutoScrollSpeed();
        lastSpeed = getLastSpeed();

        // The timer waits delay before the first tick; the calling thread is not held.
        setAutoStop(false);

        createScrollRunnable();

        // TimerTask.run executes on the timer's background thread, so each tick only posts the
        // Runnable to the UI thread; mContext is cast to Activity and must be one.
        scrollTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(scrollRunnable);
            }
        };
        if (timer == null) {
            timer = new Timer();
        }

        // scheduleAtFixedRate keeps ticks on a fixed schedule and runs late ones back to back to
        // catch up, while schedule spaces each tick 16 ms after the previous one actually ran.
        if (DeviceUtils.isYunOS()) {
            timer.scheduleAtFixedRate(scrollTask, delay, 16L);
        } else {
            timer.schedule(scrollTask, delay, 16L);
        }
    }

    private void createScrollRunnable() {
        // Built once and reused by every later start; it reads lastSpeed on each run, so speed
        // changes apply without rescheduling.
        if (scrollRunnable == null)
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (viewDelegate.isAutoScroll()) {
                        AutoPageTurningMode turnMode = viewDelegate.getAutoPageTurningMode();
                        // The offset moves only in simulation mode, or in smooth mode with smooth
                        // scrolling enabled; a countdown or locked page holds it still.
                        boolean shouldAutoScroll = (turnMode == AutoPageTurningMode.AUTO_MODE_SMOOTH && viewDelegate.isSmoothScrollEnabled() || turnMode == AutoPageTurningMode.AUTO_MODE_SIMULATION);
                        boolean isPageLocked = viewDelegate.isPageLocked();
                        boolean isCountdownPage = viewDelegate.isNextPageCountdown();
                        if (shouldAutoScroll && !isCountdownPage && !isPageLocked) {
                            viewDelegate.setAutoScrollOffset(viewDelegate.getScrollOffset() + lastSpeed);
                        }
                        float scrollOffset = viewDelegate.getScrollOffset();
                        boolean isBuyPage = viewDelegate.isBuyPage();
                        int viewHeight = viewDelegate.getViewHeight();
                        // Example: with a 1920 px view, the next page is requested once the offset
                        // passes 1900, unless the page is locked or is a buy page.
                        if (scrollOffset > (viewHeight - 20) && shouldAutoScroll && !isPageLocked && !isBuyPage) {
                            viewDelegate.setNextPageLoaded(false);
                            LogUtils.debug(TAG, "自动翻页时加载下一章节");
                            if (turnMode == AutoPageTurningMode.AUTO_MODE_SIMULATION) {
                                viewDelegate.setRollBack(false);
                            }
                            viewDelegate.getonReadViewEventListener().onLoadNextPage();
                        }

                        // 针对特殊页面处理
                        if (viewDelegate.isSpecialPage() && scrollOffset > 0 && turnMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
                            // In smooth mode, a special page that is not a countdown page ends the
                            // auto turn as soon as the offset is above zero.
                            if (!isCountdownPage) {//其他特殊页面
                                LogUtils.debug(TAG, "当下一页是倒计时的页面   或者自动仿真翻页的特殊页面 时 直接就结束自动翻页");
                                viewDelegate.stopAutoTurn();
                            }
                        }
                        // On a buy page in smooth mode, the turn stops while the offset is
                        // strictly between height - 60 and height - 20 (1860 and 1900 for a 1920
                        // px view).
                        if (scrollOffset > (viewHeight - 60) && scrollOffset < (viewHeight - 20) && turnMode == AutoPageTurningMode.AUTO_MODE_SMOOTH && !isCountdownPage && isBuyPage) {
                            LogUtils.debug(TAG, "自动翻页到购买页后横线滑到底部自动停止");
                            viewDelegate.stopAutoTurn();
                        }
                        if (shouldAutoScroll && !isPageLocked) {
                            viewDelegate.invalidateView3();
                        }
                    }
                }
            };
    }

    /**
     * 停止自动翻章
     */
    public void stop() {
        setAutoStop(true);
        if (scrollTask != null) {
            scrollTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        scrollTask = null;
        timer = null;
    }

    /**
     * 取消之前的加载
     */
    public void cancelNextPageLoad() {
        if (AutoPageTurningMode.AUTO_MODE_SMOOTH == viewDelegate.getAutoPageTurningMode() && !viewDelegate.isBuyPage()) {
            viewDelegate.getonReadViewEventListener().onLoadPageCancel(OnReadViewEventListener.CancelType.CANCEL_TURN_NEXT);
            LogUtils.debug(TAG, "加载下一页 遇到 非特殊页面后回滚");
        }
    }

    /**
     * 上报自动翻页速度
     */
    public void reportSpeedStats() {
        // Only simulation and smooth modes send an event, each under its own key and event id; any
        // other mode reports nothing.
        HashMap<String, String> args = new HashMap<>();
        AutoPageTurningMode turnMode = viewDelegate.getAutoPageTurningMode();
        if (turnMode == AutoPageTurningMode.AUTO_MODE_SIMULATION) {
            args.put("auto_simulate_speed", String.valueOf(speedLevel));
            StatisticsAgent.onEvent("ReadActivity", "r_c_s_a83", args);
            args.clear();
        } else if (turnMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
            args.put("auto_smooth_speed", String.valueOf(speedLevel));
            StatisticsAgent.onEvent("ReadActivity", "r_c_s_a84", args);
            args.clear();
        }
    }
}
