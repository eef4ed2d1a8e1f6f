/*
 * Pays a recharge through the WeChat app and reports one PayResult to the callback stored in the
 * inherited mListener. doPay first sets a failure result, then checks the parameters, the activity
 * and that WeChat is installed. It then creates a mode-"4" order via
 * PaymentServiceImpl.getChannelInfo on a worker thread and reads the response on the UI thread.
 * When the order succeeds it opens WeChat and does not report yet; onPayResponse sets the final
 * code on the same mResult and reports it. Every other path reports at once through finish.
 */
package com.norveza.payment.recharge.service.weixinpay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norveza.account.third.WeixinUtils;
import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.bean.RechargeOrderInfo;
import com.norveza.payment.R;
import com.norveza.payment.recharge.service.api.BasePayService;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.recharge.service.api.PayServiceParams;
import com.norveza.payment2.PaymentServiceImpl;

/**
 * WeChat pay: creates a mode-"4" recharge order, hands its pay info to the WeChat app, and reports
 * the result that WeChat sends back through WXPayEntryActivity. Without WeChat it fails at once.
 */
public class WeiXinPayService extends BasePayService {

    /**
     * Shared by doPay and onPayResponse; it stays null until doPay runs.
     */
    private PayResult mResult;

    public WeiXinPayService(PayServiceParams params, Activity activity) {
        super(params, activity);
    }

    @Override
    public void doPay(final PayCallback callback) {
        mListener = callback;
        mResult = new PayResult();
        // Failure is the default, so each early finish reports a failure unless a later step
        // changes the code.
        mResult.setErrorCode(PayResult.ERROR_CODE_FAILURE);
        final PayServiceParams params = getPayServiceParams();
        final Activity activity = getActivity();
        if (params == null || activity == null) {
            finish();
            return;
        }
        if (!WeixinUtils.isWeixinInstalled(activity)) {
            ToastUtils.showToast(AppContext.getContext().getString(R.string.request_weixin_fail));
            finish();
            return;
        }
        // The worker task runs first and places the response in the TaskData results; the UI task
        // that follows reads it from index 0.
        new TaskManager(CommonUtils.getThreadName("WeixinPay_Service_Thread")).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                taskData.setResults(new Object[]{new PaymentServiceImpl(activity).getChannelInfo(params.getUid(), "4",
                        params.getAmount(), params.getPayType(), params.getTransactionId(), params.getExtraParam())});
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                NetResponse<RechargeOrderInfo> response = (NetResponse<RechargeOrderInfo>) taskData.getResults()[0];
                Integer code = response.getStatusCode();
                mResult.setErrorMsg(response.getMsg());
                // Status 20001 or 10004 is reported as unauthorized, keeping the server's message.
                if (code != null && (code == 20001 || code == 10004)) {
                    mResult.setErrorCode(PayResult.ERROR_CODE_UNAUTHORIZED);
                } else if (code != null && code == 200 && response.getResult() != null) {
                    mResult.setOrderId(response.getResult().getOrderId());
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("weixin://app/pay/?" + response.getResult().getPayInfo())));
                        // Returns without reporting; the result arrives later through
                        // onPayResponse.
                        return taskData;
                    } catch (RuntimeException e) {
                        ToastUtils.showToast(AppContext.getContext().getString(R.string.request_weixin_fail));
                    }
                }
                finish();
                return taskData;
            }
        }).execute();
    }

    /** WeChat's answer: 0 paid, -2 cancelled, anything else failed. */
    public void onPayResponse(int errCode) {
        // Ignores a response that comes before doPay has ever set up a result.
        if (mResult == null) {
            return;
        }
        if (errCode == 0) {
            mResult.setErrorCode(PayResult.ERROR_CODE_SUCCESS);
        } else if (errCode == -2) {
            mResult.setErrorCode(PayResult.ERROR_CODE_CANCELED);
            mResult.setErrorMsg(AppContext.getContext().getString(R.string.recharge_cancel));
        } else {
            mResult.setErrorCode(PayResult.ERROR_CODE_DEFAULT);
        }
        finish();
    }

    /**
     * Nothing is reported when no callback was given.
     */
    private void finish() {
        if (mListener != null) {
            mListener.onPayFinished(mResult);
        }
    }
}
