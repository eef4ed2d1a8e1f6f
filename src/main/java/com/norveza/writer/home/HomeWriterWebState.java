/*
 * Web page inside the writer pager that loads the writer home URL, with pull-to-refresh text and a
 * recommend-tab origin. While the web content reports an active horizontal gesture, it turns off
 * swiping in its parent pager, so horizontal drags go to the page instead of switching tabs.
 */
package com.norveza.writer.home;

import com.norveza.activity.home.BookCityStateBase;
import com.norveza.android.INoProguard;
import com.norveza.common.UrlConfig;
import com.norveza.controller.main.R;

/**
 * 原创Tab web 状态
 */

public class HomeWriterWebState extends BookCityStateBase implements INoProguard {

    /**
     * 所在的HomeWriterTabState对象，用来控制ViewPager的滚动
     */
    private HomeWriterTabState mParent;

    public HomeWriterWebState(HomeWriterTabState parent) {
        super();
        setRootViewContentDescription("原创子Tab根View { 推荐 }");
        mParent = parent;
        isNeedRefresh = true;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.getWriterHomeUrl();
    }

    @Override
    protected void notifyWebHorizontalGuestureAction(boolean beActive) {
        mParent.setPagerScrollable(!beActive);
    }

    @Override
    protected void initView() {
        super.initView();
        // Runs after the base initView, which the mBrowserState used here relies on.
        mBrowserState.setPullToRefreshText(getResources().getString(R.string.pull_to_refresh_loading));
        mFromPage = RECOMMEND_TAB;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
