/*
 * Checks whether UC is installed and sends the shortcut-click stat, with 1 meaning installed and 0
 * meaning not.
 */
package com.uc.browser.competeincsdk;

import com.uc.browser.competeincsdk.util.ShortcutUtil;

class InstallCheckTask implements Runnable {
    final BaiduActivity activity;

    InstallCheckTask(BaiduActivity baiduAct) {
        this.activity = baiduAct;
    }

    @Override
    public void run() {
        if (ShortcutUtil.isUcInstalled(this.activity, false)) {
            CompeteStats.reportClickShortcut(this.activity, 1);
        } else {
            CompeteStats.reportClickShortcut(this.activity, 0);
        }
    }
}
