/*
 * Lets the user verify a mobile number with an SMS code, then either bind it to the current
 * account or continue to PasswordSettingActivity. sendCode asks the SMS controller for a code.
 * submit binds directly through AccountBindController only when bindType is TYPE_BIND_WITH_CHECK
 * and the stored user is verified; otherwise it asks the SMS controller to check the code. Both
 * controllers report to onResult, which posts a HandleResultTask with the response. handleResult
 * dispatches by response class to drive the countdown button, open the password page, or save the
 * bind and leave. EXTRA_NEED_BACK decides whether success returns to the caller.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.CountDownTimmerViewRegister;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.activity.viewport.PhoneEditTextView;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.utils.FormValidator;
import com.norveza.common.utils.ToastUtil;
import com.norveza.controller.AccountBindController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.PhoneRegisterController;
import com.norveza.controllerpad.R;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.model.net.bean.sendcode.SendCodeResult;
import com.norveza.model.net.bean.bind.PasswordResponse;
import com.norveza.model.net.bean.register.RegisterResponse;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.model.UserInfo;
import com.norveza.interfaces.ResultListener;

/**
 * 手机号码绑定管理页面
 * 
 */
public class AccountMobileBindActivity extends ActivityBase implements
        View.OnClickListener,
        View.OnFocusChangeListener, ResultListener {
    /**
     * Values for EXTRA_INTENT_TYPE. Only TYPE_BIND_WITH_CHECK creates bindController and allows a
     * direct bind. TYPE_FIND_PASSWORD changes the title and the request code passed to the
     * password page.
     */
    public static final int TYPE_BIND_NEW = 1001;
    public static final int TYPE_BIND_WITH_CHECK = 1002;
    public static final int TYPE_FIND_PASSWORD = 1003;
    /** 直接启动MobileBindActivity的类型 */
    public static final String EXTRA_INTENT_TYPE = "intent_type";
    /**
     * Boolean extra. When true, success returns RESULT_OK to the caller instead of opening the
     * account bind page or starting the password page without a result.
     */
    public static final String EXTRA_NEED_BACK = "needBack";

    /**
     * Send-code button states handled by updateCountdownState.
     */
    private static final int STATE_SENDING = 1;
    private static final int STATE_COUNTDOWN = 2;
    private static final int STATE_IDLE = 3;
    /** 标题栏 */
    private CommonTitle titleBar;
    /** 手机号输入框 */
    PhoneEditTextView mobileEdit;
    /** 验证码输入框 */
    private EditText validationEdit;
    /** 获取验证码按钮 */
    private CountDownTimmerViewRegister sendCodeButton;
    /** 下一步按钮 */
    private TextView nextButton;
    private View mobileLayout;
    private TextView mobilePoint;
    private TextView verifyCodePoint;
    /**
     * smsController is always created; bindController exists only for TYPE_BIND_WITH_CHECK and is
     * null otherwise.
     */
    private PhoneRegisterController smsController;
    private AccountBindController bindController;
    LoadingDialog loadingView;
    /**
     * Read from EXTRA_INTENT_TYPE, defaulting to 0 when the extra is absent.
     */
    private int bindType;
    /**
     * Mobile of the last direct bind, written into the stored user by saveBindInfo.
     */
    private String mobile;

    /**
     * Set false only while setMobileText replaces the field text, and true again afterwards.
     */
    boolean formatting = true;
    /**
     * Built with this activity and attached to mobileEdit in initViews.
     */
    private TextWatcher mobileWatcher = new MobileTextWatcher(this);

    /**
     * SENDING clears the text and blocks taps while the request is out. COUNTDOWN starts the timer
     * and restyles the button. IDLE clears the text and makes the button tappable again after a
     * failed send. Any other value changes nothing.
     */
    private void updateCountdownState(int state) {
        switch (state) {
        case STATE_SENDING:
            sendCodeButton.setText("");
            sendCodeButton.setClickable(false);
            break;
        case STATE_COUNTDOWN:
            sendCodeButton.startCountDown();
            sendCodeButton.setBackgroundResource(R.drawable.identify_code_n);
            sendCodeButton
                    .setTextColor(getResources().getColor(R.color.c4));
            break;
        case STATE_IDLE:
            sendCodeButton.setText("");
            sendCodeButton.setClickable(true);
            break;
        }
    }

    public static void start(Activity activity, int bindType) {
        Intent intent = new Intent(activity, AccountMobileBindActivity.class);
        intent.putExtra(EXTRA_INTENT_TYPE, bindType);
        ActivityNavigator.getInstance().startActivity(intent, activity);
    }

    /** Opens the page for a result: binds (type 1002) or verifies the mobile, then comes back. */
    public static void openForResult(Activity activity, int requestCode, int bindType) {
        launch(activity, requestCode, bindType, true);
    }

    /**
     * Defaults to TYPE_BIND_WITH_CHECK with needBack true.
     */
    public static void launch(Activity activity, int requestCode) {
        launch(activity, requestCode, TYPE_BIND_WITH_CHECK, true);
    }

    /**
     * The caller gets this page's result in its onActivityResult under requestCode.
     */
    public static void launch(Activity activity, int requestCode, int bindType, boolean needBack) {
        Intent intent = new Intent(activity, AccountMobileBindActivity.class);
        intent.putExtra(EXTRA_INTENT_TYPE, bindType);
        intent.putExtra(EXTRA_NEED_BACK, needBack);
        ActivityNavigator.getInstance().startActivityForResult(intent, requestCode, activity);
    }

    /**
     * Reads the user with getUserInfo. Only a non-empty mobile and session overwrite the stored
     * values, and nothing is saved without user info.
     */
    private void saveBindInfo(PasswordResponse data) {
        UserInfo info = UserInfoManager.getUserInfo(getApplicationContext());
        if (info != null) {
            // 需要保存一些信息
            if (!TextUtils.isEmpty(mobile)) {
                info.setMobile(mobile);
            }
            if (!TextUtils.isEmpty(data.session)) {
                info.setSession(data.session);
            }
            AccountDao.getInstance().saveUserInfo(info);
        }
    }

    void handleResult(Object data) {
        if (data instanceof SendCodeResult) {
            postDismissLoading();

            SendCodeResult result = (SendCodeResult) data;
            if (result != null) {
                String message = result.message;
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }

                // Here the code is compared as the string "200". Success starts the countdown;
                // anything else returns the button to idle so the user can ask again.
                if ("200".equals(result.code)) {
                    // 开始计时
                    updateCountdownState(STATE_COUNTDOWN);
                } else {
                    updateCountdownState(STATE_IDLE);
                }
            }
        } else if (data instanceof RegisterResponse) {
            RegisterResponse result = (RegisterResponse) data;
            postDismissLoading();
            if (result != null) {
                // Here the code is parsed to an int. On 200, the mobile and verify code echoed in
                // the response go to the password page.
                if (Integer.parseInt(result.code) == 200) {
                    // For example, TYPE_FIND_PASSWORD passes 100 and every other type passes 101.
                    int requestCode = 101;
                    if (bindType == TYPE_FIND_PASSWORD) {
                        requestCode = 100;
                    }
                    Intent intent = getIntent();
                    boolean needBack = intent.getBooleanExtra(AccountMobileBindActivity.EXTRA_NEED_BACK, false);
                    // With needBack the password page is started for a result, which lets
                    // onActivityResult pass RESULT_OK on for request 101.
                    if (needBack) {
                        PasswordSettingActivity.startForResult(this, requestCode, 1, 
                                result.mobile, result.verifyCode, 101);
                    } else {
                        PasswordSettingActivity.start(this, requestCode, 1, 
                            result.mobile, result.verifyCode);
                    }
                }
                // The server message is shown whether or not the code was 200.
                String message = result.message;
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
            }
        } else if (data instanceof PasswordResponse) {
            postDismissLoading();
            PasswordResponse result = (PasswordResponse) data;
            if (result != null) {
                // A 200 bind first saves the mobile and session. It then either ends with
                // RESULT_OK for the caller, or asks AccountActivity to refresh on resume and
                // reopens the account bind page.
                if (result.code == 200) {
                    saveBindInfo(result);
                    Intent intent = getIntent();
                    boolean needBack = intent.getBooleanExtra(
                        AccountMobileBindActivity.EXTRA_NEED_BACK, false);
                    if (needBack) {
                        setResult(Activity.RESULT_OK);
                        ActivityNavigator.getInstance().finishActivity(this);
                    } else {
                        AccountActivity.requestRefreshOnResume();
                        gotoAccountBind();
                    }
                }
                String message = result.message;
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
            }
        }
    }

    /**
     * 设置手机号文本
     * 
     * @param number
     *            文本内容
     * @param reformat
     *            是否格式化
     */
    void setMobileText(String number, boolean reformat) {
        // Example: "13812345678" with reformat becomes "138-1234-5678", with the cursor at 13 and
        // the mobile hint hidden. The reformat path needs at least 7 characters, or substring
        // throws.
        formatting = false;
        if (reformat) {
            StringBuilder builder = new StringBuilder();
            builder.append(number.substring(0, 3)).append("-").append(number.substring(3, 7))
                    .append("-").append(number.substring(7));
            mobileEdit.setText(builder.toString());
            mobileEdit.setSelection(builder.length());
            mobilePoint.setVisibility(View.INVISIBLE);
        } else {
            mobileEdit.setText(number);
            mobileEdit.setSelection(number.length());
        }
        formatting = true;
    }

    /**
     * The progress indicator is hidden when the dialog is first created and turned on by the
     * non-message branch; the message branch leaves it as it is.
     */
    private void showLoading(boolean showMessage, boolean canHide, String message) {
        if (!isFinishing()) {
            if (loadingView == null) {
                loadingView = new LoadingDialog(this);
                loadingView.setProgressVisible(false);
            }
            if (showMessage) {
                loadingView.showMessage(message);
            } else {
                loadingView.setProgressVisible(true);
                loadingView.showLoading(canHide, message);
            }
        }
    }

    /**
     * Guests and logged-out users go to LoginActivity code verification, and an already bound
     * mobile only gets a toast. Otherwise the page opens for a result as TYPE_BIND_WITH_CHECK with
     * needBack true.
     */
    public static void startBind(Activity activity, int requestCode) {
        UserInfo userInfo = UserInfoManager.getUserInfo(activity);
        if (UserInfoManager.isGuest(userInfo)
                || !UserInfoManager.isLoggedIn(activity)) {
            LoginActivity.startVerifyWithCode(activity,
                    100);
        } else if (UserInfoManager.isMobileBound(userInfo)) {
            ToastUtil.show("你已经绑定过手机，无需重复绑定");
        } else {
            Intent intent = new Intent(activity, AccountMobileBindActivity.class);
            intent.putExtra(EXTRA_INTENT_TYPE, TYPE_BIND_WITH_CHECK);
            intent.putExtra(EXTRA_NEED_BACK, true);
            ActivityNavigator.getInstance().startActivityForResult(intent, requestCode, activity);
        }
    }

    private void initViews() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        mobileEdit = (PhoneEditTextView) findViewById(R.id.edit_mobile);
        validationEdit = (EditText) findViewById(R.id.edit_validation);
        sendCodeButton = (CountDownTimmerViewRegister) findViewById(R.id.text_validation);
        nextButton = (TextView) findViewById(R.id.bind_next);
        mobilePoint = (TextView) findViewById(R.id.mobile_point);
        verifyCodePoint = (TextView) findViewById(R.id.verify_code_point);
        mobileLayout = findViewById(R.id.layout_mobile);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        mobileEdit.addTextChangedListener(mobileWatcher);
        // The mobile row starts selected and the code field unselected; onFocusChange keeps them
        // in step with focus.
        mobileLayout.setSelected(true);
        validationEdit.setSelected(false);
        mobileEdit.setOnFocusChangeListener(this);
        validationEdit.setOnFocusChangeListener(this);
    }

    private void updateTitle() {
        // Only TYPE_FIND_PASSWORD replaces the title; other types keep the layout's own.
        if (bindType == TYPE_FIND_PASSWORD) {
            titleBar.setTitle(getString(R.string.findpassword_phone_find));
        }
    }

    /**
     * After the number passes validation, the button moves to SENDING before the request, so
     * repeated taps are ignored until a response resets it. The request carries bindType.
     */
    private void sendCode() {
        String mobile = mobileEdit.getPhoneNumber();
        if (FormValidator.checkMobile(mobile, mobilePoint)) {
            updateCountdownState(STATE_SENDING);
            showLoading(true, false, "正在获取验证码");
            smsController.request(0, mobile, bindType);
        }
    }

    /**
     * Both the mobile and the code must pass validation. The direct bind path is taken only where
     * bindController was created, that is for TYPE_BIND_WITH_CHECK, and only when the stored user
     * is verified.
     */
    private void submit() {
        String mobile = mobileEdit.getPhoneNumber();
        String code = validationEdit.getText().toString();
        if (FormValidator.checkMobile(mobile, mobilePoint)
                && FormValidator.checkVerifyCode(code, verifyCodePoint)) {
            if (bindType == TYPE_BIND_WITH_CHECK && isAccountVerified()) {
                // 已经登陆了，需要直接绑定成功
                bindController.bind(mobile, null,
                        1, code, null);
                // The mobile is kept only on the direct bind path, for saveBindInfo.
                this.mobile = mobile;
                showLoading(true, false, "");
            } else {
                // 验证验证码是否正确
                smsController.request(1,
                        mobile, code, bindType);
                showLoading(true, false, "");
            }
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Without an intent, bindType stays 0, which matches none of the TYPE constants.
        if (intent != null) {
            bindType = intent.getIntExtra(EXTRA_INTENT_TYPE, 0);
        }
    }

    private void gotoAccountBind() {
        // CLEAR_TOP finishes the activities above an existing AccountBindActivity, this page
        // included.
        Intent intent = new Intent(this, AccountBindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityNavigator.getInstance().startActivity(intent, this);
    }

    private boolean isAccountVerified() {
        return UserInfoManager.isVerified(UserInfoManager.loadUserInfo(getApplicationContext(), true));
    }

    private void postDismissLoading() {
        // Posts a PostDismissLoadingTask to the application handler.
        PostDismissLoadingTask task = new PostDismissLoadingTask(this);
        NorvezaApplication.getHandler().post(task);
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onResult(int code, Object data) {
        // No isFinishing check is made here. A -1 response is posted as a HandleResultTask to the
        // application handler; any other code dismisses loading and shows a timeout toast.
        switch (code) {
        case -1:
            HandleResultTask task = new HandleResultTask(this, data);
            NorvezaApplication.getHandler().post(task);
            break;
        default:
            postDismissLoading();
            showToast( "网络连接超时");
            break;
        }
    }

    @Override
    public void onRequestEnd() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 101 ends this page, passing RESULT_OK on to its own caller.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 101) {
            setResult(Activity.RESULT_OK);
            ActivityNavigator.getInstance().finishActivity(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left) {
            ActivityNavigator.getInstance().finishActivity(this);
        }
        if (v == sendCodeButton) {
            sendCode();
        } else if (v == nextButton) {
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_mobilebind);
        // readIntent must run first, because bindType decides whether bindController is created
        // and what updateTitle shows.
        readIntent();
        isAccountVerified();
        smsController = (PhoneRegisterController) ControllerFactory.getInstance().getController(
                42, this);
        smsController.setListener(this);

        if (bindType == TYPE_BIND_WITH_CHECK) {
            bindController = (AccountBindController) ControllerFactory.getInstance().getController(
                    70, this);
            bindController.setListener(this);
        }
        initViews();
        updateTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks matter for bindController, which exists only for TYPE_BIND_WITH_CHECK.
        if (smsController != null) {
            smsController.release();
        }
        if (bindController != null) {
            bindController.release();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Mobile focus selects the whole mobile row, while code focus selects the code field
        // itself.
        switch (v.getId()) {
        case R.id.edit_mobile:
            mobileLayout.setSelected(hasFocus);
            break;
        case R.id.edit_validation:
            validationEdit.setSelected(hasFocus);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status = false;
        // Back finishes the page through ActivityNavigator and consumes the key; other keys go to
        // ActivityBase.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.getInstance().finishActivity(this);
            status = true;
        } else {
            status = super.onKeyDown(keyCode, event);
        }

        return status;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses any loading dialog so it is not left showing while paused.
        if (loadingView != null) {
            loadingView.dismissLoading();
        }
    }
}
