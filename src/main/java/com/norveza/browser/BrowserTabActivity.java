package com.norveza.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.task.TaskManager;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A web screen of several pages under tabs (see the monthly ticket screens): each tab of the
 * {@link BrowserTabParams} it is opened with is a page that loads the tab's URL.
 */
public abstract class BrowserTabActivity extends ViewPagerBaseActivity {

    private static final String KEY_TAB_PARAMS = "browserTabParams";

    private BrowserTabParams mParams;
    private final Map<String, TaskManager> mTaskManagers = new HashMap<String, TaskManager>();

    /** A tab's page: a browser without its own action bar that loads the tab's URL. */
    private static class TabPageState extends BrowserState {
        private final String mUrl;

        TabPageState(String url) {
            mUrl = url;
            setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        }

        @Override
        protected View createView(ViewGroup container, Bundle savedInstanceState) {
            // After the base class has wired the browser view; before that loadUrl does nothing.
            View view = super.createView(container, savedInstanceState);
            if (!TextUtils.isEmpty(mUrl)) {
                loadUrl(mUrl);
            }
            return view;
        }
    }

    public static void open(Context context, BrowserTabParams params, Class<? extends BrowserTabActivity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(KEY_TAB_PARAMS, params);
        ActivityNavigator.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mParams = (BrowserTabParams) getIntent().getSerializableExtra(KEY_TAB_PARAMS);
        if (mParams == null) {
            mParams = new BrowserTabParams();
        }
        setInitSelectedPosition(mParams.getPosition());
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(mParams.getTitle())) {
            setTitle(mParams.getTitle());
            setActionBarTitle(mParams.getTitle());
        }
    }

    @Override
    public List<ViewPagerState.ViewPagerInfo> getViewPagerInfos() {
        List<ViewPagerState.ViewPagerInfo> infos = new ArrayList<ViewPagerState.ViewPagerInfo>();
        if (mParams != null && mParams.getTabList() != null) {
            for (TabInfo tab : mParams.getTabList()) {
                infos.add(new ViewPagerState.ViewPagerInfo(tab.getId(), tab.getName(), new TabPageState(tab.getUrl())));
            }
        }
        return infos;
    }

    /** Shows these tabs instead, the one at position first. */
    protected void updateTabInfoList(int position, List<TabInfo> tabs) {
        mParams.setTabList(tabs);
        setInitSelectedPosition(position);
        refresh();
    }

    /** The screen's task queue of that name, made on first use. */
    protected TaskManager getTaskManager(String name) {
        TaskManager manager = mTaskManagers.get(name);
        if (manager == null) {
            manager = new TaskManager(name);
            mTaskManagers.put(name, manager);
        }
        return manager;
    }
}
