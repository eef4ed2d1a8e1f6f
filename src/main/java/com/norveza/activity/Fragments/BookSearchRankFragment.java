/*
 * Requests a book ranking through a RankController, stores it in BookCache and pages it into a
 * ListView twenty rows at a time. onCreateView fetches the controller, inflates the layout and
 * posts MSG_INIT. setupViews finds the views, attaches the listeners and calls requestRankData.
 * onResult tags the first three books, saves the list and posts MSG_SUCCESS or MSG_ERROR. loadData
 * reloads the cached list, and loadPage appends a page of it to displayList, which the adapter
 * displays. bookList, displayList, pageIndex and loadingMore are state shared by these methods and
 * the inner listeners.
 */
package com.norveza.activity.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.BookSearchResultActivity;
import com.norveza.activity.viewport.FooterView;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.activity.adapter.BookListAdapter;
import com.norveza.common.RetryManager;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.BookCache;
import com.norveza.controllerpad.R;
import com.norveza.data.bean.RankResponse;
import com.norveza.data.request.listener.OnRequestListener;
import com.norveza.database.dao.impl.SearchHistoryManager;
import com.norveza.database.model.BookInfo;
import com.norveza.event.EventRecorder;

import java.util.ArrayList;
import java.util.List;

public class BookSearchRankFragment extends FragmentBase implements
		View.OnClickListener, OnRequestListener, com.norveza.interfaces.FragmentLifecycle {

	private final String tag = "BookSearchRankFragment";
	Activity activity;
	/**
	 * Looked up from ControllerFactory with id 5. With this fragment as its listener, each reply
	 * reaches onResult.
	 */
	private com.norveza.controller.RankController rankController;
	private BookListAdapter adapter;
	private View rootView;

	private ListView listView;
	LinearLayout loadingView;
	View errorView;
	private LinearLayout noDataView;

	/**
	 * Constructed in initViews. showFooter adds it to the list only when more than one page of
	 * books exists, and its click listener comes only after a scroll to the bottom stops.
	 */
	FooterView footerView;

	/**
	 * Handles the MSG_* codes posted from onCreateView, loadData and onResult.
	 */
	com.norveza.common.BaseHandler handler = new BookSearchRankHandler(
			this, this);

	/** 消息: 页面正式开始显示, 比如做一些初始化工作 */
	private static final int MSG_INIT = 0;
	/** 消息: 数据加载失败 */
	private static final int MSG_ERROR = 1;
	/** 消息: 数据加载成功 */
	private static final int MSG_SUCCESS = 2;
	/** 消息: 没有数据显示 */
	private static final int MSG_EMPTY = 3;

	/** 数据：全部书籍列表 */
	private List<BookInfo> bookList = new ArrayList<BookInfo>();
	/** 每页显示的条数 */
	private final int pageSize = 20;
	/** 按页加载 */
	int pageIndex = 0;
	/**
	 * Turned on when the final row appears on screen and off again when scrolling becomes idle.
	 */
	boolean loadingMore = false;

	/** 数据：实际显示的列表 */
	private List<BookInfo> displayList = new ArrayList<BookInfo>();

	@Override
	public void onAttach(Activity activity) {
		// The first activity received is kept, and later attaches do not overwrite it. The
		// controller lookup, adapter, footer and intents all depend on it.
		if (this.activity == null) {
			this.activity = activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created and wired before the container check, so the listener exists even when this
		// returns null.
		rankController = (com.norveza.controller.RankController) com.norveza.controller.ControllerFactory.getInstance()
				.getController(
						5,
						activity);
		rankController.setListener(this);
		// Without a container, no view is inflated and MSG_INIT is not sent.
		if (container == null) {
			return null;
		}
		if (inflater == null) {
			inflater = LayoutInflater.from(activity);
		}

		if (savedInstanceState == null) {
			getArguments();
		}
		// attachToRoot is false, leaving the fragment manager to add the view.
		rootView = inflater.inflate(R.layout.book_search_rank_content,
				container, false);
		handler.sendEmptyMessage(MSG_INIT);
		return rootView;
	}

	/**
	 * Requires rootView from onCreateView. loadPage, showFooter, updateFooter and requestRankData
	 * use these views, and the retry button is handled in onClick.
	 */
	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.search_rankinglist);
		footerView = new FooterView(activity);
		errorView = rootView.findViewById(R.id.include_error);
		loadingView = (LinearLayout) rootView
				.findViewById(R.id.include_loading);
		errorView.findViewById(R.id.retry).setOnClickListener(this);
		noDataView = (LinearLayout) rootView.findViewById(R.id.nodata_layout);
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new RankItemClickListener());
		listView.setOnScrollListener(new RankScrollListener());
	}

	private class RankItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// pos is applied to bookList. It agrees with the row shown while displayList lists
			// bookList's books from index 0 in the same order, as loadPage gives for page 0.
			BookInfo book = bookList.get(pos);
			Intent intent = new Intent(activity,
					BookSearchResultActivity.class);
			// The book name is used both as the keyword for the result screen and as the saved
			// search history entry.
			intent.putExtra("keyword", book.getBookName());
			// 添加到搜索历史
			SearchHistoryManager.getInstance()
					.add(book.getBookName());
			ActivityNavigator.getInstance().startActivity(
					intent, activity);
		}
	}

	class RankScrollListener implements AbsListView.OnScrollListener {
		private RankScrollListener() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The totalItemCount counts an attached footer, and the > 0 condition keeps an empty
			// list from passing 0 + 0 == 0.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& totalItemCount > 0) {
				// 滑动到最底部
				loadingMore = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only after the bottom was reached and the list has come to rest is a new footer
			// click listener set, replacing any earlier one.
			if (loadingMore) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
					footerView.setOnClickListener(new BookSearchRankFooterClickListener(BookSearchRankFragment.this));
					loadingMore = false;
				}
			}
		}
	}

	final void loadData() {
		// Reads the list cached under getRankKey. A null or empty result is swapped for a new
		// empty list, so bookList is not left null, and MSG_EMPTY is posted.
		bookList = BookCache.getInstance().get(BookCache.getInstance().getRankKey());
		int size = bookList == null ? 0 : bookList.size();
		if (size == 0) {
			bookList = new ArrayList<BookInfo>();
			handler.sendEmptyMessage(MSG_EMPTY);
			return;
		} else {
			showFooter();
			// Emptied first because loadPage appends and never clears.
			displayList.clear();
			loadPage(pageIndex);
		}

	}

	/**
	 * Adds indexes from pageSize*pageIndex up to, but not including, pageSize*(pageIndex+1),
	 * bounded by bookList's size. With 25 books, page 0 adds 0 to 19 and page 1 adds 20 to 24.
	 * Existing displayList entries stay.
	 */
	final void loadPage(int pageIndex) {
		int from = pageSize * pageIndex, to = pageSize * (pageIndex + 1);
		for (int i = from; i < to && i < bookList.size(); i++) {
			BookInfo book = bookList.get(i);
			displayList.add(book);
		}
		// When the listed count reaches the total, for example 25 of 25, the footer takes its
		// finished look.
		if (displayList.size() >= bookList.size()) {
			updateFooter();
		}
		// The adapter is created only on the first call. Later calls pass displayList again and
		// show the back part of the footer while hiding its dialog part.
		if (adapter == null) {
			adapter = new BookListAdapter(activity);
			adapter.setData(displayList);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(displayList);
			footerView.findViewById(R.id.footer_back).setVisibility(
					View.VISIBLE);
			footerView.findViewById(R.id.footer_show_dialog).setVisibility(
					View.GONE);
		}
		// The no-data layout appears only when displayList is empty, and the loading and error
		// layouts are always hidden.
		if (displayList == null || displayList.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			noDataView.setVisibility(View.GONE);
		}
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	// 如果超出20条，就显示底部页脚
	private void showFooter() {
		// The footer is attached only with 21 or more books and only while none is attached, so it
		// is added at most once.
		if (listView.getFooterViewsCount() == 0
				&& bookList.size() > pageSize) {
			listView.addFooterView(footerView);
		}
	}

	// 数据已全部显示时，刷新页脚
	private void updateFooter() {
		// Does nothing unless the footer is attached. Otherwise it hides the dialog part, shows
		// the back part on a transparent background and empties the text.
		if (listView.getFooterViewsCount() > 0) {
			footerView.findViewById(R.id.footer_show_dialog).setVisibility(
					View.GONE);
			footerView.findViewById(R.id.footer_back).setVisibility(
					View.VISIBLE);
			footerView.findViewById(R.id.footer_back).setBackgroundColor(
					getResources().getColor(android.R.color.transparent));
			TextView textView = (TextView) footerView
					.findViewById(R.id.footer_content);
			textView.setText("");
		}
	}

	final void requestRankData() {
		// These views are used without a null check, so initViews must already have run, as it has
		// when setupViews calls this. Stale no-data and error layouts are hidden before the
		// loading layout appears.
		noDataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);

		loadingView.setVisibility(View.VISIBLE);

		// The reply comes back through onResult.
		rankController.request(0, "rank", "1");
	}

	@Override
	public void setupViews() {
		// initViews comes first, because the next two calls use the views it finds.
		initViews();
		bindListeners();
		requestRankData();
		EventRecorder.record(activity, "");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry:
			// RetryManager receives this fragment with a callback object built around it.
			RetryManager.getInstance().retry(this, new BookSearchRankRetryCallback(this));
			break;

		default:
			break;
		}
	}

	@Override
	public void onEmpty() {
		// Only passes the notice up to the base class; no new request is made here.
		super.onEmpty();
	}

	@Override
	public void onPageShow() {
		
	}

	@Override
	public void onPageHide() {
		
	}

	@Override
	public void onPageResume() {
		
	}

	@Override
	public void onPagePause() {
		
	}

	@Override
	public void onPageRefresh() {
		
	}

	@Override
	public void onPageReselect() {
		
	}

	@Override
	public void onPageDestroy() {
		
	}

	@Override
	public void reloadData() {
		// Attaches the footer if needed, then sends the current pageIndex through loadPage again.
		showFooter();
		loadPage(pageIndex);
	}

	@Override
	public void onResult(int requestType, Object o) {
		// Only -1 is handled as a ranking reply. Any other type is logged and posts MSG_ERROR.
		switch (requestType) {
		case -1:
			// The payload must be a RankResponse for -1, or the cast throws ClassCastException.
			RankResponse rankResponse = (RankResponse) o;
			List<BookInfo> books = rankResponse.getBookList();
			// A null or empty list keeps the held books and the cache unchanged, yet MSG_SUCCESS
			// is posted all the same.
			if (books != null && books.size() > 0) {
				bookList.clear();
				displayList.clear();
				// 显示的排名需要加一
				for (int i = 0; i < books.size(); i++) {
					BookInfo book = books.get(i);
					// For six books the ids come out as 1, 2, 3 and then three empty ids.
					if (i == 0) {
						// 第一条信息
						book.setSourceId("1");
					} else if (i == 1) {
						// 第二条信息
						book.setSourceId("2");
					} else if (i == 2) {
						// 第三条
						book.setSourceId("3");
					}else {
						book.setSourceId("");// 其他的不显示书籍标记
					}
					bookList.add(book);
				}
				// Saved under getRankKey, the key that loadData reads back.
				BookCache.getInstance().save(bookList, BookCache.getInstance().getRankKey());
			}
			handler.sendEmptyMessage(MSG_SUCCESS);
			break;
		default:
			LogUtil.e(tag, "");
			handler.sendEmptyMessage(MSG_ERROR);
			break;
		}
	}
}
