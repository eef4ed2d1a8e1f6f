/*
 * Runs an Alipay recharge as a chain of tasks that alternates between the UI thread and a worker
 * thread. The steps are: show the loading dialog, request an order from the payment service, hide
 * the dialog, hand the order's pay info to AlipayClient and map its outcome, then report to the
 * callback. The steps share one PayResult, preset to code 1 and filled in by handleOrderResult, so
 * the callback sees 1 unless a step changes it. mUseCommonRechargeMethod, set through the base
 * class, chooses which order request is made and how a non-200 reply is reported.
 */
package com.norveza.payment.recharge.service.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.RechargeOrderInfo;
import com.norveza.payment.R;
import com.norveza.payment.recharge.service.api.BasePayService;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.recharge.service.api.PayServiceParams;
import com.norveza.payment2.PaymentServiceImpl;

import java.util.HashMap;

public class AlipayService extends BasePayService {

    private static final String TAG = "AlipayService";

    private static final String PAY_INFO_KEY = "payInfo";
    /**
     * Captured from the base class's weak reference at the start of doPay and used later on the
     * worker thread for the SDK call. It is null if the activity was already gone.
     */
    private Activity mActivity;

    public AlipayService(PayServiceParams payServiceParams, Activity activity) {
        super(payServiceParams, activity);
    }

    @Override
    public void doPay(final PayCallback payCallback) {
        // The callback is also kept in the base-class field mListener, but the task chain below
        // uses the parameter directly.
        mListener = payCallback;
        mActivity = getActivity();
        final PayServiceParams params = getPayServiceParams();
        final PaymentServiceImpl paymentService = new PaymentServiceImpl(AppContext.getAppContext());

        final PayResult payResult = new PayResult();
        // Starts at 1, the same value the Alipay mapping uses for an unknown outcome, so any path
        // that never sets a code reports 1.
        payResult.setErrorCode(1);
        // Without params no order can be requested. The callback is invoked at once, on the
        // calling thread, with code 1.
        if (params == null) {
            if (payCallback != null) {
                payCallback.onPayFinished(payResult);
            }
            return;
        }

        // The chain relies on the tasks running in the order added, each on the thread named by
        // its RunningStatus, with one TaskData passed from task to task.
        TaskManager taskManager = new TaskManager(CommonUtils.buildName("Alipay_Service_Thread"));
        taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                if (params.getShowLoading()) {
                    showLoading(true);
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                NetResponse<? extends RechargeOrderInfo> response;
                // The common recharge request takes an extra fixed "1" after the uid. The other
                // request gets the same params without it.
                if (mUseCommonRechargeMethod) {
                    response = paymentService.getChannelInfo(
                            params.getUid(),
                            "1",
                            params.getAmount(),
                            params.getPayType(),
                            params.getTransactionId(),
                            params.getExtraParam());
                } else {
                    response = paymentService.getRechargeDetailWithParams(
                            params.getUid(),
                            params.getAmount(),
                            params.getPayType(),
                            params.getTransactionId(),
                            params.getExtraParam());
                }
                // The response, which may be null, is handed to the fourth task in slot 0 of the
                // results.
                taskData.setResults(new Object[]{response});
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // The dialog is hidden here, before the next task starts the SDK call.
                if (params.getShowLoading()) {
                    showLoading(false);
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {

                // handleOrderResult, which also calls the Alipay SDK, runs here on a worker
                // thread. With no results the PayResult stays at code 1.
                if (taskData.getResults() != null && taskData.getResults().length > 0) {
                    NetResponse<? extends RechargeOrderInfo> response =
                            (NetResponse<? extends RechargeOrderInfo>) taskData.getResults()[0];
                    handleOrderResult(response, payResult);
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // Back on the UI thread, the callback receives the same PayResult object the
                // earlier tasks filled in.
                if (payCallback != null) {
                    payCallback.onPayFinished(payResult);
                }
                return taskData;
            }
        }).execute();
    }

    /**
     * 处理订单生成
     *
     * @param response 订单结果
     * @param payResult 支付结果对象
     */
    private void handleOrderResult(NetResponse<? extends RechargeOrderInfo> response,
                                   PayResult payResult) {

        // A null response leaves the PayResult at code 1 with no message.
        if (response != null) {
            // Resets the code to 1 and copies the server message. Any branch below that sets no
            // code therefore reports 1 with that message.
            payResult.setErrorCode(1);
            payResult.setErrorMsg(response.getMsg());

            // Result codes 20130 and 20131 clear the listener's enter action id and set
            // showLoading on the result. The code checks below still run for these replies.
            if (20130 == response.getResultCode().intValue()
                    || 20131 == response.getResultCode().intValue()) {
                if (mCallExternalListenerImpl != null) {
                    mCallExternalListenerImpl.clearEnterActionId();
                }
                payResult.setShowLoading(true);
            }

            // 20001 and 10004 map to code 4. Code 200 means an order was returned and payment can
            // start.
            if (20001 == response.getResultCode().intValue() ||
                    10004 == response.getResultCode().intValue()) {
                payResult.setErrorCode(4);
            } else if (200 == response.getResultCode().intValue()) {
                StatisticsAgent.onEvent("PayAliActivity", "re_ali_j_s");

                RechargeOrderInfo result = response.getResult();
                if (result != null) {
                    String payInfo = result.getPayInfo();
                    String orderId = result.getOrderId();
                    payResult.setOrderId(orderId);
                    LogUtils.i(TAG, "[handleOrderResult] payInfo=" + payInfo + ",orderId=" + orderId);

                    // An empty payInfo makes no SDK call, so the code stays 1 even though the
                    // order id is already set.
                    if (!TextUtils.isEmpty(payInfo)) {
                        // Only a BadTokenException is caught here. It is logged and the PayResult
                        // keeps code 1.
                        try {
                            AlipayClient alipay = new AlipayClient();
                            AlipayResult alipayResult = alipay.pay(mActivity, payInfo, "");
                            // AlipayResult codes are copied onto PayResult with the same numbers:
                            // SUCCESS 0, CANCELED 2, PROCESSING 3, FAILED -1, and 1 for anything
                            // else. For example, raw status 6001 gives ERROR_CODE_CANCELED, so the
                            // result is code 2 with the recharge_cancel string as its message.
                            int code = alipayResult.getErrorCode();
                            if (code == AlipayResult.ERROR_CODE_SUCCESS) {
                                payResult.setErrorCode(0);
                            } else if (code == AlipayResult.ERROR_CODE_CANCELED) {
                                payResult.setErrorCode(2);
                                payResult.setErrorMsg(AppContext.getAppContext().getResources().
                                        getString(R.string.recharge_cancel));
                            } else if (code == AlipayResult.ERROR_CODE_PROCESSING) {
                                payResult.setErrorCode(3);
                            } else if (code == AlipayResult.ERROR_CODE_FAILED) {
                                payResult.setErrorCode(-1);
                            } else {
                                payResult.setErrorCode(1);
                            }
                            // The alp_r2 event with the pay info is sent after every SDK return,
                            // whatever the code.
                            HashMap<String, String> map = new HashMap<>();
                            map.put(PAY_INFO_KEY, payInfo);
                            StatisticsAgent.onEventWithParams("MainActivity", "alp_r2", map);
                        } catch (WindowManager.BadTokenException e) {
                            LogUtils.e(TAG, e);
                        }
                    }
                }
            } else if (mUseCommonRechargeMethod) {
                // With the common recharge method, the server's own code, message, data and order
                // id go straight to the caller. The callback can then see codes outside 0 to 4.
                payResult.setErrorCode(response.getResultCode());
                payResult.setErrorMsg(response.getMsg());
                if (response.getResult() != null) {
                    payResult.setData(response.getResult().getData());
                    payResult.setOrderId(response.getResult().getOrderId());
                }
            } else {
                // Otherwise the server message, if any, is shown as a toast, and the code stays 1.
                String msg = response.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(msg);
                }
            }
        }
    }
}
