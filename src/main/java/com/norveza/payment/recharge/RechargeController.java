/*
 * Starts a recharge through RechargeOrderRequester, and for payByMode it confirms the outcome with
 * the server before reporting it. When the channel result has error code 0, an order query runs on
 * a worker thread, is repeated at most once, and the last response goes to PayResultCallback on
 * the UI thread. Any other error code goes to onPayFailed when a callback is set. payWithOrder
 * passes its callback through unchanged, so none of this checking applies to it.
 */
package com.norveza.payment.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.bean.ResultBean;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;

public class RechargeController<T> {

    private ResponseParser<T> responseParser;

    private Context mContext;

    private PayResultCallback callback;

    private RechargeOrderRequester rechargeRequester;
    /**
     * Created on the first check and then reused, so it keeps the parser set at that time, and a
     * later setResponseParser does not reach it.
     */
    private OrderQueryModel<T> orderQueryModel;

    public RechargeController(Context context) {
        mContext = context;
        rechargeRequester = new RechargeOrderRequester(mContext);
    }

    public void setCallback(PayResultCallback callback) {
        this.callback = callback;
    }

    public void setResponseParser(ResponseParser<T> parser) {
        responseParser = parser;
    }

    /**
     * mode is passed on as the service pay type, and channelId picks the payment channel.
     * channelId is also what the order query sends as payType.
     */
    public void payByMode(String userId, String mode, String channelId, String amount, final CallExternalListenerImpl callExternalListenerImpl) {
        RequestParams params = null;
        if (responseParser != null) {
            params = responseParser.buildRequestParams();
        }
        PayResultHandler payResultHandler = new PayResultHandler(callExternalListenerImpl, channelId);
        rechargeRequester.payWithParams(userId, mode, params, channelId, amount,
                payResultHandler, callExternalListenerImpl);
    }

    public void payWithOrder(String uid, String bookId, String price, final String
            amount, final String payType,
                             String reason, final PayCallback payResultCallback, final CallExternalListenerImpl listener) {
        rechargeRequester.payWithDirectOrder(uid, bookId, price, amount, payType, reason, payResultCallback, listener);
    }

    private class PayResultHandler implements PayCallback {

        private String payType;
        private CallExternalListenerImpl listener;

        public PayResultHandler(CallExternalListenerImpl listener, String payType) {
            this.listener = listener;
            this.payType = payType;
        }

        @Override
        public void onPayFinished(final PayResult payResult) {
            if (payResult.getErrorCode() == 0) {
                // Starting at 2 gives at most two queries: the first call works with 1 left, and a
                // retry works with 0 and then reports whatever it got.
                checkResultWithRetry(payResult, 2);
            } else {
                if (callback != null) {
                    callback.onPayFailed(payResult);
                }
            }
        }

        /**
         * Each attempt builds its own TaskManager, and a retry is started from the worker thread
         * of the attempt before it.
         */
        private void checkResultWithRetry(final PayResult payResult, int retryCount) {
            final int currentRetryCount = retryCount - 1;

            if (null == orderQueryModel) {
                orderQueryModel = new OrderQueryModel<>(responseParser);
            }

            // userId is filled only if getUserMessage calls setUserId before it returns; otherwise
            // the query carries the empty string.
            final String[] userId = {""};
            if (listener != null) {
                listener.getUserMessage(new UserSessionAdapter() {
                    @Override
                    public void setUserId(String id) {
                        userId[0] = id;
                    }
                });
            }

            orderQueryModel.setOrderParams(userId[0], payResult.getOrderId(), payType);
            TaskManager taskManager = new TaskManager(CommonUtils.getTag("recharge_pay_result"));
            taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    final NetResponse response = orderQueryModel.query();
                    // A null response asks for a retry, while a response without a ResultBean ends
                    // the checking at once.
                    boolean needRetry = false;
                    if (null == response) {
                        needRetry = true;
                    } else {
                        ResultBean resultBean = (ResultBean) response.getResult();
                        if (resultBean == null) {
                            needRetry = false;
                        } else {
                            ResultBean.SpayOrderInfo orderInfo = resultBean.getOrderInfo();
                            ResultBean.BizOrderInfo bizOrderInfo = resultBean.getBizOrderInfo();
                            boolean spaySuc = orderInfo != null && TextUtils.equals(orderInfo.getSpayStatus(), "200");
                            boolean spayPending = orderInfo != null && TextUtils.equals(orderInfo.getSpayStatus(), "8888");
                            boolean bizSuc = bizOrderInfo != null && bizOrderInfo.status == 0;
                            // A retry is also requested when spayStatus equals "200", or when it
                            // equals "8888" and the business status is 0.
                            needRetry = spaySuc || (spayPending && bizSuc);
                        }
                    }

                    if (currentRetryCount > 0 && needRetry) {
                        checkResultWithRetry(payResult, currentRetryCount);
                    } else {
                        // The final response, which may be null, is delivered on the UI thread,
                        // and with no callback set nothing is reported.
                        AppContextHolder.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayResult(response);
                                }
                            }
                        });
                    }
                    return taskData;
                }
            }).execute();
        }
    }


    public interface PayResultCallback<T> {
        void onPayResult(NetResponse<T> response);

        void onPayFailed(PayResult payResult);
    }

}
