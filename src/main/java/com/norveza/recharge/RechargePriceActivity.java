/*
 * Shows the recharge price grid for one payment channel, chosen by the "modeId" intent extra, and
 * starts a payment when a price cell is tapped. loadPriceData runs a three-step task chain: it
 * shows cached prices on the UI thread, fetches fresh ones on a worker thread, then renders them.
 * handlePriceResponse fills the grid, tips and top hint from the first card. onItemClick throttles
 * taps and passes the chosen item to startPayment, whose channel call reports back to
 * handlePayResult, which logs in and retries, handles success by recharge type, or shows failure.
 */
package com.norveza.recharge;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.bookshelf.action.BookshelfEnterAction;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.CardPriceData;
import com.norveza.bean.PayCardItem;
import com.norveza.bean.PayItemInfo;
import com.norveza.controller.main.R;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.recharge.service.api.PayServiceHelper;
import com.norveza.payment.recharge.service.api.PayServiceParams;
import com.norveza.payment2.PaymentService;
import com.norveza.payment2.PaymentServiceImpl;
import com.norveza.payment.recharge.view.RechargeTipsView;
import com.norveza.recharge.report.ReportManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class RechargePriceActivity extends RechargeBaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "RechargePriceActivity";

    /**
     * Holds the running price-loading chain; each loadPriceData call replaces it, and the chain's
     * last step sets it back to null once results are handled.
     */
    private TaskManager mTaskManager;

    /**
     * Created in init and used only by the worker-thread step of loadPriceData to perform the
     * blocking price request.
     */
    private PaymentService mPresenter;

    private PriceAdapter priceAdapter;

    /**
     * Channel selector from the launching intent: "4" picks the WeChat title and payByWeixin, "1"
     * Alipay, "8" QQ wallet; with any other value the title is left unchanged and startPayment
     * starts nothing. Together with mUserId it also keys the price cache.
     */
    private String modeId;

    private TextView topHintView;

    private RechargeTipsView tipsView;

    /**
     * Extra name under which monthlyMode is put on result intents sent back to the caller.
     */
    private static final String KEY_IS_MONTHLY = "isMonthly";

    /**
     * When true, payment params carry pay type "3", and a successful type-2 recharge finishes this
     * screen at once instead of staying open.
     */
    private boolean monthlyMode;

    /**
     * Read in init and refreshed after a successful login, so a retried payment and later cache
     * keys use the new account.
     */
    private String mUserId;

    /**
     * Taken from the launching intent and only passed on, in result intents or when this activity
     * is relaunched after success.
     */
    private PaymentInfo paymentInfo;

    /**
     * Created lazily on the first payment and reused for later ones.
     */
    private PayServiceHelper rechargeService;

    /**
     * Time of the last accepted grid tap; zero means no tap has been accepted yet, so the first
     * tap is never throttled.
     */
    private long lastClickTime = 0;

    private static final long CLICK_INTERVAL_MS = 1000l;

    /**
     * Callbacks handed to every pay call so the pay helper can fetch the current user id, clear
     * the bookshelf enter action and forward status maps to ReportManager.
     */
    private CallExternalListenerImpl mCallExternalListenerImpl = new CallExternalListenerImpl() {
        @Override
        public void getUserMessage(UserSessionAdapter userSessionAdapter) {
            // Reads the id at callback time rather than using mUserId, so it reflects whoever is
            // logged in when the helper asks.
            String uId = AccountUtils.getUserId();
            userSessionAdapter.setUserId(uId);
        }

        @Override
        public void clearEnterActionId() {
            BookshelfEnterAction.clearEnterActionId();
        }

        @Override
        public void recordStatus(HashMap<String, String> hashMap, int i) {
            ReportManager.report(hashMap, i);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_alipay);
        // Runs after setContentView because init looks up the grid, hint and tips views in that
        // layout.
        init();
    }

    private void init() {
        // With a null intent nothing is set up and no prices are loaded, leaving the layout empty.
        if (getIntent() != null) {
            modeId = getIntent().getStringExtra("modeId");
            monthlyMode = getIntent().getBooleanExtra("IS_MONTHLY", false);
            paymentInfo = (PaymentInfo) getIntent().getSerializableExtra("paymentInfo");

            if (TextUtils.equals("4", modeId)) {
                setActionBarTitle(getString(R.string.weixin_pay_title));
            } else if (TextUtils.equals("1", modeId)) {
                setActionBarTitle(getString(R.string.payalipay_title));
            } else if (TextUtils.equals("8", modeId)) {
                setActionBarTitle(getString(R.string.qq_pay_title));
            }

            mPresenter = new PaymentServiceImpl(this);

            priceAdapter = new PriceAdapter(this);
            tipsView = (RechargeTipsView) findViewById(R.id.tips_view);
            topHintView = (TextView) findViewById(R.id.hint_top);


            WrapContentGridView gridView = (WrapContentGridView) findViewById(R.id.gridview_pay_money);
            // A transparent selector hides the grid's default press highlight; the adapter shows
            // the choice itself through setSelectedPosition.
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

            gridView.setAdapter(priceAdapter);
            gridView.setOnItemClickListener(this);
            // The user id must be set before loadPriceData, because both the cache lookup and the
            // request are keyed on it.
            mUserId = AccountUtils.getUserId();
            loadPriceData();
        }


    }

    private void loadPriceData() {
        mTaskManager = new TaskManager(CommonUtils.buildTaskName("load_recharge_price_data"));
        mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                // Cached response for this user and mode, or null when nothing is stored.
                NetResponse<CardPriceData> response = RechargeCache.getRechargePrices(mUserId, modeId);
                if (response != null) {
                    // Passing fromCache as true keeps the cached copy from being saved again with
                    // a new timestamp and suppresses the error view when its body is empty.
                    handlePriceResponse(response, true);
                    // a cached result that is still fresh needs no network request
                    if (!RechargeCache.isRechargeTimeExpired(mUserId, modeId)) {
                        getTaskManager().cancel();
                    }
                } else {
                    // The loading view appears only when nothing is cached; with a cache the old
                    // prices stay visible while the refresh runs.
                    showLoadingView();
                }
                return data;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                // Blocking request on the worker thread; the response travels to the next UI step
                // as the first element of the TaskData results.
                NetResponse<CardPriceData> response = mPresenter.requestPriceData(mUserId, modeId);
                data.setResults(new Object[]{response});
                return data;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData data) {

                // Called whether or not the loading view was shown, e.g. when cached prices were
                // displayed and only a refresh ran.
                dismissLoadingView();
                mTaskManager = null;
                Object[] objects = data.getResults();
                // A missing or null response leaves whatever is on screen unchanged and shows no
                // error.
                if (objects != null && objects.length > 0) {
                    NetResponse<CardPriceData> response = (NetResponse<CardPriceData>) data
                            .getResults()[0];
                    if (response != null) {
                        handlePriceResponse(response, false);
                    }
                }
                return data;
            }
        }).execute();
    }

    /**
     * Routes a price response: HTTP 200 with a body fills the views; 200 without a body shows the
     * error view only for network results; code 10005 opens RechargeFailedActivity; any other code
     * shows the error view, even when the response came from the cache.
     */
    private void handlePriceResponse(NetResponse<CardPriceData> response, boolean fromCache) {

        final int httpCode = response.getCode();
        if (HttpURLConnection.HTTP_OK == httpCode) {

            CardPriceData gridData = response.getResult();
            if (gridData != null) {

                // Only network results are stored, together with the current time that
                // isRechargeTimeExpired later checks, so a fresh save makes the next load skip the
                // network.
                if (!fromCache) {
                    RechargeCache.saveRechargePrice(mUserId, modeId, gridData.getOriginalString());
                    RechargeCache.saveRechargeRecordTime(mUserId, modeId, System.currentTimeMillis());
                }

                //初始化数据
                List<PayCardItem> cardItems = gridData.getCardList();
                if (cardItems != null && !cardItems.isEmpty()) {

                    // Only the first card is used; any further cards in the list are ignored.
                    PayCardItem item = cardItems.get(0);
                    List<PayItemInfo> priceItems = item.getPriceItems();
                    List<String> tips = item.getTips();
                    if (tips != null && !tips.isEmpty()) {
                        tipsView.setVisibility(View.VISIBLE);
                        tipsView.setDividerVisible(false);
                        tipsView.setData(tips);
                    } else {
                        tipsView.setVisibility(View.GONE);
                    }
                    List<String> topHints = item.getTopHints();
                    if (topHints != null && !topHints.isEmpty()) {
                        // Only the first hint is shown; when the list is empty the view keeps its
                        // earlier text.
                        topHintView.setText(topHints.get(0));
                    }

                    // An empty price list leaves the adapter's previous items in place, so cached
                    // cells stay visible after an empty network refresh.
                    if (priceItems != null && !priceItems.isEmpty()) {
                        priceAdapter.setData(priceItems);
                        priceAdapter.refreshViews();
                    }
                }

            } else {
                if (!fromCache) {
                    showNetErrorView();
                }
            }
        } else if (10005 == httpCode) {
            ActivityNavigator.open(RechargePriceActivity.this, new Intent(RechargePriceActivity.this, RechargeFailedActivity.class));
        } else {
            showNetErrorView();
        }
    }

    /**
     * Builds the pay parameters and dispatches by modeId to the matching pay call. Each callback
     * captures item so handlePayResult can report its amount and, after a login, retry the same
     * item.
     */
    private void startPayment(final PayItemInfo item) {
        PayServiceParams paramsService = new PayServiceParams();
        paramsService.setUid(mUserId);
        // The amount parameter is filled from the item's id, not from getAmount, which is used
        // only for statistics.
        paramsService.setAmount(String.valueOf(item.getItemId()));
        if (monthlyMode) {
            paramsService.setPayType("3");
        }

        if (rechargeService == null) {
            rechargeService = new PayServiceHelper(RechargePriceActivity.this);
        }
        if (TextUtils.equals("4", modeId)) {
            rechargeService.payByWeixin(paramsService, new PayCallback() {

                @Override
                public void onPayFinished(PayResult payResult) {
                    handlePayResult(payResult, item);
                }
            }, mCallExternalListenerImpl);
        } else if (TextUtils.equals("1", modeId)) {
            rechargeService.payByAlipay(paramsService, new PayCallback() {

                @Override
                public void onPayFinished(PayResult payResult) {
                    handlePayResult(payResult, item);
                }
            }, mCallExternalListenerImpl);
        } else if (TextUtils.equals("8", modeId)) {
            rechargeService.payByQQWallet(paramsService, new PayCallback() {
                @Override
                public void onPayFinished(PayResult payResult) {
                    handlePayResult(payResult, item);
                }
            }, mCallExternalListenerImpl);

        }


    }

    private boolean isWxMode(String modeId) {
        return TextUtils.equals("4", modeId);
    }

    /**
     * Logs "y_<amount>" under the channel's event group for the preset amounts 5, 10, 20, 30, 50,
     * 100, 200 and 500; any other amount logs nothing. Example: amount 50 with mode "4" makes
     * isWxMode true and sends ("PayWxActivity", "y_50").
     */
    private void reportAmountStat(int amount, String modeId) {
        switch (amount) {
            case 500:
                if (isWxMode(modeId)) {
                    StatisticsAgent.onEvent("PayWxActivity", "y_500");
                } else if (TextUtils.equals("8", this.modeId)) {
                    StatisticsAgent.onEvent("PayQQActivity", "y_500");
                } else {
                    StatisticsAgent.onEvent("PayAliActivity", "y_500");
                }
                break;
            case 200:
                if (isWxMode(modeId)) {
                    StatisticsAgent.onEvent("PayWxActivity", "y_200");
                } else if (TextUtils.equals("8", this.modeId)) {
                    StatisticsAgent.onEvent("PayQQActivity", "y_200");
                } else {
                    StatisticsAgent.onEvent("PayAliActivity", "y_200");
                }
                break;
            case 100:
                if (isWxMode(modeId)) {
                    StatisticsAgent.onEvent("PayWxActivity", "y_100");
                } else if (TextUtils.equals("8", this.modeId)) {
                    StatisticsAgent.onEvent("PayQQActivity", "y_100");
                } else {
                    StatisticsAgent.onEvent("PayAliActivity", "y_100");
                }
                break;
            case 50:
                if (isWxMode(modeId)) {
                    StatisticsAgent.onEvent("PayWxActivity", "y_50");
                } else if (TextUtils.equals("8", this.modeId)) {
                    StatisticsAgent.onEvent("PayQQActivity", "y_50");
                } else {
                    StatisticsAgent.onEvent("PayAliActivity", "y_50");
                }
                break;
            case 30:
                if (isWxMode(modeId)) {
                    StatisticsAgent.onEvent("PayWxActivity", "y_30");
                } else if (TextUtils.equals("8", this.modeId)) {
                    StatisticsAgent.onEvent("PayQQActivity", "y_30");
                } else {
                    StatisticsAgent.onEvent("PayAliActivity", "y_30");
                }
                break;
            case 20:
                if (isWxMode(modeId)) {
                    StatisticsAgent.onEvent("PayWxActivity", "y_20");
                } else if (TextUtils.equals("8", this.modeId)) {
                    StatisticsAgent.onEvent("PayQQActivity", "y_20");
                } else {
                    StatisticsAgent.onEvent("PayAliActivity", "y_20");
                }
                break;
            case 10:
                if (isWxMode(modeId)) {
                    StatisticsAgent.onEvent("PayWxActivity", "y_10");
                } else if (TextUtils.equals("8", this.modeId)) {
                    StatisticsAgent.onEvent("PayQQActivity", "y_10");
                } else {
                    StatisticsAgent.onEvent("PayAliActivity", "y_10");
                }
                break;
            case 5:
                if (isWxMode(modeId)) {
                    StatisticsAgent.onEvent("PayWxActivity", "y_5");
                } else if (TextUtils.equals("8", this.modeId)) {
                    StatisticsAgent.onEvent("PayQQActivity", "y_5");
                } else {
                    StatisticsAgent.onEvent("PayAliActivity", "y_5");
                }
                break;
        }
    }

    /**
     * Branches on the result's error code: 4 starts a login and repeats the payment, 0 handles
     * success, -1 reports failure and opens the failure screen, and any other code notifies
     * failure and shows the message. A null result is ignored.
     */
    private void handlePayResult(PayResult payResult, PayItemInfo payItemInfo) {
        if (payResult != null) {
            if (payResult.getErrorCode() == 4) {
                //未登录，登录提示
                ToastUtils.showToast(getString(R.string.reward_login_fail));

                // Login is requested with input source 201; only result code 0 refreshes the user
                // id and calls startPayment again with the same item, so a failed or cancelled
                // login ends the flow.
                LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                        .setInputSource(201).build();
                AccountManager.getInstance().login(RechargePriceActivity.this, loginParams, new OnLoginResultListener() {
                    @Override
                    public void onResult(int resultCode) {
                        if (resultCode == 0) {
                            mUserId = AccountUtils.getUserId();
                            startPayment(payItemInfo);
                        }
                    }
                }, -1);

            } else if (payResult.getErrorCode() == 0) {

                // The recharge type from RechargeManager decides what success does: 2 returns a
                // result, 4 shows a toast, 6 posts "reward_show" on the EventBus, and any other
                // type relaunches this activity with the payment info.
                int type = RechargeManager.getInstance().getRechargeType();
                if (2 == type) {
                    // The launching intent is reused as result data so its original extras go back
                    // to the caller along with paymentInfo.
                    Intent intent = getIntent();
                    if (intent == null) {
                        intent = new Intent();
                    }
                    intent.putExtra("paymentInfo", paymentInfo);
                    // In monthly mode the screen closes right away; otherwise it stays open after
                    // setting the result and calls notifyRechargeSuccess.
                    if (monthlyMode) {
                        intent.putExtra(KEY_IS_MONTHLY, monthlyMode);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        setResult(RESULT_OK, intent);
                        notifyRechargeSuccess();
                    }
                } else if (4 == type) {
                    ToastUtils.showToast(getResources().getString(R.string.recharge_success));
                } else if (6 == type) {
                    EventBus.post("reward_show");
                } else {
                    startActivityWithPaymentInfo(RechargePriceActivity.class);
                }
                // 统计
                if (isWxMode(modeId)) {
                    // After the type-specific handling, the amount event and the channel's success
                    // event are logged for every successful payment.
                    reportAmountStat(payItemInfo.getAmount(), "4");
                    StatisticsAgent.onEvent("PayWxActivity", "re_wx_s");
                } else if (TextUtils.equals("8", this.modeId)) {
                    reportAmountStat(payItemInfo.getAmount(), "8");
                    StatisticsAgent.onEvent("PayQQActivity", "re_qq_s");
                } else {
                    reportAmountStat(payItemInfo.getAmount(), "1");
                    StatisticsAgent.onEvent("PayAliActivity", "re_ali_s");
                }

            } else if (payResult.getErrorCode() == -1) {
                // 统计充值失败
                if (isWxMode(modeId)) {
                    reportAmountStat(payItemInfo.getAmount(), "4");
                    StatisticsAgent.onEvent("PayWxActivity", "re_wx_f");
                } else if (TextUtils.equals("8", this.modeId)) {
                    reportAmountStat(payItemInfo.getAmount(), "8");
                    StatisticsAgent.onEvent("PayQQActivity", "re_qq_f");
                } else {
                    reportAmountStat(payItemInfo.getAmount(), "1");
                    StatisticsAgent.onEvent("PayAliActivity", "re_ali_f");
                }
                // Failure is reported to the base class before RechargeFailedActivity is opened.
                notifyRechargeFailed();
                ActivityNavigator.open(RechargePriceActivity.this, new Intent(this, RechargeFailedActivity.class));
            } else {
                notifyRechargeFailed();
                String msg=payResult.getErrorMsg();
                // An empty or null error message shows nothing, so the failure is then signalled
                // only through notifyRechargeFailed.
                if(!TextUtils.isEmpty(msg)){
                    showMsg(msg);
                }
                // For code 2 the event goes to the WeChat group in mode "4" and to the Alipay
                // group for every other mode.
                if(payResult.getErrorCode()==2){
                    if (isWxMode(modeId)) {
                        StatisticsAgent.onEvent("PayWxActivity", "re_wx_c");
                    } else {
                        StatisticsAgent.onEvent("PayAliActivity", "re_ali_c");
                    }
                }

            }
        }
    }

    /**
     * Opens the given activity with paymentInfo attached and FLAG_ACTIVITY_CLEAR_TOP, so instances
     * above an existing one are cleared from the task.
     */
    private void startActivityWithPaymentInfo(Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("paymentInfo", paymentInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityNavigator.open(RechargePriceActivity.this, intent);
    }

    @Override
    protected void onRetryClicked(View v) {
        super.onRetryClicked(v);
        // Reloads the prices through the same cache-then-network chain and hides the error view.
        loadPriceData();
        dismissNetErrorView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Throttle example: with a tap accepted at 1000 ms, a tap at 1600 ms is dropped (600 <
        // 1000), and one at 2100 ms is accepted. Dropped taps do not move lastClickTime.
        if (lastClickTime != 0 && (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL_MS)) {
            // 过滤快速点击
            return;
        }
        lastClickTime = System.currentTimeMillis();

        // Without a connection the tap is refused before any selection change, but it still counts
        // toward the throttle because lastClickTime was already updated.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showMsg(getString(R.string.net_error_text));
            return;
        }
        LogUtils.debug(TAG, "position = " + position);
        // The grid position indexes the adapter's data list directly, so the grid must show
        // exactly that list in order.
        final PayItemInfo item = (PayItemInfo) priceAdapter.getData().get(position);
        priceAdapter.setSelectedPosition(position);

        startPayment(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {

            // Both branches finish with the new intent as result data: "isOtherPayMode" returns
            // result code 60 to the caller, and any other intent returns RESULT_OK with the
            // monthly flag. A null intent leaves the screen open.
            if (intent.getBooleanExtra("isOtherPayMode", false)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setResult(60, intent);
                finish();
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(KEY_IS_MONTHLY, monthlyMode);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
