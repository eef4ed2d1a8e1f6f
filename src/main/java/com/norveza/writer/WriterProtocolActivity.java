/*
 * A browser page that shows a protocol or agreement and adds a confirmation footer whose agree
 * action depends on the open type. onCreate reads the open type and origin from the Intent: the
 * agreement type submits an agreement review through a three-step task chain, the live agreement
 * type records consent and opens search, and any other type records protocol consent and reports
 * the result. The footer becomes visible only after the web page loads with a network connection.
 * Results reach the opener through setResult and a WriterProtocolListener that openProtocolPage
 * stores in Logger and notifyResult reads back. checkProtocolAndOpen opens the page only when the
 * user has not yet agreed.
 */
package com.norveza.writer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.app.ServiceLocator;
import com.norveza.controller.main.R;
import com.norveza.controller.api.navigation.NavigationHandler;
import com.norveza.event.AgreementEvent;
import com.norveza.model.download.WriterUserInfoManager;
import com.norveza.common.Logger;
import com.norveza.writer.edit.ProtocolConfirmView;
import com.norveza.writer.read.WriterPrefs;

/**
 * 描述：作者协议页面
 */
public class WriterProtocolActivity extends BrowserActivity {

    private final String TAG = CommonUtils.getLogTag("WriterProtocolActivity");

    /**
     * Key under which openProtocolPage stores the listener in Logger and notifyResult fetches it.
     */
    public static final String KEY_PROTOCOL_LISTENER = "protocolListener";
    /**
     * 从何page进来的启动参数
     */
    private static final String KEY_TYPE_FROM_ACTIVITY = "type_from_activity";

    /**
     * 打开类型
     */
    private static final String KEY_TYPE_OPEN = "type_open";

    /**
     * 协议确认控件
     */
    private ProtocolConfirmView protocolView;

    /**
     * 评审申请
     */
    private WriterRepository applyModel;
    /**
     * Origin value from the Intent; "1" makes a successful agreement submission post an
     * AgreementEvent of type "1".
     */
    private String fromActivity;

    /**
     * Open type from the Intent; null or an unrecognised value falls through to the plain protocol
     * branch in onCreate.
     */
    String openType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        openType = getIntent().getStringExtra(KEY_TYPE_OPEN);
        fromActivity = getIntent().getStringExtra(KEY_TYPE_FROM_ACTIVITY);
        protocolView = new ProtocolConfirmView(this);
        addFooterView(protocolView);
        setFooterViewTopShadowVisible(false);
        // Hidden until onWebLoadSuccess, so the confirm footer cannot be used before the page has
        // loaded.
        protocolView.setVisibility(View.GONE);
        applyModel = new WriterRepository();
        // Agreement branch: agreeing does not close the page; submitAgreement finishes only after
        // a successful reply.
        if ("type_open_agreement".equals(openType)) {
            protocolView.setConfirmTexts(getString(R.string.protocol_read_all), getString(R.string.author_examin_commit));
            protocolView.setToastStr(getString(R.string.agreement_read_all));
            protocolView.setOnAgreeListener(new ProtocolConfirmView.AgreeListener() {
                @Override
                public void onAgree() {
                    submitAgreement();
                }

            });
        } else if ("type_open_live_agreement".equals(openType)) {
            protocolView.setConfirmTexts(getString(R.string.protocol_read_all), getString(R.string.alive_protocol_commit));
            protocolView.setToastStr(getString(R.string.agreement_read_all));
            protocolView.setOnAgreeListener(new ProtocolConfirmView.AgreeListener() {
                @Override
                public void onAgree() {
                    String account = AccountUtils.getUserId();
                    WriterPrefs.setLiveAgreementAgreed(getApplicationContext(), account, true);
                    ServiceLocator.getService(NavigationHandler.class).openSearchPage(WriterProtocolActivity.this);
                    finish();
                }
            });
        } else {
            // Default branch: consent is saved per user id before notifyResult(true), so a
            // listener that checks WriterPrefs already sees the agreement.
            protocolView.setConfirmTexts(getString(R.string.protocol_read_all), getString(R.string.write_continue_release));
            protocolView.setToastStr(getString(R.string.protocol_tips_read_all));
            // 点击发布
            protocolView.setOnAgreeListener(new ProtocolConfirmView.AgreeListener() {

                @Override
                public void onAgree() {
                    String account = AccountUtils.getUserId();
                    WriterPrefs.setProtocolAgreed(
                            getApplicationContext(), account, true);
                    notifyResult(true);
                    finish();
                }
            });

            // 添加埋点
            StatisticsAgent.onEvent("WriterEditActivity", "wr_p_w_p79");
        }
    }

    /**
     * 提交电子合约申请到服务器
     */
    private void submitAgreement() {
        // Runs show-loading on the UI thread, the network call on a worker thread, then result
        // handling on the UI thread, in that order; data passes between steps through TaskData.
        new TaskManager(CommonUtils.getTaskName("WriterProtocolActivity")).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        showLoadingView(getString(R.string.commit_review));
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        ApiResponse result = null;
                        try {
                            // Any exception is logged and leaves result null, which the last step
                            // treats as a network error.
                            result = applyModel.requestAgreementReview();
                        } catch (Exception e) {
                            LogUtils.e(TAG, e.getMessage());
                        }
                        // Stored as the first result slot and read back at index 0 in the next
                        // step.
                        taskData.setResult(new Object[]{result});
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        dismissLoadingView();
                        ApiResponse result = (ApiResponse) taskData.getResults()[0];
                        // A null result removes the loading view and shows the network error toast.
                        if (result != null) {
                            // errCode is parsed as an integer only for the log line; isSuccess
                            // alone decides the outcome.
                            int code = Integer.parseInt(result.getErrCode());
                            String message = result.getErrMsg();

                            LogUtils.d(TAG, "电子合约审核接口 code："
                                    + code
                                    + ",  message:"
                                    + message);

                            if (result.isSuccess()) {
                                ToastUtils.showToast(getString(R.string.examed_time_complete));

                                StatisticsAgent.onEvent("WriterProtocolActivity", "w_pcs27");

                                // Only callers that passed fromActivity "1" receive the
                                // AgreementEvent; the page finishes on success either way.
                                if (TextUtils.equals(fromActivity, "1")) {
                                    AgreementEvent event = new AgreementEvent();
                                    event.setType("1");
                                    EventBus.post(event);
                                }
                                finish();
                            } else {
                                // On failure the page stays open and shows the server message, or
                                // the generic network error when the message is empty.
                                if (!TextUtils.isEmpty(message)) {
                                    ToastUtils.showToast(message);
                                } else {
                                    ToastUtils.showToast(getString(R.string.net_error_text));
                                }
                            }

                        } else {
                            ToastUtils.showToast(getString(R.string.net_error_text));
                        }
                        return taskData;
                    }
                }
        ).execute();
    }

    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // 返回键
        notifyResult(false);
        // notifyResult runs before super.onBackPressed so the cancel result and listener callback
        // are delivered first.
        super.onBackPressed();
    }

    private void notifyResult(boolean isConfirm) {
        // Sets RESULT_OK or RESULT_CANCELED for a caller that started the page for a result, then
        // calls onAgree on a confirm or onCancel otherwise, if a listener is stored.
        setResult(isConfirm?RESULT_OK:RESULT_CANCELED);
        WriterProtocolListener listener = (WriterProtocolListener) Logger.get(KEY_PROTOCOL_LISTENER);
        if(listener != null && isConfirm) {
            listener.onAgree();
        } else if(listener != null){
            listener.onCancel();
        }
        // Only refusals are recorded as an event.
        if (!isConfirm) {
            // 不同意时记录点击事件
            StatisticsAgent.onEvent("WriterEditActivity", "wr_p_nagree_p80");
        }
    }

    /**
     * web页面加载成功触发
     */
    @Override
    public void onWebLoadSuccess() {
        // Without a connection the footer stays hidden; enableCheckChange is called in both cases.
        if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
            protocolView.setVisibility(View.VISIBLE);
        } else {
            protocolView.setVisibility(View.GONE);
        }
        protocolView.enableCheckChange();
    }

    /**
     * 检查当前用户是否已同意协议，未同意则跳转到协议页面；返回false表示已同意协议，不用跳协议页面
     */
    public static boolean checkProtocolAndOpen(final Activity activity,
                                               final int requestCode, WriterProtocolListener listener) {

        String account = AccountUtils.getUserId();
        String level = WriterUserInfoManager
                .getWriterUserInfoOrDefault(account).getLevel();
        Integer levelInt;
        // 等级为空时使用默认等级
        if (TextUtils.isEmpty(level)) {
            // An empty level falls back to 101 only for the theme lookup; the protocol URL below
            // still uses the original level string.
            levelInt = 101;
        } else {
            levelInt = Integer.valueOf(level);
        }
        // A level with no entry gives null, which only skips the toast.
        WriterThemeItem item = WriterConstants.levelItems.get(levelInt);
        boolean toProtocolPage;
        // Consent is read per user id, the same key the default branch in onCreate writes.
        if (!WriterPrefs.isProtocolAgreed(
                activity, account)) {
            if (item != null) {
                ToastUtils.showToast(activity.getString(R.string.protocol_tips, item.getName()));
            }

            String title = activity.getString(R.string.writer_writer_Protocol);
            String url = NorvezaUrls.buildUrl("protocol", level);
            // Opens with "type_open_protocol", the only type for which openProtocolPage starts the
            // page, and onCreate handles it through its default branch.
            openProtocolPage(activity, title, url, requestCode, listener, "type_open_protocol");
            toProtocolPage = true;
        } else {
            toProtocolPage = false;
        }
        return toProtocolPage;
    }

    public static void openProtocolPage(Activity activity, String protocolTitle,
                                        String protocolUrl, int requestCode, WriterProtocolListener listener, String type) {
        // Stores the listener on every call, but starts the page for a result only when type is
        // "type_open_protocol"; with any other type the call only replaces the stored listener.
        Intent i = new Intent(activity, WriterProtocolActivity.class);
        i.putExtra("pageTitle", protocolTitle);
        i.putExtra("targetUrl", protocolUrl);
        i.putExtra(KEY_TYPE_OPEN, type);
        Logger.put(KEY_PROTOCOL_LISTENER, listener);
        if ("type_open_protocol".equals(type)) {
            ActivityNavigator.startActivityForResult(activity, i, requestCode);
        }
    }

    /**
     * 跳转：展示协议或者合约
     */
    public static void startProtocolPage(Activity activity, String protocolTitle,
                                         String protocolUrl, String type, String fromActivity) {
        // Starts without requesting a result and without storing a listener; fromActivity is
        // passed for the AgreementEvent check after a successful submission.
        Intent i = new Intent(activity, WriterProtocolActivity.class);
        i.putExtra("pageTitle", protocolTitle);
        i.putExtra("targetUrl", protocolUrl);
        i.putExtra(KEY_TYPE_OPEN, type);
        i.putExtra(KEY_TYPE_FROM_ACTIVITY, fromActivity);
        ActivityNavigator.startActivity(activity, i);
    }

    /**
     * 跳转：展示协议或者合约
     */
    public static void startProtocolPageFrom(Activity activity, String protocolTitle,
                                             String protocolUrl, String type, String fromActivity) {
        // Builds the same extras and makes the same start call as startProtocolPage.
        Intent i = new Intent(activity, WriterProtocolActivity.class);
        i.putExtra("pageTitle", protocolTitle);
        i.putExtra("targetUrl", protocolUrl);
        i.putExtra(KEY_TYPE_OPEN, type);
        i.putExtra(KEY_TYPE_FROM_ACTIVITY, fromActivity);
        ActivityNavigator.startActivity(activity, i);
    }

}
