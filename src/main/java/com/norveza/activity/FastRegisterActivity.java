/*
 * Offers two ways to register, by mobile number or by email. Each choice records a statistics
 * event and then opens the matching screen through ActivityNavigator. The title's back button and
 * the back key both finish the screen through the navigator.
 */
package com.norveza.activity;

import com.norveza.account.activity.MobileRegisterActivity;
import com.norveza.android.app.ActivityNavigator;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.controllerpad.R;
import com.norveza.statistics.PageStatistics;

public class FastRegisterActivity extends ActivityBase implements View.OnClickListener {
	
	private CommonTitle titleBar;
	private RelativeLayout mobileRegisterView = null;
	private RelativeLayout mailRegisterView = null;
	
	/**
	 * Must run after setContentView in onCreate, because every view lookup depends on the inflated
	 * layout.
	 */
	private void initViews() {
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setLeftClickListener(this);
		mobileRegisterView = (RelativeLayout)findViewById(R.id.mobile_register);
		mailRegisterView = (RelativeLayout)findViewById(R.id.mail_register);
		mobileRegisterView.setOnClickListener(this);
		mailRegisterView.setOnClickListener(this);
	}
	@Override
	public void onRequestStart() {

	}

	@Override
	public void onRequestEnd() {

	}
	/**
	 * The register cases push the next screen on top without finishing this one, so returning from
	 * it comes back here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				ActivityNavigator.getInstance().finishActivity(this);
				break;
			case R.id.mobile_register:
				PageStatistics.onEvent(FastRegisterActivity.this, "");
				Intent intent = new Intent(FastRegisterActivity.this,
						MobileRegisterActivity.class);
				ActivityNavigator.getInstance().launchActivity(intent, FastRegisterActivity.this);
				break;
			case R.id.mail_register:
				PageStatistics.onEvent(FastRegisterActivity.this, "");
				Intent mailintent = new Intent(FastRegisterActivity.this,
						AccountMailBindActivity.class);
				ActivityNavigator.getInstance().launchActivity(mailintent, FastRegisterActivity.this);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fast_register);
		this.initViews();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here rather than passed to super, so finishing always goes
		// through ActivityNavigator.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.getInstance().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
