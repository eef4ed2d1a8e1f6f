/*
 * Watches the external images MediaStore collection, and when a recent image with a
 * screenshot-like path appears, opens ScreenFloatActivity from the current foreground Activity.
 * Nothing is detected until register stores the application context and installs a
 * ContentObserver; unregister removes the observer and drops the context and callback. One
 * process-wide instance is shared with ScreenFloatActivity, which reads the callback from it and
 * flips activityShown while the overlay is up. enabled, activityShown, floatWhenForeground and the
 * callback's shouldRespond together decide whether an overlay is launched.
 */
package com.norveza.controller.share.screenshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.norveza.controller.share.helper.ShareUtils;

/**
 * 截屏检测
 */
public class ScreenshotDetector {

    private static final String TAG = "ScreenshotDetector";

    private boolean activityShown = false;

    private boolean enabled = true;
    private Context mContext;
    private ScreenshotCallback callback;
    private ContentResolver mContentResolver = null;
    private ContentObserver contentObserver = null;

    private boolean floatWhenForeground = false;

    private static volatile ScreenshotDetector instance = null;

    /**
     * Double-checked locking. Because instance is volatile, a thread that skips the lock sees a
     * fully constructed object.
     */
    public static ScreenshotDetector getInstance() {
        if (instance == null) {
            synchronized (ScreenshotDetector.class) {
                if (instance == null) {
                    instance = new ScreenshotDetector();
                }
            }
        }

        return instance;
    }

    /**
     * 设置前台Activity处于resumed状态时是否不显示浮层
     *
     * @param floatWhenForeground：true 不显示  false 显示 default false
     */
    public void setFloatWhenForeground(boolean floatWhenForeground) {
        this.floatWhenForeground = floatWhenForeground;
    }

    ScreenshotCallback getCallback() {
        return callback;
    }

    public void setCallback(ScreenshotCallback callback) {
        this.callback = callback;
    }

    boolean isActivityShown() {
        return activityShown;
    }

    void setActivityShown(boolean activityShown) {
        this.activityShown = activityShown;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void register(Context context) {
        mContext = context.getApplicationContext();
        // A null Handler means onChange arrives on a binder thread rather than the main thread,
        // which is why the launch below is posted to the main Handler.
        contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // A callback that declines makes the observer ignore the change entirely; with no
                // callback set, changes are still processed.
                if (callback != null && !callback.shouldRespond()) {
                    return;
                }
                try {
                    Log.d(TAG, "onChange: " + selfChange + ", " + uri.toString());
                    // Accepts the collection URI itself or any row URI beneath it; other image
                    // URIs only log a mismatch.
                    if (uri.toString().matches(ScreenshotConstants.EXTERNAL_IMAGE_URI) || uri.toString().startsWith(ScreenshotConstants.EXTERNAL_IMAGE_URI)) {
                        ScreenshotUtils.onMediaChanged(mContext);

                        Cursor cursor = null;
                        try {
                            // Queries the changed URI itself. A row URI yields that one image; for
                            // the collection URI, the sort order puts the newest image first.
                            cursor = mContentResolver.query(uri, ScreenshotConstants.PROJECTION, null, null,
                                    ScreenshotConstants.SORT_ORDER);
                            if (cursor != null && cursor.moveToFirst()) {
                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                long dateToken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                                // DATE_ADDED is in seconds, so the current time in milliseconds is
                                // divided by 1000 before the two are compared.
                                if (isFreshScreenshot(path, System.currentTimeMillis() / 1000, dateToken)) {
                                    final ForegroundActivityState curState = ScreenshotUtils.getForegroundActivityState(mContext);
                                    if (curState == null) {
                                        Log.d(TAG, "currentActivity is null");
                                    } else {
                                        // With floatWhenForeground true, a screenshot taken while
                                        // the foreground Activity is resumed is ignored. This
                                        // return still runs the finally block that closes the
                                        // cursor, but skips super.onChange.
                                        if (curState.isResumed() && floatWhenForeground) {
                                            return;
                                        }
                                        final Activity curActivity = curState.getActivity();
                                        // 延时200ms启动浮层
                                        ShareUtils.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                launchFloatActivity(curActivity, path);
                                            }
                                        }, 200);
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // Any failure in the query or the checks is logged here, and the
                            // cursor is still closed in finally.
                            e.printStackTrace();
                            Log.d(TAG, "open cursor fail");
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else {
                        Log.d(TAG, "onChange:media not match...,EXTERNAL_CONTENT_URI_MATCHER = " + ScreenshotConstants.EXTERNAL_IMAGE_URI);
                    }

                    super.onChange(selfChange, uri);

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        mContentResolver = mContext.getContentResolver();
        if (mContentResolver != null) {
            // notifyForDescendants is true, so changes to individual rows under the collection
            // also trigger onChange, not only changes to the collection URI.
            mContentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    true, contentObserver);
        }
    }

    private void launchFloatActivity(Activity activity, String path) {
        // Skips when detection is disabled or an overlay is already up. The flag is set at launch
        // so that a second posted launch, running after this one on the main thread, sees it and
        // does nothing.
        if (isEnabled() && !isActivityShown()) {
            Intent intent = new Intent(activity, ScreenFloatActivity.class);
            intent.putExtra(ScreenshotConstants.EXTRA_PATH, path);
            activity.startActivity(intent);
            setActivityShown(true);
        }
    }

    public void unregister() {

        // The observer is removed only if register obtained a resolver; the context and the
        // callback are cleared in every case.
        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(contentObserver);
            mContentResolver = null;
            contentObserver = null;
        }

        mContext = null;
        callback = null;
    }

    private static boolean isFreshScreenshot(String path, long now, long dateAdded) {
        // Both must hold: the image was added within the recency window, and its path looks like a
        // screenshot.
        return ScreenshotUtils.isRecent(now, dateAdded)
                && ScreenshotUtils.isScreenshotPath(path);
    }

    /**
     * Hooks supplied by the app. ScreenFloatActivity calls onScreenshot on a share tap and
     * cropScreenshot for both the thumbnail and the shared image. The observer calls shouldRespond
     * at the start of every media change.
     */
    public interface ScreenshotCallback {

        /**
         * 点击分享的时候调用
         *
         * @param bitmap 截屏图
         * @param path   截屏图片存放路径
         */
        void onScreenshot(Bitmap bitmap, String path, Activity activity);

        /**
         * 是否可以执行截屏回调代码
         *
         * @return true，可以执行后续代码，false 不可以执行
         */
        boolean shouldRespond();

        /**
         * 对截屏的图片进行自定义处理
         *
         * @param bitmap 当前截取的图片
         * @return 需要返回自定义处理后的图片，如果不处理，可返回null或原图
         */
        Bitmap cropScreenshot(Bitmap bitmap);
    }
}
