/*
 * Shows the stored user's account security level and whether a mobile number, an email address and
 * a Sina Weibo account are bound, and lets the user start binding or unbinding each one. Every
 * onResume reloads the UserInfo, wires the buttons and repaints the level badge and the three
 * rows. The mobile and email buttons open their own bind screens. The Sina button either sends an
 * unbind request through SinaBindController, or starts a LoginHelper login whose success callback
 * sends a bind request through AccountBindController. Both controllers report to onResult, which
 * posts success, failure or unbind tasks to the Handler from NorvezaApplication.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.utils.LogUtil;
import com.norveza.controller.AccountBindController;
import com.norveza.controller.SinaBindController;
import com.norveza.controllerpad.R;
import com.norveza.database.model.UserInfo;
import com.norveza.interfaces.ResultListener;
import com.norveza.login.LoginCallbackListener;
import com.norveza.login.LoginHelper;
import com.norveza.model.net.bean.bind.PasswordResponse;
import com.norveza.model.protocol.response.thirdparty.ThirdPartyResult;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.statistics.PageStatistics;

import java.lang.ref.WeakReference;

/**
 * Listens for clicks on the three bind buttons and the title's left button, and receives responses
 * from both controllers as a ResultListener.
 */
public class AccountBindActivity extends ActivityBase implements OnClickListener,
        ResultListener {

    /**
     * Log tag for every LogUtil call in this activity.
     */
    private final String tag = "AccountBindActivity";
    private CommonTitle titleBar;
    /**
     * Created on first use in sendRequest and reused; it reports to onResult.
     */
    private AccountBindController loginController;
    /**
     * Created on first use in bindSina and reused; it reports to onResult.
     */
    private SinaBindController sinaBindController;
    /**
     * Created on first use by showLoading and dismissed in onDestroy.
     */
    LoadingDialog loadingDialog;
    /**
     * Built once with this activity and passed to LoginHelper.login; it reaches the activity only
     * through a weak reference.
     */
    private AccountBindCallback callback = new AccountBindCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_bind);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only if showLoading ran at least once.
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any non-null new intent makes this instance finish; the flag is set on the intent that
        // was delivered, not used to start anything.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
        }
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    protected void onResume() {
        // The refresh runs before super.onResume, so bindings changed in the mobile, email or Sina
        // flows appear as soon as the user comes back.
        refreshUserInfo();
        super.onResume();

    }

    final void refreshUserInfo() {
        UserInfo info = UserInfoManager.queryUserInfo(getApplicationContext(), true);
        // When no UserInfo is stored, initViews is skipped, so the buttons get no click listeners.
        if (info != null) {
            initViews();
            showBindInfo(info);
            LogUtil.log(tag, info.toString());
        } else {
            LogUtil.log(tag, "userInfo = null");
        }
    }

    @Override
    public void onResult(int action, Object result) {
        // Results that arrive after finishing has begun are dropped, so no task is posted for a
        // closing screen.
        if (isFinishing())
            return;
        switch (action) {
            // On action -1 the result's type picks the task: a PasswordResponse goes to
            // postBindFailure and a ThirdPartyResult to postBindSuccess; null or any other type is
            // ignored.
            case -1:
                if (result != null && result instanceof PasswordResponse) {
                    postBindFailure(result);
                } else if (result != null && result instanceof ThirdPartyResult) {
                    postBindSuccess(result);
                }
                break;
            default:
                // Every other action code is handled as a timeout: an unbind task is posted and a
                // "network connection timed out" toast is shown.
                postUnbind();
                showToast("网络连接超时");
                break;
        }
    }

    @Override
    public void onRequestEnd() {
    }

    private void initViews() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        findViewById(R.id.account_binner_bind_mobile_bt).setOnClickListener(this);
        findViewById(R.id.account_binner_bind_email_bt).setOnClickListener(this);
        findViewById(R.id.account_binner_bind_sina_bt).setOnClickListener(this);
    }

    private void showBindInfo(UserInfo info) {
        LogUtil.log(tag, "显示用户绑定信息");
        // Level 1 gives the high badge and 2 the medium badge; any other value, such as 0, falls
        // to low.
        int level = UserInfoManager.getSecurityLevel(info);

        View levelView = findViewById(R.id.account_bind_level_show);
        TextView levelTips = (TextView) findViewById(R.id.account_bind_level_tips);

        if (level == 1) {
            levelView.setBackgroundResource(R.drawable.icon_account_bind_level_high);
            levelTips.setText("您账户的安全级别为：高");
        } else if (level == 2) {
            levelView.setBackgroundResource(R.drawable.icon_account_bind_level_common);
            levelTips.setText("您账户的安全级别为：中");
        } else {
            levelView.setBackgroundResource(R.drawable.icon_account_bind_level_low);
            levelTips.setText("您账户的安全级别为：低");
        }

        findViewById(R.id.account_top_bindtips);

        TextView mobileButton = (TextView) findViewById(R.id.account_binner_bind_mobile_bt);
        TextView mobileI = (TextView) findViewById(R.id.account_binner_bind_mobileshow);
        // A null or empty mobile hides the masked number and uses status 1 (not bound); otherwise
        // the masked number is shown with status 2.
        if (TextUtils.isEmpty(info.getMobile())) {
            mobileI.setVisibility(View.GONE);
            updateBindButton(1, mobileButton);
        } else {
            mobileI.setVisibility(View.VISIBLE);
            mobileI.setText(info.getMobileShow());
            updateBindButton(2, mobileButton);
        }

        TextView emailButton = (TextView) findViewById(R.id.account_binner_bind_email_bt);
        View emailView = findViewById(R.id.account_binner_bind_email);
        TextView emailI = (TextView) findViewById(R.id.account_binner_bind_emailshow);
        // Unlike the mobile row, a missing email hides the whole email row and its divider line,
        // not only the value text.
        if (TextUtils.isEmpty(info.getEmail())) {
            emailI.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
            findViewById(R.id.account_binner_bind_email_line).setVisibility(View.GONE);
            updateBindButton(1, emailButton);
        } else {
            emailI.setVisibility(View.VISIBLE);
            emailI.setText(info.getEmailShow());
            updateBindButton(2, emailButton);
        }

        TextView sinaButton = (TextView) findViewById(R.id.account_binner_bind_sina_bt);
        TextView sinaI = (TextView) findViewById(R.id.account_binner_bind_sinashow);
        // A bound Sina account uses status 3, so the button stays clickable; for example, a
        // non-empty sinaKey shows the Sina name and a red clickable button that triggers the
        // unbind.
        if (TextUtils.isEmpty(info.getSinaKey())) {
            sinaI.setVisibility(View.GONE);
            updateBindButton(1, sinaButton);
        } else {
            sinaI.setVisibility(View.VISIBLE);
            sinaI.setText(info.getSinaName());
            updateBindButton(3, sinaButton);
        }
    }

    // 1: not bound, 2: bound, 3: bound and can be changed
    private void updateBindButton(int bindStatus, TextView button) {

        // Any status other than 1, 2 or 3 leaves the button unchanged.
        switch (bindStatus) {
            case 1:
                button.setText("");
                button.setBackgroundResource(R.drawable.btn_common_green_ok);
                button.setTextColor(Color.WHITE);
                button.setClickable(true);
                break;
            case 2:
                button.setText("");
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTextColor(0xFF14BE7D);
                // Bound mobile and email buttons stop taking clicks, so their bind screens cannot
                // be reopened from this one.
                button.setClickable(false);
                break;
            case 3:
                button.setText("");
                button.setBackgroundResource(R.drawable.btn_common_red);
                button.setTextColor(Color.WHITE);
                button.setClickable(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_binner_bind_mobile_bt:
                PageStatistics.onEvent("");
                // 1002 is the request code passed along to the mobile bind screen.
                AccountMobileBindActivity.start(this, 1002);
                break;
            case R.id.account_binner_bind_email_bt:
                PageStatistics.onEvent("");
                AccountMailBindActivity.start(this);
                break;
            case R.id.account_binner_bind_sina_bt:
                onSinaBindClick();
                break;
            // title_left is the CommonTitle's left button, wired by setLeftClickListener in
            // initViews.
            case R.id.title_left:
                ActivityNavigator.getInstance().finishActivity(this);
                break;
        }
    }

    private void onSinaBindClick() {
        UserInfo userInfo = UserInfoManager.getUserInfo(getApplicationContext());
        // Bound or not is decided from the stored UserInfo at click time, not from how the button
        // was drawn.
        boolean hasBind = userInfo != null && !TextUtils.isEmpty(userInfo.getSinaKey());
        if (hasBind) {// 执行解绑
            PageStatistics.onEvent("");
            bindSina();
        } else {// 执行绑定
            PageStatistics.onEvent("");
            startSinaLogin();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through ActivityNavigator instead of the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isLoggedIn() {
        UserInfo userInfo = UserInfoManager.getUserInfo(getApplicationContext());
        // Logged in means a stored UserInfo with a non-empty user id.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())
                && !"".equals(userInfo.getUserId());
    }

    private void startSinaLogin() {
        // When not logged in the click does nothing; login results arrive in AccountBindCallback.
        if (isLoggedIn()) {
            LoginHelper.login(this, true, callback);
        }
    }

    private void bindSina() {
        if (isLoggedIn()) {
            // The controller is created once and keeps this activity as its result listener.
            if (sinaBindController == null) {
                sinaBindController = new SinaBindController(this);
                sinaBindController.setResultListener(this);
            }
            // Passing true takes the showLoading path of the dialog.
            showLoading(true, false, "正在解绑新浪微博");
            UserInfo userInfo = UserInfoManager.getUserInfo(getApplicationContext());
            // isLoggedIn has just confirmed a UserInfo exists; the key and user id go out with the
            // constant 1, and the reply comes back through onResult.
            sinaBindController.requestUnbind(userInfo.getUserId(), 1, userInfo.getSinaKey());
        }
    }

    /**
     * Starts this screen through ActivityNavigator from any calling Activity.
     */
    public static void start(Activity context) {
        final Intent intent = new Intent(context, AccountBindActivity.class);
        ActivityNavigator.getInstance().startActivity(intent, context);
    }

    /**
     * cancelable=true shows a plain loading message, false shows a result message with or without
     * a progress bar; the dialog itself is always built with cancelling disabled, whatever this
     * flag says.
     */
    final void showLoading(boolean cancelable, boolean displayProgressBar, String msg) {
        // Skipped while finishing, so no dialog is created or shown for a closing activity.
        if (this.isFinishing())
            return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelEnabled(false);
        }
        if (cancelable) {
            loadingDialog.showLoading(msg);
        } else {
            loadingDialog.showResult(displayProgressBar, msg);
        }
    }

    public void showLoadingDialog(boolean cancelable, boolean displayProgressBar, String msg) {
        showLoading(cancelable, displayProgressBar, msg);
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    private void postBindSuccess(Object data) {
        // The success, failure and unbind tasks all run later on the application's shared Handler,
        // not inside the controller's callback.
        BindSuccessTask task = new BindSuccessTask(this, data);
        NorvezaApplication.getHandler().post(task);
    }

    /**
     * onLoginSuccess passes the session as s and the norveza id as accessToken; the request uses
     * login type 3 and null for the other two arguments.
     */
    private void sendRequest(String s, String accessToken) {
        if (loginController == null) {
            loginController = new AccountBindController(this);
            loginController.setResultListener(this);
        }
        loginController.requestLogin(s, null, 3, null, accessToken);
    }

    /**
     * Only non-empty fields of the response overwrite the stored values, so a partial response
     * cannot blank the key, name or session; nothing is saved when no UserInfo exists.
     */
    final void saveSinaBindInfo(PasswordResponse response) {
        UserInfo userInfo = UserInfoManager.getUserInfo(getApplicationContext());
        if (userInfo != null) {
            if (!TextUtils.isEmpty(response.sinaKey)) {
                userInfo.setSinaKey(response.sinaKey);
            }
            if (!TextUtils.isEmpty(response.sinaName)) {
                userInfo.setSinaName(response.sinaName);
            }
            if (!TextUtils.isEmpty(response.session)) {
                userInfo.setSession(response.session);
            }
            UserInfoManager.saveUserInfo(userInfo);
        }
    }

    /**
     * Clears the Sina key and nickname on the loaded object, then clears the binding in storage by
     * user id; the cleared object itself is not passed to saveUserInfo here.
     */
    final void unbindSina() {
        UserInfo userInfo = UserInfoManager.getUserInfo(getApplicationContext());
        if (userInfo != null) {
            userInfo.setSinaKey("");
            userInfo.setNickName("");
            UserInfoManager.clearSinaBind(userInfo.getUserId());
        }
    }

    final void postUnbind() {
        UnbindTask task = new UnbindTask(this);
        NorvezaApplication.getHandler().post(task);
    }

    private void postBindFailure(Object data) {
        BindFailureTask task = new BindFailureTask(this, data);
        NorvezaApplication.getHandler().post(task);
    }

    /**
     * Login callback that keeps only a WeakReference, so a pending login does not keep a destroyed
     * activity reachable.
     */
    public static class AccountBindCallback implements LoginCallbackListener {

        WeakReference<AccountBindActivity> activityRef;

        public AccountBindCallback(AccountBindActivity activity) {
            activityRef = new WeakReference<AccountBindActivity>(activity);
        }

        final boolean isActivityAlive() {
            // Alive means the activity has not been collected and is not finishing; every callback
            // checks this first.
            return activityRef != null && activityRef.get() != null
                    && !activityRef.get().isFinishing();
        }

        @Override
        public void onLoginSuccess(final String norvezaId, final String session) {
            if (isActivityAlive()) {
                // The argument order swaps here: session becomes sendRequest's first argument and
                // the norveza id its second.
                activityRef.get().sendRequest(session, norvezaId);
            }
        }

        @Override
        public void onLoginCancel() {
            if (isActivityAlive()) {
                // A cancelled login is treated like an unbind: an UnbindTask is posted, then a
                // toast is shown.
                activityRef.get().postUnbind();
                activityRef.get().showToast("");
            }
        }

        @Override
        public void onLoginError(final String error) {
            if (isActivityAlive()) {
                final Handler handler = NorvezaApplication.getHandler();
                // The error text is not handed to the task, which gets only this callback.
                final ShowErrorTask task = new ShowErrorTask(this);
                handler.post(task);
            }
        }

    }

}
