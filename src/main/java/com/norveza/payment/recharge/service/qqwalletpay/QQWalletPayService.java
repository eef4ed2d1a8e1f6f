/*
 * Runs a QQ wallet recharge in two stages. doPay checks that mobile QQ is installed and supports
 * the pay API, then runs chained tasks that optionally show a loading indicator and ask the server
 * for a recharge order. The order request goes through either the common requestRecharge or the
 * QQ-wallet-specific request, chosen by the inherited mUseCommonRechargeMethod flag, and the
 * response is passed to handleRechargeResult. On status 200 with an order body, launchQQPay builds
 * a PayApi from the order's payInfo JSON and hands it to QQ. The final outcome then arrives later
 * through onPayResponse, called by RechargeQQWalletActivity, which completes the same mResult and
 * reports it to the callback kept in mListener.
 */
package com.norveza.payment.recharge.service.qqwalletpay;

import android.app.Activity;

import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.ExceptionReporter;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.RechargeOrderInfo;
import com.norveza.payment2.PaymentServiceImpl;
import com.norveza.payment.R;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.recharge.service.api.BasePayService;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.recharge.service.api.PayServiceParams;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class QQWalletPayService extends BasePayService {

    private static final String TAG = "QQWalletPayService";

    /**
     * Created afresh by each doPay and shared with launchQQPay and onPayResponse; it still holds
     * the server-stage order ID when the QQ-side result is reported.
     */
    private PayResult mResult;

    /**
     * Obtained once per service instance and used both for the install and support checks and to
     * execute the pay request.
     */
    private IOpenApi openApi;

    public QQWalletPayService(PayServiceParams params, Activity activity) {
        super(params, activity);

        // 第二个参数为QQ钱包开放平台appid
        openApi = OpenApiFactory.getInstance(activity, "QQ_WALLET_APP_ID");
    }

    @Override
    public void doPay(final PayCallback callback) {
        // Stored first so that launchQQPay and onPayResponse, which run outside this call, report
        // to the same callback.
        mListener = callback;
        final PayServiceParams params = getPayServiceParams();
        final PaymentServiceImpl paymentService = new PaymentServiceImpl(AppContext.getContext());

        mResult = new PayResult();
        // This preset failure is what reaches the callback for null params, a 200 response without
        // a body, unparseable payInfo or failed parameter checks.
        mResult.setErrorCode(PayResult.ERROR_CODE_FAILURE);
        // 参数非法
        if (params == null) {
            if (callback != null) {
                callback.onPayFinished(mResult);
            }
        }
        else {
            // 检测手Q是否已安装并支持调用OpenApi
            final boolean isMobileQQInstalled = openApi.isMobileQQInstalled();
            final boolean isMobileQQSupport = openApi
                    .isMobileQQSupportApi("pay");

            // When QQ is missing or lacks the pay API, only a toast is shown and the callback is
            // not invoked on this path.
            if (isMobileQQInstalled && isMobileQQSupport) {
                final TaskManager fetchMarkInfo = new TaskManager(
                        CommonUtils.getThreadName("QQWalletPay_Service_Thread"));
                fetchMarkInfo.addTask(new Task(Task.RunningStatus.UI_THREAD) {

                    @Override
                    public TaskData onExecute(
                            TaskData taskData) {
                        if (params.getShowLoading()) {
                            showLoading(true);
                        }

                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                            @Override
                            public TaskData onExecute(
                                    TaskData taskData) {

                                // mUseCommonRechargeMethod picks either the generic
                                // requestRecharge (with the fixed second argument "8") or
                                // requestQQWalletRecharge; either response becomes the single
                                // element of the results array.
                                taskData.setResults(new Object[]{mUseCommonRechargeMethod ? paymentService
                                        .requestRecharge(
                                                params.getUid(),
                                                "8",
                                                params.getAmount(),
                                                params.getPayType(),
                                                params.getTransactionId(),
                                                params.getExtraParam())
                                        : paymentService.requestQQWalletRecharge(params.getUid(), params
                                                .getAmount(), params.getPayType(), params
                                                .getTransactionId(), params.getExtraParam())});
                                return taskData;
                            }
                        })
                        .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                            @Override
                            public TaskData onExecute(TaskData taskData) {
                                // Loading is hidden before the results are checked, so it is
                                // cleared even when no result arrived.
                                if (params.getShowLoading()) {
                                    showLoading(false);
                                }

                                Object[] outputs = taskData.getResults();

                                if (outputs != null && outputs.length > 0) {
                                    NetResponse<? extends RechargeOrderInfo> rechargeInfoRet = (NetResponse<? extends RechargeOrderInfo>) taskData
                                            .getResults()[0];

                                    handleRechargeResult(rechargeInfoRet, callback, mResult);

                                }

                                return taskData;
                            }
                        }).execute();

            }
            else {
                // 手Q未安装或者接口不支持
                ToastUtils.showToast(AppContext.getContext().getResources()
                        .getString(R.string.recharge_qq_installed_support_fail));
            }
        }
    }

    /**
     * 处理充值结果。
     *
     * @param result
     *            充值返回的结果。
     * @param callback
     *            回调。
     * @param payResult
     *            充值后返回结果的数据结构。
     */
    private void handleRechargeResult(
            NetResponse<? extends RechargeOrderInfo> result,
            PayCallback callback, PayResult payResult) {
        if (result != null) {
            // Each non-null response starts as a failure carrying the server message; a null
            // response reports nothing.
            payResult.setErrorCode(PayResult.ERROR_CODE_FAILURE);
            payResult.setErrorMsg(result.getMsg());

            if (20001 == result.getStatusCode()
                    || 10004 == result.getStatusCode()) {
                payResult.setErrorCode(PayResult.ERROR_CODE_UNAUTHORIZED);
            }
            else if (200 == result.getStatusCode()) {
                StatisticsAgent.onEvent("PayQQActivity", "re_qq_j_s");

                RechargeOrderInfo info = result.getResult();
                // Only a 200 with an order body goes on to QQ, and it returns without calling back
                // here. The callback then fires from launchQQPay on a parse or parameter-check
                // failure, or from onPayResponse. A 200 without a body falls through and reports
                // the preset failure.
                if (info != null) {
                    // 调取手Q支付
                    String payInfo = info.getPayInfo();
                    // 保存orderID
                    payResult.setOrderId(info.getOrderId());
                    launchQQPay(payInfo);
                    return;
                }

            }
            else {
                // Only the common path overrides the code: the raw server status (for example 500)
                // goes into errorCode, with the body's data and order ID when present; otherwise
                // the failure code stays.
                if (mUseCommonRechargeMethod) {
                    payResult.setErrorCode(result.getStatusCode());
                    payResult.setErrorMsg(result.getMsg());
                    if (result.getResult() != null) {
                        payResult.setData(result.getResult().getData());
                        payResult.setOrderId(result
                                .getResult().getOrderId());
                    }
                }
            }
            if (callback != null) {
                callback.onPayFinished(payResult);
            }
        }
    }

    /**
     * 调起手Q支付
     *
     * @param payInfo
     */
    private void launchQQPay(String payInfo) {

        // Unparseable payInfo, like a checkParams failure below, returns without launching QQ and
        // reports the preset failure result to the listener.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 支付信息无法解析时不调起手Q支付
        if (jsonObject == null) {
            if (mListener != null) {
                mListener.onPayFinished(mResult);
            }
            return;
        }

        PayApi api = new PayApi();
        // Missing keys become empty strings (optString) or 0 (optLong for timeStamp) rather than
        // throwing; checkParams below then decides whether the request is usable.
        api.appId = jsonObject.optString("appId");
        api.serialNumber = jsonObject.optString("serialNumber");
        // Fixed in code as "qwallet" followed by the app ID string used with OpenApiFactory, not
        // taken from payInfo.
        api.callbackScheme = "qwalletQQ_WALLET_APP_ID";
        api.tokenId = jsonObject.optString("tokenId");
        api.pubAcc = jsonObject.optString("pubAcc");
        api.pubAccHint = jsonObject.optString("pubAccHint");
        api.nonce = jsonObject.optString("nonce");
        api.timeStamp = jsonObject.optLong("timeStamp");
        api.bargainorId = jsonObject.optString("bargainorId");
        api.sig = jsonObject.optString("sig");
        api.sigType = jsonObject.optString("sigType");

        if (!api.checkParams()) {
            LogUtils
                    .info(TAG, "[QQPayApi]checkParams is fail,payInfo="
                            + payInfo);
            if (mListener != null) {
                mListener.onPayFinished(mResult);
            }
            return;
        }

        boolean execApi = openApi.execApi(api);
        LogUtils.debug(TAG, "execApi=" + execApi);
        if (!execApi) {
            LogUtils.info(TAG, "[QQPayApi]execApi is fail");
        }

    }

    /**
     * QQ钱包充值完成返回结果通知。
     *
     * @param payResponse
     *            QQ钱包充值返回结果。
     */
    public void onPayResponse(PayResponse payResponse) {
        // Clears the activity's static reference first, so each setPayService registration gets at
        // most one forwarded response.
        RechargeQQWalletActivity.onRelease();

        // A null response reports mResult unchanged: failure, with the server message and order ID
        // from the first stage.
        if (payResponse == null) {
            if (mListener != null) {
                mListener.onPayFinished(mResult);
            }
        }
        else {
            StringBuilder message = new StringBuilder();
            message.append("[onResult] payResponse:");
            message.append("isSuccess= ");
            message.append(payResponse.isSuccess());
            message.append(",serialNumber=");
            message.append(payResponse.serialNumber);
            message.append(",spData=");
            message.append(payResponse.spData);
            message.append("\ntransactionId=");
            message.append(payResponse.transactionId);
            message.append(",retCode=");
            message.append(payResponse.retCode);
            message.append(",retMsg=");
            message.append(payResponse.retMsg);
            LogUtils.debug(TAG, message.toString());

            // QQPayResult narrows retCode to 0 for success, -1 for cancel and 1 for anything else.
            // For example, retCode -1 sets ERROR_CODE_CANCELED (2) with the cancel string, while
            // retCode 3 becomes failure and is stored as ERROR_CODE_DEFAULT (-1).
            int errorCode = new QQPayResult(payResponse.retCode)
                    .getErrorCode();
            if (errorCode == QQPayResult.ERROR_CODE_SUCCESS) {
                mResult.setErrorCode(PayResult.ERROR_CODE_SUCCESS);
            }
            else if (errorCode == QQPayResult.ERROR_CODE_CANCELED) {
                mResult.setRetMessage(payResponse.retMsg);
                mResult.setErrorCode(PayResult.ERROR_CODE_CANCELED);
                mResult.setErrorMsg(AppContext.getContext().getResources()
                        .getString(R.string.recharge_cancel));

                // 充值取消
                StatisticsAgent.onEvent("PayQQActivity", "re_qq_c");
            }
            else {
                mResult.setErrorCode(PayResult.ERROR_CODE_DEFAULT);
                mResult.setErrorMsg(AppContext.getContext().getResources()
                        .getString(R.string.pay_title_fail));

                // The failure report is only sent from inside the getUserMessage callback, so
                // nothing is reported when the inherited mCallExternalListenerImpl is null.
                if (mCallExternalListenerImpl != null) {
                    mCallExternalListenerImpl.getUserMessage(new UserSessionAdapter() {

                        @Override
                        public void setUserId(String uid) {
                            ExceptionReporter
                                    .report("[QQWalletPayService] QQPay is fail,"
                                            + "retCode=" + payResponse.retCode + ",msg="
                                            + payResponse.retMsg);
                        }
                    });
                }
            }

            // Reached for every non-null response, so success, cancel and failure all report the
            // same mResult, which still carries the server-stage order ID.
            if (mListener != null) {
                mListener.onPayFinished(mResult);
            }

        }

    }
}
