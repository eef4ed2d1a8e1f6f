/*
 * Shows a paged list of recharge records, with a load-more footer, an empty view, an error view
 * with a retry button, and a button that opens PayActivity. A RechargeController made by the
 * factory with id 50 loads the data. onCreate creates it and posts STATE_LOADING, and
 * onRequestStart binds views and requests page pageIndex. onResult appends each page to
 * allRecharges and posts a state code, then onRequestEnd refreshes the adapter or shows the empty
 * view.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.RechargeAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.common.RetryManager;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.UrlValidator;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.RechargeController;
import com.norveza.controllerpad.R;
import com.norveza.interfaces.ResultListener;
import com.norveza.model.bean.RechargeInfo;
import com.norveza.model.bean.RechargeItem;
import com.norveza.data.request.callback.DataCallback;
import com.norveza.statistics.PageStatistics;

import java.util.List;

public class RechargesActivity extends ActivityBase implements
		View.OnClickListener, DataCallback, ResultListener {

	/**
	 * These codes double as handler message codes, and STATE_LOADING is also passed to
	 * controller.loadData.
	 */
	private final int STATE_LOADING = 0;
	private final int STATE_SUCCESS = 1;
	private final int STATE_ERROR = 2;
	private final int STATE_EMPTY = 3;
	private CommonTitle titleBar;

	private Intent payIntent;

	LinearLayout loadingView;
	private ListView listView;

	LoadMoreFooter footerView;
	private TextView retryButton;
	private LinearLayout errorView;

	int pageCount;
	/**
	 * Next page to request, starting at 1. It goes up by one after each successful event, even
	 * when the result is null.
	 */
	int pageIndex = 1;

	/**
	 * Holds every item loaded so far. The first non-null page list becomes this list itself, and
	 * later pages are added into it.
	 */
	List<RechargeItem> allRecharges;
	List<RechargeItem> rechargeList;

	LinearLayout emptyView;
	private TextView hintText;

	private RechargeInfo rechargeInfo;
	private RechargeAdapter rechargeAdapter;

	RechargeController controller;

	// 请求数据
	final void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		controller.loadData(STATE_LOADING, pageIndex + "");
	}

	@Override
	public void onRequestStart() {
		hintText = (TextView) findViewById(R.id.tv_hint);
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setLeftClickListener(this);
		findViewById(R.id.act_gorecharges).setOnClickListener(this);
		loadingView = (LinearLayout) findViewById(R.id.include_loading);
		errorView = (LinearLayout) findViewById(R.id.include_error);
		listView = (ListView) findViewById(R.id.act_recharges_list);
		// Each load-more from the footer requests the next page through showLoading.
		footerView = new LoadMoreFooter(this, new LoadMoreFooter.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				showLoading();
			}
		});
		listView.addFooterView(footerView);
		loadingView = (LinearLayout) findViewById(R.id.include_loading);
		emptyView = (LinearLayout) findViewById(R.id.act_recharges_null);
		retryButton = (TextView) errorView.findViewById(R.id.retry);
		retryButton.setOnClickListener(this);

		rechargeAdapter = new RechargeAdapter(this);
		listView.setAdapter(rechargeAdapter);

		// The first request starts here. The empty view stays hidden until onRequestEnd decides.
		showLoading();
		footerView.startLoading();
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onResult(int event, Object result) {
		if (event == -1) {
			pageIndex++;
			rechargeInfo = (RechargeInfo) result;

			if (rechargeInfo != null) {
				if (!TextUtils.isEmpty(rechargeInfo.getPageCount())) {
					// pageCount arrives as a string, and a non-numeric value makes parseInt throw
					// NumberFormatException.
					pageCount = Integer.parseInt(rechargeInfo.getPageCount());
				}
				rechargeList = rechargeInfo.getRecharges();
				// If the first response carries a null list, allRecharges stays null and the next
				// non-null list is adopted instead.
				if (allRecharges == null) {
					allRecharges = rechargeList;
				} else if (rechargeList != null) {
					allRecharges.addAll(rechargeList);
				}
			}
			handler.sendEmptyMessage(STATE_SUCCESS);
		} else {
			// With nothing loaded yet a failure posts STATE_ERROR; once items exist it posts
			// STATE_EMPTY.
			if (allRecharges == null) {
				handler.sendEmptyMessage(STATE_ERROR);
			} else {
				handler.sendEmptyMessage(STATE_EMPTY);
			}
		}

	}

	@Override
	public void onRequestEnd() {
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// The choice depends only on the latest page. If it has items, the adapter gets the whole
		// list built up so far; otherwise the list is hidden and the empty view shown, even if
		// earlier pages loaded.
		if (rechargeInfo != null && rechargeInfo.getRecharges() != null
				&& rechargeInfo.getRecharges().size() > 0) {
			// The hint is shown only when UrlValidator accepts it; otherwise hintText keeps its
			// current state.
			if (UrlValidator.isValid(rechargeInfo.getHint())) {
				hintText.setVisibility(View.VISIBLE);
				hintText.setText(rechargeInfo.getHint());
			}
			rechargeAdapter.setData(allRecharges);
			rechargeAdapter.notifyDataSetChanged();
			errorView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(rechargeInfo.getPageCount())) {
				pageCount = Integer.parseInt(rechargeInfo.getPageCount());
			}
			footerView.finishLoading();
		} else {
			hintText.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPayStart() {
	}

	@Override
	public void onPayDone() {
	}

	@Override
	public void onPayPending() {
	}

	@Override
	public void onPayCancel() {
	}

	@Override
	public void onPayRetry() {
	}

	@Override
	public void onPayClose() {
	}

	@Override
	public void onPayTimeout() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			ActivityNavigator.getInstance().closeActivity(this);
			break;
		case R.id.retry:
			RetryManager.getInstance().retry(RechargesActivity.this, new RechargesRetryCallback(this));
			break;

		case R.id.act_gorecharges:
			payIntent = new Intent(this, PayActivity.class);
			ActivityNavigator.getInstance().openActivity(payIntent, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Created at construction, so it exists before onCreate posts STATE_LOADING.
	 */
	private UiHandler handler = new RechargesHandler(this, this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The controller is created only once and gets this activity as its listener before the
		// base onCreate runs.
		if (controller == null) {
			controller = (RechargeController) ControllerFactory.getInstance()
					.createController(50, this);
		}
		controller.setListener(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recharges);
		handler.sendEmptyMessage(STATE_LOADING);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.getInstance().closeActivity(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		// The page resume is reported with an empty page name before the base onResume.
		PageStatistics.onPageResume(this, "");
		super.onResume();
	}

}
