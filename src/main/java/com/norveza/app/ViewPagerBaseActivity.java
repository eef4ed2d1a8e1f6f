/*
 * Base activity whose content is a ViewPagerState held in an inner PagerStateImpl. That class
 * pulls page infos from the subclass's abstract getViewPagerInfos and forwards page-selected and
 * retry events to overridable hooks here. onCreate installs the state with automatic content view
 * turned off, and handleOnCreate sets the content view itself after the base setup. The remaining
 * public methods pass straight through to the state.
 */
package com.norveza.app;

import android.os.Bundle;
import android.view.View;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.utils.CommonUtils;

import java.util.List;

public abstract class ViewPagerBaseActivity extends ActionBarActivity {
	
	private PagerStateImpl mViewPagerBaseStateImpl = new PagerStateImpl();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The state is configured and installed before super.onCreate, so the base activity's
		// setup sees it.
		mViewPagerBaseStateImpl.setContentViewFullScreen(false);
		setContentState(mViewPagerBaseStateImpl);
		setAutoSetContentView(false);
		super.onCreate(savedInstanceState);
	}
	
	protected void refresh() {
		// The refresh is posted through runOnUiThread, so callers on any thread end up refreshing
		// the state on the UI thread.
		CommonUtils.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mViewPagerBaseStateImpl.refresh();
			}
		});
	}
	
	/**
	 * 设置PagerTab的上下间距
	 * @param topMargin 顶部间距
	 * @param bottomMargin 底部间距
	 */
	protected void setPagerTabBarMargin(int topMargin, int bottomMargin) {
		mViewPagerBaseStateImpl.setPagerTabBarMargin(topMargin, bottomMargin);
	}
	
	/**
	 * 设置指示器与pagerTab左右两边的间距
	 */
	protected void setIndicatorPadding(int left, int right){
		mViewPagerBaseStateImpl.setIndicatorPadding(left, right);
	}
	
	private class PagerStateImpl extends ViewPagerState {

		@Override
		public List<ViewPagerState.ViewPagerInfo> getViewPagerInfos() {
			// Page infos come from the subclass's implementation each time the state asks for
			// them.
			return ViewPagerBaseActivity.this.getViewPagerInfos();
		}
		
		@Override
		protected void onPageSelected(int position) {
			super.onPageSelected(position);
			// The state's own handling runs first, then the activity hook.
			ViewPagerBaseActivity.this.onPageSelected(position);
		}
		
		@Override
		protected void onPageSelected(ViewPagerState.ViewPagerInfo currentPagerInfo) {
			super.onPageSelected(currentPagerInfo);
			ViewPagerBaseActivity.this.onPageSelected(currentPagerInfo);
		}

		@Override
		protected void onRetryClicked(View v) {
			super.onRetryClicked(v);
			ViewPagerBaseActivity.this.onRetryClicked(v);
		}
		
	}
	
	@Override
	protected void handleOnCreate() {
		super.handleOnCreate();
		// Because onCreate turned off automatic content view, it is set here after
		// super.handleOnCreate finishes.
		realSetContentView();
	}
	
	protected void onPageSelected(int position) {
		
	}
	
	protected void onPageSelected(ViewPagerState.ViewPagerInfo currentPagerInfo) {
		
	}
	
	public BaseTabState getCurrentPageState(){
		return mViewPagerBaseStateImpl.getCurrentPageState();
	}
	
	public void setTabTextColorAutoSkin(boolean autoSkin){
		mViewPagerBaseStateImpl.setTabTextColorAutoSkin(autoSkin);
	}
	
	public void setInitSelectedPosition(int position){
		mViewPagerBaseStateImpl.setInitSelectedPosition(position);
	}
	
	/**
	 * 刷新tabbar
	 */
	public void refreshTabBar(){
		mViewPagerBaseStateImpl.refreshTabBar();
	}
	
	public void setTabBarHeight(int pagerTabHeightDP){
		mViewPagerBaseStateImpl.setTabBarHeight(pagerTabHeightDP);
	}

	public abstract List<ViewPagerState.ViewPagerInfo> getViewPagerInfos();
}
