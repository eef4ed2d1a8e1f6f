package com.norveza.common;

import android.app.Activity;

import com.norveza.check.CheckCallback;

/**
 * The gate before a purchase dialog opens: it goes on only while the activity that asks is still
 * there to show the dialog.
 */
public class PreconditionChecker {

    public static void check(Activity activity, CheckCallback callback) {
        if (activity != null && !activity.isFinishing() && callback != null) {
            callback.onPassed();
        }
    }
}
