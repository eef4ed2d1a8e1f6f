/*
 * Shows a ranked list of books in pages of twenty, filled either from a rank request or from the
 * shared book cache. onCreateView gets the rank controller, makes this fragment its listener and
 * posts MSG_INIT to the handler; setupViews finds the views, wires listeners and issues the rank
 * request. onResult stamps source ids on the first three books, saves the list to the cache and
 * posts a loaded or failed message. loadBooks and reloadData then append pages from bookList into
 * displayList, which is the list the adapter shows.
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
import com.norveza.activity.adapter.BookListAdapter;
import com.norveza.activity.viewport.FooterView;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.common.RetryManager;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.BookCache;
import com.norveza.controller.ControllerFactory;
import com.norveza.controllerpad.R;
import com.norveza.data.bean.RankResponse;
import com.norveza.database.dao.impl.SearchHistoryManager;
import com.norveza.database.model.BookInfo;
import com.norveza.interfaces.ResultListener;
import com.norveza.statistics.PageStatistics;

import java.util.ArrayList;
import java.util.List;

public class BookSearchWomanFragment extends FragmentBase implements View.OnClickListener,
		com.norveza.data.request.callback.DataCallback, ResultListener {
	/** 数据初始化 */
	private static final int MSG_INIT = 0;
	/** 数据加载失败 */
	private static final int MSG_LOAD_FAILED = 1;
	/** 数据加载成功 */
	private static final int MSG_DATA_LOADED = 2;
	/** 没有数据 */
	private static final int MSG_EMPTY = 3;
	private final String logTag = "BookSearchWomanFragment";
	private View contentView;
	private ListView listView;
	private com.norveza.activity.adapter.BookListAdapter adapter;
	FooterView footerView;
	View errorView;
	LinearLayout loadingLayout;
	Activity activity;
	com.norveza.common.UiHandler handler = new BookSearchHandler(
			this, this);
	/**
	 * bookList holds every fetched or cached book; displayList holds only the rows shown so far,
	 * always taken in order from the start of bookList by showPage.
	 */
	private List<BookInfo> bookList = new ArrayList<BookInfo>();
	private List<BookInfo> displayList = new ArrayList<BookInfo>();
	private final int PAGE_SIZE = 20;
	/**
	 * Zero-based page index given to showPage; with PAGE_SIZE 20, page 1 covers indexes 20 to 39
	 * of bookList.
	 */
	int page = 0;
	/**
	 * Set by onScroll when the last row is reached and cleared by onScrollStateChanged once the
	 * list settles, so the footer listener is attached once per scroll to the end.
	 */
	boolean loadingMore = false;
	private com.norveza.controller.RankController rankController;
	private LinearLayout noDataLayout;

	/**
	 * Only when no books are held does it show the loading layout and issue a fresh rank request
	 * before running the base hook; with books present it does nothing.
	 */
	@Override
	public void onEmpty() {
		// 如果数据为空，则显示正常功能的加载界面
		if (bookList == null || bookList.size() == 0) {
			showLoading();
			super.onEmpty();
		}
	}

	/**
	 * Appends bookList items from page*20 up to (page+1)*20, stopping at the end of bookList; with
	 * 45 books and page 2 the loop starts at 40 and breaks at 45 after adding five items.
	 * displayList is not cleared here, so loadBooks clears it before calling.
	 */
	void showPage(int page) {
		int frm = page * PAGE_SIZE;
		int to = (page + 1) * PAGE_SIZE;
		for (int i = frm; i < to; i++) {
			if (i >= bookList.size())
				break;
			BookInfo info = bookList.get(i);
			displayList.add(info);
		}
		// Once every book is displayed the footer is switched to its end state; with 45 books this
		// happens after pages 0, 1 and 2 have added all 45.
		if (displayList.size() >= bookList.size()) {
			updateFooter();
		}
		// The first call builds the adapter around displayList; later calls hand it displayList
		// again and switch the footer to show footer_back instead of footer_show_dialog.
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
		// The no-data layout shows only when nothing was added; loading and error views are hidden
		// in either case.
		if (displayList == null || displayList.size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
		}else {
			noDataLayout.setVisibility(View.GONE);
		}
		loadingLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);

	}

	/**
	 * Status -1 means success and message must be a RankResponse; any other status logs and posts
	 * MSG_LOAD_FAILED.
	 */
	public void onResult(int status, Object message) {
		switch (status) {
		case -1:
			RankResponse response = (RankResponse) message;
			List<BookInfo> books = response.getBookList();
			// A null or empty book list leaves both lists and the cache as they were, yet
			// MSG_DATA_LOADED is still posted below.
			if (books != null && books.size() > 0) {
				bookList.clear();
				displayList.clear();
				for (int i = 0; i < books.size(); i++) {
					BookInfo book = books.get(i);
					// The first three positions get source ids "1", "2" and "3"; every later book
					// gets an empty id.
					if (i == 0) {
						book.setSourceId("1");
					} else if (i == 1) {
						book.setSourceId("2");
					} else if (i == 2) {
						book.setSourceId("3");
					}else {
						book.setSourceId("");
					}
					bookList.add(book);
				}
				// Saved under the woman rank key, the same key loadBooks reads from.
				BookCache.getInstance().save(bookList,
						BookCache.getInstance().getWomanRankKey());
			}
			handler.sendEmptyMessage(MSG_DATA_LOADED);
			break;
		default:
			LogUtil.e(logTag, "");
			handler.sendEmptyMessage(MSG_LOAD_FAILED);
			break;
		}
	}

	/**
	 * The footer is created here but not attached; addFooterIfNeeded attaches it only when
	 * bookList holds more than one page. The retry button inside the error view routes to onClick.
	 */
	private void initViews() {
		listView = (ListView) contentView.findViewById(R.id.search_rankinglist);
		footerView = new FooterView(activity);
		errorView = contentView.findViewById(R.id.include_error);
		loadingLayout = (LinearLayout) contentView
				.findViewById(R.id.include_loading);
		errorView.findViewById(R.id.retry).setOnClickListener(this);
		noDataLayout = (LinearLayout)contentView.findViewById(R.id.nodata_layout);
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnScrollListener(new ScrollListener());
	}

	/**
	 * Replaces bookList with the cached list. When nothing is cached it swaps in an empty list, so
	 * later size checks see no null, and posts MSG_EMPTY; otherwise it restarts the display from
	 * an empty displayList.
	 */
	void loadBooks() {
		bookList = BookCache.getInstance().get(
				BookCache.getInstance().getWomanRankKey());
		if (bookList == null || bookList.size() == 0) {
			bookList = new ArrayList<BookInfo>();
			handler.sendEmptyMessage(MSG_EMPTY);
		} else {
			addFooterIfNeeded();
			displayList.clear();
			showPage(page);
		}
	}

	/**
	 * Adds the footer at most once and only when bookList exceeds one page: 21 books adds it, 20
	 * do not.
	 */
	private void addFooterIfNeeded() {
		if (listView.getFooterViewsCount() == 0) {
			if (bookList.size() > PAGE_SIZE)
				listView.addFooterView(footerView);
		}
	}

	/**
	 * Does nothing when no footer is attached; otherwise hides the dialog part, shows a
	 * transparent back area and clears the footer text.
	 */
	private void updateFooter() {
		int cnt = listView.getFooterViewsCount();
		if (cnt > 0) {
			footerView.findViewById(R.id.footer_show_dialog).setVisibility(
					View.GONE);
			footerView.findViewById(R.id.footer_back).setVisibility(
					View.VISIBLE);
			footerView.findViewById(R.id.footer_back).setBackgroundColor(
					getResources().getColor(android.R.color.transparent));
			((TextView) footerView.findViewById(R.id.footer_content))
					.setText("");
		}
	}

	/**
	 * The request is sent whether or not the views exist yet; its answer arrives in onResult.
	 */
	void showLoading() {
		if (loadingLayout != null)
			loadingLayout.setVisibility(View.VISIBLE);
		rankController.request(0, "rank", "6");
	}

	/**
	 * Order matters: initViews must find the views before bindListeners uses listView and
	 * showLoading uses loadingLayout.
	 */
	@Override
	public void setupViews() {
		initViews();
		bindListeners();
		showLoading();
		PageStatistics.onEvent(activity, "");
	}

	@Override
	public void onPrepareData() {
	}

	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onLoadPaused() {
	}

	@Override
	public void onLoadResumed() {
	}

	@Override
	public void onLoadStopped() {
	}

	@Override
	public void onLoadCancelled() {
	}

	@Override
	public void onDataReleased() {
	}

	@Override
	public void reloadData() {
		addFooterIfNeeded();
		showPage(page);
	}

	@Override
	public void onAttach(Activity _activity) {
		if (activity == null)
			activity = _activity;
		super.onAttach(_activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry:
			RetryManager.getInstance().retry(this,
					new BookSearchRetryCallback(this));
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The controller is fetched and its listener set even when container is null and no view is
	 * returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rankController = (com.norveza.controller.RankController) ControllerFactory
				.getInstance().getController(5, activity);
		rankController.setListener(this);

		if (container == null) {
			return null;
		}
		if (inflater == null)
			inflater = LayoutInflater.from(activity);
		if (savedInstanceState == null)
			getArguments();
		contentView = inflater.inflate(R.layout.book_search_rank_content,
				container, false);

		// Posted only after contentView is inflated, so the view exists when the handler acts on
		// MSG_INIT.
		handler.sendEmptyMessage(MSG_INIT);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * onScroll flags loadingMore when the last visible position reaches totalItemCount, which
	 * includes the footer: first 10, visible 11, total 21 gives 21 == 21.
	 */
	class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			int lastItem = firstVisibleItem + visibleItemCount;
			if (lastItem == totalItemCount && totalItemCount > 0) {
				loadingMore = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (!loadingMore) {
				return;
			}
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				return;
			}
			footerView.setOnClickListener(new BookSearchFooterClickListener(BookSearchWomanFragment.this));
			loadingMore = false;
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			// No header is added, so position matches the row index in displayList, whose entries
			// are the first items of bookList.
			BookInfo info = bookList.get(position);
			Intent intent = new Intent(activity, BookSearchResultActivity.class);
			intent.putExtra("keyword", info.getBookName());
			// The book name is saved to search history and also passed as the "keyword" extra of
			// the result screen.
			SearchHistoryManager.getInstance().add(info.getBookName());
			ActivityNavigator.getInstance().launchActivity(intent, activity);
		}

	}
}
