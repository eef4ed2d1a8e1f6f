/*
 * Shows the skin store web page in the browser activity, with an action-bar item that opens the
 * downloaded-skins page. openSkinStore starts this activity with the store URL and the given
 * title, and does nothing when the context is null. The network error view is customized: its
 * retry text opens the downloaded-skins page, so those skins stay reachable offline, and its
 * message text reloads the page.
 */
package com.norveza.skin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norveza.activity.BaseOfflineManagerActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;

/**
 * 皮肤商城（Web端）
 */
public class SkinStoreWebActivity extends BrowserActivity {

    /**
     * The same id is used when the item is added and when the selection is matched.
     */
    private final static int MENU_DOWNLOADED_ID = 1;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        initNetworkErrorView();
    }

    public static void openSkinStore(Context context, String name) {
        if (context != null) {
            BrowserParams params = new BrowserParams();
            params.url = NorvezaUrls.getSkinStoreUrl();
            params.title = name;
            BrowserActivity.open(context, params,
                    SkinStoreWebActivity.class);
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        //添加已下载菜单
        addDownloadedMenu(actionBar);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem menuItem) {
        // The base class handles the item first; only then is the downloaded-skins id checked.
        super.onOptionsMenuItemSelected(menuItem);
        // 已下载
        if (menuItem.getItemId() == MENU_DOWNLOADED_ID) {
            StatisticsAgent
                    .onEvent("SkinStoreActivity", "s_s_e_o");
            BaseOfflineManagerActivity.open(SkinStoreWebActivity.this, SkinManagerActivity.class);
        }
    }

    /**
     * 添加已下载菜单
     */
    private void addDownloadedMenu(ActionBar actionBar) {
        ActionMenuItem actionMenuItem = new ActionMenuItem(this, MENU_DOWNLOADED_ID,
                getString(R.string.skin_store_menu_downloaded));
        // The item is shown directly on the action bar instead of in an overflow menu.
        actionMenuItem.setShowAsAction(true);
        actionBar.addMenuItem(actionMenuItem);
    }

    /**
     * 初始化网络错误页面
     */
    private void initNetworkErrorView() {
        // The custom error view must be installed on the browser view before its texts and click
        // handlers are changed.
        NetworkErrorView networkErrorView = new NetworkErrorView(this);
        getBrowserView().setNetworkErrorView(networkErrorView);
        TextView retry = (TextView) networkErrorView.findViewById(R.id.network_error_retry);
        // The retry text loses its padding and its label, and is reused as a link to the
        // downloaded-skins page.
        retry.setPadding(0, 0, 0, 0);
        retry.setText(R.string.skin_mall_net_error);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseOfflineManagerActivity.open(SkinStoreWebActivity.this, SkinManagerActivity.class);
            }
        });
        networkErrorView.setRetryVisible(true);
        TextView checkNetwork = (TextView) networkErrorView.findViewById(
                R.id.network_error_text);
        // The message text is relabeled as refresh and triggers the browser view's retry.
        checkNetwork.setText(R.string.refresh);
        checkNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBrowserView().onRetryClicked();
            }
        });
    }

}
