/*
 * Builds a privilege match request from order data and runs it off the UI thread, then hands the
 * result back. prepareMatchInfo must run before startMatch, because the worker step and the result
 * callback both read the matchInfo it creates. startMatch chains three tasks: show loading on the
 * UI thread, send the request on a worker thread, then hide loading and dispatch on the UI thread.
 * Results reach resultListener only when a PaymentDialogListener has been set through
 * setPaymentDialogInsideListener. Failures are shown as a toast instead.
 */
package com.norveza.payment.memberprivilege.model;

import com.norveza.android.net.HttpResult;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.listener.PaymentDialogListener;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchInfo;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchResultInfo;
import com.norveza.payment.memberprivilege.view.PrivilegeView;

public class PrivilegeMatchModel {

    private static final String TAG = CommonUtils.buildTag("PrivilegeMatchModel");

    /**
     * Receives successful match results together with the bean id string that was sent.
     */
    private PrivilegeView.MatchResultListener resultListener;

    /**
     * Drives the loading indicator and receives the VIP chapter count from a successful result.
     * The whole result step is skipped while this is null.
     */
    private PaymentDialogListener paymentDialogListener;

    // 特权匹配请求参数
    private PrivilegeMatchInfo matchInfo;

    /**
     * Only its buy-from type is read here, to choose the batch type.
     */
    private PaymentInfo paymentInfo;
    // 任务管理
    private TaskManager mTaskManager;

    public PrivilegeMatchModel(PaymentInfo paymentInfo, PrivilegeView.MatchResultListener resultListener) {
        this.paymentInfo = paymentInfo;
        this.resultListener = resultListener;
    }

    public void setPaymentDialogInsideListener(PaymentDialogListener dialogListener) {
        this.paymentDialogListener = dialogListener;
    }

    /**
     * Replaces any earlier matchInfo, so each call fully defines the next request. chapterCount
     * becomes the total chapter count sent to the server.
     */
    public void prepareMatchInfo(OrderInfo orderInfo, String beanIds, int isCustomVipChapter, int vipChapterCount, int chapterCount, int chapterBatchType) {
        matchInfo = new PrivilegeMatchInfo();
        matchInfo.setUid(orderInfo.getUserId());
        matchInfo.setBid(orderInfo.getBookId());
        matchInfo.setCid(orderInfo.getChapterId());
        matchInfo.setIsCustomVipChapter(isCustomVipChapter);
        matchInfo.setVipChapterCount(vipChapterCount);
        matchInfo.setBeanIds(beanIds);
        matchInfo.setChapterCount(chapterCount);

        // Any buy-from type not listed below keeps the default of "1".
        String batchType = "1";
        if(paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_WITH_MEMBER_SINGLE_CHAPTER){
            batchType = "8"; //单章VIP
        } else if(paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_DOWNLOAD){
            batchType = "2"; //批量下载
        } else if(
                paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_BUY_SINGLE_CHAPTER ||
                paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_BUY_DISCOUNT ||
                paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_BUY_LAST_CHAPTER){
            batchType = "1"; //批量购买
        } else if(paymentInfo.getBuyFromType() == BuyFromType.FROM_BATCH_MEMBER_BENEFITS_TYPE){
            batchType = "9"; //会员权益批量购买
        }
        matchInfo.setBatchType(batchType);

        matchInfo.setChapterBatchType(chapterBatchType);
        
    }

    /**
     * Each call queues a new three-step chain on the same TaskManager. The steps run in order, and
     * results move between them through TaskData.
     */
    public void startMatch() {

        // The manager is created lazily on the first match and reused by later calls.
        if (mTaskManager == null) {
            mTaskManager = new TaskManager(CommonUtils.buildName("privilegePrice"));
        }

        // This step runs on the UI thread so the loading indicator can be shown before the network
        // call starts.
        mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                LogUtils.debug(TAG, " 价格接口开始 ~~ ");
                if (paymentDialogListener != null) {
                    paymentDialogListener.showMessage(true, "");
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            // This step runs on a worker thread because doMatchRequest blocks on the HTTP request.
            @Override
            public TaskData onExecute(TaskData taskData) {

                PrivilegeMatchResultInfo result = doMatchRequest();

                taskData.setResults(result);
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                // Loading is hidden before the result is checked, so it is cleared on success, on
                // error and on a null result alike.
                LogUtils.debug(TAG, " 价格接口结束 ~~ ");
                if (paymentDialogListener != null) {
                    paymentDialogListener.showMessage(false, "");
                    if (taskData.getResults() != null && taskData.getResults().length > 0) {
                        PrivilegeMatchResultInfo result = (PrivilegeMatchResultInfo) taskData.getResults()[0];

                        // A state of 200 only appears after doMatchRequest has copied the HTTP
                        // code into the result. If the result is null, neither branch runs and
                        // nothing is shown.
                        if (result != null && result.getState() == 200) {
                            // 回调数据给上层
                            if (resultListener != null) {
                                // The VIP chapter count is pushed to the dialog listener before
                                // resultListener runs. The view then shows the count the server
                                // returned, not the one the user picked.
                                if(result.data != null) {
                                    paymentDialogListener.onEvent(result.data.getVipChapterCount());
                                }
                                resultListener.onMatchResult(result, matchInfo.getBeanIds());
                            }
                        } else {
                            // 显示错误情况
                            if (result != null) {
                                ToastUtils.show(result.getMessage());
                            }
                        }

                    }

                }

                return taskData;
            }
        }).execute();
    }

    /**
     * Turns the HTTP result into a single result object. With code 200 and a body, it returns the
     * body with state and message filled in. With code 200 and no body, it returns null. With any
     * other code, it returns a new object that carries only the code and message.
     */
    private PrivilegeMatchResultInfo doMatchRequest() {
        PrivilegeMatchResultInfo result = null;

        PrivilegeMatchTask dynamicPriceTask = new PrivilegeMatchTask(matchInfo);

        HttpResult<PrivilegeMatchResultInfo> dynamicPriceInfoOperResult = dynamicPriceTask.request();
        //只有返回200的时候才读结果，其余情况都返回错误信息
        if (dynamicPriceInfoOperResult.getCode() == 200) {
            result = dynamicPriceInfoOperResult.getResult();
            // The state is written back here because the UI step checks getState() == 200, not the
            // HTTP code.
            if (result != null) {
                //写入错误码和错误信息
                result.setState(dynamicPriceInfoOperResult.getCode());
                result.setMessage(dynamicPriceInfoOperResult.getMsg());
            }
        } else {
            //如果返回的是非200错误，则显示message信息
            result = new PrivilegeMatchResultInfo();
            // Even without a body, the error code and message are kept so the UI step can show the
            // message as a toast.
            result.setState(dynamicPriceInfoOperResult.getCode());
            //设置错误信息
            result.setMessage(dynamicPriceInfoOperResult.getMsg());

        }
        return result;
    }
}
