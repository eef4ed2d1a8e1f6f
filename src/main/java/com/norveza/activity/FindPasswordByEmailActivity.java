/*
 * Sends a password-recovery request for an email address and reacts to the server's reply.
 * onCreate gets a FindPasswordController from ControllerFactory (type 60) and registers this
 * activity as its callback. The send button validates the address with FormValidator, hides the
 * keyboard, calls requestFindPassword with code 101 and shows a loading dialog. Results arrive in
 * onResult, which first posts a HideProgressTask, then shows the server message and goes to login
 * when the status is 1. onDestroy dismisses the dialog and releases the controller.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.utils.FormValidator;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.FindPasswordController;
import com.norveza.controllerpad.R;
import com.norveza.data.parser.account.FindPasswordParser.VerifyResult;
import com.norveza.data.request.callback.DataCallback;
import com.norveza.interfaces.ResultListener;
import com.norveza.statistics.PageStatistics;

/**
 * 通过邮箱找回密码页面。
 * 
 */
public class FindPasswordByEmailActivity extends ActivityBase implements View.OnClickListener, DataCallback, ResultListener{

	private CommonTitle titleBar;
    private EditText emailInput;
    private TextView emailHintView;
	LoadingDialog loadingDialog;
	private FindPasswordController verifyController;
    
    /**
     * 启动该Activity。
     * 
     * @param activity 启动Activity。
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, FindPasswordByEmailActivity.class);
        ActivityNavigator.getInstance().launchActivity(intent, activity);
    }
    
    /*
     * 显示进度条
     */
	private void showProgress(boolean reDraw, boolean isForceCancel, String msg) {
		if (!isFinishing()) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(FindPasswordByEmailActivity.this);
				loadingDialog.setCancelEnabled(false);

			}
			if (reDraw) {
				loadingDialog.showLoading(msg);
			} else
				loadingDialog.showLoadingWithCancel(isForceCancel, msg);
		}
	}
    
    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestEnd() {
    }

    /**
     * These DataCallback hooks do nothing; request outcomes are handled only in onResult.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onNetworkError() {
    }

    @Override
    public void onServerError() {
    }

    @Override
    public void onFinish() {
    }
    
    private void initViews(){
    	titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        findViewById(R.id.text_findpwdbymail_send).setOnClickListener(this);
        emailInput = (EditText) findViewById(R.id.edit_findpwdbymail);
        emailHintView = (TextView) findViewById(R.id.mail_point);
    }
    
    /**
     * FormValidator.checkEmail receives the hint view along with the address. The hint is hidden
     * and the request sent only when the check passes, and the progress dialog is shown after the
     * request has been issued.
     */
    private void submitEmail(){
    	String email = emailInput.getText().toString();
    	if (FormValidator.checkEmail(email,emailHintView)) {
			emailHintView.setVisibility(View.INVISIBLE);
			PageStatistics.onSimpleEvent("");
			SignUtil.hideSoftInput(getApplicationContext(), emailInput);
			verifyController.requestFindPassword(101, email);
			showProgress(true, false, "正在找回密码");
		} 
    }
    
    /**
     * Hiding the progress is posted to the application handler, not done directly, so onResult may
     * be called from any thread.
     */
    private void postUiTask() {
		// 更新界面显示
		HideProgressTask hideTask = new HideProgressTask(this);
		NorvezaApplication.getHandler().post(hideTask);
	}
    
    
	/**
	 * 验证后跳转至登录
	 */
	private void goToLogin() {
		LoginActivity.startNormal(FindPasswordByEmailActivity.this);
	}
    
    @Override
	public void onResult(int dataType, Object result) {
    	// The progress dialog is hidden whatever the outcome, before the result is examined.
    	postUiTask();

		switch (dataType) {
			// Only dataType -1 carries a result. A non-empty message is toasted, and status 1
			// continues to the login screen. A result of any other type shows nothing. Every other
			// dataType is reported as a connection timeout.
			case -1:
				if (result instanceof VerifyResult) {
					VerifyResult mailsendresult = (VerifyResult) result;
					String desc = mailsendresult.message;
					if (!TextUtils.isEmpty(desc)) {
						showToast(desc);
					}
					if (1 == mailsendresult.status) {
						//跳登录
						goToLogin();
					}
				}
				break;
			default://网络连接超时
				showToast("网络连接超时");
				break;
			}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
            	ActivityNavigator.getInstance().finishActivity(this);
            	break;
            case R.id.text_findpwdbymail_send:
            	//邮箱找回密码请求
            	submitEmail();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_findpasswordbyemail);
        initViews();
        // The controller must exist before any send click, because submitEmail uses it without a
        // null check.
        verifyController = (FindPasswordController) ControllerFactory
				.getInstance().createController(60, this);
		verifyController.registerCallback(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The keyboard is hidden whenever the screen loses focus, not only when a request is sent.
    	SignUtil.hideSoftInput(this, emailInput);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	LogUtil.d("", "---FindPasswordByEmailActivity--onDestroy--");
    	if (loadingDialog != null) {
			loadingDialog.dismissLoading();
		}
    	// verifyController is set in onCreate, so this assumes onCreate completed.
    	verifyController.release();
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回
            ActivityNavigator.getInstance().finishActivity(this);
            return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
}
