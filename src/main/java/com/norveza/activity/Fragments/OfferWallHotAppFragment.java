/*
 * Shows a list of app offers under a header grid, loaded through OfferLoader. onCreateView creates
 * the loader with this fragment as its listener and posts MSG_INIT; setupViews wires the views and
 * starts the first load itself. onResult appends each successful batch to items, records lastId
 * from its first entry and posts to the handler. On first display reloadData moves the first
 * gridCount items from items into gridItems for the grid and gives the rest to the list adapter;
 * onItemClick opens the item screen with "from" set to "app".
 */
package com.norveza.activity.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.activity.OfferWallItemActivity;
import com.norveza.activity.OfferWallTopActivity;
import com.norveza.activity.adapter.OfferGridAdapter;
import com.norveza.activity.adapter.OfferListAdapter;
import com.norveza.activity.viewport.LoadMoreFooter;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.RetryManager;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;
import com.norveza.data.model.OfferItem;
import com.norveza.data.OfferLoader;
import com.norveza.interfaces.ResultListener;

import java.util.ArrayList;
import java.util.List;

public class OfferWallHotAppFragment extends FragmentBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResultListener {

	OfferWallTopActivity activity;
	private View rootView;
	private ListView listView;
	private View headerView;
	LoadMoreFooter footerView;
	LinearLayout loadingLayout;
	View errorView;
	private static final int MSG_INIT = 0;
	private static final int MSG_DATA_LOADED = 1;
	private final int MSG_NO_DATA = 2;
	private final int MSG_EMPTY = 3;// 没有数据
	private Animation loadingAnim;
	/**
	 * Starts at 1 and grows on every successful result, including empty batches.
	 */
	int page = 1;
	int lastId = 0;
	private OfferGridAdapter gridAdapter;
	private OfferListAdapter listAdapter;
	private List<OfferItem> gridItems;
	OfferLoader dataLoader;
	/**
	 * Shared by the load callback, the list adapter and onItemClick; items shown in the grid are
	 * removed from it.
	 */
	List<OfferItem> items = new ArrayList<OfferItem>();

	private Handler handler = new HotAppHandler(this);

	/**
	 * loadingLayout, errorView and footerView are used without null checks, so this works only
	 * after setupViews has assigned them.
	 */
	void showLoading() {
		dataLoader.load(new Object[] {});

		loadingLayout.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		footerView.startLoading();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(int status, Object message) {
		switch (status) {
		case -1:
			page++;
			List<OfferItem> offerlist = (List<OfferItem>) message;
			if (offerlist != null && offerlist.size() > 0) {
				// lastId comes from the first item of the batch; Integer.parseInt throws
				// NumberFormatException if it is not numeric.
				lastId = Integer.parseInt(offerlist.get(0).getLastId());
				items.addAll(offerlist);
			}
			handler.sendEmptyMessage(MSG_DATA_LOADED);
			break;
		default:
			if (items == null || items.size() == 0) {
				handler.sendEmptyMessage(MSG_NO_DATA);
			} else {
				handler.sendEmptyMessage(MSG_EMPTY);
			}
			break;
		}
	}

	@Override
	public void setupViews() {
		listView = (ListView) rootView.findViewById(R.id.lv_offerwall_app);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.include_loading);
		errorView = rootView.findViewById(R.id.include_error);
		loadingAnim = AnimationUtils.loadAnimation(
				NorvezaApplication.getAppContext(), R.anim.imageview_alpha);
		errorView.findViewById(R.id.retry).setOnClickListener(this);
		gridAdapter = new OfferGridAdapter(NorvezaApplication.getAppContext());

		HotAppLoadMoreListener listener = new HotAppLoadMoreListener(this);

		footerView = new LoadMoreFooter(NorvezaApplication.getAppContext(),
				listener);
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(this);
		showLoading();
		footerView.startLoading();
	}

	@Override
	public void reloadData() {
		if (headerView == null) {
			headerView = LayoutInflater.from(
					NorvezaApplication.getAppContext()).inflate(
					R.layout.header_offerwall, null);
		}
		if (listView.getHeaderViewsCount() == 0) {
			listView.addHeaderView(headerView, null, false);
		}
		if (items == null || items.size() == 0) {
			((LinearLayout) headerView).getChildAt(0).setVisibility(View.GONE);
		} else {
			// Built only the first time items exist; later calls only notify the adapter, which
			// holds the same items list.
			if (listAdapter == null) {
				listAdapter = new OfferListAdapter(activity);
				OfferItem item = items.get(0);
				((LinearLayout) headerView).getChildAt(0).setVisibility(
						View.VISIBLE);
				GridView headerGridView = (GridView) headerView
						.findViewById(R.id.gv_offerwall);
				headerGridView.setNumColumns(Integer.parseInt(item.getColumnCount()));
				gridItems = new ArrayList<OfferItem>();
				// gridCount 6 with 15 items moves 6 into the grid and leaves 9 in the list; with 4
				// items all 4 move and the list is empty.
				int num = Math.min(Integer.parseInt(item.getGridCount()), items.size());
				for (int i = 0; i < num; i++) {
					OfferItem item2 = items.remove(0);
					gridItems.add(item2);
				}
				gridAdapter.setData(gridItems);
				headerGridView.setAdapter(gridAdapter);
				headerGridView.setOnItemClickListener(this);
				//设置对应高度    
	            int rows=(int)Math.ceil(Integer.parseInt(item.getGridCount())*1.0/Integer.parseInt(item.getColumnCount()));                                         
				ViewGroup.LayoutParams linearParams =headerGridView.getLayoutParams(); //取控件当前的布局参数
				linearParams.height = rows*SignUtil.dipToPx( NorvezaApplication.getAppContext(),87);
				headerGridView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
				
				// The separator is hidden only when no item was moved, that is when gridCount is
				// zero or less.
				if (gridItems == null || gridItems.size() == 0) {
					headerView.findViewById(R.id.offerwall_grid_hline)
							.setVisibility(View.GONE);
				}
				listAdapter.setData(items,"app");
				listView.setAdapter(listAdapter);
			} else {
				listAdapter.notifyDataSetChanged();
			}
		}
		// Footer and loading overlay are cleared at the end whether or not any items exist.
		footerView.finishLoading();
		loadingLayout.setVisibility(View.GONE);

	}

	@Override
	public void onAttach(Activity _activity) {
		if (activity == null)
			activity = (OfferWallTopActivity) _activity;
		super.onAttach(_activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry:
			RetryManager.getInstance().retry(this,
					new HotAppRetryCallback(this));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new loader is created on every call, before the container check, and this fragment
		// becomes its listener.
		dataLoader = new OfferLoader(NorvezaApplication.getAppContext());
		dataLoader.setListener(this);
		if (container == null) {
			return null;
		}
		if (inflater == null)
			inflater = LayoutInflater.from(activity);
		if (savedInstanceState == null)
			getArguments();
		rootView = inflater.inflate(R.layout.offer_wall_hotapp_layout,
				container, false);
		handler.sendEmptyMessage(MSG_INIT);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// This check also blocks grid taps, so when every item has moved into the grid a grid tap
		// does nothing.
		if(items == null || items.size() == 0) return;
		Intent intent = new Intent(activity, OfferWallItemActivity.class);
		intent.putExtra("from", "app");
		OfferItem item;
		switch (parent.getId()) {
		case R.id.gv_offerwall:
			// Grid positions index gridItems directly since the grid has no header; the tapped
			// icon plays loadingAnim.
			item = gridItems.get(pos);
			ImageView iv = (ImageView) v
					.findViewById(R.id.itemlayout_offerwall_grid_iv);
			iv.startAnimation(loadingAnim);
			intent.putExtra("itemid", item.getItemId());
			intent.putExtra("packagename", item.getPackageName());
			intent.putExtra("channel", item.getChannel());
			break;
		case R.id.lv_offerwall_app:
			// the list has one header view
			item = items.get(pos - 1);
			intent.putExtra("itemid", item.getItemId());
			intent.putExtra("packagename", item.getPackageName());
			intent.putExtra("channel", item.getChannel());
			
			break;
		}
		// Both branches put the same three extras; "from" was set to "app" before the switch.
		ActivityNavigator.getInstance().startActivity(intent, activity);
	}
}
