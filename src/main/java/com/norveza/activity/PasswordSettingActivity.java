/*
 * Sets a new password for a phone number in one of two modes, chosen by the KEY_PAGE_TYPE extra.
 * PAGE_FIND_PASSWORD resets a forgotten password through a FindPasswordController, and
 * PAGE_SET_PASSWORD binds the mobile with a password through an AccountBindController. The start,
 * startForResult and open helpers put the page type, account type, phone, verification code and a
 * needBack flag into the Intent, and onCreate reads them to pick the controller. submit validates
 * the field and sends the request while a LoadingDialog shows. onResult posts a success to the
 * application handler, where handleResponse toasts, saves user data and moves on to login, back to
 * the caller, or to the binding page.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.account.activity.LoginBaseState;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.activity.viewport.MaxLengthFilter;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.Logger;
import com.norveza.common.utils.FormValidator;
import com.norveza.common.utils.SignUtil;
import com.norveza.controller.AccountBindController;
import com.norveza.controller.BaseController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.FindPasswordController;
import com.norveza.controllerpad.R;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.model.UserInfo;
import com.norveza.interfaces.ResultListener;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.model.net.bean.bind.PasswordResponse;
import com.norveza.model.net.parser.findpassword.FindPasswordResponse;
import com.norveza.statistics.PageStatistics;

/**
 * The controller chosen in onCreate reports here through onResult. The onRequestStart and
 * onRequestEnd callbacks do nothing.
 */
public class PasswordSettingActivity extends ActivityBase implements View.OnClickListener, ResultListener {

    /***  查找密码的页面类型*/
    public static final int PAGE_FIND_PASSWORD = 100;
    /***  设置密码的页面类型*/
    public static final int PAGE_SET_PASSWORD = 101;

    /*** 保存页面类型的键值*/
    public static final String KEY_PAGE_TYPE = "intent_page_type";
    /*** 保存用户手机号的键值*/
    public static final String KEY_PHONE_NUMBER = "intent_phone_number";
    /*** 保存用户验证码信息的键值*/
    public static final String KEY_PHONE_VERIFY_CODE = "intent_phone_verify_code";
    /*** 保存第三方平台登陆类型信息的键值*/
    public static final String KEY_ACCOUNT_TYPE = "intent_account_type";
    /*** 保存判断页面跳转是否需要重新设置页面的状态*/
    public static final String KEY_ONFINISH_NEED_BACK = "intent_onfinish_needBack";

    /**
     * The request code that open uses when the caller wants a result. It happens to share the
     * value 101 with PAGE_SET_PASSWORD.
     */
    public static final int REQUEST_CODE = 101;
    private int pageType;
    /**
     * Stays 0 when the Intent has no KEY_ACCOUNT_TYPE extra. It is passed to bindMobile.
     */
    private int accountType;
    private String phoneNumber;
    private String verifyCode;
    /**
     * Set only when the set-password mode submits. saveUserInfo writes it into UserInfo once the
     * server accepts the binding.
     */
    private String newPassword;

    LoadingDialog loadingDialog;
    private CommonTitle titleBar;

    /*** 新密码编辑框*/
    private EditText passwordEdit;
    /*** 密码可见性按钮*/
    private ImageView visibleIcon;
    /*** 提示框*/
    private TextView pwdPointTip;
    /*** 控制器API*/
    private BaseController controller;
    /**
     * Starts false, which matches onCreate masking the field, so the first toggle reveals the
     * text.
     */
    private boolean passwordVisible = false;

    /**
     * 启动密码设置起始activity
     * 
     * @param activity
     *            传入启动地点的acity
     * @param pageType
     *            用表示密码修改还是设置
     * @param accountType
     *            用于标识是哪种第三方登陆
     * @param phoneNumber
     *            手机号
     * @param verifyCode
     *            验证码
     */
    public static void start(Activity activity, int pageType, int accountType, String phoneNumber,
            String verifyCode) {
        // KEY_ONFINISH_NEED_BACK is false here, so a successful set-password goes on to
        // AccountBindActivity instead of returning a result.
        Intent intent = new Intent(activity, PasswordSettingActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, pageType);
        intent.putExtra(KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra(KEY_PHONE_NUMBER, phoneNumber);
        intent.putExtra(KEY_PHONE_VERIFY_CODE, verifyCode);
        intent.putExtra(KEY_ONFINISH_NEED_BACK, false);
        ActivityNavigator.getInstance().startActivity(intent, activity);
    }

    /** Opens the page for the mobile and code; needBack returns a result instead of the binding page. */
    public static void open(Activity activity, int pageType, String phoneNumber, String verifyCode,
            boolean firstSet, boolean needBack) {
        // Both paths pass account type 0. With needBack set, the caller gets RESULT_OK back under
        // REQUEST_CODE. Otherwise the page is started normally.
        if (needBack) {
            startForResult(activity, pageType, 0, phoneNumber, verifyCode, REQUEST_CODE);
        } else {
            start(activity, pageType, 0, phoneNumber, verifyCode);
        }
    }

    /**
     * 
     * @param activity
     *            传入启动地点的acity
     * @param pageType
     *            用表示密码修改还是设置
     * @param accountType
     *            用于标识是哪种第三方登陆
     * @param phoneNumber
     *            手机号
     * @param verifyCode
     *            验证码
     * @param requestCode
     *            用于在on_activity_result标识回调事件*/
    
    public static void startForResult(Activity activity, int pageType, int accountType, String phoneNumber,
            String verifyCode, int requestCode) {
        // Same extras as start, except that KEY_ONFINISH_NEED_BACK is true, so handleResponse sets
        // RESULT_OK and closes the page instead of opening the binding page.
        Intent intent = new Intent(activity, PasswordSettingActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, pageType);
        intent.putExtra(KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra(KEY_PHONE_NUMBER, phoneNumber);
        intent.putExtra(KEY_PHONE_VERIFY_CODE, verifyCode);
        intent.putExtra(KEY_ONFINISH_NEED_BACK, true);
        ActivityNavigator.getInstance().startActivityForResult(intent, requestCode, activity);
    }

    /**
     * 保存用户信息
     * 
     * @param data
     *            传过来的用户信息
     */
    private void saveUserInfo(PasswordResponse data) {

        // Only non-empty values overwrite what is cached. For example, a response with an empty
        // session keeps the stored session but still records the mobile and the new password. With
        // no cached UserInfo, nothing is saved.
        UserInfo userInfo = UserInfoManager.getUserInfo(getApplicationContext());
        if (userInfo != null) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                userInfo.setMobile(phoneNumber);
            }
            if (!TextUtils.isEmpty(data.session)) {
                userInfo.setSession(data.session);
            }
            if (!TextUtils.isEmpty(newPassword)) {
                userInfo.setPassword(newPassword);
            }
            AccountDao.getInstance().saveUserInfo(userInfo);
        }

    }

    /**
     * Runs on the application handler, posted from onResult. The cast on data follows pageType, so
     * the controller for each mode must deliver the matching response type.
     */
    private void handleResponse(Object data) {
        switch (pageType) {
            case PAGE_FIND_PASSWORD:
                // In find mode the dialog is dismissed first and any server message is toasted.
                // Code 200 then opens the login page, and any other code leaves the user here to
                // try again.
                dismissLoading();
                // 初始化mobileresult
                FindPasswordResponse mobileresult = (FindPasswordResponse) data;
                String code = mobileresult.message;
                if (!TextUtils.isEmpty(code)) {
                    showToast(code);
                }
                // 按照条件调转页面
                if (mobileresult.code == 200) {
                    gotoLogin();
                }
                break;
            case PAGE_SET_PASSWORD:
                PasswordResponse result = (PasswordResponse) data;
                code = result.message;
                if (!TextUtils.isEmpty(code)) {
                    showToast(code);
                }

                // A code other than 200 stops after the toast. User data is saved, and navigation
                // happens, only for 200.
                if (result.code != 200) {
                    dismissLoading();
                    return;
                }
                saveUserInfo(result);
                dismissLoading();
                // A login that registered the mobile waits for its password to finish.
                Object loginCallback = Logger.remove("data_after_login_callback");
                // Takes the object stored in Logger under data_after_login_callback. When it is a
                // LoginDataListener, onLoginDone is called before this page leaves.
                if (loginCallback instanceof LoginBaseState.LoginDataListener) {
                    ((LoginBaseState.LoginDataListener) loginCallback).onLoginDone();
                }
                // The flag that start, startForResult or open wrote into the Intent decides
                // whether this page returns to its caller or opens the binding page.
                boolean needBack = getIntent().getBooleanExtra(KEY_ONFINISH_NEED_BACK, false);
                if (needBack) {
                    setResult(Activity.RESULT_OK);
                    ActivityNavigator.getInstance().closeActivity(PasswordSettingActivity.this);
                } else {
                    gotoAccountBind();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 展示进度条
     * 
     * @param isCancelable
     *            标识加载框是否可被取消
     * @param isOutsideCancel
     *            非法标识参数
     * @param msg
     *            提示消息
     */
    private void showLoading(boolean isCancelable, boolean isOutsideCancel, String msg) {
        // Nothing is shown once the activity is finishing. The dialog is created with cancel
        // disabled. The isCancelable=false path turns cancel on and never turns it off, so later
        // spinner calls on the same dialog stay cancelable.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelEnabled(false);
        }

        if (isCancelable) {
            loadingDialog.showLoading(msg);
        } else {
            loadingDialog.setCancelEnabled(true);
            loadingDialog.showResult(isOutsideCancel, msg);
        }
    }

    /**
     * 获取传入的数据
     */
    private void readIntentExtras() {
        // Missing extras leave the defaults in place. pageType falls back to 0, which matches
        // neither page constant. accountType and verifyCode are overwritten only when their extras
        // are present.
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        pageType = intent.getIntExtra(KEY_PAGE_TYPE, 0);
        phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER);
        if (intent.hasExtra(KEY_ACCOUNT_TYPE)) {
            accountType = intent.getIntExtra(KEY_ACCOUNT_TYPE, 0);
        }
        if (intent.hasExtra(KEY_PHONE_VERIFY_CODE)) {
            verifyCode = intent.getStringExtra(KEY_PHONE_VERIFY_CODE);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 获得页面顶部
        titleBar = (CommonTitle) findViewById(R.id.title);
        // The title's left area and complete_ok both route to onClick.
        titleBar.setLeftClickListener(this);
        findViewById(R.id.complete_ok).setOnClickListener(this);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        visibleIcon = (ImageView) findViewById(R.id.img_visible);
        pwdPointTip = (TextView) findViewById(R.id.pwd_point);
        visibleIcon.setOnClickListener(this);
    }

    /**
     * 点击切换密码可见性
     */
    private void toggleVisibility() {
        // Flips the flag, then updates the icon and the transformation together. A non-empty field
        // then gets its cursor at the end; for "abc123" the selection becomes 6.
        passwordVisible = !passwordVisible;

        int visibleImage = passwordVisible ? R.drawable.password_visible : R.drawable.password_invisible;
        visibleIcon.setImageResource(visibleImage);

        if (passwordVisible) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        String password = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(password)) {
            passwordEdit.setSelection(password.length());
        }
    }

    /**
     * 提交新密码
     */
    private void submit() {
        // The untrimmed text is checked by FormValidator, which is also given pwdPointTip. The
        // keyboard is hidden and a request sent only when the check returns true. A pageType
        // matching neither constant sends nothing.
        String password = passwordEdit.getText().toString();
        if (FormValidator.checkPassword(password, pwdPointTip)) {
            SignUtil.hideSoftInput(getApplicationContext(), passwordEdit);
            if (pageType == PAGE_FIND_PASSWORD) {
                // Find mode sends action 100 with the phone, password and code, then shows the
                // "正在找回密码" spinner.
                controller.request(100, phoneNumber,
                        password, verifyCode);
                showLoading(true, false, "正在找回密码");
            } else if (pageType == PAGE_SET_PASSWORD) {
                // The password is kept before the request goes out, so saveUserInfo can store it
                // when the success result arrives.
                newPassword = password;

                ((AccountBindController) controller).bindMobile(phoneNumber, password, accountType, verifyCode, null);
                showLoading(true, false, "");
                PageStatistics.onEvent("");
            }
        }
    }

    /**
     * 取消弹框
     */
    private void dismissLoading() {
        // The dismiss is posted to the application handler instead of being done inline. When
        // called from handleResponse, which that handler is already running, it therefore runs
        // after handleResponse returns.
        DismissLoadingTask task = new DismissLoadingTask(this);
        NorvezaApplication.getHandler().post(task);
    }

    /**
     * 回到登陆界面
     */
    private void gotoLogin() {
        LoginActivity.startNormal(this);
    }

    /**
     * 用于启动新的activity，并且当前activity不需要复用自身
     */
    private void gotoAccountBind() {
        AccountActivity.requestRefreshOnResume();
        Intent intent = new Intent(this, AccountBindActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an AccountBindActivity that is already in the task
        // and clears the activities above it, this one included.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityNavigator.getInstance().startActivity(intent, this);
    }

    @Override
    public void onRequestStart() {

    }

    /**
     * Event -1 hands the result to handleResponse via the application handler. Any other event
     * dismisses the spinner and shows the "网络连接超时" toast directly.
     */
    @Override
    public void onResult(int event, final Object result) {
        switch (event) {
            case -1:
                // 在主线程处理返回结果
                NorvezaApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleResponse(result);
                    }
                });
                break;

            default:
                dismissLoading();
                showToast("网络连接超时");
                break;
        }

    }

    @Override
    public void onRequestEnd() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_visible:
                /*** 点击切换密码可见性*/
                toggleVisibility();
                break;
            case R.id.title_left:
                /*** 回退一层*/
                ActivityNavigator.getInstance().closeActivity(PasswordSettingActivity.this);
                break;
            // A statistics event is logged before submit runs, even if validation then rejects the
            // password.
            case R.id.complete_ok:
                /****  提交新密码*/
                PageStatistics.onEvent("");
                submit();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_passwordsetting);
        // The extras must be read before the controller is picked, because the choice depends on
        // pageType.
        readIntentExtras();
        initViews();

        // Each mode gets its own controller from the factory and logs its own page event.
        if (pageType == PAGE_FIND_PASSWORD) {
            controller = (FindPasswordController) ControllerFactory.getInstance().getController(
                    60, this);
            PageStatistics.onEvent("");
        } else if (pageType == PAGE_SET_PASSWORD) {
            controller = (AccountBindController) ControllerFactory.getInstance().getController(
                    70, this);
            PageStatistics.onEvent("");
        }
        controller.setResultListener(this);

        // Masking here matches passwordVisible starting as false. The filter caps input at 16
        // characters.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // 限制密码长度
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new MaxLengthFilter(16);
        passwordEdit.setFilters(filters);

    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing and then releases the controller chosen in onCreate.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
        controller.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the page through ActivityNavigator and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().closeActivity(PasswordSettingActivity.this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
