/*
 * Abstract base for these fragments: subclasses must implement setupViews and reloadData, may
 * override onEmpty and onKeyDown, whose default returns false, and every pause and resume is
 * reported to PageStatistics.
 */
package com.norveza.activity.Fragments;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.norveza.statistics.PageStatistics;

public abstract class FragmentBase extends Fragment {
	protected Thread workerThread;
	protected Runnable pendingTask;
	/** Initializes the views. */
	public abstract void setupViews();

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/** Shows the loaded data. */
	public abstract void reloadData();
	
	/**
	 * 数据为空回调
	 */
	public void onEmpty() {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		PageStatistics.onPagePause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageStatistics.onPageResume(this);
	}
}
