/*
 * Shows the user's favorites list and lets them open an entry or delete it. onCreate gets a
 * FavoritController, registers this activity for its results and posts MSG_INIT, so onRequestStart
 * runs later on the handler. onRequestStart binds the views, builds the adapter, issues the
 * getList request and shows the loading view. onResult turns each outcome into a uiHandler
 * message: MSG_LOADED and RESULT_NOT_MODIFIED both lead to onRequestEnd, which shows the list or
 * the empty view, and MSG_EMPTY shows the error view. The adapter's edit-mode flag is state shared
 * by the title button, the back key and onRequestEnd, and they all change it through enterEditMode
 * and exitEditMode.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.adapter.MyFavoritAdapter;
import com.norveza.activity.viewport.BottomDialogViewport;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.activity.viewport.MyFavoritTitle;
import com.norveza.common.RetryManager;
import com.norveza.common.utils.SignUtil;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.FavoritController;
import com.norveza.model.bean.ErrorResponse;
import com.norveza.model.bean.SearchResponse;
import com.norveza.statistics.PageStatistics;
import com.norveza.interfaces.ResultListener;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.controllerpad.R;

/**
 * 我的收藏 <li>{@link #onRequestStart()}
 * <li>{@link #onResult(int, Object)}
 * <li>{@link #onRequestEnd()}
 */
public class MyFavoritActivity extends ActivityBase implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ResultListener {

	public final static int REQUEST_COUNT = 4;
	/**
	 * This shares the uiHandler "what" space with the MSG_ codes below, so it must stay different
	 * from 0 to 3.
	 */
	public final static int RESULT_NOT_MODIFIED = 5;// 服务器返回304（本地有缓存）时的消息

	/**
	 * These codes are only acted on in uiHandler.handleMessage; any other value is ignored there.
	 */
	private static final int MSG_INIT = 0;// 初始化消息
	private static final int MSG_LOADED = 1;// 加载数据完成消息
	private static final int MSG_EMPTY = 2;// 为空消息
	private static final int MSG_ERROR = 3;// 加载错误消息
	
	ListView favoritList;// 收藏列表
	LinearLayout emptyView;// 空显示
	private LinearLayout topBanner;// 顶部我的收藏布局
	private TextView goShuchengButton;// 去书城的按钮
	private TextView countText;// 收藏总数
	LinearLayout loadingView;// 加载中布局
	View errorView;// 错误提示
	
	private LoadingDialog tipPopup;// 提示popupWindow
	private BottomDialogViewport deleteDialog;// 删除确认对话框

	private TextView deleteTitleText;
	private View deleteCancelButton;
	private View deleteConfirmButton;
	/**
	 * Recorded when scrolling stops and reapplied by onRequestEnd, so a reload keeps the user's
	 * place; it starts at 0, the top of the list.
	 */
	private int listScrollPosition;// list列表滑动的item序号;
	/**
	 * Null until the first MSG_INIT is handled; it holds both the loaded list and the edit-mode
	 * flag.
	 */
	MyFavoritAdapter favoritAdapter;
	MyFavoritTitle titleBar; // 标题栏
	FavoritController favoritController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_my_favorit);

		favoritController = (FavoritController) ControllerFactory.getInstance()
				.getController(41, this);
		// After this call, request outcomes arrive in onResult.
		favoritController.setResultListener(this);

		// Posting the message instead of calling onRequestStart directly lets onCreate return
		// first; the view setup then runs on a later pass of the main looper.
		uiHandler.sendEmptyMessage(MSG_INIT);// 初始化

	}

	@Override
	public void onRequestStart() {

		// A fresh adapter is built on every call, including one from the retry button, so the list
		// held before is replaced until the new response arrives. The handler is passed in so the
		// adapter can post messages to this activity.
		favoritAdapter = new MyFavoritAdapter(getApplicationContext(),uiHandler);

		loadingView = (LinearLayout) findViewById(R.id.include_loading);
		errorView = (LinearLayout) findViewById(R.id.include_error);
		titleBar = (MyFavoritTitle) findViewById(R.id.title);
		titleBar.setAllClickListeners(this);
		titleBar.setButtonsVisible(true, false);
		countText = (TextView) findViewById(R.id.act_my_favorit_top_text);
		topBanner = (LinearLayout) findViewById(R.id.act_my_favorit_top_banner);
		// the layout is shared with FavoritBaseState, whose list pulls to refresh
		favoritList = ((PullToRefreshListView) findViewById(R.id.my_favorit_lv)).getRefreshableView();

		emptyView = (LinearLayout) findViewById(R.id.act_my_favorit_null);// 空显示
		goShuchengButton = (TextView) findViewById(R.id.act_my_favorit_goshucheng);
		goShuchengButton.setOnClickListener(this);
		
		// The retry button sits inside the error view and reruns onRequestStart through
		// RetryManager.
		findViewById(R.id.retry).setOnClickListener(this);

		favoritList.setOnItemClickListener(this);
		favoritList.setOnItemLongClickListener(this);
		favoritList.setOnItemLongClickListener(this);
		favoritList.setOnScrollListener(this);

		// 设置列表快速滚动条图标
		SignUtil.setFastScrollBar(this, favoritList, R.drawable.fast_bar_normal);

		// The response comes back through onResult and is then turned into a uiHandler message.
		favoritController.request(0, FavoritController.RequestType.getList);// 请求收藏信息任务

		// 显示加载中图
		loadingView.setVisibility(View.VISIBLE);

		if (favoritAdapter.isEditMode()) {
			exitEditMode();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onResult(int actionAction, Object data) {


		// Only -1 counts as a completed request. Any other code is a failure, and which message is
		// sent then depends on whether a list was already loaded.
		switch (actionAction) {
		case -1:// 请求收藏成功
			if (data instanceof SearchResponse) { // 处理服务端返回的json

				SearchResponse searchResponse = (SearchResponse) data;

				// A "304" state means nothing changed on the server. The adapter's list is left
				// alone and only the message text is forwarded, so onRequestEnd redraws what is
				// already held.
				if ("304".equals(searchResponse.getState())) {// 本地有缓存
					Message msg = Message.obtain();
					msg.what = RESULT_NOT_MODIFIED;
					Bundle bundle = new Bundle();
					bundle.putString("message", searchResponse.getMessage());
					msg.setData(bundle);
					uiHandler.sendMessage(msg);
					return;
				}

				if (favoritAdapter.getList() == null) {
					favoritAdapter.setList(searchResponse.getList());
				} else {
					favoritAdapter.setList(searchResponse.getList());
				}

				Message msg = Message.obtain();
				msg.what = MSG_LOADED;
				// arg1 = 1 tags a normal list result, and the ErrorResponse branch below uses 2;
				// both messages end in onRequestEnd.
				msg.arg1 = 1;
				uiHandler.sendMessage(msg);
			} else if (data instanceof ErrorResponse) {

				ErrorResponse errorResponse = (ErrorResponse) data;
				if ("304".equals(errorResponse.getState())) {// 本地有缓存
					Message msg = Message.obtain();
					msg.what = RESULT_NOT_MODIFIED;
					Bundle bundle = new Bundle();
					bundle.putString("message", errorResponse.getMessage());
					msg.setData(bundle);
					uiHandler.sendMessage(msg);
					return;
				}

				// An error response that is not "304" still goes through MSG_LOADED, so
				// onRequestEnd shows whatever list the adapter holds, or the empty view, rather
				// than the error view.
				Message msg = Message.obtain();
				msg.what = MSG_LOADED;
				msg.arg1 = 2;

				Bundle bundle = new Bundle();
				bundle.putString("message", errorResponse.getMessage());
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
			}
			break;
		default: // 失败无数据，有数据提示最后一页
			// With no list at all the failure becomes MSG_EMPTY and shows the error view; with a
			// list already shown it becomes MSG_ERROR, which only shows a toast.
			if (favoritAdapter.getList() == null) {
				uiHandler.sendEmptyMessage(MSG_EMPTY);
			} else { // 有数据显示正在加载中
				uiHandler.sendEmptyMessage(MSG_ERROR);
			}
			break;
		}

	}

	@Override
	public void onRequestEnd() {

		// The list is made visible first so that the non-empty path needs no extra step; the empty
		// branch below hides it again.
		favoritList.setVisibility(View.VISIBLE);

		loadingView.setVisibility(View.GONE);

		errorView.setVisibility(View.GONE);

		// A null list and an empty list are both treated as empty. Only the left title button
		// stays, and edit mode is forced off because there is nothing to edit.
		if (favoritAdapter.getList() == null || favoritAdapter.getList().isEmpty()) {// 空数据
			topBanner.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			favoritList.setVisibility(View.GONE);
			titleBar.setButtonsVisible(true, false);
			exitEditMode();
		} else {// 有数据
			updateFavoritCount();
			// The same list is set again and the adapter reattached, so the ListView rebinds to
			// the current data after a reload.
			favoritAdapter.setList(favoritAdapter.getList());
			favoritList.setAdapter(favoritAdapter);
			titleBar.setButtonsVisible(true, true);
			// The current edit mode is reapplied so that the title text and back icon match the
			// adapter after a reload.
			if (favoritAdapter.isEditMode() == true) {// 编辑
				enterEditMode();
			} else {
				exitEditMode();
			}
		}

		// For example, if scrolling last stopped with item 12 at the top, the reloaded list opens
		// at item 12.
		favoritList.setSelection(listScrollPosition);

	}

	/**
	 * 页面内消息处理器
	 */
	private Handler uiHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the activity, so
		// every view change below runs on that thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INIT:// 初始化
				onRequestStart();
				break;
			// This falls through on purpose: a not-modified reply is drawn the same way as a fresh
			// load.
			case RESULT_NOT_MODIFIED:// 本地有缓存，显示已有的列表
			case MSG_LOADED:// 查询结束
				onRequestEnd();
				break;
			case MSG_EMPTY:// 本地无数据、服务端无数据，为空
				// This only acts when nothing was ever loaded, so a list that is already shown is
				// not replaced by the reconnection and error views.
				if (favoritAdapter.getList() == null) {
					findViewById(R.id.dialog_reconnection).setVisibility(
							View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					favoritList.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					titleBar.setButtonsVisible(true, false);
				}
				break;
			case MSG_ERROR:// 本地有数据，服务端无数据
				// Shows the "message" string from the message's data bundle as a short toast and
				// hides the reconnection view.
				findViewById(R.id.dialog_reconnection)
						.setVisibility(View.GONE);
				Bundle bundle = msg.getData();
				String message = bundle.getString("message");
				Toast.makeText(MyFavoritActivity.this, message, Toast.LENGTH_SHORT).show();
				break;

			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens MainActivity with the "from_activity_INDEX" and "from_activity" extras, which
		// MainActivity reads to choose its starting page.
		case R.id.act_my_favorit_goshucheng:
			Intent intent = new Intent(MyFavoritActivity.this,
					MainActivity.class);
			intent.putExtra("from_activity_INDEX", 2);
			intent.putExtra("from_activity", "second_pager");
			startActivity(intent);
			break;
		case R.id.title_left:
			ActivityNavigator.getInstance().finishActivity(this);
			break;
		case R.id.title_right:
			toggleEditMode();
			break;
		case R.id.dialog_myfavourite_del_cancel_tv:
			// The cancel button was given this listener when the delete dialog was first built.
			deleteDialog.dismiss();
			break;
		case R.id.retry :
			// RetryManager decides when to call autoAction, which rebinds the views and issues the
			// request again.
			RetryManager.getInstance().retry(this, new RetryManager.IRetryOperation() {
				
				@Override
				public void autoAction() {
					onRequestStart();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 切换状态
	 */
	private void toggleEditMode() {

		// The adapter's flag is the only record of edit mode, so the title and the back key both
		// switch through this method.
		if (favoritAdapter.isEditMode()) { // 已经在编辑状态、退出编辑
			exitEditMode();
		} else { // 进入编辑状态
			enterEditMode();
		}

	}

	/**
	 * 进入编辑状态
	 */
	private void enterEditMode() {

		// The right title text changes to the "done" label, the back icon is hidden and the rows
		// are redrawn in edit mode; INVISIBLE keeps the icon's space in the title layout.
		titleBar.getRightText().setText(
				getString(R.string.my_favorit_top_right_done));
		favoritAdapter.setEditMode(true);

		// 隐藏 返回图标
		titleBar.getLeftImage().setVisibility(View.INVISIBLE);
		favoritAdapter.notifyDataSetChanged();

	}

	/**
	 * 退出编辑状态
	 */
	final void exitEditMode() {

		// This mirrors enterEditMode, and onRequestEnd also calls it to reset the title after
		// every load.
		titleBar.getRightText().setText(
				getString(R.string.my_favorit_top_right_admin));
		favoritAdapter.setEditMode(false);

		// 显示 返回图标
		titleBar.getLeftImage().setVisibility(View.VISIBLE);
		favoritAdapter.notifyDataSetChanged();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The click position is used directly as an index into the adapter's list.
		SearchResponse.FavoritItem item = favoritAdapter
				.getList().get(position);

		// An item of type "1" with an empty link opens that book's cover page by book id. Every
		// other item starts a search using the book name as the keyword.
		if ("1".equals(item.getType()) && "".equals(item.getLink())) {
			BookCoverActivity.openBookCover(this, item.getBookId()); 
		} else {
			Intent intent = new Intent(this, BookSearchResultActivity.class);
			intent.putExtra("keyword", item.getBookName());
			ActivityNavigator.getInstance().startActivity(intent, this);
		}

		PageStatistics.onEvent(MyFavoritActivity.this, "");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back in edit mode only leaves edit mode. In both cases the key is consumed, so super
			// never sees it.
			if (favoritAdapter.isEditMode()) {// 取消对删除按钮点击 重置状态
				toggleEditMode();
			} else {
				ActivityNavigator.getInstance().finishActivity(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Returning true consumes the long press, so onItemClick does not also fire for it.
		showDeleteDialog(
				favoritAdapter.getList().get(position),
				position);

		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Only the idle state is recorded, which avoids an update for every scroll frame.
		if (scrollState == SCROLL_STATE_IDLE) {
			// 滚动停止后记录滑动位置
			listScrollPosition = favoritList.getFirstVisiblePosition();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 弹出删除确认框
	 */
	private void showDeleteDialog(final SearchResponse.FavoritItem item,
			final int position) {

		// A null item shows no dialog.
		if (item == null) {
			return;
		}

		String titleText = item.getBookName();
		// The dialog and its views are built once on first use and then reused; only the title and
		// the confirm action change each time.
		if (deleteDialog == null) {

			View contentView = getLayoutInflater().inflate(
					R.layout.view_dialog_myfavorite_del, null);
			deleteTitleText = (TextView) contentView
					.findViewById(R.id.dialog_myfavourite_del_title_tv);
			deleteCancelButton = contentView
					.findViewById(R.id.dialog_myfavourite_del_cancel_tv);
			deleteConfirmButton = contentView
					.findViewById(R.id.dialog_myfavourite_del_confirm_tv);

			deleteCancelButton.setOnClickListener(this);

			deleteDialog = new BottomDialogViewport(this, contentView) {
			};

		}

		deleteTitleText.setText(titleText);

		// The confirm listener is replaced on every show so that it captures the item long-pressed
		// this time. It asks the controller to delete by book id and then closes the dialog.
		deleteConfirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				favoritController.requestWithId(0,
						FavoritController.RequestType.delete, item.getBookId());// 取消收藏

				deleteDialog.dismiss();

			}
		});

		deleteDialog.show();

	}

	/**
	 * 弹出 提示框
	 */
	 final void showTipPopup(String text) {
		// Built on first use. Its cancel listener stops the controller's current request.
		if (tipPopup == null) {

			tipPopup = new LoadingDialog(this);
			tipPopup.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (favoritController != null) {
						favoritController.cancelRequest();
					}
				}
			});

		}
		// This is applied on every show, so the back key cannot dismiss the dialog while it is up.
		tipPopup.setCancelable(false);
		tipPopup.show(text);
	}
	/**
	 * 更新收藏顶部文字
	 */
	 final void updateFavoritCount() {
		// For example, seven items give the prefix text followed by a blue 7. With no items the
		// whole banner is hidden.
		if (favoritAdapter.getList() == null || favoritAdapter.getList().isEmpty()) // 没数据
		{
			topBanner.setVisibility(View.GONE);
		} else {
			topBanner.setVisibility(View.VISIBLE);
			String textString = "共收藏<font color=\"#479af8\">"
					+ favoritAdapter.getList().size() + "";
			countText.setText(Html.fromHtml(textString));
		}
	}

	/**
	 * 取消loading对话框
	 */
	 final void dismissTipPopup() {
		// Both popups are built lazily, so they may still be null here.
		if (tipPopup != null) {
			tipPopup.dismiss();
		}
	}

	/**
	 * 移除删除确认边框
	 */
	 final void dismissDeleteDialog() {
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}
	}
}
