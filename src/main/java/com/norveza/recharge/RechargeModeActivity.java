/*
 * Entry screen for recharging. It sets the recharge type to 2, shows the user's balance, and lets
 * RechargeModeView load the payment modes. onCreate calls init to wire the view listeners, then
 * loadBalance to fill the balance through a three-step task chain, then registerLoadingListener to
 * request modes; this activity is the callback that switches the loading and error views. When a
 * mode's payment info is ready, mode "5" opens a web page and other modes go through startRecharge
 * and PayServiceHelper. handleRechargeResult then either retries after a login, reports success,
 * or opens RechargeFailedActivity. Pressing back completes the recharge in RechargeManager.
 */
package com.norveza.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.activity.UserProtocolView;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.FeedBackActivity;
import com.norveza.activity.PayRdoDetailsWebActivity;
import com.norveza.activity.PayRdoWebActivity;
import com.norveza.activity.bookshelf.action.BookshelfEnterAction;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.bean.BalanceInfo;
import com.norveza.bean.BookBuyInfo;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.listener.PaymentFlowAdapter;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.recharge.service.api.PayServiceHelper;
import com.norveza.payment.recharge.service.api.PayServiceParams;
import com.norveza.payment.recharge.view.RechargeModeView;
import com.norveza.payment2.PaymentService;
import com.norveza.payment2.PaymentServiceImpl;
import com.norveza.recharge.report.ReportManager;

import java.util.HashMap;

/**
 * 充值模块入口页面
 */
public class RechargeModeActivity extends RechargeBaseActivity implements RechargeModeView.RechargeCallback {
    private static final String TAG = "RechargeModeActivity";
    private static final String defaultModeId = "0";
    private final static int defaultFlag = 1;
    private PayServiceHelper rechargeService;
    private RechargeModeView rechargeModeView;
    private UserProtocolView protocolView;
    private PaymentService mPresenter;
    private TextView balanceView;
    private ScrollView scrollView;

    /**
     * Started for a result with request code 998. onNewIntent can later hand RESULT_OK back to the
     * caller.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, RechargeModeActivity.class);
        ActivityNavigator.startActivityForResult(context, intent, 998);
        ActivityNavigator.showEnterAnimation();
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionbar) {
        super.onCreateOptionsMenuItems(actionbar);
        // The help item uses id 1, which onOptionsMenuItemSelected matches to open feedback.
        ActionMenuItem helpItem = new ActionMenuItem(this, 1, getString(R.string.payment_dialog_right_top_help_desc));
        helpItem.setAlwaysShow(true);
        actionbar.addMenuItem(helpItem);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        super.onOptionsMenuItemSelected(item);
        if (item.getItemId() == 1) {
            FeedBackActivity.start(RechargeModeActivity.this, getString(R.string.account_help_feedback));
            StatisticsAgent.onEvent("PayActivity", "re_h_cl");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay);
        // The layout's title strip is PayActivity's; this screen has its action bar.
        findViewById(R.id.title).setVisibility(View.GONE);
        setTitle(getString(R.string.pay_title));
        // handleRechargeResult reports success only while the type is still 2.
        // RechargeFailedActivity also treats type 2 as "release the recharge" rather than choosing
        // another screen.
        RechargeManager.getInstance().setRechargeType(2);
        init();
        loadBalance();
        registerLoadingListener();
    }

    /**
     * These are the callbacks handed to the payment code: the current user id, clearing the
     * bookshelf enter action, and status reports forwarded to ReportManager. The same instance
     * goes to RechargeModeView and to every PayServiceHelper call.
     */
    private CallExternalListenerImpl mCallExternalListenerImpl = new CallExternalListenerImpl() {
        @Override
        public void getUserMessage(UserSessionAdapter userSession) {
            userSession.setUserId(AccountUtils.getUserId());
        }

        @Override
        public void clearEnterActionId() {
            BookshelfEnterAction.clearEnterActionId();

        }

        @Override
        public void recordStatus(HashMap<String, String> message, int status) {
            ReportManager.report(message, status);

        }
    };

    private void init() {
        TextView mPaymodeTitle = (TextView) findViewById(R.id.pay_title_tv);
        this.scrollView= (ScrollView) findViewById(R.id.pay_scrollview);
        if(mPaymodeTitle!=null){
            // Gives the title focus inside the scroll view when the title exists. scrollView
            // itself must be set here, because onResume scrolls it.
            this.scrollView.requestChildFocus(mPaymodeTitle, this.scrollView);
        }
        // loadBalance's worker step uses mPresenter, so init has to run before loadBalance.
        mPresenter = new PaymentServiceImpl(this);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        rechargeModeView = (RechargeModeView) findViewById(R.id.paymode_view);
        protocolView= (UserProtocolView) findViewById(R.id.user_protocol);
        protocolView.setTitle(getString(R.string.recharge_by_phone_proxy_text1));
        rechargeModeView.setOnPayModeClickListener(new RechargeModeView.PayModeClickListener() {

            @Override
            public boolean onPayModeClick(BookBuyInfo item) {
                //统计数据
                reportPayModeClick(item);
               // The handler only records the click. The false result goes back to
               // RechargeModeView, which decides what it means.
               return false;
            }
        });

        rechargeModeView.setRechargeListener(new PaymentFlowAdapter() {
            @Override
            public void onPaymentInfoReady(BookBuyInfo item, PaymentInfo paymentInfo) {
                if (item != null) {
                    // For mode "5", the details page is opened only if both fee code and phone are
                    // present; its URL is built from amount, price id, fee code and phone.
                    // Otherwise the generic page is opened. Every other mode goes to
                    // startRecharge.
                    if ("5".equals(item.getModeId())) {
                        if (!TextUtils.isEmpty(item.getFeecode()) && !TextUtils.isEmpty(item.getPhone())) {
                            String url = NorvezaUrls.getRdoDetailsUrl(item.getAmount(), item.getPriceId(), item.getFeecode(), item.getPhone());
                            PayRdoDetailsWebActivity.start(RechargeModeActivity.this, url, item.getModeName(),false, true,paymentInfo);
                        } else {
                            String url = NorvezaUrls.getRdoUrl();
                            PayRdoWebActivity.start(RechargeModeActivity.this, url, item.getModeName(),paymentInfo);
                        }
                    } else {
                        startRecharge(item);
                    }
                }

            }
        });

        rechargeModeView.setCallExternalListener(mCallExternalListenerImpl);
    }


    /**
     * 根据支付方式分别支付
     *
     * @param blockPayItem 支付信息
     */
    private void startRecharge(final BookBuyInfo blockPayItem) {
        // The params carry only the user id and amount. The helper is created once and reused.
        // Only mode ids "4", "1" and "8" start a payment; any other id does nothing here. Each
        // callback keeps the same item so a login retry can repeat it.
        if (blockPayItem != null) {
            PayServiceParams params = new PayServiceParams();
            params.setUid(AccountUtils.getUserId());
            params.setAmount(blockPayItem.getAmount());
            if (null == rechargeService) {
                rechargeService = new PayServiceHelper(RechargeModeActivity.this);
            }
            if (TextUtils.equals("4", blockPayItem.getModeId())) {
                rechargeService.payByWeixin(params, new PayCallback() {

                    @Override
                    public void onPayFinished(PayResult result) {
                        handleRechargeResult(result, blockPayItem);
                    }
                }, mCallExternalListenerImpl);
            }
            else if (TextUtils.equals("1", blockPayItem.getModeId())) {
                rechargeService.payByAlipay(params, new PayCallback() {

                    @Override
                    public void onPayFinished(PayResult result) {
                        handleRechargeResult(result, blockPayItem);
                    }
                }, mCallExternalListenerImpl);
            }
            else if (TextUtils.equals("8", blockPayItem.getModeId())) {
                rechargeService.payByQQWallet(params, new PayCallback() {

                    @Override
                    public void onPayFinished(PayResult result) {
                        handleRechargeResult(result, blockPayItem);
                    }
                }, mCallExternalListenerImpl);
            }
        }
    }

    private void handleRechargeResult(PayResult result,
                                      final BookBuyInfo blockPayItem) {
        if (result != null) {
            // Error code 4 starts a login from source 201. If login returns status 0, the same
            // item is paid again; any other status stops. The return skips the branches below. A
            // null result does nothing.
            if (result.getErrorCode() == 4) {
                LoginParams params = new LoginParams.LoginRequestBuilder().setFrom(201).setNeedCallback(true).build();
                AccountManager.getInstance().login(RechargeModeActivity.this, params, new OnLoginResultListener() {

                    @Override
                    public void onResult(int status) {
                        if (status == 0) {
                            startRecharge(blockPayItem);
                        }
                    }
                }, -1);
                return;
            } else if (result.getErrorCode() == 0) {// 充值成功
                // Success is reported only when the recharge type is 2, which onCreate sets.
                if (2 == RechargeManager
                        .getInstance().getRechargeType()) {
                    notifyRechargeSuccess();
                    StatisticsAgent.onEvent("ReadActivity",
                            "bp_drr_r_s");
                }
            } else if (result.getErrorCode() == -1) {
                // 充值失败
                notifyRechargeFailed();

                Intent intent = new Intent(RechargeModeActivity.this,
                        RechargeFailedActivity.class);
                ActivityNavigator.startActivity(RechargeModeActivity.this, intent);
            } else {
                notifyRechargeFailed();
                // 其他充值信息
                String errStr = result.getErrorMsg();
                if (!TextUtils.isEmpty(errStr)) {
                    ToastUtils.showToast(errStr);
                }
            }
        }

    }

    private void loadBalance() {
        // The user is read once, and all three steps read the same object.
        final UserInfo userInfo = AccountManager.getInstance().getCurrentUser();

        TaskManager loadBalance = new TaskManager(CommonUtils.getTaskName("Request_balance"));
        // Step one runs on the UI thread and shows the stored balance at once, or "0" if it is
        // empty. Step two fetches the balance on a worker thread. Step three, back on the UI
        // thread, replaces the number only when the result code is 200.
        loadBalance.next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                String features = userInfo.getBalance();

                balanceView.setText(TextUtils.isEmpty(features) ? "0" : features);
                return taskData;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                taskData.setResults(new Object[]{mPresenter
                        .getBookDetail(userInfo.getUserId())});

                return taskData;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                NetResponse response = null;
                // The response travels between steps in the results array of taskData, as its
                // first element. A missing or empty array leaves response null, and the balance is
                // not changed.
                Object[] data = taskData.getResults();
                if (data != null && data.length > 0) {
                    response = (NetResponse) data[0];
                }

                if (response != null && 200 == (response.getResultCode())) {
                    BalanceInfo mBookByBid = (BalanceInfo) response
                            .getResult();
                    String ljkbBalance = null;

                    if (mBookByBid != null) {
                        ljkbBalance = String.valueOf(mBookByBid.balance);
                        // The "null" check keeps that text out of Float.parseFloat. A value that
                        // parses to zero is shown as "0"; for example "0.0" becomes "0". A null
                        // body also shows "0".
                        if (!TextUtils.isEmpty(ljkbBalance)
                                && !"null".equals(ljkbBalance)
                                && CommonUtils.isFloatEqual(
                                Float.parseFloat(ljkbBalance),
                                0f)) {
                            ljkbBalance = "0";
                        }
                    }

                    balanceView.setText(TextUtils.isEmpty(ljkbBalance) ? "0" : ljkbBalance);
                }
                return taskData;

            }
        }).execute();
    }

    private void registerLoadingListener() {
        // This activity is the RechargeCallback, so onStarted and onResult drive the loading and
        // error views.
        rechargeModeView.requestPayModes(this);
    }

    @Override
    public void onStarted() {
        // The error view is cleared before the loading view is shown, so a retry never shows both
        // at once.
        dismissNetErrorView();
        showLoadingView();
    }

    @Override
    public void onResult(boolean success) {
        dismissLoadingView();
        // On failure the error view is shown, plus the view's message when it has one. On success,
        // only the loading view is hidden.
        if (!success) {
            showNetErrorView();
            if(!TextUtils.isEmpty(rechargeModeView.getMessage())){
                showMsg(rechargeModeView.getMessage());
            }
        }
    }

    private void reportPayModeClick(final BookBuyInfo item) {
        String id = item.getModeId();
        // Mode ids "1" to "5" each record a separate event key. Any other id records nothing.
        if ("1".equals(id)) {
            StatisticsAgent.onEvent("PayActivity",
                    "rp_b7");

        } else if ("2".equals(id)) {
            StatisticsAgent.onEvent("PayActivity",
                    "rp_b10");
        } else if ("3".equals(id)) {
            StatisticsAgent.onEvent("PayActivity",
                    "rp_b11");
        } else if ("4".equals(id)) {
            StatisticsAgent.onEvent("PayActivity",
                    "rp_b9");
        } else if ("5".equals(id)) {
            StatisticsAgent.onEvent("PayActivity",
                    "rp_b8");
        }
    }

    @Override
    protected void onRetryClicked(View v) {
        // A retry reruns both the balance load and the mode request, like the end of onCreate.
        loadBalance();
        registerLoadingListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // 是否是充值失败，选择其他方式支付进来的
            if (intent.getBooleanExtra("isOtherPayMode", false)) {
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view returns to the top on every resume, not only the first.
        this.scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The recharge is completed after the default back handling, so it runs even though the
        // activity is already finishing.
        RechargeManager.getInstance().completeRecharge();
    }
}
