/*
 * Base for the list pages of the developer screen: a subclass supplies rows through loadItems,
 * reacts to taps through onItemChosen and may handle long presses. onCreateContentView builds a
 * skinned list, fills a DebugItemAdapter from loadItems once, and registers this object for both
 * click kinds, so the adapter field is only usable after the content view exists. Subclasses that
 * change item state call notifyDataSetChanged to redraw, and confirmRestart asks before restarting
 * the app at the splash screen.
 */
package com.norveza.developer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norveza.activity.SplashActivity;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.widget.NorvezaListView;
import com.norveza.common.AppUtils;
import com.norveza.android.utils.ViewUtils;
import com.norveza.app.BaseState;
import com.norveza.controller.main.R;
import com.norveza.developer.DebugItemAdapter.DebugItem;
import com.norveza.skin.SkinHelper;

import java.util.List;

public abstract class BaseDebugListActivity extends BaseState implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private DebugItemAdapter adapter;

	public BaseDebugListActivity() {
		// A page of the developer screen's pager, under the screen's own action bar.
		setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new NorvezaListView(getContext());
		SkinHelper.setListViewDivider(getContext(), listView);
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.l1_size));
		SkinHelper.setListViewSelector(getContext(), listView);
		adapter = new DebugItemAdapter(getContext());
		// loadItems runs once, when the content view is built; the list is not reloaded from it
		// afterwards.
		List<DebugItem> items = loadItems();
		adapter.addAll(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// The list is wrapped in a full-size FrameLayout, and that frame becomes the page's
		// content view.
		FrameLayout contentLayout = new FrameLayout(getContext());
		contentLayout.addView(listView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return contentLayout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DebugItem item = adapter.getItemAt(position);
		// A tap reaches onItemChosen only when the row has an item and ViewUtils.canHandleClick
		// allows it.
		if (item != null && ViewUtils.canHandleClick()) {
			onItemChosen(item);
		}
	}

	protected abstract void onItemChosen(DebugItem item);

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		DebugItem item = adapter.getItemAt(position);
		if (item == null) {
			return false;
		} else {
			// The returned value tells the list whether the long press was consumed; false leaves
			// it unhandled.
			return handleLongClick(item);
		}
	}

	/**
	 * Ignores long presses by default; subclasses override this to act and return true.
	 */
	protected boolean handleLongClick(DebugItem item) {
		return false;
	}

	/**
	 * Calls the adapter's notifyDataSetChanged so the list redraws its current rows.
	 */
	protected void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * The app is restarted through AppUtils.restartApp with the application context and
	 * SplashActivity, only when the user presses the positive button.
	 */
	protected void confirmRestart() {
		new AlertDialog2.AlertDialogBuilder(getContext())
				.setMessage("确认要重启应用吗?")
				.setTitle("重启")
				.setNegativeText("取消", null)
				.setPositiveText("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppUtils.restartApp(BaseApplication.getAppContext(),
										SplashActivity.class);
							}
						}).show();
	}

	protected abstract List<DebugItem> loadItems();
}
