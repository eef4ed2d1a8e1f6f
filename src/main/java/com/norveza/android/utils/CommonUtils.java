/*
 * Holds static helpers that need no instance: name prefixing, main-thread dispatch, dp conversion,
 * soft keyboard control, text length counting, float comparison and quiet closing. Many methods
 * are aliases that delegate to one base method, so changing the base changes every alias. A single
 * Handler on the main looper serves both dispatch methods.
 */
package com.norveza.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small helpers shared across the app: log, task and thread names, the main thread, dp units,
 * the soft keyboard, text lengths and float comparison.
 */
public class CommonUtils {

    private static final String NAME_PREFIX = "norveza.";

    /**
     * Absolute tolerance: a difference of 0.0000005 counts as equal, 0.00001 does not.
     */
    private static final float FLOAT_EPSILON = 0.000001f;

    /**
     * Because it is bound to the main looper when the class loads, it can be used from any thread
     * to reach the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** The one name builder: log tags, task and thread names all share the app's prefix. */
    public static String buildName(String name) {
        // Example: "player" becomes "norveza.player"; a null name becomes "norveza.null" through
        // string concatenation.
        return NAME_PREFIX + name;
    }

    /**
     * This method and every method down to toTag return exactly buildName's result, whatever their
     * names say.
     */
    public static String buildTag(String name) {
        return buildName(name);
    }

    public static String buildLogTag(String name) {
        return buildName(name);
    }

    public static String buildTaskName(String name) {
        return buildName(name);
    }

    public static String buildTaskManagerName(String name) {
        return buildName(name);
    }

    public static String buildThreadName(String name) {
        return buildName(name);
    }

    public static String createTag(String name) {
        return buildName(name);
    }

    public static String createTaskName(String name) {
        return buildName(name);
    }

    public static String formatTag(String name) {
        return buildName(name);
    }

    /**
     * Despite its name, this reads no stored value; it only adds the prefix.
     */
    public static String getConfigValue(String name) {
        return buildName(name);
    }

    public static String getLogTag(String name) {
        return buildName(name);
    }

    public static String getTag(String name) {
        return buildName(name);
    }

    public static String getTaskManagerName(String name) {
        return buildName(name);
    }

    public static String getTaskName(String name) {
        return buildName(name);
    }

    public static String getThreadName(String name) {
        return buildName(name);
    }

    public static String makeLogTag(String name) {
        return buildName(name);
    }

    public static String makeTag(String name) {
        return buildName(name);
    }

    public static String makeTaskManagerName(String name) {
        return buildName(name);
    }

    public static String makeTaskName(String name) {
        return buildName(name);
    }

    public static String tagOf(String name) {
        return buildName(name);
    }

    public static String toTag(String name) {
        return buildName(name);
    }

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable has finished by the time this returns; from any other
        // thread it is only queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // This always posts, even when called on the main thread, so the runnable never runs
        // inline.
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds positive results to nearest: 3dp at density 1.5
        // gives 4.5 + 0.5, which is 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showSoftInput(Context context, View view) {
        // Focus is requested first because the input method opens for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding works through the view's window token, so the view must be attached to a
            // window for this to have a target.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void requestSoftInput(Context context, View view) {
        showSoftInput(context, view);
    }

    public static void showSoftKeyboard(Context context, View view) {
        showSoftInput(context, view);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void setLayerType(View view, int layerType) {
        view.setLayerType(layerType, null);
    }

    /** Number of characters, a surrogate pair counting once. */
    public static int getTextLength(String text) {
        // Example: a letter followed by one emoji has a length() of 3 but counts as 2 here; a null
        // string counts as 0.
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    public static int getCharCount(String text) {
        return getTextLength(text);
    }

    /** Length in which each character beyond ASCII counts twice. */
    public static int getChineseByteLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // This counts UTF-16 units rather than code points: "ab中" gives 1+1+2=4, and an
            // emoji's surrogate pair gives 4.
            length += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    public static boolean isFloatEqual(float a, float b) {
        return Math.abs(a - b) < FLOAT_EPSILON;
    }

    public static boolean isEqual(float a, float b) {
        return isFloatEqual(a, b);
    }

    public static boolean isEqualFloat(float a, float b) {
        return isFloatEqual(a, b);
    }

    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a runtime exception from close still propagates.
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
