/*
 * Shows a toast with the application context from whichever thread calls it. Every public method
 * forwards to show with LENGTH_SHORT or LENGTH_LONG. show drops empty messages and calls with no
 * context, and makes the toast on the main thread.
 */
package com.norveza.base.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.norveza.android.app.BaseApplication;

/**
 * Shows a toast from any thread, with the application's context.
 */
public class ToastUtils {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showTip(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showError(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void showWarningToast(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(final String message, final int duration) {
        final Context context = BaseApplication.getAppContext();
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is posted and shows
        // after show has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
