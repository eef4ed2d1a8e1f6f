/*
 * Base for a tab page that runs as an action-bar state with no action bar of its own. Selecting
 * the tab creates the state on first use, marks it selected and resumes it; unselecting clears the
 * flag and pauses it. Each resume and pause is reported to EventStatistics. Key events are left
 * unhandled and finish does nothing, so the host controls back navigation and the state's
 * lifetime.
 */
package com.norveza.app;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.norveza.activity.ActionBarState;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.base.statistics.EventStatistics;

public abstract class BaseTabState extends ActionBarState
		implements TabLifecycle {
	private static final String TAG = "AbsBaseTabState";
	private static final boolean DEBUG = false;
	private boolean mIsSelected;
	
	public BaseTabState() {
		setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
	}

	@Override
	public void initActionBar() {
		// super runs first so the action bar is set up before its left-side views are hidden, but
		// getBdActionBar can still return null.
		super.initActionBar();
		ActionBar actionBar = getBdActionBar();
		if (actionBar != null) {
			actionBar.setLeftBackArrowVisibility(View.GONE);
			actionBar.setLeftSecondViewVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void finish() {
	}

	@Override
	public void onSelected() {
		// Only the first selection calls onCreate, and it passes two nulls; later selections skip
		// this step.
		if (!isCreated()) {
			onCreate(null, null);
		}
		mIsSelected = true;

		// The isResumed check stops a repeated select from resuming the state a second time.
		if (!isResumed()) {
			onResume();
		} 
	}

	@Override
	public void onUnSelected() {
		mIsSelected = false;
		if (isResumed()) {
			onPause();
		}
	}

	@Override
	public boolean isSelected() {
		return mIsSelected;
	}

	@Override
	public void onResume() {
		super.onResume();
        EventStatistics.onPageResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
        EventStatistics.onPagePause(this);
	}
	
    public void onTabClicked() {
    }
    
	protected String getTabParams() {
		String params = null;
		Activity activity = getActivity();
		if (activity != null) {
			Intent intent = activity.getIntent();
			if (intent != null) {
				params = intent.getStringExtra("com.norveza.intent.extra.TAB_PARAM");
				// The extra is overwritten with an empty string after it is read, so a later call
				// on the same intent returns "" instead of the original parameter.
				intent.putExtra("com.norveza.intent.extra.TAB_PARAM", "");
			}
		}
		return params;
	}

}
