/*
 * Runs page-turn animations one frame at a time. It posts itself to the view and reads the
 * Scroller that the callback supplies, then reports each step back through PageTurnCallback. In
 * smooth and fade modes, startSlide starts a horizontal scroll, and each frame's change moves
 * touchX and the page. In scroll mode, trackMovement gathers velocity during a drag, releaseFling
 * turns it into a vertical fling, and run passes each delta through the callback's offset and
 * page-boundary checks. Frames that run handles always end in stopScroll, which settles the page.
 */
package com.norveza.y4.view.opengl;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.view.opengl.touch.TouchHandler;

public class PageSlideHelper implements Runnable {

	private static final String TAG = "GLInterpolationHelper";

	/**
	 * 动画时间
	 */
	private static final int DURATION_NORMAL = 350;

	private static final int DURATION_LONG = 400;


	private static final int MIN_DURATION = 200;

	/**
	 * Horizontal position moved by each animation frame; it may leave the 0..view-width range.
	 */
	private float  touchX;

	/**
	 * Last vertical scroller position seen by run; 0 marks the first frame after a fling.
	 */
	private int lastScrollY ;
	private int lastScrollX ;
	private View  mView;
	private float pageOffset;
	/**
	 * Running scroll-mode offset, reloaded from getDistance on every frame.
	 */
	private float length = 0.0f;
	/**
	 * Set by startSlide(boolean) and cleared by stopScroll; isScrolling reads it.
	 */
	private boolean animate = false;

	interface PageTurnCallback{

		public void settlePage();

		public void invalidateView();

		public void updatePageOffset(float length, float delta);

		public boolean isBeyondLastPage(float length);

		public boolean isBeyondFirstPage(float length);

		public void notifyFirstPage();

		public void clearPageState();

		public int getDirection();

		public void setLength(float length);

		public boolean isCurlDisabled();

		public float computeDelta(float deltaY);

		public Scroller getScroller();

		public float getDistance();

		public boolean isAnimationStart();

		public void setMoveTolastPage(boolean value);

		public void setMoveTofirstPage(boolean value);

		public float getDownX();

		public float getLastY();

		public int getMiddleX();

		public float getLastX();

		public int getViewHeight();

		public int getViewWidth();

		public PageTurningMode getPageTurningMode();

		public void moveByDelta(int dx);

		public float getDy();

		public float getDx();

		public boolean isPageLocked();

		public void setMoveTouchX(float touchX);

		public float getMoveX();

		public void setAnimate(boolean animate);
	}

	private VelocityTracker mVelocityTracker;

	private PageTurnCallback turnCallback;

	public PageSlideHelper(View view , PageTurnCallback callback){
		mView = view;
		turnCallback = callback;
		init();
	}

	private void init() {
		mVelocityTracker = VelocityTracker.obtain();
	}

	public void trackMovement(MotionEvent event) {
		// Velocity is only gathered in scroll mode, and the tracker is obtained again if it is
		// null.
		if (turnCallback.getPageTurningMode() == PageTurningMode.MODE_SCROLL){
			if (mVelocityTracker == null)
				mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(event);
		}
	}

	/**
	 * Units of 1000 give pixels per second, the scale the 500 threshold in fling is measured in.
	 */
	public void releaseFling() {
		mVelocityTracker.computeCurrentVelocity(1000);
		fling((int) mVelocityTracker.getYVelocity());
	}

	public void setCallback(PageTurnCallback callback){
		this.turnCallback = callback;
	}
	private void cancelPendingRun() {
		mView.removeCallbacks(this);
	}

	/**
	 * 动画滑动（设定时间350）
	 *
	 * @param distance
	 *            滑动距离
	 */
	public void animateShortSlide(int distance) {
		startSlide(distance, DURATION_NORMAL);
	}

	/**
	 * 慢动画滑动（设定时间400）
	 */
	public void animateLongSlide(int distance) {
		startSlide(distance, DURATION_LONG);
	}

	/**
	 * 启动动画
	 *
	 * @param distance
	 *            滑动距离
	 * @param base
	 *            动画时间（一页的滑动速度）
	 */
	public void startSlide(int distance, int base) {
		// A zero distance settles the page at once and posts no frames.
		if (distance == 0) {
			turnCallback.settlePage();
		} else {
			// Removing any queued run keeps a single chain of frames alive.
			cancelPendingRun();
			LogUtils.debug("GLInterpolationHelper", "-------开始覆盖翻页的动画distance：" + distance);
			lastScrollX = 0;
			// The duration scales with the share of the width covered. With width 1080 and base
			// 400, a distance of 540 gives 200 ms, and 270 gives 100, which MIN_DURATION lifts to
			// 200. The scroller runs from 0 to -distance.
			turnCallback.getScroller().startScroll(0, 0, -distance, 0, Math.max(
					MIN_DURATION, Math.abs(distance) * base / turnCallback.getViewWidth()));
			mView.post(this);
		}
	}

	public void fling(int velocityY) {
		if (turnCallback != null) {
			cancelPendingRun();
			lastScrollY = 0;
			if (Math.abs(velocityY) > 500) {
				int v = velocityY;
				// Caps the speed at eight view heights per second and keeps its sign: with height
				// 2000, a velocity of -20000 becomes -16000.
				if (Math.abs(v) > turnCallback.getViewHeight() * 8)
					v = turnCallback.getViewHeight() * 8 * (velocityY < 0 ? -1 : 1);
				turnCallback.getScroller().fling(0, (int) turnCallback.getLastY(), 0, v, Integer.MIN_VALUE,
						Integer.MAX_VALUE, Integer.MIN_VALUE,
						Integer.MAX_VALUE);
			}
			// This is posted even below 500 px/s, when no fling starts; run then stops as soon as
			// the scroller reports it is finished.
			mView.post(this);
		}
	}


	private void stopScroll() {
		animate = false;
		turnCallback.getScroller().forceFinished(true);
		turnCallback.settlePage();
	}

	@Override
	public void run() {
		final PageTurningMode pageTurningMode = turnCallback.getPageTurningMode();
		int dn = 0;
		if (pageTurningMode == PageTurningMode.MODE_SMOOTH || pageTurningMode == PageTurningMode.MODE_FADE_IN_OUT) {
			boolean more = turnCallback.getScroller().computeScrollOffset();
			int tx = turnCallback.getScroller().getCurrX();
			// Previous minus current x, so a positive distance gives positive steps: lastScrollX
			// -80 and tx -120 give dn 40.
			dn = lastScrollX - tx;
			if (dn != 0) {
				touchX += dn;
				// Only the value passed to the callback is clamped; touchX keeps the raw sum.
				if (touchX < 0)
					turnCallback.setMoveTouchX(0);
				else if (touchX > turnCallback.getViewWidth())
					turnCallback.setMoveTouchX(turnCallback.getViewWidth());
				else
					turnCallback.setMoveTouchX(touchX);
				turnCallback.moveByDelta(dn);
				turnCallback.invalidateView();
			}

			if (more) {
				lastScrollX = tx;
				mView.post(this);
			} else
				stopScroll();
		} else if (pageTurningMode == PageTurningMode.MODE_SCROLL){
			float deltaY = 0f;
			length = turnCallback.getDistance();
			if (turnCallback.getScroller().computeScrollOffset()) {
				int y = turnCallback.getScroller().getCurrY();
				deltaY = y - lastScrollY;

				// The first frame after fling has lastScrollY 0 while y is absolute, which would
				// make a jump the size of getLastY. That delta is dropped, as is any delta while
				// the callback reports an animation start.
				if (lastScrollY == 0 || turnCallback.isAnimationStart())
					deltaY = 0;

				lastScrollY = y;
				if (deltaY != 0) {
					// Direction is taken before isCurlDisabled zeroes the delta, so the boundary
					// checks still see which way the motion went.
					deltaY = turnCallback.computeDelta(deltaY);
					int direction = TouchHandler.DIRECTION_PREV;
					if (deltaY < 0)
						direction = TouchHandler.DIRECTION_NEXT;
					if (deltaY == 0)
						direction = TouchHandler.DIRECTION_NONE;

					if (turnCallback.isCurlDisabled())
						deltaY = 0;
					turnCallback.updatePageOffset(length, deltaY);

					// Both boundary tests use the proposed length. On a hit, the scroller is
					// aborted, so the next posted frame finds computeScrollOffset false and ends
					// in stopScroll.
					if (direction != TouchHandler.DIRECTION_NEXT && turnCallback.isBeyondFirstPage(length + deltaY)) {
						turnCallback.clearPageState();
						turnCallback.getScroller().abortAnimation();
						turnCallback.setMoveTofirstPage(true);
						turnCallback.notifyFirstPage();

					} else if (direction != TouchHandler.DIRECTION_PREV && turnCallback.isBeyondLastPage(length + deltaY)) {
						turnCallback.clearPageState();
						turnCallback.getScroller().abortAnimation();
						turnCallback.setMoveTolastPage(true);
					} else {
						length += deltaY;
						turnCallback.setLength(length);
					}
					turnCallback.invalidateView();
				}

				// Frames keep being posted while the scroller runs, even when a step is zero.
				mView.post(this);

			} else {
				stopScroll();
			}
		}else {
			stopScroll();
		}
	}

	public boolean isScrolling() {
		// True only between startSlide(boolean) and stopScroll, and only while the scroller is
		// unfinished.
		return animate && !turnCallback.getScroller().isFinished();
	}

	public void startSlide(boolean animate) {
		// The field becomes true whatever the argument. The argument only chooses between a
		// full-page slide from an edge (false) and finishing from the finger position (true).
		this.animate = true;
		if (turnCallback != null) {

			float downX = turnCallback.getDownX();
			float lastX = turnCallback.getLastX();

			int direction = turnCallback.getDirection();
			int viewWidth = turnCallback.getViewWidth();
			float dx = turnCallback.getDx();
			// Other modes slide 50 px past the page edge.
			int moveOffset = turnCallback.getPageTurningMode() == PageTurningMode.MODE_FADE_IN_OUT ? 0 : 50;
			int endX = 0;
			int delta = 0;

			if (!animate) {
				if (direction == TouchHandler.DIRECTION_PREV){
					touchX = 0;
					animateLongSlide(viewWidth);
				}

				else if (direction == TouchHandler.DIRECTION_NEXT){
					touchX = viewWidth;
					animateLongSlide(-viewWidth - moveOffset);
				}
				else
					turnCallback.settlePage();
			} else {


				if (direction == TouchHandler.DIRECTION_NEXT) {
					// For example, downX 900, lastX 600 and width 1080 give 300 - 1080 - 50 =
					// -830.
					if (dx < 0) {
						if (downX - lastX > 0)
							delta = (int) (downX - lastX) - viewWidth;
						else
							delta = (int) (-viewWidth + downX - lastX);
						delta -= moveOffset;
					} else {
						// If the finger did not move left, delta stays 0, and startSlide then
						// settles the page without animating.
						if (downX - lastX > 0)
							delta = (int) (downX - lastX);
					}
				} else if (direction == TouchHandler.DIRECTION_PREV)
					if (dx < 0)
						delta = -(int) (lastX) - moveOffset;
					else
						delta = viewWidth - (int) (lastX);

				endX = delta;

				// The animation continues from where the finger last was.
				touchX = turnCallback.getMoveX();
				animateLongSlide(endX);
			}
		}
	}

	/**
	 * After this, a queued run finds computeScrollOffset false and calls stopScroll.
	 */
	public void abortAnimation() {
		turnCallback.getScroller().abortAnimation();
	}
}
