/*
 * Shows book pages in a custom View and turns them by drag, tap, auto turning or voice reading,
 * handing the page drawing to a BasePageDrawer built for the current page-turning mode.
 * onTouchEvent sorts each gesture into a button press, tap, drag or long press. Drags ask the
 * listener to load a page; the listener's load callbacks pull bitmaps from ReaderEngine and start
 * the animation through setPageOffset. The drawer reads touch points, direction and bitmaps back
 * through the ReadViewDelegate getters, while ScrollTask and computeScroll step the shared
 * Scroller. setOnReadViewEventListener must run before setReaderModel, because setViewSize and
 * refreshPageLayout use the selectionHelper it creates.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.athena.android.sdk.DataObject;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.SystemSettingsUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.R;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.common.contants.ReaderDirection;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.common.utils.ClickAreaUtils;
import com.norveza.y4.common.config.ReadConfigManager;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.listener.ReadCatalogListener;
import com.norveza.y4.model.domain.BookModeChecker;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.service.ReaderEngine;
import com.norveza.y4.renderer.ReaderRender;
import com.norveza.y4.theme.ReadPageResources;
import com.norveza.y4.view.functionhelper.AutoScrollRenderer;
import com.norveza.y4.view.functionhelper.BasePageDrawer;
import com.norveza.y4.view.functionhelper.CopyModeHelper;
import com.norveza.y4.view.functionhelper.PageTurnAnimatorFactory;
import com.norveza.y4.view.functionhelper.ReadViewDelegate;
import com.norveza.y4.view.functionhelper.SizeChangeHelper;
import com.norveza.y4.view.functionhelper.VoiceIndicatorDrawer;
import com.norveza.y4.view.opengl.animation.PageTurnInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 小说阅读界面
 */
public class ReadView extends View implements ReadCatalogListener, ReadViewDelegate, VoiceIndicatorDrawer.Host {

    private static final String TAG = "ReadView";

    // 自动翻页速度范围
    public static final int SPEED_MIN = 1;
    /**
     * gainSpeed and reduceSpeed stop at these bounds, so stepping the speed one unit at a time
     * keeps it within 1..10. A speed read from ReadConfigManager is taken as it is.
     */
    public static final int SPEED_MAX = 10;
    // 速度分段
    private static final int SPEED_FLOOR = 1;
    /**
     * getLastSpeed uses these bands to pick a multiplier: speeds below 4 get 1.5, speeds 4 through
     * 6 get 2.0, and speeds 7 and up get 2.5.
     */
    private static final int SPEED_SLOW_MAX = 4;
    private static final int SPEED_MEDIUM_MAX = 6;
    private static final int SPEED_FAST_MIN = 7;
    // 速度计算的参考屏幕高度
    private static final float REFERENCE_HEIGHT = 1920f;
    /**
     * computeScroll pulls the simulated touch point this far below mHeight when the Scroller
     * reaches the bottom edge, so the point stays inside the page.
     */
    private static final float SCROLL_EPSILON = 0.01f;
    // 翻页方向
    public static final int NO_DIRECTION = -1;
    /**
     * These values are stored in direction and read by the page drawer and onDraw to choose which
     * bitmap to draw. NO_DIRECTION is only used for lastScrollDirection, to mean that no scroll
     * direction has been recorded yet.
     */
    public static final int DIRECTION_CENTER = 4;
    public static final int DIRECTION_PREV = 5;
    public static final int DIRECTION_NEXT = 6;
    // 长按功能
    public static final int DIRECTION_LONG_PRESS = 9;
    /**
     * Voice and auto-scroll touch handlers clamp y into [EDGE_MARGIN, mHeight - EDGE_MARGIN]. With
     * mHeight 1920, a touch at y = 3 is stored as 10 and a touch at y = 1915 as 1910.
     */
    private static final int EDGE_MARGIN = 10;

    /**
     * 10 * 60 * 60 * 1000 = 36,000,000 ms. startAutoPageTurning hands this to setScreenTimeout
     * when scroll-style auto turning starts, and stopAutoTurn restores the previous timeout.
     */
    public static final int AUTO_SCROLL_TIMEOUT_MS = 10 * 60 * 60 * 1000;

    private Context mContext;
    private ReaderEngine mReaderModel;
    private ReaderRender renderer;
    private SizeChangeHelper sizeChangeHelper;

    // 画笔
    private Paint paint;
    // 宽度
    private int mWidth;
    // 高度
    private int mHeight;
    // 通知栏高度
    private int notificationBarHeight = 0;
    // 翻页模式,默认是仿真翻页模式
    private PageTurningMode pageTurningMode = PageTurningMode.MODE_SIMULATION;
    /**
     * Chooses how auto turning draws. In smooth mode onDraw hands the whole frame to
     * AutoScrollRenderer. In simulation mode the regular page animator turns each page and the
     * renderer only adds its overlay.
     */
    private AutoPageTurningMode autoPageTurningMode = AutoPageTurningMode.AUTO_MODE_SMOOTH;
    /**
     * Replaced each time the mode changes. The factory result has no delegate, so each replacement
     * must be followed by setDelegate(this), either by the caller or by a later refreshPageLayout.
     */
    private BasePageDrawer pageAnimator;
    // 状态翻页的方向
    private int direction = DIRECTION_CENTER;
    // 触摸事件向下的点
    private float downX;
    private float downY;
    // 移动时候的临时变量，临时存储
    private float moveX;
    private float moveY;
    // 上一次的触摸的xy坐标
    private float lastX;
    private float lastY;
    // 偏移量
    private float dx;
    /**
     * dx and dy are deltas from the previous touch event, not from the down point. They are only
     * updated once the finger has moved past touchSlop, and ScrollTask also writes dy while
     * flinging.
     */
    private float dy;
    /**
     * The dx at the moment a page turn began. handleTurnCancel compares it with the last dx to
     * detect that the finger reversed and the turn must roll back.
     */
    private float lastDx;
    // 页面滚动内容高度
    private int pageContentHeight = 0;
    // 目标页的bitmap文件
    private Bitmap nextBitmap;
    // 当前页的bitmap文件
    private Bitmap currentBitmap;
    // 前一页的bitmap文件
    private Bitmap preBitmap;
    // 判断是不是滑动事件
    private boolean hasMoved;
    /**
     * Created in initView with PageTurnInterpolator and shared with the page drawer through
     * getScroller. ScrollTask and computeScroll step it, and onTouchEvent swallows touches while
     * it is still running outside scroll mode.
     */
    private Scroller mScroller;
    // 是否SKIP下一次点击
    private boolean skipNextTouch;
    // 翻页动画是否进行中
    private boolean pendingTurn = false;
    // 复制模式标志
    private boolean isCopyMode = false;
    // 控制读区域是否可用
    private volatile boolean isReadViewEnabled = true;
    // 语音模式
    private boolean isVoiceOpen = false;
    // 点击两侧均翻下一页
    private boolean isClickSideTurnPage = false;
    /**
     * Gates the postInvalidate calls made during drags and releases. Load callbacks set it back to
     * true once new bitmaps are in place.
     */
    private boolean needInvalidate = true;
    // 触摸点
    private PointF touchPoint = new PointF();
    /**
     * Created by setOnReadViewEventListener. It shows and dismisses the copy popup and magnifier
     * and tracks the selection range.
     */
    private CopyModeHelper selectionHelper;
    private RectF couponButtonRect, payButtonRect, monthButtonRect, autoBuyButtonRect;
    /**
     * Built once by startAutoPageTurning and handed out through getautoScrollRunnable. It does not
     * post itself again, so whoever holds it decides how often it ticks.
     */
    private Runnable autoScrollTask;
    private AutoScrollRenderer autoScrollHelper;
    /** 阅读事件监听 */
    private OnReadViewEventListener listener;
    // 按钮区域等渲染信息
    private ReaderRender.ReaderRenderState buttonInfo;
    /** 滑动距离 */
    private float scrollOffsetBase = 0;
    // 自动滚动偏移量
    private float autoScrollOffset = 0;
    /** 滚动累计距离 */
    private float length = 0;
    /**
     * Pixels added to autoScrollOffset on each tick of autoScrollTask while the finger is up and
     * the Scroller is idle. getLastSpeed derives it from speed and mHeight.
     */
    private float lastSpeed;
    /** 自动翻页速度 1~10 */
    private int speed = 6;
    // 是否是自动翻页
    boolean isAutoScrolling;
    // 朗读模式下朗读到的位置
    private List<DataObject.AthRectArea> highlightRects;
    /**
     * Touch coordinates used only while voice reading or auto turning, kept apart from downX/moveX
     * so that the regular drag state is not disturbed.
     */
    float downXVoice, moveXVoice;// 当前触摸的位置
    float downYVoice, moveYVoice;// 当前触摸的位置
    /**
     * Snapshot of the listener's playing state taken at ACTION_DOWN before reading is paused, so
     * that ACTION_UP knows whether to resume.
     */
    boolean isVoicePlaying = false;
    private boolean refreshAfterAnimation = false;

    boolean isBuy;
    private boolean startMonitorFirstFrame = false;
    boolean isPayButtonTouched;
    boolean isCouponButtonTouched;
    private boolean isAutoBuyButtonTouched;
    /**
     * Lets a drag call loadTurnPage only once per gesture. It is cleared when the turn starts and
     * set again on release.
     */
    boolean canStartTurn = true;
    /**
     * True when the finger was released before the target page had loaded. The next or previous
     * page load callback then starts the pending animation and clears it.
     */
    boolean pendingDraw = true;
    // 自动翻页或朗读时手指是否按下
    boolean isTouchingAutoScroll = false;
    // 是否是自动滚动设置
    boolean isAutoScrollSetup;
    /**
     * Shared by closeVoiceMode and stopAutoTurn. Each removes any pending copy before building its
     * own body, so at most one version is queued.
     */
    private Runnable scrollModeTask;
    /**
     * Posted 200 ms after a forward drag is rolled back in simulation mode. It points nextBitmap
     * back at the current page so that the curl animation settles on the page that stays on
     * screen.
     */
    Runnable restoreBitmapTask = new Runnable() {
        @Override
        public void run() {
            nextBitmap = currentBitmap;
        }
    };
    // 记录页面移动offset的原始值
    float lastScrollOffset = Float.MAX_VALUE;
    // 是否发生了方向转变
    boolean directionChanged = false;
    // 上次滚动的方向
    private int lastScrollDirection = NO_DIRECTION;
    /** 上一次length */
    private float lastLength = 0;
    /** 是否是回退 */
    private boolean isRollBack = false;
    /** 是否加载下一页 */
    private boolean isNextPageLoaded = false;
    /** 是否加载上一页 */
    private boolean isPreviousPageLoaded = false;
    // 是否处于touch cancel（第一页向前翻，最后一页向后翻）中，防止连续点击
    private boolean isTouchCancelled = false;
    // 点击事件后防止通过手势移动
    private boolean isTouchFinished = true;
    // 读页面可滑动，保证当前页的前后页同步加载完毕,true当前页面可滑动，false不可滑动
    private boolean isPageReady = true;
    /** 是否点中包月按钮 */
    private boolean isMonthButtonTouched;
    /**
     * Drives settle and fling animations on the shared Scroller. The page drawer obtains it
     * through getFlingRunnable.
     */
    private ScrollTask flingTask;
    private boolean useOpenGL = false;
    /**
     * Only fed in scroll mode by trackVelocity. It is recycled and set to null when the view
     * detaches, and trackVelocity obtains a new one on the next scroll touch.
     */
    private VelocityTracker mVelocityTracker;
    private LongPressTask longPressTask;
    private int touchSlop;
    /**
     * Set from outside through setScrollEnd and cleared when a previous page finishes loading.
     */
    private boolean isScrollEnd;

    // 高亮逐句
    private Paint highlightPaint;
    /**
     * Sentences selected in copy mode. drawSentenceHighlights paints every line rectangle of each
     * sentence, and clearScrollState sets the list back to null.
     */
    private ArrayList<DataObject.AthSentenceStruct> sentences;
    private PointF selectStartPoint;
    private PointF selectEndPoint;
    private PointF longPressPoint;
    // 上一次触摸事件的坐标
    private float prevTouchX;
    private float prevTouchY;
    VoiceIndicatorDrawer voiceMenuDrawer;
    private ReadSettings.SettingsData settingsData;
    /**
     * Builds the accessibility content description from either the selection or the reader state,
     * as chosen in setReadContentDescription.
     */
    private AccessibilityHelper contentDescriptionHelper;

    public ReadView(Context context) {
        this(context, null);
    }

    public ReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The touch slop is read before initView so that it is in place before any event arrives.
        // Both the drag handler and the voice handler compare movement against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initView(context);
    }

    @Override
    public boolean isReadyToFlip() {
        // Reports copy mode. setReadContentDescription uses it to describe the selection rather
        // than the page.
        return isCopyMode;
    }

    public void setCopyMode(boolean isCopyMode) {
        this.isCopyMode = isCopyMode;
    }

    @Override
    public boolean isVoiceOpen() {
        return isVoiceOpen;
    }

    /**
     * When true, setPageTurningMode does not switch the view's layer type.
     */
    public void setUseOpenGL(boolean useOpenGL) {
        this.useOpenGL = useOpenGL;
    }

    @Override
    public void switchToSmoothMode() {
        // The animator is rebuilt here because setPageTurningMode leaves it in place when the mode
        // already equals MODE_SMOOTH. setDelegate is then called on the new instance.
        if (mReaderModel.shouldSwitchToSmoothMode((pageTurningMode.ordinal()))) {
            setPageTurningMode(PageTurningMode.MODE_SMOOTH);
            pageAnimator = PageTurnAnimatorFactory.create(pageTurningMode, mContext);
            pageAnimator.setDelegate(this);
        }
    }

    PageTurningMode turningModeBeforeAuto;

    /**
     * Saves the current mode both in turningModeBeforeAuto and in config, so that closeVoiceMode
     * can restore it. It then forces no-effect turning for reading. When the previous mode was
     * scroll, applyPageTurning lays the pages out again as separate no-effect pages.
     */
    @Override
    public void openVoiceMode() {
        isVoiceOpen = true;
        updateHighlightPaint();
        turningModeBeforeAuto = pageTurningMode;
        ReadConfigManager.getInstance(mContext).savePageTurningMode(pageTurningMode.ordinal());
        // 朗读模式使用无动画翻页
        if (pageTurningMode != PageTurningMode.MODE_NO_EFFECT) {
            mReaderModel.getSettingsData().setPageTurningMode(PageTurningMode.MODE_NO_EFFECT.ordinal());
            setPageTurningMode(PageTurningMode.MODE_NO_EFFECT);
            pageAnimator.setDelegate(this);
            mReaderModel.getBookmark();
            if (PageTurningMode.MODE_SCROLL == turningModeBeforeAuto) {
                mReaderModel.applyPageTurning((Activity) mContext, true, false, false, PageTurningMode.MODE_NO_EFFECT, false);
            }
        }
    }

    /**
     * Restores the mode saved before voice reading. Non-scroll modes are applied at once. Scroll
     * mode is applied from scrollModeTask 500 ms later, which also lays the pages out again and
     * refreshes them. A page that was showing a voice highlight is reloaded so that it is drawn
     * without it.
     */
    @Override
    public void closeVoiceMode() {
        boolean hadHighlight = false;
        isVoiceOpen = false;
        if (highlightRects != null && highlightRects.size() > 0) {
            hadHighlight = true;
        }
        highlightRects = null;
        // 恢复朗读前的翻页模式
        PageTurningMode savedMode = PageTurningMode.getPageTurningMode(ReadConfigManager.getInstance(mContext).getSavedPageTurningMode());
        mReaderModel.getSettingsData().setPageTurningMode(savedMode.ordinal());
        // stopAutoTurn shares the same field, so each method removes any pending copy and builds
        // its own body.
        removeCallbacks(scrollModeTask);
        scrollModeTask = new Runnable() {
            @Override
            public void run() {
                PageTurningMode mode = PageTurningMode.getPageTurningMode(mReaderModel.getSettingsData()
                        .getPageTurningMode());
                if (PageTurningMode.MODE_SCROLL == mode) {
                    applyPageTurningMode(mode);
                }
                mReaderModel.applyPageTurning((Activity) mContext, true, false, false, mode, false);
                mReaderModel.refreshPage();
            }
        };
        if (PageTurningMode.MODE_SCROLL != savedMode) {
            applyPageTurningMode(savedMode);
        }
        // Removing the task again right before posting keeps a single pending copy even if
        // closeVoiceMode is called twice within 500 ms.
        removeCallbacks(scrollModeTask);
        if (PageTurningMode.MODE_SCROLL == savedMode) {
            postDelayed(scrollModeTask, 500L);
        }
        refreshPageLayout();
        if (hadHighlight) {
            reloadCurrentPage();
        }
    }

    /**
     * Unlike setPageTurningMode, this always builds a new animator, even when the mode is
     * unchanged, and it attaches the delegate at once.
     */
    private void applyPageTurningMode(PageTurningMode mode) {
        setPageTurningMode(mode);
        pageAnimator = PageTurnAnimatorFactory.create(mode, mContext);
        pageAnimator.setDelegate(this);
    }

    @Override
    public void setVoiceHighlightRects(List<DataObject.AthRectArea> rects) {
        // postInvalidate rather than invalidate, so the reading engine can hand in rectangles from
        // a background thread.
        this.highlightRects = rects;
        postInvalidate();
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        mContext = context;
        flingTask = new ScrollTask();
        // Built for the default simulation mode. It has no delegate until refreshPageLayout or a
        // mode switch sets one.
        pageAnimator = PageTurnAnimatorFactory.create(pageTurningMode, mContext);
        mVelocityTracker = VelocityTracker.obtain();
        mScroller = new Scroller(getContext(), new PageTurnInterpolator());
        longPressTask = new LongPressTask();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        contentDescriptionHelper = new AccessibilityHelper();
    }

    /**
     * Caches the render state, first page bitmap, settings and renderer from the engine, then
     * sizes the view to the configured page size. setViewSize dereferences selectionHelper, so the
     * listener must already be set. The SizeChangeHelper created last captures the listener
     * current at this moment.
     */
    public void setReaderModel(ReaderEngine readerModel) {
        this.mReaderModel = readerModel;
        buttonInfo = mReaderModel.getRenderState();
        currentBitmap = readerModel.getCurrentPageBitmap();
        settingsData = mReaderModel.getSettingsData();
        renderer = mReaderModel.getReaderRender();
        setPageTurningMode(PageTurningMode.getPageTurningMode(settingsData.getPageTurningMode()));
        updateNotificationBarHeight();
        setViewSize(ReadSettings.getInstance(mContext).getPageWidth(), getPageHeight());
        refreshPageLayout();
        sizeChangeHelper = new SizeChangeHelper(mContext, mReaderModel, listener);
    }

    @Override
    public AutoPageTurningMode getAutoPageTurningMode() {
        return autoPageTurningMode;
    }

    @Override
    public void setAutoScrollOffset(float autoScrollOffset) {
        this.autoScrollOffset = autoScrollOffset;
    }

    @Override
    public boolean isSpecialPage() {
        // Reports whether a finger is down while voice reading or auto turning is active.
        return isTouchingAutoScroll;
    }

    @Override
    public boolean isNextPageCountdown() {
        // True when the engine's current render state is the countdown draw type. autoScrollTask
        // then stops smooth auto turning once the offset is positive.
        return mReaderModel.getRenderState().getDrawType() == Constant.DrawType.DRAW_COUNT_DOWN_TYPE;
    }

    /**
     * pageContentHeight is the height left after the top and bottom margins. For example 1920 - 60
     * - 80 = 1780. That value is the page unit used by the scroll index math and by button hit
     * tests.
     */
    @Override
    public void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        final int topMarginSize = ReadSettings.getInstance(mContext).getTopMargin();
        final int bottomMarginSize = ReadSettings.getInstance(mContext).getBottomMargin();
        pageContentHeight = mHeight - topMarginSize - bottomMarginSize;
        if (pageAnimator != null) {
            pageAnimator.updateSize();
        }
        // The selection popup is placed over the view at its new size.
        selectionHelper.setPageView(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Size changes arriving while the activity finishes are ignored. sizeChangeHelper stays
        // null until setReaderModel has run.
        if (!((Activity) mContext).isFinishing()) {
            LogUtils.debug(TAG, "onSizeChanged w:" + w + " h:" + h + "oldw:" + oldw + " oldh:" + oldh);
            if (sizeChangeHelper != null) {
                sizeChangeHelper.onSizeChanged(this, w, h, oldw, oldh);
            }
        }
    }

    @Override
    public void setNeedInvalidate(boolean needInvalidate) {
        this.needInvalidate = needInvalidate;
        // Besides toggling redraws, this moves the touch point to the exact bottom-right corner,
        // which resetTouchPoint places just inside instead.
        touchPoint.x = mWidth;
        touchPoint.y = mHeight;
    }

    @Override
    public void resetTouchPoint() {
        // 触点放在右下角
        downX = moveX = lastX = mWidth - 0.0001f;
        downY = moveY = lastY = mHeight - 0.0001f;
        touchPoint.x = mWidth - 0.0001f;
        touchPoint.y = mHeight - 0.0001f;
        // In scroll mode this also marks the page ready, because onTouchEvent only clears
        // isPageReady in the other modes.
        if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
            isPageReady = true;
        }
    }

    public boolean isPageReady() {
        return isPageReady;
    }

    @Override
    public PageTurningMode getPageTurningMode() {
        return pageTurningMode;
    }

    @Override
    public void setPageTurningMode(final PageTurningMode mode) {
        // The animator is only rebuilt when the mode really changes, and no delegate is attached
        // here. Callers such as switchToSmoothMode and applyPageTurningMode do that.
        if (pageTurningMode != mode) {
            pageTurningMode = mode;
            pageAnimator = PageTurnAnimatorFactory.create(mode, mContext);
        }
        if (useOpenGL) {
            return;
        }
        // After 500 ms the view gets a hardware layer for scroll, smooth and no-effect turning and
        // a software layer for every other mode, such as simulation.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mode == PageTurningMode.MODE_SCROLL || mode == PageTurningMode.MODE_SMOOTH || mode == PageTurningMode.MODE_NO_EFFECT) {
                    LogUtils.debug(TAG, "开启硬件加速 ");
                    CommonUtils.setLayerType(ReadView.this, View.LAYER_TYPE_HARDWARE);
                } else {
                    LogUtils.debug(TAG, "关闭硬件加速 ");
                    CommonUtils.setLayerType(ReadView.this, View.LAYER_TYPE_SOFTWARE);
                }
            }
        }, 500);
    }

    public void setAutoScrollOffset(int autoScrollOffset) {
        this.autoScrollOffset = (float) autoScrollOffset;
    }

    /**
     * 开启自动翻页
     */
    public void startAutoPageTurning(AutoPageTurningMode mode, boolean isScrollPageTurn) {
        if (autoPageTurningMode != mode) {
            isAutoScrollSetup = false;
            autoPageTurningMode = mode;
            resetTouchPoint();
            autoScrollOffset = 1;
        }
        speed = ReadConfigManager.getInstance(mContext).getAutoScrollSpeed();
        // The chosen auto mode is written to config only on the first call after a stop, because
        // isAutoScrollSetup stays true until stopAutoTurn clears it.
        if (!isAutoScrollSetup) {
            ReadConfigManager.getInstance(mContext).saveAutoPageTurningMode(mode.ordinal());
        }
        isAutoScrollSetup = true;
        if (!isAutoScrolling) {
            turningModeBeforeAuto = pageTurningMode;
            ReadConfigManager.getInstance(mContext).savePageTurningMode(pageTurningMode.ordinal());
        }
        isAutoScrolling = true;
        // 重置翻页类型
        if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
            mReaderModel.getSettingsData().setPageTurningMode(PageTurningMode.MODE_SIMULATION.ordinal());
            pageTurningMode = PageTurningMode.MODE_SIMULATION;
            mReaderModel.getBookmark();
            if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
                mReaderModel.applyPageTurning((Activity) mContext, true, false, false, PageTurningMode.MODE_SIMULATION, true);
            } else {
                mReaderModel.applyPageTurning((Activity) mContext, true, false, false, PageTurningMode.MODE_SIMULATION, false);
            }
        }
        // 自动平滑翻页开启硬件加速
        if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
            CommonUtils.setLayerType(ReadView.this, View.LAYER_TYPE_HARDWARE);
            LogUtils.debug(TAG, "自动平滑翻页开启硬件加速");
        } else {
            CommonUtils.setLayerType(ReadView.this, View.LAYER_TYPE_SOFTWARE);
        }
        // Scroll-style starting: smooth auto mode from a non-scroll mode loads the next page right
        // away. In both auto modes the screen timeout is stretched to ten hours.
        if (isScrollPageTurn) {
            // 加载下一页
            if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH && turningModeBeforeAuto != PageTurningMode.MODE_SCROLL) {
                currentBitmap = mReaderModel.getCurrentPageBitmap();
                direction = DIRECTION_NEXT;
                listener.onLoadNextPage();
            }
            ReadSettings.getInstance(mContext).setScreenTimeout(AUTO_SCROLL_TIMEOUT_MS);
        } else {
            if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
                listener.onLoadNextPage();
            } else {
                listener.onLoadPageCancel(OnReadViewEventListener.CancelType.CANCEL_TURN_NEXT);
            }
        }
        // On each tick the offset advances by lastSpeed unless a finger is down or an animation
        // runs. Past mHeight it wraps to 0 and the next page is requested. Smooth mode stops at a
        // countdown page, or near the bottom (mHeight - 40) of a last, free or paying chapter.
        if (autoScrollTask == null) {
            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    if (isAutoScrolling) {
                        if (!isTouchingAutoScroll && isAnimationEnd()) {
                            autoScrollOffset += lastSpeed;
                        }
                        // 是否向后一页翻页
                        if (autoScrollOffset > mHeight) {
                            autoScrollOffset = 0;
                            currentBitmap = mReaderModel.getCurrentPageBitmap();
                            listener.onLoadNextPage();
                        }
                        // 是否自动停止
                        if (isNextPageCountdown() && autoScrollOffset > 0) {
                            if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH && !isTouchingAutoScroll) {
                                stopAutoTurn();
                            }
                        }
                        // 滚动到最后一页时停止
                        if (autoScrollOffset > mHeight - 40) {
                            if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH && !isTouchingAutoScroll
                                    && (mReaderModel.isLastChapter() || mReaderModel.isFreeChapter() || mReaderModel.isPaying())) {
                                stopAutoTurn();
                            }
                        }
                        // Smooth mode and touch-cancel states redraw the whole view. Simulation
                        // mode redraws only the top 10-pixel strip, and skips even that while a
                        // finger is down.
                        if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH || isTouchCancelled) {
                            postInvalidate();
                            LogUtils.debug(TAG, "readview   自动翻页 task 刷新");
                        } else {
                            if (!isTouchingAutoScroll) {
                                postInvalidate(0, 0, mWidth, 10);
                            }
                        }
                    }
                }
            };
        }
        if (autoScrollHelper == null) {
            autoScrollHelper = new AutoScrollRenderer(mContext);
        }
        autoScrollHelper.attachDelegate(this);
    }

    /**
     * Re-reads the speed from config and recomputes the per-tick step before starting the timer.
     * Simulation auto mode gets a fresh simulation animator with this view as its delegate.
     */
    public void startAutoScroll(long delayTime) {
        isAutoScrolling = true;
        isTouchingAutoScroll = false;
        speed = ReadConfigManager.getInstance(mContext).getAutoScrollSpeed();
        lastSpeed = getLastSpeed();
        if (AutoPageTurningMode.AUTO_MODE_SIMULATION == autoPageTurningMode) {
            pageTurningMode = PageTurningMode.MODE_SIMULATION;
            pageAnimator = PageTurnAnimatorFactory.create(pageTurningMode, mContext);
            pageAnimator.setDelegate(this);
        }
        refreshPageLayout();
        autoScrollHelper.start(delayTime);
    }

    /**
     * Clears the auto flags, restores the screen timeout and the system screen_off_timeout
     * setting, then restores the page-turning mode saved before auto turning along with a matching
     * animator and layer type. Smooth auto mode on a last, free or paying chapter steps back one
     * page; otherwise the pending next-page load is cancelled. Scroll mode is laid out again by
     * scrollModeTask posted to the message queue.
     */
    @Override
    public void stopAutoTurn() {
        isAutoScrolling = false;
        isAutoScrollSetup = false;
        removeCallbacks(scrollModeTask);
        scrollModeTask = new Runnable() {
            @Override
            public void run() {
                mReaderModel.setWakeLock(false);
                mReaderModel.applyPageTurning((Activity) mContext, true, false, false, PageTurningMode.MODE_SCROLL, false);
                mReaderModel.refreshPage();
            }
        };
        // 恢复系统休眠
        ReadSettings.getInstance(mContext).restoreScreenTimeout();
        SystemSettingsUtils.putInt(mContext.getContentResolver(), "screen_off_timeout", mReaderModel.getSettingsData().getScreenOffTimeout());
        // 弹toast
        showToast(R.string.auto_scroll_have_stop);
        if (AutoPageTurningMode.AUTO_MODE_SMOOTH == autoPageTurningMode) {
            if (mReaderModel.isLastChapter() || mReaderModel.isFreeChapter() || mReaderModel.isPaying()) {
                if (PageTurningMode.getPageTurningMode(ReadConfigManager.getInstance(mContext).getSavedPageTurningMode()) == PageTurningMode.MODE_SCROLL) {
                    mReaderModel.setWakeLock(true);
                }
                mReaderModel.setScrollMode(false);
                mReaderModel.setAutoBrightness(false);
                mReaderModel.prevPage();
                postInvalidate();
            } else {
                listener.onLoadPageCancel(OnReadViewEventListener.CancelType.CANCEL_TURN_NEXT);
            }
        } else {
            pageAnimator.abortAnimation();
        }
        // 重设翻页
        pageTurningMode = PageTurningMode.getPageTurningMode(ReadConfigManager.getInstance(mContext).getSavedPageTurningMode());
        mReaderModel.getSettingsData().setPageTurningMode(pageTurningMode.ordinal());
        // Simulation keeps a software layer and every other restored mode gets a hardware layer,
        // mirroring the split in setPageTurningMode.
        if (pageTurningMode != PageTurningMode.MODE_SIMULATION) {
            CommonUtils.setLayerType(ReadView.this, View.LAYER_TYPE_HARDWARE);
        } else {
            CommonUtils.setLayerType(ReadView.this, View.LAYER_TYPE_SOFTWARE);
        }
        pageAnimator = PageTurnAnimatorFactory.create(pageTurningMode, mContext);
        pageAnimator.setDelegate(this);

        direction = DIRECTION_CENTER;
        resetTouchPoint();
        if (autoScrollHelper != null) {
            autoScrollHelper.stop();
        }
        if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
            removeCallbacks(scrollModeTask);
            post(scrollModeTask);
        }
        refreshPageLayout();
        // 记录速度的统计
        HashMap<String, String> map = new HashMap<String, String>();
        if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SIMULATION) {
            map.put("auto_simulate_speed", String.valueOf(speed));
            StatisticsAgent.onEventWithParams("ReadActivity", "r_c_s_a83", map);
            map.clear();
        } else if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
            map.put("auto_smooth_speed", String.valueOf(speed));
            StatisticsAgent.onEventWithParams("ReadActivity", "r_c_s_a84", map);
            map.clear();
        }
        autoScrollOffset = 0;
        postInvalidate();
    }

    public void stopAutoScrollTimer() {
        if (autoScrollHelper != null) {
            autoScrollHelper.stop();
        }
    }

    /**
     * Recomputes the status bar height and pageContentHeight from the current margins and
     * reattaches this view to the animator and selection helper. selectionHelper must exist, so
     * the listener has to be set before this runs.
     */
    @Override
    public void refreshPageLayout() {
        mHeight = getViewHeight();
        updateNotificationBarHeight();
        pageAnimator.setDelegate(this);
        selectionHelper.attachReadView(this);
        final int topMarginSize = ReadSettings.getInstance(mContext).getTopMargin();
        final int bottomMarginSize = ReadSettings.getInstance(mContext).getBottomMargin();
        pageContentHeight = mHeight - topMarginSize - bottomMarginSize;
    }

    private void updateNotificationBarHeight() {
        if (settingsData != null) {
            // Full screen shows no status bar, so no space is reserved for it.
            if (settingsData.isFullScreen()) {
                notificationBarHeight = 0;
            } else {
                notificationBarHeight = settingsData.getStatusBarHeight();
            }
        }
    }

    /**
     * 处理事件分发
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Auto turning sees every touch first. Only simulation auto mode lets the event go on into
        // the regular handling below; the other auto mode consumes it here.
        if (isAutoScrolling && !isTouchCancelled) {
            handleAutoScrollTouch(event);
            // 自动阅读模式根据不同的模式选择是否拦截触摸事件
            if (AutoPageTurningMode.AUTO_MODE_SIMULATION != autoPageTurningMode) {
                return true;
            }
        }
        if (isVoiceOpen) {
            handleVoiceTouch(event);
            return true;
        }
        // 滚动未完毕，返回true,拦截事件
        if (!mScroller.isFinished()) {
            if (pageTurningMode != PageTurningMode.MODE_SCROLL || pendingTurn) {
                skipNextTouch = true;
                return true;
            }
        }
        // 阅读监听器为空 或者阅读界面不可用
        if (listener == null || !isReadViewEnabled) {
            return true;
        }
        // touch cancel（第一页向前翻，最后一页向后翻）时禁止在阅读区域滑动
        if (isTouchFinished && isTouchCancelled && pageTurningMode != PageTurningMode.MODE_SCROLL) {
            if (isAutoScrolling) {
                ToastUtils.showToast(getResources().getString(R.string.voice_content_loading));
            }
            return true;
        } else if (isTouchCancelled && pageTurningMode == PageTurningMode.MODE_SCROLL) {
            listener.isLoadingChapter();
            return true;
        }
        final float x = event.getX();
        final float y = event.getY();
        // Velocity is only tracked in scroll mode, where ScrollTask.startFling uses it.
        trackVelocity(event);
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Page modes mark the page not ready until a load callback arrives. Scroll mode
                // keeps it ready and stops any fling so the finger takes over at once.
                if (pageTurningMode != PageTurningMode.MODE_SCROLL) {
                    isPageReady = false;
                }
                isTouchFinished = false;
                // 清空拖动或者点击事件
                direction = DIRECTION_CENTER;
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                hasMoved = false;
                downX = event.getX();
                downY = event.getY();

                // 如果是滚动模式，则重置mScroller
                if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
                    mScroller.abortAnimation();
                }
                lastX = moveX = downX;
                // 触摸事件跳过此次事件的处理，直接返回true
                if (skipNextTouch) {
                    skipNextTouch = false;
                    return true;
                }

                // 购买按钮的触摸
                payButtonRect = buttonInfo.getButtonRect("pay_button_key");
                monthButtonRect = buttonInfo.getButtonRect("pay_monthly_button_key");
                autoBuyButtonRect = buttonInfo.getButtonRect("auto_buy_chapter_key");
                isBuy = isBuy();
                // 点击的可用区域包含在按钮的可用区域
                isPayButtonTouched = payButtonRect != null && isPointInButton(downX, downY, payButtonRect) && mReaderModel.isPaying();
                isMonthButtonTouched = monthButtonRect != null && mReaderModel.isUpdating() && mReaderModel.isInArea(monthButtonRect)
                        ? isPointInButton(downX, downY, monthButtonRect) : false;
                isAutoBuyButtonTouched = autoBuyButtonRect != null && mReaderModel.isInZone(autoBuyButtonRect) && mReaderModel.isInArea(autoBuyButtonRect) ? isPointInButton(
                        downX, downY, autoBuyButtonRect) : false;

                if (isBuy || isPayButtonTouched) {
                    updateButtonState(true, "pay_button_key");
                }
                // 优惠券按钮的触摸
                couponButtonRect = buttonInfo.getButtonRect("coupon_button_key");
                // The coupon counts as pressed only when the down point is inside its rectangle,
                // the rectangle is in the visible area, and the page shows a coupon or discount
                // offer or getPageGap is not -1. A preferential-free book never counts.
                Constant.DrawType type = mReaderModel.getDrawTypeAt(couponButtonRect);
                isCouponButtonTouched = isCouponAvailable(type);
                if (isCouponButtonTouched) {
                    updateButtonState(true, "coupon_button_key");
                }
                // A long press fires after 700 ms unless a button was hit, auto turning is on, or
                // the engine reports page-ready or font-changed. Moves and releases cancel it.
                if (!isPayButtonTouched && !mReaderModel.isPageReady() && !isAutoScrolling && !isCouponButtonTouched && !mReaderModel.isFontChanged()) {
                    postDelayed(longPressTask, 700);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A MOVE after the gesture has finished, for example after a button release, is
                // ignored.
                if (isTouchFinished) {
                    return true;
                }
                // 跳过的触摸或按钮的touch时不能移动界面
                if (skipNextTouch || isBuy || isPayButtonTouched || isCouponButtonTouched || isMonthButtonTouched || isAutoBuyButtonTouched) {
                    removeCallbacks(longPressTask);
                    break;
                }
                moveX = event.getX();
                moveY = event.getY();
                // After a long press, dragging extends the selection from the down point to the
                // finger and moves the magnifier. Events that do not move either coordinate by at
                // least 0.00001 are skipped.
                if (direction == DIRECTION_LONG_PRESS) {
                    if (listener != null && (!(Math.abs(event.getX() - lastX) < 0.00001) || !(Math.abs(event.getY() - lastY) < 0.00001))) {
                        listener.onInLongClickMove(downX, downY, moveX, moveY);
                        selectionHelper.setSelectionRange(downX, downY, moveX, moveY);
                        if (longPressPoint == null) {
                            longPressPoint = new PointF();
                        }
                        longPressPoint.set(event.getX(), event.getY());
                        selectionHelper.updateMagnifier(longPressPoint);
                    }
                    setReadContentDescription();
                    return true;
                }
                // 复制模式下移动则退出复制模式
                if (isCopyMode) {
                    clearScrollState();
                }
                // 超过触摸阈值视为滑动
                if (Math.abs(downX - moveX) > touchSlop || Math.abs(downY - moveY) > touchSlop) {
                    hasMoved = true;
                    dx = x - prevTouchX;
                    dy = y - prevTouchY;
                }
                // 记录各种触摸时的坐标
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                // 正在移动，记录滑动偏移
                if (hasMoved && pageTurningMode != PageTurningMode.MODE_SCROLL && canStartTurn) {
                    removeCallbacks(longPressTask);
                    direction = dx < 0 ? DIRECTION_NEXT : DIRECTION_PREV;
                    lastDx = dx;
                    loadTurnPage();
                    canStartTurn = false;
                }
                // In scroll mode an upward finger (dy < 0) means next, downward means previous,
                // and zero means centre. A bookmarked state pins dy to 0 so the content does not
                // move.
                if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
                    // 获取移动方向
                    direction = dy < 0 ? DIRECTION_NEXT : DIRECTION_PREV;
                    direction = dy == 0 ? DIRECTION_CENTER : direction;
                    if (hasMoved) {
                        if (mReaderModel.isBookmarked()) {
                            dy = 0;
                        }
                        updateScrollOffset(length, dy);
                        // At the start or end of the book the scroll state is reset instead of
                        // accumulating, which keeps length from moving past either boundary.
                        if (direction != DIRECTION_NEXT && mReaderModel.isReachedStart(length + dy)) {
                            resetScrollState();
                        } else if (direction != DIRECTION_PREV && mReaderModel.isReachedEnd(length + dy)) {
                            resetScrollState();
                        } else {
                            length += dy;
                        }
                    }
                }
                pageAnimator.onPageFlipStart();
                // Page modes only redraw during a drag once the page in the drag direction has
                // loaded, so the animation never draws a missing bitmap. Scroll mode and
                // touch-cancel states always redraw.
                if (pageTurningMode == PageTurningMode.MODE_SCROLL || isTouchCancelled
                        || hasMoved && needInvalidate && (isNextPageLoaded && direction == DIRECTION_NEXT || isPreviousPageLoaded && direction == DIRECTION_PREV)) {
                    postInvalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release after the gesture has already finished only cancels the pending long
                // press.
                if (isTouchFinished) {
                    removeCallbacks(longPressTask);
                    return true;
                }
                // 触摸事件跳过此次事件的处理，直接返回true
                if (skipNextTouch) {
                    skipNextTouch = false;
                    return true;
                }
                // 如果购买按钮touch,不能执行点击仅触发购买按钮
                if (isBuy || isPayButtonTouched) {
                    if (isPointInButton(event.getX(), event.getY(), payButtonRect) && (mReaderModel.isInArea(payButtonRect) || mReaderModel.isFreeChapter())) {
                        updateButtonState(false, "pay_button_key");
                        if (mReaderModel.isFreeChapter()) {
                            listener.onJumpToCoverDownload(mReaderModel.getBookInfo().getBookID());
                        } else if (mReaderModel.isRecordEnabled()) {
                            showToast(R.string.catalog_is_loading);
                        } else {
                            listener.onBuyButtonClick();
                        }
                        isTouchFinished = true;
                        return true;
                    } else if (isPointInButton(event.getX(), event.getY(), payButtonRect) && mReaderModel.isPaying()) {
                        updateButtonState(false, "pay_button_key");
                        listener.onRetryButtonClick();
                        isTouchFinished = true;
                        return true;
                    } else if (!isPointInButton(event.getX(), event.getY(), payButtonRect)
                            && (mReaderModel.isInArea(payButtonRect) || mReaderModel.isFreeChapter() || mReaderModel.isPaying())) {
                        updateButtonState(false, "pay_button_key");
                    }
                    canStartTurn = true;
                    hasMoved = false;
                    isTouchFinished = true;
                    return true;
                } else if (isMonthButtonTouched) {
                    if (isPointInButton(event.getX(), event.getY(), monthButtonRect)) {
                        // The member state strings only select which statistics event is sent
                        // before the month payment click is forwarded.
                        if ("1".equals(mReaderModel.getMonthPayMemberState())) {
                            StatisticsAgent.onEvent("ReadActivity", "w_com");
                        } else if ("3".equals(mReaderModel.getMonthPayMemberState())) {
                            StatisticsAgent.onEvent("ReadActivity", "w_cgom");
                        }
                        listener.onMonthClick(mReaderModel.getBookInfo().getBookID(), mReaderModel.getBookInfo().isMonthPay());
                    }
                    isTouchFinished = true;
                    return true;
                } else if (isAutoBuyButtonTouched) {
                    if (isPointInButton(event.getX(), event.getY(), autoBuyButtonRect)) {
                        updateAutoBuyButton(listener.onAutoBuyClick(mReaderModel.getBookInfo().getBookID()));
                    }
                    isTouchFinished = true;
                    return true;
                }
                // 领取优惠券按钮
                else if (isCouponButtonTouched) {
                    // 点击在领取优惠券按钮上
                    if (isPointInButton(event.getX(), event.getY(), couponButtonRect) && mReaderModel.isInArea(couponButtonRect)) {
                        updateButtonState(false, "coupon_button_key");
                        listener.onCouponButtonClick(couponButtonRect);
                    }
                    // 没点击在领取优惠券按钮上
                    else {
                        updateButtonState(false, "coupon_button_key");
                        canStartTurn = true;
                        hasMoved = false;
                        isTouchFinished = true;
                    }
                    return true;
                }
                // 处理touch cancel的情况（第一页向前翻，最后一页向后翻）
                if (hasMoved && pageTurningMode != PageTurningMode.MODE_SCROLL) {
                    handleTurnCancel();
                }
                // The release x is snapped back to the last move when the two differ by 10 px or
                // more; see getStableX.
                lastX = getStableX(event.getX());
                lastY = event.getY();
                // 记录各种触摸时的坐标
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
                // 长按处理
                if (direction == DIRECTION_LONG_PRESS) {
                    if (listener != null) {
                        selectionHelper.restoreMenu();
                        mReaderModel.onStatisticsEvent("ReadActivity", "r_l_s3", null);
                    }
                    direction = DIRECTION_CENTER;
                    if (TextUtils.isEmpty(mReaderModel.getBookFormat())) {
                        clearScrollState();
                    }
                    return true;
                }
                // 点击和滑动取消的时候所需要的长按功能取消
                removeCallbacks(longPressTask);
                // 判断是否是点击事件
                if (!hasMoved && !isAutoScrolling) {
                    isRollBack = false;
                    if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
                        handleClickAction(ClickAreaUtils.getScrollModeAction((int) lastX, (int) lastY, mHeight, mWidth), isClickSideTurnPage);
                    } else {
                        handleClickAction(ClickAreaUtils.getPageModeAction((int) lastX, (int) lastY, mWidth, mHeight), isClickSideTurnPage);
                    }
                }
                // 目标页未加载完时等加载完成后再执行动画
                if (pageTurningMode != PageTurningMode.MODE_SCROLL && !isTouchCancelled && (!isNextPageLoaded || direction != DIRECTION_NEXT)
                        && (!isPreviousPageLoaded || direction != DIRECTION_PREV)) {
                    pendingDraw = true;
                } else {
                    LogUtils.debug(TAG, "isTouchCancel:" + isTouchCancelled + ",isNextPageLoaded:" + isNextPageLoaded + ",isPreviousPageLoaded="
                            + isPreviousPageLoaded);
                    if (hasMoved || !isAutoScrolling) {
                        LogUtils.debug(TAG, "手指抬起时开始动画");
                        pageAnimator.onTouchRelease(hasMoved);
                        if (needInvalidate) {
                            postInvalidate();
                        }
                        pendingDraw = false;
                    }
                }
                // 重置标志
                canStartTurn = true;
                hasMoved = false;
                isTouchFinished = true;
                break;

            default:
                break;
        }
        // Stored after every handled event so that the next MOVE can compute dx and dy.
        prevTouchX = x;
        prevTouchY = y;
        return true;
    }

    private boolean isCouponAvailable(Constant.DrawType type) {
        // -1 from getPageGap means no gap. Any other value makes the coupon button count as
        // available even when the draw type is not a coupon or discount type.
        int gapChapters = mReaderModel.getPageGap(false, true);
        return couponButtonRect != null && isPointInButton(downX, downY, couponButtonRect) && mReaderModel.isInArea(couponButtonRect)
                && (Constant.DrawType.DRAW_COUPON_BUY_TYPE == type || gapChapters != -1 || Constant.DrawType.DRAW_DISCOUNT_TYPE == type)
                && !mReaderModel.isPreferentialFree();
    }

    private boolean isBuy() {
        // True when the down point is inside the pay button and the button is in the visible area
        // or the chapter is free, unless the book is preferential-free.
        return payButtonRect != null && isPointInButton(downX, downY, payButtonRect) && (mReaderModel.isInArea(payButtonRect) || mReaderModel.isFreeChapter())
                && !mReaderModel.isPreferentialFree();
    }

    /**
     * Ignored on last, free or paying chapters and while a boundary cancel is in progress. Down
     * pauses reading. Up without movement resumes playback from its current place and opens the
     * voice menu. A drag moves the highlight to the sentence under the finger at mid width and, on
     * release, resumes reading from that sentence's index.
     */
    private void handleVoiceTouch(MotionEvent event) {
        if (mReaderModel.isLastChapter() || mReaderModel.isFreeChapter() || mReaderModel.isPaying() || isPageLocked()) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchingAutoScroll = true;
                hasVoiceMoved = false;
                downXVoice = event.getX();
                isVoicePlaying = listener.isVoicePlaying();
                listener.pauseReading();
                if (event.getY() < EDGE_MARGIN) {
                    downYVoice = EDGE_MARGIN;
                } else if (event.getY() > mHeight - EDGE_MARGIN) {
                    downYVoice = mHeight - EDGE_MARGIN;
                } else {
                    downYVoice = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouchingAutoScroll = false;
                if (isVoiceOpen) {
                    if (!hasVoiceMoved) {
                        if (isVoicePlaying) {
                            listener.goOnReading(-1, 0);
                        }
                        StatisticsAgent.onEvent("ReadActivity", "v_m_o_6");
                        listener.openVoiceMenu();
                    } else {
                        if (isVoicePlaying) {
                            listener.goOnReading(0, mReaderModel.getAreaIndex(highlightRects));
                            StatisticsAgent.onEvent("ReadActivity", "v_m_o_7");
                        }
                    }
                }
                hasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                isTouchingAutoScroll = true;
                moveXVoice = event.getX();
                if (event.getY() < EDGE_MARGIN) {
                    moveYVoice = EDGE_MARGIN;
                } else if (event.getY() > mHeight - EDGE_MARGIN) {
                    moveYVoice = mHeight - EDGE_MARGIN;
                } else {
                    moveYVoice = event.getY();
                }
                if (Math.abs(downYVoice - moveYVoice) > touchSlop || Math.abs(downXVoice - moveXVoice) > touchSlop) {
                    hasVoiceMoved = true;
                    if (isVoicePlaying) {
                        // While reading plays, the drag sets autoScrollOffset to the finger's
                        // clamped y. The engine then returns the rectangles of the text at (mWidth
                        // / 2, y), which onDraw paints as the new highlight.
                        autoScrollOffset = (int) moveYVoice;
                        highlightRects = mReaderModel.getRectAreas(mWidth / 2, (int) moveYVoice);
                    }
                }
                // 刷新页面绘制
                postInvalidate();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isAutoScroll() {
        return isAutoScrolling;
    }

    @Override
    public void onViewStateChanged() {
        // 不处理
    }

    /**
     * Auto-turning touches never turn pages directly. A tap opens the auto-scroll menu and stops
     * the timer. A drag past touchSlop in smooth auto mode moves the scroll line to the finger's
     * clamped y.
     */
    private void handleAutoScrollTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchingAutoScroll = true;
                hasVoiceMoved = false;
                downXVoice = event.getX();
                if (event.getY() < EDGE_MARGIN) {
                    downYVoice = EDGE_MARGIN;
                } else if (event.getY() > mHeight - EDGE_MARGIN) {
                    downYVoice = mHeight - EDGE_MARGIN;
                } else {
                    downYVoice = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouchingAutoScroll = false;
                // 判断是否是点击事件
                if (!hasVoiceMoved) {
                    listener.openAutoScrollMenu();
                    // 暂停此次自动滚动
                    autoScrollHelper.stop();
                    LogUtils.debug(TAG, "暂停自动翻页");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                isTouchingAutoScroll = true;
                moveXVoice = event.getX();
                if (event.getY() < EDGE_MARGIN) {
                    moveYVoice = EDGE_MARGIN;
                } else if (event.getY() > mHeight - EDGE_MARGIN) {
                    moveYVoice = mHeight - EDGE_MARGIN;
                } else {
                    moveYVoice = event.getY();
                }
                if (Math.abs(downYVoice - moveYVoice) > touchSlop || Math.abs(downXVoice - moveXVoice) > touchSlop) {
                    hasVoiceMoved = true;
                    if (AutoPageTurningMode.AUTO_MODE_SIMULATION != autoPageTurningMode) {
                        autoScrollOffset = (int) moveYVoice;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置“自动购买章节”的按钮
     */
    public void updateAutoBuyButton(boolean isOpen) {
        Bitmap bitmap = getButtonBitmap(autoBuyButtonRect);
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas bitmapCanvas = new Canvas(bitmap);
            renderer.drawAutoBuyButton(bitmapCanvas, isOpen, buttonInfo);
            postInvalidate();
        }
    }

    /**
     * Any key other than the pay key is treated as the coupon button. The coupon label is updated
     * to show the listener's coupon count when it is positive, then the button is drawn pressed or
     * released into the page bitmap.
     */
    private void updateButtonState(boolean touched, String key) {
        boolean isPayButton = "pay_button_key".equals(key);
        RectF rect = isPayButton ? payButtonRect : couponButtonRect;
        // 描绘优惠券张数
        if (!isPayButton) {
            int couponNum = listener.getCurChapterBatchBarginCount(rect);
            if (couponNum > 0) {
                buttonInfo.setButtonText("coupon_button_key", mContext.getString(R.string.use_coupon_free_get, couponNum));
            }
        }
        Bitmap bitmap = getButtonBitmap(rect);
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas bitmapCanvas = new Canvas(bitmap);
            renderer.drawButton(bitmapCanvas, touched, key, buttonInfo);
        }
        postInvalidate();
    }

    /**
     * Page modes test the raw rectangle. In scroll mode the button moves with scrollOffsetBase,
     * which is bumped by one page height when it is at or above the top margin. A button
     * straddling the page seam never counts. Example: top 60, page 1780, button 1500..1600, offset
     * 500: beginY = 500 - 180 = 320, so the hit band is y in (220, 320).
     */
    private boolean isPointInButton(float x, float y, RectF buttonRect) {
        if (buttonRect != null) {
            final int topMarginSize = ReadSettings.getInstance(mContext).getTopMargin();
            if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
                if (scrollOffsetBase <= topMarginSize) {
                    scrollOffsetBase += pageContentHeight;
                }
                // 分为三种情况
                float height = buttonRect.bottom - buttonRect.top;

                float beginY = scrollOffsetBase - (pageContentHeight - buttonRect.bottom);
                float endY = scrollOffsetBase + buttonRect.bottom;
                // 按钮跨越两页的情况
                if (scrollOffsetBase > topMarginSize + pageContentHeight - buttonRect.bottom
                        && scrollOffsetBase < topMarginSize + pageContentHeight - buttonRect.top) {
                    return false;
                    // 仅第一页按钮存在的情况
                } else if (beginY > topMarginSize) {
                    return x < buttonRect.right && x > buttonRect.left && y > beginY - height && y < beginY;
                    // 仅第二页按钮存在的情况
                } else if (endY < mHeight - topMarginSize) {
                    return x < buttonRect.right && x > buttonRect.left && y < endY && y > endY - height;
                }
                return false;
            } else {
                return x < buttonRect.right && x > buttonRect.left && y > buttonRect.top && y < buttonRect.bottom;
            }
        }
        return false;
    }

    @Override
    public boolean isPageLocked() {
        // Reports the boundary touch-cancel state, which blocks voice touches and highlight
        // drawing.
        return isTouchCancelled;
    }

    @Override
    public void setReadContentDescription() {
        // Copy mode describes the selection and other states describe the page, for accessibility
        // services.
        if (isReadyToFlip()) {
            contentDescriptionHelper.setDescriptionFromItem(selectionHelper, this);
        } else {
            contentDescriptionHelper.setDescriptionFromState(mReaderModel, this);
        }
    }

    /**
     * The texture callbacks from here to onTextureReset do nothing in this canvas-drawn view, and
     * getWillUploadTextureBitmap returns null.
     */
    @Override
    public void setTextureChange(boolean isChange) {
    }

    @Override
    public void onTextureReady() {
    }

    @Override
    public Bitmap[] getWillUploadTextureBitmap() {
        return null;
    }

    @Override
    public void onTextureUploaded() {

    }

    @Override
    public boolean needsAnotherTexture() {
        return false;
    }

    @Override
    public void setNeedUploadAnotherTexture(boolean set) {

    }

    @Override
    public void onTextureCountChanged(int count) {

    }

    @Override
    public void onTextureReset() {
    }

    @Override
    public void setScrollDirection(int direction) {
        this.direction = direction;
    }

    /**
     * 响应点击事件
     */
    public void handleClickAction(OnReadViewEventListener.ClickAction action, boolean isClickSideTurnPage) {
        if (isClickSideTurnPage && pageTurningMode != PageTurningMode.MODE_SCROLL) {
            // 点击中间触发菜单事件
            if (action == OnReadViewEventListener.ClickAction.MENU && !isAutoScrolling) {
                direction = DIRECTION_CENTER;
                listener.onClick(OnReadViewEventListener.ClickAction.MENU);
            }
            // 点击两侧区域响应翻页
            else {
                direction = DIRECTION_NEXT;
                isNextPageLoaded = false;
                if (!mReaderModel.isBookmarked()) {
                    listener.onClick(OnReadViewEventListener.ClickAction.NEXT_PAGE);
                }
            }
        } else {
            if (action == OnReadViewEventListener.ClickAction.NEXT_PAGE) {
                direction = DIRECTION_NEXT;
                isNextPageLoaded = false;
            } else if (action == OnReadViewEventListener.ClickAction.MENU) {
                direction = DIRECTION_CENTER;
            } else if (action == OnReadViewEventListener.ClickAction.PREV_PAGE) {
                isPreviousPageLoaded = false;
                direction = DIRECTION_PREV;
            }
            if ((pageTurningMode != PageTurningMode.MODE_SCROLL && !mReaderModel.isBookmarked() || action == OnReadViewEventListener.ClickAction.MENU) && !isAutoScrolling) {
                listener.onClick(action);
            }
        }
    }

    public void setClickSideTurnPage(boolean isClick) {
        isClickSideTurnPage = isClick;
    }

    /**
     * No-effect mode has nothing to roll back. Example: a drag begun with lastDx = -12 (toward
     * next) that ends with dx = +5 cancels the next-page load. A rollback also ends a boundary
     * cancel state.
     */
    private void handleTurnCancel() {
        // 无动画翻页不处理
        if (pageTurningMode == PageTurningMode.MODE_NO_EFFECT) {
            return;
        }
        // 滑动方向与开始翻页的方向相反时取消翻页
        if (lastDx > 0 && dx < 0) {
            isRollBack = true;
            listener.onLoadPageCancel(OnReadViewEventListener.CancelType.CANCEL_TURN_PRE);
        } else if (lastDx < 0 && dx > 0) {
            isRollBack = true;
            if (pageTurningMode == PageTurningMode.MODE_SIMULATION) {
                removeCallbacks(restoreBitmapTask);
                postDelayed(restoreBitmapTask, 200);
            }
            listener.onLoadPageCancel(OnReadViewEventListener.CancelType.CANCEL_TURN_NEXT);
        } else {
            isRollBack = false;
        }

        if (isRollBack && isTouchCancelled) {
            isTouchCancelled = false;
        }
    }

    /**
     * 触发回调，加载翻页内容
     */
    private void loadTurnPage() {
        if (listener != null) {
            if (direction == DIRECTION_NEXT) {
                // 避免出现多次回调onLoadNextPage
                isNextPageLoaded = false;
                listener.onLoadNextPage();
            } else if (direction == DIRECTION_PREV) {
                // 避免出现多次回调onLoadPrePage
                LogUtils.debug(TAG, "加载之前将isPreviousPageLoaded");
                isPreviousPageLoaded = false;
                listener.onLoadPrePage();
            }
        }
    }

    @Override
    public int getViewHeight() {
        return mHeight;
    }

    @Override
    public int getViewWidth() {
        return mWidth;
    }

    private int getPageHeight() {
        return ReadSettings.getInstance(mContext).getPageHeight();
    }

    /**
     * Creates the CopyModeHelper bound to this listener. setReaderModel, setViewSize and
     * refreshPageLayout use it, so this must be called first.
     */
    public void setOnReadViewEventListener(OnReadViewEventListener listener) {
        this.listener = listener;
        selectionHelper = new CopyModeHelper(mContext, this, listener);
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing exceptions are caught and logged so that a failed frame does not crash the view.
        try {
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            if (mContext != null) {
                LogUtils.debug(TAG, "draw绘制方法抛出异常");
            }
        }
    }

    public void setStartMonitorFirstFrame(boolean newValue){
        startMonitorFirstFrame = newValue;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // 首帧绘制完成回调
        if (startMonitorFirstFrame) {
            startMonitorFirstFrame = false;
            if (listener != null) {
                listener.onFirstFrameCompleted(2);
            }
        }
        // 开始绘制
        if (isAutoScrolling && autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
            renderer.drawBackground(canvas, buttonInfo);
            autoScrollHelper.drawCurrentPage(canvas);
            autoScrollHelper.drawNextPage(canvas);
            autoScrollHelper.drawAutoScroll(canvas, autoPageTurningMode);
        } else if (pageTurningMode == PageTurningMode.MODE_SCROLL) {

            renderer.drawBackground(canvas, buttonInfo);
            if (ReadSettings.getInstance(mContext).isShowHeader()) {
                renderer.drawHeader(canvas, buttonInfo, true, true);
            }
            if (ReadSettings.getInstance(mContext).isShowFooter()) {
                renderer.drawFooter(canvas, buttonInfo, true, true);
            }
            pageAnimator.drawNextPage(canvas);
        } else {
            // Page modes except no-effect paint the theme background first, then the animator
            // draws the page that matches direction. In the centre case the current bitmap is
            // refreshed from the engine before drawing.
            if (pageTurningMode != PageTurningMode.MODE_NO_EFFECT) {
                canvas.drawColor(ReadPageResources.getB1Color());
            }
            // 判断绘制哪一页
            switch (direction) {
                case DIRECTION_NEXT:
                    pageAnimator.drawNextPage(canvas);
                    break;
                case DIRECTION_PREV:
                    pageAnimator.drawPrePage(canvas);
                    break;
                default:
                    // 获取中间显示页面
                    currentBitmap = mReaderModel.getCurrentPageBitmap();
                    pageAnimator.drawCurrentPage(canvas);
                    break;
            }
            // 复制模式高亮选中句子
            if (isCopyMode && pageTurningMode != PageTurningMode.MODE_SCROLL) {
                drawSentenceHighlights(canvas);
            }
            // 朗读模式高亮位置
            if (isVoiceOpen) {
                if (isTouchingAutoScroll && hasVoiceMoved && isVoicePlaying && !mReaderModel.isLastChapter() && !mReaderModel.isFreeChapter()
                        && !mReaderModel.isPaying() && !isPageLocked()) {
                    voiceMenuDrawer.drawIndicator(canvas);
                }
                drawHighlights(canvas);
            }
            // 是否画自动翻页组件
            if (isAutoScrolling && autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SIMULATION) {
                autoScrollHelper.drawAutoScroll(canvas, autoPageTurningMode);
            }
        }
    }

    /**
     * 绘制朗读模式下高亮句子
     */
    private void drawHighlights(Canvas canvas) {
        // Skipped on last, free or paying chapters and during a boundary cancel, matching the
        // checks in handleVoiceTouch.
        if (mReaderModel.isLastChapter() || mReaderModel.isFreeChapter() || mReaderModel.isPaying() || isPageLocked()) {
            return;
        }
        if (highlightRects != null && !highlightRects.isEmpty()) {
            for (int i = 0; i < highlightRects.size(); i++) {
                DataObject.AthRectArea area = highlightRects.get(i);
                canvas.drawRect(area.startX, area.startY, area.endX, area.endY, highlightPaint);
            }
        }
    }

    /**
     * 绘制复制模式下高亮句子
     */
    private void drawSentenceHighlights(Canvas canvas) {
        // Every line rectangle of every selected sentence is painted with the shared highlight
        // paint.
        if (sentences != null && !sentences.isEmpty()) {
            for (int i = 0; i < sentences.size(); i++) {
                ArrayList<DataObject.AthRectArea> rectAreas = sentences.get(i).lineRects;
                for (int j = 0; j < rectAreas.size(); j++) {
                    DataObject.AthRectArea area = rectAreas.get(j);
                    canvas.drawRect(area.startX, area.startY, area.endX, area.endY, highlightPaint);
                }
            }
        }
    }

    // 判断动画是否执行完成
    @Override
    public boolean isAnimationEnd() {
        return mScroller.isFinished();
    }

    @Override
    public void setRefreshPageAfterAnimation(boolean needRefresh) {
        refreshAfterAnimation = needRefresh;
    }

    public boolean isAutoStop() {
        return autoScrollHelper.isAutoStop();
    }

    /**
     * Keeps the last move x when the release jumps 10 px or more. With moveX 300, a release at 305
     * gives 305, while a release at 320 gives 300.
     */
    public float getStableX(float newX) {
        return (Math.abs(newX - moveX) < 10) ? newX : moveX;
    }

    /**
     * 根据屏幕高度，计算实际移动速度
     */
    public float getLastSpeed() {
        lastSpeed = speed * mHeight / REFERENCE_HEIGHT;
        if (speed < SPEED_SLOW_MAX) {
            lastSpeed = lastSpeed * 1.5f;
        } else if (speed <= SPEED_MEDIUM_MAX) {
            lastSpeed = lastSpeed * 2.0f;
        } else if (speed >= SPEED_FAST_MIN) {
            lastSpeed = lastSpeed * 2.5f;
        }
        lastSpeed /= 4;
        return lastSpeed;
    }

    @Override
    public void resetAnimation() {
        // After each turn animation finishes, control comes here and the engine's startDownload is
        // called.
        mReaderModel.startDownload();
    }

    @Override
    public Bitmap getButtonBitmap(RectF buttonRect) {
        // Scroll mode returns the strip bitmap that holds the button rectangle. Page modes draw
        // onto the engine's current page bitmap.
        return pageTurningMode == PageTurningMode.MODE_SCROLL ? pageAnimator.getRectBitmap(buttonRect) : mReaderModel.getCurrentPageBitmap();
    }

    boolean hasVoiceMoved;

    /**
     * A tracker released on detach is obtained again on the next scroll-mode touch.
     */
    private void trackVelocity(MotionEvent event) {
        if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
        }
    }

    @Override
    public void computeScroll() {
        // Only simulation mode feeds the Scroller position into the touch point. The y value is
        // kept between 1 and mHeight - 0.01 so the curl never reaches the top or bottom edge.
        if (mScroller.computeScrollOffset() && pageTurningMode == PageTurningMode.MODE_SIMULATION) {
            touchPoint.x = mScroller.getCurrX();
            touchPoint.y = mScroller.getCurrY();
            if (touchPoint.y >= mHeight - 1) {
                touchPoint.y = mHeight - SCROLL_EPSILON;
            } else if (touchPoint.y < 1) {
                touchPoint.y = 1;
            }
            postInvalidate();
        }
    }

    @Override
    public float getLastLength() {
        return lastLength;
    }

    @Override
    public int getLastScrollDirection() {
        return lastScrollDirection;
    }

    /**
     * Converts the scroll position into a half-step page index and acts only when that index
     * changes. Continuing in the same direction moves the engine's current page and refreshes the
     * bitmaps; a reversal is only recorded. The listener is then asked to load, with a force flag
     * set when one step exceeds a page or after a reversal.
     */
    private void updateScrollOffset(float length, float dy) {
        directionChanged = false;
        float currScrollOffset = computeScrollIndex(length, dy);
        // 页面索引未变化时不处理
        if (Math.abs(currScrollOffset - lastScrollOffset) < 0.000001) {
            return;
        }
        if (lastScrollOffset != Float.MAX_VALUE) {
            if (lastScrollDirection == direction) {
                mReaderModel.setCurPage(direction);
                LogUtils.debug(TAG, "loadDataWhenScrollMode中 调用resetbitmap");
                if (direction == DIRECTION_PREV) {
                    preBitmap = mReaderModel.getPrevPageBitmap();
                } else if (direction == DIRECTION_NEXT) {
                    nextBitmap = mReaderModel.getNextPageBitmap();
                }
                currentBitmap = mReaderModel.getCurrentPageBitmap();
            } else {
                // 方向发生了逆转
                lastScrollDirection = direction;
                // 记录发生了转向
                directionChanged = true;
            }
        } else {
            // 未记录第一次下滑的方向
            lastScrollDirection = direction;
        }
        isPageReady = false;
        if (direction == DIRECTION_NEXT) {
            listener.onLoadNextPage_scroll(direction, (Math.abs(dy) > pageContentHeight) ? true : (directionChanged && lastScrollOffset != Float.MAX_VALUE));
        } else if (direction == DIRECTION_PREV) {
            listener.onLoadPrePage_scroll(direction, (Math.abs(dy) > pageContentHeight) ? true : (directionChanged && lastScrollOffset != Float.MAX_VALUE));
        }
        lastLength = length;
        lastScrollOffset = currScrollOffset;
    }

    /**
     * Example with page height 1780: a total of -1900 gives -0.5 + (int)(-1.07) = -1.5, and a
     * total of 50 gives 0.5. Because of the sign offset, crossing zero alone changes the index by
     * one.
     */
    private float computeScrollIndex(float length, float dy) {
        return (length + dy >= 0 ? 0.5f : -0.5f) + (int) ((length + dy) / pageContentHeight);
    }

    @Override
    public void clearScrollState() {
        isTouchFinished = true;
        // 清除选区
        isCopyMode = false;
        sentences = null;
        selectionHelper.dismissPopup();
        contentDescriptionHelper.clearDescription(this);
        postInvalidate();
    }

    public boolean isClickSideTurn() {
        return isClickSideTurnPage;
    }

    @Override
    public void setNextPageLoaded(boolean isNextPageLoaded) {
        this.isNextPageLoaded = isNextPageLoaded;
    }

    @Override
    public boolean isSmoothScrollEnabled() {
        // Reports whether the next page has loaded.
        return isNextPageLoaded;
    }

    @Override
    public void setRollBack(boolean isRollBack) {
        this.isRollBack = isRollBack;
    }

    @Override
    public void invalidateView3() {
        postInvalidate();
    }

    @Override
    public void setPreviousPageLoaded(boolean isPreviousLoaded) {
        isPreviousPageLoaded = isPreviousLoaded;
    }

    @Override
    public void runOnUi(Runnable uiRunnable) {
        if (uiRunnable != null) {
            CommonUtils.runOnUiThread(uiRunnable);
        }
    }

    @Override
    public void runNow(Runnable uiRunnable) {
        if (uiRunnable != null) {
            uiRunnable.run();
        }
    }

    public void setStartAnimation(boolean startAnimation) {
        this.isStartAnimation = startAnimation;
    }

    private boolean isStartAnimation;

    /**
     * The paint is created on first use. Copy mode takes precedence and uses a fixed color. Voice
     * mode uses the theme mask color and also attaches the indicator drawer. In any other state
     * the previous color is kept.
     */
    private void updateHighlightPaint() {
        if (null == highlightPaint) {
            highlightPaint = new Paint();
        }
        if (isCopyMode) {
            highlightPaint.setColor(0x300033FF);
        } else if (isVoiceOpen) {
            if (voiceMenuDrawer == null) {
                voiceMenuDrawer = new VoiceIndicatorDrawer();
            }
            voiceMenuDrawer.attach(this);
            highlightPaint.setColor(ReadPageResources.getMaskColor());
        }
    }

    @Override
    public PointF getTouchPoint() {
        return touchPoint;
    }

    @Override
    public int getDirection() {
        return direction;
    }

    @Override
    public int[] getShadowColor() {
        return ReadPageResources.getRightShadowColors();
    }

    @Override
    public float getMoveX() {
        return moveX;
    }

    @Override
    public float getMoveY() {
        return moveY;
    }

    @Override
    public float getDownX() {
        return downX;
    }

    @Override
    public float getDownY() {
        return downY;
    }

    @Override
    public float getLastX() {
        return lastX;
    }

    @Override
    public float getLastY() {
        return lastY;
    }

    @Override
    public float getDx() {
        return dx;
    }

    @Override
    public float getDy() {
        return dy;
    }

    /**
     * Returns scroll tracking to its initial state: zero distance and offset, no recorded index
     * and no recorded direction.
     */
    private void resetScrollState() {
        LogUtils.debug(TAG, "resetScroll -------- mCurrentBitmap: " + currentBitmap);
        length = 0;
        scrollOffsetBase = 0;
        lastScrollOffset = Float.MAX_VALUE;
        lastScrollDirection = NO_DIRECTION;
    }

    @Override
    public void reloadCurrentPage() {
        LogUtils.debug(TAG, "回调，加载当前页------");
        direction = DIRECTION_CENTER;
        resetScrollState();
        currentBitmap = mReaderModel.getCurrentPageBitmap();
        // A redraw is forced only when the settings' book type matches the current one or the book
        // type is a special one.
        if (settingsData.getBookType() == BookTypeUtils.getBookType(mContext) || BookTypeUtils.isSpecialBookType(getContext())) {
            needInvalidate = true;
            postInvalidate();
        }
    }

    public void showToast(final int resId) {
        ToastUtils.showToast(mContext.getString(resId));
    }

    @Override
    public void setScrollEnd(boolean isScrollEnd) {
        this.isScrollEnd = isScrollEnd;
    }

    public boolean isScrollEnd() {
        return isScrollEnd;
    }

    /**
     * A locked page blocks further turning and stops auto turning after 200 ms. An open page marks
     * the next page loaded, refreshes the bitmaps, saves progress in no-effect or smooth auto
     * mode, and starts a turn deferred by an early release, by setStartAnimation or by simulation
     * auto turning.
     */
    @Override
    public void onNextPageContentLoaded(boolean isLocked) {
        LogUtils.debug(TAG, "下一页内容加载完毕");
        if (isLocked) {// 读页面不可滑动
            isPageReady = false;
            if (isAutoScrolling) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAutoTurn();
                    }
                }, 200);
                if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
                    currentBitmap = mReaderModel.getCurrentPageBitmap();
                }
            }
        } else {
            isPageReady = true;
            isNextPageLoaded = true;
            nextBitmap = mReaderModel.getNextPageBitmap();
            currentBitmap = mReaderModel.getCurrentPageBitmap();
            needInvalidate = true;
            if (pageTurningMode == PageTurningMode.MODE_NO_EFFECT || isAutoScrolling && autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
                mReaderModel.saveProgress();
            }
            highlightRects = null;
            postInvalidate();
            if ((isStartAnimation || isTouchFinished && pendingDraw) && pageTurningMode != PageTurningMode.MODE_SCROLL
                    || isAutoScrolling && isTouchFinished && autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SIMULATION) {
                setPageOffset(DIRECTION_NEXT);
                pendingDraw = false;
                isStartAnimation = false;
            }
        }
    }

    @Override
    public void setPageOffset(int direction) {
        // pendingTurn is set even when the Scroller is still busy and nothing else happens.
        // Otherwise the touch point is placed at the turn's start edge, and the animator is
        // released at once if no finger is down.
        pendingTurn = true;
        if (mScroller.isFinished()) {
            if (isAutoScrolling) {
                autoScrollOffset = 1;
            }
            if (isAutoScrolling && AutoPageTurningMode.AUTO_MODE_SIMULATION == autoPageTurningMode || (!isAutoScrolling && pageTurningMode != PageTurningMode.MODE_SCROLL)) {
                if (!isTouchingAutoScroll) {
                    prepareTurnPosition(direction);
                }
            }
            if (isTouchFinished) {
                this.direction = direction;
                LogUtils.debug(TAG, "自动翻页过程中手动翻页执行动画");
                pageAnimator.onTouchRelease(false);
                if (needInvalidate) {
                    postInvalidate();
                }
            }
        }
    }

    /**
     * Next starts at the right edge at 5/8 of the height, for example y = 1200 when mHeight is
     * 1920. Previous starts at the left edge just above the bottom. Any other direction leaves the
     * touch point alone.
     */
    private void prepareTurnPosition(int direction) {
        if (direction == DIRECTION_PREV) {
            touchPoint.x = 0;
            touchPoint.y = mHeight - 0.01f;
            downX = touchPoint.x;
            downY = touchPoint.y;
        } else if (direction == DIRECTION_NEXT) {
            touchPoint.x = mWidth;
            touchPoint.y = mHeight * 5.0f / 8;
            downX = touchPoint.x;
            downY = touchPoint.y;
        }
        lastX = moveX = downX;
    }

    /**
     * Mirrors onNextPageContentLoaded for the previous page. It also clears the scroll-end flag
     * and, in scroll mode, stops the fling when the page is locked.
     */
    @Override
    public void onPrePageContentLoaded(boolean isLocked) {
        LogUtils.debug(TAG, "reset 上一页内容加载完毕");
        if (isLocked) {
            isPageReady = false;
            if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
                mScroller.abortAnimation();
            }
        } else {

            isScrollEnd = false;
            isPageReady = true;
            isPreviousPageLoaded = true;
            preBitmap = mReaderModel.getPrevPageBitmap();
            currentBitmap = mReaderModel.getCurrentPageBitmap();
            needInvalidate = true;
            if (pageTurningMode == PageTurningMode.MODE_NO_EFFECT) {
                mReaderModel.saveProgress();
            }
            postInvalidate();
            if ((isStartAnimation || isTouchFinished && pendingDraw) && pageTurningMode != PageTurningMode.MODE_SCROLL
                    || isAutoScrolling && isTouchFinished && autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SIMULATION) {
                setPageOffset(DIRECTION_PREV);
                pendingDraw = false;
                isStartAnimation = false;
            }
        }
    }

    /**
     * Enters the boundary cancel state: the highlight and scroll tracking are cleared and the
     * current page is shown centred until onTouchCancelEnd or onTouchEndLoaded ends it.
     */
    @Override
    public void onTouchCancelStart() {
        // 将高亮的句子去除掉
        highlightRects = null;
        resetScrollState();
        LogUtils.debug(TAG, "isTouchCancel = true");
        isTouchCancelled = true;
        currentBitmap = mReaderModel.getBitmapByDir(ReaderDirection.CURRENT);
        direction = DIRECTION_CENTER;
        needInvalidate = true;
        postInvalidate();
    }

    @Override
    public void onTouchCancelEnd() {
        resetScrollState();
        currentBitmap = mReaderModel.getCurrentPageBitmap();
        needInvalidate = true;
        LogUtils.debug(TAG, "isTouchCancel = FALSE");
        isTouchCancelled = false;
        direction = DIRECTION_CENTER;
        postInvalidate();
    }

    /**
     * Enters the cancel state while a page still loads. A deferred turn, or auto or voice
     * playback, is started forward, the matching bitmaps are fetched, and auto turning pauses its
     * timer after 150 ms.
     */
    @Override
    public void onTouchCancelWithLoad() {
        LogUtils.debug(TAG, "isTouchCancel = true");
        isTouchCancelled = true;
        // 将高亮的句子去除掉
        highlightRects = null;
        boolean isAutoPlay = isAutoScrolling && autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SIMULATION || (isVoiceOpen);
        if ((isStartAnimation || isTouchFinished && pendingDraw) && pageTurningMode != PageTurningMode.MODE_SCROLL || isAutoPlay) {
            setPageOffset(isAutoPlay ? DIRECTION_NEXT : direction);
            pendingDraw = false;
            isStartAnimation = false;
        }
        if (direction == DIRECTION_NEXT) {
            currentBitmap = mReaderModel.getCurrentPageBitmap();
            nextBitmap = mReaderModel.getBitmapByDir(ReaderDirection.NEXT);
        } else if (direction == DIRECTION_PREV) {
            currentBitmap = mReaderModel.getCurrentPageBitmap();
            preBitmap = mReaderModel.getBitmapByDir(ReaderDirection.PREV_CHAPTER);
        }
        if (isAutoScrolling) {
            if (AutoPageTurningMode.AUTO_MODE_SMOOTH == autoPageTurningMode) {
                ToastUtils.showToast(getResources().getString(R.string.voice_content_loading));
            }

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopAutoScrollTimer();
                }
            }, 150);
        }
        needInvalidate = true;
        if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
            mScroller.abortAnimation();
        }
        postInvalidate();
        if (pageTurningMode == PageTurningMode.MODE_NO_EFFECT) {
            mReaderModel.saveProgress();
        }
    }

    /**
     * Ends the cancel state once loading finishes. Voice mode always treats it as a forward load.
     * Auto turning resumes only when the page is a regular content page and stops otherwise. A
     * manual turn that has already settled calls resetAnimation.
     */
    @Override
    public void onTouchEndLoaded() {
        if (isVoiceOpen) {
            direction = DIRECTION_NEXT;
        }
        if (direction == DIRECTION_NEXT) {
            isNextPageLoaded = true;
            nextBitmap = mReaderModel.getNextPageBitmap();

        } else if (direction == DIRECTION_PREV) {
            isPreviousPageLoaded = true;
            preBitmap = mReaderModel.getPrevPageBitmap();
        }
        if (isTouchCancelled && isTouchFinished && mScroller.isFinished()) {
            mReaderModel.saveProgress();
        }
        // 渲染当前页
        currentBitmap = mReaderModel.getCurrentPageBitmap();
        if (isAutoScrolling) {
            if (AutoPageTurningMode.AUTO_MODE_SIMULATION == autoPageTurningMode) {
                resetTouchPoint();
            }
            if (buttonInfo.getDrawType() != Constant.DrawType.DRAW_PAGE_TYPE) {
                stopAutoTurn();
            } else {
                startAutoScroll(0);
            }
        }
        else if ((direction == DIRECTION_NEXT || direction == DIRECTION_PREV) && isTouchFinished && mScroller.isFinished()) {
            resetAnimation();
        }
        needInvalidate = true;
        LogUtils.debug(TAG, "isTouchCancel = FALSE");
        isTouchCancelled = false;
        postInvalidate();
    }

    @Override
    public boolean isLastPageReached() {
        // Reports whether the last drag was rolled back.
        return isRollBack;
    }

    @Override
    public Scroller getScroller() {
        return mScroller;
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    @Override
    public Bitmap getPreBitmap() {
        return preBitmap;
    }

    @Override
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    /** 获得距离 */
    @Override
    public float getDistance() {
        return length;
    }

    @Override
    public void refreshDuringScroll() {
        // A redraw needs needInvalidate and either a ready page or an idle Scroller.
        if ((isPageReady || mScroller.isFinished()) && needInvalidate) {
            postInvalidate();
        }
    }

    @Override
    public void invalidateView2() {
        postInvalidate();
    }

    /**
     * 设置选择句子开始的坐标
     */
    public void setStartPoint(float x, float y) {
        // Negative coordinates are ignored and the previous point is kept. The point object is
        // reused after it has been created once.
        if (x < 0 || y < 0) {
            return;
        }
        if (selectStartPoint == null) {
            selectStartPoint = new PointF(x, y);
        } else {
            selectStartPoint.set(x, y);
        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseVelocityTracker();
    }

    /**
     * 设置选择句子结束的坐标
     */
    public void setEndPoint(float x, float y) {
        if (x < 0 || y < 0) {
            return;
        }
        if (selectEndPoint == null) {
            selectEndPoint = new PointF(x, y);
        } else {
            selectEndPoint.set(x, y);
        }
    }

    /** 设置阅读页面是否可用 */
    public void setReadViewEnable(boolean isEnabled) {
        isReadViewEnabled = isEnabled;
    }

    @Override
    public boolean isTouchFinished() {
        return isTouchFinished;
    }

    @Override
    public void setSentences(ArrayList<DataObject.AthSentenceStruct> sentences, BookModeChecker isOk) {
        // An empty or null list leaves the current selection in place. The selection runs from the
        // start of the first sentence's first line to the end of the last sentence's last line,
        // and the copy menu is placed between those points.
        if (sentences == null || sentences.size() == 0) {
            return;
        }
        this.sentences = sentences;
        int sentenceCount = sentences.size();
        for (int i = 0; i < sentenceCount; i++) {
            if (i == 0) {
                DataObject.AthRectArea rectArea = sentences.get(i).lineRects.get(i);
                // 选区起点
                setStartPoint(rectArea.startX, rectArea.startY);
            }
            if (i == sentences.size() - 1) {
                ArrayList<DataObject.AthRectArea> lineRects = sentences.get(i).lineRects;
                DataObject.AthRectArea rectArea = lineRects.get(lineRects.size() - 1);
                // 选区终点
                setEndPoint(rectArea.endX, rectArea.endY);
            }
        }
        selectionHelper.showCopyMenu(selectStartPoint, selectEndPoint, isOk);
        postInvalidate();
    }

    @Override
    public void setLines(ArrayList<DataObject.AthLine> lines, BookModeChecker isOk) {

    }

    @Override
    public ScrollTask getFlingRunnable() {
        return flingTask;
    }

    /**
     * Steps the shared Scroller once per posted run and translates its position per mode:
     * horizontal moves for smooth turning, plain waiting for simulation, and vertical scroll
     * deltas for scroll mode. When the Scroller stops, finishScroll saves progress and ends the
     * turn.
     */
    public class ScrollTask implements Runnable {
        private static final int SCROLL_DURATION_MS = 350;
        private static final int SCROLL_DURATION_BASE_MS = 350;
        private static final int MIN_SCROLL_DURATION_MS = 200;
        private int lastScrollX;
        private int lastScrollY;

        private void cancelCallbacks() {
            removeCallbacks(this);
        }

        /**
         * 重新running
         */
        public void restartScroll() {
            cancelCallbacks();
            post(this);
        }

        /**
         * 滚动到下一页
         */
        public void scrollNext(final int distanceX) {
            startScroll(distanceX, SCROLL_DURATION_MS);
        }

        /**
         * 滚动到上一页
         */
        public void scrollPrevious(final int distanceX) {
            startScroll(distanceX, SCROLL_DURATION_MS);
        }

        /**
         * Duration grows with distance but never drops below 200 ms. Width 1080: a distance of 540
         * gives 175, raised to 200, and 1080 gives 350. The Scroller runs x from 0 to -distanceX.
         * A zero distance does nothing.
         */
        public void startScroll(final int distanceX, final int newScrollDuration) {
            if (distanceX != 0) {
                cancelCallbacks();
                final int duration = Math.max(MIN_SCROLL_DURATION_MS, Math.abs(distanceX) * newScrollDuration / mWidth);
                lastScrollX = 0;
                mScroller.startScroll(0, 0, -distanceX, 0, duration);
                post(this);
            }
        }

        /***
         * 惯性效果
         */
        public void startFling(final int velocityY) {
            // Speeds of 500 px/s or less start no fling, but the task is still posted so it
            // finishes and cleans up. Faster flings are capped at 8 screen heights per second,
            // keeping their sign; mHeight 1920 gives a cap of 15360.
            cancelCallbacks();
            lastScrollY = 0;
            if (Math.abs(velocityY) > 500) {
                final int vy = Math.abs(velocityY) > 8 * mHeight ? 8 * mHeight * (velocityY < 0 ? -1 : 1) : velocityY;
                mScroller.fling(0, (int) lastY, 0, vy, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            }
            post(this);
        }

        /**
         * Outside scroll mode and smooth auto turning, progress is saved and the current bitmap
         * refreshed. Simulation auto turning restarts its offset and stops on a last, free or
         * paying chapter after stepping back a page. A rolled-back turn ends the cancel state.
         */
        private void finishScroll() {
            mScroller.forceFinished(true);
            if (pageTurningMode != PageTurningMode.MODE_SCROLL && !(isAutoScrolling && AutoPageTurningMode.AUTO_MODE_SMOOTH == autoPageTurningMode)) {
                mReaderModel.saveProgress();
                currentBitmap = mReaderModel.getCurrentPageBitmap();
            }
            refreshReaderIfNeeded();
            // 针对自动滚动模式
            if (!isTouchCancelled) {
                if (isAutoScrolling && autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SIMULATION) {
                    autoScrollOffset = 1;
                    // 翻到最后一页时停止自动翻页
                    if (mReaderModel.isLastChapter() || mReaderModel.isFreeChapter() || mReaderModel.isPaying()) {
                        mReaderModel.prevPage();
                        stopAutoTurn();
                    }
                }
            }
            // 是否是回退
            if (isRollBack && isTouchCancelled) {
                isTouchCancelled = false;
            }
            resetAnimation();

        }

        // 滚动完毕刷新页面
        private void refreshReaderIfNeeded() {
            // The flag is one-shot. The chapter is refreshed on the UI thread, and only while the
            // activity is still running.
            if (refreshAfterAnimation) {
                refreshAfterAnimation = false;
                CommonUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mContext instanceof Activity) {
                            if (!((Activity) mContext).isFinishing()) {
                                mReaderModel.refreshChapter();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void run() {
            if (pageTurningMode == PageTurningMode.MODE_SMOOTH) {
                final Scroller scroller = mScroller;
                final boolean more = scroller.computeScrollOffset();
                final int x = scroller.getCurrX();
                // The Scroller x moves from 0 toward -distance, so each step adds the change to
                // moveX. A distance of 300 with x at -40 after the first frame adds 40.
                final int diff = lastScrollX - x;
                if (diff != 0) {
                    moveX += diff;
                    postInvalidate();
                }
                if (more) {
                    lastScrollX = x;
                    postOnAnimation(this);
                } else {
                    finishScroll();
                }
            } else if (pageTurningMode == PageTurningMode.MODE_SIMULATION) {
                if (mScroller.computeScrollOffset()) {
                    post(this);
                } else {
                    finishScroll();
                }
            } else if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
                if (mScroller.computeScrollOffset()) {
                    final int currY = mScroller.getCurrY();
                    // The first frame of a fling only records the start position, so no jump is
                    // applied. After that dy is the change since the previous frame, clamped to
                    // just under one page height.
                    final int newScrollY = lastScrollY == 0 || mReaderModel.isBookmarked() ? 0 : (currY - lastScrollY);
                    lastScrollY = currY;
                    dy = newScrollY;
                    // 限制单次滚动距离不超过一页
                    if (dy > pageContentHeight) {
                        dy = pageContentHeight - 1;
                    } else if (dy < -pageContentHeight) {
                        dy = -(pageContentHeight - 1);
                    }
                    // 获取移动方向
                    direction = dy < 0 ? DIRECTION_NEXT : DIRECTION_PREV;
                    direction = dy == 0 ? DIRECTION_CENTER : direction;
                    updateScrollOffset(length, dy);
                    if (direction != DIRECTION_NEXT && mReaderModel.isReachedStart(length + dy)) {
                        resetScrollState();
                        mScroller.abortAnimation();
                    } else if (direction != DIRECTION_PREV && mReaderModel.isReachedEnd(length + dy)) {
                        resetScrollState();
                        mScroller.abortAnimation();
                    } else {
                        length += dy;
                    }
                    postInvalidate();
                    post(this);
                } else {
                    // In scroll mode a pending turn only clears here, once the fling is over, so
                    // onTouchEvent blocks new touches until then.
                    pendingTurn = false;
                    finishScroll();
                }
            }
        }
    }

    @Override
    public void setComputeScroll(boolean enable) {
    }

    @Override
    public int getNotifactionBarHeight() {
        return notificationBarHeight;
    }

    @Override
    public void setOffset(float offset) {
        scrollOffsetBase = offset;
    }

    @Override
    public float getOffset() {
        return scrollOffsetBase;
    }

    @Override
    public VelocityTracker getVelocityTracker() {
        return mVelocityTracker;
    }

    @Override
    public OnReadViewEventListener getonReadViewEventListener() {
        return listener;
    }

    @Override
    public void setRate(final int rate) {

    }

    @Override
    public boolean isBuyPage() {
        return mReaderModel.isFirstPage() || mReaderModel.isReadingMode() || mReaderModel.isFirstChapter();
    }

    @Override
    public float getScrollOffset() {
        return autoScrollOffset;
    }

    @Override
    public Runnable getautoScrollRunnable() {
        return autoScrollTask;
    }

    /**
     * Each step recomputes lastSpeed right away, so a running auto scroll changes pace on its next
     * tick.
     */
    public int gainSpeed() {
        if (speed < SPEED_MAX) {
            speed++;
            lastSpeed = getLastSpeed();
        }
        return speed;
    }

    public int reduceSpeed() {
        if (speed > SPEED_MIN) {
            speed--;
            lastSpeed = getLastSpeed();
        }
        return speed;
    }

    public int getCurSpeed() {
        return speed;
    }

    @Override
    public ReadSettings.SettingsData getSettingsData() {
        return mReaderModel != null ? mReaderModel.getSettingsData() : null;
    }

    /**
     * Acts only if the finger has not moved. In scroll mode it shows the long-press tip once and
     * turns the setting off. In page modes it enters copy mode with a 5 px starting selection at
     * the down point, which ACTION_MOVE then extends.
     */
    class LongPressTask implements Runnable {

        @Override
        public void run() {
            try {
                if ((direction == DIRECTION_CENTER || direction == DIRECTION_PREV || direction == DIRECTION_NEXT) && !hasMoved) {
                    if (ReadView.this.pageTurningMode == PageTurningMode.MODE_SCROLL) {
                        if (ReadSettings.getInstance(mContext).isShowScrollLongPressTip()) {
                            listener.onInLongClickMove();
                            ReadSettings.getInstance(mContext).setShowScrollLongPressTip(false);
                        }
                    } else {
                        direction = DIRECTION_LONG_PRESS;
                        if (listener != null) {
                            isCopyMode = true;
                            updateHighlightPaint();
                            listener.onInLongClickMove(downX, downY, downX + 5, downY);
                            if (longPressPoint == null) {
                                longPressPoint = new PointF(downX, downY);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
