/*
 * Wraps a single Canvas ReadView that fills the frame and relays the engine's page events to it,
 * most of them by posting an invalidate of both this frame and the read view. Per-type settings
 * live in two-slot arrays indexed by TYPE_TEXT and TYPE_COMICS, covering turning mode, side-tap
 * turning and an active flag, and applyType pushes the current type's slots to the read view. Auto
 * reading is a Runnable that reposts itself on this view's message queue, turning pages through
 * triggerAction until it is stopped or the engine reports its last page. Events the engine queues
 * are posted to run later on the UI thread.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.service.ReadViewBase;
import com.norveza.y4.model.service.ReaderEngine;

/**
 * Holds the reading surface of the reader screen: the Canvas ReadView, which draws the engine's
 * pages in the chosen turning mode, takes taps and swipes and tells the screen through
 * OnReadViewEventListener. The OpenGL view (GLES20ReadView) is not built; see the README.
 */
public class ReadViewManager extends FrameLayout {

    /** Page-turn types by book sub type: text books, comics. */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_COMICS = 1;

    private ReaderEngine readerModel;
    private OnReadViewEventListener eventListener;
    private SettingView settingView;
    /**
     * Indexed by TYPE_TEXT and TYPE_COMICS, like the two arrays below; any per-type method given a
     * type other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    private final PageTurningMode[] turningModes = {PageTurningMode.MODE_SMOOTH, PageTurningMode.MODE_SMOOTH};
    /**
     * Side-tap turning per type; applyType and setTurnPageFixed pass the current type's value to
     * the read view.
     */
    private final boolean[] turnPageFixed = new boolean[2];
    private final boolean[] pageTurnActive = new boolean[2];
    private int type = TYPE_TEXT;
    private int pageTurningFlag;
    private int lastScrollDirection;
    private float offset;
    /**
     * Together with locked, it decides isReadyToTurn and isInputBlocked.
     */
    private boolean enable = true;
    private boolean locked;
    private boolean autoScroll;
    private boolean autoStopped;
    private AutoPageTurningMode autoMode = AutoPageTurningMode.AUTO_MODE_SMOOTH;
    /**
     * Auto-reading speed, held between 1 and 10 by gainSpeed and reduceSpeed; autoInterval turns
     * it into the delay between turns.
     */
    private int autoSpeed = 5;
    private int autoScrollOffset;
    private boolean voiceOpen;
    private String startVoiceType;
    private boolean nextPageLoaded;
    private boolean previousPageLoaded;
    private View transitionView;
    private final ReadView readView;

    public ReadViewManager(Context context) {
        this(context, null);
    }

    public ReadViewManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The read view is created here and is the frame's only child, so it exists before any
        // setter runs.
        readView = new ReadView(context);
        addView(readView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setReaderModel(ReaderEngine model) {
        readerModel = model;
        // An engine that is also a ReadViewBase gets a reference back to this manager as its page
        // view.
        if (model instanceof ReadViewBase) {
            ((ReadViewBase) model).setPageView(this);
        }
        if (model != null) {
            // The view takes the reader's stored turning mode; both types start from it.
            readView.setReaderModel(model);
            // The read view also becomes the engine's catalog listener.
            model.setCatalogListener(readView);
            turningModes[TYPE_TEXT] = readView.getPageTurningMode();
            turningModes[TYPE_COMICS] = readView.getPageTurningMode();
        }
        // Redraws even when the model is null.
        redraw();
    }

    public void setOnReadViewEventListener(OnReadViewEventListener listener) {
        eventListener = listener;
        readView.setOnReadViewEventListener(listener);
    }

    private void redraw() {
        // postInvalidate may be called from any thread, unlike invalidate; both this frame and the
        // read view are invalidated.
        postInvalidate();
        readView.postInvalidate();
    }

    public void bindSettingView(SettingView view) {
        settingView = view;
    }

    /** Turns the page (or opens the menu) as a tap, a swipe or a key asks for it. */
    public void triggerAction(OnReadViewEventListener.ClickAction action, boolean animate) {
        // Without an engine or an event listener the action is dropped, and that includes turns
        // posted by auto reading.
        if (readerModel == null || eventListener == null) {
            return;
        }
        // Only page-turn actions update lastScrollDirection; any other action, such as opening the
        // menu, leaves it as it was.
        if (action == OnReadViewEventListener.ClickAction.NEXT_PAGE) {
            lastScrollDirection = ReadView.DIRECTION_NEXT;
        } else if (action == OnReadViewEventListener.ClickAction.PREV_PAGE) {
            lastScrollDirection = ReadView.DIRECTION_PREV;
        }
        readView.handleClickAction(action, false);
        redraw();
    }

    // Page state reported by the engine.

    public void queueEvent(Runnable runnable) {
        // Posts to this view's message queue, so the task runs later on the UI thread;
        // queueScrollEvent does the same.
        post(runnable);
    }

    public void queueScrollEvent(Runnable runnable) {
        post(runnable);
    }

    public boolean isGlRender() {
        // Always false, as drawing is done by the Canvas ReadView.
        return false;
    }

    public boolean isSurfaceCreated() {
        // Treated as ready once the frame has been laid out with a width above zero.
        return getWidth() > 0;
    }

    public void requestRender() {
        redraw();
    }

    public void requestRedraw() {
        redraw();
    }

    public void uploadTextures() {
        redraw();
    }

    public void onCurrentPageLoaded() {
        redraw();
    }

    public void onNextPageLoaded(boolean loaded) {
        nextPageLoaded = loaded;
        redraw();
    }

    public void onPrevPageLoaded(boolean loaded) {
        previousPageLoaded = loaded;
        redraw();
    }

    /**
     * Unlike onNextPageLoaded, this only records the flag and does not redraw.
     */
    public void setNextPageLoaded(boolean loaded) {
        nextPageLoaded = loaded;
    }

    public void setPreviousPageLoaded(boolean loaded) {
        previousPageLoaded = loaded;
    }

    public void onChapterDownloadEnd() {
        redraw();
    }

    public void onCurrentChapterDownloadEnd() {
        redraw();
    }

    public void showCurrentLoading() {
        redraw();
    }

    public void showNextLoading() {
        redraw();
    }

    /**
     * Clears both loaded flags and the offset without a redraw; resetViews adds the redraw.
     */
    public void resetPageStatus() {
        nextPageLoaded = false;
        previousPageLoaded = false;
        offset = 0;
    }

    public void setNeedInvalidate(boolean need) {
        if (need) {
            redraw();
        }
    }

    public void setTextureChange(boolean changed) {
        if (changed) {
            redraw();
        }
    }

    public void setNeedUploadAnotherTexture(boolean need) {
        if (need) {
            redraw();
        }
    }

    public Bitmap[] getWillUploadTextureBitmap() {
        // Returns the engine's page bitmaps, or null before an engine is set.
        return readerModel == null ? null : readerModel.getPageBitmaps();
    }

    public int getLastScrollDirection() {
        return lastScrollDirection;
    }

    public void setScrollDirection(int direction) {
        lastScrollDirection = direction;
    }

    public float getOffset() {
        return offset;
    }

    public float getDistance() {
        return offset;
    }

    public boolean isAnimationEnd() {
        // Always true, as no animation state is tracked in this class.
        return true;
    }

    public boolean isReadyToTurn() {
        // True only while enabled and not locked.
        return enable && !locked;
    }

    public void setReadContentDescription() {
        // A null title leaves the previous accessibility description in place.
        if (readerModel != null && readerModel.getChapterTitle() != null) {
            setContentDescription(readerModel.getChapterTitle());
        }
    }

    public void clearSelection() {
        redraw();
    }

    // Screen and mode control.

    public int getTypeForSubType(int subType) {
        // Sub types for which isComics is true map to TYPE_COMICS and all others to TYPE_TEXT.
        return com.norveza.y4.common.utils.BookTypeUtils.isComics(subType) ? TYPE_COMICS : TYPE_TEXT;
    }

    public void applyType(int type) {
        // The type is stored first so that applyMode reads that type's slot.
        this.type = type;
        readView.setClickSideTurnPage(turnPageFixed[type]);
        applyMode();
    }

    /** Hands the current type's turning mode to the read view. */
    private void applyMode() {
        // Without an engine the mode stays only in turningModes, and setReaderModel later
        // overwrites both slots with the read view's mode.
        if (readerModel != null) {
            readView.setPageTurningMode(turningModes[type]);
            readView.refreshPageLayout();
        }
    }

    public void refreshPageType(int type) {
        applyType(type);
        redraw();
    }

    public void setPageturningModeFlag(int flag) {
        pageTurningFlag = flag;
    }

    public void setPageTurningMode(PageTurningMode mode, int flag) {
        // Only the current type's slot changes; the other type keeps its mode.
        turningModes[type] = mode;
        pageTurningFlag = flag;
        applyMode();
        redraw();
    }

    /** Switches the current type to another turning mode. */
    public void switchPageTurningMode(PageTurningMode mode, int flag) {
        setPageTurningMode(mode, flag);
    }

    public void setPageTurningModeForType(int type, PageTurningMode mode) {
        turningModes[type] = mode;
        // A mode set for the other type is only stored here and takes effect on the next applyType
        // for that type.
        if (type == this.type) {
            applyMode();
        }
    }

    public PageTurningMode getPageTurningMode(int type) {
        return turningModes[type];
    }

    public void setTurnPageFixed(int type, boolean fixed) {
        turnPageFixed[type] = fixed;
        // As with the mode, the read view is updated only when the type is the current one.
        if (type == this.type) {
            readView.setClickSideTurnPage(fixed);
        }
    }

    public boolean isPageTurnActive(int type) {
        return pageTurnActive[type];
    }

    public void setPageTurnActive(int type, boolean active) {
        pageTurnActive[type] = active;
    }

    /** Keys and taps are ignored while locked or disabled. */
    public boolean isInputBlocked(int type) {
        return locked || !enable;
    }

    public boolean isNavBlocked(int type) {
        // Navigation is blocked while locked or while auto reading is on.
        return locked || autoScroll;
    }

    public boolean isLocked() {
        return locked;
    }

    public void unlock() {
        locked = false;
    }

    public void setReadViewEnable(boolean enable) {
        this.enable = enable;
        // Keeps this frame's flag and the read view's flag in step, so isReadyToTurn agrees with
        // the read view.
        readView.setReadViewEnable(enable);
    }

    public void setTransitionViewVisibility(int visibility) {
        if (transitionView != null) {
            transitionView.setVisibility(visibility);
        }
    }

    public void postAfterTransition(Runnable runnable) {
        post(runnable);
    }

    public void resetViews() {
        resetPageStatus();
        redraw();
    }

    public void prepareSettings() {
        resetPageStatus();
    }

    public void prepareLocalPages() {
        resetPageStatus();
    }

    public void refreshAfterSettings() {
        redraw();
    }

    public void onPageReady() {
        redraw();
    }

    public void saveState() {
        // Marks the current type's page turn as active.
        pageTurnActive[type] = true;
    }

    public void startView() {
        // Only this frame's flag is set; the read view's own enable state is left unchanged.
        enable = true;
    }

    public void resumeView() {
        redraw();
    }

    public void stopView() {
        // Stopping marks auto reading as stopped and removes any pending turn.
        stopAutoScroll();
    }

    public void showShareHelpImage(ViewGroup parent) {
    }

    // Auto reading.

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public boolean isAutoStop() {
        return autoStopped;
    }

    public void setAutoMode(AutoPageTurningMode mode, boolean restoreAutoRead) {
        autoMode = mode;
        autoScroll = true;
        autoStopped = false;
        // Removing a pending turn first means repeated calls still leave a single turn scheduled;
        // at speed 5 the first turn comes 6000 ms later.
        removeCallbacks(autoTurn);
        postDelayed(autoTurn, autoInterval());
    }

    public void resetAutoMode() {
        autoMode = AutoPageTurningMode.AUTO_MODE_SMOOTH;
    }

    public void stopAutoScroll() {
        autoScroll = false;
        // autoStopped stays true until setAutoMode runs again, so isAutoStop tells a stop apart
        // from never having started.
        autoStopped = true;
        removeCallbacks(autoTurn);
    }

    public void pauseAutoScroll() {
        // Pausing only removes the pending turn; autoScroll stays true, so adjustAutoScroll can
        // schedule it again.
        removeCallbacks(autoTurn);
    }

    public void adjustAutoScroll(int delay) {
        removeCallbacks(autoTurn);
        // A new delay is scheduled only while auto reading is on; otherwise the call only cancels.
        if (autoScroll) {
            postDelayed(autoTurn, delay);
        }
    }

    public void setAutoScrollOffset(int offset) {
        autoScrollOffset = offset;
    }

    public int getCurSpeed() {
        return autoSpeed;
    }

    /** Speed 1 to 10. */
    public int gainSpeed() {
        // Raises the speed by one and holds at 10, while reduceSpeed lowers it by one and holds at
        // 1.
        autoSpeed = Math.min(10, autoSpeed + 1);
        return autoSpeed;
    }

    public int reduceSpeed() {
        autoSpeed = Math.max(1, autoSpeed - 1);
        return autoSpeed;
    }

    private long autoInterval() {
        // Each speed step takes one second off the delay: speed 1 gives 10000 ms, speed 5 gives
        // 6000 ms and speed 10 gives 1000 ms.
        return 1000L * (11 - autoSpeed);
    }

    private final Runnable autoTurn = new Runnable() {
        @Override
        public void run() {
            // Returns without rescheduling when auto reading is off, which ends the loop.
            if (!autoScroll) {
                return;
            }
            // Stops at the engine's last page instead of turning past it, and does not reschedule.
            if (readerModel != null && readerModel.isLastPage()) {
                stopAutoScroll();
                return;
            }
            triggerAction(OnReadViewEventListener.ClickAction.NEXT_PAGE, true);
            // Reschedules after each turn with the delay read from the current speed, so a change
            // of speed applies from the next turn.
            postDelayed(this, autoInterval());
        }
    };

    // Read aloud.

    public boolean isVoiceOpen() {
        return voiceOpen;
    }

    public void showVoiceView() {
        // voiceOpen mirrors the read view's voice mode and is what isVoiceOpen reports.
        voiceOpen = true;
        readView.openVoiceMode();
    }

    public void closeVoiceView() {
        voiceOpen = false;
        // Closing also forgets any voice type stored by setStartVoiceAfterAnimate.
        startVoiceType = null;
        readView.closeVoiceMode();
    }

    public void setStartVoiceAfterAnimate(String type) {
        startVoiceType = type;
    }
}
