/*
 * Submits a card recharge and reports the outcome through a PayCallback. doPay presets a PayResult
 * to ERROR_CODE_FAILURE and returns it at once when no params are set. Otherwise it chains two
 * tasks: the first calls PaymentServiceImpl.requestCardRecharge on a worker thread and stores the
 * response as the single task result. The second reads that response back on the UI thread, has
 * handleRechargeResponse turn the server status into a PayResult error code, and then fires the
 * callback.
 */
package com.norveza.payment.recharge.service.card;

import android.app.Activity;

import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.bean.CardRechargeInfo;
import com.norveza.payment2.PaymentServiceImpl;
import com.norveza.payment.recharge.service.api.BasePayService;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.recharge.service.api.PayServiceParams;

public class CardRechargeService extends BasePayService {
    public CardRechargeService(PayServiceParams params, Activity activity) {
        super(params, activity);
    }

    @Override
    public void doPay(final PayCallback callback) {
        final PayServiceParams params = getPayServiceParams();
        final PaymentServiceImpl paymentService = new PaymentServiceImpl(AppContext.getContext());

        final PayResult result = new PayResult();
        // This preset failure is what the callback sees when params are null or the server
        // response is null.
        result.setErrorCode(PayResult.ERROR_CODE_FAILURE);
        if (params == null) {
            if (callback != null) {
                callback.onPayFinished(result);
            }
        } else {
            final TaskManager fetchMarkInfo = new TaskManager(
                    CommonUtils.getThreadName("Request_CardRechargeSubmit"));
            fetchMarkInfo
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(
                                TaskData taskData) {
                            // The response is wrapped in a one-element array so the UI-thread task
                            // can pick it up as results[0].
                            taskData.setResults(new Object[]{
                                    paymentService.requestCardRecharge(
                                            params.getUid(),
                                            params.getCardSecret(),
                                            params.getCardNo(),
                                            params.getCardType(),
                                            params.getCardId(),
                                            params.getAmount())});
                            return taskData;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            Object[] outputs = taskData.getResults();
                            // The callback is only invoked when a result array with at least one
                            // element arrives; otherwise this task returns without reporting.
                            if (outputs != null && outputs.length > 0) {
                                // The unchecked cast relies on the worker task having stored a
                                // NetResponse<CardRechargeInfo> at index 0.
                                NetResponse<CardRechargeInfo> rechargeOrderInfoResponse = (NetResponse<CardRechargeInfo>) outputs[0];
                                handleRechargeResponse(rechargeOrderInfoResponse, result);
                                if (callback != null) {
                                    callback.onPayFinished(result);
                                }
                            }
                            return taskData;
                        }
                    }).execute();
        }
    }

    /**
     * 根据请求结果获取处理结果
     */
    private void handleRechargeResponse(
            NetResponse<CardRechargeInfo> rechargeOrderInfoResponse,
            PayResult result) {
        // A null response leaves the preset failure code and the empty message untouched.
        if (rechargeOrderInfoResponse != null) {
            result.setErrorCode(PayResult.ERROR_CODE_FAILURE);
            // Every non-null response copies its message, so even a success carries the server's
            // msg; status codes without a case keep ERROR_CODE_FAILURE.
            result.setErrorMsg(rechargeOrderInfoResponse.getMsg());
            switch (rechargeOrderInfoResponse.getStatusCode()) {
                case 200:
                    result.setErrorCode(PayResult.ERROR_CODE_SUCCESS);
                    CardRechargeInfo orderinfo = rechargeOrderInfoResponse.getResult();
                    // Status 200 with a null body still counts as success, just without an order
                    // ID.
                    if (orderinfo != null) {
                        result.setOrderId(orderinfo.getOrderId());
                    }
                    break;
                case 20113:
                    result.setErrorCode(PayResult.ERROR_CODE_DEFAULT);
                    break;
                case 20001:
                case 10004:
                    result.setErrorCode(PayResult.ERROR_CODE_UNAUTHORIZED);
                    break;
                default:
                    break;
            }
        }
    }
}
