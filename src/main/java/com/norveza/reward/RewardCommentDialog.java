/*
 * Shows the comment step after a successful reward and reports the outcome to a
 * RewardManager.RewardCallback. The user types a short comment with an emoji or keyboard panel.
 * submitComment checks the text, makes sure the account is logged in and not a guest and that a
 * request secret is cached, then hands a RewardCommentRequest to RewardCommentModel on a
 * background task. Replies from the model and from the secret fetch arrive as messages on mHandler
 * and are routed by handleMessage. The dialog is dismissed while a request runs and is reopened,
 * with the text kept, when the send fails for a reason other than login or signature.
 */
package com.norveza.reward;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.BaseDialog;
import com.norveza.android.ui.emoji.EmojiMessageInputView;
import com.norveza.android.ui.emoji.EmojiconEditText;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.activity.viewport.MaxLengthFilter;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.payment.reward.RewardData;
import com.norveza.skin.utils.SkinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 打赏成功弹层
 */
public class RewardCommentDialog extends BaseDialog implements UiHandler.HandlerCallback {

    private static final String TAG = "RewardCommentDialog";
    private EmojiconEditText commentEdit;
    private EmojiMessageInputView inputView;
    private String authorId;
    private String authorName;
    private String mBookName;
    private String mBookId;
    private String rewardId;
    private String rewardPrice;
    /**
     * Callback token taken from the RewardData and passed back unchanged to resultListener,
     * together with the comment and rewardPrice.
     */
    private String callback;
    private RewardManager.RewardCallback resultListener;
    /**
     * Posts the comment over the network; its replies arrive on mHandler.
     */
    private RewardCommentModel model;

    /**
     * Routes messages to handleMessage on this dialog; both the comment request and the secret
     * fetch post their results here.
     */
    private UiHandler mHandler = new UiHandler(this);


    public RewardCommentDialog(Context context, RewardData rewardData, RewardManager.RewardCallback callback) {
        super(context);
        this.authorId = rewardData.getAuthor();
        this.authorName = rewardData.getAname();
        this.mBookName = rewardData.getBname();
        this.mBookId = rewardData.getBookId();
        this.rewardId = rewardData.getRewardId();
        this.rewardPrice = rewardData.getRewardPrice();
        this.callback = rewardData.getCallback();
        this.resultListener = callback;
        this.model = new RewardCommentModel();

        setShowCloseButton(true);
        setShowTitle(true);
        setTitleText(getContext().getString(R.string.reward_success));
        // Style 4: 好 leaves closing to submitComment, so a refused comment keeps the dialog open.
        setStyle(4);
        setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitComment();
            }
        });
        setCanceledOnTouchOutside(false);
        setContentWidth(-1);

        setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without sending still reports, with an empty comment, so the caller
                // hears back even when the user writes nothing.
                notifyCallback("");
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel, such as the back key, takes the same path as the close button; touches
                // outside are disabled just above.
                notifyCallback("");
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.dialog_reward_commment, parent, false);
        commentEdit = (EmojiconEditText) root.findViewById(R.id.comment_edit);
        commentEdit.setEmojiconSize(CommonUtils.dip2px(getContext(), 20));
        // Input is capped at 48 here; submitComment checks the same upper bound of 48 again, along
        // with a lower bound of 6.
        commentEdit.setFilters(new InputFilter[]{new MaxLengthFilter(48)});
        final ImageView commentFaceKeyboardButton = (ImageView) root.findViewById(R.id.comment_face_or_keyboard);
        commentFaceKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // The emoji panel is a separate view, attached below the dialog through setBottomView and
        // bound to commentEdit.
        inputView = new com.norveza.android.ui.emoji.EmojiMessageInputView(getContext());
        inputView.setEmojiconEditText(commentEdit);
        inputView.setOnActionStateChangeListener(new EmojiMessageInputView.OnActionStateChangeListener(){
            @Override
            public void onActionStateChanged(EmojiMessageInputView.ActionState actionState) {
                // The bottom panel is visible only while the emoji picker is active; the toggle
                // button is re-tinted with a different drawable for the emoji and keyboard states,
                // and other states leave it unchanged.
                setBottomPanelShown(actionState == EmojiMessageInputView.ActionState.SHOW_EMOJI);
                if (actionState == EmojiMessageInputView.ActionState.SHOW_EMOJI) {
                    SkinUtils.applyImageTint(commentFaceKeyboardButton.getContext(), commentFaceKeyboardButton, R.drawable.book_comment_keyboard1_normal, R.color.cc4_color_selector);
                } else if (actionState == EmojiMessageInputView.ActionState.SHOW_KEYBOARD) {
                    SkinUtils.applyImageTint(commentFaceKeyboardButton.getContext(), commentFaceKeyboardButton, R.drawable.book_comment_keyboard_press, R.color.cc4_color_selector);
                }
            }
        });

        setBottomView(inputView);
        setAdjustForKeyboard(true);
        return root;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 200 is the model's MSG_COMMENT_OK result; 100 and -100 are read as the secret
        // fetch's success and error replies, told apart by the bundle keys each case reads.
        switch (msg.what) {
            case 200:
                RewardCommentResult result = (RewardCommentResult) msg.obj;
                onCommentResult(result);
                break;
            case 100:
                Bundle resultBundler = msg.getData();
                if (resultBundler.containsKey("data")) {
                    UpdateSecreteTransation.GetSecretInfo info = (UpdateSecreteTransation.GetSecretInfo) resultBundler.getSerializable("data");
                    // A usable secret needs a non-null, successful info with a non-empty secret.
                    // It is cached through setSecret and the pending comment is sent at once, and
                    // the early return skips the error toast.
                    if (info != null && info.isSuccess() && !TextUtils.isEmpty(info.secret)) {
                        LogUtils.e("RewardCommentDialog", "onResponse() result data received");
                        UpdateSecreteTransation.setSecret(info.secret);
                        sendComment();
                        return;
                    }
                    LogUtils.e("RewardCommentDialog", "onResponse() result data error:" + (info == null ? " info = null" : "info=" + info));
                    ToastUtils.showToast(getContext().getString(R.string.write_book_comment_error));
                }
                break;
            case -100:
                Bundle errorBundle = msg.getData();
                String errorAction = errorBundle.getString("action");
                String url = errorBundle.getString("url");

                LogUtils.e("RewardCommentDialog", "onErrorResponse() action=" + errorAction + ",code=" + errorBundle.getInt("code") + ",message=" + errorBundle.getString("message") + ",url= " + url);
                // Clearing the cached secret makes the next fetchSecretThenSubmit fetch a fresh
                // one instead of reusing it.
                UpdateSecreteTransation.clearSecret();
                ToastUtils.showToast(getContext().getString(R.string.write_book_comment_error));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onContentTouch(View content, int lastTouchX, int lastTouchY, int currentTouchY, int touchSlop) {
        super.onContentTouch(content, lastTouchX, lastTouchY, currentTouchY, touchSlop);
        // Forwards the same touch values to the input view, with a null view.
        inputView.handleContentTouch(null, lastTouchX, lastTouchY, currentTouchY, touchSlop);
    }

    @Override
    protected void onKeyboardVisibilityChanged(AlertDialog2 dialog, boolean isinputShow) {
        super.onKeyboardVisibilityChanged(dialog, isinputShow);
        // Keeps the input view in step with the keyboard state and passes it the current keyboard
        // height.
        inputView.onKeyboardStateChanged(isinputShow, dialog.getKeyboardHeight());
    }

    private void toggle(){
        inputView.toggle();
    }

    @Override
    public void showDialog() {
        // Shows only when not already showing, so the reopen after a failed send does nothing if
        // the dialog is still up; the soft keyboard opens with it.
        if(getDialog() != null && !getDialog().isShowing()) {
            getDialog().show();
            getDialog().getInputHelper().showSoftInput();
        }
    }

    @Override
    protected void onNegativeClick() {
        super.onNegativeClick();
    }

    /**
     * Runs from the positive button. Checks go in order: network, empty text, trimmed character
     * count, then account state. Only the last path sends anything.
     */
    private void submitComment() {
        CommonUtils.hideSoftInput(getContext(), commentEdit);
        if(!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
            ToastUtils.showToast(getContext().getString(R.string.net_error_text));
            return;
        }
        // Empty text means no comment: the caller gets an empty string and the dialog closes.
        if(!TextUtils.isEmpty(commentEdit.getText())) {
            int strLen = CommonUtils.getCharCount(commentEdit.getText().toString().trim());
            // If the trimmed text counts as zero, it is handled like an empty comment.
            if (strLen == 0) {
                notifyCallback("");
                dismiss();
            } else if (strLen < 6) {
                ToastUtils.showToast(getContext().getString(R.string.reward_comment_less));
            } else if (strLen > 48) {
                ToastUtils.showToast(getContext().getString(R.string.reward_comment_more));
            } else {
                UserInfo info = AccountManager.getInstance().getUserInfo();
                // Guest or logged-out users are sent to login first; only a login result of 0 goes
                // on to the send, and any other result leaves the dialog as it is.
                if (!AccountUtils.isGuestUser(info) && AccountUtils.isLoggedIn(info)) {
                    fetchSecretThenSubmit();
                } else {
                    ToastUtils.showToast(getContext().getString(R.string.remind_user_to_login));
                    LoginParams params = new LoginParams.LoginRequestBuilder().setRequestCode(201).build();
                    AccountManager.getInstance().startLogin((Activity)getContext(), params, new OnLoginResultListener() {
                        @Override
                        public void onResult(int loginResult) {
                            if(loginResult == 0) {
                                fetchSecretThenSubmit();
                            }
                        }
                    }, -1);
                }
            }
        } else {
            notifyCallback("");
            dismiss();
        }
    }

    /**
     * Reuses the cached secret when there is one; otherwise it fetches one, and handleMessage
     * sends the comment once a valid secret arrives.
     */
    private void fetchSecretThenSubmit(){
        if(TextUtils.isEmpty(UpdateSecreteTransation.getSecret())){
            UpdateSecreteTransation.fetchSecret(mHandler);
        } else {
            sendComment();
        }
    }

    private void sendComment() {
        if(!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
            ToastUtils.showToast(getContext().getString(R.string.net_error_text));
            return;
        }
        RewardCommentRequest request = new RewardCommentRequest();
        // Sends the untrimmed text, so surrounding spaces, which the trimmed length check ignored,
        // still go to the server.
        request.setContent(commentEdit.getText().toString());
        request.setAuthorId(authorId);
        request.setAuthor(authorName);
        request.setTitle(mBookName);
        request.setId(rewardId);
        request.setBookId(mBookId);
        // The request runs on a background task while the dialog is dismissed and a loading view
        // is shown; onCommentResult removes the loading view when the reply arrives.
        postCommentAsync(request);
        dismiss();
        showLoadingView();
    }

    /**
     * Reports to the caller on the main thread. The text is HTML-escaped, then URL-encoded as
     * UTF-8: "a&b" becomes "a&amp;b", then "a%26amp%3Bb". An empty comment stays empty.
     */
    private void notifyCallback(final String commentPost) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If encoding throws, the raw text is passed on instead.
                String comment = commentPost;
                try {
                    comment = URLEncoder.encode(TextUtils.htmlEncode(commentPost), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.e(TAG, e.getMessage());
                }
                resultListener.onRewardSubmit(callback, comment, rewardPrice);
            }
        });
    }

    private void postCommentAsync(final RewardCommentRequest request) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The model posts its reply to mHandler, which brings the result back to
                // handleMessage.
                model.sendRewardComment(request, mHandler);
            }
        }, true);
    }

    private void onCommentResult(RewardCommentResult result) {
        // The loading view is dismissed before any branch, so a null result still clears it.
        dismissLoadingView();
        if (result != null) {
            if (result.isNeedLogin()) {
                // A server demand for login restarts the flow after a login result of 0, fetching
                // a secret first if none is cached.
                ToastUtils.showToast(getContext().getString(R.string.reward_login_fail));
                LoginParams params = new LoginParams.LoginRequestBuilder().setRequestCode(201).build();
                AccountManager.getInstance().startLogin((Activity)getContext(), params, new OnLoginResultListener() {
                    @Override
                    public void onResult(int loginResult) {
                        if(loginResult == 0) {
                            fetchSecretThenSubmit();
                        }
                    }
                }, -1);
            } else if (result.signVerifiedFailed()) {
                // A failed signature check gets a fresh secret; the 100 reply then resends the
                // comment through sendComment.
                UpdateSecreteTransation.fetchSecret(mHandler);
            } else if (result.succeed()) {
                // On success the text is reported as typed, then the field is cleared if it is on
                // screen.
                if(commentEdit != null && !TextUtils.isEmpty(commentEdit.getText())) {
                    notifyCallback(commentEdit.getText().toString());
                }
                if(commentEdit != null && commentEdit.isShown()) {
                    commentEdit.setText("");
                }
                StatisticsAgent.onEvent("MainActivity", "re_c_s");
                ToastUtils.showToast(getContext().getString(R.string.reward_success));
            } else {
                // Any other result, including the empty one the model builds on a network error,
                // reopens the dialog with the text kept so the user can retry.
                showDialog();
                ToastUtils.showToast(getContext().getString(R.string.reward_comment_fail));
            }
        }
    }
}
