package com.norveza.msgcenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountStatusChangedListener;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.AndroidConfig;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.utils.StorageUtils;
import com.norveza.activity.ActionBarState;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshListView;

import java.util.List;

/**
 * Shared list screen for message tabs. Subclasses supply the adapter and data source, and loads
 * run as UI, worker, then UI task steps.
 */
public abstract class MsgBaseState<T extends MsgItem> extends ActionBarState {
    private static final String TAG = "MessageBaseState";
    protected static final int MODE_INIT = 0;
    protected static final int MODE_REFRESH = 1;
    protected static final int MODE_LOAD_MORE = 2;

    protected NorvezaPullToRefreshListView listView;
    private MsgDataSource<T> dataSource;
    protected MsgAdapter<T> adapter;
    private AccountStatusChangedListener mOnAccountStatusChangedListener;
    private boolean needReload = false;
    private FrameLayout mFooterViewContainer;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setWatchKeyboardStatusFlag(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_message_center, container, false);
        listView = (NorvezaPullToRefreshListView) view.findViewById(R.id.message_center_refresh_list);
        mFooterViewContainer = (FrameLayout) view.findViewById(R.id.bottom_view_container);
        init();
        registerAccountListener();
        return view;
    }

    @Override
    public void addFooterView(View footerView) {
        FrameLayout container = mFooterViewContainer;
        if (footerView != null && container != null) {
            // A view can have only one parent, so it is detached first; otherwise addView throws
            // IllegalStateException.
            if (footerView.getParent() != null) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }

            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewGroup.LayoutParams lp = footerView.getLayoutParams();
            if (lp != null) {
                height = lp.height;
            }
            // Width always fills the container, and a MATCH_PARENT height is reduced to
            // WRAP_CONTENT.
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
            );
            container.addView(footerView, params);
        }
    }

    public FrameLayout getFooterViewContainer() {
        return mFooterViewContainer;
    }

    private void init() {
        // The adapter must exist before bindAdapter is called below.
        adapter = createAdapter();
        dataSource = createDataSource();
        dataSource.bindAdapter(adapter);
        EmptyView.Params viewParams = new EmptyView.Params();
        viewParams.setIconRes(R.drawable.live_fans_empty);
        viewParams.setShowButton(false);
        viewParams.setTextRes(R.string.msg_empty);
        setEmptyViewParams(viewParams);
        ListView listAdapterView = (ListView) listView.getRefreshableView();
        listAdapterView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setPullRefreshEnabled(true);
        // More items load by scrolling to the end, not by pulling up.
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listAdapterView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(MODE_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(MODE_LOAD_MORE);
            }
        });
        // Runs last, once the list, adapter and refresh listener are all in place.
        loadData(MODE_INIT);
    }

    protected abstract MsgDataSource<T> createDataSource();

    protected abstract MsgAdapter<T> createAdapter();

    protected void loadData(final int mode) {
        TaskManager mTaskManager = getTaskManager();
        // While a load is running, a new request is dropped rather than queued.
        if (mTaskManager == null || mTaskManager.getState() == TaskManager.State.RUNNING) {
            return;
        }
        if (adapter == null) {
            return;
        }
        // Offline, a refresh ends in the no-network state and shows the error view only when the
        // list is empty. Load-more shows a toast instead. MODE_INIT is not stopped here and still
        // runs the load.
        if (!StorageUtils.isNetworkConnected()) {
            if (mode == MODE_REFRESH) {
                listView.setPullRefreshNoNetWork(null);
                if (adapter.isEmpty()) {
                    showNetErrorView();
                }
                return;
            } else if (mode == MODE_LOAD_MORE) {
                ToastUtils.showToast(getString(R.string.net_error_text));
                listView.onPullRefreshComplete();
                return;
            }
        }
        mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData dataContent) {
                dismissNetErrorView();
                dismissEmptyView();
                if (mode == MODE_INIT) {
                    // Pull-to-refresh stays off during the first load and is turned back on in the
                    // last step.
                    listView.setPullRefreshEnabled(false);
                    showLoadingView(getString(R.string.writer_loading));
                }
                if (mode == MODE_REFRESH) {
                    if (adapter.isEmpty()) {
                        showLoadingView(getString(R.string.writer_loading));
                    }
                }
                return dataContent;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskData onExecute(TaskData dataContent) {
                // An unknown mode, or a null data source, yields a null list.
                List<T> list = null;
                if (dataSource != null) {
                    if (mode == MODE_INIT) {
                        list = dataSource.getFirstPage();
                    } else if (mode == MODE_REFRESH) {
                        list = dataSource.getRefreshData();
                    } else if (mode == MODE_LOAD_MORE) {
                        list = dataSource.getMoreData();
                    }
                }
                dataContent.setResult(list);
                return dataContent;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData dataContent) {
                List<T> list = (List<T>) dataContent.getResult();
                boolean hasData = list != null && !list.isEmpty();
                boolean hasMore = dataSource != null && dataSource.hasMore();

                // These steps run for every mode, so loading and refresh indicators never stay on.
                dismissLoadingView();
                listView.onPullRefreshComplete();
                listView.setHasMoreData(hasMore);
                listView.setPullRefreshEnabled(true);

                if (mode == MODE_INIT) {
                    // An empty first page schedules a real refresh after 100 ms. A non-empty one
                    // shows its items at once, then starts a pull refresh after 100 ms.
                    adapter.replaceAll(list);
                    if (adapter.isEmpty()) {
                        reloadDelayed(100);
                    } else {
                        listView.doPullRefreshing(true, 100);
                    }
                    return dataContent;
                }

                if (mode == MODE_REFRESH) {
                    // An empty refresh keeps the items already shown. It reports a network error
                    // if the source had one, otherwise "no new data", and shows the empty view
                    // only when nothing is listed.
                    if (hasData) {
                        adapter.replaceAll(list);
                        listView.setPullRefreshResult(true, null);
                        return dataContent;
                    } else {
                        if (dataSource != null && dataSource.hasNetError()) {
                            if (!adapter.isEmpty()) {
                                listView.setPullRefreshNoNetWork(null);
                            } else {
                                showNetErrorView();
                                listView.setPullRefreshEnabled(false);
                            }
                        } else {
                            if (!adapter.isEmpty()) {
                                listView.setPullRefreshResult(false, null);
                            } else {
                                showEmptyView();
                                listView.setPullRefreshResult(false, null);
                            }
                        }
                    }
                    return dataContent;
                }

                if (mode == MODE_LOAD_MORE) {
                    // A null list is ignored by appendAll, so a failed page leaves the list as it
                    // was.
                    adapter.appendAll(list);
                    if (!hasData) {
                        if (dataSource.hasNetError()) {
                            ToastUtils.showToast(getString(R.string.net_error_text));
                        }
                    }
                }
                return dataContent;
            }
        }).execute();
    }

    @Override
    protected void onRetryClicked(View retryView) {
        super.onRetryClicked(retryView);
        loadData(MODE_REFRESH);
    }

    /**
     * Goes through the main handler, so the delayed refresh runs on the UI thread.
     */
    private void reloadDelayed(long delay) {
        NorvezaApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(MODE_REFRESH);
            }
        }, delay);
    }

    private void registerAccountListener() {
        mOnAccountStatusChangedListener = new AccountStatusChangedListener() {
            @Override
            public void onAccountChanged(@Nullable UserInfo oldUser, @Nullable UserInfo currentUser) {
                if (oldUser != null && currentUser != null) {
                    // 账号 id 不一致才走 switch 的逻辑
                    if (!TextUtils.equals(oldUser.getUserId(), currentUser.getUserId())) {
                        boolean isSelected = isSelected();
                        if (isSelected) {
                            loadData(MODE_INIT);
                        } else {
                            needReload = true;
                        }
                        if (AndroidConfig.DEBUG) {
                            LogUtils.e(TAG, "account change, isSelected: " + isSelected);
                        }
                    }
                }
            }
        };

        AccountManager.getInstance().addListener(mOnAccountStatusChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needReload) {
            // The flag is cleared before loading, so one account change causes only one reload.
            needReload = false;
            loadData(MODE_INIT);
            if (AndroidConfig.DEBUG) {
                LogUtils.e(TAG, "account change, onResume");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call made in onCreateContentView.
        AccountManager.getInstance().removeListener(mOnAccountStatusChangedListener);
    }
}
