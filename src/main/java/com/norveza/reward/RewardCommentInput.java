/*
 * Drives a footer comment input for anonymous reward comments inside the hosting Activity.
 * showInput creates the ComposeMessageInputView on first use, stores the reward and book ids, and
 * opens it with the keyboard. A send must measure 6 to 600 by CommonUtils.getTextLength on trimmed
 * text. checkAndSubmit then checks the network, an in-flight task and login before submitComment
 * runs a three-step chain: show progress, send on a worker thread, then hide progress and handle
 * the NetResponse. Only a code 200 response closes and clears the input and reaches the
 * CommentSentListener.
 */
package com.norveza.reward;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.comment.ComposeMessageInputView;
import com.norveza.activity.viewport.LengthInputFilter;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.reward.model.RewardCommentInfo;
import com.norveza.reward.request.RewardCommentTask;

public class RewardCommentInput {

    private Context mContext;
    /**
     * Holds the last submit chain; checkAndSubmit refuses a new submit while it reports not
     * finished.
     */
    private TaskManager mTaskManager;

    private ComposeMessageInputView inputView;
    /**
     * Set from the send callback and trimmed again in submitComment.
     */
    private String commentText;
    /**
     * Overwritten by each showInput; the worker task reads these fields when it runs, not when the
     * submit began.
     */
    private String rewardId;
    private String mBookId;
    private CommentSentListener callback;

    public RewardCommentInput(Context context) {
        mContext = context;
    }

    public void setCallback(CommentSentListener callback) {
        this.callback = callback;
    }

    /**
     * Can be called repeatedly; the view is built once, and later calls only replace the ids and
     * reopen it.
     */
    public void showInput(String rewardId, String bookId) {
        if (inputView == null) {
            initInput();
        }
        this.rewardId = rewardId;
        this.mBookId = bookId;
        inputView.setVisibility(View.VISIBLE);
        inputView.showKeyboard();
    }

    private void initInput() {
        inputView = new ComposeMessageInputView(mContext);
        // Starts hidden, so attaching it as a footer shows nothing until showInput.
        inputView.setVisibility(View.GONE);
        // Content is measured in Chinese byte length mode, with both the view's maximum count and
        // the LengthInputFilter set to 600.
        inputView.setIsChineseByteLengthMode(true);
        inputView.setMaxContentCount(600);
        inputView.setInputFilters(new InputFilter[]{new LengthInputFilter(600)}, 200);
        inputView.setOnClickSendListener(new ComposeMessageInputView.SendActionListener() {
            @Override
            public void onFaceButtonClicked() {
            }

            @Override
            public void onSend(boolean autoSubscribe, String content) {
                // Length is measured on trimmed text, so leading and trailing spaces don't count:
                // "  abc  " measures as "abc". Under 6 or over 600 only shows a toast and the text
                // stays in the view; exactly 6 and exactly 600 pass.
                if (CommonUtils.getTextLength(content.trim()) < 6) {
                    ToastUtils.showToast(mContext
                            .getString(R.string.reward_comment_less));
                } else if (CommonUtils.getTextLength(content.trim()) > 600) {
                    ToastUtils.showToast(mContext
                            .getString(R.string.reward_comment_more));
                } else {
                    // The keyboard is hidden before submitting; the untrimmed content is stored
                    // here and trimmed in submitComment.
                    NetworkUtils.hideSoftInput(mContext, inputView);
                    commentText = content;
                    checkAndSubmit();
                }
            }
        });

        // Only a BrowserActivity host gets the input as a footer and forwards layout, keyboard and
        // back events to it; with any other context the view is not attached here.
        if (mContext instanceof BrowserActivity) {
            final BrowserActivity browserActivity = (BrowserActivity) mContext;
            browserActivity.addFooterView(inputView);
            browserActivity.setKeyboardChangeCallback(
                    new ActionBarActivity.KeyboardChangeCallback() {
                        @Override
                        public void onRootViewLayout(boolean isVisible, int l, int t, int r, int b) {
                            // adjustLayout gets the footer container so the input positions itself
                            // within it.
                            if (inputView != null && browserActivity != null) {
                                inputView.adjustLayout(
                                        browserActivity.getFooterViewContainer(),
                                        l, t, r, b);
                            }
                        }

                        @Override
                        public void onKeyboardPopup(boolean show) {
                            if (inputView != null && browserActivity != null) {
                                inputView.onKeyboardChanged(show,
                                        browserActivity.getKeyboardHeight());
                            }
                        }

                        @Override
                        public void onBackPressed() {
                            if (inputView != null) {
                                inputView.onBackPressed();
                            }
                        }

                        // Back key-up is passed to the input but the method returns false, leaving
                        // the event unconsumed for the activity.
                        @Override
                        public boolean onKeyUp(int keyCode, KeyEvent event) {
                            if (inputView != null) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    inputView.onBackPressed();
                                }
                            }
                            return false;
                        }
                    });
        }
    }

    private void checkAndSubmit() {
        // Each early return also dismisses the host's progress dialog.
        if (!NetworkUtils.isNetworkConnected(
                AppContext.getAppContext())) {
            ToastUtils.showToast(mContext
                    .getString(R.string.net_error_text));
            dismissProgressDialog();
            return;
        }

        // A chain that has not finished blocks a second send, so repeated taps while a request
        // runs do not post again.
        if (mTaskManager != null && !mTaskManager.isFinished()) {
            dismissProgressDialog();
            return;
        }
        //用户是否登录,未登录的弹窗登录
        final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // Unlike the dialog version, a login result of 0 submits without comparing user ids; other
        // result codes drop the send.
        if (AccountUtils.needLogin(userInfo)
                || !AccountUtils.isValidUser(userInfo)) {
            ToastUtils.showToast(mContext.getString(R.string.remind_user_to_login));

            LoginParams loginParams = new LoginParams.LoginRequestBuilder().
                    setSource(201).build();
            AccountManager.getInstance().login(mContext, loginParams, new OnLoginResultListener() {
                @Override
                public void onResult(int resultCode) {
                    if (resultCode == 0) {
                        submitComment(commentText);
                    }
                }
            }, -1);
        } else {
            submitComment(commentText);
        }
    }

    /**
     * Progress show and dismiss act only when the context is an ActionBarActivity; otherwise they
     * do nothing.
     */
    private void dismissProgressDialog() {
        if (mContext instanceof ActionBarActivity) {
            ((ActionBarActivity) mContext).dismissProgressDialog();
        }
    }

    private void submitComment(final String content) {
        commentText = content.trim();
        String taskName = CommonUtils.getTaskName("commit_book_reply");
        mTaskManager = new TaskManager(taskName);
        // The first UI task shows progress, the worker posts the request, and the last UI task
        // dismisses progress; TaskData carries the NetResponse between them.
        mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                showProgressDialog();
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                RewardCommentTask mRewardTask;
                RewardCommentInfo rewardRequest = new RewardCommentInfo();

                rewardRequest.setRewardId(rewardId);
                rewardRequest.setBookId(mBookId);
                rewardRequest.setComment(content.trim());
                // Comments from this input are always sent as anonymous.
                rewardRequest.setAnonymous(true);
                mRewardTask = new RewardCommentTask(rewardRequest);
                NetResponse requestResult = mRewardTask.send();
                taskData.setData(requestResult);
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // 消除loading框
                dismissProgressDialog();
                // 检查请求结果
                if (taskData.getData() instanceof NetResponse) {
                    // A null or non-NetResponse result skips all handling apart from the progress
                    // dismissal.
                    NetResponse requestResult = (NetResponse) taskData.getData();
                    // Only code 200 collapses, hides and clears the input and passes the result,
                    // cast to RewardCommentResult, to the listener.
                    if (requestResult.getCode() == 200) {
                        inputView.handleBack();
                        inputView.setVisibility(View.GONE);
                        inputView.clearInput();
                        if (callback != null) {
                            callback.onCommentSent((RewardCommentResult) requestResult.getResult());
                        }
                    }
                    // Any non-empty server message is shown, whatever the code.
                    if (!TextUtils.isEmpty(requestResult.getMsg())) {
                        ToastUtils.showToast(requestResult.getMsg());
                    }
                }
                return taskData;
            }
        });
        mTaskManager.execute();
    }

    private void showProgressDialog() {
        if (mContext instanceof ActionBarActivity) {
            ((ActionBarActivity) mContext).showProgressDialog();
        }
    }

    /**
     * Notified once per code 200 response with its result.
     */
    public interface CommentSentListener {
        void onCommentSent(RewardCommentResult result);
    }
}
