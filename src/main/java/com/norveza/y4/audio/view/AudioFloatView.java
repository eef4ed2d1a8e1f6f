/*
 * A FrameLayout that fills its parent and holds a draggable, round cover icon. ViewDragHelper lets
 * the user drag the icon inside the layout. On release it snaps to 10dp from the nearer side edge
 * and keeps its vertical position. That spot is saved in static fields and in the "booksettings"
 * preferences, so every float view shares it, and onLayout reapplies it. The icon rotates while
 * the status is "playing". A receiver registered while the view is attached starts or stops the
 * rotation on play, pause and close broadcasts. Touches outside the icon are not consumed.
 */
package com.norveza.y4.audio.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.aliwx.android.core.imageloader.api.OnLoadImageListener;
import com.aliwx.android.core.imageloader.bean.ImageData;
import com.norveza.android.ui.RoundedDrawable;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.y4.R;

/**
 * Audio float view class.
 */

public class AudioFloatView extends FrameLayout {

    /**
     * Length in milliseconds set on the rotate animation. It replaces the duration from the
     * animation resource.
     */
    public static final int ANIMATION_DURATION = 5000;

    /**
     * Static, so all instances share the last saved position. -1 means nothing is saved and the
     * icon keeps its layout position.
     */
    private static int sLocationY = -1;
    private static int sLocationX = -1;

    private static final String KEY_FLOAT_LOCATION_X = "floatLocationX";
    private static final String KEY_FLOAT_LOCATION_Y = "floatLocationY";

    private Animation mRotateAnimation;
    private ImageView mIconView;
    private String mImageUrl;
    /**
     * Stays "pause" until setAudioStatus runs. onAttachedToWindow reads it to decide whether to
     * start rotating.
     */
    private String mStatus = "pause";
    private AudioStatusReceiver mStatusReceiver = new AudioStatusReceiver();

    public AudioFloatView(Context context) {
        super(context);
        init(context);
    }

    public AudioFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Attaching to root makes the inflated children children of this layout, so the icon can
        // be found right after.
        LayoutInflater.from(context).inflate(R.layout.audio_float_layout, this, true);
        mIconView = (ImageView) findViewById(R.id.audio_float_icon);
        mIconView.setImageResource(R.drawable.audio_float_default_icon);
        initAnimation();
        // Each new view reloads the shared position from preferences.
        loadLocation();
    }

    private void initAnimation() {
        if (mRotateAnimation == null) {
            mRotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.y4_audio_rotate);
            mRotateAnimation.setDuration(ANIMATION_DURATION);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    private ViewDragHelper
            mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the icon can be captured for dragging.
            return child == mIconView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the icon's left edge between the left padding and width minus icon width.
            // Example: width 1080 and icon 144 give a range of [paddingLeft, 936].
            int minLeft = getPaddingLeft();
            int maxLeft = getWidth() - child.getWidth();
            return Math.min(Math.max(left, minLeft), maxLeft);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The vertical range also respects the icon's top and bottom margins, so the icon's
            // layout params must be MarginLayoutParams.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int minTop = getPaddingTop() + lp.topMargin;
            int maxTop = getHeight() - child.getHeight() - lp.bottomMargin;
            return Math.min(Math.max(top, minTop), maxTop);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild == mIconView) {
                int x;
                // Compares the icon's center with the layout's center. Example: width 1080, icon
                // 144 and left 500 give a center of 572, which is above 540. At density 3 the icon
                // snaps right to x = 1080 - 144 - 30 = 906.
                if (releasedChild.getLeft() + releasedChild.getWidth() / 2 > getWidth() / 2) {
                    x = getWidth() - releasedChild.getWidth()
                            - DisplayUtils.dip2px(getContext(), 10f);
                    // Logs which side the icon settled on.
                    StatisticsAgent.onEvent("AudioActivity", "au_f_r");
                } else {
                    x = DisplayUtils.dip2px(getContext(), 10f);
                    StatisticsAgent.onEvent("AudioActivity", "au_f_l");
                }
                int y = releasedChild.getTop();
                saveLocation(x, y);
                // Starts animating the icon to the saved spot. computeScroll keeps it moving frame
                // by frame.
                mDragHelper.settleCapturedViewAt(sLocationX, sLocationY);
                invalidate();
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A drag range above zero lets the helper pass its touch-slop check and take over a
            // drag that began on the clickable icon. Zero for any other child keeps it from being
            // dragged.
            return mIconView == child ? child.getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return mIconView == child ? child.getHeight() : 0;
        }
    });

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the helper. It returns true only when the touch is over the icon, so
        // touches elsewhere on this full-size layer reach the views below.
        mDragHelper.processTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        return mDragHelper.isViewUnder(mIconView, (int) x, (int) y);
    }

    @Override
    public void computeScroll() {
        // Moves the settle animation one step and asks for another frame while it is still moving.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplied after the normal layout, so a relayout does not put the icon back where the
        // layout file places it and undo the drag.
        if ((sLocationX != -1) && (sLocationY != -1)) {
            mIconView.layout(sLocationX, sLocationY, sLocationX + mIconView.getWidth(),
                    sLocationY + mIconView.getHeight());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes rotation if audio was already playing when the view was attached.
        if ("playing".equals(mStatus)) {
            mIconView.startAnimation(mRotateAnimation);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norveza.controller.audio.action.PLAY");
        intentFilter.addAction("com.norveza.controller.audio.action.PAUSE");
        intentFilter.addAction("com.norveza.controller.audio.action.CLOSE");
        // Registered only while attached. onDetachedFromWindow unregisters it.
        getContext().registerReceiver(mStatusReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the rotation and unregisters the receiver paired with onAttachedToWindow.
        mIconView.clearAnimation();
        getContext().unregisterReceiver(mStatusReceiver);
    }

    private void loadLocation() {
        sLocationX = PreferenceHelper.getInt("booksettings", KEY_FLOAT_LOCATION_X, -1);
        sLocationY = PreferenceHelper.getInt("booksettings", KEY_FLOAT_LOCATION_Y, -1);
    }

    private void saveLocation(int x, int y) {
        sLocationX = x;
        sLocationY = y;
        // Saved to preferences, so the position survives process restarts.
        PreferenceHelper.putInt("booksettings", KEY_FLOAT_LOCATION_X, sLocationX);
        PreferenceHelper.putInt("booksettings", KEY_FLOAT_LOCATION_Y, sLocationY);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks go to the icon, not the full-size layer, so taps beside the icon do nothing.
        mIconView.setOnClickListener(l);
    }

    public void setImageUrl(final String imageUrl) {
        // An empty URL keeps the default icon.
        if (!TextUtils.isEmpty(imageUrl)) {
            mImageUrl = imageUrl;
            ImageLoader.getInstance().loadImage(mImageUrl, new OnLoadImageListener() {
                @Override
                public void onImageLoaded(Object o, ImageData data) {
                    if (data != null && data.bitmap != null) {
                        // Scales the cover to a 48dp square, which is 144px at density 3, and
                        // shows it as a circle.
                        int size = DisplayUtils.dip2px(getContext(), 48f);
                        Bitmap bitmap = Bitmap.createScaledBitmap(data.bitmap,
                                size, size, false);
                        RoundedDrawable drawable = new RoundedDrawable(
                                getResources(), bitmap);
                        drawable.setCircular(true);
                        mIconView.setImageDrawable(drawable);

                    }
                }
            });
        }
    }

    public void setAudioStatus(String status) {
        if (!TextUtils.isEmpty(status)) {
            // Empty status is ignored. This only stores the value; the rotation changes on attach
            // or through the receiver.
            mStatus = status;
        }
    }

    private class AudioStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // PLAY starts the rotation, PAUSE and CLOSE stop it. Other actions change nothing.
            switch (intent.getAction()) {
                case "com.norveza.controller.audio.action.PLAY":
                    AudioFloatView.this.mStatus = "playing";
                    mIconView.startAnimation(mRotateAnimation);
                    break;
                case "com.norveza.controller.audio.action.PAUSE":
                    AudioFloatView.this.mStatus = "pause";
                    mIconView.clearAnimation();
                    break;
                case "com.norveza.controller.audio.action.CLOSE":
                    AudioFloatView.this.mStatus = "close";
                    mIconView.clearAnimation();
                    break;
                default:
                    break;
            }
        }
    }
}
