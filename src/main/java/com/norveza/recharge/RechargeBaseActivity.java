/*
 * Base class for recharge screens. Each instance registers with the RechargeManager singleton in
 * onCreate and unregisters in onDestroy, so the manager can finish all open recharge screens
 * together. Subclasses report an outcome by storing a RechargeResult as the manager's pending pay
 * state. onResume and onPause pass the codes 1002 and 1003 to MobileDispatch.isHandled.
 */
package com.norveza.recharge;

import android.os.Bundle;

import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.MobileDispatch;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.recharge.RechargeResult;

/**
 * 充值页面基类
 */
public abstract class RechargeBaseActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册充值页面到充值管理器
		RechargeManager.getInstance().registerActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileDispatch.isHandled(1002, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileDispatch.isHandled(1003, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 在充值页面销毁后，要从充值管理器中取消注册。
		RechargeManager.getInstance().unregisterActivity(this);
	}

	/**
	 * 充值成功通知。
	 */
	protected void notifyRechargeSuccess() {
		// 通知充值管理器，充值已经成功。
		RechargeResult result = new RechargeResult();
		// Success is stored as result code 1 and then closes every registered screen; the failure
		// path stores -1 and leaves the screens open.
		result.setResultCode(1);
		RechargeManager.getInstance().setPendingPayState(result);
		RechargeManager.getInstance().finishAll();
	}

	/**
	 * 充值失败通知。
	 */
	protected void notifyRechargeFailed() {
		// 通知充值管理器，充值已经失败。
		RechargeResult result = new RechargeResult();
		result.setResultCode(-1);
		RechargeManager.getInstance().setPendingPayState(result);
	}

	/**
	 * Closes registered screens through the manager without storing any result.
	 */
	protected void releaseRecharge() {
		RechargeManager.getInstance().finishActivitiesKeepRechargeMode();
	}
}
