/*
 * Hosts the reward list web page and lets the reader reply to a reward entry through a native
 * input box. The page calls openReplyCommentDialog on the JS bridge, which stores the entry as
 * rewardData and shows the input. onSend checks the length and hands off to sendReplyIfLoggedIn,
 * which may run a login or fetch a secret before commitReply sends the reply on a worker thread.
 * Results come back on mHandler: 100 brings a secret, -100 clears it, and 201 carries the reply
 * result. A successful reply is injected back into the page as a JavaScript URL.
 */
package com.norveza.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserState;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.comment.ComposeMessageInputView;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.JsonUtils;
import com.norveza.activity.viewport.LengthInputFilter;
import com.norveza.common.utils.MonthTicketStore;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.developer.QaConfigLoader;
import com.norveza.net.transaction.UpdateSecreteTransation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardListWebActivity extends BrowserActivity implements UiHandler.HandlerCallback {
    private static final String TAG = "RewardListWebActivity";

    /**
     * Gates the verbose logging in the page-injection and JS bridge paths.
     */
    private static final boolean DEBUG = QaConfigLoader.DEBUG;

    private static final String URL = "url";
    private String mUrl;
    /**
     * Receives the secret-fetch and reply-result messages dispatched in handleMessage; it is
     * passed both to UpdateSecreteTransation and to the reply model.
     */
    private UiHandler mHandler = new UiHandler(this);
    private ComposeMessageInputView inputView;
    /**
     * Text from the last onSend, untrimmed; login and secret-fetch continuations resend this
     * value, and a successful reply inserts it into the page.
     */
    private String replyContent;
    private RewardCommentModel replyApi;
    /**
     * Null until the first commit; while it exists and is not finished, new sends are ignored, so
     * only one reply is in flight.
     */
    private TaskManager mTaskManager;
    /**
     * Entry the page asked to reply to, set by openReplyCommentDialog from the bridge; commitReply
     * needs it set because it writes the message into it.
     */
    private ReplyRewardData rewardData;

    public static void start(Activity
                                     context) {
        Intent intent = new Intent(context, RewardListWebActivity.class);
        ActivityNavigator.startActivity(context, intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWatchKeyboardStatusFlag(true);
        setContentViewFullScreen(true);
        setTitle(getString(R.string.title_book_reward_list_detail));
        super.onCreate(savedInstanceState);
        // loadRewardPage runs before replyApi exists, which works because replyApi is used only
        // once a reply is committed. An empty URL skips both the page load and the input setup,
        // leaving inputView null, so later callbacks null-check it.
        mUrl = NorvezaUrls.getRewardListUrl();
        loadRewardPage();
        replyApi = new RewardCommentModel();
    }

    @Override
    public void onKeyboardPopup(boolean open) {
        super.onKeyboardPopup(open);
        if (inputView != null) {
            inputView.onKeyboardChanged(open, getKeyboardHeight());
        }
    }

    @Override
    public void onBackPressed() {
        if (inputView != null && inputView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRootViewLayout(boolean changed, int l, int t, int r, int b) {
        super.onRootViewLayout(changed, l, t, r, b);
        // The footer panel is repositioned only once the page has supplied a reply target.
        if (inputView != null && rewardData != null) {
            inputView.onPanelChanged(getFooterViewContainer(), l, t, r, b);
        }
    }

    /**
     * 加载打赏列表页面
     */
    private void loadRewardPage() {
        if (!TextUtils.isEmpty(mUrl)) {
            loadUrl(mUrl);
            setupReplyInput();
        }
    }

    @Override
    public SqWebJsApiBase createDefaultJsObject() {
        return new RewardWebJavaScript(getBrowserState());
    }

    private void setupReplyInput() {
        // The input starts hidden and is shown only by showReplyInput; it counts in Chinese byte
        // length mode with a 600 cap, matching the upper bound onSend enforces.
        inputView = new ComposeMessageInputView(RewardListWebActivity.this);
        inputView.setVisibility(View.GONE);

        inputView.setIsChineseByteLengthMode(true);
        inputView.setMaxContentCount(600);
        inputView.setInputFilters(new InputFilter[]{new LengthInputFilter(600)}, 200);

        inputView
                .setOnClickSendListener(new ComposeMessageInputView.SendActionListener() {

                    @Override
                    public void onSend(boolean reply, String content) {
                        // Length is checked on the trimmed text as counted by
                        // CommonUtils.getTextLength: below 6 or above 600 shows a toast and sends
                        // nothing. The untrimmed content is what gets stored; commitReply trims it
                        // again.
                        String str = content.trim();
                        int len = CommonUtils.getTextLength(str);
                        if (len < 6) {
                            ToastUtils.showToast(getString(R.string.reward_comment_less));
                            return;
                        } else if (len > 600) {
                            ToastUtils.showToast(getString(R.string.reward_comment_more));
                            return;
                        }
                        NetworkUtils.hideSoftInput(
                                RewardListWebActivity.this, inputView);

                        replyContent = content;

                        sendReplyIfLoggedIn();
                    }

                    @Override
                    public void onFaceButtonClicked() {
                    }
                });

        addFooterView(inputView);

    }

    private void sendReplyIfLoggedIn() {
        // Without a network the send stops here and the dialog is closed.
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication
                .getAppContext())) {
            showMsg(getString(R.string.net_error_text));
            dismissProgressDialog();
            return;

        }
        // An absent or finished task manager means no reply is pending; otherwise the tap only
        // dismisses the progress dialog.
        if ((mTaskManager == null || mTaskManager
                .isFinished())) {
            int type = 201;
            // 检测登录情况
            UserInfo info = AccountManager.getInstance()
                    .getCurrentUser();
            // Guests and non-account users must log in first. The reply continues only on login
            // result 0, by fetching a secret or committing the saved replyContent; any other
            // result drops the send, though the text stays in replyContent.
            if (AccountUtils
                    .isGuestUser(info)
                    || !AccountUtils.isAccountUser(info)) {

                showMsg(getString(R.string.remind_user_to_login));

                LoginParams loginParams = new LoginParams.LoginRequestBuilder().setLoginType(type).build();
                AccountManager.getInstance().login(this, loginParams,
                        new OnLoginResultListener() {
                            @Override
                            public void onResult(int result) {
                                if (result == 0) {
                                    if (TextUtils
                                            .isEmpty(UpdateSecreteTransation
                                                    .getSecret())) {
                                        requestSecret();
                                    } else {
                                        commitReply(replyContent);
                                    }
                                }
                            }
                        }, -1);

                // The rest of this path runs from the login callback.
                return;
            }

            // With no cached secret one is fetched first, and commitReply then runs from
            // handleMessage case 100.
            if (TextUtils.isEmpty(UpdateSecreteTransation
                    .getSecret())) {

                requestSecret();
                return;
            }
            commitReply(replyContent);
        } else {

            dismissProgressDialog();

        }
    }

    private void requestSecret() {
        // The dialog stays up until handleMessage dismisses it on 201, on a failed 100 or on -100.
        showProgressDialog();
        UpdateSecreteTransation.fetchSecret(mHandler);
    }

    /***
     * 提交回复
     */
    private void commitReply(String content) {
        // A new TaskManager replaces the previous one, and sendReplyIfLoggedIn treats it as busy
        // until it finishes.
        content = content.trim();
        rewardData.setMessage(content);
        mTaskManager = new TaskManager(
                CommonUtils.buildTaskName("commit_book_reply"));
        // The UI-thread task shows the progress dialog, then the worker task calls the reply model
        // with mHandler; handleMessage case 201 reads the RewardCommentResult that comes back.
        mTaskManager
                .addTask(new Task(
                        Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        showProgressDialog();
                        return taskData;
                    }
                })
                .addTask(new Task(
                        Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        replyApi
                                .sendReplyReward(rewardData, mHandler);
                        return taskData;
                    }
                }).execute();
    }

    //打开回复输入框
    private void showReplyInput(final ReplyRewardData replyData) {
        // Bridge methods are called on a WebView background thread, so the view work is posted to
        // the UI thread; a destroyed activity or null data is ignored.
        if (this.hasDestroy() || replyData == null) {
            return;
        }
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (inputView != null) {
                    inputView.setVisibility(View.VISIBLE);
                    inputView.setEmojiconEditTextHint(
                            "回复 " + replyData.getReplyName());
                    inputView.showKeyboard();
                }
            }
        });
    }

    private void handleCommentResult(RewardCommentResult replyResult) {
        // isSuccess is read first but tested last, so an expired reward, a login demand or a
        // failed signature check each take precedence over success.
        if (replyResult != null) {
            boolean isSuccess = replyResult.succeed();
            if (replyResult.isRewardBookExpire()) {
                showMsg(getString(R.string.reward_reply_expire));
                inputView.clearInput();
                inputView.setVisibility(View.GONE);
            } else if (replyResult.isNeedLogin()) {
                ToastUtils.showToast(getString(R.string.reward_login_fail));
                int type = 201;
                LoginParams loginParams = new
                        LoginParams.LoginRequestBuilder().setLoginType(type).build();
                // After re-login with result 0 the saved replyContent is resent, fetching a secret
                // first if none is cached.
                AccountManager.getInstance().login(this, loginParams,
                        new OnLoginResultListener() {
                            @Override
                            public void onResult(int result) {
                                if (result == 0) {
                                    if (TextUtils.isEmpty(
                                            UpdateSecreteTransation.getSecret())) {
                                        requestSecret();
                                    } else {
                                        commitReply(replyContent);
                                    }
                                }
                            }
                        }, -1);
            } else if (replyResult.signVerifiedFailed()) {
                // A refetched secret arrives as case 100, which resends replyContent with no
                // further input.
                requestSecret();
            } else if (isSuccess) {
                //成功,插入到回调网页中
                insertCommentIntoPage(replyContent);
                showMsg(getString(R.string.reward_reply_success));
                inputView.clearInput();
                inputView.setVisibility(View.GONE);
            } else {
                showMsg(getString(R.string.reward_reply_fail));
                inputView.clearInput();
                inputView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 把评论内容插入网页
     */
    private void insertCommentIntoPage(String contnet) {

        // Runs only when the page gave a callback through getAddCommentPage. The text is
        // HTML-escaped, then URL-encoded as UTF-8; if encoding throws, the original unescaped text
        // is passed on. Nothing is loaded once the activity is finishing.
        if (rewardData != null && !TextUtils.isEmpty(
                rewardData.getAddCommentPage())) {
            try {
                contnet = URLEncoder
                        .encode(TextUtils.htmlEncode(contnet), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, e.getMessage());
            }
            String url = JsUrlBuilder
                    .buildJsUrl(6,
                            rewardData.getAddCommentPage(), contnet);
            if (DEBUG) {
                Log.e(TAG, "回调网页插入数据:" + rewardData);
            }
            if (!isFinishing()) {
                if (DEBUG) {
                    Log.d(TAG, "onNewIntent:  jsUrl = " + url);
                }
                loadJavascriptUrl(url);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Three codes arrive: 201 with a RewardCommentResult in msg.obj, 100 with a GetSecretInfo
        // under "data", and -100 with an error bundle.
        switch (msg.what) {

            case 201:
                dismissProgressDialog();
                handleCommentResult((RewardCommentResult) msg.obj);
                break;
            case 100:
                Bundle data = msg.getData();
                // Only a 100 message carrying a data key is acted on.
                if (data.containsKey("data")) {
                    UpdateSecreteTransation.GetSecretInfo info = (UpdateSecreteTransation.GetSecretInfo) data
                            .getSerializable("data");
                    // A valid secret is cached and the pending reply committed; otherwise the
                    // dialog closes and a failure is shown.
                    if (info != null && info.isSuccess() && !TextUtils.isEmpty(
                            info.secret)) {
                        LogUtils.e(TAG,
                                "onResponse() result data received");
                        UpdateSecreteTransation.setSecret(info.secret);
                        commitReply(replyContent);
                    } else {

                        LogUtils.e(TAG,
                                "onResponse() result data error:" + (
                                        info == null ? " info = null" :
                                                "info=" + info));
                        dismissProgressDialog();
                        showMsg(getString(R.string.reward_reply_fail));

                    }
                }
                break;
            case -100:
                Bundle errorData = msg.getData();
                String url = errorData
                        .getString("url");
                LogUtils.e(TAG, "onErrorResponse() action=" + errorData
                        .getString("action")
                        + ",code=" + errorData
                        .getInt("code") + ","
                        + "message=" + errorData
                        .getString("message") + ",url= "
                        + url);

                // Clearing the cached secret makes the next send fetch a fresh one.
                UpdateSecreteTransation.clearSecret();
                dismissProgressDialog();
                showMsg(getString(R.string.reward_reply_fail));
                break;

        }

    }

    /**
     * Bridge exposed to page script; its methods run off the UI thread and return ints to the
     * page.
     */
    private class RewardWebJavaScript extends SqWebJsApiBase {

        public RewardWebJavaScript(BrowserState browserState) {
            super(browserState);
        }

        /**
         * 点击 "评论" 按钮，打开回复输入框
         */
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int openReplyCommentDialog(String
                                                  jsonParam) {
            // Each call replaces rewardData with the parsed entry; 1 tells the page the native
            // input opened, 0 means the parameter was empty.
            LogUtils.d("SqWebJsApiBase", "clickReplyComment:" + jsonParam);
            if (!TextUtils.isEmpty(jsonParam)) {
                Gson gson = new Gson();
                rewardData = gson
                        .fromJson(jsonParam, ReplyRewardData.class);
                showReplyInput(rewardData);
                return 1;//打开原生评论框
            } else {
                ToastUtils.showToast("参数空异常");
            }
            return 0;
        }

        /**
         * 保存网页传来的服务端当前时间
         */
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int setServerCurTime(String
                                            jsonParam) {
            if (DEBUG) {
                LogUtils.d("SqWebJsApiBase", "setServerCurTime:" + jsonParam);
            }
            // The page's curTime is stored twice under the current user's id, as both the reward
            // and the ticket server time; the method returns 0 on every path.
            if (!TextUtils.isEmpty(jsonParam)) {
                try {
                    UserInfo info = AccountManager.getInstance().getCurrentUser();
                    JSONObject jsonObject = new JSONObject(jsonParam);
                    String curTime = JsonUtils.getString(jsonObject, "curTime");
                    MonthTicketStore.saveRewardServerTime(RewardListWebActivity.this,
                            info.getUserId(), curTime);
                    MonthTicketStore.saveTicketServerTime(RewardListWebActivity.this,
                            info.getUserId(), curTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                ToastUtils.showToast("参数空异常");
            }
            return 0;
        }

        /**
         * 切换到打赏tab
         */
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public int switchTabToSendReward
        (String jsonParam) {
            if (DEBUG) {
                LogUtils.d("SqWebJsApiBase", "swithTabToSendReward:" + jsonParam);
            }
            // Switching to the send-reward tab hides and clears a visible input and closes its
            // keyboard; always returns 1.
            RewardListWebActivity.this.
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (inputView != null && inputView
                                            .isShown()) {
                                        inputView.setVisibility(
                                                View.GONE);
                                        inputView
                                                .clearInput();
                                        NetworkUtils.hideSoftInput(
                                                RewardListWebActivity.this,
                                                inputView);
                                    }
                                }
                            });
            return 1;
        }

    }


}
