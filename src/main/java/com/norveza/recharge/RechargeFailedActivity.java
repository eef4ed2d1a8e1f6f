/*
 * Shows why a recharge failed, lets the user send feedback about it, and offers a way to pay by
 * another method. initView fills the hint rows and the reason label from RechargeManager's fail
 * tips and fail reasons. The commit button checks its input and calls submitFeedback, which runs a
 * blocking request on a background task, stores the text to show in message, posts the dialog
 * dismissal to the application handler, and sends a success or failure code through the UiHandler.
 * handleMessage then calls onSubmitResult. The other-paymode button reads RechargeManager's
 * recharge type and pay mode to pick the next screen.
 */
package com.norveza.recharge;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.PayRdoWebActivity;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.NetResponse;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.controller.main.R;
import com.norveza.model.bean.FeedbackResult;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.recharge.request.RechargeInfoRequest;

import java.util.List;

/**
 * 充值失败页面
 */
public class RechargeFailedActivity extends RechargeBaseActivity implements OnClickListener,
        UiHandler.HandlerCallback {

    /**
     * Codes the background submit sends to handler; handleMessage maps them to
     * onSubmitResult(true) and onSubmitResult(false).
     */
    private static final int MSG_SUBMIT_SUCCESS = 1;
    private static final int MSG_SUBMIT_FAILURE = 2;
    private static final String SUBMIT_TYPE = "submit";
    /**
     * 反馈信息
     */
    private static final int FEEDBACK_TYPE = 1;

    private EditText feedbackEdit;
    private EditText contactEdit;
    private LoadingDialog mLoadingDialog;
    /**
     * Text for the toast after a submit. It is written on the worker thread before the message is
     * sent and read later by onSubmitResult.
     */
    private String message;
    /**
     * The UiHandler gets this activity as its callback, so messages sent from the worker arrive in
     * handleMessage.
     */
    private Handler handler = new UiHandler(this);

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SUBMIT_SUCCESS:
                onSubmitResult(true);
                break;
            case MSG_SUBMIT_FAILURE:
                onSubmitResult(false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventStatistics.onEvent("421");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_fail);
        setActionBarTitle(getString(R.string.pay_title_fail));

        initView();

    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void initView() {
        // Keeps the soft keyboard closed when the screen opens, even though the layout holds two
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Button paymodeBtn = (Button) findViewById(R.id.other_paymode);
        feedbackEdit = (EditText) findViewById(R.id.edit_feed_back);
        contactEdit = (EditText) findViewById(R.id.contact);
        Button commit = (Button) findViewById(R.id.commit);
        final LinearLayout hintsLayout = (LinearLayout) findViewById(R.id.ll_hints);
        TextView failtTips = (TextView) findViewById(R.id.pay_fail_reason);
        List<String> mList = RechargeManager.getFailTips();
        // The hints container stays hidden unless at least one fail tip exists. With an empty list
        // the loop below adds no rows.
        if (!mList.isEmpty()) {
            findViewById(R.id.hints_layout).setVisibility(View.VISIBLE);
        }
        for (String des : mList) {
            // Each tip gets its own pay_item row, inflated without a parent and then appended to
            // hintsLayout.
            View child = LayoutInflater.from(this).inflate(R.layout.pay_item, null, false);
            TextView desTv = (TextView) child.findViewById(R.id.pay_desc);
            desTv.setText(des);
            hintsLayout.addView(child);
        }
        final List<String> mReasonList = RechargeManager.getFailReasons();
        // Only the first fail reason is shown. With no reasons the label keeps its text from the
        // layout.
        if (!mReasonList.isEmpty()) {
            failtTips.setText(mReasonList.get(0));
        }
        feedbackEdit.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edit_feed_back) {
                    // While a finger is on the feedback box, the parent is told not to intercept
                    // touches, so the box can scroll its own text. ACTION_UP gives interception
                    // back. Returning false lets the EditText still handle the event as usual.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        paymodeBtn.setOnClickListener(this);
        commit.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        EventStatistics.onEvent("423");
        super.onBackPressed();
    }

    @Override
    public void onActionBarBackPressed() {
        EventStatistics.onEvent("422");
        super.onActionBarBackPressed();
    }

    private void submitFeedback(final String feedbackTag, final String content, final String contact,
                                final int feedbacktype) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // syncRequest blocks until the server answers, so this whole runnable is handed to
                // MyTask.runInBackground instead of running on the UI thread.
                RechargeInfoRequest request = new RechargeInfoRequest(content, contact, "1",
                        feedbackTag, feedbacktype);
                NetResponse<FeedbackResult> response = request.syncRequest();

                // The dismissal is queued before the response is examined, so the dialog closes
                // whatever the outcome.
                hideLoadingDailog();

                // Success needs both a result code of 200 and a body code equal to the string
                // "200". For example, a 200 response whose body code is "500" sends
                // MSG_SUBMIT_FAILURE with the server's own message. A null body uses
                // writer_submit_fail, and a non-200 response uses net_error_text.
                if (response.getResultCode() == 200) {
                    FeedbackResult result = response.getResult();
                    if (result != null) {
                        message = result.getMessage();
                        if (TextUtils.equals(String.valueOf(200), result.getCode())) {
                            handler.sendEmptyMessage(MSG_SUBMIT_SUCCESS);
                            return;
                        }
                    } else {
                        message = getString(R.string.writer_submit_fail);
                    }
                } else {
                    message = getResources().getString(R.string.net_error_text);
                }
                handler.sendEmptyMessage(MSG_SUBMIT_FAILURE);
            }
        };
        MyTask.runInBackground(runnable, false);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.commit) {// 确认
            EventStatistics.onEvent("425");
            NetworkUtils.setInputMethodVisible(this, false);
            // Content is trimmed, so a box holding only spaces fails the emptiness check below.
            // The contact text is not trimmed.
            String content = feedbackEdit.getText().toString().trim();

            // The network check runs before the content check, so with no connection the user sees
            // the network hint even if the box is empty.
            if (!NetworkUtils.isNetworkConnected(this)) {
                showMsg(getString(R.string.retry_after_connect_network));
                return;
            }

            if (TextUtils.isEmpty(content)) {
                showMsg(getString(R.string.please_input_feedback_content));
                return;
            }

            // 联系信息
            String contact = contactEdit.getText().toString();
            if (TextUtils.isEmpty(contact)) {
                // 没有则用当前登录用户ID
                contact = AccountUtils.getUserId();
            }
            submitFeedback(SUBMIT_TYPE, content, contact, FEEDBACK_TYPE);
            showSubmitLoading();
        } else if (id == R.id.other_paymode) {// 更换充值方式
            EventStatistics.onEvent("424");
            Intent intent = null;
            final int rechargeType = RechargeManager.getInstance()
                    .getRechargeType();
            // Types 2 and 4 release the recharge and open no screen. Types 1 and 3 map pay modes
            // 1, 2 and 3 to the card price, price and web screens. For type 6, mode 2 only closes
            // this screen. Any other type or mode leaves intent null, and nothing opens.
            if (2 == rechargeType || 4 == rechargeType) {
                releaseRecharge();
            } else {
                if (3 == rechargeType || 1 == rechargeType) {
                    final int payMode = RechargeManager.getInstance().getPayMode();
                    if (1 == payMode) {
                        intent = new Intent(RechargeFailedActivity.this, RechargeCardPriceActivity.class);
                    } else if (2 == payMode) {
                        intent = new Intent(RechargeFailedActivity.this, RechargePriceActivity.class);
                    } else if (3 == payMode) {
                        intent = new Intent(RechargeFailedActivity.this, PayRdoWebActivity.class);
                    }
                } else if (6 == rechargeType) {
                    final int payMode = RechargeManager.getInstance().getPayMode();
                    if (1 == payMode) {
                        intent = new Intent(RechargeFailedActivity.this, RechargeCardPriceActivity.class);
                    } else if (2 == payMode) {
                        finish();
                    } else if (3 == payMode) {
                        intent = new Intent(RechargeFailedActivity.this, PayRdoWebActivity.class);
                    }
                } else if (6 == rechargeType) {
                    final int payMode = RechargeManager.getInstance().getPayMode();
                    if (1 == payMode) {
                        intent = new Intent(RechargeFailedActivity.this, RechargeCardPriceActivity.class);
                    } else if (2 == payMode) {
                        finish();
                    } else if (3 == payMode) {
                        intent = new Intent(RechargeFailedActivity.this, PayRdoWebActivity.class);
                    }
                }

                if (intent != null) {
                    // The extra marks the launch as coming from a failed recharge. With CLEAR_TOP,
                    // if the target is already in the task, it is brought forward and the
                    // activities above it are removed. This screen then finishes.
                    intent.putExtra("isOtherPayMode", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityNavigator.startActivity(this, intent);
                    finish();
                }
            }
        }
    }

    private void showSubmitLoading() {
        // The dialog is created once and reused. Because it cannot be dismissed by the user, it
        // stays up until hideLoadingDailog runs.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setDismissible(false);
        }
        mLoadingDialog.showLoading(getString(R.string.submit_feedback_ing));
    }

    private void hideLoadingDailog() {
        // This is called from the worker thread, so the dismissal is posted to the application
        // handler to run there instead of on the worker.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
        };
        NorvezaApplication.getApplicationHandler().post(runnable);
    }

    private void onSubmitResult(boolean success) {
        // The input fields are cleared only on success. The stored message is shown in both cases.
        if (success) {
            feedbackEdit.setText("");
            contactEdit.setText("");
        }

        showMsg(message);
    }
}
