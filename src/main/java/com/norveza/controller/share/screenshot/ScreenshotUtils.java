package com.norveza.controller.share.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.norveza.common.AppUtils;

import java.util.Locale;

/**
 * The screenshot rules: what counts as a fresh screenshot, which activity is in front, and the
 * default crop (the status bar is cut off the top).
 */
class ScreenshotUtils {

    private static final String TAG = "ScreenshotUtils";

    static void onMediaChanged(Context context) {
        Log.d(TAG, "media changed");
    }

    /** The foreground activity and whether it is resumed (in front, with focus), or null. */
    static ForegroundActivityState getForegroundActivityState(Context context) {
        Activity top = AppUtils.getTopActivity();
        if (top == null) {
            return null;
        }
        return new ForegroundActivityState(AppUtils.getCurrentActivity() == top && top.hasWindowFocus(), top);
    }

    /** Added no more than {@link ScreenshotConstants#MAX_AGE_SECONDS} before now (both in seconds). */
    static boolean isRecent(long nowSeconds, long dateAddedSeconds) {
        return Math.abs(nowSeconds - dateAddedSeconds) <= ScreenshotConstants.MAX_AGE_SECONDS;
    }

    static boolean isScreenshotPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.toLowerCase(Locale.US).contains(ScreenshotConstants.FOLDER_NAME)
                || path.contains(ScreenshotConstants.TEXT_FILTER_ONE)
                || path.contains(ScreenshotConstants.TEXT_FILTER_TWO);
    }

    static boolean isIntentValid(Intent intent) {
        return intent != null && !TextUtils.isEmpty(intent.getStringExtra(ScreenshotConstants.EXTRA_PATH));
    }

    static Bitmap cropBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Context context = com.norveza.android.app.AppContext.getContext();
        int top = 0;
        if (context != null) {
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            top = id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
        }
        if (top <= 0 || top >= bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
    }
}
