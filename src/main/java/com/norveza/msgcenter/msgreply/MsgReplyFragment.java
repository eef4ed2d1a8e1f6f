/*
 * Shows the message-center list of replies and lets the user answer one inline. Tapping a row's
 * reply button stores that item as the target and opens a footer input view. Sending checks the
 * network and the text, makes sure a signing secret exists, then posts the reply on a three-step
 * task chain. If the secret is missing, it is fetched through mHandler, and handleMessage resumes
 * the send. Praise, top, essence and highlight results arrive as ReplyEvent through EventBus and
 * update the matching item, with registration in onCreateContentView paired with unregistration in
 * onDestroy.
 */
package com.norveza.msgcenter.msgreply;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.ui.emoji.EmojiManager;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.StorageUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.comment.BookCommentDetailWebActivity;
import com.norveza.comment.BookCommentRequester;
import com.norveza.comment.CommentPageInfo;
import com.norveza.comment.ComposeMessageInputView;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.msgcenter.MsgBaseState;
import com.norveza.msgcenter.MsgAdapter;
import com.norveza.msgcenter.MsgDataSource;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.net.transaction.UpdateSecreteTransation;

import java.util.List;

public class MsgReplyFragment extends MsgBaseState<MsgReplyData> implements UiHandler.HandlerCallback{
    private static final String TAG = CommonUtils.makeLogTag("MsgReplyState");

    /**
     * Footer input used for replies; null until onCreateContentView runs, which is why several
     * callbacks check it before use.
     */
    private ComposeMessageInputView composeInputView;
    /**
     * Last text handed over by the input's send callback, kept so the send can resume with the
     * same text after a secret fetch finishes in handleMessage.
     */
    private String pendingContent;
    /**
     * Receives the result of UpdateSecreteTransation.fetchSecret; its messages are delivered to
     * handleMessage below.
     */
    private UiHandler mHandler;
    /**
     * Item being replied to, set only by the adapter's reply listener; while it is null, sendReply
     * returns without posting anything.
     */
    private MsgReplyData replyTarget;

    /**
     * Posted through EventBus. A status of exactly "1" sets the flag and anything else clears
     * it. An actionType of "1" to "4" selects praised, topped, essence or highlighted; any other
     * value still saves and refreshes but changes no flag.
     */
    public static class ReplyEvent {
        public String mid;// 评论的id
        public String actionType;// 操作的类型
        public String status;// 操作的状态
    }

    /**
     * Emoji data is prepared before super builds the views, and the input and click listener are
     * set up after super so that listView, which setItemClickListener checks, can already exist.
     * Registering on EventBus here lets ReplyEvent posts reach onEventMainThread until onDestroy
     * unregisters.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmojiManager.getInstance().prepare();
        View contentView = super.onCreateContentView(inflater, container, savedInstanceState);
        initInputView();
        setItemClickListener();
        EventBus.register(this);
        return contentView;
    }

    /**
     * The reply listener records the tapped item as replyTarget, then shows the input with the
     * keyboard and a hint built from the target's user name. If the input view does not exist yet,
     * the tap changes nothing.
     */
    @Override
    protected MsgAdapter<MsgReplyData> createAdapter() {
        MsgReplyItemAdapter adapter = new MsgReplyItemAdapter(getContext());
        adapter.setOnReplyListener(new MsgReplyItemView.ReplyListener(){
            @Override
            public void onReply(MsgReplyData replyData) {
                if(composeInputView != null){
                    replyTarget = replyData;
                    composeInputView.setVisibility(View.VISIBLE);
                    composeInputView.showKeyboard();
                    composeInputView.setEmojiconEditTextHint("回复 " + replyData.getUserName());
                }
            }
        });
        return adapter;
    }

    @Override
    protected MsgDataSource<MsgReplyData> createDataSource() {
        return new MsgReplyAdapter();
    }

    /**
     * A logged-in, non-visitor user gets the plain empty text with no button; visitors and
     * logged-out users get a login prompt whose button starts the login flow. The params must be
     * set before super.showEmptyView displays them.
     */
    @Override
    public void showEmptyView() {
        EmptyView.Params builder = new EmptyView.Params();
        builder.setImageResId(R.drawable.live_fans_empty);
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if(!AccountUtils.isVisitor(userInfo) && AccountUtils.hasLoggedIn(userInfo)){
            builder.setTextResId(R.string.msg_empty);
            builder.setShowButton(false);
        }else{
            builder.setShowButton(true);
            builder.setButtonTextResId(R.string.msg_reply_login);
            builder.setTextResId(R.string.msg_reply_login_text);
            builder.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginParams loginParams = new com.norveza.account.manager.login.LoginParams.LoginRequestBuilder()
                            .setFrom(201)
                            .build();
                    AccountManager.getInstance().startLogin(getActivity(), loginParams, null, -1);
                }
            });
        }
        setEmptyViewParams(builder);
        super.showEmptyView();
    }

    /**
     * Records a statistics event each time this tab becomes selected, on top of the base
     * behaviour.
     */
    @Override
    public void onSelected() {
        super.onSelected();
        StatisticsAgent.onEvent("MsgCenterActivity", "msg_r_s");
    }

    /**
     * Only installs the listener when the list view already exists; the click position is used
     * directly as an index into the adapter's items.
     */
    private void setItemClickListener() {
        if(listView != null && listView.getListView() != null){
            listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    if(adapter != null){
                        MsgReplyData item = adapter.getItems().get(position);
                        openReplyDetail(item);
                    }
                }
            });
        }
    }

    /**
     * The statistics event is sent before any check, so every tap is counted, including taps on
     * items that cannot open. Items without a jump URL are ignored, and without a network a toast
     * is shown instead. Otherwise the item's book, author, root and source fields are copied into
     * a CommentPageInfo for the detail page.
     */
    private void openReplyDetail(MsgReplyData item) {
        StatisticsAgent.onEvent("MsgCenterActivity", "msg_r_c");
        if(item == null || TextUtils.isEmpty(item.getJumpUrl())){
            return;
        }

        if (!StorageUtils.isNetworkAvailable()) {
            ToastUtils.showToast(getContext().getString(R.string.net_error_text));
            return;
        }

        CommentPageInfo info = new CommentPageInfo();
        info.setAuthor(item.getAuthorName());
        info.setAuthorId(item.getAuthorId());
        info.setBookId(item.getBookId());
        info.setBookName(item.getBookName());
        info.setMethod(item.getMethod());
        info.setRootMid(item.getRootMid());
        info.setRootUid(item.getRootUid());
        info.setSource(item.getSource());
        info.setUrl(item.getJumpUrl());
        BookCommentDetailWebActivity.openCommentDetail((Activity) getContext(), info);
    }

    /**
     * Looks for the first item whose mid equals the event's mid and stops there, so duplicates
     * after it stay unchanged. The event is dropped when no adapter exists yet. For example, mid
     * "42", actionType "3" and status "0" run setEssence(false) on that item, save it to
     * MsgReplyStateCache and refresh the list.
     */
    @Subscribe
    public void onEventMainThread(ReplyEvent replyEvent) {
        if (adapter == null) {
            return;
        }
        String mid = replyEvent.mid;
        String actionType = replyEvent.actionType;
        boolean isSuccess = TextUtils.equals("1", replyEvent.status);
        List<MsgReplyData> items = adapter.getItems();
        for (MsgReplyData dataItem : items) {
            if (dataItem != null && TextUtils.equals(dataItem.getMid(), mid)) {
                if (TextUtils.equals(actionType, String.valueOf(1))) {
                    dataItem.setPraised(isSuccess);
                } else if (TextUtils.equals(actionType, String.valueOf(2))) {
                    dataItem.setTopped(isSuccess);
                } else if (TextUtils.equals(actionType, String.valueOf(3))) {
                    dataItem.setEssence(isSuccess);
                } else if (TextUtils.equals(actionType, String.valueOf(4))) {
                    dataItem.setHighlighted(isSuccess);
                }
                MsgReplyStateCache.saveState(dataItem);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The input starts hidden and appears only through the reply listener. A failed send with
     * non-blank text reports sending too fast, and blank text reports the minimum-length warning.
     * It is attached as the list footer, which onRootViewLayout later uses to position its panel.
     */
    private void initInputView() {
        mHandler = new UiHandler(this);
        composeInputView = new ComposeMessageInputView(getContext());
        composeInputView.setVisibility(View.GONE);
        composeInputView.setOnClickSendListener(new ComposeMessageInputView.SendActionListener() {

            @Override
            public void onFaceButtonClicked() {
            }

            @Override
            public void onSend(boolean success, String content) {
                if (success) {
                    pendingContent = content;
                    submitReply();
                } else {
                    if (!TextUtils.isEmpty(content.trim())) {
                        showMsg(getContext().getString(R.string.net_work_pub_too_fast));
                    } else {
                        showMsg(getContext().getString(R.string.write_book_comment_min_word_waring));
                    }
                }

            }
        });
        addFooterView(composeInputView);
    }

    /**
     * Checks run in order: network, then non-blank text, then the secret. The offline branch also
     * dismisses the progress dialog, which may still be showing on a resend path. The untrimmed
     * pendingContent is what gets sent.
     */
    private void submitReply() {
        boolean isConnected = NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext());
        if (!isConnected) {
            showMsg(getContext().getString(R.string.net_error_text));
            dismissProgressDialog();
            return;
        }

        String trim = pendingContent.trim();
        if (TextUtils.isEmpty(trim) || trim.length() <= 0) {
            showMsg(getContext().getString(R.string.write_book_comment_min_word_waring));
            return;
        }

        String secret = UpdateSecreteTransation.getSecret();
        if (TextUtils.isEmpty(secret)) {
            requestSecret();
        } else {
            sendReply(pendingContent);
        }
    }

    /**
     * Closes the input, shows progress and starts the fetch; handleMessage then stores the secret
     * and calls sendReply with pendingContent. handleReplyResult calls this again on a signature
     * failure, so a rejected reply is retried once a new secret arrives.
     */
    private void requestSecret() {
        composeInputView.handleBack();
        showProgressDialog(getString(R.string.write_book_comment_loading_text));
        UpdateSecreteTransation.fetchSecret(mHandler);
    }

    /**
     * The reply carries the target's book, author and root fields plus the target's own mid and
     * user id as the replied-to message. The chain hides the input and shows progress on the UI
     * thread, commits on a worker thread, then handles the result back on the UI thread.
     */
    private void sendReply(final String content) {
        if(replyTarget == null){
            return;
        }
        final CommentPageInfo commentInfo = new CommentPageInfo();
        commentInfo.setBookId(replyTarget.getBookId());
        commentInfo.setBookName(replyTarget.getBookName());
        commentInfo.setAuthorId(replyTarget.getAuthorId());
        commentInfo.setAuthor(replyTarget.getAuthorName());
        commentInfo.setSource(replyTarget.getSource());
        commentInfo.setRootMid(replyTarget.getRootMid());
        commentInfo.setRootUid(replyTarget.getRootUid());
        commentInfo.setRepliedMid(replyTarget.getMid());
        commentInfo.setRepliedUid(replyTarget.getUserId());

        commentInfo.setContent(content);

        // When no task manager exists or a chain is already running, the reply is not sent; only
        // the progress dialog is dismissed so it does not stay on screen.
        TaskManager taskManager = getTaskManager();
        if(taskManager != null && taskManager.getState() != TaskManager.State.RUNNING){
            taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    composeInputView.handleBack();
                    showProgressDialog(getString(R.string.write_book_comment_loading_text));
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    BookCommentRequester.BookCommentResult replyResult = BookCommentRequester.commitBookReply(commentInfo);
                    ((TaskData)taskData).setResult(replyResult);
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    dismissProgressDialog();
                    composeInputView.handleBack();
                    composeInputView.setVisibility(View.GONE);
                    // A null result means the request produced nothing and is reported as a
                    // network error; any non-null result goes to handleReplyResult.
                    BookCommentRequester.BookCommentResult replyResult = ((BookCommentRequester.BookCommentResult) ((TaskData)taskData).getResult());
                    if (replyResult != null) {
                        handleReplyResult(replyResult);
                    } else {
                        ToastUtils.showToast(getContext()
                                .getString(R.string.net_error_text));
                    }
                    return taskData;
                }
            }).execute();
        }else{
            dismissProgressDialog();
        }
    }

    /**
     * Specific statuses are checked before success, so their order decides the message. Status
     * 10008 starts a re-login, a failed signature fetches a new secret and resends, and 21505,
     * 21503 and 21504 and network errors each show their own text. Otherwise, success clears the
     * input and shows either the server's level message or the standard success text. Failure
     * shows the server message, or a generic error when it is empty.
     */
    private void handleReplyResult(BookCommentRequester.BookCommentResult replyResult) {
        if (replyResult == null) {
            return;
        }
        if (replyResult.isStatus10008()) {
            LoginParams loginParams = new com.norveza.account.manager.login.LoginParams.LoginRequestBuilder()
                    .setFrom(201)
                    .setReLogin(true)
                    .build();
            AccountManager.getInstance().startLogin(getActivity(), loginParams, null, -1);
        } else if (replyResult.signVerifiedFailed()) {
            // 密钥错误
            requestSecret();
        } else if (replyResult.isStatus21505()) {
            showMsg(NorvezaApplication.getAppContext().getString(R.string.net_work_pub_too_fast));
        } else if (replyResult.isStatus21503()) {
            showMsg(getString(R.string.comment_upper_bound));
        } else if (replyResult.isStatus21504()) {
            showMsg(getString(R.string.write_book_comment_more_word));
        } else if (replyResult.isNetworkError()) {
            showMsg(getString(R.string.net_error_text));
        } else {
            final boolean success = replyResult.succeed();
            final boolean levelWarning = replyResult.isLevelWarning();
            if (success) {
                composeInputView.clearInput();

                showMsg(levelWarning? replyResult.levelMsg : getString(R.string.reward_reply_success));
            } else {
                showMsg(TextUtils.isEmpty(replyResult.message) ? getString(R.string.write_book_comment_error) : replyResult.message);
            }
        }
    }

    /**
     * The input gets the keyboard height so it can place itself above the keyboard. When the
     * keyboard closes, the input is hidden unless the emoji panel is open, so the emoji panel
     * stays usable.
     */
    @Override
    public void onKeyboardPopup(boolean isPopup) {
        super.onKeyboardPopup(isPopup);
        if (composeInputView != null) {
            int keyboardHeight = getKeyboardHeight();
            composeInputView.onKeyboardChanged(isPopup, keyboardHeight);
            boolean isEmojiShowing = composeInputView.isEmojiPanelShown();

            if (!isPopup && !isEmojiShowing) {
                composeInputView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Back closes a visible input and consumes the key; in every other case the key goes to the
     * base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean stop = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (composeInputView != null && composeInputView.isShown()) {
                    composeInputView.onBackPressed();
                    composeInputView.setVisibility(View.GONE);
                    stop = true;
                }
                break;
        }

        if (stop) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Forwards the root bounds so the input can size its panel inside the footer container.
     */
    @Override
    public void onRootViewLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onRootViewLayout(changed, left, top, right, bottom);
        if (composeInputView != null) {
            composeInputView.onPanelChanged(getFooterViewContainer(), left, top, right, bottom);
        }
    }

    /**
     * Leaving the screen closes the input and hides it, so it is not left open on return.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (composeInputView != null) {
            composeInputView.handleBack();
            composeInputView.setVisibility(View.GONE);
        }
    }

    public void showMsg(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * The secret fetch reports back here through mHandler.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Code 100 carries the fetched info under the key "data". A successful, non-empty
            // secret is stored and the pending text is sent, and the progress dialog stays up
            // until sendReply's final task dismisses it.
            case 100:
                Bundle data = msg.getData();
                if (data.containsKey("data")) {
                    UpdateSecreteTransation.GetSecretInfo result = (UpdateSecreteTransation.GetSecretInfo) data
                            .getSerializable("data");
                    if (result != null && result.isSuccess()
                            && !TextUtils.isEmpty(result.secret)) {
                        LogUtils.error(TAG, "onResponse() result data received");
                        UpdateSecreteTransation.setSecret(result.secret);
                        // continue send comment.
                        sendReply(pendingContent);
                    } else {
                        LogUtils.error(TAG, "onResponse() result data error:"
                                + ((result == null) ? " info = null" : "info="
                                        + result));
                        dismissProgressDialog();
                        showMsg(getContext().getString(
                                R.string.write_book_comment_error));
                    }
                }
                break;
            // Code -100 carries error details, which are logged. The stored secret is cleared, so
            // the next submit fetches a new one.
            case -100:
                data = msg.getData();
                String action = data.getString("action");
                String url = data.getString("url");
                int code = data.getInt("code");
                String message = data.getString("message");
                LogUtils.error(TAG, "onErrorResponse() " + "action=" + action + ",code=" + code + ",message="
                        + message + ",url= " + url);
                UpdateSecreteTransation.clearSecret();
                dismissProgressDialog();
                showMsg(getContext().getString(R.string.net_error_text));
                break;
            default:
                break;
        }
    }

    /**
     * Pairs with the EventBus registration in onCreateContentView, so events stop reaching this
     * fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }
}
