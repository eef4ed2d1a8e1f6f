/*
 * Shows a writer's book in the inherited browser view and adds native reading controls around it:
 * a bottom action bar, extra action-bar menu items, comment, setting, report and reward dialogs.
 * onCreate needs a book id extra. It then builds the bottom bar from cached items, loads the book
 * URL and fetches fresh action items through the shared TaskManager. The page's script calls back
 * into BookCommentWebJavaScript to fill the shared bookInfo, record the current chapter and open a
 * comment screen. Those values then feed the share, catalog, report, collect and comment actions.
 * Praise, dispraise, hint and chapter state live in WriterPrefs keyed by user and book, while
 * counts on the bar are adjusted locally after each action.
 */
package com.norveza.writer.read;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.android.INoProguard;
import com.norveza.android.app.ActionBar;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.AlertDialog2.AlertDialogBuilder;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserState;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.comment.BookCommentActivity;
import com.norveza.comment.BookCommentRequester;
import com.norveza.comment.BookCommentRequester.BookCommentResult;
import com.norveza.comment.BookCommentWebActivity;
import com.norveza.comment.CommentPageInfo;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.UrlDealer;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.controller.share.PlatformConfig;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.listener.ModelListener;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.monthlyticket.trigger.TicketTriggerManager;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.reward.RewardListDialog;
import com.norveza.reward.model.GiftResult;
import com.norveza.writer.collection.CollectionBook;
import com.norveza.writer.collection.CollectionModel;
import com.norveza.writer.edit.WriterEditActivity;
import com.norveza.writer.read.bookcatalog.WriterReadCatalogActivity;
import com.norveza.writer.share.WriterShareHelper;
import com.norveza.y4.report.ReadErrorReportDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功  能：书籍阅读页面
 */
public class WriterReadActivity extends BrowserActivity implements
        AdapterLinearLayout.OnItemClickListener, RewardListDialog.RewardResultListener {
    private final String TAG = CommonUtils.makeLogTag("WriterReadActivity");

    /**
     * Menu id for the always-shown write button; the remaining menu ids are added only after the
     * page has loaded, by addActionBarItems.
     */
    private final int MENU_WRITE = 1;

    /**
     * Single record of the open book: created in onCreate with the intent's id, filled by the
     * page's saveWriterBookParams callback, read by most actions and saved through WriterApi in
     * onDestroy.
     */
    private BookDetailInfo bookInfo;

    /**
     * Runs every async chain on this screen; it is created only when a book id is present and all
     * its tasks are cancelled in onDestroy.
     */
    private TaskManager mTaskManager;
    private AlertDialog2 commentDialog;
    private AlertDialog2 settingDialog;
    private ActionItemAdapter actionAdapter;
    private AdapterLinearLayout bottomBarLayout;
    private View bottomBarView;

    /**
     * Comment length limit, 800 unless the soft config key replaces it when the comment dialog is
     * first built; the same value drives the input filter, the hint text and the send-button
     * check.
     */
    private int commentMaxLength = 800; // 评论内容长度限制

    /**
     * Intent extra keys written by startAtChapterForResult and read by onCreate and loadBookPage.
     */
    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_CHAPTER_ID = "cid";
    private final int MENU_SETTING = 2;
    private final int MENU_REPORT = 3;
    private final int MENU_SHARE = 4;
    private final int MENU_CATALOG = 5;

    private String chapterId;
    private String chapterName;

    /**
     * Set by onReceivedError and cleared by the page's loadFinish callback; while true the help
     * action asks the user to refresh instead of calling into the page.
     */
    private boolean hasLoadError = false;

    /**
     * Comment count from loadCommentCount; it stays 0 until the count arrives, and
     * setIsCommentArea uses it to choose between the web and the native comment screen.
     */
    private int mCommentCount = 0;

    /**
     * Comment page URL reported by the page through setIsCommentArea and handed on to whichever
     * comment screen is opened.
     */
    private String commentUrl;

    /**
     * Last list fetched by loadActionItems, kept so that loadCommentCount can patch the comment
     * item's number and push the list back to the adapter.
     */
    private List<ActionItem> actionItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.user_writer));

        bookInfo = new BookDetailInfo();

        // A missing intent or empty book id ends the screen at once, so the task manager, bottom
        // bar and page load exist only on the else path.
        if ((getIntent() == null) || TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_BOOK_ID))) {
            showMsg(getString(R.string.webview_data_fail));
            finish();
        } else {
            bookInfo.setBookId(getIntent().getStringExtra(EXTRA_BOOK_ID));
            mTaskManager = new TaskManager(CommonUtils.makeTaskManagerName("WriterReadTask"));
            setupBottomBar();
            loadBookPage();
        }
    }

    /**
     * Builds the bar from locally cached items first, so it has content before the network list
     * from loadActionItems replaces it.
     */
    private void setupBottomBar() {
        String userId = AccountUtils.getCurrentUserId();

        List<ActionItem> list = WriterApi.getLocalActionItems(null,
                userId, bookInfo.getBookId());

        // 本地保存的点赞/反对信息
        boolean isPraised = WriterPrefs.isPraised(this, userId, bookInfo.getBookId());
        boolean isDispraised = WriterPrefs.isDispraised(this, userId, bookInfo.getBookId());
        // Praise state is copied into the hidden and finished flags and dispraise state into
        // offline and locked; onItemClick later keeps finished and locked in step with each
        // toggle.
        bookInfo.setHidden(isPraised);
        bookInfo.setOffline(isDispraised);
        bookInfo.setFinished(isPraised);
        bookInfo.setLocked(isDispraised);

        actionAdapter = new ActionItemAdapter(WriterReadActivity.this);
        actionAdapter.setItems(list);

        bottomBarView = getLayoutInflater().inflate(R.layout.writer_read_bottom_actionbar, null);
        bottomBarLayout = (AdapterLinearLayout) bottomBarView.findViewById(R.id.linearLayout);
        bottomBarLayout.setAdapter(actionAdapter);
        bottomBarLayout.setOnItemClickListener(this);

        // The bar stays hidden until onWebLoadSuccess, so it does not appear over the loading or
        // error view.
        bottomBarView.setVisibility(View.GONE);
        addFooterView(bottomBarView);
        setFooterViewTopShadowVisible(true);

        // 调整字体大小
        applyReadingStyle(true);
    }

    /**
     * Sets the WebView text zoom from the user's custom font size, or from the default size when
     * none is set; nothing happens when text zoom is unsupported or applyFontSize is false.
     */
    private void applyReadingStyle(boolean applyFontSize) {
        if (ReadSettingsUtils.isTextZoomSupported()) {
            if (applyFontSize) {
                int textSize;
                if (WriterPrefs.isCustomFontSize(this)) {
                    textSize = WriterPrefs.getCustomFontSize(this);
                } else {
                    textSize = ReadSettingsUtils.getDefaultFontSize();
                }
                ReadSettingsUtils.setWebTextZoom(getBrowserView().getWebView(), textSize);
            }
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        ActionMenuItem mi = new ActionMenuItem(WriterReadActivity.this, MENU_WRITE, "",
                R.drawable.icon_menu_write);
        mi.setShowAsAction(true);
        actionBar.addMenuItem(mi);
        super.onCreateOptionsMenuItems(actionBar);
    }

    /**
     * Adds the setting, catalog, report and share items. onWebLoadSuccess can run more than once,
     * so the presence of MENU_SETTING is taken as proof that all four are already there.
     */
    private void addActionBarItems() {
        ActionBar actionBar = getBdActionBar();
        // 只添加一次即可
        if (actionBar != null && actionBar.indexOfItem(MENU_SETTING) < 0) {
            actionBar.addMenuItem(new ActionMenuItem(WriterReadActivity.this,
                    MENU_SETTING, getString(R.string.text_setting), R.drawable.icon_menu_setting));
            actionBar.addMenuItem(new ActionMenuItem(WriterReadActivity.this,
                    MENU_CATALOG, getString(R.string.text_catalog), R.drawable.icon_menu_catalog));
            actionBar.addMenuItem(new ActionMenuItem(WriterReadActivity.this,
                    MENU_REPORT, getString(R.string.text_report), R.drawable.icon_menu_report));
            actionBar.addMenuItem(new ActionMenuItem(WriterReadActivity.this,
                    MENU_SHARE, getString(R.string.text_share), R.drawable.icon_menu_share));
        }
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        // Each case opens its feature and logs its own click or event id; super is called
        // afterwards for every item, unknown ids included.
        switch (item.getItemId()) {
        case MENU_WRITE: // 写书
            WriterEditActivity.startForNewWriter(this);
            trackClick("wr_r_a8");
            break;
        case MENU_SETTING: // 设置（字号）
            showSettingPanel();
            trackClick("wr_r_a9");
            break;
        case MENU_REPORT: // 上报
            showReportDialog();
            trackClick("wr_r_a7");
            break;
        case MENU_SHARE: //分享
            WriterShareHelper.shareWriterBook(this, bookInfo.getBookId(), bookInfo.getDescription(),
                    false, new ShareCallback() {
                        @Override
                        public void onShareStart(PlatformConfig.PLATFORM platform) {
                        }

                        @Override
                        public void onShareResult(PlatformConfig.PLATFORM platform, int status, String message) {
                            // Only a share status of 1 is recorded as a share event; other
                            // statuses are ignored.
                            if (1 == status) {
                                trackEvent("wr_r_4");
                            }
                        }
                    });
            break;
        case MENU_CATALOG: //目录
            // Started with WRITER_REQUEST so that onActivityResult can jump the page to the
            // chapter picked in the catalog.
            WriterReadCatalogActivity.start(this, bookInfo.getBookId(),
                    bookInfo.getBookName(), 2, bookInfo.getSourceTag(),
                    WRITER_REQUEST);
            break;
        default:
            LogUtils.e(TAG, "error item " + item.getItemId());
            break;
        }
        super.onOptionsMenuItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterLinearLayout parent, View view, int position) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUserId();
        ActionItem item = (ActionItem) actionAdapter.getList().get(position);
        BookActionView actionView = (BookActionView) view;
        // Praise and dispraise exclude each other: tapping one while the other is set only shows a
        // toast. Otherwise the stored flag is flipped, the tapped view's count moves by one and
        // the matching bookInfo flag is updated.
        switch (item.getId()) {
            case ActionItem.ACTION_ID_PRAISE: { // 点赞
                if (WriterPrefs.isDispraised(this, userId, bookInfo.getBookId())) {
                    StatisticsAgent.onEvent("WriterReadActivity", "wr_pr_lim");
                    ToastUtils.showToast(getString(R.string.praise_dispraise));
                    break;
                }
                boolean praised = WriterPrefs.isPraised(this, userId, bookInfo.getBookId());
                // Example: not yet praised with count 12 gives a stored flag of true and a checked
                // view showing 13; a second tap stores false and shows 12 again.
                WriterPrefs.setPraised(this, userId, bookInfo.getBookId(), !praised);
                setActionViewChecked(actionView, !praised);
                bookInfo.setFinished(!praised);
                trackClick("wr_r_a1");
                break;
            }
            case ActionItem.ACTION_ID_DISPRAISE: { // 反对
                if (WriterPrefs.isPraised(this, userId, bookInfo.getBookId())) {
                    StatisticsAgent.onEvent("WriterReadActivity", "wr_pr_lim");
                    ToastUtils.showToast(getString(R.string.praise_dispraise));
                    break;
                }
                boolean dispraised = WriterPrefs.isDispraised(this, userId, bookInfo.getBookId());
                WriterPrefs.setDispraised(this, userId, bookInfo.getBookId(), !dispraised);
                setActionViewChecked(actionView, !dispraised);
                bookInfo.setLocked(!dispraised);
                trackClick("wr_r_a2");
                break;
            }
            case ActionItem.ACTION_ID_COLLECT: // 收藏
                toggleCollect();
                break;
            case ActionItem.ACTION_ID_REWARD: // 打赏榜单
                trackEvent("wr_r_a5");
                showRewardDialog();
                break;
            case ActionItem.ACTION_ID_HELP: // 帮助
                // Help checks connectivity first, then whether the last load failed, and calls
                // into the page through a JsUrlBuilder URL only when both checks pass; the click
                // is logged in every case.
                if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
                    showMsg(getString(R.string.net_error_text));
                } else if (hasLoadError) {
                    showMsg(getString(R.string.please_refresh_page));
                } else {
                    loadJavascriptUrl(JsUrlBuilder.buildUrl(10, null, null));
                }
                trackClick("wr_r_a3");
                break;
            default:
                LogUtils.e(TAG, "error Item");
                break;
        }
    }

    /**
     * Opens the native comment screen with the book and author details known so far; any exception
     * during setup is printed and no screen opens.
     */
    private void openBookComment(String authorId) {
        try {
            CommentPageInfo pageInfo = new CommentPageInfo();
            pageInfo.setAuthorId(authorId);
            pageInfo.setAuthor(bookInfo.getAuthor());
            pageInfo.setBookId(bookInfo.getBookId());
            pageInfo.setBookName(bookInfo.getBookName());
            pageInfo.setSource("original");
            pageInfo.setUrl(commentUrl);
            BookCommentActivity.start(this, pageInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Flips the item's checked state, moves its number by one and redraws the whole adapter; it is
     * used for the collect item, whose view is not at hand.
     */
    private void setActionChecked(ActionItem item, boolean checked) {
        item.setChecked(checked);
        item.setNum(checked ? item.getNum() + 1 : item.getNum() - 1);
        actionAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same count rule as setActionChecked but redraws only the tapped view; for example,
     * 3 becomes 4 when checked and 2 when unchecked.
     */
    private void setActionViewChecked(BookActionView view, boolean checked) {
        ActionItem data = view.getData();
        data.setChecked(checked);
        data.setNum(checked ? data.getNum() + 1 : data.getNum() - 1);
        view.refreshView();
        view.applyCheckedState(checked);
    }

    /**
     * Ignored before setupBottomBar has created the adapter.
     */
    private void updateActionItems(List<ActionItem> list) {
        if (actionAdapter != null) {
            actionAdapter.setItems(list);
            actionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示评论提交面板
     */
    private void showCommentDialog() {
        // The dialog, its filter and its listeners are built once and reused; later calls only
        // show it again.
        if (commentDialog == null) {
            commentMaxLength = SoftConfigSpUtils.getInt(
                    "configParams_commentContentMax", commentMaxLength);
            View view = View.inflate(WriterReadActivity.this,
                    R.layout.dialog_writer_read_comment, null);
            final EditText commentEdit = (EditText) view.findViewById(R.id.comment_edit);
            final TextView sendButton = (TextView) view.findViewById(R.id.comment_send);
            commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    commentMaxLength)});
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-out user is sent to login first, and the comment is submitted only
                    // when login reports result 0.
                    boolean isLogin = AccountUtils.isLoggedIn(AccountManager.getInstance().getCurrentAccount());
                    if (!isLogin) {
                        ToastUtils.showToast(getString(R.string.reward_comment_need_login));
                        LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                                .setFrom(201)
                                .build();
                        AccountManager.getInstance().login(WriterReadActivity.this, loginParams,
                                new OnLoginResultListener() {
                                    @Override
                                    public void onResult(int result) {
                                        if (result == 0) { // 成功
                                            submitComment(commentEdit);
                                        }
                                    }
                                }, -1);
                    } else {
                        submitComment(commentEdit);
                    }
                }
            });
            commentEdit.setHint(getString(R.string.book_comments_hint, commentMaxLength));
            commentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Uses the trimmed length, so whitespace-only input keeps send disabled; for
                    // example, "  ab " counts as 2.
                    int commentContent = s.toString().trim().length();
                    // The LengthFilter already keeps the raw text within commentMaxLength, so in
                    // practice this turns on the trimmed length being above zero.
                    boolean isCanInput = commentContent > 0 && commentContent <= commentMaxLength;
                    if (isCanInput) {
                        if (!sendButton.isEnabled()) {
                            sendButton.setEnabled(true);
                        }
                    } else {
                        if (sendButton.isEnabled()) {
                            sendButton.setEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            commentDialog = new AlertDialogBuilder(WriterReadActivity.this)
                    .setCancelable(false)
                    .setContentView(view)
                    .setGravity(Gravity.BOTTOM)
                    .setStyle(1)
                    .create();
        } else {
            commentDialog.show();
        }
    }

    /**
     * 提交评论（异步执行）
     *
     * @param commentEdit 评论内容Eidt
     */
    private void submitComment(final EditText commentEdit) {
        // The raw, untrimmed text is sent; only an empty string stops the submit here.
        final String content = commentEdit.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
                showMsg(getString(R.string.net_error_text));
                return;
            }
            // A new chain is queued only when the task manager reports it is finished, so a tap
            // while another chain is running does nothing.
            if (mTaskManager == null || mTaskManager.isFinished()) {
                // Three chained steps pass data through TaskData: show progress on the UI thread,
                // send on a worker thread, then hide progress and report on the UI thread.
                mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        showProgressDialog(getString(R.string.hint_waiting));
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        BookCommentResult result = null;
                        try {
                            CommentPageInfo pageInfo = new CommentPageInfo();
                            pageInfo.setAuthor(bookInfo.getAuthor());
                            pageInfo.setTitle(bookInfo.getBookName());
                            pageInfo.setContent(content);
                            pageInfo.setSource("original");
                            boolean needSecretKey = false;
                            // When no secret is cached one is requested first; if that comes back
                            // empty the comment is not sent, no result is set, and the last step
                            // shows the generic error.
                            if (TextUtils.isEmpty(UpdateSecreteTransation.getSecret())) {
                                String key = UpdateSecreteTransation.requestSecret();
                                needSecretKey = TextUtils.isEmpty(key);
                                LogUtils.e(TAG, "load SecretKey error : empty " + needSecretKey);
                            }
                            if (!needSecretKey) {
                                result = BookCommentRequester.commitBookComment(pageInfo);
                                taskData.setResults(new Object[]{result});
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
                        Object[] params = taskData.getResults();
                        if (params != null && params.length > 0) {
                            BookCommentResult result = (BookCommentResult) (taskData.getResults()[0]);
                            handleCommentResult(commentEdit, result);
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
     * Checks run in a fixed order. Posting too fast and status 10008, which starts a relogin, each
     * stop early. A failed signature clears the cached secret so the next submit requests a new
     * one, and then falls through to the success or failure message. A null result shows nothing.
     */
    private void handleCommentResult(EditText commentEdit, BookCommentResult result) {
        if (result != null) {
            if (result.isStatus21505()) {
                showMsg(NorvezaApplication.getAppContext().getString(R.string.net_work_pub_too_fast));
                return;
            }
            boolean isSucceed = result.succeed();
            boolean levelWarning = result.isLevelWarning();
            if (result.isStatus10008()) {
                LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                        .setFrom(201)
                        .setRelogin(true)
                        .build();
                AccountManager.getInstance().login(WriterReadActivity.this, loginParams,
                        null, -1);
                return;
            }
            // 签名校验失败
            if (result.signVerifiedFailed()) {
                UpdateSecreteTransation.clearSecret();
            }
            // 成功
            if (isSucceed) {
                if (levelWarning) {
                    showMsg(result.levelMsg);
                } else {
                    showMsg(getString(R.string.write_book_comment_success));
                }
                // On success the input is cleared and the dialog dismissed, so the reused dialog
                // starts empty next time.
                commentEdit.setText("");
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
            } else {
                // Status 21503 has its own message; every other failure gets the generic error.
                if(result.isStatus21503()) {
                    showMsg(getString(R.string.comment_upper_bound));
                } else {
                    showMsg(getString(R.string.write_book_comment_error));
                }
            }
        }
    }

    /**
     * 展示设置面板
     */
    private void showSettingPanel() {
        if (settingDialog == null) {
            // The setting view receives the WebView so it can apply its changes there; the dialog
            // is built once and reused.
            WriterSettingView view = new WriterSettingView(WriterReadActivity.this, getBrowserView().getWebView());
            settingDialog = new AlertDialogBuilder(WriterReadActivity.this)
                    .setCancelable(false)
                    .setContentView(view)
                    .setGravity(Gravity.BOTTOM)
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT))
                    .setStyle(1)
                    .create();
        } else {
            settingDialog.show();
        }
    }

    /**
     * 展示报错弹框
     */
    private void showReportDialog() {
        String userId = AccountUtils.getCurrentUserId();

        // The report carries the chapter id and name last stored by saveWriterBookMark, which stay
        // null until the page reports a chapter.
        ReadErrorReportDialog reportDialog = new WriterReportView(this);
        reportDialog.setContentInfo(bookInfo.getBookId(), userId,
                bookInfo.getBookName(), chapterId, chapterName, bookInfo.getAuthor(), 5);
        // The content is switched to the blank page, when it is visible, before the dialog is
        // shown.
        loadBlankPage();
        reportDialog.show();
    }

    private RewardListDialog rewardDialog;

    private void showRewardDialog() {
        getRewardDialog(bookInfo.getBookId()).show();
    }

    /**
     * Created once per screen with the book id current at that moment; this activity receives the
     * outcome in onRewardResult.
     */
    private RewardListDialog getRewardDialog(String bookId) {
        if (rewardDialog == null) {
            rewardDialog = new RewardListDialog(this, bookId);
            rewardDialog.setRewardListener(this);
        }
        return rewardDialog;
    }

    /**
     * Request code for the catalog screen, matched in onActivityResult.
     */
    private static final int WRITER_REQUEST = 1000;

    /**
     * 收藏/取消收藏
     */
    private void toggleCollect() {
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
            showMsg(getString(R.string.net_error_text));
            return;
        }
        // The direction comes from the collect item's current state: unchecked means add, checked
        // means remove.
        final boolean collecting = !actionAdapter.findItemById(ActionItem.ACTION_ID_COLLECT).isChecked();
        showProgressDialog(getString(collecting ? R.string.collect_loading : R.string
                .collect_cancel_loading));
        CollectionBook book = new CollectionBook();
        book.setBookId(bookInfo.getBookId());
        // Concatenating with an empty string turns a null name or author into the text "null"
        // instead of passing null.
        book.setBookName("" + bookInfo.getBookName());
        book.setAuthor("" + bookInfo.getAuthor());
        // Source 4 is used here and as the map value in the delete branch, so adding and removing
        // name the same source.
        book.setSource(String.valueOf(4));
        ModelListener listener = new ModelListener() {
            @Override
            public void onResult(int code, Object result) {
                ApiResponse response = (ApiResponse) result;
                switch (code) {
                case 200:
                    onCollectChanged(collecting);
                    break;
                case 20402:
                    showMsg(getString(R.string.collect_fail_full));
                    break;
                default: // 失败
                    if (response != null && !TextUtils.isEmpty(response.getErrMsg())) { // 有服务器返回的错误信息
                        showMsg(response.getErrMsg());
                    } else {
                        showMsg(getString(collecting ? R.string.collect_fail : R.string.collect_cancel_fail));
                    }
                    break;
                }
                dismissProgressDialog();
            }
        };
        if (collecting) {
            CollectionModel.addCollection(book, listener);
        } else {
            // Deletion takes a map from book id to source, here with a single entry.
            HashMap<String, String> webIdMap = new HashMap<>();
            webIdMap.put(bookInfo.getBookId(), String.valueOf(4));
            CollectionModel.deleteCollections(webIdMap, listener);
        }
    }

    /**
     * 收藏操作完成（结果处理成功）
     *
     * @param collecting 收藏/取消收藏
     */
    private void onCollectChanged(final boolean collecting) {
        // runOnUiThread keeps the view updates on the main thread whichever thread delivers the
        // model result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setActionChecked(actionAdapter.findItemById(ActionItem.ACTION_ID_COLLECT), collecting);
                String userId = AccountUtils.getCurrentUserId();
                // The first successful add for a user builds an explanatory dialog instead of the
                // usual toast and records that it was shown; removals and later adds show a toast.
                if (collecting && !WriterPrefs.isCollectFirstShown(WriterReadActivity.this, userId)) { // 收藏 + 第一次
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    new AlertDialogBuilder(WriterReadActivity.this)
                            .setTitle(getString(R.string.collect_first_title))
                            .setMessage(getString(R.string.collect_first_message))
                            .setPositiveButton(getString(R.string.i_know), listener)
                            .create();
                    WriterPrefs.setCollectFirstShown(WriterReadActivity.this, userId, true);
                } else {
                    showMsg(getString(collecting ?
                            R.string.collect_success : R.string.collect_cancel_success));
                }
            }
        });
        if (collecting) {
            trackEvent("wr_r_2");
        } else {
            trackEvent("wr_r_a4");
        }
    }

    /**
     * 加载书籍页面Url
     */
    private void loadBookPage() {
        // A chapter id from the intent wins; the start helpers that pass an empty one fall back to
        // the last chapter saved by saveWriterBookMark for this user and book.
        String cid = getIntent().getStringExtra(EXTRA_CHAPTER_ID);
        if (TextUtils.isEmpty(cid)) { // 没有指定章节信息，就读上一次读的信息
            cid = WriterPrefs.getLastChapterId(this, AccountUtils.getCurrentUserId(), bookInfo.getBookId());
        }

        String url = UrlDealer.getUrlDealer(NorvezaUrls.buildWriterBookUrl(bookInfo.getBookId(), cid));

        LogUtils.d(TAG, "url=" + url);
        loadUrl(url);

        // Action items are fetched while the page loads, and onRetryClicked repeats this fetch.
        loadActionItems();
    }

    @Override
    public SqWebJsApiBase createDefaultJsObject() {
        return new BookCommentWebJavaScript(getBrowserState());
    }

    /**
     * js  接口
     */
    private class BookCommentWebJavaScript extends SqWebJsApiBase implements INoProguard {

        /**
         * Methods marked JavascriptInterface are called from the page's script; with the Android
         * WebView they run off the main thread, so UI work below is posted with runOnUiThread.
         */
        public BookCommentWebJavaScript(BrowserState browserState) {
            super(browserState);
        }

        @Override
        public void loadFinish() {
            super.loadFinish();
            // A finished load clears the error flag set by onReceivedError.
            hasLoadError = false;
        }

        /**
         * Js触发回调接口 保存书籍基本信息
         *
         * js接口形式： String bookInfo = { "bookId":"bookId", "bookName":"bookName",
         * "authorId":"authorId", "author":"authorName", "description":"desc" }
         *
         * @see BookDetailInfo
         *
         */
        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void saveWriterBookParams(String bookInfoStr) {
            // The book id and description replace earlier values only when non-empty, and the
            // catalog tag only when its key is present and non-empty. Name, author id, author and
            // cover are overwritten every time. Malformed JSON is logged and nothing is applied.
            LogUtils.i("SqWebJsApiBase", "saveWriterBookParams() " + bookInfoStr);
            try {
                JSONObject jsonObject = new JSONObject(bookInfoStr);
                String bookId = JsonUtils.getString(jsonObject, "bookId");
                if(!TextUtils.isEmpty(bookId)) {
                    bookInfo.setBookId(bookId);
                }
                bookInfo.setBookName(JsonUtils.getString(jsonObject, "bookName"));
                bookInfo.setAuthorId(JsonUtils.getString(jsonObject, "authorId"));
                bookInfo.setAuthor(JsonUtils.getString(jsonObject, "author"));
                bookInfo.setCoverUrl(JsonUtils.getString(jsonObject, "coverImg"));
                String desc = JsonUtils.getString(jsonObject, "description");
                if(!TextUtils.isEmpty(desc)) {
                    bookInfo.setDescription(desc);
                }
                if(jsonObject.has("catalog")){
                    String catalog = JsonUtils.getString(jsonObject,"catalog");
                    if(!TextUtils.isEmpty(catalog)){
                        bookInfo.setSourceTag(catalog);
                    }
                }

                // The count is requested with the bookInfo just filled, once the page has reported
                // its details.
                loadCommentCount();
            } catch (JSONException e) {
                LogUtils.e("SqWebJsApiBase", "saveWriterBookParams error: " + e);
            }
        }

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void setIsCommentArea(String commentInfo) {
            try {
                JSONObject jsonObject = new JSONObject(commentInfo);
                jsonObject.optInt("isShow");
                commentUrl = jsonObject.optString("url");
                // The choice rests on mCommentCount, not on the JSON: a non-zero count opens the
                // web comment page, and 0, which is also the value before the count loads, opens
                // the native comment screen.
                int showType = mCommentCount;
                final String authorId = jsonObject.optString("authorId");

                if(showType!=0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommentPageInfo pageInfo = new CommentPageInfo();
                            pageInfo.setAuthorId(authorId);
                            pageInfo.setAuthor(bookInfo.getAuthor());
                            pageInfo.setBookId(bookInfo.getBookId());
                            pageInfo.setBookName(bookInfo.getBookName());
                            pageInfo.setSource("original");
                            pageInfo.setUrl(commentUrl);
                            BookCommentWebActivity.open(getActivity(),pageInfo);
                        }
                    });
                }else if(showType==0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openBookComment(authorId);
                        }
                    });
                }
            }catch (JSONException e){
                LogUtils.e("SqWebJsApiBase", "setIsCommentArea error: " + e);
            }
        }

        /**
         * Js触发回调接口 保存当前阅读的章节信息
         */

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void saveWriterBookMark(String bookMarkStr) {
            // Keeps the chapter id and name for the report dialog and persists the chapter as the
            // reading record that loadBookPage falls back to.
            LogUtils.i("SqWebJsApiBase", "saveWriterBookMark() " + bookMarkStr);
            try {
                JSONObject jsonObject = new JSONObject(bookMarkStr);
                String bookId = JsonUtils.getString(jsonObject, "bookId");
                String chapterId = JsonUtils.getString(jsonObject, "cid");
                String chapterName = JsonUtils.getString(jsonObject, "cName");
                WriterReadActivity.this.chapterId = chapterId;
                WriterReadActivity.this.chapterName = chapterName;

                String userId = AccountUtils.getCurrentUserId();
                WriterPrefs.saveChapterRecord(getApplicationContext(), userId, bookId, chapterId);
                // 添加月票触发数据
                if (TicketTriggerManager.isNeedToTriggerAppendData(2)) {
                    TicketTriggerManager.appendTriggerData(userId, bookId, chapterId);
                }
            } catch (JSONException e) {
                LogUtils.e("SqWebJsApiBase", "saveWriterBookMark error: " + e);
            }
        }
    }

    /**
     * start, startAtChapter and startForResult all go through startAtChapterForResult; an empty
     * chapter id makes loadBookPage use the saved chapter.
     */
    public static void start(Activity context, String bookId) {
        startAtChapterForResult(context, bookId, "", -1);
    }

    public static void startAtChapter(Activity context, String bookId, String chapterId) {
        startAtChapterForResult(context, bookId, chapterId, -1);
    }

    public static void startForResult(Activity context, String bookId, int requestCode) {
        startAtChapterForResult(context, bookId, "", requestCode);
    }

    public static void startAtChapterForResult(Activity context, String bookId, String chapterId, int requestCode) {
        Intent readIntent = new Intent(context, WriterReadActivity.class);
        readIntent.putExtra(EXTRA_BOOK_ID, bookId);
        readIntent.putExtra(EXTRA_CHAPTER_ID, chapterId);
        // A request code of -1 makes startActivityForResult behave like a plain start, with no
        // result delivered.
        context.startActivityForResult(readIntent, requestCode);
    }

    @Override
    protected void onRetryClicked(View view) {
        // The action items are fetched again along with the page reload done by super.
        loadActionItems();
        super.onRetryClicked(view);
    }

    /**
     * 异步加载书籍action-items信息
     */
    private void loadActionItems() {
        final String uid = AccountUtils.getCurrentUserId();
        // The worker step stores the list in actionItems even when the response is not a success,
        // while the UI step applies it to the adapter only on code 200.
        mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                NetResponse<List<ActionItem>> r = WriterApi.fetchActionItems(uid, bookInfo.getBookId());
                actionItems = r.getResult();
                taskData.setResults(new Object[]{r});
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                NetResponse response = (NetResponse) taskData.getResults()[0];
                if (response.getCode().intValue() == 200) {
                    updateActionItems((List<ActionItem>) response.getResult());
                }
                return taskData;
            }
        }).execute();
    }

    /**
     * 异步加载评论数量信息
     */
    private void loadCommentCount() {
        // Queued only when the task manager is finished, so a call while another chain is running
        // is dropped.
        if(mTaskManager==null||mTaskManager.isFinished()){
            mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    NetResponse countResponse = WriterApi.fetchCommentCount(bookInfo);
                    taskData.setResults(new Object[]{countResponse});
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    NetResponse countResponse = (NetResponse) taskData.getResults()[0];
                    if(countResponse!=null&&countResponse.getResult()!=null){
                        // The count goes into the first fetched item whose text matches the
                        // comment label, ignoring case. For example, a count of 7 sets that item's
                        // number to 7 and pushes the list to the adapter. A count of 0 or no
                        // fetched list leaves the bar unchanged.
                        mCommentCount = (Integer) countResponse.getResult();
                        if (mCommentCount > 0 && actionItems != null) {
                            for (ActionItem item : actionItems) {
                                String text = item.getText();
                                if (!TextUtils.isEmpty(text) && text.equalsIgnoreCase(getString(R.string.text_comment))) {
                                    item.setNum(mCommentCount);
                                    break;
                                }
                            }
                            updateActionItems(actionItems);
                        }
                    }
                    return taskData;
                }
            }).execute();
        }
    }


    @Override
    public void onWebLoadSuccess() {
        // The bar and the extra menu items appear only after a successful page load.
        bottomBarView.setVisibility(View.VISIBLE);
        addActionBarItems();
        trackEvent("wr_r_1");
    }

    private void trackEvent(String eventId) {
        Map<String, String> map = new HashMap<>();
        map.put("bid", bookInfo.getBookId());
        StatisticsAgent.onEventWithParams("WriterReadActivity", eventId, map);
    }

    /**
     * Sends event wr_r_a6 with the given priority and the book id.
     */
    private void trackEventWithPriority(String priority) {
        Map<String, String> map = new HashMap<>();
        map.put("pri", priority);
        map.put("bid", bookInfo.getBookId());
        StatisticsAgent.onEventWithParams("WriterReadActivity", "wr_r_a6", map);
    }

    private void trackClick(String eventId) {
        StatisticsAgent.onEvent("WriterReadActivity", eventId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing false skips the font-size step, so resume only restores brightness here.
        applyReadingStyle(false);

        int brightness = WriterPrefs.getBrightnessValue(this);
        boolean autoBrightness = WriterPrefs.isAutoBrightness(this);
        applyBrightness(autoBrightness, brightness);
    }

    /**
     * Applies the brightness to the window and writes the mode back; a manual value is stored as
     * an int, and in auto mode the stored value is left as it was.
     */
    private void applyBrightness(boolean autoBrightness, float brightness) {
        ReadSettingsUtils.setScreenBrightness(this, autoBrightness, brightness);

        // 更新到preference
        WriterPrefs.saveAutoBrightness(this, autoBrightness);
        if (!autoBrightness) {
            WriterPrefs.saveBrightnessValue(this, (int) brightness);
        }
    }

    @Override
    protected void onPause() {
        // The blank page is loaded before the superclass pause, and only when the web content is
        // visible.
        loadBlankPage();
        super.onPause();
    }

    /**
     * 页面可见时加载空白页面
     */
    private void loadBlankPage() {
        if ((bookInfo != null) && (isPageVisible())) {
            String url = UrlDealer.getUrlDealer(JsUrlBuilder.buildUrl(8, "", ""));
            getBrowserView().loadUrl(url, false);
        }
    }

    /**
     * 网页是否已经显示出来，依赖于webView，并非加载loading view和error view
     *
     * @return 页面是否显示 true:显示了， false：未显示
     */
    private boolean isPageVisible() {
        // True only when neither the loading view nor the network error view is up and the WebView
        // itself is shown.
        return !getBrowserView().isLoadingViewShown() && !getBrowserView().isNetErrorViewShown()
                && getBrowserView().getWebView().isShown();
    }

    @Override
    protected void onDestroy() {
        // Book details gathered during the session are saved before pending tasks are cancelled.
        if (bookInfo != null) {
            String uid = AccountUtils.getCurrentUserId();
            WriterApi.saveBookInfo(bookInfo, bookInfo.getBookId(), uid);
        }
        if (mTaskManager != null) {
            mTaskManager.cancelAll();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the collect hint is shown the back press is consumed; leaving then happens from the
        // hint's refuse button.
        if(!showCollectHintIfNeeded()) {
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * 尝试展示收藏提示,返回值是true代表展示了弹窗,否则没有展示
     *
     * @return true:弹窗已展示, false:弹窗没展示
     */
    private boolean showCollectHintIfNeeded() {
        // Offers the hint once per user, only after a successful load and only for an uncollected
        // book. Example: on the first back press with the book uncollected, the hint shows and its
        // flag is saved. Refuse calls onBackPressed again, the flag is now set, so the screen
        // closes with RESULT_OK.
        String uid = AccountUtils.getCurrentUserId();
        // 加载失败时不提示收藏
        if (!WriterPrefs.isCollectHintShown(this, uid) && !getBrowserView().isLoadingViewShown()
                && !getBrowserView().isNetErrorViewShown() && actionAdapter != null
                && !actionAdapter.findItemById(ActionItem.ACTION_ID_COLLECT).isChecked()) {
            showCollectHintDialog(uid);
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedError(View view, int errorCode,
            String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // loadFinish clears this flag again after a later successful load.
        hasLoadError = true;
    }

    private void showCollectHintDialog(String uid) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                WriterReadActivity.this.onBackPressed();
            }
        };
        // Accepting starts a collect and keeps the screen open.
        DialogInterface.OnClickListener collectListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                toggleCollect();
            }
        };
        new AlertDialogBuilder(this)
                .setTitle(getString(R.string.collect_hint_title))
                .setMessage(getString(R.string.collect_hint_message))
                .setNegativeButton(getString(R.string.collect_hint_refuse), listener)
                .setPositiveButton(getString(R.string.collect_hint_accept), collectListener)
                .create();
        // The flag is saved when the dialog is built, so the hint is offered only once per user
        // whatever the choice.
        WriterPrefs.setCollectHintShown(this, uid, true);
    }

    /**
     * 接收目录页面的返回，跳转到对应章节
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful catalog result with a non-empty chapterId moves the page; the book id
        // and chapter go to the page as a JSON string inside a JsUrlBuilder URL.
        if (requestCode == WRITER_REQUEST && resultCode == RESULT_OK) {
            String chapterId = data.getStringExtra("chapterId");
            if (!TextUtils.isEmpty(chapterId)) {
                JSONObject object = new JSONObject();
                try {
                    object.put("bookId", bookInfo.getBookId());
                    object.put("cid", chapterId);
                    String url = UrlDealer.getUrlDealer(JsUrlBuilder.buildUrlWithParams(9, object.toString()));
                    getBrowserView().loadUrl(url, false);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "onActivityResult error:" + e);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRewardResult(NetResponse<GiftResult> response) {
        // On code 200 the reward is marked for this user and book, and the first reward item's
        // number goes up by one, for example 4 to 5; other responses change nothing.
        if (response != null && response.getCode().intValue() == 200) {
            if (bookInfo != null) {
                WriterPrefs.markRewarded(AccountUtils.getCurrentUserId(), bookInfo.getBookId());
            }
            if (actionAdapter != null && actionAdapter.getList() != null) {
                for (ActionItem item : actionAdapter.getList()) {
                    if (item.getId() == ActionItem.ACTION_ID_REWARD) {
                        item.setNum(item.getNum() + 1); //更新打赏数
                        actionAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

}
