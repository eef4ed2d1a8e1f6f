/*
 * Paints the auto-scroll effect and runs its tick timer. attachDelegate snapshots the view size,
 * paint and shadow colours. start then posts the delegate's own auto-scroll Runnable to the UI
 * thread every 16 ms. The scroll offset splits the screen: drawNextPage fills the band above it,
 * drawCurrentPage the band below, and drawAutoScroll marks the boundary as a shadow in smooth mode
 * or a top progress bar in simulation mode.
 */
package com.norveza.y4.view.functionhelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.y4.theme.ReadPageResources;
import com.norveza.y4.view.AutoPageTurningMode;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollRenderer {

    private static final String TAG = CommonUtils.makeLogTag("AutoScrollHelper");

    private float aspectRatio;
    private TimerTask scrollTask;
    Timer timer;
    private ReadViewDelegate viewDelegate;
    private Paint paint;
    private Context context;
    private int width;
    private int height;
    private GradientDrawable shadowDrawable;
    private int shadowHeight = 30;

    private Runnable scrollRunnable;
    private boolean autoStop;

    public AutoScrollRenderer(Context context) {
        this.context = context;
        timer = new Timer();
    }

    public void attachDelegate(ReadViewDelegate viewDelegate) {
        this.viewDelegate = viewDelegate;
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, viewDelegate.getShadowColor());
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowDrawable.setDither(true);
        this.paint = viewDelegate.getPaint();
        this.width = viewDelegate.getViewWidth();
        this.height = viewDelegate.getViewHeight();
        // Maps the offset, which runs over the view height, onto a bar length over the width.
        // Example: at 1080 x 1920 the ratio is 0.5625, so an offset of 960 draws a 540 px bar.
        this.aspectRatio = width / (float) height;
        // One percent of the height, truncated: 1920 gives 19. It replaces the initial 30 once a
        // delegate is attached.
        this.shadowHeight = (int) (height / 100.0f);
    }

    public boolean isAutoStop() {
        return autoStop;
    }

    private void setAutoStop(boolean stop) {
        this.autoStop = stop;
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
     * 开始自动翻章
     */
    public void start(final long delay) {
        // The timer waits delay before the first tick; the calling thread is not held.
        setAutoStop(false);

        if (scrollRunnable == null) {
            // Fetched only on the first start; later starts reuse the same Runnable.
            scrollRunnable = viewDelegate.getautoScrollRunnable();
        }
        scrollTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(scrollRunnable);
            }
        };
        if (timer == null) {
            timer = new Timer();
        }

        if (DeviceUtils.isYunOS()) {
            timer.scheduleAtFixedRate(scrollTask, delay, 16L);
        } else {
            timer.schedule(scrollTask, delay, 16L);
        }
    }

    /**
     * 画下一页
     */
    public void drawNextPage(Canvas canvas) {
        canvas.save();
        /** 区域裁剪 **/
        canvas.clipRect(0, 0, width, viewDelegate.getScrollOffset());

        drawPageBitmap(canvas, viewDelegate.getNextBitmap());

        canvas.restore();
    }

    /**
     * 画当前页
     */
    public void drawCurrentPage(Canvas canvas) {
        canvas.save();
        /** 区域裁剪 **/
        canvas.clipRect(0, viewDelegate.getScrollOffset(), width, height);

        drawPageBitmap(canvas, viewDelegate.getCurrentBitmap());
        canvas.restore();

    }

    /**
     * 画出页面
     */
    private void drawPageBitmap(Canvas canvas, Bitmap pageBitmap) {
        // A missing or recycled bitmap is skipped, since drawing a recycled bitmap throws.
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            canvas.save();
            BasePageDrawer.applyScreenOrientation(context, canvas);
            canvas.drawBitmap(pageBitmap, 0, 0, paint);
            canvas.restore();
        }
    }

    /**
     * 画阴影
     */
    public void drawAutoScroll(Canvas canvas, AutoPageTurningMode mode) {
        if (AutoPageTurningMode.AUTO_MODE_SMOOTH == mode) {
            // Resets the paint obtained from the delegate, which drawPageBitmap also uses; the
            // gradient drawable draws with its own paint.
            paint.reset();
            shadowDrawable.setBounds(0, (int) viewDelegate.getScrollOffset(), width,
                    (int) viewDelegate.getScrollOffset() + shadowHeight);
            shadowDrawable.draw(canvas);
        } else if (AutoPageTurningMode.AUTO_MODE_SIMULATION == mode) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(ReadPageResources.getSeekbarColor());
            canvas.drawRect(0, 0, aspectRatio * viewDelegate.getScrollOffset(), shadowHeight, paint);
        }
    }

}
