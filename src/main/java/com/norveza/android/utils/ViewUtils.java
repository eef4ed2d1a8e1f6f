package com.norveza.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

/**
 * View helpers. The click checks let one click through per interval, so a double tap acts once;
 * every name below answers true when the click may proceed.
 */
public class ViewUtils {

    private static final long CLICK_INTERVAL_MS = 500;

    private static long sLastClickTime;

    public static synchronized boolean isClickValid() {
        long now = SystemClock.elapsedRealtime();
        // A clock behind the last click is a new run's clock (the host restarted it): no double tap.
        if (sLastClickTime != 0 && now >= sLastClickTime && now - sLastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }

    public static boolean isClickValid(View view) {
        return isClickValid();
    }

    public static boolean canClick() {
        return isClickValid();
    }

    public static boolean canHandleClick() {
        return isClickValid();
    }

    public static boolean isAllowClick() {
        return isClickValid();
    }

    public static boolean isAllowed() {
        return isClickValid();
    }

    public static boolean isClickAllowed() {
        return isClickValid();
    }

    public static boolean isFastClick() {
        return isClickValid();
    }

    public static boolean isFastClick(View view) {
        return isClickValid();
    }

    /** Draws the laid-out view into a new bitmap; null when it has no size yet. */
    public static Bitmap captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
