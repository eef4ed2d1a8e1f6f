/*
 * Main-screen tab that hosts the writer pager state and forwards a one-shot tab choice from the
 * launching intent. On each resume it reads the intent extra, which getTabParams clears so a later
 * resume does not reselect, and asks the pager to switch. It then refreshes the main activity's
 * tab state when the writer tab is current. Clicking the tab scrolls the content to the top and
 * logs an event.
 */
package com.norveza.writer.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.aliwx.android.scroll.ScrollHelper;
import com.norveza.activity.MainActivity;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.app.BaseTabState;
import com.norveza.base.statistics.StatisticsUtils;

/**
 * 原创首页
 */
public class HomeWriterState extends BaseTabState {

    private static final String TAG = "HomeWriterState";
    private static final boolean DEBUG = false;

    private final HomeWriterTabState tabState;

    public HomeWriterState() {
        super();
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        // This state inflates no layout of its own; the attached tab state supplies the content.
        setSkipInflatingCustomLayout(true);
        tabState = new HomeWriterTabState();
        attachBaseState(tabState);
    }

    @Override
    public void onTabClicked() {
        super.onTabClicked();
        ScrollHelper.scrollToTop(getRootContainer());
        StatisticsUtils.onEvent("MainActivity", "bs_tab_s4");
    }

    @Override
    public void onResume() {
        super.onResume();

        String params = getTabParams();
        // An empty or missing parameter leaves the current page selected.
        if (!TextUtils.isEmpty(params)) {
            tabState.selectTabByParam(params);
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        if (TextUtils.equals(mainActivity.getCurrentTabTag(), "tag_writer")) {
            mainActivity.updateTabState(true);
        }
    }

    @Override
    protected String getTabParams() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        String tabParams = intent.getStringExtra("com.norveza.intent.extra.TAB_PARAM");
        // 取出来使用后就清除此值
        intent.putExtra("com.norveza.intent.extra.TAB_PARAM", "");
        return tabParams;
    }
}
