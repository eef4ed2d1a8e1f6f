package com.norveza.y4.view.opengl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Build;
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
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.R;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.common.contants.ReaderDirection;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.common.config.ReadConfigManager;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.listener.ReadCatalogListener;
import com.norveza.y4.model.domain.BookModeChecker;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.service.ReaderEngine;
import com.norveza.y4.renderer.ReaderRender;
import com.norveza.y4.theme.ReadPageResources;
import com.norveza.y4.view.AccessibilityHelper;
import com.norveza.y4.view.AutoPageTurningMode;
import com.norveza.y4.view.ReadView;
import com.norveza.y4.view.functionhelper.AutoScrollController;
import com.norveza.y4.view.functionhelper.CopyModeHelper;
import com.norveza.y4.view.functionhelper.PageTurnAnimatorFactory;
import com.norveza.y4.view.functionhelper.ReadViewDelegate;
import com.norveza.y4.view.functionhelper.SizeChangeHelper;
import com.norveza.y4.view.opengl.interpolator.FadeInterpolator;
import com.norveza.y4.view.opengl.interpolator.ScrollInterpolator;
import com.norveza.y4.view.opengl.model.FadeInOutModel;
import com.norveza.y4.view.opengl.model.GLModel;
import com.norveza.y4.view.opengl.model.NoEffectModel;
import com.norveza.y4.view.opengl.model.ScrollModel;
import com.norveza.y4.view.opengl.model.ShadowModel;
import com.norveza.y4.view.opengl.model.SmoothModel;
import com.norveza.y4.view.opengl.touch.GLReadView;
import com.norveza.y4.view.opengl.touch.ScrollTouchHandler;
import com.norveza.y4.view.opengl.touch.SimulationTouchHandler;
import com.norveza.y4.view.opengl.touch.TouchHandler;
import com.norveza.y4.view.opengl.touch.TouchHandlerFactory;
import com.norveza.y4.view.opengl.touch.TranslateTouchHandler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the delegate to every collaborator it creates: the renderer (AppContext), the
 * touch handlers from TouchHandlerFactory, PageSlideHelper, CopyModeHelper and
 * AutoScrollController. So most of the public methods below are callbacks that those objects
 * invoke, not entry points for outside code.
 */
public class GLES20ReadView extends GLSurfaceView implements View.OnTouchListener,
        ReadCatalogListener, ReadViewDelegate, GLReadView,
        AppContext.ReadViewCallback, PageSlideHelper.PageTurnCallback {

    private static final String TAG = "GLES20ReadView";
    public static final float UNIT_SCALE = 1.0f;
    /**
     * Returned by getViewMode so callers can tell this GL-backed view apart from other ReadView
     * implementations.
     */
    public static final int VIEW_MODE_GL = 1;
    /**
     * Passed to setEGLContextClientVersion only when supportsGles2 reports at least ES 2.0.
     */
    public static final int GL_CONTEXT_VERSION_2 = 2;
    /**
     * 10 * 60 * 60 * 1000 = 36,000,000 ms, that is ten hours. setAutoMode applies it as the
     * screen-off timeout when an auto mode starts with playCartoon set, and stopAutoTurn puts back
     * the value stored in the settings.
     */
    public static final int AUTO_TURN_SCREEN_OFF_TIMEOUT = 10 * 60 * 60 * 1000;
    /**
     * 当前模式
     */
    private PageTurningMode mode = PageTurningMode.MODE_SIMULATION;
    /**
     * Set by onPageTurnStart and onChapterTurnStart, and cleared by onPageTurnEnd,
     * onPageTurnCancelled and resetPendingFlag. isPageLocked returns it, and while it is true
     * updateVoiceBuffer drops every overlay buffer instead of drawing highlights.
     */
    protected boolean pendingTurn = false;

    /**
     * Page after the current one; scheduleRender and onPageTurnEnd draw it onto the right curl
     * when a simulated turn goes forward.
     */
    private Bitmap nextBitmap;
    /**
     * Background rectangles that loadBgResources fetches together with bgBitmaps; exposed through
     * getRects.
     */
    private List<RectF> rects;
    /**
     * 当前书籍绘制参数
     */
    private ReaderRender.ReaderRenderState drawConfig;

    /**
     * Both sizes stay at -1 until onViewportChanged runs. scheduleRender skips its GL work while
     * either is zero or less, so redraw requests made before the first layout do nothing.
     */
    private int viewHeight = -1;
    private int viewWidth = -1;
    /**
     * Rectangles of the sentence being read aloud. Every page or chapter change sets this to null,
     * so highlights from the old page are never built for the new one.
     */
    private List<DataObject.AthRectArea> voiceLines;

    /**
     * Taken from the ReaderEngine in setReaderModel; used to draw buttons straight onto page
     * bitmaps and to copy drawConfig before queued drawing.
     */
    private ReaderRender renderer;

    /**
     * Touch handler for the current mode, replaced whenever setPageTurningMode changes the mode.
     * Getters fall back to -1, 0 or false while it is null, and instanceof checks limit each
     * mode-specific call to the matching handler type.
     */
    private TouchHandler turnHelper;
    private Context mContext;
    /**
     * Computed in setViewSize; it decides getScreenHeight, getPageOrientation and the flag passed
     * to the curls and models.
     */
    private boolean landscape;
    private OnReadViewEventListener readViewListener;
    /**
     * Set through setFixdYcoordinate and cleared again in onPageShown.
     */
    private boolean fixedYcoordinate;
    /**
     * pageCurl takes the previous page and rightPageCurl the next page during a simulated turn.
     * All three reload their textures in onSurfaceCreated.
     */
    private PageCurl pageCurl;
    private PageCurl leftPageCurl;
    private PageCurl rightPageCurl;
    private SmoothModel smoothModel;
    private FadeInOutModel fadeModel;
    private ScrollModel scrollModel;
    private ShadowModel shadowModel;
    private NoEffectModel noEffectModel;
    /**
     * Vertices for the copy-mode selection or the voice highlight, built by ShadowModel.
     * updateArrayBuffer and updateVoiceBuffer rebuild it, and clearBuffers sets it to null.
     */
    private FloatBuffer arrayBuffer;
    private FloatBuffer autoScrollArrayBuffer;
    /**
     * Written both by updateAutoScrollBuffers and by updateSmoothShadow, so it holds whichever of
     * the two shadows was built last.
     */
    private FloatBuffer shadowBuffer;
    private FloatBuffer autoSimulateBuffer;
    private FloatBuffer scrollModelBuffer;
    /**
     * Set through setRefreshPageAfterAnimation and consumed once by runPendingRefresh when a turn
     * session ends.
     */
    private boolean refreshAfterAnimation = false;
    /**
     * Stored together with pendingChapterId by setPendingChapter, and applied by
     * flushPendingChapter only after the current turn finishes.
     */
    private boolean pendingChapterFlag = false;
    private String pendingChapterId = "";
    private FloatBuffer fadeBuffer;
    private FloatBuffer noEffectBuffer;
    private final Object frameLock = new Object();
    /**
     * Set through setAnimate; isAnimationEnd returns its inverse. While it is true, maybeRefresh
     * does nothing and prepareFrame skips the voice buffer.
     */
    private boolean animating = false;
    /**
     * Armed on the GL thread by setStartMonitorFirstFrame; prepareFrame reports
     * onFirstFrameCompleted once and then clears it.
     */
    private boolean firstFrameNotified = false;
    /**
     * Created only in setOnReadViewEventListener. setSentences, setLines and clearScrollState call
     * it directly, so the listener must be set before text selection starts.
     */
    private CopyModeHelper copyModeHelper;
    /**
     * Built with this view as both host and PageTurnCallback; onResume aborts it when a smooth or
     * fade animation was running.
     */
    private PageSlideHelper interpolationHelper;
    private AppContext curlRender;
    private ArrayList<DataObject.AthSentenceStruct> sentenceStructs;
    private ArrayList<DataObject.AthLine> lines;
    /**
     * Mode in use before an auto or voice switch, and null when nothing needs restoring.
     * restoreLastMode checks it for null; restoreScrollPage reads its ordinal directly, so callers
     * must be sure it is set.
     */
    private PageTurningMode savedPageTurningMode;
    /**
     * Created lazily by setAutoMode. isAutoStop and startAutoScroll use it without a check, so
     * setAutoMode has to run first.
     */
    private AutoScrollController autoScrollHelper;
    boolean autoScrolling;
    /**
     * False means the next setAutoMode call writes the chosen auto mode to ReadConfigManager. It
     * becomes true after that write and goes back to false in stopAutoTurn or when a different
     * auto mode is chosen.
     */
    boolean autoModeChanged;
    /**
     * Created on first use by getScroller; the fade mode gets its own scroller with
     * FadeInterpolator.
     */
    private Scroller fadeScroller;
    private Scroller defaultScroller;
    private boolean clickSideTurn = false;
    /**
     * Auto-scroll progress fed into the shadow and auto-simulate buffers. It becomes 1f when the
     * auto mode changes or the next page arrives during smooth auto scrolling, and 0f after a
     * forward turn ends or auto turning stops.
     */
    private float scrollOffset = 0f;
    private AutoPageTurningMode autoPageTurningMode = AutoPageTurningMode.AUTO_MODE_SMOOTH;
    /**
     * Together with previousPageLoaded, this gates maybeRefresh for the matching turn direction.
     * It also makes the content-loaded callbacks return early: once set, the engine's next
     * callback is ignored until someone calls setNextPageLoaded(false).
     */
    private boolean nextPageLoaded = false;
    private boolean previousPageLoaded = false;
    /**
     * Read by the renderer through isTextureChanged. setSyncTextureChange writes it on the GL
     * thread; setTextureChange writes it on whatever thread calls it.
     */
    private boolean textureChange = false;
    private boolean voiceOpen = false;
    /**
     * maybeRefresh only redraws while this is true. Page loads, chapter turns and turn ends set it
     * back to true.
     */
    private boolean needInvalidate = true;
    /**
     * Last page bitmap handed to the display; setRightCurlBitmap uses it for the resting
     * simulation page, and getCurrentShowBitmap returns it.
     */
    private Bitmap currentBitmap;

    /**
     * Stays -1 until reloadSettings or setBgColorFromSettings sets it; drawToCurl passes it along
     * with every bitmap.
     */
    private int bgColor = -1;

    private Bitmap preBitmap;
    /**
     * Set by loadBgResources and cleared only through setBgTextureChange, so the background
     * textures upload once per load.
     */
    private boolean bgTextureChange = false;
    /**
     * Middle of the smooth model as a share of the view width; for example, middleX 540 in a
     * 1080-wide view gives 0.5.
     */
    private float smoothOffset;
    private List<Bitmap> bgBitmaps;
    /**
     * One shared Runnable is reused with queueEvent so that requestRender runs on the GL thread
     * after any work queued before it.
     */
    private Runnable requestRenderTask = new Runnable() {
        @Override
        public void run() {
            requestRender();
        }
    };
    /**
     * Last pressed state drawn on a button; setButtonClicked compares against it so a texture
     * upload is only requested when the state changes.
     */
    private boolean buttonClicked = false;
    /**
     * Read and cleared in one step by consumeNeedUpload; only set while in scroll mode or from
     * runPendingRefresh.
     */
    private boolean needUploadAnotherTexture = false;
    private int mTouchSlop;
    /**
     * Builds accessibility descriptions, from the selection in copy mode and from the reader state
     * otherwise.
     */
    private AccessibilityHelper readDescHelper;
    private ReaderEngine mReaderModel;
    private ReadSettings.SettingsData mSettingsData;
    /**
     * Copied from the settings in setReaderModel. clampHeight may fill in the height later if it
     * is still zero or less; getScreenHeight falls back to the view size while these are zero.
     */
    private int mBitmapHeight;
    private int mBitmapWidth;
    /**
     * Created in setOnReadViewEventListener with the ReaderEngine held at that moment, so
     * setReaderModel should be called first.
     */
    private SizeChangeHelper pageChangeHelper;

    @Override
    public int getViewMode() {
        return VIEW_MODE_GL;
    }

    /**
     * Reads the device's GL ES version from ActivityManager. The version is packed with the major
     * number in the high 16 bits, so 0x20000 means 2.0. If no configuration info is returned, or
     * the field is missing and NoSuchFieldError is caught, it assumes ES 2.0 is supported.
     */
    private boolean supportsGles2() {
        boolean supportsGles2 = true;
        final ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configInfo = activityManager
                .getDeviceConfigurationInfo();
        if (configInfo != null) {
            try {
                supportsGles2 = configInfo.reqGlEsVersion >= 0x20000;
            } catch (NoSuchFieldError e) {
                LogUtils.error(TAG, e);
            }

        }
        return supportsGles2;
    }

    public GLES20ReadView(Context context) {
        this(context, null);
    }

    public GLES20ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Configures the GL context before setRenderer, because GLSurfaceView rejects
     * setEGLContextClientVersion and setEGLConfigChooser once a renderer is set. The curls, models
     * and helpers are built here so the renderer callbacks find them non-null from the first frame
     * on.
     */
    private void init(Context context) {
        mContext = context;
        final ViewConfiguration configuration = ViewConfiguration
                .get(mContext);
        mTouchSlop = configuration.getScaledTouchSlop();

        curlRender = new AppContext(this);
        final boolean gles2 = supportsGles2();
        if (gles2) {
            setEGLContextClientVersion(GL_CONTEXT_VERSION_2);
            try {
                // setPreserveEGLContextOnPause only exists from API 11; where it is available,
                // textures can survive onPause. NoSuchMethodError is caught and logged.
                if (Build.VERSION.SDK_INT >= 11) {
                    setPreserveEGLContextOnPause(true);
                }
            } catch (NoSuchMethodError e) {
                LogUtils.error(TAG, e);
            }
        }
        shadowModel = new ShadowModel();
        shadowModel.initBuffers();
        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(curlRender);
        // With RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender. Every state change
        // in this class must therefore end in requestRender, requestRenderTask or requestRedraw,
        // or the screen keeps the old frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setOnTouchListener(this);
        leftPageCurl = new PageCurl(36);
        rightPageCurl = new PageCurl(36);
        pageCurl = new PageCurl(36);
        // Marks one curl as the left page and the other as the right page; setRightCurlBitmap sets
        // the right flag again each time it rebuilds that curl.
        leftPageCurl.setLeftPage(true);
        rightPageCurl.setLeftPage(false);
        smoothModel = new SmoothModel();
        fadeModel = new FadeInOutModel();
        noEffectModel = new NoEffectModel();
        interpolationHelper = new PageSlideHelper(this, this);
        readDescHelper = new AccessibilityHelper();
    }

    @Override
    public FloatBuffer getShadowBuffer() {
        return shadowBuffer;
    }

    @Override
    public boolean isFixedFooter() {
        return false;
    }

    /**
     * Takes the engine's current page bitmap each time, not the cached currentBitmap.
     */
    @Override
    public void refreshCurrentBitmap() {
        setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
    }

    @Override
    public boolean isBitmapReady() {
        return true;
    }

    @Override
    public void setFixdYcoordinate(boolean fixdYcoordinate) {
        this.fixedYcoordinate = fixdYcoordinate;
    }

    /**
     * Only the scroll handler tracks overscroll; every other mode reports 0.
     */
    @Override
    public float getOverY() {
        if (turnHelper instanceof ScrollTouchHandler) {
            return ((ScrollTouchHandler) turnHelper).getOverY();
        } else {
            return 0;
        }
    }

    @Override
    public PageCurl getPageCurl() {
        return pageCurl;
    }

    @Override
    public PageCurl getLeftPageCurl() {
        return leftPageCurl;
    }

    @Override
    public PageCurl getRightPageCurl() {
        return rightPageCurl;
    }

    @Override
    public void setPageCurl(PageCurl pageCurl) {
        this.pageCurl = pageCurl;
    }

    @Override
    public void setLeftPageCurl(PageCurl leftPageCurl) {
        this.leftPageCurl = leftPageCurl;
    }

    @Override
    public void setRightPageCurl(PageCurl rightPageCurl) {
        this.rightPageCurl = rightPageCurl;
    }

    /**
     * In landscape the page height is the bitmap width. The view size is used only while the
     * bitmap size is 0. Example: landscape with mBitmapWidth 0 and viewWidth 1080 returns 1080.
     */
    @Override
    public float getScreenHeight() {
        float height = 0;
        if (landscape) {
            height = mBitmapWidth != 0 ? mBitmapWidth : viewWidth;
        } else {
            height = mBitmapHeight != 0 ? mBitmapHeight : viewHeight;
        }
        return height;
    }

    @Override
    public FloatBuffer getFadeInOutBuffer() {
        return fadeBuffer;
    }

    @Override
    public FloatBuffer getNoEffectBuffer() {
        return noEffectBuffer;
    }

    @Override
    public FloatBuffer getArrayBuffer() {
        return arrayBuffer;
    }

    @Override
    public FloatBuffer getScrollModelBuffer() {
        return scrollModelBuffer;
    }

    @Override
    public FloatBuffer getAutoScrollArrayBuffer() {
        return autoScrollArrayBuffer;
    }

    @Override
    public FloatBuffer getAutoSimulateArrayBuffer() {
        return autoSimulateBuffer;
    }

    /**
     * Rebuilt from the current view height and scrollOffset each time prepareFrame sees auto
     * simulation mode.
     */
    private void updateAutoSimulateBuffer() {
        autoSimulateBuffer = shadowModel.createAutoSimulateBuffer(viewHeight, scrollOffset);
    }

    @Override
    public ByteBuffer getIndexBuffer() {
        return scrollModel.getIndexBuffer();
    }

    /**
     * Sends the same texture offsets to every curl and model that exists, so switching modes later
     * needs no recalculation. The no-effect model takes its orientation from the vertical-screen
     * setting, not from the landscape argument.
     */
    private void applyOffset(float yoffset, float xoffset, boolean landscape) {
        if (pageCurl != null) {
            pageCurl.setTextureOffset(yoffset, xoffset);
        }

        if (leftPageCurl != null) {
            leftPageCurl.setTextureOffset(yoffset, xoffset);
        }

        if (rightPageCurl != null) {
            rightPageCurl.setTextureOffset(yoffset, xoffset);
        }

        if (smoothModel != null) {
            smoothModel.setTextureOffset(yoffset, xoffset, landscape);
        }

        if (fadeModel != null) {
            fadeModel.setTextureOffset(yoffset, xoffset, landscape);
        }
        if (shadowModel != null) {
            shadowModel.setTextureOffset(yoffset, xoffset, landscape);
        }
        if (noEffectModel != null) {
            noEffectModel.setTextureOffset(yoffset, xoffset, !mSettingsData.isVerticalScreen());
        }

        if (scrollModel != null) {
            scrollModel.updateTextureOffset(yoffset, xoffset);
        }
    }

    /**
     * Clears the text lists and vertex buffers on the GL thread.
     */
    public void queueClearBuffers() {
        // Running clearBuffers on the GL thread, in order with the frame work already queued
        // there, changes the buffer fields on the same thread that draws from them.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                clearBuffers();
            }
        });
    }

    /**
     * Clears the text lists and vertex buffers.
     */
    private void clearBuffers() {
        // Resets the text lists and the four overlay buffers. The fade, no-effect and scroll
        // buffers are left alone because prepareFrame rebuilds them for their modes. clear() only
        // resets position and limit, so nulling the fields is what drops the old data.
        if (sentenceStructs != null) {
            sentenceStructs.clear();
            sentenceStructs = null;
        }
        if (lines != null) {
            lines.clear();
            lines = null;
        }
        if (autoScrollArrayBuffer != null) {
            ((Buffer) autoScrollArrayBuffer).clear();
            autoScrollArrayBuffer = null;
        }
        if (arrayBuffer != null) {
            ((Buffer) arrayBuffer).clear();
            arrayBuffer = null;
        }
        if (shadowBuffer != null) {
            ((Buffer) shadowBuffer).clear();
            shadowBuffer = null;
        }
        if (autoSimulateBuffer != null) {
            ((Buffer) autoSimulateBuffer).clear();
            autoSimulateBuffer = null;
        }
    }

    /**
     * Auto scrolling takes priority over the mode. Simulation and smooth modes report 0 unless
     * auto scrolling is on.
     */
    @Override
    public int getBufLength() {
        if (autoScrolling) {
            return shadowModel.getAutoScrollLength();
        }
        if (mode == PageTurningMode.MODE_FADE_IN_OUT) {
            return fadeModel.getBufferLength();
        }
        if (mode == PageTurningMode.MODE_SCROLL) {
            return scrollModel.getBufferLength();
        }
        if (mode == PageTurningMode.MODE_NO_EFFECT) {
            return noEffectModel.getBufferLength();
        }
        return 0;
    }

    /**
     * The overlay has a length only in copy mode or while voice reading; otherwise 0 tells the
     * renderer to skip it.
     */
    @Override
    public int getCopyBufLength() {
        if (isReadyToFlip() || voiceOpen) {

            return shadowModel.getLength();
        } else {
            return 0;
        }
    }

    @Override
    public Bitmap getCurrentShowBitmap() {
        return currentBitmap;
    }

    @Override
    public void clearPageState() {
        if (turnHelper instanceof ScrollTouchHandler) {
            ((ScrollTouchHandler) turnHelper).clearPageState();
        }
    }

    @Override
    public int getShadowLength() {
        return shadowModel.getShadowLength();
    }

    /**
     * Line data takes priority over sentence data. If both lists are null or empty, arrayBuffer
     * keeps its previous value.
     */
    private void updateArrayBuffer() {
        if (isReadyToFlip()) {
            if (lines != null && !lines.isEmpty()) {
                arrayBuffer = shadowModel.createLineBuffer(lines, viewWidth, viewHeight);
            } else if (sentenceStructs != null && !sentenceStructs.isEmpty()) {
                arrayBuffer = shadowModel.createSentenceBuffer(sentenceStructs, viewWidth,
                        viewHeight);
            }
        }
    }

    /**
     * Builds the shadow first because both buffers are derived from the same scrollOffset and view
     * height.
     */
    private void updateAutoScrollBuffers(boolean landscape) {
        if (autoScrolling) {
            shadowBuffer = shadowModel.createAutoScrollShadow(viewHeight, scrollOffset);
            autoScrollArrayBuffer = shadowModel.createAutoScrollBuffer(landscape);
        }
    }

    /**
     * 0 means landscape and 1 means portrait.
     */
    @Override
    public int getPageOrientation() {
        return landscape ? 0 : 1;
    }

    /**
     * Drops all overlay buffers on a buy page, while a turn is pending or during animation, so no
     * highlight is drawn over a changing page. The highlight is built in its gliding form only
     * while the handler glides on an ordinary page.
     */
    private void updateVoiceBuffer() {
        if (isBuyPage() || isPageLocked() || animating) {
            clearBuffers();
            return;
        }
        if (voiceOpen && voiceLines != null && !voiceLines.isEmpty()) {
            boolean gliding = turnHelper == null ? false : turnHelper
                    .isGliding();
            gliding = gliding && !isBuyPage() && !isPageLocked();
            arrayBuffer = shadowModel.createVoiceBuffer(
                    voiceLines, gliding, viewWidth,
                    viewHeight, scrollOffset);
        }
    }

    /**
     * The flag is written on the GL thread so prepareFrame, which reads it there, sees the change
     * in order.
     */
    public void setStartMonitorFirstFrame(final boolean startMonitorFirstFrame) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                firstFrameNotified = startMonitorFirstFrame;
            }
        });
    }

    /**
     * Reports the first frame if armed, then prepares the active mode's buffers. Copy mode and
     * smooth auto scrolling return early and own the frame. Otherwise the mode-specific model is
     * updated, and voice highlights are built last so they sit on the current geometry.
     */
    @Override
    public void prepareFrame() {
        if (firstFrameNotified) {
            firstFrameNotified = false;
            if (readViewListener != null) {
                readViewListener.onFirstFrameCompleted(3);
            }
        }
        // The || short-circuits, so updateAutoScrollState is not evaluated at all while copy mode
        // is active.
        if (updateDrawBuffers() || updateAutoScrollState()) {
            return;
        }
        if (mode == PageTurningMode.MODE_SIMULATION) {
            if (turnHelper instanceof SimulationTouchHandler) {
                // During a simulated turn the curl meshes carry the frame, so the voice overlay is
                // not rebuilt.
                if (((SimulationTouchHandler) turnHelper).isPageTurning()) {
                    return;
                }
            }
        } else if (mode == PageTurningMode.MODE_SMOOTH) {
            // The offset ratio feeds both the smooth model and its shadow; example: middleX 270 in
            // a 1080-wide view gives 0.25.
            smoothOffset = smoothModel.getMiddleX() / viewWidth;
            smoothModel.setOffsetRatio(smoothOffset);
            updateSmoothShadow(smoothOffset);
        } else if (mode == PageTurningMode.MODE_FADE_IN_OUT) {
            fadeBuffer = fadeModel.createBuffer(false);
        } else if (mode == PageTurningMode.MODE_SCROLL) {
            if (turnHelper instanceof ScrollTouchHandler) {
                ((ScrollTouchHandler) turnHelper).updateScrollPosition();
            }
        } else if (mode == PageTurningMode.MODE_NO_EFFECT) {
            noEffectBuffer = noEffectModel.createBuffer(false);
        }
        if (voiceOpen && !animating) {
            updateVoiceBuffer();
        }
    }

    /**
     * Runs once per request. The refresh goes to the UI thread and is skipped if the Activity is
     * finishing. In scroll mode it first queues a texture-upload request on the GL thread so the
     * renderer picks up the refreshed chapter.
     */
    private void runPendingRefresh() {
        if (refreshAfterAnimation) {
            refreshAfterAnimation = false;
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((mContext instanceof Activity)
                            && (!((Activity) mContext).isFinishing())) {
                        if (PageTurningMode.MODE_SCROLL == mode) {
                            queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    setNeedUploadAnotherTexture(true);
                                }
                            });
                        }
                        mReaderModel.refreshChapter();
                    }
                }
            });
        }
    }

    /**
     * Stored only; nothing happens until flushPendingChapter runs at the end of a turn session.
     */
    public void setPendingChapter(boolean pendingChapterChange, String chapterId) {
        this.pendingChapterFlag = pendingChapterChange;
        this.pendingChapterId = chapterId;
    }

    /**
     * Clears the flag even when the id is empty, so an empty id cancels the pending change without
     * calling the engine.
     */
    private void flushPendingChapter() {
        if (pendingChapterFlag) {
            pendingChapterFlag = false;
            if (!TextUtils.isEmpty(pendingChapterId)) {
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mReaderModel.setUserToken(pendingChapterId);
                    }
                });
            }
        }
    }

    /**
     * Smooth auto scrolling rebuilds its buffers and returns true, so prepareFrame does nothing
     * else. Auto simulation updates its buffer but returns false, so the simulation-mode checks
     * still run afterwards.
     */
    private boolean updateAutoScrollState() {
        if (autoScrolling) {
            if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
                updateAutoScrollBuffers(false);
                return true;
            }
            if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SIMULATION) {
                updateAutoSimulateBuffer();
            }
        }
        return false;
    }

    /**
     * In copy mode, rebuilds the selection overlay and the model buffer of the current mode, then
     * returns true so prepareFrame stops there.
     */
    private boolean updateDrawBuffers() {
        if (isReadyToFlip()) {
            updateArrayBuffer();
            if (mode == PageTurningMode.MODE_SMOOTH) {
                smoothModel.setOffsetRatio(smoothOffset);
            } else if (mode == PageTurningMode.MODE_FADE_IN_OUT) {
                fadeBuffer = fadeModel.createBuffer(false);
            } else if (mode == PageTurningMode.MODE_NO_EFFECT) {
                noEffectBuffer = noEffectModel.createBuffer(false);
            }
            return true;
        }
        return false;
    }

    /**
     * The argument is the offset ratio from prepareFrame, not a pixel position, despite the
     * parameter name.
     */
    private void updateSmoothShadow(float middleX) {
        shadowBuffer = shadowModel.createSmoothShadow(viewWidth, middleX);
    }

    /**
     * Clamps the width, stores the size, leaves copy mode on the UI thread if it was active, and
     * recomputes orientation and offsets. It then refreshes the shown bitmap, except during smooth
     * auto scrolling without voice, and prepares the page for the mode before requesting a frame.
     * mContext is cast to Activity without a check, so the view must live in an Activity.
     */
    @Override
    public void onViewportChanged(int width, int height) {
        width = clampHeight(width, height);
        viewWidth = width;
        viewHeight = height;
        if (copyModeHelper != null) {
            copyModeHelper.setPageView(this);
            if (isReadyToFlip()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        clearScrollState();
                    }
                });
            }
        }
        setViewSize(width, height);
        if (!isAutoSmoothScrolling() || voiceOpen) {
            setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
        }
        if (mode == PageTurningMode.MODE_SIMULATION) {
            // Simulation shows pages through the right curl, so its texture must be redrawn for
            // the new size; the other modes only need a texture re-upload.
            setRightCurlBitmap(currentBitmap);
        } else if (mode == PageTurningMode.MODE_SMOOTH
                || mode == PageTurningMode.MODE_FADE_IN_OUT
                || mode == PageTurningMode.MODE_NO_EFFECT
                || mode == PageTurningMode.MODE_SCROLL) {
            setTextureChange(true);
        }
        requestRender();
        if (!((Activity) mContext).isFinishing()) {
            if (pageChangeHelper != null)
                pageChangeHelper.onSizeChanged(this, width, height, 0, 0);
        }
    }

    /**
     * Only a landscape-type layout shown wider than tall is changed: the settings' width offset is
     * added, and the result is capped at the bitmap height, read from settings if it is not known
     * yet. Example: width 2400, height 1080, offset 100 gives 2500, capped to a bitmap height of
     * 2340.
     */
    private int clampHeight(int width, int height) {
        if (mReaderModel != null && mReaderModel.getSettingsData() != null) {
            ReadSettings.SettingsData settingsData = mReaderModel.getSettingsData();
            if (!settingsData.isVerticalScreen() && width >= height) {
                int baseline = settingsData.getWidthOffset();
                if (baseline != 0) {
                    width += baseline;
                }
                if (mBitmapHeight <= 0) {
                    mBitmapHeight = settingsData.getBitmapHeight();
                }
                if (width > mBitmapHeight) {
                    width = mBitmapHeight;
                }
            }
        }
        return width;
    }

    @Override
    public void onSizeChanged(int width, int height, int ow, int oh) {
        super.onSizeChanged(width, height, ow, oh);
    }

    /**
     * Runs when the GL surface is created; textures from an earlier context are not valid in a new
     * one, so all three curls upload theirs again.
     */
    @Override
    public void onSurfaceCreated() {
        leftPageCurl.reloadTextures();
        rightPageCurl.reloadTextures();
        pageCurl.reloadTextures();
    }

    @Override
    public Bitmap[] getScrollBitmaps() {
        if (turnHelper instanceof ScrollTouchHandler) {
            return ((ScrollTouchHandler) turnHelper).getScrollBitmaps();
        }
        return null;
    }

    /**
     * With no handler the event is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return turnHelper != null && turnHelper.onTouch(v, event);
    }

    /**
     * A previous-page click while the engine reports loading starts auto reading instead of
     * turning. Otherwise a simulation handler is prepared for a one-step click turn before the
     * generic prepare and handle calls.
     */
    public void onClickAction(OnReadViewEventListener.ClickAction clickType, boolean nightMode) {
        if ((clickType == OnReadViewEventListener.ClickAction.PREV_PAGE)
                && (mReaderModel.hideLoading())) {
            mReaderModel.startAutoRead();
            return;
        }
        if (turnHelper instanceof SimulationTouchHandler) {
            ((SimulationTouchHandler) turnHelper).prepareClickTurn(
                    clickType == OnReadViewEventListener.ClickAction.PREV_PAGE, 1);
        }
        if (turnHelper != null) {
            turnHelper.prepareClick(clickType);
        }
        if (turnHelper != null) {
            turnHelper.handleClick(clickType, nightMode);
        }

    }

    /**
     * Needs autoScrollHelper, which exists only after setAutoMode.
     */
    public boolean isAutoStop() {
        return autoScrollHelper.isAutoStop();
    }

    /**
     * Stops the auto scroll helper
     */
    public void releaseAutoScroll() {
        if (autoScrollHelper != null) {
            autoScrollHelper.stop();
        }
    }

    /**
     * Queued to the GL thread because it changes curl state the renderer reads; it has no effect
     * outside simulation mode.
     */
    public void setTextImage(final boolean single) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mode == PageTurningMode.MODE_SIMULATION) {
                    rightPageCurl.setTextImage(single);
                    leftPageCurl.setTextImage(single);
                    pageCurl.setTextImage(single);
                }
            }
        });
    }

    /**
     * The last scroll length and direction come only from the scroll handler; other modes report 0
     * and -1.
     */
    @Override
    public float getLastLength() {
        if (turnHelper instanceof ScrollTouchHandler) {
            return ((ScrollTouchHandler) turnHelper).getLastLength();
        } else {
            return 0;
        }
    }

    @Override
    public int getLastScrollDirection() {
        if (turnHelper instanceof ScrollTouchHandler) {
            return ((ScrollTouchHandler) turnHelper).getLastScrollDirection();
        } else {
            return -1;
        }
    }

    @Override
    public void updatePageOffset(float yoffset, float xoffset) {
        if (turnHelper instanceof ScrollTouchHandler) {
            ((ScrollTouchHandler) turnHelper).updatePageOffset(yoffset, xoffset);

        }
    }

    /**
     * Stored only; handlers read it back through isClickSideTurn.
     */
    public void setClickSideTurnPage(boolean clickSide) {
        clickSideTurn = clickSide;
    }

    @Override
    public boolean isClickSideTurn() {
        return clickSideTurn;
    }

    public void setBackColorValue(int color) {
        curlRender.setBgColor(color);
    }

    /**
     * Simulation mode updates the right curl on the GL thread, provided the view has a size and
     * the handler is a SimulationTouchHandler. The other modes only flag a texture change.
     * forceInvalidate chooses requestRender; otherwise the renderer's own requestRefresh is used
     * for the non-simulation modes.
     */
    private void scheduleRender(final boolean forceInvalidate,
            final boolean drawLast) {
        if (mode == PageTurningMode.MODE_SIMULATION) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!(turnHelper instanceof SimulationTouchHandler)) {
                        return;
                    }
                    if ((viewHeight <= 0) || (viewWidth <= 0)) {
                        return;
                    }
                    SimulationTouchHandler simulationTouchHandler = (SimulationTouchHandler) turnHelper;
                    // drawLast freezes the curl that is turning on its last frame: pageCurl for a
                    // backward turn and rightPageCurl otherwise.
                    if (drawLast) {
                        if (simulationTouchHandler.isTurningPrevious()) {
                            pageCurl.getCurlTarget().setKeepLastFrame(true);
                            pageCurl.updateCurl();
                        } else {
                            rightPageCurl.getCurlTarget().setKeepLastFrame(true);
                            rightPageCurl.updateCurl();
                        }
                    } else {
                        // Without drawLast, the right curl receives the bitmap for the turn
                        // direction: next page, previous page, or the current page when there is
                        // no turn.
                        if (simulationTouchHandler.isTurningNext()) {// 下一页
                            setRightCurlBitmap(nextBitmap);
                        } else if (simulationTouchHandler.isTurningPrevious()) {// 上一页
                            setRightCurlBitmap(preBitmap);
                        } else {
                            setRightCurlBitmap(currentBitmap);
                        }
                    }
                    if (forceInvalidate) {
                        requestRender();
                    }
                }
            });
        } else if (mode == PageTurningMode.MODE_SMOOTH
                || mode == PageTurningMode.MODE_FADE_IN_OUT
                || mode == PageTurningMode.MODE_SCROLL
                || mode == PageTurningMode.MODE_NO_EFFECT) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (viewHeight > 0 && viewWidth > 0) {
                        setTextureChange(true);
                        if (forceInvalidate) {
                            requestRender();
                        } else {
                            curlRender.requestRefresh();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reloads the page textures and renders the current view again.
     */
    public void requestRedraw() {
        scheduleRender(true, false);
    }

    @Override
    public AppContext getCurlRender() {
        return curlRender;
    }

    /**
     * Creates the copy-mode and size-change helpers here, so a later call replaces both. The size
     * helper keeps the ReaderEngine known at this moment.
     */
    public void setOnReadViewEventListener(OnReadViewEventListener callback) {
        this.readViewListener = callback;
        copyModeHelper = new CopyModeHelper(mContext, this, callback);
        copyModeHelper.attachReadView(this);
        pageChangeHelper = new SizeChangeHelper(mContext, mReaderModel, callback);
    }

    /**
     * Only the first engine reads the turning mode from settings, so a later engine keeps the mode
     * already in use. The scroll model is replaced on every call, and reloadSettings then applies
     * colors and redraws.
     */
    public void setReaderModel(ReaderEngine readerModel) {
        boolean isFirstOpen = mReaderModel == null ? true : false;
        this.mReaderModel = readerModel;
        drawConfig = mReaderModel.getRenderState();
        mSettingsData = mReaderModel.getSettingsData();
        renderer = mReaderModel.getReaderRender();

        // 只有第一次打开时需要获取翻页方式
        if (isFirstOpen) {
            int pageTuring = mSettingsData.getPageTurningModeValue();
            setPageTurningMode(PageTurningMode.getPageTurningMode(pageTuring));
        }
        mBitmapHeight = mSettingsData.getBitmapHeight();
        mBitmapWidth = mSettingsData.getBitmapWidth();
        scrollModel = new ScrollModel();
        reloadSettings();
    }

    /**
     * Returns at once if the book's screen orientation no longer matches the device's, leaving
     * state untouched. While the last page is reached the running animation is kept, and the curl
     * reset and redraw are skipped too.
     */
    @Override
    public void onChapterSwitch() {
        boolean sourceTypeChanged = (mSettingsData.isVerticalScreen() != BookTypeUtils
                .isVerticalScreen(mContext));
        if (sourceTypeChanged) {
            return;
        }
        // 最后一章时 动画不停止
        final boolean lastPageReached = isLastPageReached();
        if (!lastPageReached) {
            if (turnHelper != null) {
                turnHelper.abortAnimation();
            }
        }
        clearPageState();
        clearScrollCache();
        voiceLines = null;
        setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
        setNextBitmap(mReaderModel.getNextPageBitmap());
        if (!lastPageReached) {
            if (turnHelper instanceof SimulationTouchHandler) {
                ((SimulationTouchHandler) turnHelper).resetCurl();
            }
            setAnimate(false);
            requestRedraw();
        }
        needInvalidate = true;
    }

    /**
     * pauseSuper and resumeSuper call GLSurfaceView directly, so resumeSuper avoids the turn
     * clean-up that the overridden onResume adds.
     */
    public void pauseSuper() {
        super.onPause();
    }

    public void resumeSuper() {
        super.onResume();
    }

    /**
     * A simulated turn interrupted by a pause is completed here: progress is saved, animation is
     * marked done and the handler finishes its curl. Smooth and fade instead abort their slide,
     * and at the last page they flag a texture change.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PageTurningMode.MODE_SIMULATION == mode) {
            if (animating && !isLastPageReached() && (turnHelper != null)
                    && (turnHelper.isNextDirection() || turnHelper.isPrevDirection())) {
                flushReaderPage();
                setAnimate(false);
                if (turnHelper instanceof SimulationTouchHandler) {
                    ((SimulationTouchHandler) turnHelper).finishAnimation();
                }
            }
        } else if ((PageTurningMode.MODE_SMOOTH == mode || PageTurningMode.MODE_FADE_IN_OUT == mode)
                && animating) {
            if (interpolationHelper != null) {
                interpolationHelper.abortAnimation();
            }
            if (isLastPageReached()) {
                setTextureChange(true);
            }
        }
    }

    @Override
    public boolean isSpecialPage() {
        return turnHelper != null ? turnHelper.isSpecialPage() : false;
    }

    @Override
    public boolean isNextPageCountdown() {
        return mReaderModel.getRenderState().getDrawType() == Constant.DrawType.DRAW_COUNT_DOWN_TYPE;
    }

    /**
     * Smooth auto scrolling replaces manual turning, so several callbacks skip their bitmap or
     * animation work while this is true.
     */
    private boolean isAutoSmoothScrolling() {
        return autoScrolling
                && autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH;
    }

    /**
     * Auto simulation pauses on special pages, so this is false there even while auto scrolling.
     */
    private boolean isAutoSimulationTurning() {
        return autoScrolling
                && autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SIMULATION
                && !isSpecialPage();
    }

    /**
     * Voice reading continues to the next page only while the engine has not reached the end;
     * isVoiceReadingEnd covers the other case.
     */
    private boolean isVoiceReadingNext() {
        return voiceOpen && !mReaderModel.isReachedEnd();
    }

    private boolean isVoiceReadingEnd() {
        return voiceOpen && mReaderModel.isReachedEnd();
    }

    /**
     * Starts the next forward turn by itself during auto simulation or voice reading. Only voice
     * reading with a simulation handler also starts the handler's auto turn.
     */
    private void turnToNextPageIfAuto() {
        if (isAutoSimulationTurning() || isVoiceReadingNext()) {
            if (turnHelper != null) {
                turnHelper.prepareClick(OnReadViewEventListener.ClickAction.NEXT_PAGE);
            }
            if (isVoiceReadingNext() && (turnHelper instanceof SimulationTouchHandler)) {
                ((SimulationTouchHandler) turnHelper).startAutoTurn();
            }
        }
    }

    /**
     * Runs only when the handler is idle. Animations resume except during smooth auto scrolling,
     * and a frame is queued either way.
     */
    private void finishPageLoad() {
        if (isPageIdle()) {
            if (!isAutoSmoothScrolling()) {
                if (turnHelper != null) {
                    turnHelper.resumeAnimation();
                }
            }
            queueEvent(requestRenderTask);
        }
    }

    /**
     * Called when the next page has been loaded.
     */
    @Override
    public void onNextPageContentLoaded(boolean hasNext) {
        // When hasNext is true, only the overlay buffers are cleared, and auto scrolling stops 200
        // ms later. When it is false, the bitmaps are refreshed and the next page is marked
        // loaded. During smooth auto scrolling that marking, and scrollOffset = 1f, happen on the
        // GL thread with the texture change.
        if (nextPageLoaded) {
            return;
        }
        queueClearBuffers();
        if (hasNext) {
            if (autoScrolling) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAutoTurn();
                    }
                }, 200);
            }
        } else {
            setNextBitmap(mReaderModel.getNextPageBitmap());
            setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
            needInvalidate = true;
            voiceLines = null;
            turnToNextPageIfAuto();
            refreshNoEffectPage();
            if (isAutoSmoothScrolling()) {
                flushReaderPage();
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        setTextureChange(true);
                        scrollOffset = 1f;
                        setNextPageLoaded(true);
                    }
                });
            } else {
                if (turnHelper != null) {
                    turnHelper.setWaitingForPage(false);
                }
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        setTextureChange(true);
                        if (mode == PageTurningMode.MODE_SMOOTH) {
                            curlRender.requestRefresh();
                        }
                    }
                });
                // Outside smooth auto scrolling the loaded flag is set at once on this thread,
                // while the texture change is still queued.
                setNextPageLoaded(true);
            }
            // At the end of the book during voice reading, progress is only saved, and the handler
            // is not resumed.
            if (isVoiceReadingEnd()) {
                flushReaderPage();
            } else {
                finishPageLoad();
            }
        }
    }

    @Override
    public void onPrePageContentLoaded(boolean hasPrev) {
        // Same guard as onNextPageContentLoaded: repeated callbacks before the flag is reset are
        // ignored.
        if (previousPageLoaded) {
            return;
        }
        // The previous page has no auto-turn path: the loaded flag is set first, then both bitmaps
        // and the texture are refreshed and waiting handlers are released.
        queueClearBuffers();
        voiceLines = null;
        setPreviousPageLoaded(true);
        setPreBitmap(mReaderModel.getPrevPageBitmap());
        setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
        queueEvent(new Runnable() {
            @Override
            public void run() {
                setTextureChange(true);
                if (mode == PageTurningMode.MODE_SMOOTH) {
                    curlRender.requestRefresh();
                }
            }
        });
        refreshNoEffectPage();
        needInvalidate = true;
        if (turnHelper != null) {
            turnHelper.setWaitingForPage(false);
        }
        finishPageLoad();
    }

    /**
     * Only in no-effect mode, outside smooth auto scrolling and not at the end of voice reading,
     * the new page is shown at once: progress is saved, the bitmap is taken from the engine and a
     * frame is requested.
     */
    private void refreshNoEffectPage() {
        if (mode == PageTurningMode.MODE_NO_EFFECT && !isAutoSmoothScrolling() && !isVoiceReadingEnd()) {
            flushReaderPage();
            setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
            resetAnimation();
            requestRender();
        }
    }

    /**
     * 下一章节开始加载时翻页请求
     */
    @Override
    public void onChapterTurnStart() {
        voiceLines = null;
        pendingTurn = true;
        queueClearBuffers();
        // && binds tighter than ||, so this reads (auto scrolling in simulation) or voice open.
        // turnHelper is used here without a null check, so a handler must exist in those cases.
        if (autoScrolling
                && autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SIMULATION || voiceOpen) {
            turnHelper.setScrollDirection(TouchHandler.DIRECTION_NEXT);
        }
        // Loads the bitmaps for the direction of the turn; the backward case takes the previous
        // chapter's bitmap.
        if (turnHelper != null && turnHelper.isNextDirection()) {
            setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
            setNextBitmap(mReaderModel
                    .getBitmapByDir(ReaderDirection.NEXT));
        } else if (turnHelper != null && turnHelper.isPrevDirection()) {
            setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
            setPreBitmap(mReaderModel
                    .getBitmapByDir(ReaderDirection.PREV_CHAPTER));
        }
        // During smooth auto scrolling the user only sees a loading message; in all other cases
        // waiting is released and a texture change plus a refresh is queued.
        if (isAutoSmoothScrolling()) {
            ToastUtils.showToast(getResources()
                    .getString(R.string.voice_content_loading));
        } else {
            if (turnHelper != null) {
                turnHelper.setWaitingForPage(false);
            }
            setSyncTextureChange(true);
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    curlRender.requestRefresh();
                }
            });
        }
        // In scroll mode a running fling is stopped so it does not carry on into the new chapter.
        if (mode == PageTurningMode.MODE_SCROLL) {
            Scroller scroller = getScroller();
            if (scroller != null) {
                scroller.abortAnimation();
            }
        }
        refreshNoEffectPage();

        if (isVoiceReadingEnd()) {
            flushReaderPage();
        } else {
            turnToNextPageIfAuto();
            finishPageLoad();
            needInvalidate = true;
        }
    }

    /**
     * 翻页结束
     */
    @Override
    public void onPageTurnEnd() {
        // isFirstPage is true for a forward turn and isLastPage for a backward one, whatever the
        // names say. Each marks its neighbor as loaded and fetches the new neighbor bitmap.
        boolean isFirstPage = turnHelper != null && turnHelper.isNextDirection();
        boolean isLastPage = turnHelper != null && turnHelper.isPrevDirection();
        if (isFirstPage) {
            setNextPageLoaded(true);
            scrollOffset = 0f;
            setNextBitmap(mReaderModel.getNextPageBitmap());
        } else if (isLastPage) {
            setPreviousPageLoaded(true);
            setPreBitmap(mReaderModel.getPrevPageBitmap());
        }
        // Saves progress only when the turn is fully idle. If a simulated turn is still moving,
        // the fresh neighbor bitmap is drawn onto the turning curl at once.
        if (pendingTurn) {
            if (isPageIdle() && !animating) {
                flushReaderPage();
            }
            if ((turnHelper instanceof SimulationTouchHandler)
                    && !isPageIdle()) {
                if (turnHelper.isNextDirection()) {
                    drawToCurl(rightPageCurl.getCurlTarget(), nextBitmap);
                } else if (turnHelper.isPrevDirection()) {
                    drawToCurl(pageCurl.getCurlTarget(), preBitmap);
                }
            }
        }

        setSyncTextureChange(true);

        if (!isAutoSmoothScrolling()) {
            setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
        }
        if (autoScrolling) {
            // Auto scrolling stops as soon as the page drawn is no longer an ordinary page, for
            // example a countdown.
            if (drawConfig.getDrawType() != Constant.DrawType.DRAW_PAGE_TYPE) {
                stopAutoTurn();
            }
        } else if ((isFirstPage || isLastPage) && isPageIdle() && !animating) {
            resetAnimation();
        }
        if (turnHelper instanceof SimulationTouchHandler) {
            ((SimulationTouchHandler) turnHelper).onTurnEnd();
        }
        needInvalidate = true;
        pendingTurn = false;
        // A running auto scroll or moving curl only needs another frame; otherwise textures are
        // reloaded through requestRedraw.
        if (isAutoSmoothScrolling()
                || ((turnHelper instanceof SimulationTouchHandler) && !isPageIdle())) {
            queueEvent(requestRenderTask);
        } else {
            requestRedraw();
        }
        // readViewListener is used without a null check here, so the listener must be set before
        // turns can end.
        if (readViewListener.isVoicePauseing()) {
            readViewListener.goOnReading(0,0);
        }
    }

    /**
     * Marks the turn as pending before stopping the handler, so buffer builds in between see a
     * locked page; scroll textures are cleared so old scroll content is not drawn.
     */
    @Override
    public void onPageTurnStart() {
        clearPageState();
        clearScrollCache();
        voiceLines = null;
        pendingTurn = true;
        if (turnHelper != null) {
            turnHelper.abortAnimation();
        }
        setCurrentBitmap(mReaderModel
                .getBitmapByDir(ReaderDirection.CURRENT));
        requestRedraw();
    }

    /**
     * Only scroll mode keeps separate scroll textures in the renderer.
     */
    private void clearScrollCache() {
        if (mode == PageTurningMode.MODE_SCROLL) {
            if (curlRender != null) {
                curlRender.clearScrollTextures();
            }
        }
    }

    /**
     * Clears the pending flag and restores the current bitmap; the redraw is skipped at the last
     * page, where the animation is left running.
     */
    @Override
    public void onPageTurnCancelled() {
        clearPageState();
        setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
        pendingTurn = false;
        if (!isLastPageReached()) {
            if (turnHelper != null) {
                turnHelper.abortAnimation();
            }
            requestRedraw();
            queueEvent(requestRenderTask);
        }
    }

    /**
     * 如果条件满足刷新界面
     */
    @Override
    public void maybeRefresh() {
        // Redraws only when nothing else owns the screen: no curl visible, no animation, idle
        // handler, no voice or auto scroll, and not copy mode. A forward or backward turn also
        // needs its neighbor page to be loaded, and needInvalidate must still be set.
        if (((turnHelper != null) ? !turnHelper.isCurlVisible() : true)
                && !animating && needInvalidate && isPageIdle() && !voiceOpen
                && !autoScrolling && !isReadyToFlip()
                && (((turnHelper != null)) && turnHelper.isNextDirection() ? nextPageLoaded
                        : true)
                && (((turnHelper != null)) && turnHelper.isPrevDirection() ? previousPageLoaded
                        : true)) {
            requestRedraw();
        }
    }

    /**
     * Example: fade mode while animating gives bodyUninvolved false, so scheduleRender asks the
     * renderer for requestRefresh instead of forcing requestRender. In simulation while animating,
     * drawLast is true and the turning curl keeps its last frame.
     */
    @Override
    public void invalidateView2() {
        boolean shouldForceRefresh = false;
        boolean shouldDrawLast = false;
        final boolean bodyUninvolved = isAnimationEnd() && isPageIdle();
        if ((mode != PageTurningMode.MODE_FADE_IN_OUT) || bodyUninvolved) {
            shouldForceRefresh = true;
        }
        if (mode == PageTurningMode.MODE_SIMULATION) {
            shouldDrawLast = !bodyUninvolved;
        }
        scheduleRender(shouldForceRefresh, shouldDrawLast);
    }

    /**
     * The update calls compare the old this.mode with the new mode, so they must run before
     * this.mode is assigned. A new handler is created only when the mode changes, or when none
     * exists yet. Scroll mode resets its scroll state once the view has a height.
     */
    @Override
    public void setPageTurningMode(PageTurningMode mode) {
        if (this.mode != mode) {
            updateSmooth(mode);
            updateFade(mode);
            updateNoEffect(mode);
            this.mode = mode;
            turnHelper = TouchHandlerFactory.create(mContext,
                    this, mode);
        } else if (turnHelper == null) {
            turnHelper = TouchHandlerFactory.create(mContext,
                    this, this.mode);
        }
        if (mode == PageTurningMode.MODE_SCROLL && viewHeight > 0) {
            if (turnHelper instanceof ScrollTouchHandler) {
                ((ScrollTouchHandler) turnHelper).resetScrollState();
            }
        }
    }

    /**
     * Called only when the mode changes, so leaving no-effect and entering it can never both
     * happen in one call; updateFade and updateSmooth follow the same rule.
     */
    private void updateNoEffect(PageTurningMode mode) {
        if (this.mode == PageTurningMode.MODE_NO_EFFECT) {
            noEffectModel.onExitMode();
        } else if (mode == PageTurningMode.MODE_NO_EFFECT) {
            noEffectModel.onEnterMode();
        }
    }

    private void updateFade(PageTurningMode mode) {
        if (this.mode == PageTurningMode.MODE_FADE_IN_OUT) {
            fadeModel.onExitMode();
        } else if (mode == PageTurningMode.MODE_FADE_IN_OUT) {
            fadeModel.onEnterMode();
        }
    }

    private void updateSmooth(PageTurningMode mode) {
        if (this.mode == PageTurningMode.MODE_SMOOTH) {
            smoothModel.onExitMode();
        } else if (mode == PageTurningMode.MODE_SMOOTH) {
            smoothModel.onEnterMode();
        }
    }

    @Override
    public PageTurningMode getPageTurningMode() {
        return mode;
    }

    /**
     * Sets the voice rects
     * 
     * @param voiceLines
     *            Rects of the sentence being read.
     */
    @Override
    public void setHighlightRects(List<DataObject.AthRectArea> voiceLines) {
        // Always stores the rectangles, but queues a frame only when there are some and the page
        // is neither a buy page nor locked by a pending turn.
        this.voiceLines = voiceLines;
        if (!isBuyPage() && !isPageLocked() && this.voiceLines != null
                && !this.voiceLines.isEmpty()) {
            queueEvent(requestRenderTask);
        }
    }

    @Override
    public void setSentences(ArrayList<DataObject.AthSentenceStruct> sentenceStructs,
            BookModeChecker checker) {
        // An empty or null list clears the stored sentences and returns without touching the
        // copy-mode helper or requesting a frame; setLines does the same for lines.
        if ((sentenceStructs == null) || (sentenceStructs.size() == 0)) {
            this.sentenceStructs = null;
            return;
        }
        this.sentenceStructs = sentenceStructs;
        copyModeHelper.showSentenceSelection(sentenceStructs, checker);
        queueEvent(requestRenderTask);
        LogUtils.debug("GLES20ReadView", "requestRender------------------------21");
    }

    @Override
    public void setLines(ArrayList<DataObject.AthLine> lines, BookModeChecker checker) {
        if ((lines == null) || (lines.size() == 0)) {
            this.lines = null;
            return;
        }
        this.lines = lines;
        copyModeHelper.showLineSelection(lines, checker);
        queueEvent(requestRenderTask);
    }

    @Override
    public void setNeedInvalidate(boolean needInvalidate) {
        this.needInvalidate = needInvalidate;
    }

    /**
     * Updates the orientation and texture offsets for the given view size
     * 
     * @param width
     *            Current width of the SurfaceView.
     * @param height
     *            Current height of the SurfaceView.
     */
    @Override
    public void setViewSize(int width, int height) {
        // Outside fixed layout, the page counts as landscape when the settings are not vertical or
        // the view is wider than tall. In fixed layout it is landscape when the bitmap and view
        // aspect ratios differ.
        int bitmapWidth = mReaderModel.getSettingsData().getBitmapWidth();
        int bitmapHeight = mReaderModel.getSettingsData().getBitmapHeight();
        landscape = (!BookTypeUtils.isFixedLayout(getContext()) && (!mSettingsData
                .isVerticalScreen() || (width > height)))
                || (BookTypeUtils.isFixedLayout(getContext()) && !BookTypeUtils
                        .isSameAspectRatio(bitmapWidth, bitmapHeight, width, height));

        // bgWidth divided by the bitmap width becomes the horizontal offset, except that a
        // vertical layout in a wider-than-tall view uses 0. Example: bgWidth 540 over width 1080
        // gives 0.5.
        float yoffset = (float) mSettingsData.getBgWidth() / mBitmapWidth;
        float xoffset = mSettingsData.isVerticalScreen() && width > height ? 0 : yoffset;
        if (turnHelper instanceof ScrollTouchHandler) {
            ((ScrollTouchHandler) turnHelper).resetScrollState();
        }
        int bottomOffset;
        if (BookTypeUtils.isFixedLayout(getContext())) {
            bottomOffset = mBitmapHeight
                    - (!BookTypeUtils.isSameAspectRatio(bitmapWidth, bitmapHeight, width, height) ? width
                            : height);
        } else {
            // The part of the bitmap taller than the view's longer side becomes the vertical
            // texture offset. Example: bitmap height 2400 and a 1080 x 2340 view give 60, and 60 /
            // 2400 = 0.025. A negative value means the bitmap is shorter, and the offsets are not
            // applied at all.
            bottomOffset = mBitmapHeight - (height <= width ? width : height);
        }
        if (bottomOffset >= 0) {
            applyOffset((float) bottomOffset / mBitmapHeight, xoffset, landscape);
        }
        if (turnHelper instanceof TranslateTouchHandler) {
            ((TranslateTouchHandler) turnHelper).resetPosition();
        }
        // The fade and no-effect buffers are rebuilt on the GL thread with the size-change flag
        // set, and the auto-scroll buffer is always created for landscape here.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                shadowModel.createAutoScrollBuffer(true);
                if (mode == PageTurningMode.MODE_FADE_IN_OUT) {
                    fadeBuffer = fadeModel.createBuffer(true);
                } else if (mode == PageTurningMode.MODE_NO_EFFECT) {
                    noEffectBuffer = noEffectModel.createBuffer(true);
                }
            }
        });
        pageCurl.setLandscape(landscape);
        leftPageCurl.setLandscape(landscape);
        rightPageCurl.setLandscape(landscape);
        LogUtils.debug("CurlRenderer", "setHeightAndWidth-------------width："
                + viewWidth + ",height:" + viewHeight + ", isLandSpace"
                + landscape);
    }

    /**
     * Attaches the view to copy mode again and takes the background color from the engine's
     * getSourceType, or from the theme when there is no engine. It reloads background images for
     * scroll mode and the theme for simulation, then resets the scroll state and redraws.
     */
    @Override
    public void reloadSettings() {
        if (copyModeHelper != null) {
            copyModeHelper.attachReadView(this);
        }
        if (mReaderModel != null) {
            bgColor = mReaderModel.getSourceType();
        } else {
            bgColor = ReadPageResources.getB1Color();
        }
        if (turnHelper instanceof ScrollTouchHandler) {
            loadBgResources();
        }
        setBackColorValue(bgColor);
        if (turnHelper instanceof SimulationTouchHandler) {
            ((SimulationTouchHandler) turnHelper).reloadTheme();
        }
        if (turnHelper instanceof ScrollTouchHandler) {
            ((ScrollTouchHandler) turnHelper).resetScrollState();
        }
        requestRedraw();
    }

    /**
     * Takes the background rectangles and bitmaps together and flags them for upload; the renderer
     * clears the flag with setBgTextureChange.
     */
    @Override
    public void loadBgResources() {
        bgTextureChange = true;
        rects = mReaderModel.getReaderRender().getBgRects();
        bgBitmaps = mReaderModel.getReaderRender().getBgBitmaps();
    }

    @Override
    public void clearTouch() {
    }

    @Override
    public float getOffset() {
        return 0;
    }

    @Override
    public Paint getPaint() {
        return null;
    }

    @Override
    public PointF getTouchPoint() {
        return null;
    }

    /**
     * The pointer getters below all return -1 while no handler exists.
     */
    @Override
    public int getDirection() {
        return turnHelper != null ? turnHelper.getDirection() : -1;
    }

    @Override
    public void moveByDelta(int direction) {
        if (turnHelper instanceof TranslateTouchHandler) {
            ((TranslateTouchHandler) turnHelper).moveBy(direction);
        }
    }

    @Override
    public void setMoveTouchX(float currentX) {
        if (turnHelper instanceof TranslateTouchHandler) {
            ((TranslateTouchHandler) turnHelper).setMoveTouchX(currentX);
        }
    }

    @Override
    public int[] getShadowColor() {
        return new int[0];
    }

    /**
     * Settles a sliding handler at the model's middle, then saves progress and refreshes the
     * bitmap except in scroll mode or smooth auto scrolling. Fade mode marks the fade finished
     * once idle, and the move offset is reset on the GL thread before the turn session is closed.
     */
    @Override
    public void settlePage() {
        if (turnHelper instanceof TranslateTouchHandler) {
            ((TranslateTouchHandler) turnHelper).settleTo(getMiddleX());
        }
        resetAnimation();
        requestRender();
        if (mode != PageTurningMode.MODE_SCROLL) {
            if (!isAutoSmoothScrolling()) {
                flushReaderPage();
                setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
            }
        }

        if (mode == PageTurningMode.MODE_FADE_IN_OUT) {
            if (isPageIdle()) {
                if (turnHelper != null) {
                    turnHelper.setFadeFinished(true);
                }
            }
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (turnHelper instanceof TranslateTouchHandler) {
                    ((TranslateTouchHandler) turnHelper).setMoveOffset(0f);
                }
            }
        });
        finishTurnSession();
    }

    /**
     * The pending flag is dropped only at the last page, where no page-end callback clears it.
     */
    private void resetPendingFlag() {
        if (isLastPageReached() && pendingTurn) {
            pendingTurn = false;
        }
    }

    @Override
    public float getMoveX() {
        return turnHelper != null ? turnHelper.getMoveX() : -1;
    }

    @Override
    public float getMoveY() {
        return turnHelper != null ? turnHelper.getMoveY() : -1;
    }

    @Override
    public float getDownX() {
        return turnHelper != null ? turnHelper.getDownX() : -1;
    }

    @Override
    public float getDownY() {
        return turnHelper != null ? turnHelper.getDownY() : -1;
    }

    @Override
    public float getLastX() {
        return turnHelper != null ? turnHelper.getLastX() : -1;
    }

    @Override
    public float getLastY() {
        return turnHelper != null ? turnHelper.getLastY() : -1;
    }

    @Override
    public float getDx() {
        return turnHelper != null ? turnHelper.getDx() : -1;
    }

    @Override
    public float getDy() {
        return turnHelper != null ? turnHelper.getDy() : -1;
    }

    @Override
    public boolean isLastPageReached() {
        return turnHelper != null && turnHelper.isLastPageReached();
    }

    @Override
    public void setRollBack(boolean isRollBack) {
        if (turnHelper != null) {
            turnHelper.setRollBack(isRollBack);
        }
    }

    /**
     * Fade mode gets its own scroller with FadeInterpolator, and every other mode shares one with
     * ScrollInterpolator; each is created once and reused.
     */
    @Override
    public Scroller getScroller() {
        if (mode == PageTurningMode.MODE_FADE_IN_OUT) {
            if (fadeScroller == null) {
                fadeScroller = new Scroller(mContext,
                        new FadeInterpolator());
            }
            return fadeScroller;
        }
        if (defaultScroller == null) {
            defaultScroller = new Scroller(mContext,
                    new ScrollInterpolator());
        }
        return defaultScroller;
    }

    /**
     * Reads the engine's bitmap each time, unlike getCurrentShowBitmap, which returns the cached
     * field.
     */
    @Override
    public Bitmap getCurrentBitmap() {
        return mReaderModel.getCurrentPageBitmap();
    }

    @Override
    public Bitmap getPreBitmap() {
        return preBitmap;
    }

    @Override
    public int getBgColor() {
        return bgColor;
    }

    @Override
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    /**
     * Builds the scroll mesh with the bitmap height passed in, so it depends on setReaderModel
     * having run.
     */
    @Override
    public void updateScrollBuffer(float previous, float top, float bottom,
            float scrollWidth, float centerPage, float fixY) {

        scrollModelBuffer = scrollModel.createScrollBuffer(previous, top, bottom, scrollWidth,
                centerPage, mBitmapHeight, fixY);
    }

    @Override
    public void startAutoRead() {
        mReaderModel.startAutoRead();
    }

    @Override
    public boolean isChapterLoading() {
        return mReaderModel.hideLoading();
    }

    @Override
    public float getDistance() {
        if (turnHelper instanceof ScrollTouchHandler) {
            return ((ScrollTouchHandler) turnHelper).getLength();
        } else {
            return 0;
        }
    }

    @Override
    public void setLength(float length) {
        if (turnHelper instanceof ScrollTouchHandler) {
            ((ScrollTouchHandler) turnHelper).setLength(length);
        }

    }

    /**
     * Simulation has no GL model here, so it reports 0.
     */
    @Override
    public int getMiddleX() {
        GLModel model = getCurrentGLModel();
        return model != null ? (int) model.getMiddleX() : 0;
    }

    @Override
    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public void setScrollDirection(int scrollDirection) {
        if (turnHelper != null) {
            turnHelper.setScrollDirection(scrollDirection);
        }
    }

    @Override
    public ReadView.ScrollTask getFlingRunnable() {
        return null;
    }

    @Override
    public int getNotifactionBarHeight() {
        return 0;
    }

    @Override
    public void setComputeScroll(boolean computeScroll) {
    }

    @Override
    public void setOffset(float offset) {
    }

    @Override
    public VelocityTracker getVelocityTracker() {
        return null;
    }

    @Override
    public OnReadViewEventListener getonReadViewEventListener() {
        return readViewListener;
    }

    @Override
    public void setRate(int rate) {
    }

    /**
     * True when the engine reports any of first page, reading mode or first chapter; such pages
     * get no voice highlight and end auto simulation in onPageShown.
     */
    @Override
    public boolean isBuyPage() {
        return mReaderModel.isFirstPage() || mReaderModel.isReadingMode() || mReaderModel.isFirstChapter();
    }

    @Override
    public void setPageOffset(int height) {
    }

    @Override
    public void setScrollEnd(boolean scrollEnd) {
    }

    /**
     * Copy mode is the only condition; the name does not change that.
     */
    @Override
    public boolean isReadyToFlip() {
        return turnHelper != null && turnHelper.isCopyMode();
    }

    public void setCopyMode(boolean mode) {
        if (turnHelper != null) {
            turnHelper.setCopyMode(mode);
        }
    }

    /**
     * Remove selection
     */
    @Override
    public void clearScrollState() {
        // Leaves copy mode in the handler, dismisses the popup and queues buffer clearing before
        // the frame request, so the next frame is drawn without the selection.
        if (turnHelper != null) {
            turnHelper.exitCopyMode(true);
        }
        setCopyMode(false);
        copyModeHelper.dismissPopup();
        queueClearBuffers();
        if (turnHelper != null) {
            turnHelper.abortAnimation();
        }
        queueEvent(requestRenderTask);
        readDescHelper.clearDescription(this);
    }

    @Override
    public void initShadowBuffers() {
        shadowModel.initBuffers();
    }

    @Override
    public CopyModeHelper getCopyModeHelper() {
        return copyModeHelper;
    }

    @Override
    public void invalidateView3() {
        queueEvent(requestRenderTask);
    }

    @Override
    public void showStringRes(int redId) {
        ToastUtils.showToast(mContext.getString(redId));
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public boolean isAutoScroll() {
        return autoScrolling;
    }

    @Override
    public void onTextRefreshed() {
    }

    /**
     * The lock is the pendingTurn flag, held from turn start to turn end or cancel.
     */
    @Override
    public boolean isPageLocked() {
        return pendingTurn;
    }

    /**
     * Read view content description
     */
    @Override
    public void setReadContentDescription() {
        // In copy mode the description comes from the selection; otherwise it comes from the
        // reader state.
        if (isReadyToFlip()) {
            readDescHelper.setDescriptionFromItem(copyModeHelper, this);
        } else {
            readDescHelper.setDescriptionFromState(mReaderModel, this);
        }
    }

    @Override
    public int getTouchSlop() {
        return mTouchSlop;
    }

    @Override
    public OnReadViewEventListener getReadViewEventListener() {
        return readViewListener;
    }

    @Override
    public ReaderEngine getReaderModel() {
        return mReaderModel;
    }

    @Override
    public void setAnimate(boolean on) {
        this.animating = on;
    }

    @Override
    public boolean isAnimationStart() {
        return mReaderModel.isBookmarked();
    }

    @Override
    public void invalidateView() {
        queueEvent(requestRenderTask);
    }

    @Override
    public AutoPageTurningMode getAutoPageTurningMode() {
        return autoPageTurningMode;
    }

    @Override
    public int getGLShadowColor() {
        return ReadPageResources.getGLShadowColor();
    }

    /**
     * Use this version from non-GL threads so the flag changes in order with other queued GL work;
     * setTextureChange writes it on the calling thread.
     */
    @Override
    public void setSyncTextureChange(final boolean textureChange) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                setTextureChange(textureChange);
            }
        });
    }

    @Override
    public void setTextureChange(boolean textureChange) {
        this.textureChange = textureChange;
    }

    /**
     * Re-reads the mode from settings and always redraws, even when the mode is unchanged.
     */
    @Override
    public void reloadPageTurningMode() {
        final int mode = mReaderModel.getSettingsData().getPageTurningModeValue();
        setPageTurningMode(PageTurningMode.getPageTurningMode(mode));
        requestRedraw();
    }

    /**
     * Only scroll mode has pending texture bitmaps; other modes return null.
     */
    @Override
    public Bitmap[] getWillUploadTextureBitmap() {
        return mode == PageTurningMode.MODE_SCROLL ? curlRender
                .getPendingTextureBitmaps() : null;
    }

    @Override
    public boolean isTextureChanged() {
        return textureChange;
    }

    /**
     * Release the curl buffers of the renderer
     */
    @Override
    public void releaseCurlBuffers() {
        curlRender.releaseCurlBuffers();
    }

    /**
     * Whether current mode is night_mode.
     * 
     * @return true in night mode
     */
    @Override
    public boolean isNightMode() {
        return mReaderModel.isNightMode();
    }

    @Override
    public void setMoveTolastPage(boolean m) {
        if (turnHelper instanceof ScrollTouchHandler) {
            ((ScrollTouchHandler) turnHelper).setMoveToLastPage(m);
        }
    }

    @Override
    public void setMoveTofirstPage(boolean m) {
        if (turnHelper instanceof ScrollTouchHandler) {
            ((ScrollTouchHandler) turnHelper).setMoveToFirstPage(m);
        }
    }

    @Override
    public SmoothModel getGLSmoothModel() {
        return smoothModel;
    }

    @Override
    public FadeInOutModel getGLFadeInOutModel() {
        return fadeModel;
    }

    @Override
    public ScrollModel getGLScrollModel() {
        return scrollModel;
    }

    @Override
    public NoEffectModel getGLNoEffectModel() {
        return noEffectModel;
    }

    /**
     * Returns null in simulation mode, which draws with the PageCurl objects instead of a GLModel.
     */
    @Override
    public GLModel getCurrentGLModel() {
        return PageTurningMode.MODE_SMOOTH == mode ? smoothModel
                : (PageTurningMode.MODE_FADE_IN_OUT == mode ? fadeModel
                        : (PageTurningMode.MODE_SCROLL == mode ? scrollModel
                                : (PageTurningMode.MODE_NO_EFFECT == mode ? noEffectModel
                                        : null)));
    }

    /**
     * A new auto mode resets scrollOffset to 1f and lets the choice be written to
     * ReadConfigManager once. Smooth switches to no-effect and auto simulation switches to
     * simulation, but switchMode only acts when the current mode is scroll. With playCartoon the
     * auto run starts and the screen-off timeout is raised; without it, a forward simulated turn
     * in progress is rolled back and the pending load is cancelled.
     */
    public void setAutoMode(AutoPageTurningMode autoMode, boolean playCartoon) {
        if (autoPageTurningMode != autoMode) {
            autoModeChanged = false;
            autoPageTurningMode = autoMode;
            scrollOffset = 1f;
        }
        if (!autoModeChanged) {
            final ReadConfigManager prefs = ReadConfigManager
                    .getInstance(mContext);
            prefs.setAutoTurnMode(autoMode.ordinal());
        }
        autoModeChanged = true;
        if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
            autoScrolling = true;
            switchMode(PageTurningMode.MODE_NO_EFFECT, true);
        } else {
            if (!autoScrolling) {
                // The mode is remembered only when auto scrolling starts, so switching between
                // auto modes keeps the original mode for restoring.
                savedPageTurningMode = mode;
                autoScrolling = true;
            }
            switchMode(PageTurningMode.MODE_SIMULATION,false);
        }
        if (playCartoon) {
            if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
                if (savedPageTurningMode != PageTurningMode.MODE_SCROLL) {
                    setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
                    setScrollDirection(TouchHandler.DIRECTION_NEXT);
                    readViewListener.onLoadNextPage();
                }
            } else {
                shadowModel.resetAutoSimulation();
            }
            ReadSettings.getInstance(mContext)
                    .setScreenOffTimeout(AUTO_TURN_SCREEN_OFF_TIMEOUT);
        } else {
            if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
                readViewListener.onLoadNextPage();
            } else {
                if ((turnHelper instanceof SimulationTouchHandler)
                        && ((SimulationTouchHandler) turnHelper).isTurningNext()) {
                    setRollBack(true);
                    currentBitmap = mReaderModel.getCurrentPageBitmap();
                    nextBitmap = mReaderModel.getNextPageBitmap();
                    setTextureChange(true);
                }
                shadowModel.resetAutoSimulation();
                readViewListener
                        .onLoadPageCancel(OnReadViewEventListener.CancelType.CANCEL_TURN_NEXT);
            }
        }
        if (autoScrollHelper == null) {
            autoScrollHelper = new AutoScrollController(mContext);
        }
        autoScrollHelper.attachDelegate(this);
    }

    /**
     * The speed methods return 0 until setAutoMode has created the controller.
     */
    public int reduceSpeed() {
        return autoScrollHelper != null ? autoScrollHelper
                .reduceSpeed() : 0;
    }

    public int gainSpeed() {
        return autoScrollHelper != null ? autoScrollHelper
                .gainSpeed() : 0;
    }

    public int getCurSpeed() {
        return autoScrollHelper != null ? autoScrollHelper
                .getCurSpeed() : 0;
    }

    /**
     * Disables touch turning, forces simulation mode for auto simulation, and reloads settings
     * before the timer starts. setAutoMode must have run first, since autoScrollHelper is used
     * without a check.
     */
    public void startAutoScroll(long duration) {
        autoScrolling = true;
        if (turnHelper != null) {
            turnHelper.setTouchEnabled(false);
        }
        if (AutoPageTurningMode.AUTO_MODE_SIMULATION == autoPageTurningMode) {
            setPageTurningMode(PageTurningMode.MODE_SIMULATION);
            PageTurnAnimatorFactory.create(mode, mContext).setDelegate(this);
        }
        reloadSettings();
        autoScrollHelper.start(duration);
    }

    /**
     * Puts the system screen-off timeout back to the value in settings, cancels the pending load
     * and restores the earlier mode: smooth only restores scroll mode, simulation restores any
     * saved mode. It then stops the controller, reports speed stats, reloads settings, resets
     * scrollOffset and clears the buffers on the GL thread before the last frame.
     */
    @Override
    public void stopAutoTurn() {
        autoModeChanged = false;
        ReadSettings.getInstance(mContext).clearScreenOffTimeout();
        SystemSettingsUtils.putInt(mContext.getContentResolver(),
                "screen_off_timeout", mReaderModel
                        .getSettingsData().getScreenOffTimeout());
        showStringRes(R.string.auto_scroll_have_stop);
        if (autoScrollHelper != null) {
            autoScrollHelper.cancelNextPageLoad();
        }
        if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
            restoreScrollMode();
        } else {
            restoreLastMode();
        }
        if (turnHelper != null) {
            turnHelper.abortAnimation();
        }
        if (autoScrollHelper != null) {
            autoScrollHelper.stop();
            autoScrollHelper.reportSpeedStats();
        }
        setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
        reloadSettings();
        scrollOffset = 0f;
        autoScrolling = false;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                clearBuffers();
                requestRender();
            }
        });
        if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
            setAnimate(false);
        }
        resetAnimation();
    }

    @Override
    public boolean canScrollForward(float progress) {
        return mReaderModel.canScrollForward(progress);
    }

    @Override
    public boolean canScrollBackward(float progress) {
        return mReaderModel.canScrollBackward(progress);
    }

    public void setCurrentBitmap(Bitmap currentBitmap) {
        this.currentBitmap = currentBitmap;
    }

    private void setNextBitmap(Bitmap nextBitmap) {
        this.nextBitmap = nextBitmap;
    }

    private void setPreBitmap(Bitmap bitmap) {
        this.preBitmap = bitmap;
    }

    /**
     * Voice reading always uses the no-effect mode, and the earlier mode is recorded so
     * onVoiceModeClosed can restore it.
     */
    @Override
    public void enableVoice() {
        voiceOpen = true;
        shadowModel.prepareVoice();
        switchModeWithReload(PageTurningMode.MODE_NO_EFFECT,false);
    }

    /**
     * Only leaves scroll mode; from any other mode the current mode is kept.
     */
    private void switchMode(PageTurningMode newMode, boolean playCartoon) {
        if (mode == PageTurningMode.MODE_SCROLL)
            switchModeWithReload(newMode, playCartoon);
    }

    /**
     * Records the mode being left, writes the new mode to settings without saving, and asks the
     * engine to re-apply page turning in the new mode.
     */
    private void switchModeWithReload(PageTurningMode newMode, boolean playCartoon) {
        savedPageTurningMode = mode;
        mReaderModel.getSettingsData().setPageTurningMode(newMode.ordinal(),
                false);
        setPageTurningMode(newMode);
        mReaderModel.getBookmark();
        mReaderModel.applyPageTurning((Activity) mContext, true,
                false, false, newMode,playCartoon);
    }

    /**
     * Restores only when the saved mode is scroll; otherwise savedPageTurningMode stays as it was.
     */
    private void restoreScrollMode() {
        if (savedPageTurningMode == PageTurningMode.MODE_SCROLL)
            restoreScrollPage();
    }

    /**
     * Writes the saved mode back to settings and re-applies it before switching the handler, then
     * clears the saved mode. It reads savedPageTurningMode without a null check.
     */
    private void restoreScrollPage() {
        mReaderModel.getSettingsData().savePageTurningMode(
                savedPageTurningMode.ordinal());
        mReaderModel.applyPageTurning((Activity) mContext, true,
                false, false, savedPageTurningMode,false);
        setPageTurningMode(savedPageTurningMode);
        savedPageTurningMode = null;
    }

    private void restoreLastMode() {
        if (savedPageTurningMode != null) {
            setPageTurningMode(savedPageTurningMode);
            if (savedPageTurningMode == PageTurningMode.MODE_SCROLL) {
                mReaderModel.getSettingsData().savePageTurningMode(
                        savedPageTurningMode.ordinal());
                mReaderModel.applyPageTurning((Activity) mContext, true,
                        false, false, PageTurningMode.MODE_SCROLL,false);
            }
            savedPageTurningMode = null;
        }
    }

    /**
     * No handler counts as idle, so refresh checks still pass before a mode is set.
     */
    @Override
    public boolean isPageIdle() {
        return turnHelper == null ? true : turnHelper.isIdle();
    }

    @Override
    public void setNextPageLoaded(boolean loaded) {
        nextPageLoaded = loaded;
    }

    @Override
    public void setPreviousPageLoaded(boolean loaded) {
        previousPageLoaded = loaded;
    }

    /**
     * With save set, the engine's current page changes first, and the neighbor bitmap for the turn
     * direction and the current bitmap are then read from the updated engine.
     */
    @Override
    public void onPageChanged(int pageIndex, boolean save) {
        if (save) {
            mReaderModel.setCurPage(pageIndex);
        }
        if (turnHelper != null && turnHelper.isPrevDirection()) {
            preBitmap = mReaderModel.getPrevPageBitmap();
        } else if (turnHelper != null && turnHelper.isNextDirection()) {
            nextBitmap = mReaderModel.getNextPageBitmap();
        }
        setCurrentBitmap(mReaderModel.getCurrentPageBitmap());
    }

    @Override
    public boolean isSmoothScrollEnabled() {
        return nextPageLoaded;
    }

    @Override
    public boolean isPreviousPageLoaded() {
        return previousPageLoaded;
    }

    @Override
    public boolean isAnimationEnd() {
        return !animating;
    }

    @Override
    public void setRefreshPageAfterAnimation(boolean refreshPageImmediately) {
        this.refreshAfterAnimation = refreshPageImmediately;
    }

    /**
     * Uses turnHelper without a null check, so a mode must be set.
     */
    @Override
    public Bitmap captureRect(RectF touchArea) {
        return turnHelper.captureRect(touchArea);
    }

    /**
     * Closes the voice reading mode.
     */
    @Override
    public void onVoiceModeClosed() {
        LogUtils.debug("GLES20ReadView", "-------关闭听书模式-------");
        voiceOpen = false;
        voiceLines = null;
        restoreScrollPage();
        queueClearBuffers();
        requestRedraw();
        resetAnimation();

    }

    /**
     * Apart from a debug log, this only calls the engine's startDownload.
     */
    @Override
    public void resetAnimation() {
        LogUtils.debug("GLES20ReadView","------加载批量按钮----");
        mReaderModel.startDownload();
    }

    /**
     * Completes the curl, closes the turn session, and stops auto simulation when it lands on a
     * buy page with no turn pending.
     */
    @Override
    public void onPageShown() {
        if (turnHelper instanceof SimulationTouchHandler) {
            ((SimulationTouchHandler) turnHelper).finishAnimation();
        }
        fixedYcoordinate = false;
        finishTurnSession();
        if (autoScrolling
                && autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SIMULATION
                && !pendingTurn && isBuyPage()) {
            stopAutoTurn();
        }
    }

    /**
     * The pending flag is settled before animation is marked done; the deferred chapter refresh
     * and chapter id are handed to the UI thread afterwards.
     */
    private void finishTurnSession() {
        resetPendingFlag();
        setAnimate(false);
        runPendingRefresh();
        flushPendingChapter();
    }

    @Override
    public boolean isVoiceOpen() {
        return voiceOpen;
    }

    @Override
    public void setVoiceLines(List<DataObject.AthRectArea> lines) {
        this.voiceLines = lines;
    }

    @Override
    public List<DataObject.AthRectArea> getVoiceLines() {
        return voiceLines;
    }

    @Override
    public AutoScrollController getAutoScrollHelper() {
        return autoScrollHelper;
    }

    @Override
    public void onTextRefreshedWithoutBody() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public Runnable getautoScrollRunnable() {
        return null;
    }

    @Override
    public float getScrollOffset() {
        return scrollOffset;
    }

    @Override
    public void setAutoScrollOffset(float offset) {
        scrollOffset = offset;
    }

    public void releaseHook() {
    }

    /**
     * postRender runs the task later on the GL thread; runRunnable runs it at once on the caller's
     * thread. Both ignore null.
     */
    @Override
    public void postRender(Runnable runnable) {
        if (runnable != null) {
            queueEvent(runnable);
        }
    }

    @Override
    public void runRunnable(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Captures the touched area as a bitmap. For any button other than the pay button, a positive
     * coupon count rewrites the coupon button text before the render state is copied. Drawing onto
     * the bitmap is queued to the GL thread with that copy; a null or recycled bitmap is skipped,
     * but a redraw is still requested.
     */
    @Override
    public void drawButton(final boolean clicked, final String buttonKey,
            RectF touchArea) {
        final Bitmap bitmap = captureRect(touchArea);
        if (!"pay_button_key".equals(buttonKey)) {
            int couponCount = readViewListener
                    .getCurChapterBatchBarginCount(touchArea);
            if (couponCount > 0) {
                drawConfig.setButtonText("coupon_button_key",
                        mContext.getString(R.string.use_coupon_free_get, couponCount));
            }
        }
        final ReaderRender.ReaderRenderState readerRenderState = renderer.copyState(drawConfig);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && !bitmap.isRecycled()) {
                    Canvas canvas = new Canvas(bitmap);
                    renderer.drawButton(canvas, clicked, buttonKey, readerRenderState);
                    setButtonClicked(clicked);
                }
            }
        });
        requestRedraw();
    }

    /**
     * Records the auto-buy choice through the listener, then redraws the auto-buy button on every
     * page bitmap on the GL thread and flags a texture upload in scroll mode. If the engine has no
     * bitmaps, only the redraw happens.
     */
    @Override
    public void onAutoBuyRect(RectF touchArea) {
        final boolean clicked = readViewListener
                .onAutoBuyClick(mReaderModel.getBookInfo().getBookID());
        final Bitmap[] bitmaps = mReaderModel.getPageBitmaps();
        if (bitmaps != null && bitmaps.length > 0) {
            final ReaderRender.ReaderRenderState readerRenderState = renderer
                    .copyState(drawConfig);
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    for (Bitmap bitmap : bitmaps) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Canvas canvas = new Canvas(bitmap);
                            renderer.drawAutoBuyButton(canvas, clicked, readerRenderState);
                        }
                    }
                    setNeedUploadAnotherTextureOnScrollMode(true);
                }
            });
        }
        requestRedraw();
    }

    /**
     * Only scroll mode keeps extra textures that need this upload request.
     */
    private void setNeedUploadAnotherTextureOnScrollMode(boolean needUpload) {
        if (PageTurningMode.MODE_SCROLL == mode) {
            setNeedUploadAnotherTexture(needUpload);
        }
    }

    @Override
    public int getBitmapHeight() {
        return mBitmapHeight;
    }

    @Override
    public void setUploadTextureOnceAfterAtTop(boolean need) {
        curlRender.setUploadTextureOnceAfterAtTop(need);
    }

    @Override
    public float computeDelta(float delta) {
        if (turnHelper instanceof ScrollTouchHandler) {
            return ((ScrollTouchHandler) turnHelper).computeDelta(delta);
        } else {
            return delta;
        }
    }

    @Override
    public void notifyFirstPage() {
        if (turnHelper instanceof ScrollTouchHandler) {
            ((ScrollTouchHandler) turnHelper).notifyFirstPage();
        }
    }

    /**
     * Read-and-clear: each request is handed to the renderer once. Example: after
     * requestTextureUpload in scroll mode, the first call returns true and the next returns false.
     */
    @Override
    public boolean consumeNeedUpload() {
        boolean needUp = needUploadAnotherTexture;
        setNeedUploadAnotherTexture(false);
        return needUp;
    }

    @Override
    public boolean isPageCacheReady() {
        return turnHelper instanceof ScrollTouchHandler ? ((ScrollTouchHandler) turnHelper)
                .isPageCacheReady() : false;
    }

    @Override
    public List<RectF> getRects() {
        return rects;
    }

    @Override
    public boolean isBgTextureChange() {
        return bgTextureChange;
    }

    @Override
    public List<Bitmap> getBgBitmap() {
        return bgBitmaps;
    }

    @Override
    public void setBgTextureChange(boolean bgTextureChange) {
        this.bgTextureChange = bgTextureChange;
    }

    /**
     * Compares with the old state before storing, so pressing an already pressed button causes no
     * new upload.
     */
    public void setButtonClicked(boolean clicked) {
        setNeedUploadAnotherTextureOnScrollMode(buttonClicked != clicked);
        buttonClicked = clicked;
    }

    @Override
    public void requestTextureUpload() {
        setNeedUploadAnotherTextureOnScrollMode(true);
    }

    @Override
    public boolean shouldUploadTexture() {
        return true;
    }

    @Override
    public void setNeedUploadAnotherTexture(boolean needUpload) {
        needUploadAnotherTexture = needUpload;
    }

    /**
     * 0 means the theme color; any other value is used as given.
     */
    @Override
    public void setBgColorFromSettings(int backColor) {
        if (backColor == 0) {
            bgColor = ReadPageResources.getB1Color();
        } else {
            bgColor = backColor;
        }
    }

    @Override
    public PageSlideHelper getGLInterpolationHelper() {
        return interpolationHelper;
    }

    /**
     * The curl is removed from the renderer while its bitmap and rectangle change, then reset and
     * added back, so the renderer never draws it half-updated.
     */
    private void setRightCurlBitmap(Bitmap bitmap) {
        curlRender.removeCurl(rightPageCurl);
        drawToCurl(rightPageCurl.getCurlTarget(), bitmap);
        rightPageCurl.setLeftPage(false);
        rightPageCurl.setRect(curlRender.getPageRect(2));
        rightPageCurl.reset();
        curlRender.addCurl(rightPageCurl);
    }

    /**
     * A null target is ignored; the background color goes with the bitmap so the curl can fill
     * around it.
     */
    private void drawToCurl(CurlTarget target, Bitmap useBitmap) {
        if (target != null) {
            target.setBitmap(useBitmap, bgColor);
        }
    }

    /**
     * Saving progress is all this does; callers use it once a turn lands on its page.
     */
    @Override
    public void flushReaderPage() {
        mReaderModel.saveProgress();
    }

    /**
     * Returns null until setReaderModel has been called.
     */
    @Override
    public ReadSettings.SettingsData getSettingsData() {
        return mReaderModel != null ? mReaderModel.getSettingsData() : null;
    }
}
