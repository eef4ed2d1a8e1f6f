/*
 * Shows the purchase history as a tabbed screen whose tab list is built in getViewPagerInfos. The
 * bean tab loads its rows from the purchase history controller one page at a time and asks for the
 * next page when the list is scrolled to its end. It holds the next page number and moves it on
 * only after a non-empty page arrives. Its answers are handled on the UI thread, where they add
 * rows, show the error view or show the empty view.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norveza.activity.adapter.PayChapterHistoryAdapter;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.BaseTabState;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerState.ViewPagerInfo;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.PurchaseHistoryController;
import com.norveza.controllerpad.R;
import com.norveza.data.model.PayChapterHistoryInfo;
import com.norveza.interfaces.ResultListener;
import com.norveza.migu.MiguConfig;
import com.norveza.migu.MiguQuanRecordState;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买记录: the account's purchases with beans, page by page as the list scrolls, and, when Migu
 * books are on, the book-ticket records.
 */
public class PurchaseHistoryActivity extends ViewPagerBaseActivity {

    /** The chapters and books the account bought, of every book (PurchaseHistoryController 48). */
    private static class BeanPurchasePage extends BaseTabState implements ResultListener {
        private PurchaseHistoryController controller;
        private PullToRefreshListView pullListView;
        private EmptyView emptyView;
        private PayChapterHistoryAdapter adapter;
        /** The next page to ask for; it moves on only when a page came. */
        private int page = 1;

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout, empty view and list ids are shared with the book-ticket history screen's
            // layout.
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.act_shujuanhistory_layout, container, false);
            emptyView = (EmptyView) rootView.findViewById(R.id.act_shujuanhistory_emptyview);
            emptyView.setIconImage(R.drawable.purchasehistory_null);
            emptyView.setEmptyText(getString(R.string.migu_no_buy_tip));
            emptyView.setButtonText(getString(R.string.goto_bookcity));
            emptyView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.openTab(getContext(), "tag_bookstore");
                }
            });
            pullListView = (PullToRefreshListView) rootView.findViewById(R.id.act_shujuanhistory_pull_to_refresh_list);
            // Pulling down and pulling up are both off, so the only way to get more rows is
            // scrolling to the end of the list.
            pullListView.setPullRefreshEnabled(false);
            pullListView.setPullLoadEnabled(false);
            pullListView.setScrollLoadEnabled(true);
            // onPullDownToRefresh is left empty because pull-down refresh is disabled above.
            pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadPage();
                }
            });
            adapter = new PayChapterHistoryAdapter(getContext());
            pullListView.getRefreshableView().setAdapter(adapter);
            controller = (PurchaseHistoryController) ControllerFactory.getInstance().getController(48, getContext());
            // The listener is set before the first request, so the first page's answer already
            // reaches onResult.
            controller.setListener(this);
            showLoadingView();
            loadPage();
            return rootView;
        }

        private void loadPage() {
            // Always asks for the current value of page, which onResult moves on only after a
            // non-empty page arrives.
            controller.requestHistory(0, page, "");
        }

        @Override
        protected void onRetryClicked(View view) {
            // Hides the error view and shows the loading view before asking for the same page
            // again.
            super.onRetryClicked(view);
            dismissNetErrorView();
            showLoadingView();
            loadPage();
        }

        @Override
        public void onResult(final int event, final Object result) {
            // onResult can be called off the main thread, so every view change is posted to the UI
            // thread.
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingView();
                    // The scroll footer's loading state ends on every answer, including failures.
                    pullListView.onPullUpRefreshComplete();
                    PayChapterHistoryInfo history = (PayChapterHistoryInfo) result;
                    // Only event -1 with a non-null item list counts as a page; any other answer
                    // is treated as a failure.
                    if (event != -1 || history == null || history.getItems() == null) {
                        // the error view before any row; with rows, scrolling asks again
                        if (adapter.getCount() == 0) {
                            showNetErrorView();
                        }
                        return;
                    }
                    // Example: page 1 brings 10 rows, so they are added and page becomes 2; if
                    // page 2 is empty, nothing is added and page stays 2.
                    if (!history.getItems().isEmpty()) {
                        adapter.addList(history.getItems());
                        page++;
                    }
                    // An empty page switches scroll loading off, so no further page is asked for.
                    pullListView.setHasMoreData(!history.getItems().isEmpty());
                    // The empty view replaces the list only when no row has arrived at all, not
                    // when a later page comes back empty.
                    if (adapter.getCount() == 0) {
                        pullListView.setVisibility(View.GONE);
                        emptyView.show();
                    }
                }
            });
        }

        @Override
        public void onDestroy() {
            // The controller is released before the base class tears the tab down.
            controller.release();
            super.onDestroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The login requirement and the title are set before super.onCreate, so they are already
        // in place when the base class's onCreate runs.
        setHasNeedLogin(true);
        setTitle(getString(R.string.purchase_history_title));
        super.onCreate(savedInstanceState);
    }

    @Override
    public List<ViewPagerInfo> getViewPagerInfos() {
        List<ViewPagerInfo> pageInfos = new ArrayList<ViewPagerInfo>();
        // The bean record tab is always first; the book-ticket tab is added only when Migu books
        // are switched on.
        pageInfos.add(new ViewPagerInfo("书豆记录", new BeanPurchasePage()));
        if (MiguConfig.isMiguBookEnabled()) {
            pageInfos.add(new ViewPagerInfo("书券记录", new MiguQuanRecordState()));
        }
        return pageInfos;
    }
}
