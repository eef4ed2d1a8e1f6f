/*
 * Shows a comment or topic page in the embedded browser and lets the user post replies from a
 * native input box docked in the footer. Launchers pass a CommentPageInfo in the intent. onCreate
 * or onNewIntent reads it, and loadCommentPage loads its URL and picks the title, menu and input
 * box from its source value. The page's script calls back through BookCommentWebJavaScript to set
 * the reply target, the callback method, the input box and the top status. A send goes through
 * checkAndSubmit, which may log in and fetch a secret via handleMessage; submitReply then posts
 * the text on a worker thread, and the result handlers push the new entry back into the page as
 * JavaScript.
 */
package com.norveza.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.android.INoProguard;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.data.store.SmUidStore;
import com.norveza.android.utils.event.EventBus;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.browser.BrowserState;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.msgcenter.msgreply.MsgReplyFragment;
import com.norveza.net.transaction.UpdateSecreteTransation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类用于书籍的评论的回复，用户写评论的内容
 */
public class BookCommentDetailWebActivity extends BrowserActivity implements
        UiHandler.HandlerCallback {
    private static final String TAG = CommonUtils.getLogTag("BookCommentDetailWebActivity");
    /**
     * Intent extra key for the serialized CommentPageInfo; every launcher writes it and both
     * onCreate and onNewIntent read it.
     */
    private static final String COMMENT_PAGE_INFO_KEY = "COMMENTPAGE_INFO";
    /**
     * Boolean extra that only openCommentDetailFromPage sets to true.
     */
    private static final String PAGE_FROM_KEY = "INTENT_PAGE_FROM_KEY";
    /**
     * Created lazily by setupComposeBox, at most once per activity instance, and null until the
     * source or the page asks for an input box.
     */
    private ComposeMessageInputView composeInputView;
    /**
     * Cleared after the first loadCommentPage call that finds a URL.
     */
    private boolean firstLoad = true;
    /**
     * Non-null while a submission chain is running; checkAndSubmit starts a new send only when
     * this is null or finished, and the chain's last step resets it.
     */
    private TaskManager mTaskManager;
    /**
     * Account snapshot taken in checkAndSubmit or after login; submitReply reads the user id and
     * nickname from it.
     */
    private UserInfo userInfo;
    /**
     * Raw text of the last send, kept so handleMessage can resubmit it once a secret has been
     * fetched.
     */
    private String pendingContent;
    /**
     * Receives the secret-fetch result messages that handleMessage processes.
     */
    private UiHandler mHandler;
    /**
     * Single mutable state shared by page loading, the script bridge, submission and result
     * handling; the bridge overwrites its reply-target fields in place.
     */
    private CommentPageInfo commentPageInfo;
    /**
     * Captured in onCreateOptionsMenuItems; updateTopMenu uses it to add and refresh the top item.
     */
    private ActionBar actionBar;
    /**
     * Created on the first top status the page reports, then only retitled.
     */
    private ActionMenuItem topMenuItem = null;

    /**
     * Builds an intent carrying only the page info extra and starts it through ActivityNavigator.
     */
    public static void openCommentDetail(Activity cxt, CommentPageInfo commentPageInfo) {
        Intent intent = new Intent(cxt, BookCommentDetailWebActivity.class);
        intent.putExtra(COMMENT_PAGE_INFO_KEY, commentPageInfo);
        ActivityNavigator.startActivity(cxt, intent);
    }

    /**
     * 启动评论详情页面
     */
    public static void openCommentDetailPage(Activity cxt, CommentPageInfo commentPageInfo) {
        Intent intent = new Intent(cxt, BookCommentDetailWebActivity.class);
        intent.putExtra(COMMENT_PAGE_INFO_KEY, commentPageInfo);
        ActivityNavigator.startActivity(cxt, intent);
    }

    /**
     * 带来源标记启动评论详情页面
     */
    public static void openCommentDetailFromPage(Activity cxt, CommentPageInfo commentPageInfo) {
        // Same intent as the other launchers, plus PAGE_FROM_KEY set to true.
        Intent intent = new Intent(cxt, BookCommentDetailWebActivity.class);
        intent.putExtra(COMMENT_PAGE_INFO_KEY, commentPageInfo);
        intent.putExtra(PAGE_FROM_KEY,true);
        ActivityNavigator.startActivity(cxt, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, "onNewIntent");
        this.setIntent(intent);
        commentPageInfo = (CommentPageInfo) intent.getSerializableExtra(COMMENT_PAGE_INFO_KEY);
        if(commentPageInfo!=null){
            commentPageInfo.setType("1");
        }
        loadCommentPage();
    }

    /**
     * Type value that makes the success handlers also fill the replied ids. Every info read from
     * an intent gets it, and clickReplyComment can overwrite it with the page's type.
     */
    private static final String TYPE_REPLY = "1";
    private static final String TYPE_NORMAL = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base onCreate runs;
        // the keyboard callbacks below pass the reported changes on to the input box.
        setWatchKeyboardStatusFlag(true);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_book_comments_detail));
        // Created before any secret request can start, because requestSecret hands this handler to
        // the fetch.
        mHandler = new UiHandler(this);
        commentPageInfo = (CommentPageInfo) getIntent().getSerializableExtra(COMMENT_PAGE_INFO_KEY);
        getIntent().getBooleanExtra(PAGE_FROM_KEY,false);
        if(commentPageInfo!=null){
            // Every info read from the launch intent is treated as a reply.
            commentPageInfo.setType(TYPE_REPLY);
        }
        loadCommentPage();
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        this.actionBar = actionBar;
        ActionMenuItem menuItem = new ActionMenuItem(this,
                R.id.bookCommentDetailWebActivityHistory,
                getString(R.string.bookCommentDetailWebActivityHistory));
        menuItem.setShowAsAction(true);
        menuItem.setVisible(false);
        actionBar.addMenuItem(menuItem);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        super.onOptionsMenuItemSelected(item);
        if (item.getItemId() == R.id.bookCommentDetailWebActivityHistory) {
            if (commentPageInfo != null && !TextUtils.isEmpty(commentPageInfo.getTopicListUrl())) {
                String title = getString(R.string.bookCommentDetailWebActivityHistory);
                String topicListUrl = commentPageInfo.getTopicListUrl();
                BrowserParams bp = new BrowserParams(title, topicListUrl);
                BrowserActivity.open(BookCommentDetailWebActivity.this, bp);
                StatisticsAgent.onEvent("BookCommentDetailWebActivity", "bcw_ct");
            }
        }
        if (item.getItemId() == R.id.book_comment_detail_web_top_menu) {
            if (commentPageInfo != null) {
                // Title trace: the "top" label sends "1", the cancel label sends "0", and any
                // other title also sends "0".
                String topState = "0";
                if (TextUtils.equals(item.getTitle(), getString(R.string.book_comment_detail_top_menu))) {
                    topState = "1";
                    StatisticsAgent.onEvent("BookCommentDetailWebActivity", "t_com");
                } else if (TextUtils.equals(item.getTitle(), getString(R.string.book_comment_detail_cancel_top_menu))) {
                    topState = "0";
                    StatisticsAgent.onEvent("BookCommentDetailWebActivity", "no_t_com");
                }
                sendTopStateChange(topState);
            }
        }
    }


    /**
     * 通知网页置顶状态变化
     **/
    public void sendTopStateChange(String state) {
        String jsUrl = JsUrlBuilder.buildCallbackUrl("changeTopState", state);
        if (getBrowserView() != null && !isFinishing()) {
            getBrowserView().loadUrl(jsUrl, false);
        }
    }

    @Override
    public void onKeyboardPopup(boolean shown) {
        super.onKeyboardPopup(shown);
        if (composeInputView != null) {
            composeInputView.onKeyboardChanged(shown, getKeyboardHeight());
        }
    }

    @Override
    public void onBackPressed() {
        if (composeInputView != null && composeInputView.onBackPressed()) {
            // 输入框先处理返回，页面仍继续返回
        }

        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (composeInputView != null && composeInputView.onBackPressed()) {
                    return true;
                } else {
                    finish();
                }
                break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                Bundle data = msg.getData();
                if (data.containsKey("data")) {
                    final UpdateSecreteTransation.GetSecretInfo info =
                            (UpdateSecreteTransation.GetSecretInfo) (data
                                    .getSerializable("data"));
                    // A missing, unsuccessful or secret-less reply counts as a failure: the dialog
                    // closes, an error shows, and pendingContent is not resent.
                    if (info == null || !info.isSuccess() || TextUtils.isEmpty(info.secret)) {
                        LogUtils.error(TAG,
                                "onResponse() result data error:"
                                        + ((info == null) ? " info = null" : "info=" + info));
                        dismissProgressDialog();
                        showMsg(getString(R.string.write_book_comment_error));
                    } else {
                        LogUtils.error(TAG, "onResponse() result data received");
                        // The secret is stored first, so submitReply and later sends run with it,
                        // and the held text is resubmitted without the user tapping send again.
                        UpdateSecreteTransation.setSecret(info.secret);
                        submitReply(pendingContent);
                    }
                }
                break;
            case -100:
                Bundle dataErrorBun = msg.getData();
                String action = dataErrorBun.getString("action");
                String url = dataErrorBun.getString("url");
                int errorCode = dataErrorBun.getInt("code");
                String message = dataErrorBun.getString("message");
                LogUtils.error(TAG, "onErrorResponse() action=" + action + ",code=" + errorCode
                        + ",message=" + message + ",url= " + url);
                // Clearing the stored secret makes the next checkAndSubmit fetch a fresh one.
                UpdateSecreteTransation.clearSecret();
                dismissProgressDialog();
                showMsg(getString(R.string.write_book_comment_error));
                break;
        }
    }

    @Override
    public void onRootViewLayout(boolean isOpen, int left, int top, int right, int bottom) {
        super.onRootViewLayout(isOpen, left, top, right, bottom);
        if (composeInputView != null && commentPageInfo != null) {
            // Repositions the input panel against the footer container, but only once both the box
            // and the page info exist.
            composeInputView.onPanelChanged(getFooterViewContainer(), left, top, right, bottom);
        }
    }

    @Override
    public SqWebJsApiBase createDefaultJsObject() {
        // Replaces the browser's default script object with the bridge defined below.
        return new BookCommentWebJavaScript(getBrowserState());
    }

    /**
     * Does nothing without an info or URL. After loading the URL, sources "11" and "12" get an
     * input box labelled with the comment text; "12" also gets its own title and the visible
     * history item. Any other source gets the detail title and a hidden history item. The later
     * check for "11", "12" or "16" calls setupComposeBox again. That second call changes nothing
     * for "11" and "12" because a box already exists, so "16" is the only source that gets its box
     * there.
     */
    private void loadCommentPage() {
        if (commentPageInfo != null && !TextUtils.isEmpty(commentPageInfo.getUrl())) {
            if (firstLoad) {
                loadUrl(commentPageInfo.getUrl());
                firstLoad = false;
            } else {
                loadUrl(commentPageInfo.getUrl());
            }

            if(!isTopicSource()){
                setupComposeBox(getString(R.string.text_comment));
                if(TextUtils.equals("12",commentPageInfo.getSource())){
                    setActionBarTitle(getString(R.string.bookCommentDetailWebActivityTitle));
                    ActionBar bar = getBdActionBar();
                    ActionMenuItem item = bar.findMenuItem(R.id.bookCommentDetailWebActivityHistory);
                    if (item != null) {
                        item.setVisible(true);
                        bar.updateMenuItem(item);
                    }
                }else{
                    setActionBarTitle(getString(R.string.book_comment_detail_topic_title));
                }
            }else{
                setActionBarTitle(getString(R.string.title_book_comments_detail));
                ActionBar bar = getBdActionBar();
                ActionMenuItem item = bar.findMenuItem(R.id.bookCommentDetailWebActivityHistory);
                if (item != null) {
                    item.setVisible(false);
                    bar.updateMenuItem(item);
                }
            }

            if (TextUtils.equals("11", commentPageInfo.getSource())
                    ||TextUtils.equals("12", commentPageInfo.getSource())
                    ||TextUtils.equals("16", commentPageInfo.getSource())){
                setupComposeBox(getString(R.string.text_comment));
            }
        }
    }

    /**
     * 来源不是 11 或 12 时返回 true
     */
    private boolean isTopicSource(){
        if(!TextUtils.equals("11", commentPageInfo.getSource())&&
                !TextUtils.equals("12", commentPageInfo.getSource())){
            return true;
        }
        return false;
    }

    /**
     * Builds the box only once and only when an info exists; the parameter becomes the send button
     * label, and the edit hint is set only for sources "11" and "12".
     */
    private void setupComposeBox(String s) {
        if (commentPageInfo != null && composeInputView == null) {
            composeInputView = new ComposeMessageInputView(this);
            composeInputView.setOnClickSendListener(new ComposeMessageInputView.SendActionListener() {
                @Override
                public void onSend(boolean isSend, String message) {
                    // When isSend is true, the view accepted the text: it is stored and submitted.
                    // When false, the send was refused: blank text shows the minimum-words
                    // warning, and anything else shows a "too fast" message chosen by source.
                    if (isSend) {
                        pendingContent = message;
                        checkAndSubmit();
                        StatisticsAgent.onEvent("BookCommentDetailWebActivity","bc_re");
                    } else {
                        if (TextUtils.isEmpty(message.trim()) || message.trim().length() <= 0) {
                            showMsg(getString(R.string.write_book_comment_min_word_waring));
                        }else{
                            if(isTopicSource()){
                                showMsg(NorvezaApplication.getAppContext().getString(R.string.net_work_pub_too_fast));
                            }else{
                                showMsg(NorvezaApplication.getAppContext().getString(R.string.net_work_comment_too_fast));
                            }

                        }
                    }
                }

                @Override
                public void onFaceButtonClicked() {
                    StatisticsAgent.onEvent("BookCommentDetailWebActivity","bc_reface");
                }
            });
            composeInputView.setSendButtonText(s);
            if (TextUtils.equals("11", commentPageInfo.getSource())
                    ||TextUtils.equals("12", commentPageInfo.getSource())){
                composeInputView.setEmojiconEditTextHint(getString(R.string.write_book_comment_hint_word));
            }
            addFooterView(composeInputView);
        }
    }

    /**
     * 更新回复评论拖起键盘输入框的hint
     *
     */
    private void updateReplyHint(final CommentPageInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getRepliedNickName()) && !hasDestroy()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (composeInputView != null) {
                        if(!TextUtils.isEmpty(composeInputView.getSendMessage())){
                            ToastUtils.showToast(getString(R.string.reply_book_comment_toast) + info.getRepliedNickName());
                        }
                        composeInputView.setEmojiconEditTextHint("回复 " + info.getRepliedNickName());
                        composeInputView.showKeyboard();
                    }
                }
            });
        }
    }

    /**
     * Gates every send in this order: no network shows an error; a chain still running only closes
     * the dialog; blank text shows the warning; a guest or invalid account triggers login.
     * Otherwise it fetches a secret when none is stored, or submits directly.
     */
    private void checkAndSubmit() {
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
            showMsg(getString(R.string.net_error_text));
            dismissProgressDialog();
        } else if (mTaskManager == null || mTaskManager.isFinished()) {
            // Trimming is used only for the emptiness check; for example "  hi " passes, and
            // submitReply still receives the untrimmed text.
            String content = pendingContent.trim();
            if (!TextUtils.isEmpty(content) && content.length() > 0) {
                userInfo = AccountManager.getInstance().getCurrentUserInfo();
                if (!AccountUtils.isGuestUser(userInfo) && AccountUtils.isValidUser(userInfo)) {
                    if (TextUtils.isEmpty(UpdateSecreteTransation.getSecret())) {
                        requestSecret();
                    } else {
                        submitReply(pendingContent);
                    }
                } else {
                    showMsg(getString(R.string.remind_user_to_login));
                    LoginParams paramsBuilder =
                            new LoginParams.LoginRequestBuilder().setRequestCode(201).build();
                    AccountManager.getInstance().login(BookCommentDetailWebActivity.this,
                            paramsBuilder, new OnLoginResultListener() {
                                @Override
                                public void onResult(int result) {
                                    // Only a login result of 0 continues the send, using the
                                    // account read fresh after login; any other result ends the
                                    // send here.
                                    if (result == 0) {
                                        userInfo = AccountManager.getInstance().getCurrentUserInfo();
                                        if (TextUtils.isEmpty(UpdateSecreteTransation.getSecret())) {
                                            requestSecret();
                                        } else {
                                            submitReply(pendingContent);
                                        }
                                    }
                                }
                            }, -1);
                }
            } else {
                showMsg(getString(R.string.write_book_comment_min_word_waring));
            }
        } else {
            dismissProgressDialog();
        }

    }

    private void requestSecret() {
        // Hides the keyboard and shows progress before the fetch; its answer arrives in
        // handleMessage through mHandler.
        CommonUtils.hideSoftInput(NorvezaApplication.getContext(), composeInputView);
        showProgressDialog(getString(R.string.write_book_comment_loading_text));
        UpdateSecreteTransation.fetchSecret(mHandler);
    }

    /**
     * Copies the text and the current user onto the shared info, then runs three chained tasks. A
     * UI step closes the input, a worker step posts to the topic or book endpoint chosen by
     * source, and a final UI step routes the result to the matching handler.
     */
    private void submitReply(String comment) {
        commentPageInfo.setContent(comment);
        commentPageInfo.setSqUid(userInfo.getUserId());
        commentPageInfo.setNickName(userInfo.getNickName());
        commentPageInfo.setRepliedNickName(commentPageInfo.getRepliedNickName());
        mTaskManager =
                new TaskManager(CommonUtils.getTaskName("commit_book_reply"));
        mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                CommonUtils.hideSoftInput(NorvezaApplication.getContext(), composeInputView);
                // Calling the view's back handling here folds the input panel while the request
                // runs.
                composeInputView.onBackPressed();
                showProgressDialog(getString(R.string.write_book_comment_loading_text));
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                try {
                    String source = commentPageInfo.getSource();
                    if (TextUtils.equals("11", source)
                            || TextUtils.equals("12", source)
                            ||TextUtils.equals("16", source)){
                        // Results travel between tasks as an Object array, so the single response
                        // is wrapped; an exception is only printed, and if that leaves no results
                        // the last step shows the network error.
                        taskData.setResults(new Object[]{BookCommentRequester.commitTopicComment(commentPageInfo)});
                    }else{
                        taskData.setResults(new Object[]{BookCommentRequester.commitBookReply(commentPageInfo)});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                dismissProgressDialog();
                // Cleared before the handlers run, so a sign failure that calls requestSecret can
                // later resubmit through a fresh chain.
                mTaskManager = null;
                Object[] objects = taskData.getResults();
                if (objects != null && objects.length > 0) {
                    String source = commentPageInfo.getSource();
                    if (TextUtils.equals("11", source)
                            || TextUtils.equals("12", source)
                            ||TextUtils.equals("16", source)) {
                        // Uses the same source test as the worker step, so the cast matches the
                        // requester method that produced the result.
                        TopicCommentResult result = (TopicCommentResult)taskData.getResults()[0];
                        handleReplyResult(result);
                    }
                    else{
                        BookCommentRequester.BookCommentResult result = (BookCommentRequester.BookCommentResult)taskData.getResults()[0];
                        handleCommentResult(result);
                    }
                } else {
                    showMsg(getString(R.string.net_error_text));
                }

                return taskData;
            }

        }).execute();
    }

    /**
     * 处理话题评论提交结果
     *
     */
    private void handleReplyResult(TopicCommentResult result) {
        if (result != null) {
            if (result.signVerifiedFailed()) {
                requestSecret();
            } else if (result.isStatus108()) {
                LoginParams paramsBuilder =
                        new LoginParams.LoginRequestBuilder().setRequestCode(201).setForceLogin(true).build();
                AccountManager.getInstance().login(BookCommentDetailWebActivity.this,
                        paramsBuilder, null, -1);
            } else if (result.isStatus207()) {
                showMsg(NorvezaApplication.getAppContext().getString(R.string.net_work_pub_too_fast));
            } else {
                boolean resultFlag = result.succeed();
                boolean levelWaring = result.isLevelWarning();
                if (resultFlag) {
                    if(commentPageInfo!=null && TextUtils.equals(commentPageInfo.getSource(), "16")){
                        LogUtils.info(TAG, "回放评论成功打点 ==  rp_cd_suc");
                        StatisticsAgent.onEvent("LiveRePlayActivity", "rp_cd_suc");
                    }
                    if(commentPageInfo!=null && TextUtils.equals(commentPageInfo.getSource(), "12")){
                        StatisticsAgent.onEvent("BookCommentDetailWebActivity", "r_bibi_suc");
                    }
                    if(commentPageInfo!=null && TextUtils.equals(commentPageInfo.getSource(), "11")){
                        StatisticsAgent.onEvent("BookCommentDetailWebActivity", "r_hi_suc");
                    }
                    // A server-supplied smUid is saved for later sends; when the response has
                    // none, the saved one is reused.
                    String smUid = result.smUid;
                    if (!TextUtils.isEmpty(smUid)) {
                        SmUidStore.saveSmUid(result.smUid);
                    } else {
                        smUid = SmUidStore.getSmUid();
                    }
                    commentPageInfo.setSmUid(smUid);
                    UserInfo userInfo = AccountManager.getInstance().getCurrentUserInfo();
                    // Reads the account again here; the root smUid becomes the current user id.
                    commentPageInfo.setRootSmUid(userInfo.getUserId());
                    if (!hasDestroy()) {
                        if (!TextUtils.isEmpty(result.mid)) {
                            // Topic sources store the returned mid as the replied mid; sources
                            // "11" and "12" store it as the root mid.
                            if(isTopicSource()){
                                commentPageInfo.setRepliedMid(result.mid);
                            }else{
                                commentPageInfo.setRootMid(result.mid);
                            }
                        }
                        // A level warning still counts as success, but the page is not updated and
                        // levelMsg is shown instead of the success text.
                        if (!levelWaring) {
                            if (TYPE_REPLY.equals(commentPageInfo.getType())) {
                                // this.userInfo is the snapshot taken before sending, unlike the
                                // local userInfo read above; both replied ids are filled only for
                                // the reply type.
                                commentPageInfo.setRepliedSmUid(smUid);
                                commentPageInfo.setRepliedUcUid(this.userInfo.getUserId());
                            }
                            pushTopicJson(commentPageInfo);
                        }
                    }
                    // The input is cleared on every success, level warning included, even when the
                    // page update was skipped.
                    composeInputView.clearInput();
                }
                // Message choice: success shows levelMsg or the success text, status 204 the
                // upper-bound text, status 102 the "more words" text, and anything else the
                // generic error.
                if (resultFlag) {
                    if (levelWaring) {
                        showMsg(result.levelMsg);
                    } else {
                        showMsg(getString(R.string.write_book_comment_success));
                    }
                } else if (result.isStatus204()) {
                    showMsg(getString(R.string.comment_upper_bound));
                } else if (result.isStatus102()) {
                    showMsg(getString(R.string.write_book_comment_more_word));
                } else {
                    showMsg(getString(R.string.write_book_comment_error));
                }

            }
        }
    }

    /**
     * 处理书籍评论回复提交结果
     *
     */
    private void handleCommentResult(BookCommentRequester.BookCommentResult result) {
        if (result != null) {
            if (result.signVerifiedFailed()) {
                requestSecret();
            } else if (result.isStatus10008()) {
                LoginParams paramsBuilder =
                        new LoginParams.LoginRequestBuilder().setRequestCode(201).setForceLogin(true).build();
                AccountManager.getInstance().login(BookCommentDetailWebActivity.this,
                        paramsBuilder, null, -1);
            } else if (result.isStatus21505()) {
                showMsg(NorvezaApplication.getAppContext().getString(R.string.net_work_pub_too_fast));
            } else {
                boolean resultFlag = result.succeed();
                boolean levelWaring = result.isLevelWarning();
                if (resultFlag) {
                    if(commentPageInfo!=null && TextUtils.equals(commentPageInfo.getSource(), "16")){
                        LogUtils.info(TAG, "回放评论成功打点 ==  rp_cd_suc");
                        StatisticsAgent.onEvent("LiveRePlayActivity", "rp_cd_suc");
                    }
                    UserInfo userInfo = AccountManager.getInstance().getCurrentUserInfo();
                    commentPageInfo.setRootSmUid(userInfo.getUserId());
                    if (!hasDestroy()) {
                        if (!TextUtils.isEmpty(result.mid)) {
                            if(isTopicSource()){
                                commentPageInfo.setMid(result.mid);
                                commentPageInfo.setRepliedMid(commentPageInfo.getRootMid());
                            }else{
                                commentPageInfo.setRootMid(result.mid);
                            }

                        }
                        if (!levelWaring) {
                            if (TYPE_REPLY.equals(commentPageInfo.getType())) {
                                commentPageInfo.setRepliedUcUid(this.userInfo.getUserId());
                            }
                            pushCommentJson(commentPageInfo);
                        }
                    }
                    composeInputView.clearInput();
                    composeInputView.handleBack();
                }
                if (resultFlag) {
                    if (levelWaring) {
                        showMsg(result.levelMsg);
                    } else {
                        showMsg(getString(R.string.reward_reply_success));
                        StatisticsAgent.onEvent("BookCommentDetailWebActivity", "r_com_suc");
                    }
                } else if (result.isStatus21503()) {
                    showMsg(getString(R.string.comment_upper_bound));
                } else if (result.isStatus21504()) {
                    showMsg(getString(R.string.write_book_comment_more_word));
                } else {
                    showMsg(getString(R.string.write_book_comment_error));
                }

            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isKeyboardShown()) {
            onKeyboardPopup(true);
        }
    }

    /**
     * 回回调网页插入评论数据
     */
    private void pushCommentJson(CommentPageInfo pageInfo) {
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.getMethod())) {
            String jsUrl =
                    JsUrlBuilder.buildActionUrl(6,
                            pageInfo.getMethod(), CommentPageInfo.objectToJson(pageInfo));

            LogUtils.error(TAG,
                    "回调网页插入数据:" + CommentPageInfo.objectToJson(pageInfo));
            if (!isFinishing()) {
                LogUtils.debug(TAG, "onNewIntent:  jsUrl = " + jsUrl);
                loadJavascriptUrl(jsUrl);
                composeInputView.showKeyboard();
            }
        }
    }

    /**
     *回回调网页插入评论数据
     */
    private void pushTopicJson(CommentPageInfo pageInfo) {
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.getMethod())) {
            String jsUrl =
                    JsUrlBuilder.buildActionUrl(6,
                            pageInfo.getMethod(), CommentPageInfo.objectToJsonTopic(pageInfo));
            LogUtils.error(TAG,
                    "回调网页插入数据:" + CommentPageInfo.objectToJsonTopic(pageInfo));
            if (!isFinishing()) {
                LogUtils.debug(TAG, "onNewIntent:  jsUrl = " + jsUrl);
                loadJavascriptUrl(jsUrl);
                composeInputView.showKeyboard();
            }
        }
    }

    /**
     * Methods the page script calls. The WebView runs them off the UI thread, so any UI work is
     * posted to the main handler or runOnUiThread. Each returns 1 when the input was handled and 0
     * otherwise. Both JavascriptInterface annotations are present, so either annotation check
     * exposes them.
     */
    private class BookCommentWebJavaScript extends SqWebJsApiBase implements INoProguard {

        public BookCommentWebJavaScript(BrowserState browserState) {
            super(browserState);
        }

        /**
         * 网页回传置顶状态
         */
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void callRefreshTopStatusResult(final String json) {
            // Parsing runs in the posted task. A non-empty status goes to updateTopMenu, while an
            // empty status or empty input shows the data-failure toast; malformed JSON is only
            // printed.
            if (!TextUtils.isEmpty(json)) {
                NorvezaApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject obj = new JSONObject(json);
                            String status = obj.optString("status");
                            if (!TextUtils.isEmpty(status)) {
                                updateTopMenu(status);
                            } else {
                                ToastUtils.showToast(NorvezaApplication
                                        .getContext().getString(R.string.webview_data_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }else{
                ToastUtils.showToast(NorvezaApplication
                        .getContext().getString(R.string.webview_data_fail));
            }
        }

        /**
         * 点击回复评论时更新回复信息，并把输入框的hint设为回复对象的昵称
         * **/
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int clickReplyComment(String json) {
            LogUtils.error("SqWebJsApiBase", "clickReplyComment:" + json);
            // Copies the reply target from the page's JSON onto the shared info, including the
            // type, which can move it away from TYPE_REPLY. It then refreshes the hint and returns
            // 1; empty or unparsable input returns 0.
            if (!TextUtils.isEmpty(json)) {
                CommentPageInfo pageInfo = CommentPageInfo.parsrJson(json);
                if (pageInfo != null) {
                    commentPageInfo.setAuthorId(pageInfo.getAuthorId());
                    commentPageInfo.setAuthor(pageInfo.getAuthor());
                    commentPageInfo.setBookId(pageInfo.getBookId());
                    commentPageInfo.setTitle(pageInfo.getTitle());
                    commentPageInfo.setBookName(pageInfo.getBookName());
                    commentPageInfo.setRepliedNickName(pageInfo.getRepliedNickName());
                    commentPageInfo.setRepliedMid(pageInfo.getRepliedMid());
                    commentPageInfo.setRepliedUid(pageInfo.getRepliedUid());
                    commentPageInfo.setRootMid(pageInfo.getRootMid());
                    commentPageInfo.setRootUid(pageInfo.getRootUid());
                    commentPageInfo.setMethod(pageInfo.getMethod());
                    commentPageInfo.setType(pageInfo.getType());
                    commentPageInfo.setNickName(pageInfo.getNickName());
                    updateReplyHint(commentPageInfo);
                    return 1;
                }
            } else {
                ToastUtils.showToast("参数空异常");
            }
            return 0;
        }

        /**
         * 接收状态，确定是否显示输入框
         * **/
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int setReplyCommentBox(final String json) {
            LogUtils.error("SqWebJsApiBase", "setReplyCommentBox:" + json);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject obj = new JSONObject(json);
                    String status = JsonUtils.optString(obj, "status");
                    // Status "1" asks for the box with the send label, but setupComposeBox builds
                    // it only if none exists, so an existing box keeps its label; any valid JSON
                    // returns 1 whatever the status.
                    if ("1".equals(status) && !hasDestroy()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupComposeBox(getString(R.string.comment_send_button_text));
                            }
                        });
                    }
                    return 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast("参数空异常");
            }
            return 0;
        }

        /**
         *设置每次回复回传的method；回调方法
         */
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int setReplyCommentMethod(String json) {
            LogUtils.error("SqWebJsApiBase", "setReplyCommentMethod:" + json);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject obj = new JSONObject(json);
                    String method = JsonUtils.optString(obj, "method");
                    // An empty method keeps the previous one, yet valid JSON still returns 1.
                    if (!TextUtils.isEmpty(method)) {
                        commentPageInfo.setMethod(method);
                    }
                    return 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        /**
         * 把网页回传的mid、func、status作为事件发出
         */
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int notifyStatusChange(String json) {
            LogUtils.error("SqWebJsApiBase", "notifyStateChange:" + json);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject obj = new JSONObject(json);
                    // The three keys are copied as read into a ReplyEvent posted on EventBus;
                    // subscribers receive the page's mid, func and status unchanged.
                    String mid = JsonUtils.optString(obj, "mid");
                    String func = JsonUtils.optString(obj, "func");
                    String status = JsonUtils.optString(obj, "status");
                    MsgReplyFragment.ReplyEvent replyEvent = new MsgReplyFragment.ReplyEvent();
                    replyEvent.mid = mid;
                    replyEvent.actionType = func;
                    replyEvent.status = status;
                    EventBus.post(replyEvent);
                    return 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
    }

    /**
     * Creates the top item on the first non-empty status. Status "0" shows the "top" label and "1"
     * shows the cancel label; any other value keeps the previous title. A tap then sends the
     * opposite state through sendTopStateChange, and the page answers with the new status.
     */
    private void updateTopMenu(String status) {
        if (!TextUtils.isEmpty(status)) {
            if (topMenuItem == null) {
                topMenuItem = new ActionMenuItem(this, R.id.book_comment_detail_web_top_menu, "");
                topMenuItem.setShowAsAction(true);
                topMenuItem.setVisible(true);
                actionBar.addMenuItem(topMenuItem);
            }
            LogUtils.debug(TAG," mAllowPullFreshFlag = " + status);
            if (TextUtils.equals(status, "0")) {
                topMenuItem.setTitleText(getString(R.string.book_comment_detail_top_menu));
            } else if (TextUtils.equals(status, "1")) {
                topMenuItem.setTitleText(getString(R.string.book_comment_detail_cancel_top_menu));
            }
            actionBar.updateMenuItem(topMenuItem);
        }
    }

}
