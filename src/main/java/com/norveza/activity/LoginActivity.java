/*
 * Runs the login screen in one of two modes. If the starting intent carries EXTRA_LOGIN_STATE, it
 * hosts a password or mobile LoginBaseState and forwards lifecycle, back-key and activity-result
 * calls to it. Otherwise it builds its own account and password form, validates input, sends the
 * login through a LoginController and receives the answer in onResult. On success it saves the
 * user and finishes with RESULT_OK. The static start methods build CLEAR_TOP intents. A history
 * popup fed by LoginHandler messages and a Sina login reporting to LoginCallback complete the
 * classic form.
 */
package com.norveza.activity;

import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.activity.AccountPasswordLoginState;
import com.norveza.account.activity.LoginBaseState;
import com.norveza.account.activity.MobileLoginState;
import com.norveza.account.activity.MobileRegisterActivity;
import com.norveza.account.manager.AccountManager;
import com.norveza.activity.adapter.LoginHistoryAdapter;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.UserStateSaver;
import com.norveza.common.utils.AccountValidator;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.common.utils.ToastUtil;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.LoginController;
import com.norveza.controllerpad.R;
import com.norveza.data.history.LoginHistoryManager;
import com.norveza.data.model.LoginHistoryItem;
import com.norveza.data.parser.account.LoginResult.UserAccountInfo;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.database.model.UserInfo;
import com.norveza.interfaces.ResultListener;
import com.norveza.sina.LoginCallbackListener;
import com.norveza.sina.LoginHelper;
import com.norveza.statistics.PageStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends ActivityBase implements View.OnClickListener,
        View.OnFocusChangeListener, ResultListener {
    /**
     * 正常登录
     */
    public static final int LOGIN_TYPE_NORMAL = 200;

    /**
     * 验证登录
     */
    public static final int LOGIN_TYPE_VERIFY = 201;

    /**
     * Key for LOGIN_TYPE_NORMAL or LOGIN_TYPE_VERIFY, written by launch and launchWithTag and read
     * in both onCreate branches.
     */
    private static final String EXTRA_LOGIN_TYPE = "loginType";
    /**
     * Holds the launchers' notice flag; onCreate passes it to initViews, where true forces the
     * register link to show.
     */
    private static final String EXTRA_SHOW_REGISTER = "showRegister";
    /**
     * Read only in onNewIntent, so it matters only when an existing instance receives the intent.
     */
    private static final String EXTRA_ACTION = "action";
    /** Set by AccountManager.login: the account login state (LoginBaseState.TYPE_*) to host. */
    public static final String EXTRA_LOGIN_STATE = "loginState";
    /**
     * Returned as-is by getThirdLoginType, which yields null when the starting intent lacks it.
     */
    private static final String EXTRA_THIRD_LOGIN_TYPE = "thirdLoginType";
    public static final int ACTION_MY_ACCOUNT = 300;
    private static final String TAG = "LoginActivity";

    /** 当前登录模式 */
    int loginType = LOGIN_TYPE_NORMAL;

    /**
     * 启动时传入的tag
     */
    String tag = null;

    /**
     * 注册按钮
     */
    private TextView accountRegisterText = null;

    /**
     * 右上角忘记密码按钮
     */
    private TextView titleRightText = null;

    /**
     * Set only by initViews, so this and the other form views stay null while a login state is
     * hosted.
     */
    private EditText accountEdit = null;

    private EditText passwordEdit = null;

    private View accountLayout;
    private View passwordLayout;
    private TextView accountPointView;
    private TextView passwordPointView;

    private TextView completeButton = null;

    private ImageView visibleToggle = null;
    /** 下拉箭头 */
    ImageView pullDownButton = null;

    /**
     * Handed to the history adapter, so rows deliver delete and select requests as messages
     * instead of calling the activity directly.
     */
    private LoginHandler loginHandler;
    /**
     * Holds the activity only weakly, so a Sina login that answers after the screen closes does
     * not keep it alive.
     */
    private LoginCallback loginCallback = new LoginCallback(this);

    /** 历史账号列表 */
    public List<LoginHistoryItem> loginHistory = new ArrayList<LoginHistoryItem>();

    private LoginHistoryAdapter historyAdapter;

    /**
     * Created only in the classic branch of onCreate. onDestroy returns before touching it when a
     * state is hosted.
     */
    LoginController loginController;

    /** 忽略下拉按钮显示 */
    boolean ignorePullDown = false;

    /** 密码是否不可见 */
    private boolean passwordHidden = true;


    /** 使用这个账号来保存 */
    private String pendingAccount;

    /**
     * Created lazily and set back to null on every dismissal, so each fresh show starts
     * non-dismissible.
     */
    LoadingDialog loadingDialog;
    PopupWindow historyPopup;

    /** The hosted account login state, when opened through AccountManager.login. */
    private LoginBaseState loginState;

    /**
     * Unlike the ForResult and verify starters, it shows no login-required toast.
     */
    public static void startNormal(Activity activity) {
        LogUtil.error(TAG,
                "正常登录页：来自：" + activity.getClass().getSimpleName());
        launch(activity, LOGIN_TYPE_NORMAL, false, -1);
    }

    public static void startNormalForResult(Activity activity, int requestCode) {
        LogUtil.error(TAG,
                "正常登录页：来自：" + activity.getClass().getSimpleName());
        launch(activity, LOGIN_TYPE_NORMAL, true, requestCode);
        showLoginRequiredToast();
    }

    /**
     * The tag is read back into the tag field in onCreate.
     */
    public static void startNormalWithTag(Activity activity, int requestCode, String tag) {
        LogUtil.error(TAG,
                "正常登录页：来自：" + activity.getClass().getSimpleName());
        launchWithTag(activity, LOGIN_TYPE_NORMAL, true, requestCode, tag);
        showLoginRequiredToast();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and removes the activities
     * above it, so repeated starts do not stack login screens.
     */
    private static void launch(Activity context, int loginType, boolean notice,
            int requestCode) {

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(EXTRA_LOGIN_TYPE, loginType);
        intent.putExtra(EXTRA_SHOW_REGISTER, notice);
        ActivityNavigator.getInstance().startActivityForResult(intent, requestCode, context);
    }

    /**
     * Same as launch, plus the caller's tag under the literal "tag" key.
     */
    private static void launchWithTag(Activity context, int loginType, boolean notice,
                           int requestCode, String tag) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_LOGIN_TYPE, loginType);
        intent.putExtra(EXTRA_SHOW_REGISTER, notice);
        intent.putExtra("tag", tag);
        ActivityNavigator.getInstance().startActivityForResult(intent, requestCode, context);
    }

    /**
     * 提示信息
     */
    private void showHint(TextView hintPoint, String msg, boolean isError) {
        // A null view or empty message leaves the current hint unchanged rather than clearing it.
        if (hintPoint != null && !TextUtils.isEmpty(msg)) {
            hintPoint.setVisibility(View.VISIBLE);
            hintPoint.setTextColor(getResources().getColor(isError?R.color.hint_error_color:R.color.hint_color));
            hintPoint.setText(msg);
        }
    }

    /** 删除历史记录 */
    private void removeHistoryItem(LoginHistoryItem item) {
        if (loginHistory != null && loginHistory.contains(item)) {
            LoginHistoryManager.getInstance().remove(item.getAccount());
            loginHistory.remove(item);
        }
        historyAdapter.notifyDataSetChanged();
        if (loginHistory == null || loginHistory.size() == 0) {
            setDropDownState(false);
        }
    }

    private void saveUserInfo(UserAccountInfo userInfo) {

        UserInfo dbUser = new UserInfo();
        dbUser.setUserId(userInfo.userId);
        dbUser.setEmail(userInfo.email);
        dbUser.setMobile(userInfo.mobile);
        dbUser.setNickName(userInfo.nickName);

        dbUser.setSinaName(userInfo.sinaName);
        dbUser.setSinaKey(userInfo.sinaKey);
        dbUser.setSession(userInfo.session);

        //保存用户信息
        UserInfoManager.saveUserInfo(getApplicationContext(), dbUser);

        UserInfo info = UserInfoManager.getUserInfo(NorvezaApplication.getAppContext());
        UserStateSaver.save(NorvezaApplication.getAppContext(),info,null,"yes");

        if (!TextUtils.isEmpty(pendingAccount)) {
            if (pendingAccount.equals(userInfo.email)
                    || pendingAccount.equals(userInfo.mobile)) {
                LoginHistoryManager.getInstance().saveAccount(pendingAccount);
            }
        }

    }

    /**
     * Ignores null or non-UserAccountInfo results. The rest is posted to the application handler,
     * so dismissing, saving and finishing run there and not on the thread that called onResult.
     */
    private void dispatchUserInfo(final Object userInfo) {
        if (userInfo == null) {
            return;
        }
        if (!(userInfo instanceof UserAccountInfo)) {
            return;
        }

        NorvezaApplication.getHandler().post(new Runnable() {

            @Override
            public void run() {
                dismissLoadingDialog();
                saveUserInfo((UserAccountInfo) userInfo);

                // The result is set before finishing so the caller of a for-result start receives
                // RESULT_OK.
                setResult(RESULT_OK);

                ActivityNavigator.getInstance().finishActivity(LoginActivity.this);
                if (loginType == LOGIN_TYPE_NORMAL) {
                    PageStatistics.onEvent("");
                } else if (loginType == LOGIN_TYPE_VERIFY) {
                    PageStatistics.onEvent("");
                }
            }
        });
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onResult(int requestCode, Object result) {

        switch (requestCode) {
        case -1:

            dispatchUserInfo(result);

            break;

        case -200:

            dismissLoadingDialog();

            showToast("");

            break;

        default:
            dismissLoadingDialog();
            showToast("");
            break;
        }
    }

    @Override
    public void onRequestEnd() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.account_login_register:
            // 跳转注册页面
            PageStatistics.onEvent(this, "");

            Intent intent = new Intent(this, MobileRegisterActivity.class);
            ActivityNavigator.getInstance().startActivity(intent, this);

            break;

        // A click arriving right after a dismissal is consumed here, and the flag is cleared for
        // the next one.
        case R.id.img_pullDown:

            if (ignorePullDown) {
                ignorePullDown = false;
                return;
            }

            // With an empty history the arrow does nothing.
            if (loginHistory != null && loginHistory.size() > 0) {
                setDropDownState(true);
            }
            break;
        case R.id.login_with_sina:

            if (loginType == LOGIN_TYPE_NORMAL) {
                PageStatistics.onEvent("");
            } else if (loginType == LOGIN_TYPE_VERIFY) {
                PageStatistics.onEvent("");
            }

            startSinaLogin();

            break;
        case R.id.login_title_right_text:

            if (loginType == LOGIN_TYPE_NORMAL) {
                PageStatistics.onEvent("");
            } else if (loginType == LOGIN_TYPE_VERIFY) {
                PageStatistics.onEvent("");
            }

            FindPasswordActivity.launch(this);

            break;
        case R.id.complete_ok:
            // Both fields are trimmed, so surrounding spaces never reach validation or the
            // request.
            String password = this.passwordEdit.getText().toString().trim();
            String account = accountEdit.getText().toString().trim();

            // The && stops at a bad account, so the password hint is not shown until the account
            // passes.
            if (validateAccount(account) && validatePassword(password)) {
                pendingAccount = account;
                showLoadingDialog();
                loginController.request(209,
                        account,
                        password);

                if (loginType == LOGIN_TYPE_NORMAL) {
                    PageStatistics.onEvent("");
                } else if (loginType == LOGIN_TYPE_VERIFY) {
                    PageStatistics.onEvent("");
                }
            }

            break;

        case R.id.title_left:
            // 关闭
            setResult(RESULT_CANCELED);
            // Only this screen closes. RESULT_CANCELED tells a for-result caller that no login
            // happened.
            ActivityNavigator.getInstance().finishActivity(LoginActivity.this);

            break;
        case R.id.img_visible:
            // 显示密码
            togglePasswordVisible();

            break;
        default:
            break;
        }
    }

    /**
     * Checks emptiness first, then accepts either an email or a mobile number. For example, "abc"
     * fails both checks and shows the correct-account hint. On success the hint becomes INVISIBLE,
     * which keeps its layout space.
     */
    private boolean validateAccount(String account) {
        if (TextUtils.isEmpty(account)
                || TextUtils.isEmpty(account.trim())) {
            showHint(accountPointView, getString(R.string.account_login_account_name_empty),
                    true);
            return false;
        }

        if (!AccountValidator.isEmail(account.trim())
                && !AccountValidator.isMobile(account.trim())) {
            showHint(accountPointView,
                    getString(R.string.account_login_input_correct_account),
                    true);
            return false;
        }else{
            accountPointView.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosted branch returns before the classic layout, controller and handler are created.
        // That is why the lifecycle methods below test loginState before touching those fields.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_LOGIN_STATE)) {
            loginType = getIntent().getIntExtra(EXTRA_LOGIN_TYPE, LOGIN_TYPE_NORMAL);
            hostLoginState(getIntent().getIntExtra(EXTRA_LOGIN_STATE, LoginBaseState.TYPE_PASSWORD), savedInstanceState);
            return;
        }
        setContentView(R.layout.act_login_norveza);

        // The controller gets its listener only after the intent extras are read.
        loginController = (LoginController) ControllerFactory.getInstance().createController(72,this);

        Intent i = getIntent();

        boolean showRegister = false;

        if (i != null) {
            loginType = i.getIntExtra(EXTRA_LOGIN_TYPE,
                    LOGIN_TYPE_NORMAL);
            showRegister = i.getBooleanExtra(EXTRA_SHOW_REGISTER, false);

            tag = i.getStringExtra("tag");
        }

        loginController.setListener(LoginActivity.this);

        loginHandler = new LoginHandler(this);

        // The history is loaded before any popup can be built, because createHistoryPopup hands
        // this list to the adapter.
        loadLoginHistory();
        initViews(showRegister);

    }

    /**
     * Hosts the password or the mobile login state under the layout's own header, whose back
     * button leaves the login and whose switch hosts the other state.
     */
    private void hostLoginState(final int type, Bundle savedInstanceState) {
        // Any type other than TYPE_MOBILE, including the TYPE_PASSWORD default from onCreate,
        // hosts the password state.
        loginState = type == LoginBaseState.TYPE_MOBILE ? new MobileLoginState() : new AccountPasswordLoginState();
        loginState.setActivity(this);
        loginState.setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentView(loginState.createHostView(null, savedInstanceState));
        // The state's onCreate runs after its view became the content, and the header lookups
        // below also depend on that content.
        loginState.onCreate(savedInstanceState, null);
        // the state keeps no login history: the layout's drop-down is the old login's alone
        findViewById(R.id.img_pullDown).setVisibility(View.GONE);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginState.onBackPressed();
            }
        });
        TextView switchText = (TextView) findViewById(R.id.login_switch_text);
        switchText.setVisibility(View.VISIBLE);
        switchText.setText(type == LoginBaseState.TYPE_MOBILE ? R.string.login_by_account : R.string.login_by_mobile);
        // Switching pauses and destroys the current state, rebuilds the content with the other
        // type and no saved bundle, then resumes it, since the activity is already resumed and
        // will not call onResume again.
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginState.onPause();
                loginState.onDestroy();
                hostLoginState(type == LoginBaseState.TYPE_MOBILE ? LoginBaseState.TYPE_PASSWORD
                        : LoginBaseState.TYPE_MOBILE, null);
                loginState.onResume();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared result listener is cleared only when the activity really finishes, not when
        // it is recreated for a configuration change.
        if (isFinishing()) {
            AccountManager.getInstance().clearLoginResultListener();
        }
        if (loginState != null) {
            loginState.onDestroy();
            return;
        }
        loginController.destroy();

        dismissLoadingDialog();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The selected state highlights the field's frame. Moving focus into the password field
        // also validates the account early, so its hint appears before submitting.
        if(v.getId() == R.id.edit_account){
            accountLayout.setSelected(hasFocus);
        }else if(v.getId() == R.id.edit_password){

            passwordLayout.setSelected(hasFocus);

            if(hasFocus){
                validateAccount(accountEdit.getText().toString().trim());
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hosted state decides what back means, and the key is consumed.
        if (loginState != null && keyCode == KeyEvent.KEYCODE_BACK) {
            loginState.onBackPressed();
            return true;
        }
        boolean flag = true;
        // In the classic form back finishes with RESULT_CANCELED and consumes the key. Other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回

            ActivityNavigator.getInstance().finishActivity(LoginActivity.this);
            setResult(RESULT_CANCELED);

        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.info(TAG, "onNewIntent()");
        super.onNewIntent(intent);

        // Reached when a CLEAR_TOP start hits an existing instance. Only ACTION_MY_ACCOUNT has an
        // effect: this screen finishes and the account page opens.
        if (null != intent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int actionType = intent.getIntExtra(EXTRA_ACTION, -1);

            if (actionType == ACTION_MY_ACCOUNT) {

                ActivityNavigator.getInstance().finishActivity(this);
                LogUtil.info(TAG,
                        "onNewIntent() 注册完成，到我的账户页");
                AccountActivity.start(this,true);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loginState != null) {
            loginState.onPause();
            return;
        }
        // Hides the keyboard and closes the history popup so neither stays over another screen.
        SignUtil.hideSoftInput(this, accountEdit);

        // 关闭历史帐号弹窗
        if (historyPopup != null) {
            historyPopup.dismiss();
        }
    }

    /** 加载登录历史 */
    private void loadLoginHistory() {
        loginHistory = LoginHistoryManager.getInstance().getHistory();
    }

    /** 创建弹窗 */
    private void createHistoryPopup() {
        // Builds the popup once, bound to the shared history list and to loginHandler for row
        // actions.
        View v = getLayoutInflater().inflate(
                R.layout.login_history_popupwindow, null);

        ListView listView = (ListView) v
                .findViewById(R.id.login_history_popwindow_listView);

        historyAdapter = new LoginHistoryAdapter(loginHistory, loginHandler);

        listView.setAdapter(historyAdapter);

        historyPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        historyPopup.setTouchable(true);
        historyPopup.setOutsideTouchable(true);
        // Keeping the popup non-focusable leaves input focus in the account field.
        historyPopup.setFocusable(false);
        historyPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        // Any dismissal, by row choice, outside touch or onPause, arms ignorePullDown and restores
        // the down-arrow icon.
        historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ignorePullDown = true;
                setDropDownState(false);
            }
        });

        historyPopup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch closes the popup and is consumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismissHistoryPopup();
                    return true;
                }
                return false;
            }
        });

    }

    /** 显示历史帐号弹窗 */
    private void showHistoryPopup() {
        // The popup is built on first use. It opens 10dp below the account field.
        if (historyPopup == null) {
            createHistoryPopup();
        }

        if (historyPopup != null) {
            historyPopup.showAsDropDown(accountEdit, 0, SignUtil.dip2px(getApplicationContext(), 10.0F));
        }
    }

    /** 隐藏历史帐号弹窗 */
    private void dismissHistoryPopup() {
        if (historyPopup != null) {
            historyPopup.dismiss();
        }
    }

    private void initViews(boolean isRegisterUser) {

        accountLayout = findViewById(R.id.layout_account);
        passwordLayout = findViewById(R.id.layout_pwd);
        accountPointView = (TextView) findViewById(R.id.account_point);
        passwordPointView = (TextView) findViewById(R.id.pwd_point);

        // 注册按钮
        accountRegisterText = (TextView) findViewById(R.id.account_login_register);
        // 忘记密码按钮
        titleRightText = (TextView) findViewById(R.id.login_title_right_text);

        // 帐号输入框
        accountEdit = (EditText) findViewById(R.id.edit_account);
        // 密码输入框
        passwordEdit = (EditText) findViewById(R.id.edit_password);

        // 完成按钮
        completeButton = (TextView) findViewById(R.id.complete_ok);

        // 显示密码按钮
        visibleToggle = (ImageView) findViewById(R.id.img_visible);

        // 帐号输入框右边的下拉键
        pullDownButton = (ImageView) findViewById(R.id.img_pullDown);

        // The register link shows for guests, or when a starter asked for it. For example,
        // startNormal passes false, so a logged-in non-guest sees no link, while
        // startNormalForResult passes true and shows it.
        Boolean isGuest = UserInfoManager.isGuest(UserInfoManager.getUserInfo(getApplicationContext()));

        LogUtil
                .info(TAG,
                        "isGuestUser:" + isGuest + ","
                                + "mLoginType" + "="
                                + (loginType == LoginActivity.LOGIN_TYPE_NORMAL ? ""
                                        : ""));

        if (isGuest || isRegisterUser) {
            accountRegisterText.setVisibility(View.VISIBLE);
            accountRegisterText.setOnClickListener(this);
        } else {
            accountRegisterText.setVisibility(View.GONE);
            PageStatistics.onEvent(
                    "");
        }

        // 绑定事件
        titleRightText.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        visibleToggle.setOnClickListener(this);
        passwordEdit.setOnFocusChangeListener(this);

        pullDownButton.setOnClickListener(this);

        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.login_with_sina).setOnClickListener(this);
        accountEdit.setOnClickListener(this);
        accountEdit.setOnFocusChangeListener(this);

        // The account frame starts highlighted, and the window keeps the keyboard hidden until a
        // field is touched.
        accountLayout.setSelected(true);
        passwordLayout.setSelected(false);

        // 不自动弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * 跳转到登录验证登录页
     */
    public static void startVerify(Activity activity) {

        LogUtil.error(TAG,
                "验证登录页：来自：" + activity.getClass().getSimpleName());
        // Passes -1 as the request code but still shows the login-required toast.
        launch(activity, LOGIN_TYPE_VERIFY, true, -1);
        showLoginRequiredToast();
    }

    public static void startVerifyForResult(Activity activity, int requesstCode) {
        LogUtil.error(TAG,
                "验证登录页：来自：" + activity.getClass().getSimpleName() + ", requestCode="
                + requesstCode);
        launch(activity, LOGIN_TYPE_VERIFY, true, requesstCode);
        showLoginRequiredToast();

    }

    /** 选择了历史账号选项 */
    private void selectHistoryItem(LoginHistoryItem item) {
        // Fills the account field and puts the cursor at its end. The popup is dismissed before
        // the icon reset.
        String account = item.getAccount();
        dismissHistoryPopup();
        accountEdit.setText(account);
        accountEdit.setSelection(account.length());
        setDropDownState(false);
    }

    /** 下拉按钮 设置是否显示历史帐号下拉框 */
    private void setDropDownState(boolean isShowing) {
        // Only true opens the popup. False changes just the icon, so closing the popup is left to
        // dismissHistoryPopup.
        if (isShowing) {
            pullDownButton.setImageResource(R.drawable.login_account_up);
            showHistoryPopup();
        } else {
            pullDownButton
                    .setImageResource(R.drawable.login_account_drop_down);
        }
    }

    /** 验证密码格式 */
    private boolean validatePassword(String password) {
        // Accepts 6 to 16 characters after trimming. For example, "12345" (5) is too short and a
        // 17-character password is too long. Both show a hint and block the request.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password.trim())) {
            showHint(passwordPointView, getString(R.string.account_login_account_password_empty), true);
            return false;
        }
        // 长度为6-16
        if (password.trim().length() < 6) {
            showHint(passwordPointView, getString(R.string.password_too_short),true);
            return false;
        }
        if (password.trim().length() > 16) {
            showHint(passwordPointView, getString(R.string.password_too_long), true);
            return false;
        }
        passwordPointView.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Uses the application context, so any caller can show it without an activity.
     */
    public static void showLoginRequiredToast() {
        ToastUtil.show(NorvezaApplication.getAppContext().getResources().getString(R.string.account_need_login));
    }



    /**
     * Sends no login type and expects no result. Its action takes effect through onNewIntent on an
     * existing instance.
     */
    public static void startMyAccount(Activity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_ACTION, ACTION_MY_ACCOUNT);
        ActivityNavigator.getInstance().startActivity(intent, context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a hosted state needs forwarding. The classic form has nothing to resume.
        if (loginState != null) {
            loginState.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the hosted state receive results of screens it started.
        if (loginState != null) {
            loginState.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Back to the login screen, closing the screens above it (after a registration). */
    public static void backToLogin(Activity activity) {
        // CLEAR_TOP with SINGLE_TOP delivers the intent to the existing instance through
        // onNewIntent. It carries no action, so onNewIntent does nothing with it.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * The methods from here to hideLoadingView are the activity-side calls a hosted login state
     * uses. The dialog ones all map onto showLoadingDialog and dismissLoadingDialog.
     */
    public String getThirdLoginType() {
        return getIntent().getStringExtra(EXTRA_THIRD_LOGIN_TYPE);
    }

    public int getLoginSource() {
        return loginType;
    }

    public boolean isReturnForResult() {
        // Non-null only when this screen was started for a result.
        return getCallingActivity() != null;
    }

    public OnLoginResultListener getLoginResultListener() {
        return AccountManager.getInstance().getLoginResultListener();
    }

    public void showLoginDialog() {
        showLoadingDialog();
    }

    public void showThirdLoginDialog() {
        showLoadingDialog();
    }

    public void dismissLoginDialog() {
        dismissLoadingDialog();
    }

    public void setLoginDialogCancelable(boolean cancelable) {
        // Creating the dialog here lets the setting hold on the next show, since showLoadingDialog
        // reuses an existing dialog. After a dismissal nulls it, the next show is non-dismissible
        // again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setDismissible(cancelable);
    }

    public void showLoadingView() {
        showLoadingDialog();
    }

    public void hideLoadingView() {
        dismissLoadingDialog();
    }

    /**
     * 带请求码的验证登录入口
     */
    public static void startVerifyWithCode(Activity context, int requestCode) {
        LogUtil.error(TAG,
                "验证登录页：来自：" + context.getClass().getSimpleName()
                + ", requestCode=" + requestCode);
        launch(context, LOGIN_TYPE_VERIFY, true, requestCode);
        showLoginRequiredToast();
    }



    /** 密码显示和隐藏 */
    private void togglePasswordVisible(){

        // Flips between plain and masked text and swaps the eye icon. The cursor is moved to the
        // end so typing continues after the last character.
        if (passwordHidden) {
            passwordHidden = false;
            visibleToggle.setImageResource(R.drawable.password_visible);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                passwordEdit.setSelection(passwordEdit.getText().toString()
                        .length());
            }
        } else {
            passwordHidden = true;
            visibleToggle.setImageResource(R.drawable.password_invisible);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                passwordEdit.setSelection(passwordEdit.getText().toString()
                        .length());
            }
        }

    }

    /** 显示加载进度框 */
    final void showLoadingDialog() {

        // Reuses an existing dialog, so repeated calls show one dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setDismissible(false);
        }

        loadingDialog.showMessage("登录中，请稍候...");

    }

    /** 关闭加载进度框 */
    final void dismissLoadingDialog() {
        // The close is posted rather than run inline, so it follows work already queued on the
        // application handler, such as the posted success step. Nulling the field makes the next
        // show build a fresh dialog.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.close();
                    loadingDialog = null;
                }
            }
        };

        NorvezaApplication.getHandler().post(runnable);
    }

    /** 开始新浪登录 */
    private void startSinaLogin() {
        // The outcome arrives in loginCallback, not in onResult.
        LoginHelper.login(this, false, loginCallback);
    }

    /** 发送关闭书籍内容页Broadcast */
    final void sendFinishBookBroadcast() {
        // Broadcast with the "finish_book_content_activity" action.
        Intent intent = new Intent("finish_book_content_activity");
        sendBroadcast(intent);
    }

    /** 登录历史Handler */
    public static class LoginHandler extends Handler {

        WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        /** 删除某个账号 */
        public static final int MSG_REMOVE_HISTORY = 100;
        /** 选择了某个账号 */
        public static final int MSG_SELECT_HISTORY = 200;

        @Override
        public void handleMessage(Message msg) {

            if (activityRef != null && activityRef.get() != null
                    && !activityRef.get().isFinishing()) {
                switch (msg.what) {
                case MSG_REMOVE_HISTORY:
                    LoginHistoryItem item = (LoginHistoryItem) msg.obj;
                    activityRef.get().removeHistoryItem(item);
                    break;
                case MSG_SELECT_HISTORY:
                    LoginHistoryItem selectedItem = (LoginHistoryItem) msg.obj;
                    activityRef.get().selectHistoryItem(selectedItem);
                    break;
                default:
                    break;
                }

            }
        }

    }

    /**
     * Receives the Sina login outcome. Each method checks that the activity is still alive first.
     */
    public static class LoginCallback implements
            LoginCallbackListener {

        WeakReference<LoginActivity> activityRef;
        public LoginCallback(LoginActivity activity){
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        /** 确认activity是否仍可用 */
        final boolean isActivityAlive() {
            return activityRef != null && activityRef.get() != null
                    && !activityRef.get().isFinishing();
        }

        @Override
        public void onLoginFailed() {
            // A failure closes the progress dialog and shows a toast.
            if (isActivityAlive()) {
                activityRef.get().dismissLoadingDialog();
                activityRef.get().showToast("");
            }
        }

        @Override
        public void onTokenReceived(String token, String tokenSecret) {
        }

        @Override
        public void onSessionReceived(final String newSiteSession) {
            // A session equal to UserInfo.TAG_ILLEGAL_SESSION is treated as no success, so no
            // toast is shown. The success toast is posted to the application handler.
            if (isActivityAlive()) {
                NorvezaApplication.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (!newSiteSession
                                .equals(UserInfo.TAG_ILLEGAL_SESSION)) {
                            ToastUtil.show(NorvezaApplication.getAppContext()
                                    .getString(R.string.sina_login_activity_login_successfully));
                        }
                    }
                });
            }

        }
    }
}
