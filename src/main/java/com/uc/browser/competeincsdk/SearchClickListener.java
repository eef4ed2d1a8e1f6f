/*
 * Handles taps on the search box. If UC is installed, it opens UC's search screen with the engine
 * extra set, records the click and closes the activity. Otherwise it records the click and shows
 * the install dialog.
 */
package com.uc.browser.competeincsdk;

import android.content.Intent;
import android.view.View;

import com.uc.browser.competeincsdk.util.ShortcutUtil;

class SearchClickListener implements View.OnClickListener {
    final BaiduActivity activity;

    SearchClickListener(BaiduActivity baiduAct) {
        this.activity = baiduAct;
    }

    @Override
    public void onClick(View view) {
        // The search box stays unclickable until ApkInstallCallback.onInstall makes it clickable
        // again. On the success path finish() runs right away, so no re-enable is needed there.
        this.activity.searchView.setClickable(false);
        if (ShortcutUtil.isUcInstalled(this.activity, true)) {
            CompeteStats.reportButtonClick(1, "searchbox");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.UCMobile", "com.uc.search.SearchActivity");
            intent.putExtra("search_engine", "com.baidu");
            intent.putExtra("source", "competeincSDK");
            intent.putExtra("uc_ptr", "UCM_OPEN_FROM_BAIDUACT");
            try {
                this.activity.startActivity(intent);
            } catch (Exception e) {
                // A failed launch is reported with existence 1, because UC was found installed
                // just before.
                CompeteStats.reportException(1, "searchbox", e == null ? "" : e.toString());
                e.printStackTrace();
            }
            this.activity.finish();
            return;
        }
        // This path runs only when UC is not installed, so existence is 0.
        CompeteStats.reportButtonClick(0, "searchbox");
        this.activity.showInstallDialog();
    }
}
