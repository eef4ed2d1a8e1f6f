/*
 * Shared base for the login screen states. onCreateContentView inflates one layout, wires its
 * controls, and lets the subclass adjust them through initLoginViews. It then reads
 * LoginActivity's arguments, which may start a third-party login at once. Subclasses implement
 * doLogin; their requests and every third-party login report to loginResultCallback. That callback
 * sends new registrations to password setup and everything else to onThirdLoginResult. From there
 * the code completes login, asks for a mobile binding, or shows a verification dialog and retries
 * doLogin. Outcomes reach LoginActivity's listener as 0, -1 or -2.
 */
package com.norveza.account.activity;

import com.norveza.activity.AccountMobileBindActivity;
import com.norveza.activity.FindPasswordActivity;
import com.norveza.activity.LoginActivity;
import com.norveza.activity.PasswordSettingActivity;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.account.LogoutCallback;
import com.norveza.account.OnLoginResultListener;
import com.norveza.account.api.AccountApi;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.third.ThirdPartyAccount;
import com.norveza.account.third.WeixinUtils;
import com.norveza.account.verify.VerifyDialog;
import com.norveza.activity.home.HomePersonalState;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.app.BaseActivity;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.StringUtil;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.app.BaseState;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.ValidateUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.common.Logger;
import com.norveza.model.download.LoginBindManager;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.privilege.VipInfoManager;
import com.umeng.socialize.Config;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录页面：包含输入用户名、密码，输入手机号、验证码，三方登录选择
 */
public abstract class LoginBaseState extends BaseState implements View.OnClickListener, View.OnFocusChangeListener {
    protected TextView findPasswordText = null;
    protected EditText accountEdit = null;
    protected EditText passwordEdit = null;
    private TextView okButton = null;
    private ImageView visibleToggle = null;
    private LinearLayout thirdButtonsLayout = null;
    /**
     * Starts true. While it is true, the next tap on the eye icon switches the field to plain text
     * and clears it.
     */
    private boolean passwordVisible = true;
    private Context mContext;
    private View mRootView;

    protected TextView errorText;
    private View accountLayout;
    private View passwordLayout;

    protected LoginMobileView mobileView;
    /**
     * Set only by the verification dialog's onVerified. Cleared on each onThirdLoginResult, so the
     * parameters ride on only the retry that follows the verification.
     */
    protected HashMap<String, String> extraParams;
    protected View loginAccountView;
    /**
     * Built lazily on first need and then reused, so repeated bind prompts show a single dialog.
     */
    private AlertDialog2 bindMobileDialog;

    /**
     * Copied from LoginActivity in readLoginArguments. It picks the statistics events and the
     * result handling in setResultAndFinish.
     */
    private int loginSource;
    private boolean returnForResult;

    /**
     * Values returned by getType. onThirdLoginResult logs "vcl_succ" only for TYPE_MOBILE.
     */
    public static final int TYPE_PASSWORD = 0;
    public static final int TYPE_MOBILE = 1;

    /**
     * 绑定手机号
     */
    private final int requestBindMobile = 999;

    private static final String LOGTAG = CommonUtils.buildTag("LoginBaseState");

    protected abstract void initLoginViews();

    protected abstract void doLogin();

    public interface LoginDataListener {
        void onLoginDone();
    }

    /**
     * Passed out through Logger under "data_after_login_callback" for new registrations. Whoever
     * calls onLoginDone completes the login here.
     */
    private LoginDataListener loginCallback = new LoginDataListener() {
        @Override
        public void onLoginDone() {
            onLoginSucceeded();
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGrop,
            Bundle bundle) {
        mContext = getContext();
        // The view is inflated with attachToRoot false and returned to the caller to attach.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.act_login_norveza, viewGrop,
                false);
        // initView has to run first, because readLoginArguments may start a third-party login at
        // once, which uses the activity's dialogs and the callback.
        initView();
        readLoginArguments();
        ThirdPartyAccount.prepare();
        return mRootView;
    }

    /**
     * 读取登录的一些参数：第三方登录类型、登录来源、是否要返回到调用界面
     */
    protected void readLoginArguments() {
        // 带有第三方登录类型时直接发起第三方登录
        String sourceTid = ((LoginActivity) getActivity()).getThirdLoginType();
        if (!TextUtils.isEmpty(sourceTid)) {
            // An unparsable value becomes -1, which matches no branch in startThirdPartyLogin.
            // After the network check, nothing starts.
            startThirdPartyLogin(StringUtil.parseInt(sourceTid, -1));
        }
        loginSource = ((LoginActivity) getActivity()).getLoginSource();
        returnForResult = ((LoginActivity) getActivity()).isReturnForResult();
    }

    /**
     * 包括顶部的 手机注册按钮，手机号登录、账号登录的切换按钮，底部三方登录按钮
     */
    private void initView() {
        loginAccountView = mRootView.findViewById(R.id.login_account_view);
        mobileView = (LoginMobileView) mRootView.findViewById(R.id.login_mobile_view);
        accountLayout = mRootView.findViewById(R.id.layout_account);
        passwordLayout = mRootView.findViewById(R.id.layout_pwd);
        errorText = (TextView) mRootView.findViewById(R.id.pwd_point);
        findPasswordText = (TextView) mRootView.findViewById(R.id.login_title_right_text);
        accountEdit = (EditText) mRootView.findViewById(R.id.edit_account);
        passwordEdit = (EditText) mRootView.findViewById(R.id.edit_password);
        okButton = (TextView) mRootView.findViewById(R.id.complete_ok);
        visibleToggle = (ImageView) mRootView.findViewById(R.id.img_visible);
        thirdButtonsLayout = (LinearLayout) mRootView.findViewById(R.id.third_btns_layout);

        // Called after every field is looked up, so subclasses can hide or reconfigure those
        // views.
        initLoginViews();

        // On screens of 240 dpi or less, the code uses a 75dp top margin for the third-party row
        // and 15dp for the OK button. It edits the existing LayoutParams in place.
        if (DisplayUtils.getDensityDpi(mContext) <= 240) {
            LinearLayout.LayoutParams layoutPram = (LinearLayout.LayoutParams) thirdButtonsLayout.getLayoutParams();
            layoutPram.topMargin = CommonUtils.dip2px(getContext(), 75);
            LinearLayout.LayoutParams okButtonPram = (LinearLayout.LayoutParams) okButton.getLayoutParams();
            okButtonPram.topMargin = CommonUtils.dip2px(getContext(), 15);
        }

        findPasswordText.setOnClickListener(this);
        okButton.setOnClickListener(this);
        visibleToggle.setOnClickListener(this);
        passwordEdit.setOnFocusChangeListener(this);

        Button qqLoginButton = (Button) mRootView.findViewById(R.id.login_with_qq);
        Button weixinLoginButton = (Button) mRootView.findViewById(R.id.login_with_weixin);
        Button sinaLoginButton = (Button) mRootView.findViewById(R.id.login_with_sina);
        Button alipayLoginButton = (Button) mRootView.findViewById(R.id.login_with_alipay);
        Button taobaoLoginButton = (Button) mRootView.findViewById(R.id.login_with_taobao);

        View weixinSpace = mRootView.findViewById(R.id.login_with_weixin_space);
        View sinaSpace = mRootView.findViewById(R.id.login_with_sina_space);
        View alipaySpace = mRootView.findViewById(R.id.login_with_alipay_space);
        View taobaoSpace = mRootView.findViewById(R.id.login_with_taobao_space);

        // 隐藏 微信、微博、支付宝、淘宝登录
        weixinLoginButton.setVisibility(View.GONE);
        sinaLoginButton.setVisibility(View.GONE);
        alipayLoginButton.setVisibility(View.GONE);
        taobaoLoginButton.setVisibility(View.GONE);

        weixinSpace.setVisibility(View.GONE);
        sinaSpace.setVisibility(View.GONE);
        alipaySpace.setVisibility(View.GONE);
        taobaoSpace.setVisibility(View.GONE);

        sinaLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);
        alipayLoginButton.setOnClickListener(this);
        taobaoLoginButton.setOnClickListener(this);

        // 注册按钮
        mRootView.findViewById(R.id.login_title_mobile_text).setOnClickListener(this);

        accountEdit.setOnClickListener(this);
        accountEdit.setOnFocusChangeListener(this);

        // The selected state marks which input row is active. The account row starts selected, and
        // onFocusChange keeps both rows in step with focus afterwards.
        accountLayout.setSelected(true);
        passwordLayout.setSelected(false);
        // 隐藏软件盘
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 数据统计
        EventStatistics.onEvent(mContext, "394");
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkUtils.hideSoftInput(mContext, accountEdit);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The find-password link opens FindPasswordActivity with findPswType 1001. The event id
        // that gets logged depends on loginSource.
        if (viewId == R.id.login_title_right_text) {
            if (loginSource == LoginActivity.LOGIN_TYPE_NORMAL){
                EventStatistics.onEvent("98");
            }else if (loginSource == LoginActivity.LOGIN_TYPE_VERIFY){
                EventStatistics.onEvent("107");
            }
            Intent intent = new Intent(getActivity(), FindPasswordActivity.class);
            intent.putExtra("findPswType", 1001);
            ActivityNavigator.startActivity(getActivity(), intent);

        } else if (viewId == R.id.complete_ok) {
            // The subclass validates and submits. The statistics event is logged after the call,
            // whether or not the input passed.
            doLogin();

            if (loginSource == LoginActivity.LOGIN_TYPE_NORMAL){
                EventStatistics.onEvent("96");
            }else if (loginSource == LoginActivity.LOGIN_TYPE_VERIFY){
                EventStatistics.onEvent("105");
            }
        } else if (viewId == R.id.login_title_mobile_text) {
            Intent intent = new Intent(getActivity(), MobileRegisterActivity.class);
            ActivityNavigator.startActivity(getActivity(), intent);

            StatisticsAgent.logEvent("LoginActivity", "c_m_r");

        } else if (viewId == R.id.img_visible) {
            togglePasswordVisible();

        } else if (viewId == R.id.login_with_sina) {
            startThirdPartyLogin(1);
        } else if (viewId == R.id.login_with_qq) {
            startThirdPartyLogin(3);
        } else if (viewId == R.id.login_with_weixin) {
            startThirdPartyLogin(2);
        } else if (viewId == R.id.login_with_alipay) {
            startThirdPartyLogin(8);
        } else if (viewId == R.id.login_with_taobao) {
            startThirdPartyLogin(6);
        }
    }

    /**
     * Handles every callback result except new registrations. The dialog and message are handled
     * here, and the branch on resultCode runs on the UI thread. 200 stores the parsed user and
     * either asks to bind a mobile or finishes the login. 2072007 opens the verification dialog.
     * Any other code reports -1. With code 200 and a user that fails to parse, nothing further
     * happens.
     */
    private void onThirdLoginResult(final int resultCode, final String msg, final JSONObject jsonObject) {
        ((LoginActivity) getActivity()).dismissLoginDialog();
        if (!TextUtils.isEmpty(msg)) {
            LogUtils.debug(LOGTAG, "【onThirdLoginNetCallback】msg ：" + msg);
            ((BaseActivity) getActivity()).showMsg(msg);
        }
        // Cleared before the branch so that only a verification that passes now can supply
        // parameters to the next doLogin.
        extraParams = null;

        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode == 200) {
                    if (getType() == TYPE_MOBILE) {
                        StatisticsAgent.logEvent("LoginActivity", "vcl_succ");
                    }
                    UserInfo userInfo = AccountApi.parseUserInfo(jsonObject);
                    if (userInfo != null) {
                        // The user is saved before the bind check. If the bind dialog leads to
                        // logout, that saved session is what gets logged out.
                        AccountManager.getInstance().updateUserInfo(NorvezaApplication.getContext(), userInfo, false);
                        if (AccountUtils.needBindMobile(userInfo)) {
                            showBindMobileDialog();
                        } else {
                            EventBus.post(new EventMessage());
                            onLoginSucceeded();
                        }
                    }
                } else if (resultCode == 2072007) {
                    VerifyDialog verifyDialog = new VerifyDialog(getActivity());
                    verifyDialog.setVerifyListener(new VerifyDialog.VerifyListener() {

                        @Override
                        public void onCancel() {
                            StatisticsAgent.logEvent("LoginActivity", "vc_d_c");
                        }

                        @Override
                        public void onVerified(HashMap<String, String> extraParams) {
                            LoginBaseState.this.extraParams = extraParams;
                            // doLogin reruns the subclass's login with the stored parameters. For
                            // example, the password state rereads both fields and sends them with
                            // extraParams.
                            LoginBaseState.this.doLogin();
                            StatisticsAgent.logEvent("LoginActivity", "vc_d_v_su");
                        }
                    });
                    verifyDialog.show();
                    StatisticsAgent.logEvent("LoginActivity", "vc_d_s");
                } else {
                    notifyLoginResult(-1);
                }
            }
        });
    }

    /**
     * 第三方登录
     * @param loginType 第三方登录类型
     */
    private void startThirdPartyLogin(int loginType) {
        // With no attached activity the call does nothing. Offline, it shows the network error and
        // starts nothing.
        if (getActivity() != null) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ((BaseActivity) getActivity()).showMsg(getString(R.string.net_error_text));
                return;
            }
            // Every branch makes the login dialog non-cancelable, shows it, and starts
            // LoginBindManager with the same loginResultCallback and the "login" tag. Only the
            // statistics differ.
            if (loginType == 6) {
                ((LoginActivity) getActivity()).setLoginDialogCancelable(false);
                ((LoginActivity) getActivity()).showThirdLoginDialog();
                LoginBindManager.getInstance().startLogin(getActivity(), 6, loginResultCallback, "login");
                EventStatistics.onEvent(getActivity(), "ne_lg_tb_cl");
            } else if (loginType == 1) {
                ((LoginActivity) getActivity()).setLoginDialogCancelable(false);
                ((LoginActivity) getActivity()).showThirdLoginDialog();

                if (loginSource == LoginActivity.LOGIN_TYPE_NORMAL){
                    EventStatistics.onEvent("97");
                }else if (loginSource == LoginActivity.LOGIN_TYPE_VERIFY){
                    EventStatistics.onEvent("106");
                }

                LoginBindManager.getInstance().startLogin(getActivity(), 1, loginResultCallback, "login");
            } else if ( loginType == 3 ) {
                ((LoginActivity) getActivity()).setLoginDialogCancelable(false);
                ((LoginActivity) getActivity()).showThirdLoginDialog();
                LoginBindManager.getInstance().startLogin(getActivity(), 3, loginResultCallback, "login" );
                EventStatistics.onEvent("398");
            } else if (loginType == 2) {
                // If WeixinUtils reports the app missing, the code shows a message and starts no
                // login. The "400" event is logged in both cases.
                if (WeixinUtils.isWeixinInstalled(getContext())) {
                    ((LoginActivity) getActivity()).setLoginDialogCancelable(false);
                    ((LoginActivity) getActivity()).showThirdLoginDialog();
                    LoginBindManager.getInstance().startLogin(getActivity(), 2, loginResultCallback, "login");
                } else {
                    ((BaseActivity) getActivity()).showMsg(getString(R.string.login_weixin_install));
                }
                EventStatistics.onEvent("400");
            } else if ( loginType == 8 ) {
                ((LoginActivity) getActivity()).setLoginDialogCancelable(false);
                ((LoginActivity) getActivity()).showThirdLoginDialog();
                LoginBindManager.getInstance().startLogin(getActivity(), 8, loginResultCallback, "login" );
                EventStatistics.onEvent(getActivity(), "ne_lg_alipay_cl");
            }
        }
    }

    /**
     * 密码校验
     * @param password 密码
     * @return 是否通过检验
     */
    protected boolean checkPassword(String password) {
        // The text is trimmed before the length rule, so surrounding spaces don't count. For
        // example, "abc12" (5) is too short and 17 characters is too long. 6 to 16 passes and
        // hides the error line.
        boolean check = false;
        String passwordFContent = password.trim();
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordFContent)) {
            if (passwordFContent.length() < 6) {
                showError(errorText, getString(R.string.password_too_short), true);
            } else if (passwordFContent.length() > 16) {
                showError(errorText, getString(R.string.password_too_long), true);
            } else {
                errorText.setVisibility(View.INVISIBLE);//隐藏密码输入提示
                check = true;
            }
        } else {
            showError(errorText, getString(R.string.account_login_account_password_empty), true);
        }
        return check;
    }

    /**
     * 显示错误提示
     * @param view 提示控件
     * @param text 提示文字
     * @param isRed  true：显示红色提示，false：显示普通颜色
     */
    private void showError(TextView view, String text, boolean isRed) {
        // A null view or empty text makes this a no-op, leaving any previous error visible.
        // Otherwise the line becomes visible in c10_1 when red, or c1.
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            int colorResId = (isRed ? R.color.c10_1 : R.color.c1);
            SkinUtils.setTextColor(view.getContext(), view, colorResId);
            view.setText(text);
        }
    }
    /**
     * 切换密码可见性
     */
    private void togglePasswordVisible() {
        if (passwordVisible) {
            passwordVisible = false;
            SkinUtils.setTintedImage(visibleToggle.getContext(), visibleToggle, R.drawable.password_visible,
                    R.color.c4);
            // Setting a transformation method moves the cursor. It is put back after the last
            // character, except when the field is empty.
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            if(!TextUtils.isEmpty(passwordEdit.getText().toString()))
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
        } else {
            passwordVisible = true;
            SkinUtils.setTintedImage(visibleToggle.getContext(), visibleToggle,
                    R.drawable.password_invisible, R.color.c4);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if(!TextUtils.isEmpty(passwordEdit.getText().toString()))
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
        }
    }

    // 登录成功
    private void onLoginSucceeded() {
        // The activity is finished first. Then the cached VIP info is cleared and its observers
        // told, and finally the login source gets status 0.
        setResultAndFinish();
        VipInfoManager.getInstance().getCache().clear();
        VipInfoManager.getInstance().notifyObservers();
        // 通知登录源
        notifyLoginResult(0);
    }

    /**
     * 设置返回值并关闭界面
     */
    public void setResultAndFinish() {
        // From a normal login, returnForResult returns RESULT_OK with an empty Intent; without it,
        // HomePersonalState opens. Other sources only set RESULT_OK. The activity finishes in
        // every case.
        if (loginSource == LoginActivity.LOGIN_TYPE_NORMAL) {
            if (returnForResult) {
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
            } else {
                getActivity().setResult(Activity.RESULT_OK);
                HomePersonalState.open(getActivity());
            }
        } else {
            getActivity().setResult(Activity.RESULT_OK);
        }
        getActivity().finish();
    }

    /**
     * 显示绑定手机号弹窗
     */
    private void showBindMobileDialog() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bindMobileDialog == null) {
                    // The dialog cannot be dismissed outside its buttons: no outside touch, no
                    // close button, not cancelable. The user has to log out or bind a mobile.
                    bindMobileDialog = new AlertDialog2.AlertDialogBuilder(getActivity())
                            .setNegativeButton(getString(R.string.dialog_bindMobile_logout), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logout();
                                    StatisticsAgent.logEvent("MainActivity", "bm_lg2");
                                }
                            }).setPositiveButton(getString(R.string.dialog_bindMobile_bind), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The result comes back through onActivityResult with
                                    // requestBindMobile. Only RESULT_OK completes the login.
                                    AccountMobileBindActivity.openForResult(getActivity(), requestBindMobile, AccountMobileBindActivity.TYPE_BIND_WITH_CHECK);
                                    StatisticsAgent.logEvent("MainActivity", "bm_lg3");
                                }
                            }).setTitle(getString(R.string.dialog_bindMobile_title)).setMessage(getString(R.string.dialog_bindMobile_message)).setCanceledOnTouchOutside(
                                    false).setShowCloseButton(false).setContentGravity(0).show();
                    bindMobileDialog.setCancelable(false);
                } else {
                    if (!bindMobileDialog.isShowing()) {
                        bindMobileDialog.show();
                    }
                }
            }
        });

        // Logged on every call, including when the dialog is already showing.
        StatisticsAgent.logEvent("MainActivity", "bm_lg1");
    }

    /**
     * 退出登录
     */
    private void logout() {
        showProgressDialog("正在退出");
        // When logout completes, onLogoutDone cleans up, then setResultAndFinish still closes the
        // screen with RESULT_OK.
        AccountManager.getInstance().logout(getActivity(), null, new LogoutCallback() {

            @Override
            public void onLogout() {
                onLogoutDone();
                setResultAndFinish();
            }
        });
    }

    private void onLogoutDone() {
        // 仅仅通知退出账户
        EventBus.post(new EventMessage());
        dismissProgressDialog();
        ((BaseActivity) getActivity()).showMsg("账号已安全退出");
        if (bindMobileDialog != null) {
            bindMobileDialog.dismiss();
        }
        String uid = AccountUtils.getUserId();
        LogUtils.error(LOGTAG, "退出账号完成："+", local UID=" + uid);
    }

    // 焦点变化监听
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.edit_account) {
            accountLayout.setSelected(hasFocus);
        } else if (v.getId() == R.id.edit_password) {
            passwordLayout.setSelected(hasFocus);
            if (hasFocus) {
                // Checks the account as soon as focus moves to the password field, so an empty or
                // malformed account shows early. The result isn't used.
                checkAccount(accountEdit.getText().toString().trim());
            }
        }
    }

    /**
     * 显示账号错误提示
     * @param account 账号
     * @return 是否通过检验
     */
    protected boolean checkAccount(String account) {
        boolean check = false;
        // An empty or all-space account gets the empty message. Otherwise the trimmed text must
        // pass ValidateUtils.isPhoneNumber or ValidateUtils.isAccountId, or the correct-account
        // message shows.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(account.trim())) {
            showError(errorText, getString(R.string.account_login_account_name_empty), true);
        } else {
            if (ValidateUtils.isPhoneNumber(account.trim())
                    || ValidateUtils.isAccountId(account.trim())) {

                errorText.setVisibility(View.INVISIBLE);
                check = true;
            } else {
                showError(errorText, getString(R.string.account_login_input_correct_account), true);
            }
        }
        return check;
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkUtils.hideSoftInput(getActivity(), accountEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LoginActivity)getActivity()).dismissLoginDialog();
        Config.dialogSwitch = true;
        LoginBindManager.release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_push_left_in, R.anim.push_bottom_in);
        // A back press reports -2 (cancel) to the login source after the default back handling.
        notifyLoginResult(-2);
    }

    /**
     * 通知登录状态
     * @param status  0：成功，-1：失败，-2：取消
     */
    private void notifyLoginResult(int status) {
        // 通知登录源
        OnLoginResultListener loginResultListener = ((LoginActivity)getActivity()).getLoginResultListener();
        // With no listener set on LoginActivity, the status is dropped.
        if (loginResultListener != null) {
            loginResultListener.onResult(status);
        }
    }

    /**
     * 登录方式：密码登录还是手机号登录
     * @return TYPE_PASSWORD 或 TYPE_MOBILE
     */
    public abstract int getType();

    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (requestCode == requestBindMobile) {
            LogUtils.error(LOGTAG, "绑定手机号返回："+resultCode);
            // Only a successful bind completes the login. Any other result leaves the screen open.
            if (resultCode == Activity.RESULT_OK) {
                if (bindMobileDialog != null) {
                    bindMobileDialog.dismiss();
                }
                onLoginSucceeded();
                StatisticsAgent.logEvent("MainActivity", "bm_lg4");
            }
        }
    }

    com.norveza.account.api.AccountCallback loginResultCallback = new com.norveza.account.api.AccountCallback(){

        @Override
        public void onError(int errorCode) {
            // -1 shows the network error, and any other code shows the parse error. The login
            // dialog is dismissed either way.
            if (errorCode == -1) {
                ((BaseActivity) getActivity()).showMsg(getString(R.string.net_error_text));
            } else {
                ((BaseActivity) getActivity()).showMsg(getString(R.string.msg_exception_parser));
            }
            ((LoginActivity) getActivity()).dismissLoginDialog();
        }

        @Override
        public void onResult(final int resultCode, final String msg, final JSONObject jsonObject) {
            // onResult reads jsonObject directly, so every result has to carry a non-null object.
            // "isNewReg" true means a new account and goes to password setup; everything else goes
            // to onThirdLoginResult.
            if(jsonObject.optBoolean("isNewReg")){
                UserInfo userInfo = AccountApi.parseUserInfo(jsonObject);
                if (userInfo != null) {
                    AccountManager.getInstance().updateUserInfo(NorvezaApplication.getContext(), userInfo, false);
                }
                CommonUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        StatisticsAgent.logEvent("LoginActivity", "vcl_succ");
                        if (!TextUtils.isEmpty(msg)) {
                            ((BaseActivity) getActivity()).showMsg(msg);
                        }
                        // The callback is stored before PasswordSettingActivity opens, so that
                        // screen can reach it through Logger.
                        Logger.put("data_after_login_callback", loginCallback);
                        // The password setup screen gets willPop when the caller expects a result
                        // or the login came from LOGIN_TYPE_VERIFY. Phone and code come from
                        // mobileView.
                        boolean willPop = returnForResult || loginSource == LoginActivity.LOGIN_TYPE_VERIFY;
                        PasswordSettingActivity.open(getActivity(), PasswordSettingActivity.PAGE_SET_PASSWORD, mobileView.getPhoneNumber(),
                                mobileView.getVcode(), true, willPop);
                        ((LoginActivity) getActivity()).dismissLoginDialog();
                    }
                });
            }else{
                onThirdLoginResult(resultCode, msg, jsonObject);
            }

        }
    };
}
