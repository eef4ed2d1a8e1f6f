/*
 * Runs the gift-reward flow for a book. It loads the gift list (cache first, then network), sends
 * a reward from the user's balance or through a recharge payment dialog, and reacts to each
 * outcome. Work runs on TaskManager chains that alternate worker-thread and UI-thread tasks,
 * passing results along in TaskData. Outcomes reach the host through PresenterListener and the
 * per-request RewardCallback. Failures go through handleRewardFailure, which picks a price-change
 * prompt, a login, a balance refresh or a toast. After release() clears the context and listener,
 * completed sends and recharge results skip all UI and only refresh the stored balance.
 */
package com.norveza.reward.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.bookshelf.action.BookshelfEnterAction;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.BalanceInfo;
import com.norveza.bean.ResultBean;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.buy.BalanceFetcher;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.model.PaymentCalculator;
import com.norveza.payment.recharge.RechargeController;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.recharge.ResponseParser;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.view.PaymentDialog;
import com.norveza.recharge.report.ReportManager;
import com.norveza.reward.RewardCommentDialog2;
import com.norveza.reward.RewardResultView;
import com.norveza.reward.model.GiftList;
import com.norveza.reward.model.GiftResult;
import com.norveza.reward.model.RewardCallback;
import com.norveza.reward.model.RewardRequest;
import com.norveza.reward.task.GiftListTask;
import com.norveza.reward.task.RewardSendTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardGiftPresenter implements Releasable {
    private static final String TAG = CommonUtils.makeLogTag("RewardGiftPresenter");

    /**
     * 未登录
     */
    public static final int CODE_LOGIN_REQUIRED = 401;

    /**
     * 价格调整
     */
    public static final int CODE_PRICE_CHANGED = 402;

    /**
     * 礼物不存在
     */
    public static final int CODE_GIFT_NOT_EXIST = 405;

    /**
     * 余额不足
     */
    public static final int CODE_BALANCE_INSUFFICIENT = 407;

    /**
     * 打赏任务名
     */
    private static final String REWARD_REQ_TASK_NAME = "reward_req";

    /**
     * 礼物列表缓存文件名
     */
    private static final String GIFT_LIST_SP_NAME = "reward_gift_list";

    /**
     * One manager per flow, each created lazily on first use and reused afterwards.
     */
    private TaskManager giftListTaskManager;
    private TaskManager rewardTaskManager;
    private TaskManager balanceTaskManager;

    /**
     * Holds the recharge dialog last shown. It is checked so a second recharge is not started
     * while one is visible, and it is dismissed on success and on most failures.
     */
    private PaymentDialog paymentView;
    /**
     * Set to null by release(); the task and recharge callbacks test it to skip UI once the host
     * is gone.
     */
    private Context mContext;
    /**
     * Null after release(); every call through it is null-checked.
     */
    private PresenterListener presenterListener;

    /**
     * 是否显示打赏结果弹框，当调用该 Presenter 的某些接口时不希望显示时可使用此开关。
     */
    private boolean dialogEnabled = true;

    /**
     * 是否正在刷新余额，防止重复请求
     */
    private boolean refreshingBalance;

    /**
     * Nothing starts here; the task managers and dialogs are created on demand.
     */
    public RewardGiftPresenter(Context context, PresenterListener listener) {
        mContext = context;
        presenterListener = listener;
    }

    /**
     * 加载当前缓存中的礼物列表
     */
    private GiftList loadGiftListCache() {
        // Reads the JSON stored under one fixed key. When nothing is stored, the default is handed
        // to GiftList.fromJson as is, so the result then depends on that parser.
        String json = PreferenceHelper.getString(GIFT_LIST_SP_NAME, "key_gift_list", "");
        return GiftList.fromJson(json);
    }

    /**
     * Overwrites the single cached list; loadGiftList calls it from its worker task after a 200
     * response.
     */
    public void saveGiftListCache(GiftList giftList) {
        PreferenceHelper.putString(GIFT_LIST_SP_NAME, "key_gift_list", GiftList.toJson(giftList));
    }

    /**
     * Only showGiftDialog reads this. When false, a successful reward still saves the balance and
     * notifies the listener, but no result dialog opens and no reward is stored for its buttons.
     */
    public void setDialogEnabled(boolean dialogEnabled) {
        this.dialogEnabled = dialogEnabled;
    }

    /**
     * 加载礼物列表
     *
     * @param bookId 书籍 ID
     */
    public void loadGiftList(final String bookId) {
        if (giftListTaskManager == null) {
            giftListTaskManager = new TaskManager("reward_gift_list");
        }

        // 该任务用来先加载本地缓存（如果存在），然后再发送网络请求获取最新的礼物列表。
        giftListTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                // 加载本地缓存的礼物列表
                data.setData(loadGiftListCache());
                return data;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                if (presenterListener != null) {
                    presenterListener.onGiftListLoaded((GiftList) data.getData());
                }
                return data;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                // 发送网络请求获取最新的礼物列表
                long updateTime = 0;
                // The cached list from the first task is still in TaskData here, because the UI
                // task returned data unchanged.
                GiftList cachedGiftList = (GiftList) data.getData();
                if (cachedGiftList != null && cachedGiftList.getCacheInfo() != null) {
                    try {
                        // The time stays 0 when there is no cache, no cache info, or a value that
                        // is not a number; in the last case the error is only logged.
                        updateTime = Long.valueOf(cachedGiftList.getCacheInfo().getUpdateTime());
                    } catch (NumberFormatException e) {
                        LogUtils.error(TAG, e);
                    }
                }
                GiftListTask task = new GiftListTask(bookId, updateTime);
                NetResponse<GiftList> response = task.request();
                GiftList newGiftList = response.getResult();

                // 错误码若为 200，则更新本地缓存的礼物列表
                if (response.getCode() == 200) {
                    // Any other code leaves the old cache in place, but the response is still
                    // forwarded to the listener.
                    saveGiftListCache(newGiftList);
                }

                // TaskData now carries the whole NetResponse instead of a GiftList, so the next
                // task casts to that.
                data.setData(response);
                return data;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                NetResponse<GiftList> response = (NetResponse<GiftList>) data.getData();
                if (presenterListener != null) {
                    presenterListener.onGiftListResult(response);
                }
                return data;
            }
        }).execute();
    }

    /**
     * 发送打赏请求
     *
     * @param request 参数
     */
    public void sendReward(RewardRequest request, RewardCallback callback) {
        // This is the entry point for the first attempt and for retries after a recharge dialog
        // starts or a price change is confirmed. With no network only a toast is shown; neither
        // the callback nor the listener is told.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(mContext.getString(R.string.net_error_text));
            return;
        }
        // The request's own flag picks the path; retries update it before calling back in here.
        if (request.isBalanceEnough()) {
            sendWithBalance(request, callback);
        } else {
            rechargeAndSend(request, callback);
        }
    }

    /**
     * 充值并发送打赏请求
     *
     * @param request  打赏参数
     * @param callback 结果回调
     */
    private void rechargeAndSend(final RewardRequest request, final RewardCallback callback) {
        if (paymentView != null && paymentView.isShowing()) {
            // 支付弹框已经显示，则不应该继续发送支付或打赏的请求。
            return;
        }

        String price = request.getPrice();
        float priceFloat = NetworkUtils.parseFloat(price);
        // The current balance, 0 and the parsed price go to PaymentCalculator; its PayableResult
        // becomes part of the PaymentInfo the dialog is built from.
        PayableResult payableResult = PaymentCalculator.calculate(request.getBalance(), 0, priceFloat);

        RechargeManager.getInstance().setRechargeType(6);
        PaymentViewData viewData = new PaymentViewData();
        viewData.setIsNeedRefreshBalance(true);
        viewData.setPayModeLimited(true);
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setPrice(price);
        orderInfo.setUserId(AccountManager.getInstance().getCurrentUser().getUserId());
        orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_REWARD);
        // The parser supplies the reward request params for the order and turns the combined order
        // reply into a NetResponse; RechargeResultCallback then receives the result.
        orderInfo.setOrderResultParser(new OrderResultParser(request));
        orderInfo.setRechargeResult(new RechargeResultCallback(request, callback));

        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setPaymentViewData(viewData);
        paymentInfo.setPayableResult(payableResult);
        paymentInfo.setPaymentType(PaymentType.PAYMENT_RECHARGE_TYPE);
        paymentInfo.setOrderInfo(paymentInfo == null ? null : orderInfo);

        // Replacing the field makes dismissPaymentView act on the newest dialog.
        paymentView = new PaymentDialog(mContext, paymentInfo);
        paymentView.setShowCloseIcon(false);
        paymentView.setPaymentListener(new PaymentListener() {
            @Override
            public void onStart() {
                // 关闭支付弹框，按最新余额重新判断余额是否足够，再发送打赏请求。
                dismissPaymentView();

                String balanceStr = AccountManager.getInstance().getCurrentUser().getBalance();
                float balance = NetworkUtils.parseFloat(balanceStr);
                String priceStr = request.getPrice();
                float price = NetworkUtils.parseFloat(priceStr);

                request.setBalance(balance);
                // For example, a saved balance of 3.0 and a price of 5.0 set the flag to false, so
                // sendReward goes to rechargeAndSend again; the dialog was just dismissed, so it
                // can open anew.
                request.setBalanceEnough(balance >= price);

                sendReward(request, callback);
            }
        });

        // 向支付 SDK 提供用户信息、处理登录请求，并在充值成功后保存用户余额等信息。
        paymentView.setCallExternalListenerImpl(new CallExternalListenerImpl() {
            @Override
            public void getUserMessage(UserSessionAdapter userMessageListener) {
                UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
                userMessageListener.setUserId(userInfo.getUserId());
                userMessageListener.setUserName(userInfo.getBalance());
                if (userMessageListener.isLoggedIn()) {
                    // 根据 SDK 返回的状态码调起相应的登录
                    if (201 == userMessageListener.getSuccessCode()) {
                        LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                                .setLoginType(201)
                                .setAutoLogin(true)
                                .build();
                        AccountManager.getInstance().login(mContext, loginParams, null, -1);
                    } else if (200 == userMessageListener.getSuccessCode()) {
                        LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                                .setLoginType(200)
                                .setShowTip(true)
                                .setAutoLogin(true)
                                .build();
                        AccountManager.getInstance().login(mContext, loginParams, null, -1);
                    } else if (203 == userMessageListener.getSuccessCode()) {
                        LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                                .setLoginType(201)
                                .build();
                        AccountManager.getInstance().login(
                                mContext,
                                loginParams,
                                new OnLoginResultListener() {
                                    @Override
                                    public void onResult(int accountRequestCode) {
                                        boolean isOk = accountRequestCode == 0;
                                        userMessageListener.setVipEnabled(isOk);
                                    }
                                },
                                -1
                        );
                    }
                }
            }

            @Override
            public void clearEnterActionId() {
                BookshelfEnterAction.clearEnterActionId();
            }

            @Override
            public void recordStatus(HashMap<String, String> map, int code) {
                ReportManager.report(map, code);
            }

            @Override
            public void updateUserSpecifiedFieldInDB(String douTicketNum, String beanTotal, String balance) {
                super.updateUserSpecifiedFieldInDB(douTicketNum, beanTotal, balance);
                // The saved user is updated first, and only then is onBalanceChanged posted
                // through runOnUiThread, so the host reads the new balance.
                UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
                userInfo.setDouTicketNum(douTicketNum);
                userInfo.setBeanTotal(beanTotal);
                userInfo.setBalance(balance);
                AccountManager.getInstance().saveUser(userInfo);
                AppContextHolder.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (presenterListener != null) {
                            presenterListener.onBalanceChanged();
                        }
                    }
                });
            }
        });
        paymentView.show();
    }

    /**
     * 使用余额发送礼物
     *
     * @param request  打赏参数
     * @param callback 回调
     */
    private void sendWithBalance(final RewardRequest request, final RewardCallback callback) {
        // Two tasks: the worker sends the reward and the UI task routes the response to success or
        // failure handling.
        if (rewardTaskManager == null) {
            rewardTaskManager = new TaskManager(REWARD_REQ_TASK_NAME);
        }
        rewardTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                RewardSendTask task = new RewardSendTask(request);
                NetResponse<GiftResult> result = task.request();
                data.setData(result);
                return data;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                if (mContext == null) {
                    // Released: no UI, but the stored balance is still brought up to date.
                    refreshBalance();
                    return data;
                }
                NetResponse<GiftResult> response = (NetResponse<GiftResult>) data.getData();
                // A null response means no reply at all and shows the generic send-failed toast.
                if (response != null) {
                    if (response.getCode() != 200) {
                        // 打赏失败
                        handleRewardFailure(response, response.getCode(), response.getMsg(),
                                request, callback, false);
                    } else {
                        // Only code 200 counts as success; any other code, including the named
                        // ones, goes through handleRewardFailure with isRecharge false.
                        onRewardSuccess(response, request, callback);
                    }
                } else {
                    showErrorToast(null, false);
                }
                return data;
            }
        }).execute();
    }

    /**
     * 刷新用户余额
     */
    public void refreshBalance() {
        if (refreshingBalance == true) {
            // 正在刷新余额，不再重复请求。
            return;
        }

        // The flag is set before the tasks run and cleared only at the end of the UI task,
        // whatever the outcome. A call made during a refresh is dropped, not queued.
        refreshingBalance = true;

        if (balanceTaskManager == null) {
            balanceTaskManager = new TaskManager("reward_refresh_balance");
        }
        balanceTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                UserInfo info = AccountManager.getInstance().getCurrentUser();
                BalanceFetcher balanceFetcher = new BalanceFetcher(mContext);
                NetResponse<BalanceInfo> response = balanceFetcher.fetchBalance(info.getUserId());
                taskData.setData(response);
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // The balance is saved only for a NetResponse with a result and code 200.
                // Otherwise nothing changes, but the flag is still cleared below.
                if (taskData.getData() instanceof NetResponse) {
                    NetResponse response = (NetResponse) taskData.getData();
                    if (response.getResult() != null) {
                        if (response.getCode() == 200) {
                            UserInfo info = AccountManager.getInstance().getCurrentUser();
                            BalanceInfo balanceResult = (BalanceInfo) response.getResult();
                            // The balance is stored as a string from the numeric field, then the
                            // event and the listener let other screens reread it.
                            info.setBalance(String.valueOf(balanceResult.balance));
                            // 发送余额改变的事件
                            EventBus.post(new EventMessage());
                            // 更新用户数据
                            AccountManager.getInstance().saveUser(info);
                            if (presenterListener != null) {
                                presenterListener.onBalanceChanged();
                            }
                        }
                    }
                }
                refreshingBalance = false;
                return taskData;
            }
        }).execute();

    }

    @Override
    public void release() {
        // Only references are dropped; the task managers and any open dialog are left as they are,
        // and later callbacks see the null context.
        mContext = null;
        presenterListener = null;
    }

    public void openFansRank(String bookId) {
        // Needs a live context, so it must not be called after release().
        String title = mContext.getString(R.string.reward_fans_rank);
        String url = NorvezaUrls.getFansRankUrl(bookId);
        BrowserParams params = new BrowserParams(title, url);
        BrowserActivity.open(mContext, params);
    }

    /**
     * 关闭充值弹框
     */
    private void dismissPaymentView() {
        // Does nothing when no dialog was created or it is already hidden.
        if (paymentView != null && paymentView.isShowing()) {
            paymentView.dismiss();
        }
    }

    /**
     * Helper of the last result dialog shown; onCommentDone uses it to close that dialog.
     */
    private RewardResultView giftDialogHelper;

    // 保存本次结果，『立即评论』需要
    private GiftResult giftResult;
    /**
     * Set together with giftResult only when a result dialog is shown, so the button handlers act
     * on the last reward shown.
     */
    private RewardRequest rewardRequest;
    private RewardCallback rewardCallback;
    private RewardResultView.RewardResultListener giftDialogListener = new RewardResultView.RewardResultListener() {
        @Override
        public void onNegativeClick() {
            openFansRank(rewardRequest.getBookId());
            StatisticsAgent.logEvent("RewardResultView", "r_c_fs");
        }

        @Override
        public void onPositiveClick() {
            // One comment dialog is created per result dialog and then reused. The result dialog's
            // dismiss listener sets it back to null, so the next reward builds a fresh one with
            // its own result.
            if (resultDialog == null) {
                resultDialog = new RewardCommentDialog2(mContext, giftResult, rewardCallback, rewardRequest.getBookId());
                resultDialog.setCallback(resultDialogListener);
                resultDialog.show();
            } else {
                resultDialog.show();
            }
            StatisticsAgent.logEvent("RewardResultView", "r_c_cm");
        }
    };

    private RewardCommentDialog2 resultDialog;
    private RewardCommentDialog2.RewardCommentListener resultDialogListener = new RewardCommentDialog2.RewardCommentListener() {
        @Override
        public void onCommentDone() {
            if (giftDialogHelper != null) {
                AlertDialog2 d = giftDialogHelper.getDialog();
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
            }
        }
    };

    /**
     * Shared by direct sends (isRecharge false, server response) and recharge callbacks
     * (isRecharge true, response null or built from the pay error). The listener is told first,
     * the dialog is closed unless the code is 10102 or 10103, then one recovery is chosen. For
     * example, 402 with a result priced 12.0 updates the request and prompts, while 402 with no
     * result falls through to the error toast.
     */
    private void handleRewardFailure(NetResponse<GiftResult> response, int code, String msg,
                                     RewardRequest request, RewardCallback callback, boolean isRecharge) {
        if (presenterListener != null) {
            presenterListener.onRewardResult(response, callback);
        }

        // 错误码为 10102、10103 时不关闭支付弹框
        boolean closePaymentView = code != 10103 && code != 10102;

        if (closePaymentView) {
            dismissPaymentView();
        }

        if (code == CODE_PRICE_CHANGED && response != null && response.getResult() != null) {
            showPriceChangedDialog(request, response.getResult().getGiftPrice(), callback);
        } else if (code == CODE_GIFT_NOT_EXIST) {
            ToastUtils.showToast(mContext.getString(R.string.reward_err_gift_not_exist));
        } else if (code == CODE_LOGIN_REQUIRED) {
            onLoginRequired();
        } else if (code == CODE_BALANCE_INSUFFICIENT) {
            // Shows the server message and refreshes the balance so the next attempt uses the real
            // amount.
            ToastUtils.showToast(msg);
            refreshBalance();
        } else {
            showErrorToast(msg, isRecharge);
        }
    }

    /**
     * 需要登录时处理逻辑
     */
    private void onLoginRequired() {
        // Only a login result of 0 counts as success and triggers a balance refresh; the reward
        // itself is not resent.
        ToastUtils.showToast(mContext.getString(R.string.reward_login_fail));
        // 跳转登录界面，登录成功后刷新余额。
        LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                .setLoginType(201)
                .build();
        AccountManager.getInstance().login(mContext, loginParams, new OnLoginResultListener() {
            @Override
            public void onResult(int requestCode) {
                // 成功
                if (requestCode == 0) {
                    refreshBalance();
                }
            }
        }, -1);
    }

    private void showErrorToast(String msg, boolean isRecharge) {
        // A non-empty server message wins; otherwise the text depends on whether a recharge was
        // involved.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg);
        } else {
            ToastUtils.showToast(mContext.getString(
                    isRecharge
                            ? R.string.reward_recharge_failed
                            : R.string.reward_send_failed));
        }
    }

    /**
     * Host callbacks; after release() the field is null and every call is skipped.
     */
    public interface PresenterListener {
        /**
         * 当打赏返回结果时，告知上层
         */
        void onRewardResult(NetResponse<GiftResult> response, RewardCallback callback);

        /**
         * 当余额改变时，告知上层
         */
        void onBalanceChanged();
        /**
         * Receives the network response whatever its code, after onGiftListLoaded has reported the
         * cache.
         */
        void onGiftListResult(NetResponse<GiftList> response);

        /**
         * Gets whatever GiftList.fromJson returned for the cache, before any network result.
         */
        void onGiftListLoaded(GiftList giftList);
    }

    /**
     * 解析充值打赏订单的返回结果
     */
    private static class OrderResultParser implements ResponseParser {
        private RewardRequest rewardRequest;

        private OrderResultParser(RewardRequest rewardRequest) {
            this.rewardRequest = rewardRequest;
        }

        @Override
        public RequestParams buildRequestParams() {
            // Reuses the params of a direct send, so the recharge order carries the same reward
            // data.
            return RewardSendTask.buildRequestParams(rewardRequest);
        }

        @Override
        public Object parse(String data) {
            return parseOrderResult(data);
        }

        /**
         * Status 1 is mapped to 200 so callers test success the same way as other responses; other
         * statuses pass through unchanged, so 0 stays 0. bizResult becomes the GiftResult, and
         * malformed JSON gives null.
         */
        public NetResponse<GiftResult> parseOrderResult(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("status");
                if (code == 1) {
                    code = 200;
                }
                NetResponse<GiftResult> response = new NetResponse<GiftResult>();
                response.setCode(code);
                String bizResult = jsonObject.optString("bizResult");
                GiftResult giftResult = GiftResult.parse(bizResult);
                response.setResult(giftResult);
                return response;
            } catch (JSONException e) {
                LogUtils.error(TAG, e);
            }
            return null;
        }
    }

    /**
     * An inner class, so it can reach the presenter's context, dialog and handlers.
     */
    private class RechargeResultCallback implements RechargeController.PayResultCallback<ResultBean<NetResponse<GiftResult>>> {
        RewardRequest rewardRequest;
        RewardCallback rewardCallback;

        RechargeResultCallback(RewardRequest request, RewardCallback callback) {
            rewardRequest = request;
            rewardCallback = callback;
        }

        @Override
        public void onPayResult(NetResponse<ResultBean<NetResponse<GiftResult>>> result) {
            // After release only the balance is refreshed.
            if (mContext == null) {
                refreshBalance();
                return;
            }
            if (result != null) {
                if (result.getCode() != 200) {
                    // The response passed is null, so a 402 here cannot show the price prompt and
                    // ends in the error toast.
                    handleRewardFailure(null, result.getCode(), result.getMsg(), rewardRequest, rewardCallback, true);
                } else if (result.getResult() != null) {
                    ResultBean<NetResponse<GiftResult>> resultWrapper = result.getResult();
                    if (resultWrapper.getOrderInfo() != null) {
                        // The pay status string decides the path. 8888 closes the dialog and reads
                        // the business result (status 1 is success, 0 is still processing, others
                        // fail). 200 shows the recharge-processing toast, and other values count
                        // as a recharge failure. Missing order info shows nothing.
                        if (TextUtils.equals(resultWrapper.getOrderInfo().getSpayStatus(), "8888")) {
                            dismissPaymentView();
                            if (resultWrapper.getBizOrderInfo() != null) {
                                ResultBean.BizOrderInfo<NetResponse<GiftResult>> body = resultWrapper.getBizOrderInfo();
                                if (body != null) {
                                    if (body.status == 1) {
                                        // 打赏成功
                                        onRewardSuccess(body.bizData, rewardRequest, rewardCallback);
                                    } else if (body.status == 0) {
                                        ToastUtils.showToast(mContext.getString(R.string.reward_send_dealing));
                                    } else {
                                        showErrorToast(null, true);
                                    }
                                }
                            }
                        } else if (TextUtils.equals(resultWrapper.getOrderInfo().getSpayStatus(), "200")) {
                            // 充值成功，正在打赏中
                            ToastUtils.showToast(mContext.getString(R.string.reward_recharge_dealing));
                        } else {
                            // 充值失败
                            showErrorToast(null, true);
                        }
                    }
                }
            } else {
                // 充值失败
                showErrorToast(null, true);
            }

            // Every path through this method refreshes the balance, including the early return
            // after release.
            refreshBalance();
        }

        @Override
        public void onPayFailed(PayResult payResult) {
            // Unlike onPayResult, nothing happens after release, not even a balance refresh.
            if (mContext == null) {
                return;
            }
            if (payResult != null) {
                // The dialog is closed here only when the pay result asks for loading;
                // handleRewardFailure may still close it for most codes.
                if (payResult.isShowLoading()) {
                    dismissPaymentView();
                }

                NetResponse<GiftResult> result = new NetResponse<GiftResult>();
                result.setCode(payResult.getErrorCode());
                result.setMsg(payResult.getErrorMsg());

                // 解析返回数据中的礼物信息
                if (!TextUtils.isEmpty(payResult.getData())) {
                    try {
                        JSONObject jsonObj = new JSONObject(payResult.getData());
                        String giftId = jsonObj.optString("giftId");
                        // optDouble gives NaN when giftPrice is absent, and that value would reach
                        // the prompt as is.
                        float giftPrice = (float) jsonObj.optDouble("giftPrice");
                        if (!TextUtils.isEmpty(giftId)) {
                            GiftResult giftResult = new GiftResult();
                            giftResult.setGiftPrice(giftPrice);
                            giftResult.setGiftId(giftId);
                            result.setResult(giftResult);
                        }
                    } catch (JSONException e) {
                        LogUtils.error(TAG, e);
                    }
                }

                handleRewardFailure(result, payResult.getErrorCode(), payResult.getErrorMsg(), rewardRequest, rewardCallback, true);
            }
        }
    }

    /**
     * 打赏成功时的处理逻辑
     *
     * @param response 返回数据
     * @param request  请求数据
     * @param callback 回调接口
     */
    private void onRewardSuccess(NetResponse<GiftResult> response, RewardRequest request, RewardCallback callback) {
        // Saves the balance from the result, posts a balance event and shows the result dialog.
        // The listener is told even when the result is null, and in that case nothing is saved.
        GiftResult result = response.getResult();
        if (result != null) {
            UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
            userInfo.setBalance(result.getBalance());
            AccountManager.getInstance().saveUser(userInfo);

            EventMessage eventMessage = new EventMessage();
            EventBus.post(eventMessage);

            // 打赏成功后，需要给用户展示打赏结果弹框
            showGiftDialog(result, request, callback);
        }

        if (presenterListener != null) {
            presenterListener.onRewardResult(response, callback);
        }
    }

    /**
     * 打赏成功后，展示打赏结果弹框
     *
     * @param giftResult 打赏结果
     * @param reward     打赏参数
     * @param callback   回调接口
     */
    private void showGiftDialog(GiftResult giftResult, RewardRequest reward, RewardCallback callback) {
        // When dialogs are disabled, the previous reward's fields are left untouched.
        if (dialogEnabled) {
            this.giftResult = giftResult;
            this.rewardRequest = reward;
            this.rewardCallback = callback;
            giftDialogHelper = RewardResultView.show(mContext, giftResult, callback, giftDialogListener);
            if (giftDialogHelper.getDialog() != null) {
                // Dismissing the result dialog drops the comment dialog so the next result gets a
                // new one.
                giftDialogHelper.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resultDialog = null;
                    }
                });
            }
        }
    }

    /**
     * 礼物价格变化时，保存新的价格，并弹框提示用户是否继续打赏。
     *
     * @param request  原来的请求参数
     * @param price    新的价格
     * @param callback 回调接口
     */
    private void showPriceChangedDialog(final RewardRequest request, float price, RewardCallback callback) {
        // For example, a balance of 10.0 and a new price of 12.5 set the price to "12.5", mark the
        // balance short and label the button recharge-and-continue. Confirming then calls
        // sendReward, which goes to rechargeAndSend.
        String priceStr = String.valueOf(price);
        // 保存新的价格
        request.setPrice(priceStr);
        // 基于新的价格判断用户余额是否够支付
        request.setBalanceEnough(request.getBalance() >= price);

        // 显示一个弹框提示用户是否继续
        new AlertDialog2.AlertDialogBuilder(mContext)
                .setMessage(mContext.getString(R.string.reward_gift_price_changed_more_than_balance, priceStr))
                .setGravity(Gravity.CENTER)
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setPositiveButton(
                        mContext.getString(
                                request.isBalanceEnough()
                                        ? R.string.reward_dialog_continue
                                        : R.string.reward_dialog_recharge_and_continue
                        ),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel sends nothing, but the updated price and flag stay on the
                                // request.
                                sendReward(request, callback);
                            }
                        }
                ).show();
    }

}
