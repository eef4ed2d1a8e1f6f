package com.uc.browser.competeincsdk.util;

import android.content.Context;

import com.uc.browser.competeincsdk.CompeteStats;

/**
 * Runs about three seconds after the install broadcast, checks whether the launcher now lists the
 * shortcut, and reports 1 if it is found or 0 otherwise.
 */
final class ShortcutCheckTask implements Runnable {

    final Context context;

    ShortcutCheckTask(Context ctx) {
        this.context = ctx;
    }

    public void run() {
        if (ShortcutUtil.isShortcutInstalled(context)) { //快捷方式已经建立
            CompeteStats.reportCreateResult(context, 1);
        } else { //快捷方式未建立
            CompeteStats.reportCreateResult(context, 0);
        }
    }
}
