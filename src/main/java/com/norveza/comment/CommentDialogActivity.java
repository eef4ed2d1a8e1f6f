/*
 * Shows a bottom-anchored comment input window over the calling screen, with an optional emoji
 * panel, and submits the typed text as a book comment. Keyboard, virtual-key and focus callbacks
 * recompute the window height and share softInputHeight and the shown flags between them. A send
 * goes from sendComment through a network check and login, which retries after a successful login,
 * to requestSecretAndCommit. That step either commits at once or fetches a secret whose result
 * arrives in handleMessage. commitComment then runs a worker-thread request and a UI-thread step
 * that reports the result as toasts, while finish() holds back closing when unsent text remains.
 */
package com.norveza.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.common.AppUtils;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.emoji.EmojiItem;
import com.norveza.android.ui.emoji.EmojiManager;
import com.norveza.android.ui.emoji.EmojiSlidePageView;
import com.norveza.android.ui.emoji.EmojiconEditText;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.ValidateUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.developer.QaConfigLoader;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.y4.common.utils.BookTypeUtils;

public class CommentDialogActivity extends ActionBarActivity implements UiHandler.HandlerCallback {

    private EmojiconEditText commentEdit;

    private Button sendButton;

    private TextView copyStringView;

    private TextView countView;

    /**
     * True when the soft keyboard was last reported shown while the edit had focus; the face
     * button uses it to decide whether to switch to the emoji panel or back to the keyboard.
     */
    private boolean faceKeyboardMode;

    private boolean editFocused;

    private ImageView faceButton;

    private EmojiSlidePageView emojiPage;

    private CommentPageInfo pageInfo;

    /**
     * Whether the emoji panel currently takes the keyboard's place; height calculations keep the
     * window raised while it is true.
     */
    private boolean emojiPanelShown;

    private WindowManager.LayoutParams windowParams;

    private AlertDialog2 cancelDialog;

    /**
     * Last measured keyboard height in pixels, reused as the emoji panel's height when the
     * keyboard is hidden.
     */
    private int softInputHeight;

    /**
     * Height of the bare input area: 200 dp converted to pixels in onCreate, with keyboard or
     * navigation bar heights added on top.
     */
    private int dialogBaseHeight;

    private static final int INVALID_ID = -1;

    private TaskManager mTaskManager;

    private static final String TAG = "CommentView";

    /**
     * 对话框是否全屏
     */
    private boolean mDialogFullScreen = false;
    private boolean mKeyboardShown;

    private boolean fromIsland;

    /**
     * Set once a send has started or discarding was confirmed, so finish() closes without asking
     * again.
     */
    private boolean committed = false;

    /**
     * Text captured at send time; commitComment reads this value rather than the live edit text.
     */
    private String mContent;

    /**
     * Shared by the length filter and the send-button check, so the two limits cannot drift apart.
     */
    private int maxLength = 200;

    /**
     * Receives the asynchronous secret-fetch results, which are dispatched to handleMessage.
     */
    private UiHandler mHandler = new UiHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this has to come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentView(R.layout.comment_edit_layout);
        setWatchKeyboardStatusFlag(true);
        setStatusBarTintEnabled(false);
        // The window is sized as a full-width strip pinned to the bottom, starting at the base
        // height; later callbacks only change the height.
        windowParams = getWindow().getAttributes();
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置窗口宽度
        windowParams.gravity = Gravity.BOTTOM;
        dialogBaseHeight = CommonUtils.dip2px(this, 200);
        windowParams.height = dialogBaseHeight;
        getWindow().setAttributes(windowParams);
        // The extra keys read here must match those written by start().
        pageInfo = (CommentPageInfo) getIntent().getSerializableExtra("mCommentPageInfo");
        fromIsland = getIntent().getBooleanExtra("island", false);
        initViews(getIntent().getStringExtra("copyString"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From the island entry the quoted text is hidden while the keyboard is up, so it only
        // reappears here when the keyboard is down.
        if (fromIsland) {
            if (!mKeyboardShown) {
                copyStringView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化控件
     *
     * @param copyString 复制的字符串
     */
    private void initViews(String copyString) {
        // Sanitized before display because the quoted text comes from the launching intent.
        copyString = ValidateUtils.sanitize(copyString, false);
        commentEdit = (EmojiconEditText) findViewById(R.id.book_comment_edit);
        copyStringView = (TextView) findViewById(R.id.copystring);
        copyStringView.setText(copyString);
        sendButton = (Button) findViewById(R.id.sendmessage_bt);
        // Stays disabled until the text watcher sees non-blank content.
        sendButton.setEnabled(false);
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (commentEdit == view) {
                    editFocused = focused;
                    // If the edit gains focus while the keyboard is already up, no keyboard
                    // callback will follow, so the face button state is synced here.
                    if (focused && mKeyboardShown) {
                        updateFaceState(true);
                    }
                }
            }
        });
        commentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Keeps the parent from intercepting the gesture, so scrolling inside a long
                // comment stays in the edit.
                view.getParent().requestDisallowInterceptTouchEvent(true);

                emojiPage.setVisibility(View.GONE);
                // Returning false lets the edit still handle the touch itself, placing the cursor
                // and raising the keyboard.
                return false;
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        countView = (TextView) findViewById(R.id.book_comment_number_tv);
        emojiPage = (EmojiSlidePageView) findViewById(R.id.book_comment_face_pg);
        faceButton = (ImageView) findViewById(R.id.book_comment_face_iv);
        // The emoji button and panel exist only on the normal entry; island launches get a plain
        // text box.
        if (!fromIsland) {
            copyStringView.setVisibility(View.VISIBLE);
            faceButton.setVisibility(View.VISIBLE);
            faceButton.setImageResource(R.drawable.book_comment_face_but);
            faceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emojiPage.getVisibility() == View.GONE) {
                        faceButton.setVisibility(View.VISIBLE);
                    }
                    // faceKeyboardMode true means the keyboard is up, so a tap swaps it for the
                    // emoji panel; otherwise the panel is closed and the keyboard brought back.
                    if (faceKeyboardMode) {
                        emojiPage.show();
                        emojiPanelShown = true;
                        CommonUtils.hideSoftKeyboard(commentEdit.getContext(), commentEdit);
                    } else {
                        emojiPage.dismiss();
                        emojiPanelShown = false;
                        CommonUtils.showSoftKeyboard(commentEdit.getContext(), commentEdit);
                    }
                }
            });
            emojiPage.setOnItemClickedListener(new EmojiSlidePageView.OnItemClickedListener() {
                @Override
                public void onItemClicked(EmojiItem emoji) {
                    // The panel's delete item removes a whole emoji rather than one character.
                    if (emoji.isDelete()) {
                        commentEdit.deleteEmoji();
                    } else {
                        commentEdit.insertEmoji(emoji.getEmojiText());
                    }
                }
            });
            // Loaded ahead of time so the panel has its data when first opened.
            EmojiManager.getInstance().load(); // 预加载表情数据
        } else {
            faceButton.setVisibility(View.GONE);
        }
        commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        commentEdit.addTextChangedListener(textWatcher);
        // Setting empty text runs the watcher once, so the counter is shown and the send button
        // state set from the start.
        commentEdit.setText("");
        commentEdit.setEmojiconSize(CommonUtils.dip2px(this, 20));
        showSoftKeyboard();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s,
                                  int start, int before, int count) {
            // Blank-only input, such as three spaces, trims to length 0 and keeps sending
            // disabled.
            int dataLen = s.toString().trim().length();
            if (dataLen > 0 && dataLen <= maxLength) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }

        public void afterTextChanged(Editable s) {
            // The counter shows the untrimmed length, while the send check above uses the trimmed
            // length.
            String number = String.format(getString(R.string.commenttext_count), s.length());
            int lefCount = maxLength - s.length();
            countView.setVisibility(View.VISIBLE);
            // Turns the counter to the warning color when fewer than 10 characters remain, e.g.
            // 195 typed gives 200 - 195 = 5.
            if (lefCount >= 0 && lefCount < 10) {
                SkinUtils.setTextColor(countView.getContext(), countView,
                        R.color.c4);
            } else if (lefCount < 0) {
                SkinUtils.setTextColor(countView.getContext(), countView,
                        R.color.c10_1);
            }
            countView.setText(number);
        }
    };

    /**
     * Runs on the send button; a missing network stops here with a toast, and a logged-out user is
     * sent to login, whose success callback re-enters at requestSecretAndCommit.
     */
    protected void sendComment() {
        mContent = getContent();
        // 点评为空时，使用默认文案
        if (TextUtils.isEmpty(mContent)) {
            mContent = BaseApplication.getAppContext().getResources().getString(R.string.report_content_null);
        }
        //没网络
        if (!BookTypeUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.net_error));

        } else {
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            if (AccountUtils.isUserEmpty(userInfo)
                    || !AccountUtils.isUserLoggedIn(userInfo)) {// 未登录
                showToast(getString(R.string.remind_user_to_login));
                startLogin(new LoginParams.LoginRequestBuilder().setLoginType(
                        201).build());
            } else {
                requestSecretAndCommit();
            }
        }

    }

    private void requestSecretAndCommit() {
        // With no cached secret, the fetch result arrives later in handleMessage, which commits on
        // success; otherwise the cached secret lets the commit start now.
        if (TextUtils.isEmpty(UpdateSecreteTransation.getSecret())) {
            UpdateSecreteTransation.fetchSecret(mHandler);
        } else {
            commitComment();
        }
        // Runs on both branches, so the window closes as soon as the send starts and committed
        // stops finish() from offering the discard dialog.
        markCommittedAndFinish();
    }

    /**
     * 弹出虚拟按键,需处理配合软件盘
     * @param isPopup
     */
    @Override
    public void onVirtualKeyPopup(boolean isPopup) {
        super.onVirtualKeyPopup(isPopup);
        // Only devices with on-screen keys need adjustment; at zero the window is left as it is.
        int virtualKeyBoardHeight = getVirtualKeyHeight();
        if (virtualKeyBoardHeight > 0) {
            if (mKeyboardShown) {
                softInputHeight = getSupportSoftInputHeight();
            }
            //键盘和表情都没弹起
            if (!mKeyboardShown && !emojiPanelShown) {
                windowParams.height =
                        dialogBaseHeight + (isPopup ? virtualKeyBoardHeight : 0); //加上虚拟按键的高度
            } else {
                // With the keyboard or emoji panel up, the window spans base height plus the
                // stored keyboard height.
                windowParams.height =
                        dialogBaseHeight + softInputHeight;
                //如果表情弹起，又切换虚拟按键的状态
                if (emojiPanelShown) {
                    //如果虚拟按键弹起，则加虚拟按键的高度，否则减虚拟按键的高度
                    windowParams.height +=
                            (isPopup ? 1 : -1) * virtualKeyBoardHeight;
                }
            }

            getWindow().setAttributes(windowParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onKeyboardPopup(boolean isPopup) {
        super.onKeyboardPopup(isPopup);
        // Records the keyboard state before the face button and height updates below read it.
        mKeyboardShown = isPopup;
        if (mKeyboardShown) {
            softInputHeight = getSupportSoftInputHeight();
            // An island launch can report the keyboard as shown while its measured height is 0;
            // that case is treated as hidden.
            if (fromIsland && softInputHeight == 0) {
                mKeyboardShown = false;
            }
        }
        updateFaceState(isPopup);
        // With neither keyboard nor emoji panel up, the window drops to base height plus the
        // navigation bar so it sits above the bar.
        if (!emojiPanelShown && !isPopup) {
            windowParams.height = dialogBaseHeight + getNavigationBarHeight();
            getWindow().setAttributes(windowParams);
        } else {
            // The emoji panel reuses softInputHeight, so switching between the keyboard and the
            // panel keeps the window the same height.
            windowParams.height = dialogBaseHeight
                    + softInputHeight;
            getWindow().setAttributes(windowParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (windowParams != null) {
            windowParams = null;
        }
    }

    @SuppressLint("NewApi")
    private int getSupportSoftInputHeight() {
        Display d = this.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // getMetrics reports the height without the navigation bar, while getRealMetrics below
        // includes it, so their difference is the bar height.
        d.getMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int softInputHeight = 0;

        softInputHeight = realHeight - r.bottom;

        if (DeviceUtils.hasNavigationBar()) {
            d.getRealMetrics(realDisplayMetrics);
            int heightWithVirtualKey = realDisplayMetrics.heightPixels;
            int virtualheight = heightWithVirtualKey - realHeight;
            softInputHeight += virtualheight > 0 ? virtualheight : 0;
        }
        return softInputHeight;
    }

    @SuppressLint("NewApi")
    private int getNavigationBarHeight() {
        final Display d = this.getWindowManager().getDefaultDisplay();
        int navigationBarHeight = 0;
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        if (DeviceUtils.hasNavigationBar()) {
            d.getRealMetrics(realDisplayMetrics);
            int heightWithVirtualKey = realDisplayMetrics.heightPixels;
            navigationBarHeight =
                    heightWithVirtualKey > realHeight
                            ? heightWithVirtualKey - realHeight : 0;
        }
        return navigationBarHeight;
    }

    /**
     * Acts only while the edit is focused: with the keyboard up the button shows the face icon and
     * the emoji panel closes; with it down the button shows the keyboard icon. Island launches
     * also toggle the quoted text.
     */
    private void updateFaceState(boolean isKeyboard) {
        if (editFocused) {
            if (isKeyboard) {
                faceButton.setImageResource(R.drawable.book_comment_face_but);
                emojiPage.dismiss();
                emojiPanelShown = false;
                if (fromIsland) {
                    copyStringView.setVisibility(View.GONE);
                }
            } else {
                faceButton.setImageResource(R.drawable.book_comment_keyboard_but);
                if (fromIsland) {
                    copyStringView.setVisibility(View.VISIBLE);
                }
            }
            // Remembered for the face button's next tap.
            faceKeyboardMode = isKeyboard;
        }
    }

    /**
     * Builds a centered, non-cancelable prompt about unsaved text; the positive button closes the
     * activity as committed and the negative one keeps editing.
     */
    public void showDiscardDialog() {
        cancelDialog = new AlertDialog2.AlertDialogBuilder(this)
                .setStyle(4)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setGravity(Gravity.CENTER)
                .setMessage(getString(R.string.no_save_afterback))
                .setFullScreen(mDialogFullScreen)
                .setShowTitle(false).setShadow(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Returns to editing with the keyboard raised if the dialog is cancelled.
                        showSoftKeyboard();
                    }
                }).setPositiveButton(getString(R.string.backedit), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDialog.dismiss();
                        // Marking as committed first lets the finish() call inside go through
                        // instead of rebuilding this dialog.
                        markCommittedAndFinish();
                    }
                }).setNegativeButton(getString(R.string.goonedit), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDialog.dismiss();
                        if (!mKeyboardShown) {
                            showSoftKeyboard();
                        }
                    }
                }).create();

    }

    /**
     * Focus is requested at once, but the keyboard request is delayed by 400 ms so it runs after
     * the window has been shown.
     */
    private void showSoftKeyboard() {
        commentEdit.requestFocus();
        commentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showSoftKeyboard(commentEdit.getContext(), commentEdit);
            }
        }, 400);
    }

    /**
     * Clears focus and closes; committed must be set before finish() so the unsent-text check is
     * skipped.
     */
    private void markCommittedAndFinish() {
        committed = true;
        LogUtils.debug(TAG, "commitBookComment  mEditText.setText()");
        commentEdit.clearFocus();
        finish();
    }

    @Override
    public void finish() {
        LogUtils.debug(TAG, "黑屏   界面关闭  调用finish");
        // Hides the keyboard before closing so it does not stay on top of the screen underneath.
        if (mKeyboardShown) {
            CommonUtils.hideSoftKeyboard(commentEdit.getContext(), commentEdit);
        }

        mContent = getContent();
        // The prompt appears only for unsent text while this activity is the current one;
        // otherwise the window closes with its closing animation.
        if (!TextUtils.isEmpty(mContent)
                && !committed && AppUtils.getCurrentActivity() instanceof CommentDialogActivity) {
            showDiscardDialog();
        } else {
            super.finish();
            overridePendingTransition(R.anim.anim_menu_close, 0);
        }

    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    protected String getContent() {
        // Before initViews has run there is no edit, so the preset fallback text is returned.
        return commentEdit != null ? commentEdit.getText().toString() : BaseApplication.getAppContext().getResources().getString(R.string.report_content_null);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        String action = null;
        switch (msg.what) {

            // Secret fetch failed: the cached secret is cleared so the next send fetches a fresh
            // one.
            case -100:
                action = data.getString("action");
                final String url = data.getString("url");
                final int code = data.getInt("code");
                final String errorMsg = data.getString("message");
                LogUtils.debug(TAG, "onErrorResponse() " + "action=" + action +
                        ",code=" + code +
                        ",message=" + errorMsg +
                        ",url= " + url);
                UpdateSecreteTransation.clearSecret();
                showToast(getString(R.string.write_book_comment_error));
                break;
            // Secret fetched: it is cached for later sends and the pending comment is committed; a
            // missing, failed or empty reply only shows the error toast.
            case 100:
                if (data.containsKey("data")) {
                    final UpdateSecreteTransation.GetSecretInfo info = (UpdateSecreteTransation.GetSecretInfo) data.getSerializable("data");

                    if (info != null && info.isSuccess() && !TextUtils.isEmpty(info.secret)) {
                        LogUtils.debug(TAG, "onResponse() result data received");
                        UpdateSecreteTransation.setSecret(info.secret);
                        commitComment();
                    } else {
                        LogUtils.debug(TAG, "onResponse() result data error:" + (info == null ? " info = null" : "info=" + info));
                        showToast(getString(R.string.write_book_comment_error));

                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends mContent with pageInfo; a new send starts only when no earlier task manager exists or
     * it has finished, which prevents parallel submissions.
     */
    private void commitComment() {
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
            showToast(getString(R.string.net_error_text));
            return;
        }
        if (mTaskManager == null || mTaskManager.isFinished()) {
            pageInfo.setContent(mContent);
            pageInfo.setType("1");
            pageInfo.setSource("store");

            mTaskManager = new TaskManager(CommonUtils.buildTaskName("commit_book_comment"));
            // The worker step looks up the author id from the book id when pageInfo lacks one,
            // then posts the comment and stores the result as the only result.
            mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {

                @Override
                public TaskData onExecute(TaskData arg0) {

                    try {
                        if (TextUtils.isEmpty(pageInfo.getAuthorId())) {
                            CatchBookInfoTask task = new CatchBookInfoTask(pageInfo.getBookId());
                            String authorId = (String) task.run().getResult();
                            pageInfo.setAuthorId(authorId);
                        }
                        arg0.setResults(new Object[]{BookCommentRequester.commitBookComment(pageInfo)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return arg0;
                }

            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

                @Override
                public TaskData onExecute(TaskData arg0) {
                    Object[] results = arg0.getResults();
                    if (results != null && results.length > 0) {
                        BookCommentRequester.BookCommentResult result =
                                (BookCommentRequester.BookCommentResult) arg0.getResults()[0];
                        handleCommentResult(result);
                    } else {
                        showToast(getString(R.string.write_book_comment_error));
                    }
                    return arg0;
                }
            }).execute();
        }
    }

    /**
     * Maps the server result to toasts: the too-fast status wins first, a status needing login
     * forces a relogin, and otherwise success, the upper-bound status or a generic error is
     * reported.
     */
    private void handleCommentResult(BookCommentRequester.BookCommentResult result) {
        if (result != null) {
            if (QaConfigLoader.DEBUG) {
                Log.d(CommonUtils.getLogTag(TAG), "result = " + result);
            }
            if (result.isStatus21505()) {
                showToast(getString(R.string.net_work_comment_too_fast));
            } else {
                boolean isCommentSuccess = result.succeed();
                boolean isLevelWarning = result.isLevelWarning();
                // On success pageInfo is filled with the new message id and the current user's id
                // and nickname, and flagged when the server sent a level warning.
                if (isCommentSuccess) {
                    UserInfo userInfo =
                            AccountManager.getInstance().getUserInfo();
                    pageInfo.setRootMid(result.mid);
                    pageInfo.setRootUcUid(userInfo.getUserId());
                    pageInfo.setNickName(userInfo.getNickName());
                    if (isLevelWarning) {
                        pageInfo.setIsHighRiskMessage(true);
                    } else {
                        pageInfo.setIsHighRiskMessage(false);
                    }
                }
                // This status is handled only by a forced relogin; its success callback re-enters
                // requestSecretAndCommit and sends again.
                if (result.isStatus10008()) {
                    startLogin(new LoginParams.LoginRequestBuilder()
                            .setLoginType(201)
                            .setForceRelogin(true).build());
                } else {
                    // A failed signature check clears the cached secret so the next attempt
                    // fetches a new one.
                    if (result.signVerifiedFailed()) {
                        UpdateSecreteTransation.clearSecret();
                    }
                    if (isCommentSuccess) {
                        if (isLevelWarning) {
                            // Level-warning successes show the server's own message instead of the
                            // standard success text.
                            showToast(result.levelMsg);
                        } else {
                            showToast(getString(R.string.write_book_comment_success));
                        }
                        StatisticsAgent.onEvent("ReadActivity", "r_ccsu", null);
                    } else if (result.isStatus21503()) {
                        showToast(getString(R.string.comment_upper_bound));
                    } else {
                        showToast(getString(R.string.write_book_comment_error));
                    }
                }
            }

        }

    }

    /**
     * Starts a login of type 201; only a result of 0 resumes the send, and any other result drops
     * it silently.
     */
    private void startLogin(LoginParams params) {
        AccountManager.getInstance().login(this, params,
                new OnLoginResultListener() {
                    @Override
                    public void onResult(int loginState) {
                        if (loginState == 0) {
                            requestSecretAndCommit();
                        }
                    }
                }, INVALID_ID);
    }

    /**
     * Static entry point: packs the quoted text, island flag and page info under the keys that
     * onCreate reads, then plays the opening animation.
     */
    public static void start(Activity activity, String copyString, CommentPageInfo pageInfo, boolean fromIsland) {
        Intent intent = new Intent();
        intent.setClass(activity, CommentDialogActivity.class);
        intent.putExtra("copyString", copyString);
        intent.putExtra("island", fromIsland);
        intent.putExtra("mCommentPageInfo", pageInfo);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, R.anim.anim_menu_open);
    }

}
