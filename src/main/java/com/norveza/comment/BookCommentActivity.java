/*
 * Lets the user write a book comment with an optional star rating and emoji, and sends it to the
 * server. The page info arrives through the Logger store. The layout restores any saved draft and,
 * in the background, asks whether the book's author is bound, which picks the editor hint. Tapping
 * send runs a login check, then fetches a secret if none is cached, then runs the commit task. The
 * secret result comes back through handleMessage on mHandler before commitComment runs. A
 * successful result clears the draft, opens the comment web page and finishes; otherwise onPause
 * keeps saving the draft.
 */
package com.norveza.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.emoji.EmojiItem;
import com.norveza.android.ui.emoji.EmojiManager;
import com.norveza.android.ui.emoji.EmojiSlidePageView;
import com.norveza.android.ui.emoji.EmojiconEditText;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.android.utils.data.store.SmUidStore;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.Logger;
import com.norveza.comment.BookCommentRequester.BookCommentResult;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.developer.QaConfigLoader;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.skin.utils.SkinUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 写评论界面
 */
public class BookCommentActivity extends ActionBarActivity implements
        UiHandler.HandlerCallback {

    private static final String TAG = "BookCommentActivity";

    /**
     * Key under which start hands the page info to onCreate through Logger. It differs from the
     * web page's key, so both entries can be held at once.
     */
    private static final String PAGE_INFO_KEY = "comment_page_info";
    private static final String FROM_TYPE_KEY = "comment_page_from_type";
    private static final String AUTHOR_CHECK_TASK_NAME = "AUTHOR_IS_USER_NAME";
    /**
     * Set when initView starts the author check; the check's UI task sets it back to null.
     */
    private static TaskManager authorCheckTaskManager;

    /**
     * Origin codes passed in the intent. reportCommentSuccess picks a statistics event from them,
     * and DEFAULT_FROM_TYPE falls through to the plain success event.
     */
    public static final int FROM_CHAPTER = 1;
    public static final int FROM_CONTENT = FROM_CHAPTER + 1;
    public static final int FROM_REVIEW = FROM_CONTENT + 1;

    private static final int DEFAULT_FROM_TYPE = 0;

    private CommentPageInfo pageInfo;
    private EmojiSlidePageView emojiPager;
    /**
     * Updated by onKeyboardPopup only while the editor has focus. The face button reads it to
     * choose between opening the emoji pager and opening the keyboard.
     */
    private boolean isKeyboardShowing;
    private EmojiconEditText commentEdit;
    private RatingBar ratingBar;
    private ImageView faceOrKeyboardButton;
    private TextView wordCountView;
    /**
     * Assigned in onCreateOptionsMenuItems; until then the watcher leaves the send state alone.
     */
    private ActionMenuItem sendMenuItem;
    private int titleMaxLength = 36;
    /**
     * Replaced from config in initView before the input filter and the watcher use it.
     */
    private int contentMaxLength = 800;
    // 键盘高度
    private int mKeyboardHeight = 0;

    /**
     * Turned off after a successful send, so the draft cleared at that point is not written back
     * by the onPause that follows finish.
     */
    private boolean saveDraftOnPause = true;
    /**
     * Mirrors the editor's focus. While it is false, keyboard events leave the icon, the pager and
     * isKeyboardShowing unchanged.
     */
    private boolean emojiPanelEnabled = true;
    /**
     * Non-null while a commit is running. commitComment uses it to drop a second send, and the
     * commit's UI task clears it.
     */
    private TaskManager mTaskManager;
    private int fromType;
    private UiHandler mHandler = new UiHandler(this);

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Enables send only for 1 to contentMaxLength characters after trimming, and updates
            // the action bar only when the state flips. For example, three spaces trim to 0 and
            // disable send; with a limit of 800, 801 characters also disable it.
            if (sendMenuItem != null) {
                int length = s.toString().trim().length();
                if (length > 0 && length <= contentMaxLength) {
                    if (!sendMenuItem.isEnabled()) {
                        sendMenuItem.setEnabled(true);
                        getBdActionBar().updateMenuItem(sendMenuItem);
                    }
                } else if (sendMenuItem.isEnabled()) {
                    sendMenuItem.setEnabled(false);
                    getBdActionBar().updateMenuItem(sendMenuItem);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Counts the remaining characters on the untrimmed text. With a limit of 800, 795
            // characters show 5 in color c4, 803 show -3 in c10_1, and 700 hide the counter.
            int number = contentMaxLength - editable.length();
            if (number >= 0 && number < 10) {
                wordCountView.setVisibility(View.VISIBLE);
                wordCountView.setText(String.valueOf(number));
                SkinUtils.applyTextColor(wordCountView.getContext(), wordCountView,
                        R.color.c4);
            } else if (number < 0) {
                wordCountView.setVisibility(View.VISIBLE);
                wordCountView.setText(String.valueOf(number));
                SkinUtils.applyTextColor(wordCountView.getContext(), wordCountView,
                        R.color.c10_1);
                wordCountView.setTextColor(SkinDrawables.getColor(R.color.c10_1));
            } else {
                wordCountView.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Opens the editor with DEFAULT_FROM_TYPE, so a successful send logs only the plain success
     * event.
     */
    public static void start(Activity activity, CommentPageInfo commentPageInfo) {
        start(activity, commentPageInfo, DEFAULT_FROM_TYPE);
    }

    public static void start(Activity activity, CommentPageInfo commentPageInfo,
                             int fromType) {
        // The page info goes through Logger rather than the intent; only the origin code rides in
        // the intent extras.
        Logger.put(PAGE_INFO_KEY, commentPageInfo);
        Intent intent = new Intent(activity, BookCommentActivity.class);
        intent.putExtra(FROM_TYPE_KEY, fromType);
        ActivityNavigator.startActivity(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry is removed at once, so a later start must put a fresh page info.
        pageInfo = (CommentPageInfo) Logger.get(PAGE_INFO_KEY);
        Logger.remove(PAGE_INFO_KEY);
        // With no page info there is nothing to comment on, so the activity closes before any view
        // is built.
        if (pageInfo == null) {
            finish();
            return;
        }
        // Reads fromType before the layout is built; reportCommentSuccess uses it later.
        initData();
        setWatchKeyboardStatusFlag(true);
        setTitle(getString(R.string.book_comment_top_title_name));
        setContentView(R.layout.act_book_comment);
        initView();
    }

    private void initData() {
        if (getIntent() != null) {
            fromType = getIntent().getIntExtra(FROM_TYPE_KEY,
                    DEFAULT_FROM_TYPE);
        }
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem menuItem) {
        super.onOptionsMenuItemSelected(menuItem);
        // Id 0 is the send item added in onCreateOptionsMenuItems.
        if (menuItem.getItemId() == 0) {
            // Hides the keyboard first, so the messages and progress dialog that follow are not
            // covered.
            CommonUtils.hideSoftInput(BookCommentActivity.this, getWindow().getDecorView());
            if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
                // 无网络
                showMsg(getString(R.string.net_error_text));
            } else {
                // The existing comment on the login check applies; the commit path is
                // requestSecretAndCommit in both branches.
                UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                // Guests and non-Norveza accounts must log in first. Sending continues only when the
                // login result code is 0; any other code drops the send.
                if (AccountUtils.isGuestUser(userInfo) || !AccountUtils.isNorvezaUser(userInfo)) {
                    // 用户未登陆或登陆方式不是书旗类的。
                    showMsg(getString(R.string.remind_user_to_login));
                    // Source 201 is the same fixed value used for the forced login in
                    // handleCommentResult.
                    LoginParams loginParams = new LoginParams.LoginRequestBuilder().setSource(
                            201).build();
                    AccountManager.getInstance().login(this, loginParams,
                            new OnLoginResultListener() {
                                @Override
                                public void onResult(int resultCode) {
                                    if (resultCode == 0) {
                                        requestSecretAndCommit();
                                    }
                                }
                            }, -1);
                } else {
                    requestSecretAndCommit();
                }
                // Logged once per send tap with a network connection, whether or not a login was
                // needed.
                StatisticsAgent.onEvent(TAG, "bc_cf");
            }
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar bar) {
        // Id 0 ties this item to onOptionsMenuItemSelected; the watcher keeps a reference to it so
        // it can toggle enabled state.
        ActionMenuItem aMenuItem = new ActionMenuItem(this, 0, "发布");
        aMenuItem.setAlwaysShow(true);
        bar.addMenuItem(aMenuItem);
        sendMenuItem = aMenuItem;
    }

    @Override
    public void handleMessage(Message msg) {
        // Receives the result of UpdateSecreteTransation.fetchSecret, which is posted to mHandler:
        // what 100 carries the secret info, and -100 carries failure details.
        switch (msg.what) {
            case 100:
                Bundle bundle = msg.getData();
                // A message without a data entry is ignored.
                if (bundle.containsKey("data")) {
                    UpdateSecreteTransation.GetSecretInfo info = (UpdateSecreteTransation.GetSecretInfo) bundle
                            .getSerializable("data");
                    // A null info, a failed flag or an empty secret all count as failure: the
                    // progress dialog is closed and the generic error is shown.
                    if (info == null || !info.isSuccess()
                            || TextUtils.isEmpty(info.secret)) {
                        LogUtils.error(
                                TAG,
                                "onResponse() result data error:"
                                        + (info == null ? " info = null"
                                        : "info=" + info));
                        dismissProgressDialog();
                        showMsg(getString(R.string.write_book_comment_error));
                    } else {
                        LogUtils.error(TAG,
                                "onResponse() result data : secret received");
                        // The secret is cached, so later sends skip the fetch in
                        // requestSecretAndCommit.
                        UpdateSecreteTransation.setSecret(info.secret);
                        // 获取成功
                        commitComment();
                    }
                }
                break;
            case -100:
                Bundle failBundle = msg.getData();
                String action = failBundle.getString("action");
                String url = failBundle.getString("url");
                int code = failBundle.getInt("code");
                String message = failBundle.getString("message");
                LogUtils.error(TAG, "onErrorResponse() action=" + action
                        + ",code=" + code + ",message=" + message + ",url= "
                        + url);
                // Clears the cached secret, so the next send fetches a new one.
                UpdateSecreteTransation.clearSecret();
                dismissProgressDialog();
                showMsg(getString(R.string.write_book_comment_error));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActionBarBackPressed() {
        // Hides the keyboard before the base back handling runs.
        CommonUtils.hideSoftInput(BookCommentActivity.this, getWindow().getDecorView());
        super.onActionBarBackPressed();
    }

    /**
     * 键盘弹出或收起时，切换表情按钮图标并控制表情面板。
     */
    @Override
    public void onKeyboardPopup(boolean isPopup) {
        super.onKeyboardPopup(isPopup);
        // Events that arrive while the editor lacks focus are ignored; the focus listener replays
        // a popup once focus returns.
        if (emojiPanelEnabled) {
            if (isPopup) {
                // With the keyboard up the button shows the face icon and the emoji pager is
                // closed, so only one input panel is visible at a time.
                faceOrKeyboardButton
                        .setImageResource(R.drawable.book_comment_face_but);
                emojiPager.dismiss();
            } else {
                faceOrKeyboardButton
                        .setImageResource(R.drawable.book_comment_keyboard_but);
            }
            isKeyboardShowing = isPopup;
        }
    }

    /**
     * 离开页面时，保存草稿
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stores the text and rating, which initView restores the next time the editor opens.
        if (saveDraftOnPause) {
            SmUidStore.setCommentContent(commentEdit.getText().toString());
            SmUidStore.setCommentScore(ratingBar.getRating());
        }

    }

    /**
     * 请求安全秘钥并提交评论
     */
    private void requestSecretAndCommit() {
        // The dialog opened here is closed by each failure branch in handleMessage and
        // commitComment, and by the commit's UI task.
        showProgressDialog();
        // An empty cached secret starts an asynchronous fetch whose result reaches handleMessage;
        // a cached one commits at once.
        if (TextUtils.isEmpty(UpdateSecreteTransation.getSecret())) {
            // 获取安全秘钥
            UpdateSecreteTransation.fetchSecret(mHandler);
        } else {
            // 已经获取到秘钥
            commitComment();
        }
    }

    /**
     * 提交评论内容到服务端
     */
    private void commitComment() {
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication
                .getAppContext())) {
            showMsg(getString(R.string.net_error_text));
            dismissProgressDialog();
        } else {

            // A commit still in progress makes this call only close the dialog, so a repeated tap
            // does not send twice.
            if (mTaskManager != null && !mTaskManager.isFinished()) {
                dismissProgressDialog();
            } else {
                // Pages whose source is "original" send a score of 0, matching initView, which
                // hides the rating bar for them.
                if (TextUtils.equals(pageInfo.getSource(),
                        "original")) {
                    pageInfo.setScore(0.0F);
                } else {
                    pageInfo.setScore(ratingBar.getRating());
                }
                pageInfo.setContent(commentEdit.getText().toString());
                mTaskManager = new TaskManager(CommonUtils.buildTaskName("commit_book_comment"));
                // The network call runs on a worker thread, and the result handling then runs on
                // the UI thread in the order the tasks were added.
                mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // If the request throws, no result is set, so the UI task finds no results
                        // and shows the generic error.
                        try {
                            taskData.setResult(new Object[]{BookCommentRequester.commitBookComment(pageInfo)});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        dismissProgressDialog();
                        // Cleared before the result is handled, so a send after a failure can
                        // start a new commit.
                        mTaskManager = null;
                        if (taskData.getResults() != null
                                && taskData.getResults().length > 0) {
                            BookCommentResult commentResult = (BookCommentResult) taskData.getResults()[0];
                            handleCommentResult(commentResult);
                        } else {
                            showMsg(getString(R.string.write_book_comment_error));
                        }
                        return taskData;
                    }
                }).execute();
            }
        }
    }

    /**
     * 处理发表评论结果
     *
     * @param commentResult 发表结果
     */
    private void handleCommentResult(BookCommentResult commentResult) {
        // A null result shows nothing; the dialog was already closed by the caller.
        if (commentResult != null) {
            if (QaConfigLoader.DEBUG) {
                Log.d(CommonUtils.buildLogTag(TAG),
                        "result = " + commentResult);
            }
            // The isStatus21505 case is checked first and shows the net_work_comment_too_fast
            // string without touching the draft or the secret.
            if (commentResult.isStatus21505()) {
                showMsg(NorvezaApplication.getAppContext().getString(R.string.net_work_comment_too_fast));
            } else {
                boolean succeed = commentResult.succeed();
                boolean levelWarning = commentResult.isLevelWarning();
                // On success the page info is filled with the new root mid and the current user's
                // id and nickname before it is handed to the web page.
                if (succeed) {
                    UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                    pageInfo.setRootMid(commentResult.mid);
                    pageInfo.setRootUcUid(userInfo.getUserId());
                    pageInfo.setNickName(userInfo.getNickName());
                    // The high-risk flag set here makes the web page's onNewIntent skip its script
                    // call.
                    if (levelWarning) {
                        pageInfo.setIsHighRiskMessage(true);
                    } else {
                        pageInfo.setIsHighRiskMessage(false);
                    }
                    // Draft saving is turned off and the stored draft is cleared, so onPause after
                    // finish does not restore the sent text.
                    saveDraftOnPause = false;
                    SmUidStore.setCommentContent("");
                    SmUidStore.setCommentScore(0);
                    // The web page opens only while this activity is alive and the info has a URL.
                    if (!hasDestroy()) {
                        if (!TextUtils.isEmpty(pageInfo.getUrl())) {
                            BookCommentWebActivity.open(this, pageInfo);
                        }
                    }
                }
                // When isStatus10008 is true, a forced login with no listener starts and the
                // activity neither shows a result message nor finishes, even if the send
                // succeeded.
                if (commentResult.isStatus10008()) {
                    LoginParams loginParams = new LoginParams.LoginRequestBuilder().setSource(
                            201).setForceLogin(true).build();
                    AccountManager.getInstance().login(this, loginParams, null, -1);
                } else {
                    // A failed signature check clears the cached secret, so the next send fetches
                    // a new one.
                    if (commentResult.signVerifiedFailed()) {
                        UpdateSecreteTransation.clearSecret();
                    }
                    if (succeed) {
                        // A level warning shows the server's levelMsg instead of the success
                        // string.
                        if (levelWarning) {
                            showMsg(commentResult.levelMsg);
                        } else {
                            showMsg(getString(R.string.write_book_comment_success));
                        }
                        reportCommentSuccess();
                        finish();
                    } else {
                        // isStatus21503 shows the comment_upper_bound string; any other failure
                        // shows the generic error and keeps the editor open.
                        if (commentResult.isStatus21503()) {
                            showMsg(getString(R.string.comment_upper_bound));
                        } else {
                            showMsg(getString(R.string.write_book_comment_error));
                        }
                    }
                }
            }
        }
    }

    /**
     * 从不同父类页面发表评论，成功之后进行不同的统计
     */
    private void reportCommentSuccess() {
        // Each known origin code logs its own event with the book id; any other code logs the
        // plain success event without arguments.
        String eventName = null;
        switch (fromType) {
            case FROM_CHAPTER:
                eventName = "b_c_suc_f_c_p";
                break;
            case FROM_CONTENT:
                eventName = "b_c_suc_f_co_p";
                break;
            case FROM_REVIEW:
                eventName = "b_c_suc_f_r_p";
                break;
            default:
                StatisticsAgent.onEvent(TAG, "b_c_suc");
                break;
        }
        // eventName stays null in the default case, so that path adds no second event.
        if (!TextUtils.isEmpty(eventName) && pageInfo != null) {
            Map<String, String> args = new HashMap<>(1);
            args.put("bid", pageInfo.getBookId());
            StatisticsAgent.onEventWithArgs(TAG, eventName, args);
        }
    }

    private void initView() {
        // Both limits come from config with the current fields as defaults, and must be read
        // before the filter and watcher below use contentMaxLength.
        titleMaxLength = SoftConfigSpUtils.getInt(
                "configParams_commentTitleMax", titleMaxLength);
        contentMaxLength = SoftConfigSpUtils.getInt(
                "configParams_commentContentMax", contentMaxLength);

        LinearLayout ratingLayout = (LinearLayout) findViewById(R.id.ll_ratingbar);
        ratingBar = (RatingBar) findViewById(R.id.book_comment_level);
        commentEdit = (EmojiconEditText) findViewById(R.id.book_comment_edit);
        wordCountView = (TextView) findViewById(R.id.book_comment_text_number_textview);
        emojiPager = (EmojiSlidePageView) findViewById(R.id.book_comment_face_pager);
        faceOrKeyboardButton = (ImageView) findViewById(R.id.book_comment_face_or_keyboard);
        // Toggles between input panels: with the keyboard up it hides the keyboard and shows the
        // pager, otherwise it does the reverse.
        faceOrKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeyboardShowing) {
                    CommonUtils.hideSoftInput(BookCommentActivity.this, commentEdit);
                    emojiPager.show();
                } else {
                    CommonUtils.showSoftInput(BookCommentActivity.this,
                            commentEdit);
                    emojiPager.dismiss();
                }
                StatisticsAgent.onEvent(TAG, "bc_face");
            }
        });
        emojiPager
                .setOnItemClickedListener(new EmojiSlidePageView.OnItemClickedListener() {
                    @Override
                    public void onItemClicked(EmojiItem item) {
                        // The pager's delete key removes the last character; any other item
                        // inserts its emoji text.
                        if (item.isDeleteKey()) {
                            commentEdit.deleteLastChar();
                        } else {
                            commentEdit.insertEmoji(item.getEmojiText());
                        }
                    }
                });

        // The filter allows twice the limit, so text can go over the limit. With a limit of 800
        // the user can type up to 1600 characters, the counter goes negative and send stays
        // disabled.
        commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                contentMaxLength * 2)});
        commentEdit.addTextChangedListener(textWatcher);

        commentEdit.setEmojiconSize(CommonUtils.dip2px(this, 20));


        // Asks in the background whether the author id is bound; the boolean result picks the
        // editor hint and the statistics event.
        authorCheckTaskManager = new TaskManager(CommonUtils.buildTaskName(AUTHOR_CHECK_TASK_NAME));
        authorCheckTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                NetResponse<Boolean> response = new AuthorBindPresenter(pageInfo.getAuthorId()).request();
                // A null result leaves the results unset, so the UI task takes the failure branch.
                if (response.getResult() != null) {
                    taskData.setResult(new Object[]{response.getResult()});
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                authorCheckTaskManager = null;
                if (taskData.getResults() != null && taskData.getResults().length > 0) {
                    // Every branch restores the draft rating, so the stored score appears only
                    // after this check finishes, whether it succeeds or fails.
                    if (!(Boolean) taskData.getResults()[0]) {
                        // 作者不是书旗用户
                        commentEdit
                                .setHint(getString(R.string.title_book_comments_hint));
                        ratingBar.setRating(SmUidStore.getCommentScore());
                        StatisticsAgent.onEvent(TAG, "b_c_s");
                    } else {
                        // 作者是书旗用户
                        commentEdit
                                .setHint(getString(R.string.title_origin_comments_hint));
                        ratingBar.setRating(SmUidStore.getCommentScore());
                        StatisticsAgent.onEvent(TAG, "b_c_a_s");
                    }
                } else {
                    // 请求失败时恢复草稿评分
                    ratingBar.setRating(SmUidStore.getCommentScore());
                }
                return taskData;
            }
        }).execute();

        // Emoji data is loaded only when there is a draft, before setText places the draft in the
        // editor.
        String saveContent = SmUidStore.getCommentContent();
        if (!TextUtils.isEmpty(saveContent)) {
            EmojiManager.getInstance().loadEmojis();
        }
        // "original" sources have no rating, which matches the zero score commitComment sends for
        // them.
        if (TextUtils.equals(pageInfo.getSource(),
                "original")) {
            ratingLayout.setVisibility(View.GONE);
        }
        commentEdit.setText(saveContent);

        // Focus drives emojiPanelEnabled. On gaining focus with the keyboard already open, it
        // replays onKeyboardPopup(true) so the icon and pager catch up.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (commentEdit == v) {
                    emojiPanelEnabled = hasFocus;
                    if (hasFocus) {
                        faceOrKeyboardButton.setVisibility(View.VISIBLE);
                        if (isKeyboardShown()) {
                            onKeyboardPopup(true);
                        }
                    }
                }
            }
        });
        commentEdit.requestFocus();
        // The keyboard is opened 400 ms after requestFocus rather than at once.
        commentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showSoftInput(BookCommentActivity.this, commentEdit);
            }
        }, 400);
    }


    /**
     * 键盘弹出时缩小输入区域，避免被键盘遮挡
     */
    private void adjustEditLayoutForKeyboard(boolean isOpen) {
        int keyboardHeight = getKeyboardHeight();
        if (isOpen && mKeyboardHeight != keyboardHeight) {
            mKeyboardHeight = keyboardHeight;
            int screenHeight = DisplayUtils.getScreenHeight(this);
            int windowHeight = getWindow().getDecorView().getHeight();
            if (windowHeight >= screenHeight) {
                windowHeight = screenHeight;
            }
            windowHeight -= keyboardHeight;
            View contentView = findViewById(R.id.book_comment_emoji_content_edit_layout);
            int[] location = new int[2];
            contentView.getLocationInWindow(location);
            int keyboardTop = location[1], contentViewBottom = contentView.getHeight()
                    + location[1];
            if (contentViewBottom > windowHeight) {
                int contentViewHeight = windowHeight - keyboardTop;
                ViewGroup.LayoutParams contentViewParams = contentView.getLayoutParams();
                if (contentViewParams.height != contentViewHeight) {
                    contentViewParams.height = contentViewHeight;
                    contentView.requestLayout();
                }
            }
        }
    }
}
