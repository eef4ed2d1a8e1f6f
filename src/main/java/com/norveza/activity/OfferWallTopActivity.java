/*
 * Hosts two promotion fragments, apps and games, in a ViewPager fed by OfferWallTopAdapter, with
 * two tab headers kept in step with the pager both ways. Tapping a header calls selectTab with
 * isSlide false, which restyles the headers and moves the pager. Swiping calls selectTab with
 * isSlide true, which restyles the headers and refreshes the fragment instead of moving the pager.
 * The title's left button closes the screen after a 300 ms delay, while the back key closes it at
 * once.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norveza.activity.adapter.OfferWallTopAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.PreferenceUtil;
import com.norveza.controllerpad.R;

/**
 *书城tab  fragment的切换布局 <li>应用间推广/游戏推广
 */
public class OfferWallTopActivity extends FragmentActivityBase implements View.OnClickListener{

	private CommonTitle titleBar;
	/**
	 * Starts at 0 and is updated only by the page listener, when a page is selected.
	 */
	private int selectedTab = 0;// 选中的tab
	private ViewPager viewPager;// 内容区域
	private OfferWallTopAdapter pagerAdapter;// 适配器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_offerwalltop);
		initViews();

	}
	
	
	final void closeActivity() {
		ActivityNavigator.getInstance().finishActivity(this);
	}

	/** 初始化界面控件 */
	private void initViews() {
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setButtonsClickListener(this);
		findViewById(R.id.bt_hotapp_back).setOnClickListener(this);
		findViewById(R.id.bt_hotapp_text).setOnClickListener(this);
		findViewById(R.id.bt_goodgame_back).setOnClickListener(this);
		findViewById(R.id.bt_goodgame_text).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.offerwall_content_viewpaper);
		pagerAdapter = new OfferWallTopAdapter(getSupportFragmentManager(),
				this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(selectedTab);
		
		// The listener is attached after setCurrentItem, so the first page shown does not pass
		// through selectTab.
		viewPager.setOnPageChangeListener(new PageChangeListener());

		
		
		
		PreferenceUtil.setFlag(this, false);

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// Closing is posted on the application's handler with a 300 ms delay, so the activity
			// stays open during that time.
			NorvezaApplication.getHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					closeActivity();
							
				}
			}, 300);
			break;
		case R.id.bt_hotapp_back:
		case R.id.bt_hotapp_text:
			selectTab(0, false);
			break;
		case R.id.bt_goodgame_back:
		case R.id.bt_goodgame_text:
			selectTab(1, false);
			break;

		}
	}
	/** tab和viewpaper滑动组合方式 */
	private void selectTab(int index, boolean isSlide) {
		// Index 0 highlights the app tab. Any other index highlights the game tab.
		if (index == 0) {

			findViewById(R.id.rec_selected).setVisibility(View.VISIBLE);
			findViewById(R.id.rank_selected).setVisibility(View.GONE);
			((TextView) findViewById(R.id.bt_goodgame_text)).setTextColor(getResources().getColor(R.color.bookditails_tab_text_n));
			((TextView) findViewById(R.id.bt_hotapp_text)).setTextColor(getResources().getColor(R.color.bookditails_tab_text_f));
			
			
		} else {
			
			
			((TextView) findViewById(R.id.bt_goodgame_text)).setTextColor(getResources().getColor(R.color.bookditails_tab_text_f));
			((TextView) findViewById(R.id.bt_hotapp_text)).setTextColor(getResources().getColor(R.color.bookditails_tab_text_n));
			findViewById(R.id.rank_selected).setVisibility(View.VISIBLE);
			findViewById(R.id.rec_selected).setVisibility(View.GONE);
			
		}
		// On a swipe the pager is already on that page, so only the fragment is refreshed. A
		// header tap moves the pager instead.
		if (isSlide) {
			pagerAdapter.refreshFragment(index);
		} else {
			viewPager.setCurrentItem(index);
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.getInstance().finishActivity(this);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * viewpaper监听器 滑动的时候切换 tab
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Records the page and restyles the tabs with isSlide true, so the pager is not moved
			// again.
			selectedTab = position;
			selectTab(selectedTab, true);
		}
	}
}
