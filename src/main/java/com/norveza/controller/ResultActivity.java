/*
 * Handles the result of a single-sign-on login. It reads a login type saved earlier and shows
 * loading. It then registers a local receiver for the login SDK's success, fail and network-error
 * broadcasts, and hands its launching intent to SsoLogin.handleResultIntent with itself as
 * listener. onSuccess passes the result extras to TBSsoLogin.login, and the final outcome arrives
 * through those broadcasts. Every outcome ends in finish, and onDestroy hides loading and
 * unregisters the receiver.
 */
package com.norveza.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.login.param.LoginParam;
import com.norveza.account.third.ThirdPartyAccount;
import com.norveza.android.app.BaseActivity;
import com.norveza.common.Logger;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.model.download.LoginBindManager;
import com.taobao.android.sso.v2.launch.ILoginListener;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.android.sso.v2.launch.exception.SSOException;
import com.taobao.android.sso.v2.model.ISsoRemoteParam;
import com.taobao.login4android.TBSsoLogin;

public class ResultActivity extends BaseActivity implements ILoginListener {
	private static final String TAG = "ResultActivity";

	private Context context = null;

	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.Transparent);

		context = this;
		// mType stays null when the stored value is missing or not a String, which makes
		// showFailToast pick the bind message.
		Object object = Logger.getValue("taobaologintype");
		if (object != null && object instanceof String) {
			mType = (String) object;
		}

		// 注册监听各种登录广播
		mLoginReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// On success the bind manager gets the current third-party login result with
					// mType; markFailedAndFinish here only clears mAutoRetry and closes the
					// screen.
					if ("com.ali.user.sdk.login.SUCCESS".equals(intent.getAction())) {// 成功
						LoginBindManager.getInstance().onAuthSuccess(
								ThirdPartyAccount.getLoginResult(), mType);
						markFailedAndFinish();
					} else if ("com.ali.user.sdk.login.FAIL".equals(intent
							.getAction())) {// 失败
						// Fail and network error both close the screen first, then report the same
						// login_fail text.
						markFailedAndFinish();
						LoginBindManager.getInstance().onError(
								getString(R.string.login_fail));
					} else if ("com.ali.user.sdk.login.NETWORK_ERROR"
							.equals(intent.getAction())) {
						markFailedAndFinish();
						LoginBindManager.getInstance().onError(
								getString(R.string.login_fail));
					}
				} catch (NullPointerException e) {
					// A null pointer inside the handling is logged and swallowed, so in that case
					// the activity is not finished by this receiver.
					LogUtils.error(TAG, e);
				}
			}
		};

		// 显示加载
		LoginBindManager.getInstance().showLoading();

		// 注册登录广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ali.user.sdk.login.SUCCESS");
		filter.addAction("com.ali.user.sdk.login.FAIL");
		filter.addAction("com.ali.user.sdk.login.NETWORK_ERROR");
		// Uses the application context's LocalBroadcastManager, so only in-process broadcasts
		// arrive; onDestroy unregisters from the same instance.
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(mLoginReceiver, filter);

		// Runs after the receiver is in place, passing this activity as the listener whose
		// onSuccess or onFail follows.
		SsoLogin.handleResultIntent(this, getIntent());
	}

	@Override
	public void onSuccess(Intent intent) {
		Bundle bundle = intent.getExtras();
		try {
			// Only the umid token, ttid, app key and apdid are supplied; server time and the
			// device identifiers are returned as null.
			TBSsoLogin.login(this, bundle, new ISsoRemoteParam() {

				@Override
				public String getUmidToken() {
					return AppInfo.getInstance().getUmidToken();
				}

				@Override
				public String getTtid() {
					return DataProviderFactory.getDataProvider().getTTID();
				}

				@Override
				public String getServerTime() {
					return null;
				}

				@Override
				public String getImsi() {
					return null;
				}

				@Override
				public String getImei() {
					return null;
				}

				@Override
				public String getDeviceId() {
					return null;
				}

				@Override
				public String getAppKey() {
					return DataProviderFactory.getDataProvider().getAppkey();
				}

				@Override
				public String getApdid() {
					return AppInfo.getInstance().getApdid();
				}

			});
		}
		catch (Exception e) {
			// Any exception thrown by the login call is logged, shown as a failure toast chosen by
			// mType, and closes the screen.
			LogUtils.error(TAG, e);
			showFailToast();
			markFailedAndFinish();
		}
	}

	private void showFailToast()
	{
		// Only the exact type "login" gets the login text; null or any other value gets bind_fail.
		if ("login".equals(mType))
			ToastUtils.showToast(context.getString(R.string.login_fail));
		else
			ToastUtils.showToast(context.getString(R.string.bind_fail));
	}

	@Override
	public void onFail(SSOException e) {
		// Code 504 hides loading and finishes without a toast, leaving mAutoRetry true; every
		// other code shows the failure toast and clears it.
		if (e.getCode() == 504) {
			mAutoRetry = true;
			LoginBindManager.getInstance().hideLoading();
			finish();
		} else {
			showFailToast();
			markFailedAndFinish();
		}
	}

	// H5验证页面返回后继续登录
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Continues only for request 257 when the result is 258, 259 or cancelled and data is
		// present, and the returned LoginParam's externParams carries _ap_action "continueLogin".
		if (requestCode == 257 && (
				resultCode == 258 ||
				resultCode == Activity.RESULT_CANCELED ||
				resultCode == 259) &&
				data != null) {
			LoginParam loginParam = (LoginParam) data.getSerializableExtra("loginParam");
			if (loginParam != null && loginParam.externParams != null) {
				if ("continueLogin".equals(loginParam.externParams.get("_ap_action"))) {
					TBSsoLogin.loginAfterH5(this, loginParam);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Hides loading on every destroy, which also covers the success path, where nothing else
		// hides it.
		LoginBindManager.getInstance().hideLoading();
		// 反注册
		if (mLoginReceiver != null) {
			LocalBroadcastManager
					.getInstance(getApplicationContext())
					.unregisterReceiver(mLoginReceiver);
		}
	}

	// 结束当前页面
	private void markFailedAndFinish() {
		mAutoRetry = false;
		finish();
	}

	@Override
	public void finish() {
		// Every close path, including markFailedAndFinish and the 504 branch, goes through here
		// and gets the slide-out animation.
		super.finish();
		overridePendingTransition(R.anim.anim_push_left_in,
				R.anim.anim_push_right_out);
	}

	/**
	 * Starts true; markFailedAndFinish sets it false and a 504 failure sets it true.
	 */
	private boolean mAutoRetry = true;
	private BroadcastReceiver mLoginReceiver = null;
}
