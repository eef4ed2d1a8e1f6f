/*
 * Shows a book's recommendation web page with entries for reward or vote, comments and writing,
 * plus an optional bottom banner ad. onCreate reads the book's details from intent extras, builds
 * a URL-encoded page address and picks which entries and labels are visible from bookType and the
 * state flags, then loads the page only when the network is connected. Page load callbacks are
 * routed to the public pageStarted, pageFinished, overrideUrlLoading and receivedError methods. A
 * comment tap fetches book info on a worker thread and opens the comment screen on the UI thread.
 * Back press finishes the reader activity held as a WeakReference in Logger under
 * EXTRA_START_ACTIVITY_KEY, then finishes this one 200 ms later.
 */
package com.norveza.y4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.FlingBackActivity;
import com.norveza.ad.AdHandlerFactory;
import com.norveza.ad.AdListener;
import com.norveza.ad.AdSwitchHelper;
import com.norveza.ad.SplashAdHandler;
import com.norveza.ad.banner.AdTypeConfig;
import com.norveza.ad.banner.FooterBannerBaseView;
import com.norveza.ad.banner.RecommendBannerView;
import com.norveza.ad.banner.RecommendBaseView;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.StatisticsUtils;
import com.norveza.browser.SimpleWebLoadStateListener;
import com.norveza.browser.utils.BrowserUtils;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.Logger;
import com.norveza.comment.BookCommentActivity;
import com.norveza.comment.CatchBookInfoTask;
import com.norveza.comment.CommentPageInfo;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.UrlDealer;
import com.norveza.controller.main.R;
import com.norveza.controller.share.PlatformConfig;
import com.norveza.controller.share.ShareData2;
import com.norveza.controller.share.callback.PreShareCallback;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.controller.share.helper.PlatformConverter;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.monthlyticket.reader.MonthTicketDialog;
import com.norveza.service.share.ShareAgent;
import com.norveza.service.share.Y4BookShareAgent;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.writer.edit.WriterEditActivity;
import com.norveza.y4.activity.BaseReadActivity;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.model.domain.Y4BookInfo;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 书籍推荐页面，可打开评论页面
 */
public class BookRecommendActivity extends FlingBackActivity implements View.OnClickListener {
    /**
     * Created in loadWebPage and used there once to rewrite pageUrl before it is loaded; null
     * until that runs.
     */
    protected UrlDealer webUrlHelper;
    private static final String TAG = "BookRecommend";

    /**
     * Used by pageFinished to postpone making the browser view visible after a page finishes
     * loading.
     */
    public static final int DELAY_SHOW_BROWSER_MILLIS = 500;// 延迟500毫秒显示webView
    /**
     * Intent extra keys read in onCreate; numeric extras fall back to the defaults passed to
     * getIntExtra there when absent.
     */
    public static final String EXTRA_BOOK_NAME = "bookName";
    public static final String EXTRA_AUTHOR = "author";
    public static final String EXTRA_BOOK_STATE = "bookstate";
    public static final String EXTRA_BOOK_SUB_TYPE = "bookSubType";
    /**
     * Besides being the extra's default, this value decides the share link: any other sub type
     * shares DOWNLOAD_URL instead of the book's own share URL.
     */
    public static final int DEFAULT_BOOK_SUB_TYPE = 0;
    public static final String EXTRA_BOOK_COVER_URL = "bookcoverUrl";
    public static final String EXTRA_REWARD_STATE = "rewardState";
    public static final String EXTRA_RECOMMEND_TICKET_STATE = "recommendTicketState";
    public static final String EXTRA_MONTH_TICKET_STATE = "monthTicketState";

    /**
     * Not read from the intent: it is the key under which Logger holds a WeakReference to the
     * reader activity, used by finishReadActivity and removed in onDestroy.
     */
    public static final String EXTRA_START_ACTIVITY_KEY = "startActvity";
    public static final String EXTRA_BOOK_TYPE = "booktype";
    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_BOOK_DESC = "bookDesc";

    private SqBrowserView mBrowserView;
    private NetworkErrorView mNetworkErrorView;

    private LinearLayout rewardVoteLayout;
    private LinearLayout commentLayout;

    private LinearLayout writerLayout;
    private TextView labelText;

    private TextView labelBelowText;
    /**
     * Kept as is when a share finds a default sub type and an empty bookId; otherwise overwritten
     * on each share.
     */
    public String shareUrl = "http://reader.example";

    /**
     * Created in onCreateOptionsMenuItems, so it is null until the action bar has built its menu
     * items.
     */
    private ActionMenuItem shareMenuItem;

    private String bookId;
    private String mBookName;
    private String mAuthor;
    /**
     * Defaults to 1 when the extra is absent; onCreate maps 8 to 1 before anything else uses it.
     */
    private int bookType;
    private int bookSubType;
    /**
     * Defaults to DEFAULT_REWARD_STATE; this and the two ticket states feed both the reward/vote
     * visibility test and the dialog parameters.
     */
    private int mRewardState;
    private int recommendTicketState;
    private int monthTicketState;
    private String bookCoverUrl;
    private String bookDesc;
    private TextView rewardVoteText;
    private MonthTicketDialog monthTicketDialog;

    /**
     * Built once, on the first call to getMonthTicketDialog, together with monthTicketDialog; both
     * are reused for every later tap.
     */
    private MonthTicketDialog.MonthTicketParams monthTicketParams;
    private RelativeLayout bookRecommendLayout;
    /**
     * Built in onCreate, rewritten by webUrlHelper in loadWebPage, then replaced by each URL
     * reported to pageStarted.
     */
    private String pageUrl;
    private View marginGapView;
    /**
     * Holds a FooterBannerBaseView and is only created for the "gdt" and "bd" banner types.
     */
    private RelativeLayout footerBannerView;
    /**
     * Only created for the "hc" banner type; hideBanner sets it back to null, after which the
     * listener callbacks skip it.
     */
    private RecommendBannerView recommendBannerView;

    /**
     * Null unless loadBanner ran, which is why onDestroy checks it before notifying it.
     */
    private SplashAdHandler adManager;
    /**
     * Passed to CommonUtils.buildTaskName to name the task manager used by loadComments.
     */
    private static final String bookInfoTaskKey = "mBookInfoTask";
    /**
     * Written from the worker-thread task in loadComments with the raw book info response.
     */
    private String commentResult;

    /**
     * Share link used whenever bookSubType differs from DEFAULT_BOOK_SUB_TYPE.
     */
    private static final String DOWNLOAD_URL = "http://t.reader.example/#!/ac/in/ct/download";

    private static final int DEFAULT_REWARD_STATE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        Intent intent = getIntent();
        setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
        setContentView(R.layout.act_bookrecommend);
        // Returning here leaves every view field null, because bindViews never runs; onDestroy's
        // null checks on mBrowserView and adManager cover this path.
        if (BrowserUtils.isWebViewUnavailable(this)) {
            return;
        }
        bindViews();
        bindClickListeners();

        bookId = intent.getStringExtra(EXTRA_BOOK_ID);
        bookDesc = intent.getStringExtra(EXTRA_BOOK_DESC);

        mBookName = intent.getStringExtra(EXTRA_BOOK_NAME);
        mAuthor = intent.getStringExtra(EXTRA_AUTHOR);

        // Only the value "1" selects a serialize label below; any other value, null included,
        // gives the end tip.
        String bookCondition = intent.getStringExtra(EXTRA_BOOK_STATE);

        bookSubType = intent.getIntExtra(EXTRA_BOOK_SUB_TYPE, DEFAULT_BOOK_SUB_TYPE);
        // Reads the same intent as the local variable above.
        bookType = getIntent().getIntExtra(EXTRA_BOOK_TYPE, 1);
        bookCoverUrl = intent.getStringExtra(EXTRA_BOOK_COVER_URL);

        mRewardState = intent.getIntExtra(EXTRA_REWARD_STATE, DEFAULT_REWARD_STATE);
        recommendTicketState = intent.getIntExtra(EXTRA_RECOMMEND_TICKET_STATE, 0);
        monthTicketState = intent.getIntExtra(EXTRA_MONTH_TICKET_STATE, 0);

        // From here on 8 is handled exactly like 1, including the page URL and the layout branch
        // chosen below.
        if (bookType == 8) {
            bookType = 1;
        }

        // Each of id, name and author is URL-encoded only when non-empty, so null or empty values
        // reach getBookRecommendUrl unchanged; for example a name "a b" is passed as "a+b", since
        // URLEncoder encodes a space as a plus sign.
        try {
            String encodedBookId = bookId;
            String encodedBookName = mBookName;
            String encodedAuthor = mAuthor;
            if (!TextUtils.isEmpty(bookId)) {
                encodedBookId = URLEncoder.encode(bookId, "UTF-8");
            }
            if (!TextUtils.isEmpty(mBookName)) {
                encodedBookName = URLEncoder.encode(mBookName, "UTF-8");
            }
            if (!TextUtils.isEmpty(mAuthor)) {
                encodedAuthor = URLEncoder.encode(mAuthor, "UTF-8");
            }
            pageUrl = NorvezaUrls.getBookRecommendUrl(bookType, encodedBookId, encodedBookName, encodedAuthor);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String tip = getResources().getString(R.string.bookrecommend_serialize_tip_below);
        String label;

        // Types 3, 5 and 6 always get the end tip whatever bookCondition says; for example
        // bookType 1 with condition "1" and sub type 2 gets the comics serialize tip, while the
        // same book with a null condition gets the end tip.
        if ((bookType == 3)
                || (bookType == 5) || (bookType == 6)) {
            label = getResources().getString(R.string.bookrecommend_end_tip);
        } else {
            if ("1".equals(bookCondition)) {
                if (bookSubType == 2) {
                    label = getResources().getString(R.string.bookrecommend_comics_serialize_tip);
                } else {
                    label = getResources().getString(R.string.bookrecommend_serialize_tip);
                }
            } else {
                label = getResources().getString(R.string.bookrecommend_end_tip);
            }
        }

        // The writer entry is shown unless the soft config flag is stored as false; a missing flag
        // counts as true.
        if (SoftConfigSpUtils.getBoolean("configParams_ognvWritrerSwitch", true)) {
            writerLayout.setVisibility(View.VISIBLE);
        } else {
            writerLayout.setVisibility(View.GONE);
        }

        // Type 9 hides reward/vote and the share item but leaves the comment layout as the layout
        // file sets it; type 1 decides reward/vote from the states; every other type hides
        // reward/vote and shows comments.
        if (bookType == 9) {
            // 打赏票布局
            rewardVoteLayout.setVisibility(View.GONE);

            // The share item exists only if the action bar created its menu items before this
            // point in onCreate.
            if(shareMenuItem!=null){
                shareMenuItem.setVisible(false);
            }
            labelText.setText(label);
            labelBelowText.setText(tip);
        } else if(bookType == 1) {
            // Reward only shows the reward text, vote only the vote text, both the combined text;
            // when neither is enabled the whole entry is hidden.
            boolean rewardEnable = MonthTicketDialog.isRewardEnabled(mRewardState);
            boolean voteEnable = MonthTicketDialog.isVoteEnabled(recommendTicketState, monthTicketState);
            if (rewardEnable || voteEnable) {
                rewardVoteLayout.setVisibility(View.VISIBLE);
                if (rewardEnable && !voteEnable) {
                    rewardVoteText.setText(getResources().getString(R.string.bookrecommend_goto_reward));
                } else if (!rewardEnable && voteEnable) {
                    rewardVoteText.setText(getResources().getString(R.string.bookrecommend_goto_vote));
                } else {
                    rewardVoteText.setText(getResources().getString(R.string.bookrecommend_goto_rewardvote));
                }
            } else {
                rewardVoteLayout.setVisibility(View.GONE);
            }

            //评论布局
            commentLayout.setVisibility(View.VISIBLE);

            labelText.setText(label);
            labelBelowText.setText(tip);
        }else {
            // 打赏票布局
            rewardVoteLayout.setVisibility(View.GONE);
            //评论布局
            commentLayout.setVisibility(View.VISIBLE);
            labelText.setText(label);
            labelBelowText.setText(tip);
        }

        // loadWebPage is the only place here that installs the JS interface and load listeners and
        // loads the URL, so with no connection at startup none of that is set up by onCreate.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadWebPage();
        }

        // Runs after the branch above, so for types 3, 5 and 6 it overrides the VISIBLE set there
        // and the comment entry is hidden.
        if ((bookType == 3) || (bookType == 5) || (bookType == 6)) {
            commentLayout.setVisibility(View.GONE);
        }

        setActionBarTitle(mBookName);
        // 底部横幅广告
        if (AdSwitchHelper.isBannerAdEnabled()) {
            String adtype = AdTypeConfig.getInstance().getAdType("endBanner");
            LogUtils.error(TAG, " adtype recommend = " + adtype);
            if (AdSwitchHelper.isAdAvailable(getApplicationContext())) {
                if (TextUtils.equals(adtype, "gdt")) {
                    loadBanner("gdt");
                } else if (TextUtils.equals(adtype, "hc")) {
                    loadBanner("hc");
                } else if (TextUtils.equals(adtype, "bd")) {
                    loadBanner("bd");
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // The id Menu.FIRST + 1 is what onOptionsMenuItemSelected matches to start sharing.
        shareMenuItem = new ActionMenuItem(this, Menu.FIRST + 1, getResources().getString(R.string.write_dialog_share), R.drawable.icon_actionbar_share);
        shareMenuItem.setAlwaysShow(true);
        actionBar.addMenuItem(shareMenuItem);
    }

    @Override
    public void onActionBarBackPressed() {
        // Records the action bar back tap before the base class handles it.
        StatisticsUtils.onEvent("ReadActivity", "r_re_br87");
        super.onActionBarBackPressed();
    }

    @Override
    protected void onBackPressedStat() {
        // Records the back key statistic, then lets the base class record its own.
        StatisticsUtils.onEvent("ReadActivity", "r_re_br88");
        super.onBackPressedStat();
    }

    @Override
    public void onBackPressed() {
        // Closes the reader first; this activity's own result and finish are posted 200 ms later
        // on the main handler instead of going through the base back handling.
        finishReadActivity();
        NorvezaApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, 200);

    }

    /**
     * 根据弱引用关闭阅读器
     */
    private void finishReadActivity() {
        // Logger serves as a key-object store; only a live WeakReference to a BaseReadActivity is
        // acted on, and any other stored object or a cleared reference is ignored.
        Object object = Logger.getObject(EXTRA_START_ACTIVITY_KEY);
        if (object != null && object instanceof WeakReference) {
            WeakReference<Activity> weakReference = (WeakReference<Activity>) object;
            Object objectActivity = weakReference.get();
            if (objectActivity != null && objectActivity instanceof BaseReadActivity) {
                ((BaseReadActivity) objectActivity).finish();
            }
        }
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        super.onOptionsMenuItemSelected(item);
        // Builds a Y4BookInfo from the fields read in onCreate and hands it with text, content,
        // URL and cover to a Y4BookShareAgent.
        if (item.getItemId() == (Menu.FIRST + 1)) {
            Y4BookInfo book = new Y4BookInfo();
            book.setBookType(bookType);
            book.setBookName(mBookName);
            book.setBookAuthor(mAuthor);
            book.setImageUrl(bookCoverUrl);
            book.setBookDesc(bookDesc);
            String shareText = "";
            // The share text is the book name followed by the recommend tip, or just the tip when
            // the name is empty.
            if (!TextUtils.isEmpty(mBookName)) {
                shareText = mBookName + getResources().getString(R.string.bookrecommend_tip);
            } else {
                shareText = getResources().getString(R.string.bookrecommend_tip);
            }
            // A non-default sub type always shares DOWNLOAD_URL; a default sub type shares the
            // book's share URL only when bookId is non-empty, otherwise the previous shareUrl
            // value is reused.
            if (bookSubType != DEFAULT_BOOK_SUB_TYPE) {
                shareUrl = DOWNLOAD_URL;
            } else {
                if (!TextUtils.isEmpty(bookId)) {
                    shareUrl = NorvezaUrls.getBookShareUrl(bookId);
                }
            }
            Y4BookShareAgent agent = new Y4BookShareAgent(BookRecommendActivity.this);
            agent.setY4BookInfo(book).setText(shareText)
                    .setContent(getResources().getString(R.string.text_share_norveza_hint))
                    .setUrl(shareUrl)
                    .setImageUrl(bookCoverUrl)
                    .setShareCallback(new ShareCallback() {
                        @Override
                        public void onShareStart(PlatformConfig.PLATFORM platform) {
                        }

                        @Override
                        public void onShareResult(PlatformConfig.PLATFORM platform, int tag, String des) {
                            // Only a result tag of 1 is logged, with the book id and the platform
                            // name.
                            if (1 == tag) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("bid", bookId);
                                map.put("platform", ShareAgent
                                        .platformName(platform));
                                StatisticsUtils.onEventWithParams("ReadActivity", "r_b_s_s", map);
                            }
                        }
                    }).setPreShareCallback(new PreShareCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onPrepare(ShareData2 shareData) {
                    // Sina gets its text rebuilt from the title plus the text cut by
                    // truncateWithSuffix with a limit of 50 and a "..." suffix; WeChat circle gets
                    // the same pieces, trimmed, put into the title; other platforms are left
                    // untouched.
                    if (shareData != null
                            && PlatformConfig.PLATFORM.SINA == shareData.getPlatform()) {
                        shareData.setText(getString(
                                com.norveza.controller.share.R.string.share_weibo_format,
                                shareData.getTitle(),
                                PlatformConverter.truncateWithSuffix(
                                        shareData.getText(), 50, "...")));
                    } else if (shareData != null && (PlatformConfig.PLATFORM.WEIXIN_CIRCLE == shareData.getPlatform())) {
                        shareData.setTitle(getString(com.norveza.controller.share.R.string.share_weixin_circle_format, shareData.getTitle(), PlatformConverter.truncateWithSuffix(shareData.getText(), 50, "...").trim()));
                    }
                }

                @Override
                public void onComplete() {
                }

            }).share();

            // Logged on every share tap, independent of whether the share later succeeds.
            Map<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("bid", bookId);
            StatisticsUtils.onEventWithParams("ReadActivity", "r_b_s57", hashMap);
        }
    }

    /**
     * Must run before bindClickListeners and before any view field is used; onCreate calls them in
     * that order.
     */
    private void bindViews() {
        mBrowserView = (SqBrowserView) findViewById(R.id.bookrecommend_webview);
        mBrowserView.setLoadingView(new LoadingView(this));
        // 设置网络加载错误
        mNetworkErrorView = new NetworkErrorView(this);
        // 将网络加载错误设置给webView
        mBrowserView.setNetworkErrorView(mNetworkErrorView);
        // 给与重新加载回调接口
        mNetworkErrorView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBrowserView.onRetryClicked();
            }
        });

        bookRecommendLayout = (RelativeLayout) findViewById(R.id.bookrecommend_lin);
        // 打赏票布局
        rewardVoteLayout = (LinearLayout) findViewById(R.id.bookrecommend_rewardvote_linearlayout);
        rewardVoteText = (TextView) findViewById(R.id.bookrecommend_rewardvote);
        // 评论布局
        commentLayout = (LinearLayout) findViewById(R.id.bookrecommend_comment_linearlayout);
        // 写书布局
        writerLayout = (LinearLayout) findViewById(R.id.bookrecommend_writer_linearlayout);

        labelText = (TextView) findViewById(R.id.bookrecommend_label);
        labelBelowText = (TextView) findViewById(R.id.bookrecommend_label_below);
        marginGapView = findViewById(R.id.margin_gap_lin);
    }

    private void bindClickListeners() {
        rewardVoteLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        writerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped layout; the three ids are those registered in
        // bindClickListeners.
        int vId = v.getId();
        if (vId == R.id.bookrecommend_rewardvote_linearlayout) {
            StatisticsUtils.onEvent("ReadActivity", "r_br_rv_c");
            // 打赏、投票
            getMonthTicketDialog().show();
        } else if (vId == R.id.bookrecommend_comment_linearlayout) {
            // 打开评论页面
            loadComments();

            // The params map stays null when bookId is empty, so the event is then sent without a
            // book id.
            Map<String, String> hashMap = null;
            if (!TextUtils.isEmpty(bookId)) {
                hashMap = new HashMap<String, String>();
                hashMap.put("bid", bookId);
            }
            StatisticsUtils.onEventWithParams("ReadActivity", "b_r_c_clk", hashMap);
        } else if (vId == R.id.bookrecommend_writer_linearlayout) {
            // 进入创作页面
            WriterEditActivity.startForNewWriter(this);
            StatisticsUtils.onEvent("ReadActivity", "wr_br_cw47");
        }
    }

    /**
     * 点击"打赏"后弹出用户打赏对话框
     */
    private MonthTicketDialog getMonthTicketDialog() {
        // Parameters are copied from the fields on the first call only; the dialog keeps those
        // values for the activity's lifetime.
        if (monthTicketParams == null) {
            monthTicketParams = new MonthTicketDialog.MonthTicketParams();
            monthTicketParams.bookId = bookId;
            monthTicketParams.bookCoverUrl = bookCoverUrl;
            monthTicketParams.rewardState = mRewardState;
            monthTicketParams.recommendTicketState = recommendTicketState;
            monthTicketParams.monthTicketState = monthTicketState;
            monthTicketParams.sourceType = 2;
        }
        if (monthTicketDialog == null) {
            monthTicketDialog = new MonthTicketDialog(this);
            monthTicketDialog.setParams(monthTicketParams);
        }

        return monthTicketDialog;
    }

    /**
     * 获取作者信息后打开评论页面
     */
    private void loadComments() {

        // Each tap creates a new task manager; the first task requests book info on a worker
        // thread and passes the response string as the first result, and the second task reads it
        // on the UI thread.
        TaskManager manager = new TaskManager(CommonUtils.buildTaskName(bookInfoTaskKey));
        manager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData parame) {
                // 通过BookId获取书籍详细数据
                NetResponse<String> response = new CatchBookInfoTask(bookId).requestData();
                commentResult = response.getResult();
                parame.setResults(new Object[]{commentResult});
                return parame;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData parame) {
                Object[] bookInfo = parame.getResults();
                // A missing result array or an empty string both end in the network error toast
                // instead of opening the comment page.
                if (bookInfo != null && bookInfo.length > 0) {
                    String catchBookInfoJson = (String) bookInfo[0];
                    if (TextUtils.isEmpty(catchBookInfoJson)) {
                        ToastUtils.showToast(getString(R.string.net_error_text));
                    } else {
                        openCommentPage(catchBookInfoJson);
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.net_error_text));
                }
                return parame;
            }
        }).execute();
    }

    private void openCommentPage(String catchBookInfoJson) {
        CommentPageInfo commentPageInfo = new CommentPageInfo();

        // The raw string returned by CatchBookInfoTask is set as the author id without any parsing
        // here.
        commentPageInfo.setAuthorId(catchBookInfoJson);
        commentPageInfo.setAuthor(mAuthor);
        commentPageInfo.setBookId(bookId);
        commentPageInfo.setBookName(mBookName);
        // Comic sub types are tagged with source "manhua", all others with "store".
        if (BookTypeUtils.isComics(bookSubType)) {
            commentPageInfo.setSource("manhua");
        } else {
            commentPageInfo.setSource("store");
        }
        BookCommentActivity.start(this, commentPageInfo, 3);
    }

    /**
     * 加载书籍推荐页面
     */
    private void loadWebPage() {
        webUrlHelper = new UrlDealer(this);
        // 设置js接口类
        mBrowserView.addJavascriptInterface(new SqWebJsApiBase(mBrowserView), "anNorvezaForSqWebJS");
        // When skins are enabled, fast page loading on the underlying web view is turned off.
        if (SkinConfig.isSkinEnabled()) {
            mBrowserView.getWebView().setFastLoadPage(false);
        }
        // A touch down hides the soft keyboard; returning false lets the browser view still handle
        // the event.
        mBrowserView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NetworkUtils.setSoftInputVisible(BookRecommendActivity.this, false);
                }
                return false;
            }
        });

        // Each callback logs and then delegates to the matching public method of this activity.
        mBrowserView.addWebLoadStateListener(new SimpleWebLoadStateListener() {
            @Override
            public void onPageStarted(View view, String controlKey, Bitmap favicon) {
                LogUtils.error(TAG, " page started = " + controlKey);
                pageStarted(view, controlKey, favicon);
            }

            @Override
            public void onPageFinished(View view, String url) {
                LogUtils.error(TAG, " page finished = " + url);
                pageFinished(view, url);
            }

            @Override
            public void shouldOverrideUrlLoading(View view, String url) {
                LogUtils.error(TAG, " override = " + url);
                overrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
                LogUtils.error(TAG, " received error = " + failingUrl);
                receivedError(view, errorCode, description, failingUrl);
            }
        });
        // The helper rewrites pageUrl before it is loaded and the stored field keeps the rewritten
        // form.
        pageUrl = webUrlHelper.dealUrl(new StringBuilder(pageUrl));
        mBrowserView.loadUrl(pageUrl, false);
    }

    public void pageStarted(View view, String url, Bitmap favicon) {
        // Keeps pageUrl equal to the most recently started page, including links followed inside
        // the web view.
        pageUrl = url;
        if (mBrowserView.isLoadUrlByMyshelf()) {
            mBrowserView.resetisLoadUrlByMyshelf();
        }
    }

    public void pageFinished(View view, String url) {
        if (mBrowserView != null) {
            // The browser view is made visible only after the delay, and the null check guards a
            // finish callback arriving without a view.
            mBrowserView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBrowserView.setVisibility(View.VISIBLE);
                }
            }, DELAY_SHOW_BROWSER_MILLIS);
        }
    }

    public void overrideUrlLoading(View view, String url) {
        mBrowserView.overrideUrlLoading(view, url);
    }

    public void retry(){
        mBrowserView.onRetryClicked();
    }

    public void receivedError(View view, int errorCode, String description, String failingUrl) {
        // A load error clears the browser's view state and hides it; the error view text is set
        // separately through error and setErrorMsg.
        mBrowserView.clearViewStatus();
        mBrowserView.setVisibility(View.GONE);
    }

    public void error(final String errorMsg) {
        LogUtils.error(TAG," error errorMsg "+errorMsg);
        // Hides loading and the web view and shows the network error view before choosing its
        // text.
        mBrowserView.dismissLoadingView();
        mBrowserView.getWebView().setVisibility(View.GONE);
        mBrowserView.showNetErrorView();
        this.setErrorMsg(errorMsg);
    }

    public void setErrorMsg(final String errorMsg) {
        String netWorkErrorText = errorMsg;
        // Disabled JavaScript always shows the JavaScript error text, whatever errorMsg holds;
        // otherwise an empty message falls back to the network error text and a non-empty one is
        // shown as given.
        if (!mBrowserView.getWebView().getJavaScriptEnabled()) {
            netWorkErrorText = getString(R.string.javascript_error_text);
        } else {
            if (TextUtils.isEmpty(errorMsg)) {
                netWorkErrorText = getString(R.string.net_error_text);
            }
        }

        // 设置网络错误界面网络错误的类型
        mBrowserView.receivedError();

        if (!TextUtils.isEmpty(netWorkErrorText)) {
            mNetworkErrorView.setErrorText(netWorkErrorText);
        }
    }

    public void success() {
        // Clears pending timeout messages so a late timeout does not replace the loaded page with
        // the error view.
        mBrowserView.removeTimeoutMessages(); // 页面加载成功，消息队列中的错误消息的清除
        mBrowserView.dismissNetErrorView();
        mBrowserView.dismissLoadingView();
    }

    private void loadBanner(final String bannerType) {
        // The footer container is 50 dp high, full width and pinned to the parent's bottom; its id
        // is set so addBannerAboveScroll can place the scroll area above it.
        footerBannerView = new FooterBannerBaseView(this);
        footerBannerView.setId(R.id.ad_readrecommend_banner_container);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        footerBannerView.setLayoutParams(layoutParams);
        footerBannerView.setGravity(Gravity.CENTER);
        // A new handler replaces any earlier one each time a banner is loaded; onDestroy notifies
        // only the latest.
        adManager = AdHandlerFactory.createHandler(2);

        // Apart from statistics, the listener shows the "hc" banner on success, hides it on
        // failure, and hides the footer container on "gdt" or "bd" failure and on "gdt" close.
        AdListener loadAdListener = new AdListener() {

            @Override
            public void onSuccess() {
                if (TextUtils.equals(bannerType, "alimm")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_1");
                } else if (TextUtils.equals(bannerType, "gdt")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_gdt_1");
                } else if (TextUtils.equals(bannerType, "bd")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_bd_1");
                } else if (TextUtils.equals(bannerType, "hc")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_hc_1");
                    LogUtils.error(TAG, " recommend success HC");
                    if (recommendBannerView != null) {
                        recommendBannerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailed() {
                if (TextUtils.equals(bannerType, "alimm")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_2");
                } else if (TextUtils.equals(bannerType, "gdt")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_gdt_2");
                    if (footerBannerView != null) {
                        footerBannerView.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals(bannerType, "bd")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_bd_2");
                    if (footerBannerView != null) {
                        footerBannerView.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals(bannerType, "hc")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_hc_2");
                    LogUtils.error(TAG, " recommend fail HC");
                    if (recommendBannerView != null) {
                        recommendBannerView.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void onAdShow() {
                if (TextUtils.equals(bannerType, "alimm")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_3");
                } else if (TextUtils.equals(bannerType, "gdt")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_gdt_3");
                } else if (TextUtils.equals(bannerType, "hc")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_hc_3");
                } else if (TextUtils.equals(bannerType, "bd")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_bd_3");
                }
            }

            @Override
            public boolean onAdClose() {
                if (TextUtils.equals(bannerType, "alimm")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_5");
                } else if (TextUtils.equals(bannerType, "gdt")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_gdt_5");
                    if (footerBannerView != null) {
                        footerBannerView.setVisibility(View.GONE);
                    }
                }
                // Returning false from the close callback is the same for every banner type.
                return false;
            }

            @Override
            public void onAdClick() {
                if (TextUtils.equals(bannerType, "alimm")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_4");
                } else if (TextUtils.equals(bannerType, "gdt")) {
                    StatisticsUtils.onEvent("ReadActivity", "ad_ban1_gdt_4");
                }
            }

        };

        // For "gdt" and "bd" the ad loads into the footer container, which is added to the layout
        // right away and hidden only if loading fails.
        if (TextUtils.equals(bannerType, "gdt")) {
            // 标准gdt广告容器
            adManager.loadAd(this, footerBannerView, loadAdListener, "YOUR_GDT_POSITION_ID", bannerType, "recommend_bottom_banner");
            addBannerAboveScroll(footerBannerView);
        } else if (TextUtils.equals(bannerType, "bd")) {
            // 百度广告容器
            adManager.loadAd(this, footerBannerView, loadAdListener, "YOUR_BD_POSITION_ID", bannerType, "recommend_bottom_banner");
            addBannerAboveScroll(footerBannerView);
        } else if (TextUtils.equals(bannerType, "hc")) {
            // 华创
            recommendBannerView = new RecommendBannerView(this);
            recommendBannerView.setId(R.id.ad_readrecommend_hcbanner_container);
            // Integer arithmetic keeps a 46:328 height to width ratio; for a 1080 pixel wide
            // screen 1080 * 46 / 328 = 151, the fraction being dropped.
            int bannerHeight = BookTypeUtils.getScreenWidth(this) * 46
                    / 328;
            RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight) ;
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            if (recommendBannerView != null) {
                recommendBannerView.setLayoutParams(bannerLayoutParams);
                recommendBannerView.setGravity(Gravity.CENTER);
                // Starts hidden; the listener's success callback makes it visible once the ad
                // loads.
                recommendBannerView.setVisibility(View.GONE);
                RecommendBaseView bannerBaseView = recommendBannerView.getBannerBaseView();
                if (bannerBaseView != null) {
                    adManager.loadAd(this, bannerBaseView, loadAdListener, "YOUR_HC_POSITION_ID", bannerType, "recommend_bottom_banner");
                }
            }
            // Closing hides the banner and clears the field, so any later success or failure
            // callback leaves it alone.
            recommendBannerView.setOnCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideBanner(recommendBannerView);
                }
            });
            addBannerAboveScroll(recommendBannerView);

        }
    }

    /**
     * Clearing the field is what makes the listener skip this banner afterwards.
     */
    private void hideBanner(View v) {
        v.setVisibility(View.GONE);
        recommendBannerView = null;
    }

    /**
     * 添加banner，并让滚动区域位于其上方
     */
    private void addBannerAboveScroll(RelativeLayout v) {
        // Puts the scroll area above the banner by id, which is why each banner gets its id before
        // being passed here, then adds the banner to the root layout.
        View scrollLayout = findViewById(R.id.bookrecommend_parent_scroll);
        RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) scrollLayout.getLayoutParams();
        scrollLayoutParams.addRule(RelativeLayout.ABOVE, v.getId());
        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.bookrecommend_lin);
        parentLayout.addView(v);

    }


    @Override
    protected void onDestroy() {
        // Releases the ad handler and the browser view, and removes the Logger entry so the reader
        // reference does not outlive this activity.
        if (adManager != null) {
            adManager.onActivityDestroy();
        }
        if (mBrowserView != null) {
            mBrowserView.destroy();
        }
        Logger.removeObject(EXTRA_START_ACTIVITY_KEY);
        super.onDestroy();
    }

    @Override
    protected boolean followNightBrightness() {
        // Returning false keeps this screen from following the night-mode brightness setting of
        // the base activity.
        return false;
    }
}
