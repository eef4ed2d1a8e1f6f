/*
 * Handles taps on grid items. If UC is installed, it opens UC at a target chosen by the item,
 * records the click and closes the activity. Otherwise it shows the install dialog. A clickEnabled
 * flag on the activity blocks new taps until ClickUnlockTask sets it again after 500 ms.
 */
package com.uc.browser.competeincsdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.uc.browser.competeincsdk.util.ShortcutUtil;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final BaiduActivity activity;

    GridItemClickListener(BaiduActivity baiduAct) {
        this.activity = baiduAct;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps that arrive while the flag is false are ignored completely, with no stat and no
        // action.
        if (this.activity.clickEnabled) {
            this.activity.clickEnabled = false;
            if (ShortcutUtil.isUcInstalled(this.activity, true)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
                String title = this.activity.gridItems.get(position).getTitle();
                // The news and novel items are matched by their localized titles and get fixed
                // "ext:" URIs. Any other item opens its own URL.
                if (title.equals(this.activity.getResources().getString(R.string.baidu_news))) {
                    intent.setData(Uri.parse("ext:info_flow_open_channel"));
                } else if (title.equals(this.activity.getResources().getString(R.string.baidu_novel))) {
                    intent.setData(Uri.parse("ext:open_novel_web:"));
                } else {
                    intent.setData(Uri.parse(this.activity.gridItems.get(position).getUrl()));
                }
                // Intent extras work like map entries, so the later putExtra("source", ...) call
                // replaces this value.
                intent.putExtra("source", "百度");
                // gridItemKeys is indexed by the same position as gridItems, so the two must stay
                // the same length and in the same order.
                CompeteStats.reportButtonClick(1, BaiduActivity.gridItemKeys[position]);
                intent.putExtra("policy", "UCM_NO_NEED_BACK");
                intent.putExtra("source", "competeincSDK");
                intent.putExtra("uc_ptr", "UCM_OPEN_FROM_BAIDUACT");
                try {
                    this.activity.startActivity(intent);
                } catch (Exception e) {
                    CompeteStats.reportException(1, "grid_item", e == null ? "" : e.toString());
                    e.printStackTrace();
                }
                // finish() runs even when startActivity threw, so the activity closes after a
                // failed launch as well.
                this.activity.finish();
            } else {
                this.activity.showInstallDialog();
                CompeteStats.reportButtonClick(0, BaiduActivity.gridItemKeys[position]);
            }
            // Re-enable clicks after a short delay to ignore rapid repeated taps
            new Handler().postDelayed(new ClickUnlockTask(this), 500);
        }
    }
}
