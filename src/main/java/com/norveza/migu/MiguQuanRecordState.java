/*
 * Shows a tab that lists the user's Migu ticket spending history page by page. The first selection
 * triggers loadRecords, whose worker step binds the account and fetches the page numbered by
 * currentPage. Its UI step then either hands the page to applyRecordPage or shows an error view or
 * toast. applyRecordPage replaces or appends the adapter list, toggles the empty view, advances
 * currentPage and tells the list whether more pages exist, so scrolling to the bottom later loads
 * the next page through the pull-up listener. currentPage is shared by both steps and read on the
 * worker thread.
 */
package com.norveza.migu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.MainActivity;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.BaseListAdapter;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.ViewHolder;
import com.norveza.app.BaseTabState;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.common.utils.TimeUtils;
import com.norveza.controller.main.R;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.migu.book.BookListResult;
import com.norveza.migu.recharge.SpendHistoryLoader;

import java.util.List;

public class MiguQuanRecordState extends BaseTabState {

	private static final String RECORD_TAG = "MiguQuanRecordState";

	private static final String TAG = "MiguQuanRecordState";

	private EmptyView mEmptyView;
	private Context mContext;
	private View mRootView;

	private PullToRefreshListView recordListView;
	private MiguQuanRecordAdapter recordAdapter;
	/**
	 * Holds the running load chain; its UI step resets it to null.
	 */
	private TaskManager recordTaskManager;

	/**
	 * Guards the first load, so reselecting the tab does not fetch again.
	 */
	private boolean recordsLoaded = false;
	/**
	 * One-based number of the next page to request; it advances only after a page arrives.
	 */
	private int currentPage = 1;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getContext();

		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		mRootView = layoutInflater.inflate(R.layout.act_shujuanhistory_layout,
				container, false);

		initViews();
		return mRootView;
	}

	@Override
	protected void onRetryClicked(View view) {
		super.onRetryClicked(view);
		// currentPage is still 1 only while no page has arrived; failures after that are handled
		// by a toast instead of the error view.
		if (currentPage == 1) {
			loadRecords();
			showLoadingView();
		}
	}

	private void loadRecords() {

		recordTaskManager = new TaskManager(CommonUtils.getTaskName(RECORD_TAG));
		recordTaskManager
				.addTask(new Task(Task.RunningStatus.WORK_THREAD) {

					@Override
					public TaskData onExecute(TaskData taskData) {
						// Account binding and the request both run on the worker thread, and the
						// page number is read when the task runs.
						MiguAccountManager.getInstance().bindAccountIfNeeded(false, false, null);
						SpendHistoryLoader bookHistoryLoader = new SpendHistoryLoader(mContext);
						NetResponse<BookListResult> spendHistory = bookHistoryLoader
								.loadSpendHistory(currentPage);
						taskData.setResults(new Object[]{spendHistory});
						return taskData;
					}
				})
				.addTask(new Task(Task.RunningStatus.UI_THREAD) {

					@Override
					public TaskData onExecute(TaskData taskData) {
						// Loading and pull-up indicators are cleared before the result is
						// inspected, so they stop on success and failure alike.
						recordTaskManager = null;
						dismissLoadingView();
						stopRefreshing(recordListView);
						Object[] results = taskData.getResults();
						if (results != null && results.length > 0) {
							NetResponse<BookListResult> netResponse = (NetResponse<BookListResult>) results[0];
							// A null response inside a result array leaves the list as it is, with
							// no error view or toast.
							if (netResponse != null) {
								BookListResult buyHistory = netResponse
										.getResult();
								if (buyHistory != null) {
									applyRecordPage(buyHistory);
								} else {
									// With nothing shown yet, the full error view replaces the
									// list; with rows already shown, only a toast appears, so the
									// loaded rows stay visible.
									if (recordAdapter.getList().isEmpty()) {
										showErrorState();
									} else {
										ToastUtils
												.showToast(getString(R.string.net_error_text));
									}
								}
							}
						} else {
							if (recordAdapter.getList().isEmpty()) {
								showErrorState();
							} else {
								ToastUtils.showToast(getString(R.string.net_error_text));
							}
						}
						return taskData;
					}
				}).execute();
	}

	private void initViews() {
		mEmptyView = (EmptyView) mRootView.findViewById(R.id.act_shujuanhistory_emptyview);
		mEmptyView.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBookstore(mContext);
			}
		});
		mEmptyView.setIconImage(R.drawable.purchasehistory_null);
		mEmptyView.setEmptyText(getString(R.string.migu_no_buy_tip));
		mEmptyView.setButtonText(getString(R.string.goto_bookcity));

        recordListView = (PullToRefreshListView) mRootView.findViewById(
				R.id.act_shujuanhistory_pull_to_refresh_list);
		// Pull-down refresh and the pull-up gesture are off; only reaching the bottom while
		// scrolling triggers the next load via onPullUpToRefresh.
		recordListView.setPullRefreshEnabled(false);
		recordListView.setPullLoadEnabled(false);
		recordListView.setScrollLoadEnabled(true);
		recordListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadRecords();
					}
				});
		final ListView listView = recordListView.getRefreshableView();
		recordAdapter = new MiguQuanRecordAdapter(mContext);
		listView.setAdapter(recordAdapter);

		// A zero cache color hint and a transparent selector keep rows free of list backgrounds
		// and press highlights.
		listView.setCacheColorHint(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		listView.setDivider(null);
	}

	// When the view is selected, make sure the initial data is loaded if this
	// is the first time.
	private void loadRecordsOnce() {
		if (!recordsLoaded) {
			loadRecords();
			showLoadingView();
			recordsLoaded = true;
		}
	}

	@Override
	public void onSelected() {
		super.onSelected();
		//统计书券记录页面面的pv
		StatisticsAgent.onEvent("PurchaseHistoryActivity", "m_qhrd1");
		loadRecordsOnce();
	}

	private void applyRecordPage(BookListResult buyHistory) {

		dismissNetErrorView();

		// getTotal is treated as the total number of pages when it is compared with currentPage
		// below.
		int totalPage = buyHistory.getTotal();
		List<BookListResult.PayInfo> books = buyHistory.getItems();
		// Page 1 replaces the list, so a reload from the start drops earlier rows; later pages
		// append.
		if (currentPage > 1) {
			recordAdapter.addList(books);
		} else {
			recordAdapter.setList(books);
		}

		if (!recordAdapter.getList().isEmpty()) {
			recordListView.setVisibility(View.VISIBLE);
			mEmptyView.dismiss();
		} else {
			//统计书券记录页面-没记录的pv
			StatisticsAgent.onEvent("PurchaseHistoryActivity", "m_qhrn2");
			recordListView.setVisibility(View.GONE);
			mEmptyView.show();
		}

		// Example: with a total of 3, loading page 3 raises currentPage to 4, which exceeds 3, so
		// more-data is switched off; after page 2 it is 3 and loading continues.
		currentPage++;
		recordListView.setHasMoreData(currentPage > totalPage ? false : true);
	}

	private void showErrorState() {
		showNetErrorView();
		recordListView.setVisibility(View.GONE);
	}

	private static void openBookstore(Context context) {
		//统计书券记录页面->去书城的pv
		StatisticsAgent.onEvent("PurchaseHistoryActivity", "m_qhrnts3");
		MainActivity.openTab(context, "tag_bookstore");
	}

	private static void stopRefreshing(PullToRefreshListView listView) {
		if (listView != null) {
			listView.onPullUpRefreshComplete();
		}
	}

	private static class MiguQuanRecordAdapter extends BaseListAdapter<BookListResult.PayInfo> {

		private LayoutInflater mInflater;

		private Context mContext;

		public MiguQuanRecordAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are display-only and cannot be selected or clicked.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				// Rows are inflated once and then reused through convertView, and ViewHolder.get
				// looks up their child views.
				view = mInflater.inflate(R.layout.item_miguquanhistory, null);
			}

			BookListResult.PayInfo payInfo = mList.get(position);
			TextView bookNameTV = (TextView) ViewHolder.get(view, R.id.book_name_tv);
			TextView buyTimeTV = (TextView) ViewHolder.get(view, R.id.buy_book_time_tv);
			TextView priceTv = (TextView) ViewHolder.get(view, R.id.booke_price_tv);

			bookNameTV.setText(payInfo.getTitle());
			// The time column shows the item's expire time, formatted by TimeUtils.
			buyTimeTV.setText(TimeUtils.formatTime(payInfo.getExpireTime()));
			final String priceText = payInfo.getPriceText();
			// An empty or "0" price shows the formatted "0" with no sign; any other value gets a
			// leading minus, e.g. "120" becomes "-" followed by the formatted "120".
			priceTv.setText(TextUtils.isEmpty(priceText) || TextUtils.equals("0", priceText) ? mContext.getResources().getString(R.string.migu_balance_price_show, "0") : "-" + mContext.getResources().getString(R.string.migu_balance_price_show, priceText));

			return view;
		}
	}
}
