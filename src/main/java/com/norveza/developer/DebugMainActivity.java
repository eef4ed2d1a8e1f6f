/*
 * Entry point of the developer screen: a pager activity with three pages for app info, functions
 * and domain configuration, each backed by its own state object. launch opens it with the standard
 * open transition, and the pager base class asks getViewPagerInfos for the pages.
 */
package com.norveza.developer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norveza.android.app.ActivityNavigator;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerState;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  调试界面入口
 */
public class DebugMainActivity extends ViewPagerBaseActivity {
	public static void launch(Context context) {
		Intent intent = new Intent(context, DebugMainActivity.class);
		ActivityNavigator.startActivity(context, intent);
		ActivityNavigator.applyOpenTransition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWatchKeyboardStatusFlag(true);

		setTitle(getString(R.string.app_debug_title));
	}
	@Override
	public List<ViewPagerState.ViewPagerInfo> getViewPagerInfos() {
		// Order in this list is the page order; each entry pairs a title string resource with a
		// newly created page state.
		List<ViewPagerState.ViewPagerInfo> viewPagerInfos = new ArrayList<ViewPagerState.ViewPagerInfo>();
		ViewPagerState.ViewPagerInfo miscInfo = null;

		miscInfo = new ViewPagerState.ViewPagerInfo(getString(R.string.debug_basicop_appinfo), new DebugAppInfoState());
		viewPagerInfos.add(miscInfo);
		
		miscInfo = new ViewPagerState.ViewPagerInfo(getString(R.string.debug_basicop_function),new DebugPanel());
		viewPagerInfos.add(miscInfo);
		
		miscInfo = new ViewPagerState.ViewPagerInfo(getString(R.string.debug_basicop_list_item_domain),new DebugConfigState());
		viewPagerInfos.add(miscInfo);
		
		return viewPagerInfos;
	}
}
