/*
 * Tabbed browser whose tab list comes from the network instead of being fixed. open stores
 * interest and rank type in BrowserParamsCache under shared keys and starts the activity, and
 * onCreate reads them back and starts loading. The load runs TabListRequest on a worker thread. On
 * the UI thread it then checks the response, rebuilds each tab's URL from rank type, tab id and
 * interest, and updates the tabs. A failed request shows the error view, and its retry starts the
 * load again.
 */
package com.norveza.monthlyticket;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.utils.cache.BrowserParamsCache;
import com.norveza.browser.BrowserTabActivity;
import com.norveza.browser.BrowserTabParams;
import com.norveza.browser.TabInfo;
import com.norveza.common.NorvezaUrls;
import com.norveza.monthlyticket.request.TabListRequest;

import java.util.List;

/**
 * 网络tab,获取tab配置列表,{@link RecommendTicketDialog#openNetTab()}
 */
public class NetTabBrowserActivity extends BrowserTabActivity {

    /**
     * Keys shared by open and onCreate, so both values travel through BrowserParamsCache instead
     * of the intent.
     */
    public static final String INTEREST_KEY  = "interest";
    public static final String RANK_TYPE_KEY = "rankType";

    private String interest = "";
    private String rankType = "";

    public static void open(Context context, String interest, String rankType, BrowserTabParams params) {
        BrowserParamsCache.put(INTEREST_KEY, interest);
        BrowserParamsCache.put(RANK_TYPE_KEY, rankType);
        open(context, params, NetTabBrowserActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate. The cast assumes only Strings were stored under these keys,
        // as open does.
        interest = (String) BrowserParamsCache.get(INTEREST_KEY);
        rankType = (String) BrowserParamsCache.get(RANK_TYPE_KEY);
        loadTabList();
    }

    /**
     * The worker task puts the response in slot 0 of the result array and the UI task reads slot 0
     * back, so both tasks must use that same index.
     */
    private void loadTabList() {
        showLoadingView();
        getTaskManager("load browser tab list task")
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        taskData.setResultArray(new Object[]{new TabListRequest(interest, rankType).request()});
                        return taskData;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        NetResponse response = (NetResponse) taskData.getResultArray()[0];
                        // Only a non-null response with status 200 counts as success. A 200 with
                        // null params, a null list or an empty list leaves the tabs as they were
                        // and shows no error. Any other response shows the network error view, and
                        // the loading view is dismissed on both paths.
                        if (response != null
                                && response.getStatus() == 200) {
                            BrowserTabParams browserTabParams = (BrowserTabParams) response.getResult();
                            if (browserTabParams != null) {
                                if (browserTabParams.getTabList() != null) {
                                    List<TabInfo> tabList = browserTabParams.getTabList();
                                    if (!tabList.isEmpty()) {
                                        fillTabUrls(browserTabParams, rankType, interest);
                                    }
                                }
                            }
                        } else {
                            showNetError();
                        }
                        dismissLoadingView();
                        return taskData;
                    }
                }).execute();
    }

    private void showNetError() {
        showNetErrorView();
    }

    /**
     * Any URL the server sent is overwritten. Each tab gets a vote rank URL built from rankType,
     * its own id and interest, and then the tabs are updated at the position the server returned.
     */
    private void fillTabUrls(BrowserTabParams params, String rankType, String interest) {
        for (TabInfo tabInfo : params.getTabList()) {
            tabInfo.setUrl(NorvezaUrls.getVoteRankTabUrl(rankType, tabInfo.getId(), interest));
        }

        updateTabInfoList(params.getPosition(), params.getTabList());
    }

    @Override
    protected void onRetryClicked(View view) {
        // Retry reruns the whole load, which shows the loading view again, and then hides the
        // error view.
        loadTabList();
        dismissNetErrorView();
    }
}
