/*
 * Shows a bottom input dialog for attaching a comment to a gift reward, identified by the
 * GiftResult log id and a book id. A send from the ComposeMessageInputView runs submitComment,
 * which checks the network and non-empty text, hides the keyboard, and either sends at once or
 * asks for login first. sendCommentChecked starts the background request, then showLoading puts a
 * blocking LoadingDialog in place of this dialog. The UI-thread half of the request closes the
 * loading dialog. It then reopens this dialog (response code 10103 or no response) or dismisses it
 * and notifies the RewardCommentListener, running a second login round for code 400.
 */
package com.norveza.reward;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.AlertDialog2.AlertDialogBuilder;
import com.norveza.android.ui.dialog.BaseDialog;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.comment.ComposeMessageInputView;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.reward.model.GiftResult;
import com.norveza.reward.model.RewardCallback;
import com.norveza.reward.model.RewardCommentInfo;
import com.norveza.reward.request.RewardCommentTask;

public class RewardCommentDialog2 extends BaseDialog {
    private static final String TAG = "RewardCommentDialog";
    /**
     * Delay in milliseconds between onShow and the keyboard request.
     */
    private static final long postDelayMillis = 100L;

    private ComposeMessageInputView composeInput;
    /**
     * Text captured from the last onSend; read by submitComment and by sendCommentChecked,
     * including when sendCommentChecked runs again after a login.
     */
    private String commentText;
    /**
     * Taken from GiftResult.getLogId() and sent as the reward id of the comment request.
     */
    private String rewardId;
    private String mBookId;
    /**
     * Optional; notified with onCommentDone when the flow ends without reopening the dialog,
     * including when login switched to a different user.
     */
    private RewardCommentListener callback;
    private RewardCallback rewardItem;
    /**
     * Created on the first showLoading and reused afterwards; the response task dismisses it only
     * if it is showing.
     */
    private LoadingDialog mLoadingDialog;

    public RewardCommentDialog2(final Context context, final GiftResult giftResult,
                                final RewardCallback rewardItem, String bookId) {
        super(context);
        this.mBookId = bookId;
        rewardId = giftResult.getLogId();
        this.rewardItem = rewardItem;
        setAdjustForKeyboard(true);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setDimBehind(true);
        setShowTitle(false);
        setNeedAnimate(true);
        setGravity(-1);
    }

    @Override
    protected View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
        // The input view is the whole dialog content; the other callbacks use this field, so they
        // assume onCreateView has already run.
        composeInput = new ComposeMessageInputView(getContext());
        composeInput.setSendButtonText(getContext().getString(R.string.reward_dialog_comment_send));
        composeInput.setEmojiconEditTextImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        composeInput.setOnClickSendListener(new ComposeMessageInputView.SendActionListener() {
            @Override
            public void onFaceButtonClicked() {

            }

            @Override
            public void onSend(boolean autoSubscribe, String content) {
                // Content is stored and submitted only when the view reports autoSubscribe as
                // true; otherwise the send is ignored.
                if (autoSubscribe) {
                    commentText = content;
                    submitComment();
                }
            }
        });
        // Clicks routed through BaseDialog's click listener close the dialog, hiding the keyboard
        // first so it does not stay open after the window goes.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyboard(getContext(), composeInput);
                dismiss();
            }
        });
        composeInput.setEmojiconEditTextHint(getContext().getString(R.string.write_book_comment_hint_word));
        return composeInput;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // The keyboard is requested postDelayMillis (100 ms) after the dialog is shown rather than
        // directly inside onShow.
        CommonUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                composeInput.showKeyboard();
            }
        }, postDelayMillis);
    }

    @Override
    protected void onLayoutChanged(final View changedView, final int l, final int t, final int r, final int b) {
        super.onLayoutChanged(changedView, l, t, r, b);
        // No container is passed here, unlike the footer-hosted input, so the view adjusts from
        // the new bounds alone.
        composeInput.adjustLayout(null, l, t, r, b);
    }

    @Override
    protected void onKeyboardPopup(final AlertDialog2 dialog, final boolean isPopup) {
        super.onKeyboardPopup(dialog, isPopup);
        // Forwards the popup state and the dialog's keyboard height so the input view can lay
        // itself out around the keyboard.
        composeInput.onKeyboardChanged(isPopup, dialog.getKeyboardHeight());
    }

    @Override
    public void show() {
        // Shows the existing dialog only when it exists and is hidden, so calling show() on a
        // visible dialog does nothing; adjustWindow is called only after each such show.
        if (getDialog() != null && !getDialog().isShowing()) {
            getDialog().show();
            getDialog().getWindowHelper().adjustWindow();
        }
    }

    @Override
    protected void onHide() {
        // The keyboard is hidden before the base hide logic runs.
        CommonUtils.hideKeyboard(getContext(), composeInput);
        super.onHide();
    }

    private void submitComment() {

        // sendCommentChecked repeats this check on its own, which matters when it is reached later
        // from a login callback.
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
            ToastUtils.showToast(getContext().getString(R.string.net_error_text));
            return;
        }
        // Null or empty text shows the minimum-length warning and stops; no length range is
        // enforced here, unlike the footer input.
        if (TextUtils.isEmpty(commentText) || commentText.length() <= 0) {
            ToastUtils.showToast(getContext().getString(R.string.write_book_comment_min_word_waring));
            return;
        }

        CommonUtils.hideKeyboard(getContext(), composeInput);
        final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // A user who needs login or is not valid is sent through login with the current user id
        // remembered. When login returns 0, the same id means the comment is sent; a different id
        // ends the dialog with a user-changed notice instead of posting under the new account. Any
        // other result code leaves the dialog as it is.
        if (AccountUtils.needLogin(userInfo) || !AccountUtils.isValidUser(userInfo)) {
            ToastUtils.showToast(getContext().getString(R.string.remind_user_to_login));

            final String beforeUserId = userInfo.getUserId();
            LoginParams loginParams = new LoginParams.LoginRequestBuilder().setSource(201).build();
            // The context is cast to Activity, so this path requires the dialog to be created with
            // an Activity context.
            AccountManager.getInstance().login((Activity) getContext(), loginParams, new OnLoginResultListener() {
                @Override
                public void onResult(int resultCode) {
                    if (resultCode == 0) {
                        String afterUserId = AccountManager.getInstance().getUserInfo().getUserId();
                        if (TextUtils.equals(beforeUserId, afterUserId)) {
                            sendComment();
                        } else {
                            if (callback != null) {
                                callback.onCommentDone();
                            }
                            dismiss();
                            AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                            builder.setMessage(getContext().getString(R.string.reward_comment_user_changed))
                                    .setGravity(Gravity.CENTER)
                                    .setPositiveButton(getContext().getString(R.string.i_know), null).show();
                        }
                    }
                }
            }, -1);

        } else {
            sendComment();
        }
    }


    /**
     * Shared entry point for both login callbacks and the direct path; it only delegates.
     */
    private void sendComment() {
        sendCommentChecked();
    }

    private void sendCommentChecked() {
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
            ToastUtils.showToast(getContext().getString(R.string.net_error_text));
            return;
        }
        // The request is started first, then showLoading hides this dialog behind the loading one.
        sendRewardComment(commentText);
        showLoading(getContext());
    }

    /**
     * Does nothing for a non-Activity context or a finishing Activity, and in that case this
     * dialog also stays open. Otherwise the loading dialog cannot be dismissed by the user, and
     * its key listener returns true for every key, so back is swallowed. This dialog is dismissed
     * so only the loading dialog remains.
     */
    protected void showLoading(final Context context) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
            if (null == mLoadingDialog) {
                mLoadingDialog = new LoadingDialog((Activity) context);
            }
            mLoadingDialog.setCanDismiss(false);
            mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            mLoadingDialog.setMessage(((Activity) context).getString(R.string.reward_comment_loading));
            mLoadingDialog.show();
            dismiss();
        }
    }

    private void sendRewardComment(final String commentText) {
        // A new TaskManager is made for each send; the worker task does the network call and hands
        // the NetResponse to the UI-thread task through TaskData.
        TaskManager mTaskManager = new TaskManager("rewardComment");
        mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                RewardCommentInfo rewardRequest = new RewardCommentInfo();

                // Comment, book id and reward id come from this dialog's state; no anonymous flag
                // is set here, unlike the footer input.
                rewardRequest.setComment(commentText);
                rewardRequest.setBookId(mBookId);
                rewardRequest.setRewardId(rewardId);
                RewardCommentTask rewardCommentTask = new RewardCommentTask(rewardRequest);
                NetResponse rst = rewardCommentTask.send();
                taskData.setData(rst);
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                NetResponse rst = (NetResponse) taskData.getData();
                // The loading dialog is closed first in every outcome.
                if (mLoadingDialog != null) {
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }

                if (rst != null) {
                    //是否提交留言成功字段.
                    if (rst.getCode() == 10103) {
                        ToastUtils.showToast(rst.getMsg());
                        show();//show the dialog
                    } else {
                        // For every code other than 10103 the listener is told the comment is done
                        // and the dialog is dismissed before any code-specific handling.
                        if (callback != null) {
                            callback.onCommentDone();
                        }
                        dismiss(); //dismiss the dialog
                        // Code 400 starts the same login round as submitComment, remembering the
                        // user id first; a resend after login goes through sendComment, which
                        // shows the loading dialog again. This call passes getContext() without
                        // the Activity cast.
                        if (rst.getCode() == 400) {
                            final String beforeUserId = AccountManager.getInstance().getUserInfo().getUserId();
                            LoginParams param = new LoginParams.LoginRequestBuilder().setSource(201).build();
                            AccountManager.getInstance().login(
                                    getContext(), param, new OnLoginResultListener() {

                                        @Override
                                        public void onResult(int resultCode) {
                                            if (resultCode == 0) {
                                                String afterUserId = AccountManager.getInstance().getUserInfo().getUserId();
                                                if (TextUtils.equals(beforeUserId, afterUserId)) {
                                                    sendComment();
                                                } else {
                                                    if (callback != null) {
                                                        callback.onCommentDone();
                                                    }
                                                    dismiss();
                                                    AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                                                    builder.setMessage(getContext().getString(R.string.reward_comment_user_changed))
                                                            .setGravity(Gravity.CENTER)
                                                            .setPositiveButton(getContext().getString(R.string.i_know), null).show();
                                                }
                                            }
                                        }
                                    }, -1);

                        }
                        // The server message is toasted for all codes other than 10103, including
                        // 400 while login is in progress.
                        ToastUtils.showToast(rst.getMsg());

                        if (rst.getCode() == 200) {
                            // Only code 200 records the statistics event.
                            StatisticsAgent.onEvent("RewardGiftCommentDialog", "r_c_sc");
                        }
                    }
                } else {
                    // With no response at all, the dialog is reopened and the reward_send_comment
                    // string is shown.
                    show(); //show the dialog
                    ToastUtils.showToast(getContext().getString(R.string.reward_send_comment));
                }
                return taskData;
            }
        }).execute();

    }

    /**
     * The listener is read when each outcome is handled, so one set after showing still applies.
     */
    public void setCallback(RewardCommentListener callback) {
        this.callback = callback;
    }

    /**
     * onCommentDone can be called more than once when a 400 response is followed by a login as a
     * different user.
     */
    public interface RewardCommentListener {
        void onCommentDone();
    }

}
