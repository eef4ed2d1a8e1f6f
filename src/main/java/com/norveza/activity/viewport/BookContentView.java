/*
 * Renders a reader page on a View and turns it in one of three modes: a horizontal slide of two
 * bitmaps, a Bezier page curl with gradient shadows, or vertical scrolling reported to a listener.
 * onTouchEvent sorts each gesture into a tap, a drag toward the previous or next page, a scroll or
 * a long press, and stores the result in mState. It asks the PageListener whether a flip may
 * start. On release it starts either the PageScroller runnable (slide) or the android Scroller
 * mScroller (curl, scroll). Their positions reach mLastX or mTouchPoint through run() and
 * computeScroll(), and onDraw paints from that shared state. In curl mode calcCurlPoints and
 * drawPageBitmap must run first, because the other curl helpers read the points and mPagePath they
 * leave behind. A long press switches to text selection, shown in a lazily built PopupWindow with
 * drag handles, a magnifier and a copy bar.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Scroller;

import com.norveza.common.ReaderConstants;
import com.norveza.common.ThemeUtil;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;
import com.norveza.reader.DisplayHelper;
import com.norveza.statistics.PageStatistics;

import java.lang.reflect.Method;

public class BookContentView extends View {
    /** 滑动 */
    public static final int STATE_SCROLL_UP   = 0x01;
    /**
     * mState takes one of these two values in MODE_SCROLL once a drag passes the touch slop:
     * STATE_SCROLL_DOWN when the finger moved down since the last event, STATE_SCROLL_UP
     * otherwise.
     */
    public static final int STATE_SCROLL_DOWN = 0x02;
    public static final int STATE_FLIP_BACK = 0x03;
    public static final int STATE_FLIP_FORWARD = 0x04;
    public static final int STATE_IGNORE = 0x05;
    /** 长按 */
    public static final int STATE_LONG_PRESS = 0x06;
    /**
     * mState mixes these values with PageListener's. 0 here equals PageListener.STATE_NONE and 6
     * equals PageListener.STATE_LONG_PRESS, so either name matches those states.
     */
    public static final int STATE_IDLE = 0x00;

    /**
     * Values for mAnimationMode, set through setAnimationMode. MODE_NONE slides whole bitmaps
     * through PageScroller, MODE_CURL draws a folding corner driven by mScroller, and MODE_SCROLL
     * passes vertical distances to the listener and draws only mNextBitmap.
     */
    public static final int MODE_NONE   = 0x00;
    public static final int MODE_CURL = 0x01;
    public static final int MODE_SCROLL = 0x02;

    /**
     * Drives slide-mode animations on the UI thread by reposting itself with View.post. Each frame
     * turns the Scroller's change in X into a change of mLastX, which drawBackground and
     * drawBackPage turn into bitmap offsets. In curl mode it only keeps advancing mScroller until
     * that finishes. The end is reported through onAnimationEnd in both modes.
     */
    public class PageScroller implements Runnable {
        /**
         * MIN_DURATION is the floor and DEFAULT_DURATION the scale for the time computed in
         * scrollBy. With both at 200, any distance up to mWidth takes 200 ms and a distance of 2 *
         * mWidth takes 400 ms.
         */
        private static final int MIN_DURATION     = 200;
        private static final int DEFAULT_DURATION = 200;
        private static final int FAST_DURATION    = 200;

        /**
         * Scroller X seen on the previous frame; run() subtracts the current X from it to get the
         * step added to mLastX.
         */
        private int             mLastScrollX;
        private Scroller        mFlingScroller;

        /**
         * The decelerating interpolator makes a slide start fast and ease out near its end.
         */
        public PageScroller() {
            mFlingScroller = new Scroller(BookContentView.this.getContext(), new DecelerateInterpolator());
        }

        /**
         * Removing before each post keeps at most one copy of this runnable queued, so one frame
         * is not stepped twice.
         */
        private void removeRunnable() {
            BookContentView.this.removeCallbacks(this);
        }

        public void restart() {
            postRunner();
        }

        public void scrollBy(int dx) {
            scrollBy(dx, DEFAULT_DURATION);
        }

        /**
         * Starts a slide that moves mLastX by dx in total. The Scroller runs from 0 to -dx, and
         * run() adds lastX - currX on each frame, so the steps add up to dx. A zero dx starts
         * nothing and sends no onAnimationEnd. With mWidth 1080, dx -1080 at duration 200 gives
         * max(200, 1080*200/1080) = 200 ms, and dx 540 gives 100, which is raised to 200.
         */
        public void scrollBy(int dx, int duration) {
            if (dx == 0) {
                return;
            }
            removeRunnable();
            int startX = 0;
            mLastScrollX = startX;
            // A width still at 0 is refilled from the screen width before it becomes the divisor
            // of the duration formula.
            if (mWidth == 0) {

                mScreenWidth = SignUtil.getScreenWidth();
                mWidth = mScreenWidth - mSideMargin;
            }
            duration = Math.max(MIN_DURATION, (Math.abs(dx) * duration) / mWidth);
            mFlingScroller.startScroll(startX, 0, -dx, 0, duration);
            BookContentView.this.post(this);
        }

        /**
         * Ends the Scroller at once and tells the listener the animation is over. run() calls it
         * when the Scroller reports no more movement.
         */
        public void stopScroller(boolean finish) {
            mFlingScroller.forceFinished(true);
            if (mListener != null) {
                mListener.onAnimationEnd();
            }
        }

        /**
         * Queues a fresh frame. Curl flips call it through resetScroller so that run() keeps
         * stepping mScroller while the curl plays.
         */
        public void postRunner() {
            removeRunnable();
            BookContentView.this.post(this);
        }

        public void scrollBackBy(int dx) {
            scrollBy(dx, DEFAULT_DURATION);
        }

        /**
         * turnToPrevPage, turnToNextPage and ACTION_DOWN check this together with
         * mScroller.isFinished() to refuse a new flip or gesture while an animation is still
         * running.
         */
        public boolean isScrollFinished() {
            return mFlingScroller.isFinished();
        }

        /**
         * In slide mode each frame turns the X step into an mLastX change and redraws only when
         * the step is nonzero. Reposting continues while computeScrollOffset() reports motion, and
         * after that stopScroller fires onAnimationEnd. In curl mode only mScroller is advanced
         * here, and computeScroll copies its position into mTouchPoint. MODE_SCROLL does nothing
         * here and does not repost.
         */
        @Override
        public void run() {
            if (mAnimationMode == MODE_NONE) {
                Scroller scroller = mFlingScroller;
                boolean more = scroller.computeScrollOffset();
                int x = scroller.getCurrX();
                int diff = mLastScrollX - x;
                if (diff != 0) {
                    mLastX += diff;
                    postInvalidate();
                }

                if (more) {
                    mLastScrollX = x;
                    BookContentView.this.post(this);
                } else {
                    stopScroller(true);
                    Log.e("mine", "");
                }
            } else if (mAnimationMode == MODE_CURL) {
                boolean more = mScroller.computeScrollOffset();
                if (more) {
                    BookContentView.this.post(this);
                }else {
                    stopScroller(true);
                    Log.e("mine", "");
                }
            }
        }
    }

    /**
     * Callbacks the host implements; the view calls them during touch handling, layout and
     * animation. Its int constants share the mState field with the view's own STATE_ values.
     */
    public interface PageListener {

        public enum TouchZone {
            MENU, PREV_PAGE, NEXT_PAGE
        }

        int STATE_NONE       = 0;
        int STATE_PREV       = 1;
        int STATE_NEXT       = 2;
        /**
         * In this view STATE_HORIZONTAL marks a turn to the next page (a drag to the left,
         * turnToNextPage) and STATE_VERTICAL a turn to the previous page (a drag to the right,
         * turnToPrevPage).
         */
        int STATE_HORIZONTAL = 3;
        int STATE_VERTICAL   = 4;
        int STATE_CANCELLED  = 5;
        int STATE_LONG_PRESS = 6;
        int STATE_DRAG = 7;
        int STATE_PAGE_CHANGE = 8;

        void onScroll(float dy);

        void onScrollRelative(float dx, float dy);

        /** Called after the view size has changed */
        void onLayoutChanged();

        void onPageChanged(int index);

        void onAnimationStart();

        /** Called when scrolling is finished */
        void onAnimationEnd();

        /**
         * Receives the two selection ends. The fifth argument is 0 from long-press drags, handle
         * drags and the left copy-bar button, and 1 from the right copy-bar button and the
         * optional copy button.
         */
        void onSelectionChange(float startX, float startY, float x, float y, int totalParagraph, float currentY, float downY);

        /**
         * Called on release in slide and curl modes with the final state, and with true when that
         * state differs from the latest drag direction.
         */
        void onPageFlip(int direction, boolean directionChanged);

        /** Returns true when a flip in the given direction has to be refused. */
        boolean isFlipBlocked(int direction);

        /** Maps a tapped zone to the resulting state */
        int onTouchZone(TouchZone zone);

        /** Distance used by a single scroll step in scroll mode */
        int getPageWidthOrHeight();
    }

    private static final String TAG           = "BookContentView";
    private static final int    ZONE_COLUMNS  = 3;
    private static final int    ZONE_ROWS     = 3;
    /**
     * Width in pixels of the strips drawn along the curl's folded edges in drawFoldShadow; it also
     * scales the offset point computed there.
     */
    private static final int    SHADOW_AREA_WIDTH = 20;
    /**
     * Coordinates of the latest ACTION_DOWN; a long-press selection keeps this point as its fixed
     * end.
     */
    float                       mDownX;
    float                       mDownY;
    /**
     * Gesture start. It is reset to the current finger position once a drag passes the touch slop,
     * so slide offsets count from that point and not from the down event.
     */
    float                       mStartX;
    float                       mStartY;
    /**
     * Last finger X. In slide mode PageScroller keeps moving it after release, and drawBackground
     * and drawBackPage compute the page offset from mLastX - mStartX.
     */
    float                       mLastX;
    /**
     * Holds the last finger Y during touches and the last Scroller Y during scroll animations, so
     * each onScroll call sends only the change since the previous call.
     */
    float                       mLastScrollY;
    float                       mPrevX;
    float                       mPrevY;
    PageListener                mListener;
    /**
     * The platform's scaled touch slop; a drag must move this far from mStartX or mStartY before a
     * direction is chosen.
     */
    int                         mTouchSlop;
    /**
     * Current gesture or flip state, taken from this class's STATE_ values or PageListener's;
     * onDraw picks its layering from it.
     */
    private int                 mState;
    /**
     * True from an accepted down until release; clearing it makes the rest of the gesture ignored.
     */
    private boolean             mPressed;
    private boolean             mTapToTurn;
    private boolean             mTouchEnabled;
    private boolean             mLongPressEnabled    = true;
    private boolean             mPageTurned;
    /**
     * Distance from the curl tip to the corner, set in calcCurlPoints. drawBackFold uses a quarter
     * of it as the width of the back shadow.
     */
    private float               mTouchDistance;
    /**
     * Direction of the latest drag movement. On release it is compared with mState to tell a
     * completed flip from one that was dragged back.
     */
    private volatile int        mTouchDirection;
    private int                 mPaperColor;
    private Scroller            mScroller;
    public PageScroller         mAnimationRunner     = new PageScroller();
    private VelocityTracker     mVelocityTracker;
    /**
     * Set when a slide release goes against the drag direction. drawBackground and drawBackPage
     * then switch offset formulas for the reversed slide. ACTION_DOWN clears it.
     */
    private volatile boolean    mFlipInProgress;
    /**
     * Set when a scroll step is started so that computeScroll sends any remaining distance once
     * the Scroller stops.
     */
    private boolean             mScrollPending;
    /**
     * Page width used by the drawing and animation math: the screen or view width minus
     * mSideMargin.
     */
    public int                  mWidth               = 0;
    public int                  mHeight;
    /**
     * mHeight - mEpsilon is a marker Y. A touch point exactly there makes the curl draw as a
     * straight vertical fold, and the drawing code tests it with ==, so the Y must be assigned
     * exactly that expression.
     */
    private final float         mEpsilon             = 0.01f;
    private Bitmap              mCurrentBitmap       = null;
    private Bitmap              mNextBitmap          = null;
    private float               mLastDrawOffset      = 0;
    /**
     * Subtracted from every width computation; init sets it to 0.
     */
    private int                 mSideMargin          = 10;
    private float               mDensity;
    private int                 mStatusBarHeight;
    private int                 mAnimationMode;
    private long                mLastTouchTime;
    /**
     * Drawn over the pages when the view is idle or in long-press mode; setPicture replaces it.
     */
    private Picture             mPicture             = new Picture();
    private Activity            mActivity;
    private Runnable            mLongPressRunnable;
    /**
     * Counts ended touches. A LongPressThread fires only if the count still equals the value it
     * was started with, so lifting the finger within 500 ms cancels it.
     */
    private int                 mTouchCount          = 0;
    /**
     * Becomes true once the finger is more than 20 px from the down point in X or Y. At that
     * moment the posted long-press callback is removed.
     */
    private boolean             mMoved;
    private int                 mShadowWidth;
    public int                  mScreenHeight;
    public int                  mScreenWidth;
    /**
     * Makes drawBackground draw while idle. refreshSize sets it and the next accepted down clears
     * it.
     */
    private boolean             mRefreshNeeded       = false;
    private int[]               mShadowColors;
    private GradientDrawable    mShadowDrawable;
    private Paint               mPaint;
    private Path                mCurlPath;
    private Path                mPagePath;
    /**
     * True when the curl folds toward the top right corner, false for the bottom right; chosen by
     * updateCorner.
     */
    private boolean             mCornerAtTop;
    private float               mMidX;
    private float               mMidY;
    /**
     * The curl corner, either (mWidth, 0) or (mWidth, mHeight).
     */
    private int                 mCornerX;
    private int                 mCornerY;
    /**
     * Finger position, or animated position of the curl tip, clamped into the page. computeScroll
     * overwrites it while a curl animates.
     */
    private PointF              mTouchPoint          = new PointF();
    /**
     * Curl geometry filled by calcCurlPoints. The control points sit where the fold line crosses
     * the corner's horizontal edge and the right edge. Start and end are pushed further from the
     * corner, the points are where the tip's edges meet the start–end line, and the vertices are
     * curve midpoints.
     */
    private PointF              mBezierStart         = new PointF();
    private PointF              mBezierControl1      = new PointF();
    private PointF              mBezierVertex1       = new PointF();
    private PointF              mBezierPoint1        = new PointF();
    private PointF              mBezierEnd           = new PointF();
    private PointF              mBezierControl2      = new PointF();
    private PointF              mBezierVertex2       = new PointF();
    private PointF              mBezierPoint2        = new PointF();
    /**
     * Values for a 3x3 Matrix. drawFrontFold fills slots 0, 1, 3 and 4 with a reflection, and slot
     * 8 stays 1 so the matrix remains affine.
     */
    private float[]             mColorMatrixValues   = { 0, 0, 0, 0, 0, 0, 0, 0, 1 };
    private GradientDrawable    mBackFoldShadow;
    private GradientDrawable    mBackFoldShadowReverse;
    private GradientDrawable    mFrontFoldShadow;
    private GradientDrawable    mFrontFoldShadowReverse;
    private GradientDrawable    mBottomEdgeShadow;
    private GradientDrawable    mTopEdgeShadow;
    private GradientDrawable    mCornerShadow;
    private GradientDrawable    mCornerShadowReverse;
    private ColorMatrixColorFilter mShadowColorFilter;
    /**
     * Length of the page diagonal. Shadow strips are drawn this long so they still reach across
     * the page after rotation.
     */
    private float               mDiagonal            = 0;
    /**
     * Fold angle in degrees. drawBackFold sets it, and drawFoldShadow and drawFrontFold reuse it
     * in the same frame.
     */
    private float               mDegrees;
    private Matrix              mShadowMatrix;

    private ColorMatrix         mColorMatrix         = null;

    /**
     * Set once the finger leaves the touch slop around the first down; before that, moves do not
     * trigger a redraw.
     */
    boolean                     mMoveFlag            = false;
    float                       mFirstDownX;
    float                       mFirstDownY;
    private PopupWindow         mCopyPopup;
    private LinearLayout        mCopyLayout;
    private Button              mCopyButtonLeft;
    private Button              mCopyButtonRight;

    /**
     * When false, releases return before any tap or flip handling.
     */
    private boolean             mPageTurnAllowed     = true;
    CataLogLayout               mCatalogLayout;

    /**
     * Builds the left-to-right gradient that drawShadow paints beside the sliding page.
     */
    private void applyShadowColors(int[] shadows) {
        mShadowColors = shadows;
        mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mShadowColors);
        mShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mShadowDrawable.setDither(true);
    }

    /** Switches to the copy mode if the finger stays down for 500 ms */
    private class LongPressThread extends Thread {

        /**
         * The mTouchCount value at the down that started this thread.
         */
        private long mDownTime = 0L;

        public LongPressThread(long downTime) {
            super();
            mDownTime = downTime;
        }

        /**
         * Runs off the UI thread. After the sleep it checks that no drag has set a state and no
         * release has happened since the down. It then switches to long press and posts
         * mLongPressRunnable so the listener is called on the UI thread. An interrupt during the
         * sleep is printed and nothing else happens.
         */
        @Override
        public void run() {
            try {
                Thread.sleep(500);
                if (mState == STATE_IDLE && mDownTime == mTouchCount) {
                    PageStatistics.onEvent("");

                    mState = STATE_LONG_PRESS;
                    mPressed = false;
                    post(mLongPressRunnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Position passed to showMagnifier while a long-press selection is dragged; created on first
     * use and then reused.
     */
    PointF mMagnifierPoint;

    /**
     * Splits the page into a 3x3 grid and numbers the cells row by row. With mWidth 1080 and
     * mHeight 1920 a cell is 360 by 640: (100, 1000) gives 0 + 3 = 3, PREV_PAGE; (500, 1000) gives
     * 4, MENU; (1000, 100) gives 2, NEXT_PAGE. Math.min keeps coordinates at or past the edge in
     * the last column or row. Both sizes must be at least 3, else the integer division by zero
     * throws ArithmeticException.
     */
    private PageListener.TouchZone getTouchZone(int x, int y) {
        int w = mWidth / 3;
        int h = mHeight / 3;

        int iX = Math.min(x / w, 2);
        int iY = Math.min(y / h, 2);
        switch (iX + 3 * iY) {
        case 0:
        case 1:
        case 3:
            return PageListener.TouchZone.PREV_PAGE;
        case 5:
        case 6:
        case 7:
        case 8:
            return PageListener.TouchZone.NEXT_PAGE;
        case 2:
            return PageListener.TouchZone.NEXT_PAGE;
        default:
            return PageListener.TouchZone.MENU;
        }
    }

    /**
     * Records a reversal of drag direction: a move to the right gives STATE_VERTICAL and a move to
     * the left STATE_HORIZONTAL. This happens only after a direction has been chosen, and an
     * unchanged X changes nothing.
     */
    private void updateDirection(float x) {
        if (x == mLastX) return;
        int mNewDirection = (x > mLastX) ? PageListener.STATE_VERTICAL : PageListener.STATE_HORIZONTAL;
        if (mTouchDirection != STATE_IDLE && mTouchDirection != mNewDirection) {
            mTouchDirection = mNewDirection;
        }
    }

    /**
     * Starts the release animation. In curl mode it sends the tip past the left edge (next page)
     * or past 2 * mWidth (previous page), and toward the corner's edge in Y. In scroll mode it
     * flings with the tracked Y velocity or starts a one-page step. Any other turnMode, such as
     * the -1 used by the curl paths, starts nothing in scroll mode.
     */
    private void startAutoScroll(int turnMode, boolean changeDirection) {
        int dx, dy;
        switch (mAnimationMode) {
        case MODE_CURL:
            int duration = 0;
            // For a forward curl whose tip is off the flat-fold marker, the tip moves to where the
            // control1–point1 and control2–point2 lines cross. This happens only if that point and
            // all four inputs lie on the page and neither the point nor the tip sits on the x = y
            // diagonal when rounded; otherwise the tip stays.
            if (mState == PageListener.STATE_HORIZONTAL && mTouchPoint.y != mHeight - mEpsilon) {
                PointF p = computeIntersection(mBezierControl1, mBezierPoint1, mBezierControl2, mBezierPoint2);
                if (p.x >= 0 && p.x <= mWidth && p.y >= 0 && p.y <= mHeight - mEpsilon && mBezierControl1.x >= 0
                        && mBezierControl1.y >= 0 && mBezierControl2.x >= 0 && mBezierControl2.y >= 0 && mBezierPoint1.x >= 0
                        && mBezierPoint1.y >= 0 && mBezierPoint2.x >= 0 && mBezierPoint2.y >= 0
                        && Math.round(p.x) != Math.round(p.y) && Math.round(mTouchPoint.x) != Math.round(mTouchPoint.y)) {
                    mTouchPoint.set(p);
                }
            }
            // Unless the release reversed the drag, the flip completes. With mWidth 1080, mHeight
            // 1920, a bottom corner and the tip at (800, 1500), a forward flip gets dx = -(1080 +
            // 800) = -1880, ending at x -1080, and dy = (int)(1920 - 1500 - 0.01) = 419.
            if (!changeDirection || mTouchDirection == mState) {
                if (mState == PageListener.STATE_HORIZONTAL) {
                    dx = -(int) (mWidth + mTouchPoint.x);
                } else {
                    dx = (int) (mWidth - mTouchPoint.x + mWidth);
                }
                if (mCornerY > 0) {
                    dy = (int) (mHeight - mTouchPoint.y - mEpsilon);
                } else {
                    dy = (int) (0 - mTouchPoint.y + mEpsilon);
                }
            } else {
                // The release went against the drag, so the tip is sent the other way, mState
                // takes the new direction, and Y goes exactly to the corner edge.
                if (mTouchDirection == PageListener.STATE_HORIZONTAL) {
                    dx = (int) -(mTouchPoint.x + mWidth);
                    dy = (int) (mCornerY - mTouchPoint.y);
                    mState = PageListener.STATE_HORIZONTAL;
                } else {
                    dx = (int) (2 * mWidth - mTouchPoint.x);
                    dy = (int) (mCornerY - mTouchPoint.y);
                    mState = PageListener.STATE_VERTICAL;
                }
            }
            // Forward curls (negative dx) take 400 ms and backward ones 600 ms.
            duration = (dx < 0) ? 400 : 600;
            mScroller.startScroll((int) mTouchPoint.x, (int) mTouchPoint.y, dx, dy, duration);
            break;
        case MODE_SCROLL:
            switch (turnMode) {
            // The Y velocity is only valid after mVelocityTracker.computeCurrentVelocity;
            // ACTION_UP calls it right before this.
            case STATE_IDLE: // fling
                mScroller.fling(0, 0, 0, (int) mVelocityTracker.getYVelocity(), Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE,
                        Integer.MAX_VALUE);
                break;
            // mLastScrollY is reset to 0 because onScroll receives Scroller positions relative to
            // it. mScrollPending makes computeScroll send any remainder once the Scroller stops.
            case STATE_SCROLL_UP:
                mScrollPending = true;
                if (mListener != null) {
                    mLastScrollY = 0;
                    mScroller.startScroll(0, 0, 0, mListener.getPageWidthOrHeight(), 0);
                }
                break;
            case STATE_SCROLL_DOWN:
                mScrollPending = true;
                if (mListener != null) {
                    mLastScrollY = 0;
                    mScroller.startScroll(0, 0, 0, -mListener.getPageWidthOrHeight(), 0);
                }
            }
            break;
        }
    }

    public BookContentView(Context context) {
        this(context, null, 0);
    }

    /**
     * Uses the platform textViewStyle attribute as the default style.
     */
    public BookContentView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BookContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The context must be an Activity, or this cast throws ClassCastException. It is assigned
        // before init() because init reads it.
        mActivity = (Activity) context;
        // Reports a selection that starts and ends at the down point, which opens selection mode
        // with nothing yet dragged.
        mLongPressRunnable = new Runnable() {

            @Override
            public void run() {
                if (mListener != null)
                    mListener.onSelectionChange(mDownX, mDownY, mDownX, mDownY, 0, mDownY, mDownX);
            }

        };
        init();
    }

    /**
     * Writes each line as y = a*x + b, with b = (x1*y2 - x2*y1) / (x1 - x2), and solves a1*x + b1
     * = a2*x + b2. For (0,0)–(2,2) and (0,2)–(2,0): a1 = 1, b1 = 0, a2 = -1, b2 = 2, giving (1,
     * 1). A vertical line gives an infinite slope, and parallel lines divide by zero, so the
     * result can be infinite or NaN; calcCurlPoints replaces NaN afterwards.
     */
    private PointF computeIntersection(PointF l1p1, PointF l1p2, PointF l2p1, PointF l2p2) {
        PointF crossPoint = new PointF();
        float a1 = (l1p2.y - l1p1.y) / (l1p2.x - l1p1.x);
        float b1 = (l1p1.x * l1p2.y - l1p2.x * l1p1.y) / (l1p1.x - l1p2.x);

        float a2 = (l2p2.y - l2p1.y) / (l2p2.x - l2p1.x);
        float b2 = (l2p1.x * l2p2.y - l2p2.x * l2p1.y) / (l2p1.x - l2p2.x);

        crossPoint.x = (b2 - b1) / (a1 - a2);
        crossPoint.y = a1 * crossPoint.x + b1;
        return crossPoint;
    }

    /** 画阴影 */
    private void drawShadow(Canvas canvas, float offset) {
        // Draws only while the page is partly off to the left: the rounded offset is negative and
        // the page is not fully gone. With mWidth 1080 and offset -300.4 the strip starts at 1080
        // - 300 - 1 = 779; an offset of -1080 or -0.3 draws nothing.
        if (Math.round(offset) < 0 && !(Math.floor(offset) <= -mWidth)) {
            int width = mWidth + (int) offset - 1;
            mShadowDrawable.setBounds(width, 0, width + mShadowWidth, mHeight);
            mShadowDrawable.draw(canvas);
        }
    }

    public void setPicture(Picture picture) {
        this.mPicture = picture;
    }

    /**
     * Draws one page with the curled area cut out. mPagePath is the region behind the fold: a
     * rectangle from the tip to the right edge for a flat fold, or the two Bezier edges through
     * the tip and the corner otherwise. The path is built here and reused by drawBackFold,
     * drawFoldShadow and drawFrontFold in the same frame.
     */
    private void drawPageBitmap(Canvas canvas, boolean backBitmap) {
        if (backBitmap ? (mNextBitmap != null) : (mCurrentBitmap != null)) {
            canvas.save();
            mPagePath.reset();
            if (mTouchPoint.y == mHeight - mEpsilon) {
                mPagePath.moveTo(mTouchPoint.x, 0);
                mPagePath.lineTo(mWidth, 0);
                mPagePath.lineTo(mWidth, mHeight);
                mPagePath.lineTo(mTouchPoint.x, mHeight);
            } else {
                mPagePath.moveTo(mBezierStart.x, mBezierStart.y);
                mPagePath.quadTo(mBezierControl1.x, mBezierControl1.y, mBezierPoint1.x, mBezierPoint1.y);
                mPagePath.lineTo(mTouchPoint.x, mTouchPoint.y);
                mPagePath.lineTo(mBezierPoint2.x, mBezierPoint2.y);
                mPagePath.quadTo(mBezierControl2.x, mBezierControl2.y, mBezierEnd.x, mBezierEnd.y);
                mPagePath.lineTo(mCornerX, mCornerY);
            }
            mPagePath.close();
            // XOR against the full clip keeps everything outside the path, so the page shows
            // everywhere except behind the fold.
            canvas.clipPath(mPagePath, Region.Op.XOR);
            if (backBitmap) {
                canvas.drawBitmap(mNextBitmap, 0, 0, null);
            } else {
                canvas.drawBitmap(mCurrentBitmap, 0, 0, null);
            }
            canvas.restore();
        }
    }

    /** Picks the page corner the curl starts from */
    private void updateCorner(float y) {
        // The curl always folds from the right edge. A touch in the top half, inclusive, picks the
        // top corner; with mHeight 1920, y 960 picks the top and y 961 the bottom.
        mCornerX = mWidth;
        if (y <= mHeight / 2.0f) {
            mCornerY = 0;
            mCornerAtTop = true;
        } else {
            mCornerY = mHeight;
            mCornerAtTop = false;
        }
    }

    // 画背景
    private void drawBackground(Canvas canvas) {
        // The current page is drawn only during a gesture or after refreshSize. A horizontal slide
        // moves it left by mLastX - mStartX, never to the right. For example, startX 900 and lastX
        // 600 give an offset of -300. A reversed release uses -mWidth + mLastX - mStartX instead,
        // and every other state draws it in place.
        if (mCurrentBitmap != null && (mState != STATE_IDLE || mRefreshNeeded)) {
            float offset;

            if (mState == PageListener.STATE_HORIZONTAL) {
                if (mFlipInProgress) {
                    offset = -mWidth + mLastX - mStartX;
                } else {
                    offset = Math.min(mLastX - mStartX, 0);
                }
            } else {
                offset = 0;
            }

            canvas.drawBitmap(mCurrentBitmap, offset, 0, null);
            drawShadow(canvas, offset);
            mLastDrawOffset = offset;
        }
    }

    private void drawBackFold(Canvas canvas, boolean backBitmap) {
        if (backBitmap ? (mNextBitmap != null) : (mCurrentBitmap != null)) {
            // Angle of the fold line from the corner, built from control1's X distance and
            // control2's Y distance. It rotates the shadow strips here and in the two helpers
            // drawn after this one.
            mDegrees = (float) Math.toDegrees(Math.atan2(mBezierControl1.x - mCornerX, mBezierControl2.y - mCornerY));
            GradientDrawable shadowDrawable;

            int startX, endX;
            // The back shadow is a strip a quarter of mTouchDistance wide at mBezierStart, lying
            // away from the corner. The reverse drawable flips the gradient for a bottom corner.
            if (mCornerAtTop) {
                shadowDrawable = mBackFoldShadow;
                startX = (int) mBezierStart.x;
                endX = (int) (mBezierStart.x + mTouchDistance / 4);
            } else {
                shadowDrawable = mBackFoldShadowReverse;
                startX = (int) (mBezierStart.x - mTouchDistance / 4);
                endX = (int) mBezierStart.x;
            }
            mCurlPath.reset();
            // For a flat fold the area is a rectangle from a line right of mBezierStart to the
            // right edge. With the corner at (1080, 1920) and the tip at (600, marker), start.x is
            // about 720, so endX = 721 + 121 / 3, about 761.
            if (mTouchPoint.y == mHeight - mEpsilon) {
                endX = (int) (mBezierStart.x + 1 + (mBezierStart.x + 1 - mTouchPoint.x) / 3);
                mCurlPath.moveTo(endX, 0);
                mCurlPath.lineTo(endX, mHeight);
                mCurlPath.lineTo(mWidth, mHeight);
                mCurlPath.lineTo(mWidth, 0);
            } else {
                mCurlPath.moveTo(mBezierStart.x, mBezierStart.y);
                mCurlPath.lineTo(mBezierVertex1.x, mBezierVertex1.y);
                mCurlPath.lineTo(mBezierVertex2.x, mBezierVertex2.y);
                mCurlPath.lineTo(mBezierEnd.x, mBezierEnd.y);
                mCurlPath.lineTo(mCornerX, mCornerY);
            }

            mCurlPath.close();

            // Clipping to mPagePath and then to mCurlPath limits drawing to the part of the fold
            // region that the curled page no longer covers.
            canvas.save();
            canvas.clipPath(mPagePath);
            canvas.clipPath(mCurlPath, Region.Op.INTERSECT);
            if (backBitmap) {
                canvas.drawBitmap(mNextBitmap, 0, 0, null);
            } else {
                canvas.drawBitmap(mCurrentBitmap, 0, 0, null);
            }

            // Rotating around mBezierStart lines the shadow strip up with the fold; mDiagonal is
            // its length so it spans the page at any angle.
            canvas.rotate(mDegrees, mBezierStart.x, mBezierStart.y);
            shadowDrawable.setBounds(startX, (int) mBezierStart.y, endX, (int) (mBezierStart.y + mDiagonal));
            shadowDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws the shadows cast by the curled flap onto the page beneath: one along the edge through
     * control1, and either one along the edge through control2 or, for a flat fold, a front-fold
     * strip. (x, y) lies SHADOW_AREA_WIDTH * sqrt(2) from the tip, so the clip region reaches past
     * the flap's outline.
     */
    private void drawFoldShadow(Canvas canvas) {
        double caculateAngle1;
        if (mCornerAtTop) {
            caculateAngle1 = Math.PI / 4 - Math.atan2(mBezierControl1.y - mTouchPoint.y, mTouchPoint.x - mBezierControl1.x);
        } else {
            caculateAngle1 = Math.PI / 4 - Math.atan2(mTouchPoint.y - mBezierControl1.y, mTouchPoint.x - mBezierControl1.x);
        }
        // When the atan2 term is 0 the angle is pi/4 and cos = sin = sqrt(2)/2, so d1 = d2 = 20
        // and the point sits 20 px right of the tip and 20 px toward the page's middle in Y.
        double d1 = SHADOW_AREA_WIDTH * Math.sqrt(2) * Math.cos(caculateAngle1);
        double d2 = SHADOW_AREA_WIDTH * Math.sqrt(2) * Math.sin(caculateAngle1);
        float x = (float) (mTouchPoint.x + d1);
        float y;
        if (mCornerAtTop) {
            y = (float) (mTouchPoint.y + d2);
        } else {
            y = (float) (mTouchPoint.y - d2);
        }
        mCurlPath.reset();
        mCurlPath.moveTo(x, y);
        mCurlPath.lineTo(mTouchPoint.x, mTouchPoint.y);
        // In a flat fold control1 and start can become infinite; they are replaced with the screen
        // width so the path stays drawable.
        if (mTouchPoint.y == mHeight - mEpsilon) {
            if (Float.isInfinite(mBezierControl1.x)) {
                mBezierControl1.x = mScreenWidth;
            }
            if (Float.isInfinite(mBezierStart.x)) {
                mBezierStart.x = mScreenWidth;
            }
        }
        mCurlPath.lineTo(mBezierControl1.x, mBezierControl1.y);
        mCurlPath.lineTo(mBezierStart.x, mBezierStart.y);
        mCurlPath.close();

        canvas.save();
        // XOR with mPagePath keeps the area outside the fold region, and the intersection keeps
        // only the thin band along the flap edge.
        canvas.clipPath(mPagePath, Region.Op.XOR);
        canvas.clipPath(mCurlPath, Region.Op.INTERSECT);
        int leftx;
        int rightx;
        GradientDrawable mCurrentPageShadow;

        if (mCornerAtTop) {
            leftx = (int) mBezierControl1.x;
            rightx = (int) mBezierControl1.x + SHADOW_AREA_WIDTH;
            mCurrentPageShadow = mCornerShadow;
        } else {
            leftx = (int) (mBezierControl1.x - SHADOW_AREA_WIDTH);
            rightx = (int) mBezierControl1.x + 1;
            mCurrentPageShadow = mCornerShadowReverse;
        }

        // Rotates the strip to the direction from control1 to the tip, so the gradient runs across
        // that edge of the flap.
        float degrees = (float) Math.toDegrees(Math.atan2(mTouchPoint.x - mBezierControl1.x, mBezierControl1.y - mTouchPoint.y));
        canvas.rotate(degrees, mBezierControl1.x, mBezierControl1.y);
        mCurrentPageShadow.setBounds(leftx, (int) (mBezierControl1.y - mDiagonal), rightx, (int) (mBezierControl1.y));
        mCurrentPageShadow.draw(canvas);
        canvas.restore();

        // A flat fold has no second edge, so a front-fold strip is moved toward the tip instead;
        // the other branch shades the edge through control2.
        if (mTouchPoint.y == mHeight - mEpsilon) {
            canvas.save();
            float t1 = Math.abs((mBezierStart.x + mBezierControl1.x) / 2 - mBezierControl1.x);
            float t2 = Math.abs((mBezierEnd.y + mBezierControl2.y) / 2 - mBezierControl2.y);
            float t = Math.min(t1, t2);
            canvas.rotate(mDegrees, mBezierStart.x, mBezierStart.y);
            int startX;
            int endX;
            if (mCornerAtTop) {

                startX = (int) (mBezierStart.x - 1);
                endX = (int) (mBezierStart.x + t + 1);
                mCurrentPageShadow = mFrontFoldShadow;
            } else {
                startX = (int) (mBezierStart.x - t - 1);
                endX = (int) (mBezierStart.x + 1);
                mCurrentPageShadow = mFrontFoldShadowReverse;
            }

            // The shift places the strip next to the tip; t is half the smaller of the
            // control-to-start and control-to-end distances.
            canvas.translate(endX - mTouchPoint.x + (endX - startX) - 2, 0);

            mCurrentPageShadow.setBounds(startX, (int) mBezierStart.y, endX, (int) (mBezierStart.y + mDiagonal));
            mCurrentPageShadow.draw(canvas);
            canvas.restore();
        } else {
            mCurlPath.reset();
            mCurlPath.moveTo(x, y);
            mCurlPath.lineTo(mTouchPoint.x, mTouchPoint.y);
            mCurlPath.lineTo(mBezierControl2.x, mBezierControl2.y);
            mCurlPath.lineTo(mBezierEnd.x, mBezierEnd.y);
            mCurlPath.close();

            canvas.save();
            canvas.clipPath(mPagePath, Region.Op.XOR);
            canvas.clipPath(mCurlPath, Region.Op.INTERSECT);

            int leftx2;
            int rightx2;
            GradientDrawable mCurrentPageShadow2;
            if (mCornerAtTop) {
                leftx2 = (int) mBezierControl2.y;
                rightx2 = (int) (mBezierControl2.y + SHADOW_AREA_WIDTH);
                mCurrentPageShadow2 = mTopEdgeShadow;
            } else {
                leftx2 = (int) (mBezierControl2.y - SHADOW_AREA_WIDTH);
                rightx2 = (int) (mBezierControl2.y + 1);
                mCurrentPageShadow2 = mBottomEdgeShadow;
            }
            float degrees2 = (float) Math.toDegrees(Math.atan2(mBezierControl2.y - mTouchPoint.y, mBezierControl2.x - mTouchPoint.x));
            canvas.rotate(degrees2, mBezierControl2.x, mBezierControl2.y);

            float temp;
            // When control2 is above the page its Y is shifted by mHeight before the distance is
            // taken. If the distance to the origin exceeds the diagonal, the strip is moved back
            // by that amount so it still reaches the visible page.
            if (mBezierControl2.y < 0)
                temp = mBezierControl2.y - mHeight;
            else
                temp = mBezierControl2.y;

            int hmg = (int) Math.hypot(mBezierControl2.x, temp);
            if (hmg > mDiagonal)
                mCurrentPageShadow2.setBounds((int) (mBezierControl2.x - SHADOW_AREA_WIDTH) - hmg, leftx2, (int) (mBezierControl2.x + mDiagonal)
                        - hmg, rightx2);
            else
                mCurrentPageShadow2.setBounds((int) (mBezierControl2.x - mDiagonal), leftx2, (int) (mBezierControl2.x), rightx2);

            mCurrentPageShadow2.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws mNextBitmap at the origin with no offset, clip or shadow.
     */
    private void drawNextPage(Canvas canvas) {
        if (mNextBitmap != null) {
            canvas.drawBitmap(mNextBitmap, 0, 0, null);
        }
    }

    /**
     * Builds the eight gradients used by the curl. Each pair runs from transparent to partly
     * opaque, or the reverse, in opposite directions for the top and bottom corners. Themes 7 and
     * 8 use the 0x1E1E1E-based colors and every other theme uses the 0x6E6E6E-based ones.
     */
    private void initShadows(int theme) {
        int[] mFolderShadowColors;
        int[] mBackShadowColors;
        int[] mFrontShadowColors;

        if (theme == 7 || theme == 8) {
            mFolderShadowColors = new int[] { 0x001E1E1E, 0xB01E1E1E };
            mBackShadowColors = new int[] { 0xFF242424, 0x00242424 };
            mFrontShadowColors = new int[] { 0x7A1E1E1E, 0x001E1E1E };
        } else {
            mFolderShadowColors = new int[] { 0x006E6E6E, 0xB06E6E6E };
            mBackShadowColors = new int[] { 0xFF6E6E6E, 0x006E6E6E };
            mFrontShadowColors = new int[] { 0x7A6E6E6E, 0x006E6E6E };
        }

        mFrontFoldShadowReverse = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, mFolderShadowColors);
        mFrontFoldShadowReverse.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mFrontFoldShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mFolderShadowColors);
        mFrontFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mBackFoldShadowReverse = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, mBackShadowColors);
        mBackFoldShadowReverse.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mBackFoldShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mBackShadowColors);
        mBackFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mCornerShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mFrontShadowColors);
        mCornerShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mCornerShadowReverse = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, mFrontShadowColors);
        mCornerShadowReverse.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mTopEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mFrontShadowColors);
        mTopEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mBottomEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, mFrontShadowColors);
        mBottomEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    }

    private void init() {
        // showMagnifier reads getDrawingCache(), which needs the drawing cache enabled.
        setDrawingCacheEnabled(true);
        // The listener returns true, so each pending draw goes ahead.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                return true;
            }
        });
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
        LogUtil.e("", "mTouchSlop=" + mTouchSlop);
        // With the margin at 0, mWidth starts as the full screen width until onSizeChanged or
        // refreshSize replaces it.
        mSideMargin = 0;
        mScreenWidth = SignUtil.getScreenWidth();
        mScreenHeight = SignUtil.getScreenHeight();
        mWidth = mScreenWidth - mSideMargin;
        mHeight = mScreenHeight;
        mDensity = SignUtil.getDensity(mActivity);
        applyShadowColors(ReaderConstants.PAGE_SHADOW_COLORS[ThemeUtil.getTheme(mActivity)]);
        mShadowWidth = getResources().getDimensionPixelSize(R.dimen.page_animation_slide_shandow_width);
        mVelocityTracker = VelocityTracker.obtain();
        mScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        initPaths();
        initShadows(ThemeUtil.getTheme(mActivity));
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        // Computed once from the initial size; later size changes do not update it.
        mDiagonal = (float) Math.hypot(mWidth, mHeight);
        // software layer, looked up by reflection
        try {
            Method setLayerType = View.class.getDeclaredMethod("setLayerType", int.class, Paint.class);
            if (setLayerType != null) {
                setLayerType.invoke(this, 1, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the reusable paths and the color filter that fades the mirrored back of the curled
     * page. Under ColorMatrix rules the first array maps each color channel to 0.55 * value + 80
     * and alpha to 0.15 * alpha, so 255 becomes about 220 and 0 becomes 80. The second array is
     * then loaded into mColorMatrix after the filter is built.
     */
    private void initPaths() {
        mPagePath = new Path();
        mCurlPath = new Path();
        mColorMatrix = new ColorMatrix();

        float[] mMatrixArray = { 0.55f, 0, 0, 0, 80.0f, 0, 0.55f, 0, 0, 80.0f, 0, 0, 0.55f, 0, 80.0f, 0, 0, 0, 0.15f, 0 };

        mColorMatrix.set(mMatrixArray);
        mShadowColorFilter = new ColorMatrixColorFilter(mColorMatrix);
        float[] mMatrixArray2 = { 0.65f, 0, 0, 0, 90.0f, 0, 0.65f, 0, 0, 90.0f, 0, 0, 0.65f, 0, 90.0f, 0, 0, 0, 0.25f, 0 };
        mColorMatrix.set(mMatrixArray2);
        mShadowMatrix = new Matrix();
    }

    /**
     * Derives the curl from the tip and corner. The midpoint's perpendicular bisector meets the
     * corner's horizontal edge at control1 and the right edge at control2. Start and end lie half
     * the corner distance beyond them. With the corner at (1080, 1920) and the tip at (880, 1720):
     * mid (980, 1820), control1.x = 980 - 100² / 100 = 880, control2.y = 1720, start.x = 880 - 200
     * / 2 = 780, end.y = 1720 - 200 / 2 = 1620, and mTouchDistance is about 282.8.
     */
    private void calcCurlPoints() {
        mMidX = (mTouchPoint.x + mCornerX) / 2;
        mMidY = (mTouchPoint.y + mCornerY) / 2;
        mBezierControl1.x = mMidX - (mCornerY - mMidY) * (mCornerY - mMidY) / (mCornerX - mMidX);
        mBezierControl1.y = mCornerY;
        mBezierControl2.x = mCornerX;
        mBezierControl2.y = mMidY - (mCornerX - mMidX) * (mCornerX - mMidX) / (mCornerY - mMidY);
        mBezierStart.x = mBezierControl1.x - (mCornerX - mBezierControl1.x) / 2;
        mBezierStart.y = mCornerY;

        // When start would fall outside the page while the tip is inside, the tip is pulled toward
        // the corner. Both of its distances shrink by the same ratio, mWidth / start.x, and the
        // points are computed again, so the fold stays within the page width.
        if (mTouchPoint.x > 0 && mTouchPoint.x < mWidth) {
            if (mBezierStart.x < 0 || mBezierStart.x > mWidth) {
                if (mBezierStart.x < 0) mBezierStart.x = mWidth - mBezierStart.x;

                float f1 = Math.abs(mCornerX - mTouchPoint.x);
                float f2 = mWidth * f1 / mBezierStart.x;
                mTouchPoint.x = Math.abs(mCornerX - f2);

                float f3 = Math.abs(mCornerX - mTouchPoint.x) * Math.abs(mCornerY - mTouchPoint.y) / f1;
                mTouchPoint.y = Math.abs(mCornerY - f3);

                mMidX = (mTouchPoint.x + mCornerX) / 2;
                mMidY = (mTouchPoint.y + mCornerY) / 2;

                mBezierControl1.x = mMidX - (mCornerY - mMidY) * (mCornerY - mMidY) / (mCornerX - mMidX);
                mBezierControl1.y = mCornerY;
                mBezierControl2.x = mCornerX;
                mBezierControl2.y = mMidY - (mCornerX - mMidX) * (mCornerX - mMidX) / (mCornerY - mMidY);
                mBezierStart.x = mBezierControl1.x - (mCornerX - mBezierControl1.x) / 2;
            }
        }
        mBezierEnd.x = mCornerX;
        mBezierEnd.y = mBezierControl2.y - (mCornerY - mBezierControl2.y) / 2;
        mTouchDistance = (float) Math.hypot((mTouchPoint.x - mCornerX), mTouchPoint.y - mCornerY);
        // point1 and point2 are where the tip's two edges (tip to control1, tip to control2) cross
        // the start–end line, giving the ends of the curved edges.
        mBezierPoint1 = computeIntersection(mTouchPoint, mBezierControl1, mBezierStart, mBezierEnd);
        mBezierPoint2 = computeIntersection(mTouchPoint, mBezierControl2, mBezierStart, mBezierEnd);
        // Float.compare(NaN, v) is 0 only when v is NaN. Each NaN from a degenerate intersection
        // is replaced with Float.MAX_VALUE so later arithmetic and paths get a finite number.
        if (Float.compare(Float.NaN, mBezierPoint1.x) == 0) {
            mBezierPoint1.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierPoint1.y) == 0) {
            mBezierPoint1.y = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierPoint2.x) == 0) {
            mBezierPoint2.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierPoint2.y) == 0) {
            mBezierPoint2.y = Float.MAX_VALUE;
        }

        // (P0 + 2*P1 + P2) / 4 is the point at t = 0.5 on a quadratic Bezier, so each vertex is
        // the middle of a curved fold edge.
        mBezierVertex1.x = (mBezierStart.x + 2 * mBezierControl1.x + mBezierPoint1.x) / 4;
        mBezierVertex1.y = (2 * mBezierControl1.y + mBezierStart.y + mBezierPoint1.y) / 4;
        mBezierVertex2.x = (mBezierEnd.x + 2 * mBezierControl2.x + mBezierPoint2.x) / 4;
        mBezierVertex2.y = (2 * mBezierControl2.y + mBezierEnd.y + mBezierPoint2.y) / 4;
        if (Float.compare(Float.NaN, mBezierVertex1.x) == 0) {
            mBezierVertex1.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierVertex1.y) == 0) {
            mBezierVertex1.y = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierVertex2.x) == 0) {
            mBezierVertex2.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierVertex2.y) == 0) {
            mBezierVertex2.y = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mMidX) == 0) {
            mMidX = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mMidY) == 0) {
            mMidY = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierControl1.x) == 0) {
            mBezierControl1.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierControl1.y) == 0) {
            mBezierControl1.y = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierControl2.x) == 0) {
            mBezierControl2.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierControl2.y) == 0) {
            mBezierControl2.y = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierStart.x) == 0) {
            mBezierStart.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierStart.y) == 0) {
            mBezierStart.y = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierEnd.x) == 0) {
            mBezierEnd.x = Float.MAX_VALUE;
        }
        if (Float.compare(Float.NaN, mBezierEnd.y) == 0) {
            mBezierEnd.y = Float.MAX_VALUE;
        }
    }

    public int getPageWidth() {
        return mWidth;
    }

    /**
     * Rebuilds only the curl gradients; the slide shadow set through applyShadowColors is left as
     * it is.
     */
    public void setNightMode(int theme) {
        initShadows(theme);
    }

    /**
     * The first bitmap is the page being turned away and the second the one that appears. Drawing
     * reads both fields on every frame, so they must stay valid while shown.
     */
    public void setBitmaps(Bitmap aBitmap, Bitmap bBitmap) {
        mCurrentBitmap = aBitmap;
        mNextBitmap = bBitmap;
    }

    /**
     * Draws the second page. During a backward slide it enters from the left at offset -mWidth +
     * mLastX - mStartX, with a shadow at its right edge. For example, startX 100, lastX 500 and
     * width 1080 give -680, with the shadow at x 399. In other states it lies at 0 under the
     * current page.
     */
    public void drawBackPage(Canvas canvas) {
        if (mNextBitmap != null) {
            float offset;

            if (mState == PageListener.STATE_VERTICAL) {
                if (mFlipInProgress)
                    offset = Math.min(mLastX - mStartX, 0);
                else
                    offset = -mWidth + mLastX - mStartX;
                drawShadow(canvas, offset);
            } else {
                offset = 0;
            }

            canvas.drawBitmap(mNextBitmap, offset, 0, null);
        }
    }

    /**
     * Draws the back of the curled flap: the page mirrored across the fold line, faded through
     * mShadowColorFilter and clipped to the flap's outline, with a gradient strip along the fold.
     */
    private void drawFrontFold(Canvas canvas, boolean backBitmap) {
        if (backBitmap ? (mNextBitmap != null) : (mCurrentBitmap != null)) {
            GradientDrawable shadowDrawable;
            int startX, endX;
            // t is half the smaller of the control1-to-start and control2-to-end distances; it
            // sets the width of the fold strip.
            float t1 = Math.abs((mBezierStart.x + mBezierControl1.x) / 2 - mBezierControl1.x);
            float t2 = Math.abs((mBezierEnd.y + mBezierControl2.y) / 2 - mBezierControl2.y);
            float t = Math.min(t1, t2);

            if (mCornerAtTop) {
                startX = (int) (mBezierStart.x - 1);
                endX = (int) (mBezierStart.x + t + 1);
                shadowDrawable = mFrontFoldShadow;
            } else {
                startX = (int) (mBezierStart.x - t - 1);
                endX = (int) (mBezierStart.x + 1);
                shadowDrawable = mFrontFoldShadowReverse;
            }
            mCurlPath.reset();

            // For a flat fold the flap is the rectangle from the tip to endX. In the drawBackFold
            // example, with the tip at 600 and start near 720, it spans about 600 to 761.
            if (mTouchPoint.y == mHeight - mEpsilon) {
                mCurlPath.moveTo(mTouchPoint.x, 0);
                mCurlPath.lineTo(mTouchPoint.x, mHeight);
                endX = (int) (mBezierStart.x + 1 + (mBezierStart.x + 1 - mTouchPoint.x) / 3);
                mCurlPath.lineTo(endX, mHeight);
                mCurlPath.lineTo(endX, 0);
            } else {
                mCurlPath.moveTo(mBezierVertex2.x, mBezierVertex2.y);
                mCurlPath.lineTo(mBezierVertex1.x, mBezierVertex1.y);
                mCurlPath.lineTo(mBezierPoint1.x, mBezierPoint1.y);
                mCurlPath.lineTo(mTouchPoint.x, mTouchPoint.y);
                mCurlPath.lineTo(mBezierPoint2.x, mBezierPoint2.y);
            }
            mCurlPath.close();

            canvas.save();
            canvas.clipPath(mPagePath);
            canvas.clipPath(mCurlPath, Region.Op.INTERSECT);

            // mirror the page along the fold line
            float w = (float) Math.hypot(mCornerX - mBezierControl1.x, mBezierControl2.y - mCornerY);
            // w, sin0 and cos0 give the fold direction. For sin0 = 1 and cos0 = 0 the values
            // become 1, 0, 0, -1, a vertical flip about control1's Y.
            float sin0 = (mCornerX - mBezierControl1.x) / w;
            float cos0 = (mBezierControl2.y - mCornerY) / w;
            mColorMatrixValues[0] = 1 - 2 * cos0 * cos0;
            mColorMatrixValues[1] = 2 * cos0 * sin0;
            mColorMatrixValues[3] = mColorMatrixValues[1];
            mColorMatrixValues[4] = 1 - 2 * sin0 * sin0;

            mShadowMatrix.setValues(mColorMatrixValues);
            // Moving control1 to the origin, reflecting, and moving it back makes the mirror line
            // pass through control1.
            mShadowMatrix.preTranslate(-mBezierControl1.x, -mBezierControl1.y);
            mShadowMatrix.postTranslate(mBezierControl1.x, mBezierControl1.y);
            mPaint.setColorFilter(mShadowColorFilter);

            if (backBitmap) {
                canvas.drawBitmap(mNextBitmap, mShadowMatrix, mPaint);
            } else {
                canvas.drawBitmap(mCurrentBitmap, mShadowMatrix, mPaint);
            }

            // mPaint is shared, so the filter is removed before the shadow is drawn with the same
            // canvas state.
            mPaint.setColorFilter(null);
            canvas.rotate(mDegrees, mBezierStart.x, mBezierStart.y);
            shadowDrawable.setBounds(startX, (int) mBezierStart.y, endX, (int) (mBezierStart.y + mDiagonal));
            shadowDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Computes how far mLastX still has to move and hands it to PageScroller. Horizontal, not
     * reversed: startX 900 and lastX 600 with width 1080 give 300 - 1080 = -780, so mLastX ends at
     * -180 and drawBackground's offset reaches -1080. A reversed release sets mFlipInProgress,
     * switches mState and moves by the dragged distance in the opposite sign.
     */
    private void flipOnRelease(boolean isTap) {
        int maxScrollValue;
        if (mTouchDirection != mState) {
            mFlipInProgress = true;
            if (mTouchDirection == PageListener.STATE_HORIZONTAL) {
                maxScrollValue = (int) -(mLastX - mStartX);
                mState = PageListener.STATE_HORIZONTAL;
            } else {
                maxScrollValue = (int) (mStartX - mLastX);
                mState = PageListener.STATE_VERTICAL;
            }
        } else {
            if (mState == PageListener.STATE_HORIZONTAL) {
                maxScrollValue = (int) (mStartX - mLastX) - mWidth;
            } else {
                maxScrollValue = (int) (mWidth - mLastX + mStartX);
            }
        }

        // scrollBackBy and scrollBy use the same 200 ms default, so a tap and a drag release
        // animate alike.
        if (isTap) {
            mAnimationRunner.scrollBackBy(maxScrollValue);
        } else {
            mAnimationRunner.scrollBy(maxScrollValue);
        }
    }

    /** 放大镜显示的位置 */
    public void showMagnifier(PointF point) {
        // Shows a 1.5x zoom around the point, rendered from this view's drawing cache. The frame
        // is 125 by 75 dp, centered on X and raised above the finger. With density 2 and point
        // (100, 300), offsetX = -25 becomes 0 and top = 300 - 75 - 187 = 38. A negative top moves
        // the frame below the finger with the alternate background. This works only after
        // showCopyPopup has built mCopyPopup.
        try {
            if (mCopyPopup != null) {
                int mMagnifierWidth = Math.round(125.0f * mDensity);
                int mMagnifierHeight = Math.round(75.0f * mDensity);

                int mOffsetX = Math.round(point.x - mMagnifierWidth / 2);

                int mScreenTop = Math.round(point.y - mMagnifierHeight / 2 - mMagnifierHeight * 5 / 4);

                if (mOffsetX < 0)
                    mOffsetX = 0;
                else if (mOffsetX > getWidth() - mMagnifierWidth) mOffsetX = getWidth() - mMagnifierWidth;

                if (mScreenTop > getHeight() - mMagnifierHeight) {
                    mScreenTop = getHeight() - mMagnifierHeight;
                }

                // Id 0 is the magnifier ImageView made in showCopyPopup, and its parent
                // LinearLayout is the frame that gets moved.
                ImageView mImageView = (ImageView) mCopyPopup.getContentView().findViewById(0);
                LinearLayout mLayout = (LinearLayout) mImageView.getParent();

                if (mScreenTop < 0) {
                    mLayout.setBackgroundResource(R.drawable.bg_magnifier_plus);
                } else {
                    mLayout.setBackgroundResource(R.drawable.bg_magnifier);
                }
                ViewGroup.LayoutParams params = mImageView.getLayoutParams();
                params.width = mMagnifierWidth - mLayout.getPaddingLeft() - mLayout.getPaddingRight();
                params.height = mMagnifierHeight - mLayout.getPaddingTop() - mLayout.getPaddingBottom();
                mImageView.setLayoutParams(params);

                // Redraws the page into the cached bitmap so the zoom shows the current frame,
                // then schedules a normal redraw.
                Bitmap mBmp = getDrawingCache();
                Canvas mCvs = new Canvas(mBmp);
                onDraw(mCvs);
                invalidate();
                if (mBmp != null && !mBmp.isRecycled()) {
                    Matrix mMatrix = mImageView.getImageMatrix();
                    if (mMatrix == null) {
                        mMatrix = new Matrix();
                    }
                    // The inner offset centers the point in the zoomed image and is clamped to the
                    // scaled bitmap. For an image 200 px wide and point.x 100, innerLeft = 150 -
                    // 100 = 50.
                    int mInnerLeft = Math.round(point.x * 1.5f - mImageView.getWidth() / 2);
                    int mInnerTop = Math.round(point.y * 1.5f
                            - (mMagnifierHeight - mLayout.getPaddingTop() - mLayout.getPaddingBottom()) / 2);

                    if (mInnerLeft < 0) {
                        mInnerLeft = 0;
                    } else if (mInnerLeft > getWidth() * 1.5f - mImageView.getWidth()) {
                        mInnerLeft = (int) (getWidth() * 1.5f - mImageView.getWidth());
                    }

                    if (mInnerTop < 0) {
                        mInnerTop = 0;
                    } else if (mInnerTop > getHeight() * 1.5f - (mMagnifierHeight - mLayout.getPaddingTop() - mLayout.getPaddingBottom())) {
                        mInnerTop = (int) (getHeight() * 1.5f - (mMagnifierHeight - mLayout.getPaddingTop() - mLayout.getPaddingBottom()));
                    }

                    mMatrix.setScale(1.5f, 1.5f, 0f, 0f);
                    mMatrix.postTranslate(-mInnerLeft, -mInnerTop);

                    mImageView.setImageMatrix(mMatrix);

                    mImageView.setImageBitmap(mBmp);
                    AbsoluteLayout.LayoutParams mLayoutParams = (AbsoluteLayout.LayoutParams) mLayout.getLayoutParams();

                    mLayoutParams.x = mOffsetX;
                    mLayoutParams.y = mScreenTop < 0 ? Math.round(point.y + mMagnifierHeight * 4 / 3) : mScreenTop;
                    mLayout.setLayoutParams(mLayoutParams);
                }
                // The copy bar, id 3, is hidden while the magnifier shows; hideMagnifier shows it
                // again.
                mCopyPopup.getContentView().findViewById(3).setVisibility(View.GONE);
                mLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** Shows the selection handles and the copy bar */
    public void showCopyPopup(PointF startPoint, PointF endPoint, boolean copyEnable) {
        // Builds the selection popup on the first call only. Later calls just move the handles and
        // the copy bar, so copyEnable takes effect only on that first call. The popup covers the
        // whole view and uses fixed ids: 0 magnifier image, 1 left handle, 2 right handle, 3 copy
        // bar. With density 2 a handle is 48 + 60 = 108 px square and the bar is 300 by 96 px.
        int mPadding = Math.round(24.0f * mDensity) + 60;
        int mPadding2 = Math.round(24.0f * mDensity) + 60;
        int mCopyWidth = Math.round(150.0f * mDensity);
        int mCopyHeight = Math.round(48.0f * mDensity);
        if (mCopyPopup == null) {
            try {
                int mMagnifierWidth = Math.round(110.0f * mDensity);
                int mMagnifierHeight = Math.round(75.0f * mDensity);

                int mOffsetX = Math.round(startPoint.x - mMagnifierWidth / 2);
                int mScreenTop = Math.round(startPoint.y - mMagnifierHeight / 2 - mMagnifierHeight * 5 / 4);

                if (mOffsetX < 0) {
                    mOffsetX = 0;
                } else if (mOffsetX > getWidth() - mMagnifierWidth) {
                    mOffsetX = getWidth() - mMagnifierWidth;
                }

                if (mScreenTop > getHeight() - mMagnifierHeight) {
                    mScreenTop = getHeight() - mMagnifierHeight;
                }
                AbsoluteLayout mLayoutParent = new AbsoluteLayout(mActivity);
                ImageView mImageViewLeft = new ImageView(mActivity);
                ImageView mImageViewRight = new ImageView(mActivity);
                mImageViewLeft.setId(1);
                mImageViewRight.setId(2);
                mImageViewLeft.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageViewRight.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageViewLeft.setPadding(20, 20, 20, 20);
                mImageViewRight.setPadding(20, 20, 20, 20);
                mImageViewLeft.setImageResource(R.drawable.btn_copyhandle_left);
                mImageViewRight.setImageResource(R.drawable.btn_copyhandle_right);
                // The left handle sits above the start point with its bottom edge 20 px below it;
                // the right handle hangs below the end point starting 20 px above it.
                mLayoutParent.addView(mImageViewLeft, new AbsoluteLayout.LayoutParams(mPadding, mPadding2, Math.round(startPoint.x)
                        - mPadding / 2, Math.round(startPoint.y) - mPadding2 + 20));
                mLayoutParent.addView(mImageViewRight, new AbsoluteLayout.LayoutParams(mPadding, mPadding2, Math.round(startPoint.x)
                        - mPadding / 2, Math.round(startPoint.y) - 20));
                // Dragging the left handle moves the selection start. The offset taken at
                // ACTION_DOWN is combined with each move's coordinates, and the result is clamped
                // to the view. The listener gets the dragged point as the start and (mStartX,
                // mStartY) as the other end, and the magnifier follows once Y passes 2 px.
                mImageViewLeft.setOnTouchListener(new OnTouchListener() {
                    private float mInitX;
                    private float mInitY;
                    private float mDeltaX;
                    private float mDeltaY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            hideMagnifier();
                            mInitX = 0;
                            mInitY = 0;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            mInitX = mStartX - event.getX();
                            mInitY = mStartY - event.getY();
                            mDeltaX = 0;
                            mDeltaY = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float mX = event.getX();
                            float mY = event.getY();
                            mDeltaX = mX - mInitX;
                            mDeltaY = mY - mInitY;
                            if (mDeltaX < 0) {
                                mDeltaX = 0;
                            } else if (mDeltaX > getWidth()) {
                                mDeltaX = getWidth();
                            }
                            if (mDeltaY < 0) {
                                mDeltaY = 0;
                            } else if (mDeltaY > getHeight()) {
                                mDeltaY = getHeight();
                            }
                            mTouchPoint.set(mDeltaX, mDeltaY);

                            if (mListener != null)
                                mListener.onSelectionChange(mDeltaX, mDeltaY, mStartX, mStartY, 0, mStartY, mStartX);
                            if (mTouchPoint.y > 2) {
                                showMagnifier(mTouchPoint);
                            }
                            break;
                        }
                        return true;
                    }
                });
                // Mirror of the left handle: the dragged point becomes the selection end, and the
                // offset is seeded from mLastX and mLastScrollY.
                mImageViewRight.setOnTouchListener(new OnTouchListener() {
                    private float mInitX;
                    private float mInitY;
                    private float mDeltaX;
                    private float mDeltaY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            hideMagnifier();
                            mInitX = 0;
                            mInitY = 0;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            mInitX = mLastX - event.getX();
                            mInitY = mLastScrollY - event.getY();
                            mDeltaX = 0;
                            mDeltaY = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float mX = event.getX();
                            float mY = event.getY();
                            mDeltaX = mX - mInitX;
                            mDeltaY = mY - mInitY;

                            if (mDeltaX < 0) {
                                mDeltaX = 0;
                            } else if (mDeltaX > getWidth()) {
                                mDeltaX = getWidth();
                            }
                            if (mDeltaY < 0) {
                                mDeltaY = 0;
                            } else if (mDeltaY > getHeight()) {
                                mDeltaY = getHeight();
                            }
                            mTouchPoint.set(mDeltaX, mDeltaY);
                            if (mListener != null)
                                mListener.onSelectionChange(mStartX, mStartY, mDeltaX, mDeltaY, 0, mDeltaY, mDeltaX);
                            if (mTouchPoint.y > 2) {
                                showMagnifier(mTouchPoint);
                            }
                            break;
                        }
                        return true;
                    }
                });
                LinearLayout mLayout = new LinearLayout(mActivity);
                ImageView mImageView = new ImageView(mActivity);
                mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                // Id 0 lets showMagnifier and hideMagnifier find this image through the popup's
                // content view.
                mImageView.setId(0);
                mLayout.addView(mImageView, mMagnifierWidth, mMagnifierHeight);
                mLayout.setVisibility(View.GONE);

                mLayoutParent.addView(mLayout, new AbsoluteLayout.LayoutParams(mMagnifierWidth, mMagnifierHeight, mOffsetX,
                        mScreenTop < 0 ? Math.round(startPoint.y + mMagnifierHeight * 4 / 3) : mScreenTop));

                mCopyLayout = new LinearLayout(mActivity);
                mCopyLayout.setId(3);
                mCopyButtonLeft = new Button(mActivity);
                mCopyButtonRight = new Button(mActivity);
                mCopyButtonLeft.setText("");
                mCopyButtonRight.setText("");
                mCopyButtonLeft.setTextColor(Color.WHITE);
                mCopyButtonRight.setTextColor(Color.WHITE);
                mCopyButtonLeft.setTextSize(16f);
                mCopyButtonRight.setTextSize(16f);
                mCopyButtonLeft.setBackgroundResource(R.drawable.btn_copymode);
                mCopyButtonRight.setBackgroundResource(R.drawable.btn_copymode_right_up);
                View mLineLeft = new View(mActivity);
                View mLineRight = new View(mActivity);
                mLineLeft.setBackgroundResource(R.drawable.line_bc_vertical);
                mLineRight.setBackgroundResource(R.drawable.line_bc_vertical);
                mCopyLayout.addView(mCopyButtonLeft, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT, 1));
                mCopyLayout.addView(mLineLeft, new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
                mCopyLayout.addView(mCopyButtonRight, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT, 1));
                // The extra copy button and its divider are added only when copying is enabled. It
                // reports with the fifth argument 1 and closes the popup.
                if (copyEnable) {
                    Button mCopyButton = new Button(mActivity);
                    mCopyButton.setText("");
                    mCopyButton.setTextColor(Color.WHITE);
                    mCopyButton.setTextSize(16f);
                    mCopyButton.setBackgroundResource(R.drawable.btn_copymode);
                    mCopyLayout.addView(mLineRight, new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
                    mCopyLayout.addView(mCopyButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT, 1));
                    mCopyButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {

                                mListener.onSelectionChange(mStartX, mStartY, mLastX, mLastScrollY, 1, mStartY, mStartX);
                                dismissCopyPopup();
                            }
                        }
                    });
                }
                mCopyLayout.setBackgroundResource(R.drawable.bg_copymode_layout);
                mCopyLayout.setVisibility(View.GONE);
                // The bar starts centered and hidden; the positioning code below moves it on every
                // call.
                mLayoutParent.addView(mCopyLayout, new AbsoluteLayout.LayoutParams(mCopyWidth, mCopyHeight, getWidth() / 2 - mCopyWidth / 2, 0));

                mCopyButtonLeft.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (mListener != null) {
                            mListener.onSelectionChange(mStartX, mStartY, mLastX, mLastScrollY, 0, mStartY, mStartX);
                            dismissCopyPopup();
                        }
                    }
                });
                mCopyButtonRight.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onSelectionChange(mStartX, mStartY, mLastX, mLastScrollY, 1, mStartY, mStartX);
                            dismissCopyPopup();
                        }
                    }
                });
                // The popup matches the view's size at creation, and the window is switched to
                // MATCH_PARENT after it is first shown.
                mCopyPopup = new PopupWindow(mLayoutParent, getWidth(), getHeight());
                mCopyPopup.setOutsideTouchable(false);
                mCopyPopup.setTouchable(true);
                mCopyPopup.setFocusable(false);
                mCopyPopup.setAnimationStyle(0);

                // Touches that no handle or button consumes reach this listener. A down while in
                // long-press mode closes the selection and returns the view to idle.
                mLayoutParent.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (mState == STATE_LONG_PRESS) {
                                dismissCopyPopup();
                                mState = STATE_IDLE;
                                return true;
                            }
                        }
                        return false;
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (!mCopyPopup.isShowing()) {
                // showAsDropDown places the popup below the anchor; shifting it up by the view's
                // height makes it cover the view instead.
                mCopyPopup.showAsDropDown(this, 0, -getScreenHeight());
                mCopyPopup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            View mViewLeft = mCopyPopup.getContentView().findViewById(1);
            View mViewRight = mCopyPopup.getContentView().findViewById(2);
            AbsoluteLayout.LayoutParams mLayoutParamsLeft = (AbsoluteLayout.LayoutParams) mViewLeft.getLayoutParams();
            mLayoutParamsLeft.x = Math.round(startPoint.x) - mPadding / 2;
            mLayoutParamsLeft.y = Math.round(startPoint.y) - mPadding2 + 20;
            mViewLeft.setLayoutParams(mLayoutParamsLeft);
            AbsoluteLayout.LayoutParams mLayoutParamsRight = (AbsoluteLayout.LayoutParams) mViewRight.getLayoutParams();
            mLayoutParamsRight.x = Math.round(endPoint.x) - mPadding / 2;
            mLayoutParamsRight.y = Math.round(endPoint.y) - 20;
            mViewRight.setLayoutParams(mLayoutParamsRight);

            View mView = mCopyPopup.getContentView().findViewById(3);
            AbsoluteLayout.LayoutParams mLayoutParams = (AbsoluteLayout.LayoutParams) mView.getLayoutParams();

            // The bar goes two bar heights above the start point. If that is off the top, it goes
            // below the end point: 96 px high gives end.y + 115. If its bottom would pass mHeight,
            // it moves near the middle. Its background changes when it sits below the right
            // handle.
            mLayoutParams.x = getWidth() / 2 - mCopyWidth / 2;
            mLayoutParams.y = Math.round(startPoint.y - mCopyHeight * 2);

            if (mLayoutParams.y < 0) {
                mLayoutParams.y = Math.round(endPoint.y + mCopyHeight * 6 / 5);
            }
            if (mLayoutParams.y + mCopyHeight > mHeight) {
                mLayoutParams.y = mHeight / 2 - mCopyHeight * 2 / 5;
            }
            if (mLayoutParams.y > mLayoutParamsRight.y) {
                mCopyLayout.setBackgroundResource(R.drawable.bg_copymode_layout_up);
            } else {
                mCopyLayout.setBackgroundResource(R.drawable.bg_copymode_layout);
            }
            mView.setLayoutParams(mLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPageListener(PageListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Must be set before the first touch release, since ACTION_UP reads
     * mCatalogLayout.sliderLayout and returns early while it is open.
     */
    public void setCatalogLayout(CataLogLayout mCatalogLayout) {
        this.mCatalogLayout = mCatalogLayout;
    }

    /**
     * Turns back one page unless an animation is running or the listener blocks STATE_VERTICAL. In
     * curl mode the flat fold runs from the bottom left: dx = 2 * 1080 - 0 = 2160, dy is 0, over
     * 600 ms. In slide mode the previous page slides in from the left.
     */
    public void turnToPrevPage(boolean animation) {
        if (mAnimationRunner.isScrollFinished() && mScroller.isFinished()
                && !(mListener == null ? false : mListener.isFlipBlocked(PageListener.STATE_VERTICAL))) {
            if (mAnimationMode != MODE_CURL) {
                abortScroll();
            }

            mState = PageListener.STATE_VERTICAL;

            // Y on the flat-fold marker so the curl animates as a straight vertical fold.
            mTouchPoint.x = 0f;
            mTouchPoint.y = mHeight - 0.01f;
            mStartX = mTouchPoint.x;
            mStartY = mTouchPoint.y;

            updateCorner(mTouchPoint.y);
            if (mAnimationMode == MODE_CURL) {
                resetScroller();
                startAutoScroll(-1, false);

                // The tip is parked at the corner until computeScroll reads the Scroller's first
                // position.
                mTouchPoint.x = mCornerX;
                mTouchPoint.y = mCornerY;
                if (mTouchPoint.y >= mHeight) {
                    mTouchPoint.y = mHeight - mEpsilon;
                } else if (mTouchPoint.y <= 0) {
                    mTouchPoint.y += mEpsilon;
                }
            }
            // Starting mLastX and mStartX at 0 and sliding by mWidth takes drawBackPage's offset
            // from -mWidth to 0.
            if (mAnimationMode == MODE_NONE) {
                mLastX = mStartX = 0;
                mFlipInProgress = false;
                startFlip(mWidth);
            }
        }
    }

    public void applyShadowColorsFrom(int[] shadowColors) {
        applyShadowColors(shadowColors);
    }

    public int getSideMargin() {
        return mSideMargin;
    }

    public void setAnimationMode(int mAnimationMode) {
        this.mAnimationMode = mAnimationMode;
    }

    public void setTapToTurn(boolean tapToTurn) {
        this.mTapToTurn = tapToTurn;
    }

    /**
     * Measured once from the top of the window's visible frame, then kept, since any nonzero value
     * skips the lookup.
     */
    private void updateStatusBarHeight() {
        if (mStatusBarHeight == 0) {
            Rect rectangle = new Rect();
            Window window = mActivity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            mStatusBarHeight = rectangle.top;
        }
    }

    /**
     * Uses the laid-out size, which can differ from the screen size that init and refreshSize use.
     */
    private void updateSize() {
        mWidth = getWidth() - mSideMargin;
        mHeight = getHeight();
    }

    public void updateScreenSize() {
        updateStatusBarHeight();
        updateSize();
    }

    public void setPaperColor(int color) {
        mPaperColor = color;
    }

    public void setTouchEnabled(boolean touchable) {
        this.mTouchEnabled = touchable;
    }

    public void resetState() {
        mState = STATE_IDLE;
    }

    public int getPaperColor() {
        return mPaperColor;
    }

    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    /**
     * Stops a running curl and zeroes the control points and points, so startAutoScroll's
     * intersection test does not reuse a stale fold.
     */
    private void abortScroll() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();

            mBezierControl1.set(0, 0);
            mBezierPoint1.set(0, 0);
            mBezierControl2.set(0, 0);
            mBezierPoint2.set(0, 0);
        }
    }

    /**
     * Posts PageScroller so that its run() keeps stepping mScroller during a curl.
     */
    private void resetScroller() {
        mAnimationRunner.restart();
    }

    /**
     * Called by the View framework while drawing. It copies the Scroller position into the curl
     * tip, keeping Y between 1 and the flat-fold marker; with mHeight 1920, 1919 becomes the
     * marker. In scroll mode the listener gets the Y change since the last frame, and once the
     * Scroller stops a pending scroll reports its remaining distance once.
     */
    @Override
    public void computeScroll() {
        if (mAnimationMode != MODE_NONE && mScroller.computeScrollOffset()) {
            mTouchPoint.x = mScroller.getCurrX();
            mTouchPoint.y = mScroller.getCurrY();

            if (mTouchPoint.y >= mHeight - 1) {
                mTouchPoint.y = mHeight - mEpsilon;
            } else if (mTouchPoint.y < 1) {
                mTouchPoint.y = 1;
            }

            if (mAnimationMode == MODE_SCROLL && mListener != null) {
                mListener.onScroll(mScroller.getCurrY() - mLastScrollY);
            }
            mLastScrollY = mScroller.getCurrY();
            postInvalidate();
        } else if (mAnimationMode != MODE_NONE && mScrollPending) {
            mScrollPending = false;
            if (mListener != null) {
                mListener.onScroll(mScroller.getFinalY() - mLastScrollY);
            }
            postInvalidate();
        }
    }

    /**
     * Falls back to the display height when the view height is still 0; showCopyPopup uses it to
     * lift the popup over the view.
     */
    private int getScreenHeight() {
        int mScreenToolHeight = mHeight;
        if (mScreenToolHeight == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mScreenToolHeight = metrics.heightPixels;
        }
        return mScreenToolHeight;
    }

    /**
     * Takes sizes from DisplayHelper and forces the next idle draw to paint the current page
     * through mRefreshNeeded.
     */
    public void refreshSize() {
        mScreenWidth = DisplayHelper.getInstance(mActivity).getScreenWidth();
        mScreenHeight = DisplayHelper.getInstance(mActivity).getScreenHeight();
        mWidth = mScreenWidth - mSideMargin;
        mHeight = mScreenHeight;
        mRefreshNeeded = true;
        postInvalidate();
    }

    public void setPageTurnAllowed(boolean flag) {
        this.mPageTurnAllowed = flag;
    }

    /**
     * Turns forward one page unless an animation is running or the listener blocks
     * STATE_HORIZONTAL. In curl mode on a 1080 by 1920 page the tip starts at (810, 1200), so
     * updateCorner picks the bottom corner and startAutoScroll moves by -1890 and 719 over 400 ms.
     * In slide mode mLastX goes from 0 to -mWidth, carrying the current page out to the left.
     */
    public void turnToNextPage() {
        if (mAnimationRunner.isScrollFinished() && mScroller.isFinished()
                && !(mListener == null ? false : mListener.isFlipBlocked(PageListener.STATE_HORIZONTAL))) {
            if (mAnimationMode != MODE_CURL) {
                abortScroll();
            }

            mState = PageListener.STATE_HORIZONTAL;

            if (mAnimationMode == MODE_CURL) {
                mTouchPoint.x = mWidth * 3 / 4;
                mTouchPoint.y = mHeight * 5 / 8;
            } else {
                mTouchPoint.x = mWidth;
                mTouchPoint.y = mHeight - 0.01f;
            }
            mStartX = mTouchPoint.x;
            mStartY = mTouchPoint.y;

            updateCorner(mTouchPoint.y);
            if (mAnimationMode == MODE_CURL) {
                resetScroller();
                startAutoScroll(-1, false);

                mTouchPoint.x = mCornerX;
                mTouchPoint.y = mCornerY;
                if (mTouchPoint.y >= mHeight) {
                    mTouchPoint.y = mHeight - mEpsilon;
                } else if (mTouchPoint.y <= 0) {
                    mTouchPoint.y += mEpsilon;
                }
            }
            if (mAnimationMode == MODE_NONE) {
                mStartX = 0;
                mLastX = 0;
                mFlipInProgress = false;
                startFlip(-mWidth);
            }
        }
    }

    public void setLongPressEnabled(boolean enabled) {
        this.mLongPressEnabled = enabled;
    }

    public boolean isPageTurnAllowed() {
        return mPageTurnAllowed;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    /** Hides the magnifier and shows the copy bar again */
    public void hideMagnifier() {
        // Id 0's parent is the magnifier frame and id 3 the copy bar, hidden earlier by
        // showMagnifier.
        try {
            if (mCopyPopup != null) {
                ((LinearLayout) ((ImageView) mCopyPopup.getContentView().findViewById(0)).getParent()).setVisibility(View.GONE);
                mCopyPopup.getContentView().findViewById(3).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup object is kept, so the next showCopyPopup reuses it.
     */
    public void dismissCopyPopup() {
        try {
            if (mCopyPopup != null && mCopyPopup.isShowing()) {
                mCopyPopup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes every event. Down records the start and starts the long-press timer. Move chooses a
     * direction after the touch slop, clamps the tip into the page and redraws. Up decides between
     * tap, long-press end and flip, then starts the matching animation. Without a listener nothing
     * is processed.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (mListener == null) return true;
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mMoved = false;
            float x = event.getX();
            float y = event.getY();
            mDownX = x;
            mDownY = y;

            // With touch disabled only the start point is recorded; moves and releases return
            // early.
            if (!mTouchEnabled) {
                mStartX = event.getX();
                mStartY = event.getY();
                return true;
            }

            // A down during an animation is ignored, so the running flip finishes undisturbed.
            if (!mAnimationRunner.isScrollFinished() || !mScroller.isFinished()) return true;
            abortScroll();
            mPressed = true;
            mState = STATE_IDLE;
            mTouchDirection = STATE_IDLE;

            mFlipInProgress = false;
            mRefreshNeeded = false;
            mStartX = event.getX();
            mStartY = event.getY();
            // The thread captures mTouchCount; the next ACTION_UP increments it, which makes the
            // thread skip the long press.
            if (mLongPressEnabled) {
                new LongPressThread(mTouchCount).start();
            }
            mLastX = event.getX();
            mLastScrollY = event.getY();

            mFirstDownX = event.getX();
            mFirstDownY = event.getY();

            break;
        case MotionEvent.ACTION_MOVE:
            if (!mTouchEnabled) return true;

            // A 20 px move cancels the posted long-press callback; it is a fixed pixel distance,
            // separate from the touch slop.
            if (!mMoved && (Math.abs(mDownX - event.getX()) > 20 || Math.abs(mDownY - event.getY()) > 20)) {
                mMoved = true;
                removeCallbacks(mLongPressRunnable);
            }
            // In long-press mode each move extends the selection from the down point to the
            // finger, orders the two ends by Y, and moves the magnifier with the finger.
            if (mState == STATE_LONG_PRESS) {
                if (mListener != null && (event.getX() != mLastX || event.getY() != mLastScrollY)) {
                    if (mDownY <= event.getY()) {
                        mListener.onSelectionChange(mDownX, mDownY, event.getX(), event.getY(), 0, mDownY, mDownX);
                    } else {
                        mListener.onSelectionChange(event.getX(), event.getY(), mDownX, mDownY, 0, mDownY, mDownX);
                    }
                    if (mMagnifierPoint == null) {
                        mMagnifierPoint = new PointF(mStartX, mStartY);
                    }
                    mMagnifierPoint.set(event.getX(), event.getY());
                    showMagnifier(mMagnifierPoint);
                    mLastX = event.getX();
                    mLastScrollY = event.getY();
                }
                break;
            }
            if (!mPressed) {
                break;
            }

            if (!mMoveFlag) {
                if (Math.abs(event.getX() - mFirstDownX) > mTouchSlop || Math.abs(event.getY() - mFirstDownY) > mTouchSlop) {
                    mMoveFlag = true;
                }
            }

            // A last position of 0, or an event at the same position, only records the point, so
            // the first real move has a previous point to compare against.
            if (mLastX == 0 || mLastScrollY == 0 || (mLastX == event.getX() && mLastScrollY == event.getY())) {
                mLastX = event.getX();
                mLastScrollY = event.getY();
                break;
            }
            // The first move past the slop fixes the gesture: a move to the right starts a
            // backward turn (STATE_VERTICAL) and a move to the left a forward one. In scroll mode
            // it picks up or down. The start point is reset to this event.
            if (mState == STATE_IDLE && (Math.abs(event.getX() - mStartX) >= mTouchSlop || Math.abs(event.getY() - mStartY) >= mTouchSlop)) {
                if (mAnimationMode == MODE_CURL || mAnimationMode == MODE_NONE) {
                    int state = mLastX < event.getX() ? PageListener.STATE_VERTICAL : PageListener.STATE_HORIZONTAL;
                    mState = state;
                    mTouchDirection = state;
                } else if (mAnimationMode == MODE_SCROLL) {
                    if (mLastScrollY < event.getY()) {
                        mState = STATE_SCROLL_DOWN;
                    } else {
                        mState = STATE_SCROLL_UP;
                    }
                }
                mStartX = event.getX();
                mStartY = event.getY();
                mLastX = event.getX();
                mLastScrollY = event.getY();
                // If the listener blocks the flip, mPressed is cleared and the rest of the gesture
                // is ignored. Otherwise the corner is chosen.
                if (!((mAnimationMode == MODE_CURL || mAnimationMode == MODE_NONE) && mListener != null
                        && mListener.isFlipBlocked(mState))) {
                    // Backward turns and forward turns that start between 38% and 62% of the
                    // height (730 to 1190 on a 1920 page) use the flat-fold marker.
                    float startY = mStartY >= mHeight ? mHeight - mEpsilon : mStartY;
                    startY = mState == PageListener.STATE_VERTICAL
                            || (mState == PageListener.STATE_HORIZONTAL && mStartY > mHeight * 0.38 && (mStartY < mHeight * 0.62)) ? mHeight
                            - mEpsilon
                            : startY;
                    updateCorner(startY);
                } else {
                    mPressed = false;
                    break;
                }

            }

            if (mAnimationMode == MODE_SCROLL) {
                if (mListener != null) mListener.onScroll(event.getY() - mLastScrollY);
                postInvalidate();
            }

            mTouchPoint.x = event.getX();
            mTouchPoint.y = event.getY();
            // The tip is kept inside the page: X between mEpsilon and mWidth - 1, and Y below the
            // bottom or on its last pixel becomes the flat-fold marker.
            if (mTouchPoint.x >= mWidth) {
                mTouchPoint.x = mWidth - 1;
            } else if (mTouchPoint.x <= 0) {
                mTouchPoint.x = mEpsilon;
            }

            if (mTouchPoint.y >= mHeight || mTouchPoint.y == mHeight - 1) {
                mTouchPoint.y = mHeight - mEpsilon;
            } else if (mTouchPoint.y <= 0) {
                mTouchPoint.y = mEpsilon;
            }

            // For a flat fold the tip stays on the marker Y. A backward turn also moves X left by
            // a third of the finger's distance from the right edge: with width 1080 and the finger
            // at 600, X becomes 600 - 160 = 440.
            if (mAnimationMode == MODE_CURL
                    && (mState == PageListener.STATE_VERTICAL || mState == PageListener.STATE_HORIZONTAL && mStartY > mHeight * 0.38
                            && (mStartY < mHeight * 0.62))) {
                if (mState == PageListener.STATE_VERTICAL) {
                    mTouchPoint.x -= (mWidth - event.getX()) / 3;
                    if (mTouchPoint.x >= mWidth) {
                        mTouchPoint.x = mWidth;
                    }
                }
                mTouchPoint.y = mHeight - mEpsilon;
            }
            // No redraw until the finger leaves the slop around the first down, so a plain tap
            // does not repaint.
            if (mMoveFlag) postInvalidate();
            updateDirection(event.getX());
            mLastX = event.getX();
            mLastScrollY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Counting the release here cancels a pending long press even when the method returns
            // early below.
            ++mTouchCount;
            removeCallbacks(mLongPressRunnable);
            mMoveFlag = false;
            if (mCatalogLayout.sliderLayout.isOpen()) {
                return true;
            }

            if (!mPageTurnAllowed) return true;
            // A release in long-press mode sends the final selection, hides the magnifier and
            // returns to idle without turning a page.
            if (mState == STATE_LONG_PRESS) {
                if (mListener != null) {
                    if (mDownY <= event.getY()) {
                        mListener.onSelectionChange(mDownX, mDownY, event.getX(), event.getY(), 0, mDownY, mDownX);
                    } else {
                        mListener.onSelectionChange(event.getX(), event.getY(), mDownX, mDownY, 0, mDownY, mDownX);
                    }
                    hideMagnifier();
                    mLastX = event.getX();
                    mLastScrollY = event.getY();
                }
                mState = STATE_IDLE;
                return true;
            }

            if (!mPressed) break;

            // Velocity must be computed before startAutoScroll reads it for the fling.
            if (mAnimationMode == MODE_SCROLL) {
                mVelocityTracker.computeCurrentVelocity(1000);
                if (mListener != null) mListener.onScroll(event.getY() - mLastScrollY);
                mLastScrollY = 0;
                startAutoScroll(STATE_IDLE, false);
            }

            mTouchPoint.x = event.getX();
            mTouchPoint.y = event.getY();

            if (mTouchPoint.y >= mHeight) {
                mTouchPoint.y = mHeight - mEpsilon;
            }

            // A release with mState still idle never passed the slop, so it is a tap.
            boolean isTap;
            if (mState == STATE_IDLE) {
                isTap = true;
            } else {
                isTap = false;
            }

            // The listener maps the tapped zone to a state. With tap-to-turn every zone except
            // MENU is sent as NEXT_PAGE, so taps on the left also go forward.
            if (isTap) {
                if (mWidth < mHeight) {
                    if (mTapToTurn) {
                        if(getTouchZone((int) mStartX, (int) mStartY) == PageListener.TouchZone.MENU) {
                            mState = mListener.onTouchZone(PageListener.TouchZone.MENU);
                        }else {
                            mState = mListener.onTouchZone(PageListener.TouchZone.NEXT_PAGE);
                        }
                    } else {
                        PageListener.TouchZone zone = getTouchZone((int) mStartX, (int) mStartY);
                        mState = mListener.onTouchZone(zone);
                    }
                } else {
                    if (mTapToTurn) {
                        if(getTouchZone((int) mStartX, (int) mStartY) == PageListener.TouchZone.MENU) {
                            mState = mListener.onTouchZone(PageListener.TouchZone.MENU);
                        }else {
                            mState = mListener.onTouchZone(PageListener.TouchZone.NEXT_PAGE);
                        }
                    } else {
                        mState = mListener.onTouchZone(getTouchZone((int) mStartX, (int) mStartY));

                    }
                }
                // An idle or cancelled answer means no flip, and the gesture ends here.
                if (mState == STATE_IDLE || mState == PageListener.STATE_CANCELLED) {
                    mPressed = false;
                    break;
                }
                mTouchDirection = mState;

                // A tapped curl starts as a flat fold for backward turns and for middle-band
                // forward taps: from the left edge when going back, from the right edge when going
                // forward.
                if (mAnimationMode == MODE_CURL) {
                    float startY = mStartY >= mHeight ? mHeight - mEpsilon : mStartY;
                    startY = mState == PageListener.STATE_VERTICAL
                            || (mState == PageListener.STATE_HORIZONTAL && mStartY > mHeight * 0.38 && (mStartY < mHeight * 0.62)) ? mHeight
                            - mEpsilon
                            : startY;
                    updateCorner(startY);
                    if (mState == PageListener.STATE_VERTICAL
                            || (mState == PageListener.STATE_HORIZONTAL && mStartY > mHeight * 0.38 && (mStartY < mHeight * 0.62))) {
                        if (mState == PageListener.STATE_VERTICAL) {
                            mTouchPoint.x = 0;
                        } else if (mState == PageListener.STATE_HORIZONTAL && mStartY > mHeight * 0.38
                                && (mStartY < mHeight * 0.62)) {
                            mTouchPoint.x = mWidth;
                        }
                        mTouchPoint.y = mHeight - mEpsilon;
                    }
                }
            } else if (mAnimationMode == MODE_CURL
                    && (mState == PageListener.STATE_VERTICAL || mState == PageListener.STATE_HORIZONTAL && mStartY > mHeight * 0.38
                            && (mStartY < mHeight * 0.62))) {
                // A dragged flat-fold curl releases with the same X shift and marker Y as
                // ACTION_MOVE applies.
                if (mState == PageListener.STATE_VERTICAL) {
                    mTouchPoint.x -= (mWidth - event.getX()) / 3;
                }
                mTouchPoint.y = mHeight - mEpsilon;
            }

            // The listener learns of the flip before the animation starts; startAutoScroll reads
            // mTouchDirection != mState to animate back when the drag reversed.
            if (mAnimationMode == MODE_CURL && (mState == PageListener.STATE_HORIZONTAL || mState == PageListener.STATE_VERTICAL)) {
                if (mListener != null) mListener.onPageFlip(mState, mTouchDirection != mState);
                mVelocityTracker.computeCurrentVelocity(1000);
                resetScroller();
                startAutoScroll(-1, mTouchDirection != mState);
                // The tip is parked at the corner, nudged inside the page, until computeScroll
                // takes over.
                mTouchPoint.x = mCornerX;
                mTouchPoint.y = mCornerY;
                if (mTouchPoint.y >= mHeight) {
                    mTouchPoint.y = mHeight - mEpsilon;
                } else if (mTouchPoint.y <= 0) {
                    mTouchPoint.y += mEpsilon;
                }
            }
            // Slide mode finishes the flip through PageScroller.
            if (mAnimationMode == MODE_NONE && (mState == PageListener.STATE_HORIZONTAL || mState == PageListener.STATE_VERTICAL)) {
                if (mListener != null) mListener.onPageFlip(mState, mTouchDirection != mState);

                flipOnRelease(isTap);
            }

            postInvalidate();
            mPressed = false;
            break;
        }
        return true;
    }

    /**
     * Layering by mode and state. A forward slide draws the incoming page under the outgoing one,
     * and a backward slide draws the returning page on top. A curl draws the remaining page, the
     * exposed page, the shadows and the flap, in that order, swapping bitmaps for backward turns.
     * Idle and long-press states also draw mPicture on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(mPaperColor);
        switch (mAnimationMode) {
        case MODE_NONE:
            switch (mState) {
            case PageListener.STATE_HORIZONTAL:
                drawBackPage(canvas);
                drawBackground(canvas);
                break;
            case PageListener.STATE_VERTICAL:
                drawBackground(canvas);
                drawBackPage(canvas);
                break;
            case STATE_LONG_PRESS:
                drawBackPage(canvas);
                LogUtil.i(TAG, "画复制模式的层");
                mPicture.draw(canvas);
                break;
            default:
                drawBackground(canvas);
                drawBackPage(canvas);
                mPicture.draw(canvas);
            }
            break;
        case MODE_CURL:
            switch (mState) {
            case PageListener.STATE_HORIZONTAL:
                calcCurlPoints();
                drawPageBitmap(canvas, false);
                drawBackFold(canvas, true);
                drawFoldShadow(canvas);
                drawFrontFold(canvas, false);
                break;
            case PageListener.STATE_VERTICAL:
                calcCurlPoints();
                drawPageBitmap(canvas, true);
                drawBackFold(canvas, false);
                drawFoldShadow(canvas);
                drawFrontFold(canvas, true);
                break;
            case STATE_LONG_PRESS:
                drawBackPage(canvas);
                mPicture.draw(canvas);
                break;
            default:
                drawBackground(canvas);
                drawBackPage(canvas);
                mPicture.draw(canvas);
            }
            break;
        case MODE_SCROLL:
            if (mNextBitmap != null) {
                canvas.drawBitmap(mNextBitmap, 0, 0, null);
            }
            break;
        }

    }

    /**
     * The new size is applied before the listener is told, so onLayoutChanged sees the updated
     * mWidth and mHeight.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateScreenSize();
        if (mListener != null)
            mListener.onLayoutChanged();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A negative dx slides forward and a positive dx backward, matching turnToNextPage and
     * turnToPrevPage.
     */
    private void startFlip(final int dx) {
        mAnimationRunner.scrollBy(dx);
    }

    public int getAnimationMode() {
        return mAnimationMode;
    }

    public Picture getPicture() {
        return mPicture;
    }
}
