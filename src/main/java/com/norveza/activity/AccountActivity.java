/*
 * Account page. It first draws the profile saved on the device, then asks the server through an
 * account controller to check whether the user is still logged in. The controller's results arrive
 * through the ResultListener methods, in order: onRequestStart, onResult and onRequestEnd.
 * onResult stores the check result in checkResult and queues a message on uiHandler. onRequestEnd
 * reads the status codes in that result and either queues msgPassed or sends the user to the login
 * page. The static refreshOnResume flag lets other pages ask every instance to check the user
 * again the next time it is resumed.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norveza.account.bean.UserCheckResult;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.activity.viewport.ServerChooseDialog;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.MessageBus;
import com.norveza.common.RedDotManager;
import com.norveza.common.RetryManager;
import com.norveza.common.utils.ActivityMessenger;
import com.norveza.common.utils.LogUtil;
import com.norveza.controller.AccountController;
import com.norveza.controller.ControllerFactory;
import com.norveza.controllerpad.R;
import com.norveza.database.dao.model.RedDotInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.interfaces.ResultListener;
import com.norveza.statistics.PageStatistics;

public class AccountActivity extends ActivityBase implements OnClickListener,
        ResultListener {

    private final String logTag = "AccountActivity";
    /**
     * Looked up once in onCreate after setContentView. updateClickPermissions uses it without a
     * null check, so it must be set before any code path reaches that method.
     */
    private TextView cancelAutoBuyView = null;
    /**
     * The four codes 0 to 3 are queued on uiHandler to mark progress: load, result accepted, check
     * passed, check failed.
     */
    private final int msgLoad = 0;
    private final int msgAccepted = 1;
    private final int msgPassed = 2;
    private final int msgFailed = 3;
    /**
     * Static, so it is shared by every instance. requestRefreshOnResume sets it, and only onResult
     * clears it, once it gets a non-null check result.
     */
    private static boolean refreshOnResume;
    private AccountController controller;
    /**
     * Latest server check result, written by onResult and read by onRequestEnd and
     * onUserStatePassed. A null value means the request brought nothing back.
     */
    private UserCheckResult checkResult;
    @SuppressWarnings("deprecation")
    CommonTitle titleBar;

    /**
     * @param level 安全等级
     * @return 等级为2时返回中等安全的提示，其余为空
     */
    private String getSecurityLevelHtml(int level) {
        // Level 1 and any level other than 2 both give an empty string, so the security label is
        // shown blank.
        if (level == 1) {
            return "";
        } else if (level == 2) {
            return "账户安全级别：<font color=#ffa01b>中</font>";
        } else {
            return "";
        }
    }

    public static void start(Activity activity, boolean withComplete) {
        // 未登录，跳转到登录页面
        if (UserInfoManager.isLoggedOut(UserInfoManager.getUserInfo(activity))) {
            LoginActivity.startNormalForResult(activity, -1);
            return;
        }
        Intent intent = new Intent(activity, AccountActivity.class);
        if (withComplete) {
            // CLEAR_TOP reuses an AccountActivity already in the task and closes every activity
            // above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        ActivityNavigator.getInstance().startActivity(intent, activity);
    }

    private void setBindingClickListener(View view) {
        // Searches the view passed in, which here is the safety tips layout, so that layout must
        // contain binding_account.
        View viewById = view.findViewById(R.id.binding_account);
        viewById.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageStatistics.onEvent("");
                AccountBindActivity.start(AccountActivity.this);
            }
        });
    }

    /**
     * 更新各个点击效果
     *
     * @param user
     */
    private void updateClickPermissions(UserInfo user) {
        // The user id and state are joined with no separator, so id 12 with state 3 is logged as
        // 123.
        LogUtil.info(logTag, "updateClickPermissions: user="
                + (user == null ? "null" : String.valueOf(user.getUserId()) + user.getUserState()));
        // Guests and logged-out users get null listeners, so the entries do nothing. Everyone else
        // is routed to onClick by view id. A new entry needs a line in both branches and a case in
        // onClick.
        if (UserInfoManager.isGuest(user) || UserInfoManager.isLoggedOut(user)) {
            LogUtil.info(logTag, "updateClickPermissions: 禁止点击");
            findViewById(R.id.account_top_show).setOnClickListener(null); //个人资料
            findViewById(R.id.account_binner_bind).setOnClickListener(null); //绑定入口
            findViewById(R.id.account_binner_pay).setOnClickListener(null); //微充值
            findViewById(R.id.account_binner_buyhistory).setOnClickListener(null); //微购买
            findViewById(R.id.account_binner_payhistory).setOnClickListener(null); //充值记录
            findViewById(R.id.account_recentlyViewed_tv).setOnClickListener(null); //书架
            findViewById(R.id.account_my_favorit_layout).setOnClickListener(null); //收藏
            cancelAutoBuyView.setOnClickListener(null); //微帐号自动买
        } else {
            LogUtil.info(logTag, "updateClickPermissions: 允许点击");
            findViewById(R.id.account_top_show).setOnClickListener(AccountActivity.this); //个人资料
            findViewById(R.id.account_binner_bind).setOnClickListener(AccountActivity.this); //绑定入口
            findViewById(R.id.account_binner_pay).setOnClickListener(AccountActivity.this); //微充值
            findViewById(R.id.account_binner_buyhistory).setOnClickListener(AccountActivity.this); //微购买
            findViewById(R.id.account_binner_payhistory).setOnClickListener(AccountActivity.this); //充值记录
            findViewById(R.id.account_recentlyViewed_tv).setOnClickListener(AccountActivity.this); //书架
            findViewById(R.id.account_my_favorit_layout).setOnClickListener(AccountActivity.this); //收藏
            cancelAutoBuyView.setOnClickListener(AccountActivity.this); //微帐号自动买
        }
    }

    /**
     * For example, "25" becomes <font color=#14be7d>25 </font>书豆, with the space kept inside the
     * colored part.
     */
    private String buildBalanceHtml(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=#14be7d>");
        sb.append(str);
        sb.append(" </font>书豆");
        return sb.toString();
    }

    private void updateUserInfoViews(UserInfo user) {
        // 刷新主体内容
        findViewById(R.id.account_top_scroll).setVisibility(View.VISIBLE);

        // The scroll area is made visible even when user is null. In that case only the click
        // permissions below are updated.
        LogUtil.info(logTag, "");
        // 填充数据
        if (user != null) {
            // 昵称
            TextView account_top_username = (TextView) findViewById(R.id.account_top_username);
            account_top_username.getPaint().setFakeBoldText(true);
            account_top_username.setText(user.getNickName());
            // 性别

            String gender = user.getGender();
            // Calling equals on the literal means a null gender does not throw. Any value other
            // than "2", null included, gets the boy icon.
            if ("2".equals(gender)) {
                ((TextView) findViewById(R.id.account_top_username)).setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.icon_account_gender_girl, 0);
            } else {
                ((TextView) findViewById(R.id.account_top_username)).setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.icon_account_gender_boy, 0);
            }

            // 是否绑定
            TextView accountBindTips = (TextView) findViewById(R.id.account_top_bindtips);
            if (!UserInfoManager.isBound(user)) {
                accountBindTips.setVisibility(View.VISIBLE);
                accountBindTips.setText("您还未绑定过任何账号");
            } else {
                accountBindTips.setVisibility(View.GONE);
            }

            // 是否安全
            int userSecurityLevel = UserInfoManager.getSecurityLevel(user);
            ((TextView) findViewById(R.id.account_binner_bind_safe))
                    .setText(Html.fromHtml(getSecurityLevelHtml(userSecurityLevel)));
            // 余额
            String balance = user.getBalance();
            // 余额为空时显示为0
            if (TextUtils.isEmpty(balance)) {
                // A null or empty balance shows as 0 rather than a blank label.
                balance = "0";
            }
            ((TextView) findViewById(R.id.account_binner_pay_balance))
                    .setText(Html.fromHtml(buildBalanceHtml(balance)));
        }

        // 更新各个点击效果
        updateClickPermissions(user);
    }

    /**
     * Static, so pages that change the profile can call it without holding this activity. The next
     * onResume of any instance then asks the server again.
     */
    public static void requestRefreshOnResume() {
        LogUtil.info("AccountActivity", "callRefreshAccountOnResume");
        refreshOnResume = true;
    }

    /**
     * 更新用户信息
     */
    final void requestUserInfo() {
        // The answer does not come back here. It arrives through onResult and onRequestEnd,
        // because onCreate registered this activity with the controller.
        controller.request(0, "");
    }

    /**
     * 延时跳转到登录页面
     */
    private void postLoginCheckDelayed() {
        // The login page opens 400 ms later on the application handler. Each call posts its own
        // runnable.
        NorvezaApplication.getAppHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginActivity.startNormalForResult(AccountActivity.this, -1);
            }
        }, 400);
    }

    /**
     * 检测登陆状态
     */
    final void checkLoginState() {
        // Returns early when the activity is closing, since the retry callback can run after the
        // user has left.
        if (isFinishing()) {
            return;
        }
        showToast("");
        // 没登陆或者登陆失效
        if (isGuestUser()) {
            // 延时跳到登陆注册界面
            postLoginCheckDelayed();
        } else {
            // 已登陆：修正为最新的用户资料
            UserInfo user = UserInfoManager.getUserInfo(getApplicationContext(), true);
            // 更新各个点击效果
            updateClickPermissions(user);
        }
    }

    private boolean isGuestUser() {
        return UserInfoManager.isGuest(UserInfoManager.getUserInfo(getApplicationContext()));
    }

    /**
     * 更新最新的验证通过的用户资料
     */
    final void onUserStatePassed() {
        // 保存最新验证的用户资料
        UserInfo userInfo = checkResult.getUserInfo();
        UserInfoManager.saveUserInfo(getApplicationContext(), userInfo);
        // 更新主体内容
        updateUserInfoViews(userInfo);
        // Sends the same code 10004 to MainActivity as onActivityResult does after a child page
        // returns RESULT_OK.
        ActivityMessenger.sendMessage(MainActivity.class, 10004);
        LogUtil.info(logTag, "onCheckUserStatePassed: 验证通过：展示最新的用户资料");
    }

    /**
     * Built on the first call to showSafetyTips and reused after that, so the layout is inflated
     * only once.
     */
    ServerChooseDialog safetyTipsDialog = null;

    private void showSafetyTips() {
        if (safetyTipsDialog == null) {
            View safetyView = View.inflate(this, R.layout.account_safety_tips, null);
            safetyTipsDialog = new ServerChooseDialog(this, safetyView);
            setBindingClickListener(safetyView);
            // Clicks on the dialog body go to this activity's onClick and are handled by the
            // view's id.
            safetyView.setOnClickListener(this);
        }
        safetyTipsDialog.show();
    }

    @Override
    public void onRequestStart() {
        // The title bar is wired on every request start, before the guest check, so its buttons
        // work even when the user is sent to login.
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setButtonsClickListener(this);

        UserInfo user = UserInfoManager.getUserInfo(getApplicationContext());
        // Guests are sent to login without a server check. Everyone else first sees the stored
        // profile and then gets a fresh check.
        if (UserInfoManager.isGuest(user)) {
            // 游客：延时跳到登陆注册界面
            postLoginCheckDelayed();
        } else {
            // 优先展示用户资料
            updateUserInfoViews(user);
            LogUtil.info(logTag, "onCreate: 验证前：展示用户资料");
            // 注册消息监听
            MessageBus.getInstance().register("accountactivity_key", new AccountMessageReceiver(this));
            MessageBus.getInstance().send("accountactivity_key", 0);
            View myFavoriteRedView = findViewById(R.id.account_my_favorit_red_point);
            if (myFavoriteRedView != null) {
                // Shows the favourites dot according to RedDotManager. onClick clears the dot when
                // the user opens favourites.
                boolean showRedPoint = RedDotManager.getInstance().isRedDotShown(
                        RedDotInfo.RedDotType.my_favorite_red_dot);
                if (showRedPoint) {
                    myFavoriteRedView.setVisibility(View.VISIBLE);
                } else {
                    myFavoriteRedView.setVisibility(View.GONE);
                }
            }
            requestUserInfo();
        }
    }

    @Override
    public void onResult(int event, Object st) {
        switch (event) {
            case -1: {
                // Event -1 must carry a UserCheckResult, or the cast throws. A non-null result
                // queues msgAccepted and ends any pending refresh on resume; a null result queues
                // msgFailed.
                checkResult = (UserCheckResult) st;
                // 展示最新的用户信息
                if (checkResult != null) {
                    uiHandler.sendEmptyMessage(msgAccepted);
                    refreshOnResume = false;
                } else {
                    uiHandler.sendEmptyMessage(msgFailed);
                }
                LogUtil.info(logTag, String.valueOf(checkResult));
            }
            break;
            default: {
                // Any other event counts as a failure and is only logged.
                uiHandler.sendEmptyMessage(msgFailed);
                LogUtil.info(logTag, "error event=" + event);
                break;
            }
        }
    }

    /**
     * Created when the activity is constructed, with this activity passed in. It receives every
     * message code queued in this class.
     */
    private Handler uiHandler = new AccountHandler(this);

    @Override
    public void onRequestEnd() {
        // 接口返回后处理
        if (checkResult == null || !"200".equals(checkResult.getStatusCode())) {
            // 如果checkResult为null，则认为网络返回错误，不改变登陆状态。
            UserInfo localUser = UserInfoManager.getUserInfo(this);
            if (UserInfoManager.isGuest(localUser)) {
                postLoginCheckDelayed();
            }
            return;
        }
        // For example, grade "2" with author status "202" saves the user info from the server
        // first and then passes. Grade "2" with any status other than 200 to 203 clears the stored
        // user and sends the user to login.
        String userGrade = checkResult.getUserGrade(); // 1：会员，2：准会员
        // A member passes only when loginStatus is "1"; any other value sends the user to login
        // without clearing stored data.
        if ("1".equals(userGrade)) {
            String loginStatus = checkResult.getLoginStatus();
            if ("1".equals(loginStatus)) {
                LogUtil.e(logTag, "会员，验证通过：" + checkResult.getLoginStatus());
                uiHandler.sendEmptyMessage(msgPassed);
            } else {
                LogUtil.e(logTag, "会员，验证失败，需要登录：" + checkResult.getLoginStatus());
                postLoginCheckDelayed();
            }
        } else if ("2".equals(userGrade)) {
            String authorLoginStatus = checkResult.getAuthorLoginStatus();
            if ("200".equals(authorLoginStatus)) {
                LogUtil.e(logTag, "准会员，验证通过"
                        + checkResult.getAuthorLoginStatus());
                uiHandler.sendEmptyMessage(msgPassed);
            } else if ("201".equals(authorLoginStatus)) {
                LogUtil.e(logTag, ""
                        + checkResult.getAuthorLoginStatus());
                uiHandler.sendEmptyMessage(msgPassed);
            } else if ("202".equals(authorLoginStatus)) {
                LogUtil.e(logTag, "准会员验证通过，分配新的userid："
                        + checkResult.getAuthorLoginStatus());
                UserInfoManager.saveUserInfo(getApplicationContext(), checkResult.getUserInfo());
                uiHandler.sendEmptyMessage(msgPassed);
            } else if ("203".equals(authorLoginStatus)) {
                LogUtil.e(logTag, ""
                        + checkResult.getAuthorLoginStatus());
                uiHandler.sendEmptyMessage(msgPassed);
            } else {
                UserInfoManager.clearUserInfo(getApplicationContext());
                postLoginCheckDelayed();
                LogUtil.e(logTag, ""
                        + authorLoginStatus + "");
            }
        } else {
            // Any grade other than "1" or "2", null included, sends the user to login.
            postLoginCheckDelayed();
            LogUtil.e(logTag, "error userGrade grade=" + userGrade);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so RESULT_OK from any page started for a result lands
        // here. That includes login (code -1) and pay (code 0).
        if (resultCode == RESULT_OK) {
            // Reloads the stored user. A logged-in user with no bound account is then shown the
            // safety tips.
            UserInfo user = UserInfoManager.getUserInfo(this, true);
            if (!UserInfoManager.isBound(user) && !UserInfoManager.isGuest(user)) {
                showSafetyTips();
            }
            ActivityMessenger.sendMessage(MainActivity.class, 10004);
        }
    }

    @Override
    public void onClick(View view) {
        // Only views given this activity as their listener get here: the entries in
        // updateClickPermissions, the title bar buttons and the safety tips view.
        switch (view.getId()) {
            case R.id.account_my_favorit_layout:
                // Clears the favourites dot in RedDotManager and hides it here, so it stays hidden
                // when onRequestStart runs again.
                RedDotManager.getInstance().clearRedDot(RedDotInfo.RedDotType.my_favorite_red_dot);
                View redPointView = findViewById(R.id.account_my_favorit_red_point);
                if (redPointView != null) {
                    redPointView.setVisibility(View.GONE);
                }
                Intent myFavoriteIntent = new Intent(this, MyFavoritActivity.class);
                ActivityNavigator.getInstance().startActivity(myFavoriteIntent, this);
                PageStatistics.onEvent(this, "");
                break;

            case R.id.account_top_show:
                Intent intent_changeUsername = new Intent(this,
                        AccountDataModifyActivity.class);
                ActivityNavigator.getInstance().startActivity(intent_changeUsername, this);
                break;
            case R.id.account_binner_bind:
                PageStatistics.onEvent("");
                AccountBindActivity.start(AccountActivity.this);
                break;
            case R.id.account_binner_pay:
                Intent payIntent = new Intent(this, PayActivity.class);
                ActivityNavigator.getInstance().startActivityForResult(payIntent, 0, this);
                PageStatistics.onEvent("");
                break;

            case R.id.account_binner_buyhistory:
                Intent intentHistory = new Intent(this, PurchaseHistoryActivity.class);
                ActivityNavigator.getInstance().startActivity(intentHistory, this);
                PageStatistics.onEvent(this, "");
                break;

            case R.id.account_binner_payhistory:
                Intent intent_recharges = new Intent(this, RechargesActivity.class);
                ActivityNavigator.getInstance().startActivity(intent_recharges, this);
                PageStatistics.onEvent("");
                break;
            case R.id.account_cancel_auto_buy:
                Intent intentCancelBuy = new Intent();
                intentCancelBuy.setClass(this, CancleBuyActivity.class);
                ActivityNavigator.getInstance().startActivity(intentCancelBuy, this);
                PageStatistics.onEvent(this, "");
                break;

            case R.id.title_left:
                ActivityNavigator.getInstance().finishActivity(this);
                break;

            case R.id.retry:
                // RetryManager runs checkLoginState, which re-reads the user state and either
                // sends the user to login or refreshes the click permissions.
                RetryManager.getInstance().retry(this, new Runnable() {

                    @Override
                    public void run() {
                        checkLoginState();
                    }

                });
                break;
            case R.id.title_right:
                PageStatistics.onEvent("");
                Intent intent_setting = new Intent(this, UserSettingActivity.class);
                ActivityNavigator.getInstance().startActivity(intent_setting, this);
                PageStatistics.onEvent(this, "");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Controller type 71 is created before the layout is set. It is registered here, so it
        // exists before any call to requestUserInfo.
        controller = (AccountController) ControllerFactory.getInstance().createController(
                71, this);
        controller.register(this);

        // The layout must be set before the findViewById calls below and in every other method.
        setContentView(R.layout.act_account);

        cancelAutoBuyView = (TextView) findViewById(R.id.account_cancel_auto_buy);

        // Queues msgLoad on uiHandler instead of handling it here, in the middle of onCreate.
        uiHandler.sendEmptyMessage(msgLoad);

        PageStatistics.onEvent("");
    }

    @Override
    protected void onDestroy() {
        // controller is null only when onCreate ended before creating it.
        if (controller != null) {
            controller.release();
        }

        // Runs for guests as well, who never registered a receiver under this key.
        MessageBus.getInstance().unregister("accountactivity_key");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back is consumed and the page is closed through ActivityNavigator. Other keys
                // fall through to the default handling.
                ActivityNavigator.getInstance().finishActivity(this);
                result = true;
                break;
            }
        }

        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 解决由于其它页面修改昵称而展现的问题
        if (refreshOnResume) {
            requestUserInfo();
        }
        // Message 0 is sent on every resume. It has a receiver only when onRequestStart has
        // registered one.
        MessageBus.getInstance().send("accountactivity_key", 0);
    }
}
