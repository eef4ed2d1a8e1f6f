/*
 * Hosts one web page in a NorvezaWebView and bridges that page to the app's reading and download
 * features. A caller starts it through startWithDefaultUrl or startWithUrl. onCreate then builds
 * loadUrl from the target URL, and onRequestEnd wires the JavaScript bridge, page clients and
 * listeners before loading it. Page script calls JavaScriptInterface to save history, read
 * bookmarks, open the reader or request a txt download. Downloads from the bridge or from
 * WebDownloadListener are posted to WebKitMessageHandler, which either offers a redownload or
 * starts the download. A network dialog can hold the download in pendingDownload until the user
 * confirms. The loading flag, sourceUrl and pendingDownload are shared between the UI callbacks
 * and these message paths.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.NorvezaWebView;
import com.norveza.activity.viewport.WebLoadStateListener;
import com.norveza.common.AppConstants;
import com.norveza.common.AppUtils;
import com.norveza.common.BookReaderLauncher;
import com.norveza.common.ConfigManager;
import com.norveza.common.PreferenceUtil;
import com.norveza.common.RetryCallback;
import com.norveza.common.RetryManager;
import com.norveza.common.SearchUrlBuilder;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.common.utils.ToastUtil;
import com.norveza.controllerpad.R;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.dao.impl.DownloadDao;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.TxtDownload;
import com.norveza.database.model.UserInfo;
import com.norveza.interfaces.web.NorvezaWebJsBaseInterface;
import com.norveza.logic.download.DownloadManager;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.statistics.PageStatistics;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web页面
 */
public class WebKitActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Read in onCreate; when true the bottom bar's height is set to 0 after setup, so the back,
     * refresh and download buttons take no space.
     */
    public static final String EXTRA_HIDE_BOTTOM_STATE = "HideBottomState";
    public static final String EXTRA_CHECK_USER_STATE = "CheckUserState";
    /**
     * Raw target URL read by initData; it is passed through SearchUrlBuilder before loading, so
     * the loaded address can differ from this value.
     */
    public static final String EXTRA_TARGET_URL = "TargetUrl";
    private final String EMPTY_STRING = "";

    /**
     * URLs with this prefix are intercepted by WebKitViewClient and never loaded. The remainder is
     * parsed by saveBookMarkFromUrl as colon-separated fields.
     */
    private final String SAVE_BOOKMARK_PREFIX = "application:saveBookMark:";
    /**
     * 关闭页面
     */
    private final String CLOSE_ACTION = "appaction:close";
    /**
     * 停用的更新
     */
    @Deprecated
    private final String UPDATE_APP_PREFIX = "application:updateapp:";
    private final String EMPTY_TEXT = "";
    /**
     * 网络弹框
     */
    private Dialog networkDialog;
    /**
     * 文件已经存在
     */
    private final int MSG_DOWNLOAD_EXISTS = 1;
    /**
     * 开始下载
     */
    private final int MSG_DOWNLOAD_NEW = 2;
    /**
     * 隐藏跳转提示
     */
    private final int MSG_HIDE_JUMP_TOAST = 3;
    /**
     * 隐藏重新下载提示
     */
    private final int MSG_HIDE_REDOWN_TOAST = 4;
    /**
     * 显示跳转提示
     */
    private final int MSG_SHOW_JUMP_TOAST = 5;
    private final int MSG_RESERVED = 6;
    /**
     * 展示来源地址
     */
    private final int MSG_SHOW_SOURCE = 7;

    /**
     * The jump toast hides itself this many milliseconds after the latest show, because each show
     * cancels the pending hide and schedules a new one.
     */
    private final int JUMP_TOAST_DELAY_MS = 3000;
    /**
     * Same restart-on-show timing as the jump toast, but for the redownload prompt, which stays up
     * for 5000 ms after its latest show.
     */
    private final int REDOWN_TOAST_DELAY_MS = 5000;

    /**
     * Built once in initData. onKeyDown compares the WebView's current URL with it, so Back on
     * this exact page finishes the activity instead of walking history.
     */
    private String loadUrl;

    /**
     * 待下载的文件
     */
    TxtDownload pendingDownload = null;

    /**
     * Created during field initialisation with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that constructs the activity. Bridge and listener code post here
     * so that UI changes run on that thread.
     */
    Handler messageHandler = new WebKitMessageHandler(
            this);

    private View bottomView;
    /**
     * 网页顶部layout
     */
    View webTitleView;
    ProgressBar progressBar;
    TextView titleView;
    private View topBackView;
    /**
     * 网页内容
     */
    NorvezaWebView webView;
    /**
     * Assigned in onRequestEnd before any page loads; WebKitViewClient.onPageStarted dereferences
     * it, so it must exist before loadUrl is called.
     */
    JavaScriptInterface jsInterface;
    /**
     * 网页底部按钮
     */
    private View bottomPreView;
    private View bottomRefreshView;
    private View bottomDownloadView;
    /**
     * Looked up in onRequestEnd rather than bindViews; loadError, PageLoadListener and the retry
     * button switch between it and the WebView.
     */
    LinearLayout errorLayout;
    /**
     * url构造工具
     */
    SearchUrlBuilder webKitHelper;
    /**
     * 网页加载的目标地址
     */
    String targetUrl;
    /**
     * True between setLoadingBottomState and setIdleBottomState. While true, the refresh callback
     * and the retry button stop the page instead of reloading it.
     */
    boolean loading;
    /**
     * 气泡提示view
     */
    private View bubbleHintView;

    /**
     * Type code matched by onJSAction; a page calling onJSAction with 1 has its JSON content
     * handled by showSourceUrl.
     */
    private final int ACTION_SHOW_SOURCE = 1;
    /**
     * Last non-empty source URL reported by the page; MSG_SHOW_SOURCE puts it in the title. Going
     * back, by button or key, sets it to null.
     */
    String sourceUrl;

    /**
     * Opens the default URL from AppUtils with the bottom bar hidden, because
     * EXTRA_HIDE_BOTTOM_STATE is true.
     */
    public static void startWithDefaultUrl(Activity activity) {
        Intent intent = new Intent(activity,
                WebKitActivity.class);
        intent.putExtra(EXTRA_CHECK_USER_STATE, false);
        intent.putExtra(EXTRA_HIDE_BOTTOM_STATE, true);
        intent.putExtra(EXTRA_TARGET_URL, AppUtils.getDefaultUrl(activity));
        ActivityNavigator.getInstance().startActivity(intent, activity);
    }

    public static void startWithUrl(Activity activity, String url) {

        // An empty or null URL starts nothing and only shows a toast; a non-empty one opens the
        // page with the bottom bar visible.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity,
                    WebKitActivity.class);
            intent.putExtra(EXTRA_CHECK_USER_STATE, true);
            intent.putExtra(EXTRA_HIDE_BOTTOM_STATE, false);
            intent.putExtra(EXTRA_TARGET_URL, url);
            ActivityNavigator.getInstance().startActivity(intent, activity);
        } else {
            ToastUtil.show("");
        }

    }

    /**
     * Routes each message code to the matching activity method on the handler's thread. The
     * activity is held weakly, and a message arriving after the reference is cleared is dropped
     * without action.
     */
    class WebKitMessageHandler extends Handler {
        private WeakReference<WebKitActivity> wr = null;

        WebKitMessageHandler(WebKitActivity activity) {
            super();
            wr = new WeakReference<WebKitActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (wr != null && wr.get() != null) {
                WebKitActivity activity = wr.get();
                switch (msg.what) {
                    case MSG_DOWNLOAD_EXISTS:
                        activity.showRedownToast((TxtDownload) msg.obj);
                        break;

                    case MSG_DOWNLOAD_NEW:
                        activity.startTxtDownload((TxtDownload) msg.obj);
                        break;
                    case MSG_HIDE_JUMP_TOAST:
                        activity.setJumpToastVisible(false);
                        break;
                    case MSG_HIDE_REDOWN_TOAST:
                        activity.setRedownToastVisible(false);
                        break;
                    case MSG_SHOW_JUMP_TOAST:
                        activity.setJumpToastVisible(true);
                        break;
                    case MSG_RESERVED:
                        break;
                    case MSG_SHOW_SOURCE:
                        // The title changes only if a source URL has been stored. A later
                        // onReceivedTitle from the page can overwrite it again.
                        if (!TextUtils.isEmpty(activity.sourceUrl)) {
                            activity.titleView.setText(activity.sourceUrl);
                        }
                        break;
                }
            }
            // The base handler runs after the switch for every message, whether or not the
            // activity was still available.
            super.handleMessage(msg);
        }
    }

    /**
     * Registered on the WebView under NorvezaWebJsBaseInterface.JS_OBJECT in onRequestEnd, so its
     * public methods are callable from page script once the page loads.
     */
    public class JavaScriptInterface extends NorvezaWebJsBaseInterface {

        @Override
        public Activity getActivity() {
            return WebKitActivity.this;
        }

        /**
         * Needs both href and bookId; otherwise it only logs. href is URL-decoded, and if decoding
         * throws the raw value is kept. The title is cleaned for use as a file name, so "A:B"
         * becomes book name "AB" and file name "AB.txt".
         */
        public void downLoadTxtBook(String href, String bookId, final String title, long length) {
            String bookName = title;
            if (!TextUtils.isEmpty(href) &&
                    !TextUtils.isEmpty(bookId)) {
                try {
                    href = URLDecoder.decode(href, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                TxtDownload oneBook = new TxtDownload();
                UserInfo userInfo = UserInfoManager.getUserInfo(
                        WebKitActivity.this);
                oneBook.setUserId(userInfo.getUserId());
                oneBook.setDownloadUrl(href);
                oneBook.setBookId(bookId);
                oneBook.setFileTotalSize(length);
                String illegalName[] = {"<", ">", "/", "", "", "", "|", ":", "*", "?"};
                // With an empty title the cleaning loop is skipped, and the name is built from the
                // title exactly as passed in.
                if (!TextUtils.isEmpty(title)) {
                    for (int i = 0; i < illegalName.length; i++) {
                        bookName = bookName.replace(illegalName[i], EMPTY_STRING);
                    }
                }
                oneBook.setBookName(bookName);
                oneBook.setFileName(bookName + ".txt");
                // 下载目录
                oneBook.setFilePath(AppConstants.TXT_DOWNLOAD_PATH);
                // An existing record with the same bookId and URL turns this into a redownload
                // prompt (MSG_DOWNLOAD_EXISTS) instead of a direct start. Either way the message
                // is handled on the handler's thread.
                TxtDownload downloaded = DownloadDao.getInstance().getDownload(
                        oneBook.getBookId(), oneBook.getDownloadUrl());
                Message msg = new Message();
                msg.obj = oneBook;
                if (downloaded != null) {
                    msg.what = MSG_DOWNLOAD_EXISTS;
                } else {
                    msg.what = MSG_DOWNLOAD_NEW;
                }
                messageHandler.sendMessage(msg);

            }
            // Logged on both branches, so rejected calls with empty href or bookId also leave a
            // trace.
            LogUtil.i(EMPTY_STRING,
                    "downLoadTxtBook() txtUrl:" + href + ",bookId:" + bookId + ",bookName:"
                            + bookName);

        }

        /**
         * 获取书签
         */
        public String getBookMark(String bookId, String src) {
            // Returns the bookmark as a JSON string, or an empty string when the account is
            // invalid, no bookmark exists, or JSON building fails. The lookup uses book type 8,
            // the same type readBook stores. The "end" key is always "0".
            LogUtil.i(EMPTY_STRING,
                    "getBookMark() bookId:" + bookId + ",sourceId:" + src);
            UserInfo userInfo = UserInfoManager.getUserInfo(WebKitActivity.this.getApplicationContext(), true);
            if (!UserInfoManager.isInvalidAccount(userInfo)) {
                BookMarkInfo bookmark = BookMarkDao.getInstance().getBookMark(
                        src, bookId, userInfo.getUserId(),
                        8);

                if (bookmark != null) {
                    JSONObject markObject = new JSONObject();
                    try {
                        markObject.put("bookId", bookmark.getBookId());
                        markObject.put("chapterId", bookmark.getChapterId());
                        markObject.put("start", bookmark.getBookReadByte());
                        markObject.put("end", "0");
                        markObject.put("percent", bookmark.getPercent());
                        markObject.put("chapterName", bookmark.getChapterName());
                        markObject.put("src", bookmark.getSourceId());
                        LogUtil.i(EMPTY_STRING,
                                "getBookMark() ok return :" + markObject.toString());
                        return markObject.toString();
                    } catch (JSONException e) {
                        LogUtil.i(EMPTY_STRING,
                                "getBookMark() error: " + e.toString());
                    }
                } else {
                    LogUtil.i(EMPTY_STRING,
                            "getBookMark() no BookMark bookId=" + bookId + ",sourceId="
                                    + src + ",userId=" + userInfo.getUserId());
                }
            } else {
                LogUtil.i(EMPTY_STRING,
                        "getBookMark() error: account error");
            }
            return EMPTY_STRING;
        }

        /**
         * 打开书籍
         */
        public void readBook(String bookId, String chapterId, String start, String end, String sourceId, String bookName) {
            // start and end are only logged; the bookmark passed to the reader carries user, book,
            // chapter, name, source and type 8, with -1 as the last argument to openBook.
            LogUtil.i(EMPTY_STRING,
                    "readBook() bookId:" + bookId +
                            ",chapterId:" + chapterId
                            + "\nstart:" + start +
                            ",end:" + end +
                            ",sourceId:" + sourceId +
                            ",bookName:" + bookName
            );
            BookMarkInfo bookMarkInfo = new BookMarkInfo();
            UserInfo userInfo = UserInfoManager.getUserInfo(WebKitActivity.this);
            bookMarkInfo.setUserId(userInfo.getUserId());
            bookMarkInfo.setBookId(bookId);
            bookMarkInfo.setChapterId(chapterId);
            bookMarkInfo.setBookName(bookName);
            bookMarkInfo.setBookType(8);
            bookMarkInfo.setSourceId(sourceId);
            BookReaderLauncher.openBook(WebKitActivity.this, bookMarkInfo, -1);
            PageStatistics.onEvent("");
        }

        /**
         * 保存浏览历史
         */
        public void saveScanHistory(String bookId, String title, String count, String imgUrl,
                                    String sourceId) {
            // The count argument is stored as the book type. Source type, pay state, pay mode,
            // price and history state are fixed values, and the update time is the current clock
            // in milliseconds.
            BookInfo bookInfo = new BookInfo();
            UserInfo userInfo = UserInfoManager.getUserInfo(
                    WebKitActivity.this);
            bookInfo.setUserId(userInfo.getUserId());
            bookInfo.setBookId(bookId);
            bookInfo.setBookName(title);
            bookInfo.setBookType(count);
            bookInfo.setBookCoverImgUrl(imgUrl);
            bookInfo.setSourceId(sourceId);
            bookInfo.setBookUpdateTime(System.currentTimeMillis());
            bookInfo.setSourceType(2);
            bookInfo.setBookPayState(1);
            bookInfo.setBookPayMode(0);
            bookInfo.setBookPrice(0.0F);
            bookInfo.setBookHistoryState(1);
            BookInfoDao.getInstance().saveBookInfo(bookInfo);
            LogUtil.i(EMPTY_STRING,
                    "saveScanHistory() bookId:" + bookId +
                            ",bookName:" + title
                            + ",imgUrl:" + imgUrl +
                            ",sourceId:" + sourceId
            );
        }

        /**
         * 刷新页面
         */
        @Override
        public void refresh() {
            // Reloads the current page, and does nothing if the WebView has not been bound yet.
            if (webView != null) {
                webView.reload();
            }

        }

        /**
         * 加载失败
         */
        @Override
        public void loadError() {
            // Swaps the WebView for the error layout and resets the bottom bar, which also clears
            // the loading flag.
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            setIdleBottomState();
        }

        @Override
        public void loadFinish() {
        }

        /**
         * 执行JS操作
         */
        public String onJSAction(int type, String content) {
            // Only type ACTION_SHOW_SOURCE does anything; every type, known or not, returns the
            // empty text constant.
            switch (type) {
                case ACTION_SHOW_SOURCE:
                    showSourceUrl(content);
                    break;
                default:
                    break;
            }
            return EMPTY_TEXT;
        }

    }

    /**
     * Drops and logs a null download or one without a URL. When config flag 4 is enabled, the
     * download is parked in pendingDownload behind the network dialog. Otherwise it checks the SD
     * card, starts the download and switches the toasts. The dialog's confirm disables flag 4
     * before calling here again, so the second call takes the direct path.
     */
    private void startTxtDownload(TxtDownload txtDownload) {
        if (txtDownload != null &&
                !TextUtils.isEmpty(txtDownload.getDownloadUrl())) {
            boolean needShow = shouldShowNetworkDialog();
            LogUtil.e(EMPTY_STRING, "是否需要显示网络弹框：" + needShow);
            if (!needShow) {
                // SD卡不可用时提示
                if (!SignUtil.isSdCardAvailable()) {
                    ToastUtil.show(this, "SD卡不可用,请检查...");
                    return;
                }
                DownloadManager.getInstance().startDownload(txtDownload);
                // Both toast changes go through the handler queue, so the redownload prompt is
                // hidden before the jump toast appears, in posting order.
                messageHandler.sendEmptyMessage(MSG_HIDE_REDOWN_TOAST);
                messageHandler.sendEmptyMessage(MSG_SHOW_JUMP_TOAST);
                showBubbleHint();
                PageStatistics.onEvent(this, "");
            } else {
                pendingDownload = txtDownload;
                showNetworkDialog();
            }
        } else {
            LogUtil.e(EMPTY_STRING, "下载参数有误：" + txtDownload);
        }

    }

    /**
     * Showing binds the toast button to onClick and restarts the auto-hide timer. A second show
     * 2000 ms after the first therefore keeps the toast up until 3000 ms after the second. Hiding
     * unbinds the button.
     */
    private void setJumpToastVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.view_webkit_toast_jump).setVisibility(View.VISIBLE);
            findViewById(R.id.view_webkit_toast_jump_bt).setOnClickListener(this);
            PageStatistics.onEvent(this, "");
            messageHandler.removeMessages(MSG_HIDE_JUMP_TOAST);
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_JUMP_TOAST, JUMP_TOAST_DELAY_MS);
        } else {
            findViewById(R.id.view_webkit_toast_jump).setVisibility(View.GONE);
            findViewById(R.id.view_webkit_toast_jump_bt)
                    .setOnClickListener(null);
        }
    }

    /**
     * The confirm listener captures this download and calls startTxtDownload with it, ignoring the
     * existing record. Cancel only hides the prompt.
     */
    private void showRedownToast(TxtDownload exitedDownload) {
        setRedownToastVisible(true);
        findViewById(R.id.view_webkit_toast_redown_ok)
                .setOnClickListener(new RedownConfirmListener(this, exitedDownload));
        findViewById(R.id.view_webkit_toast_redown_cancle)
                .setOnClickListener(new RedownCancelListener(this));

    }

    /**
     * After the prefix, the text is split on ":" before decoding, so any field that contains a
     * colon, such as a cover URL, must arrive percent-encoded. Fields in order are: bookId, book
     * name, chapter name, file path, chapter id, source id, cover URL and percent. Extra fields
     * are ignored.
     */
    private void saveBookMarkFromUrl(String url) {
        LogUtil.e(EMPTY_STRING, "" + url);
        UserInfo userInfo = UserInfoManager.getUserInfo(getApplicationContext());
        if (!UserInfoManager.isInvalidAccount(userInfo) &&
                !TextUtils.isEmpty(url) &&
                url.startsWith(SAVE_BOOKMARK_PREFIX)) {
            String bookMarkParmas = url.replace(SAVE_BOOKMARK_PREFIX, "");
            final String BOOK_MARK_DIV = ":";
            String[] bookMarkParas = bookMarkParmas.split(BOOK_MARK_DIV);
            try {
                // split drops trailing empty strings, so a URL whose last fields are empty yields
                // fewer than 8 parts and is rejected here.
                if (bookMarkParas == null || bookMarkParas.length < 8) {
                    LogUtil.e(EMPTY_STRING, EMPTY_STRING);
                    return;
                }
                for (int i = 0; i < bookMarkParas.length; i++) {
                    bookMarkParas[i] = URLDecoder.decode(bookMarkParas[i], "UTF-8");
                    LogUtil.i(EMPTY_STRING, EMPTY_STRING + i + " "
                            + bookMarkParas);
                }
                // Saved with book type 10 and the current user's id; any exception, including a
                // decoding failure, is caught and nothing is saved.
                BookMarkInfo bookMarkInfo = new BookMarkInfo();
                bookMarkInfo.setBookType(10);
                bookMarkInfo.setBookId(bookMarkParas[0]);
                bookMarkInfo.setBookName(bookMarkParas[1]);
                bookMarkInfo.setChapterName(bookMarkParas[2]);
                bookMarkInfo.setFilePath(bookMarkParas[3]);
                bookMarkInfo.setChapterId(bookMarkParas[4]);
                bookMarkInfo.setSourceId(bookMarkParas[5]);
                bookMarkInfo.setBookCoverImgUrl(bookMarkParas[6]);
                bookMarkInfo.setPercent(bookMarkParas[7]);
                bookMarkInfo.setUserId(userInfo.getUserId());
                BookMarkDao.getInstance().saveBookMark(bookMarkInfo);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(EMPTY_STRING, EMPTY_STRING);
            }
        } else {
            LogUtil.e(EMPTY_STRING, EMPTY_STRING);
        }
    }

    private void setRedownToastVisible(boolean visible) {
        if (visible) {
            // Same restart pattern as the jump toast: each show cancels the queued hide and
            // schedules a new one 5000 ms out.
            findViewById(R.id.view_webkit_toast_redown).setVisibility(View.VISIBLE);
            messageHandler.removeMessages(MSG_HIDE_REDOWN_TOAST);
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_REDOWN_TOAST, REDOWN_TOAST_DELAY_MS);
        } else {
            findViewById(R.id.view_webkit_toast_redown).setVisibility(View.GONE);
        }
    }

    /**
     * Expects a JSON object with a "sourceUrl" key; a missing key or invalid JSON throws
     * JSONException, which is caught, and nothing is posted. An empty value keeps the previous
     * sourceUrl but still posts MSG_SHOW_SOURCE, so the earlier URL is shown again.
     */
    private void showSourceUrl(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                String url = jsonObject.getString("sourceUrl");
                if (!TextUtils.isEmpty(url)) {
                    sourceUrl = url;
                }
                Message message = new Message();
                message.what = MSG_SHOW_SOURCE;
                messageHandler.sendMessage(message);
                LogUtil.e(EMPTY_STRING, "展示来源地址:" + url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Installed on the NorvezaWebView in onRequestEnd. A finished refresh restores the normal page
     * view, the idle bottom bar and a hidden progress bar. A triggered refresh switches the bar to
     * its loading state.
     */
    class PageLoadListener implements WebLoadStateListener {
        private WeakReference<WebKitActivity> wr = null;

        PageLoadListener(WebKitActivity activity) {
            super();
            wr = new WeakReference<WebKitActivity>(activity);
        }

        @Override
        public void refreshFinished(String url) {
            WebKitActivity activity = wr.get();
            if (activity == null) {
                return;
            }
            activity.errorLayout.setVisibility(View.GONE);
            activity.webView.setVisibility(View.VISIBLE);
            activity.setIdleBottomState();
            activity.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void refreshTriggered() {
            WebKitActivity activity = wr.get();
            if (activity != null) {
                activity.setLoadingBottomState();
            }
        }
    }

    /**
     * Handles downloads the WebView itself starts, rather than those requested by page script. The
     * file name is the URL's last path segment: a URL ending "/books/a.txt" gives "a.txt", and a
     * URL with no slash is used whole. Unlike downLoadTxtBook, the name is not cleaned, ".txt" is
     * not appended, and bookId is empty.
     */
    class WebDownloadListener implements DownloadListener {
        private WeakReference<WebKitActivity> wr = null;

        WebDownloadListener(WebKitActivity activity) {
            super();
            wr = new WeakReference<WebKitActivity>(activity);
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            WebKitActivity activity = wr.get();
            if (activity == null || TextUtils.isEmpty(url)) {
                return;
            }
            // 以链接最后一段作为文件名
            String bookName = url.substring(url.lastIndexOf("/") + 1);
            UserInfo userinfo = UserInfoManager.getUserInfo(activity);
            TxtDownload oneBook = new TxtDownload();
            oneBook.setUserId(userinfo.getUserId());
            oneBook.setDownloadUrl(url);
            oneBook.setBookId(EMPTY_STRING);
            oneBook.setFileTotalSize(contentLength);
            oneBook.setBookName(bookName);
            oneBook.setFileName(bookName);
            oneBook.setFilePath(AppConstants.TXT_DOWNLOAD_PATH);
            // Stored before dispatch, so the network dialog's confirm can start this download even
            // though the handler path also carries it in the message.
            activity.pendingDownload = oneBook;

            TxtDownload downloaded = DownloadDao.getInstance().getDownload(
                    oneBook.getBookId(), oneBook.getDownloadUrl());
            Message msg = new Message();
            msg.what = downloaded != null ? MSG_DOWNLOAD_EXISTS : MSG_DOWNLOAD_NEW;
            msg.obj = oneBook;
            activity.messageHandler.sendMessage(msg);
        }

    }

    /**
     * Returns true for the two app URL forms so the WebView does not navigate to them. Any other
     * URL falls through to the default handling.
     */
    class WebKitViewClient extends WebViewClient {
        private WeakReference<WebKitActivity> wr = null;

        WebKitViewClient(WebKitActivity activity) {
            super();
            wr = new WeakReference<WebKitActivity>(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebKitActivity activity = wr.get();
            if (activity != null && !TextUtils.isEmpty(url)) {
                if (url.startsWith(SAVE_BOOKMARK_PREFIX)) {
                    activity.saveBookMarkFromUrl(url);
                    return true;
                }
                // Matched by prefix, so anything after the close action still closes the page.
                if (url.startsWith(CLOSE_ACTION)) {
                    ActivityNavigator.getInstance().finishActivity(activity);
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            WebKitActivity activity = wr.get();
            if (activity != null) {
                // Keeps the bridge informed of the page being loaded; this relies on jsInterface
                // having been created in onRequestEnd before the first load.
                activity.jsInterface.setPageUrl(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            WebKitActivity activity = wr.get();
            if (activity != null) {
                // Page completion resets the bottom bar, clearing the loading flag, and hides the
                // progress bar.
                activity.setIdleBottomState();
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Forwards load progress (0 to 100) to the progress bar and puts each received page title in
     * the title view, replacing any source URL shown there.
     */
    class WebKitChromeClient extends WebChromeClient {
        private WeakReference<WebKitActivity> wr = null;

        WebKitChromeClient(WebKitActivity activity) {
            super();
            wr = new WeakReference<WebKitActivity>(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            WebKitActivity activity = wr.get();
            if (activity != null) {
                activity.progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            WebKitActivity activity = wr.get();
            if (activity != null) {
                activity.titleView.setText(title);
            }
        }
    }

    private void showBubbleHint() {
        // The preference records that the hint is showing, so it appears only once per cycle. A
        // tap on the download button or the toast's jump button clears it, and bindViews shows it
        // again on the next launch while it is still set.
        if (!PreferenceUtil.isBubbleHintVisible(this)) {
            bubbleHintView.setVisibility(View.VISIBLE);
            PreferenceUtil.setBubbleHintVisible(this, true);
        }
    }

    class RefreshCallback implements RetryCallback {
        private WeakReference<WebKitActivity> wr = null;

        RefreshCallback(WebKitActivity activity) {
            super();
            wr = new WeakReference<WebKitActivity>(activity);
        }

        /**
         * Called by RetryManager after the refresh button. A true result stops a page that is
         * loading and otherwise reloads it, matching the icon swap in setLoadingBottomState.
         */
        @Override
        public void onResult(boolean result) {
            WebKitActivity activity = wr.get();
            if (result && activity != null && activity.webView != null) {
                // 加载中时停止，否则重新加载
                if (activity.loading) {
                    activity.webView.stopLoading();
                } else {
                    activity.webView.reload();
                }
            }
        }

    }

    class WebLongClickListener implements View.OnLongClickListener {

        WebLongClickListener(WebKitActivity activity) {
            super();
        }

        @Override
        public boolean onLongClick(View v) {
            // Consuming every long click means no further long-click handling runs on the WebView.
            return true;
        }

    }

    class RedownConfirmListener implements View.OnClickListener {
        private WeakReference<WebKitActivity> wr = null;
        private TxtDownload exitedDownload;

        RedownConfirmListener(WebKitActivity activity, TxtDownload download) {
            super();
            wr = new WeakReference<WebKitActivity>(activity);
            this.exitedDownload = download;
        }

        @Override
        public void onClick(View v) {
            WebKitActivity activity = wr.get();
            // Restarts the captured download through the normal path, which also hides the
            // redownload prompt once the download actually starts.
            if (activity != null && exitedDownload != null) {
                activity.startTxtDownload(exitedDownload);
            }
        }
    }

    class RedownCancelListener implements View.OnClickListener {
        private WeakReference<WebKitActivity> wr = null;

        RedownCancelListener(WebKitActivity activity) {
            super();
            wr = new WeakReference<WebKitActivity>(activity);
        }

        @Override
        public void onClick(View v) {
            // Only hides the prompt; the existing download record is left as it is.
            setRedownToastVisible(false);
        }
    }

    /**
     * 设置未请求或请求完成时底部菜单样式
     */
    final void setIdleBottomState() {

        // The left button shows the previous-page icon when there is history and the back icon
        // otherwise, matching onClick, which goes back or finishes. Setting loading to false makes
        // the next refresh tap reload.
        if (webView.canGoBack()) {
            bottomPreView.setBackgroundResource(R.drawable.icon_webkit_bottom_pre_selector);
        } else {
            bottomPreView.setBackgroundResource(R.drawable.icon_webkit_bottom_back_selector);
        }

        bottomRefreshView
                .setBackgroundResource(R.drawable.icon_webkit_bottom_refresh_selector);
        loading = false;
    }

    /**
     * 设置请求过程中底部菜单样式
     */
    final void setLoadingBottomState() {
        // Same left-button rule as the idle state, but the refresh button takes a different icon
        // and loading becomes true, so refresh and retry act as stop.
        if (webView.canGoBack()) {
            bottomPreView.setBackgroundResource(R.drawable.icon_webkit_bottom_pre_selector);
        } else {
            bottomPreView.setBackgroundResource(R.drawable.icon_webkit_bottom_back_selector);
        }
        bottomRefreshView
                .setBackgroundResource(R.drawable.icon_webkit_top_back_selector);
        loading = true;

    }

    /**
     * 显示网络弹框
     */
    private void showNetworkDialog() {
        // Skips a finishing activity. The dialog is built once and reused, and both buttons route
        // to the activity's onClick. Dismissing by an outside touch leaves pendingDownload set
        // without starting it.
        if (isFinishing()) {
            return;
        }
        if (networkDialog == null) {
            View dialogView = getLayoutInflater().inflate(
                    R.layout.view_dialog_network, null);
            (dialogView.findViewById(R.id.dialog_cancel_tv))
                    .setOnClickListener(this);
            (dialogView.findViewById(R.id.dialog_confirm_tv))
                    .setOnClickListener(this);
            networkDialog = new Dialog(this, R.style.net_dialog);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            networkDialog.addContentView(dialogView, params);
            networkDialog.setCanceledOnTouchOutside(true);
        }
        networkDialog.show();

    }

    /**
     * 关闭网络弹框
     */
    private void dismissNetworkDialog() {
        // Safe to call with no dialog built yet or already hidden; it only dismisses a showing
        // dialog.
        if (networkDialog != null) {
            if (networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
        }
    }

    private boolean shouldShowNetworkDialog() {
        // Config flag 4 decides whether downloads wait for the network dialog; the dialog's
        // confirm disables it, so later downloads start directly.
        return ConfigManager.getInstance().isEnabled(4);
    }

    /**
     * Guards hideTitleBar: while set, further calls return false without starting another
     * animation.
     */
    boolean animating = false;
    boolean ready = true;

    /**
     * 隐藏webview顶部标题条
     *
     * @return 是否开始隐藏
     */
    final boolean hideTitleBar() {
        // Animates the title bar's height from its current pixel height down to 0 over 500 ms. It
        // writes each value into the bar's layout params and requests a layout per frame.
        if (animating) {
            return false;
        }
        animating = true;
        int titleHeight = webTitleView.getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webTitleView.getLayoutParams();
        new TitleHideAnimator(this, layoutParams, titleHeight).start();
        return true;
    }

    private class TitleHideAnimator extends ValueAnimator {

        TitleHideAnimator(final WebKitActivity context,
                          final RelativeLayout.LayoutParams layoutParams, int titleHeight) {
            setIntValues(titleHeight, 0);
            addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    layoutParams.height = (Integer) animation
                            .getAnimatedValue();
                    context.webTitleView.requestLayout();
                }
            });
            setDuration(500);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK reloads the page; every result is still passed on
        // to the base class.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (webView != null)
                    webView.reload();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 判断用户状态
     */
    private boolean checkUserState() {
        // && binds tighter than ||, so this reads as (not normal and not paused) or needs
        // verification. A paused user who needs no verification passes; a normal user who needs
        // verification fails.
        UserInfo userInfo = UserInfoManager.getUserInfo(
                this, true);
        if (!UserInfoManager.isStateNormal(userInfo)
                && !UserInfoManager.isStatePaused(userInfo)
                || UserInfoManager.isStateNeedVerify(userInfo)) {
            LogUtil.i(EMPTY_STRING,
                    "用户状态:需要验证");
            return false;
        }

        LogUtil.i(EMPTY_STRING, "用户状态:正常");
        return true;

    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for the top back button, the bottom bar, the jump toast button, the
        // network dialog buttons and retry. Retry acts only when the network is available. It then
        // stops or reloads depending on loading, like the refresh callback.
        switch (v.getId()) {
            case R.id.retry:
                if (SignUtil.isNetworkAvailable(this)) {
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    if (loading) {
                        webView.stopLoading();
                    } else {
                        webView.reload();
                    }
                }
                break;
            case R.id.webkit_bootom_pre:
                if (webView.canGoBack()) {
                    webView.goBack();
                    // Clearing sourceUrl keeps a later MSG_SHOW_SOURCE from showing the previous
                    // page's source in the title.
                    sourceUrl = null;
                } else {
                    ActivityNavigator.getInstance().finishActivity(this);
                }
                PageStatistics.onEvent(this, "");
                break;
            case R.id.webkit_bootom_refresh:
                RetryManager.getInstance().retry(this, new RefreshCallback(this));
                PageStatistics.onEvent(this, "");
                break;
            case R.id.webkit_top_back:
                PageStatistics.onEvent(this, "");
                ActivityNavigator.getInstance().finishActivity(this);
                break;
            case R.id.webkit_bootom_download:
                // Opening the download list also retires the bubble hint and its preference, so it
                // will not reappear on the next launch.
                if (PreferenceUtil.isBubbleHintVisible(this)) {
                    bubbleHintView.setVisibility(View.GONE);
                    findViewById(R.id.view_webkit_toast_jump).setVisibility(View.GONE);
                    PreferenceUtil.setBubbleHintVisible(this, false);
                }
                BookDownloadActivity.start(this);
                PageStatistics.onEvent(this, "");
                break;
            case R.id.view_webkit_toast_jump_bt:
                BookDownloadActivity.start(this
                );
                if (PreferenceUtil.isBubbleHintVisible(this)) {
                    findViewById(R.id.view_webkit_toast_jump).setVisibility(View.GONE);
                    bubbleHintView.setVisibility(View.GONE);
                    PreferenceUtil.setBubbleHintVisible(this, false);
                }
                PageStatistics.onEvent(this, "");
                break;
            case R.id.dialog_cancel_tv:
                dismissNetworkDialog();
                break;
            case R.id.dialog_confirm_tv:
                dismissNetworkDialog();
                ConfigManager manager = ConfigManager.getInstance();
                // The flag is disabled before restarting the parked download, so startTxtDownload
                // takes the direct path instead of reopening this dialog.
                manager.disable(4);
                if (pendingDownload != null) {
                    LogUtil.e(EMPTY_STRING, "" + pendingDownload.getBookName());
                    startTxtDownload(pendingDownload);
                }
                break;

        }
    }

    /**
     * 设置页面基本信息
     */
    private void initData() {
        // 初始化状态
        bindViews();
        // Views are bound before their listeners are attached, and webKitHelper must already exist
        // because it builds loadUrl from the target URL here.
        bindClickListeners();
        targetUrl = getIntent().getStringExtra(EXTRA_TARGET_URL);
        this.loadUrl = webKitHelper.buildUrl(new StringBuilder(50)
                .append(targetUrl));
    }

    /**
     * Every later step reads these fields, so this must run after setContentView. The bubble hint
     * is restored if the preference says it was still showing.
     */
    private void bindViews() {
        webView = (NorvezaWebView) findViewById(R.id.webkit_webview);
        bottomPreView = findViewById(R.id.webkit_bootom_pre);
        bottomRefreshView = findViewById(R.id.webkit_bootom_refresh);
        bottomDownloadView = findViewById(R.id.webkit_bootom_download);
        titleView = (TextView) findViewById(R.id.webkit_top_title);
        topBackView = findViewById(R.id.webkit_top_back);
        bottomView = findViewById(R.id.webkit_bootom);
        webTitleView = findViewById(R.id.web_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        bubbleHintView = findViewById(R.id.bubble_hint);
        if (PreferenceUtil.isBubbleHintVisible(this)) {
            bubbleHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定监听器
     */
    private void bindClickListeners() {
        topBackView.setOnClickListener(this);
        bottomPreView.setOnClickListener(this);
        bottomRefreshView.setOnClickListener(this);
        bottomDownloadView.setOnClickListener(this);
    }

    @Override
    public void onRequestStart() {

    }

    /**
     * Configures the WebView and loads loadUrl, so initData must have run first. The bridge object
     * is added and jsInterface assigned before loadUrl, so page script can reach it and
     * onPageStarted can use it. The retry button is hidden here.
     */
    @Override
    public void onRequestEnd() {
        errorLayout = (LinearLayout) findViewById(R.id.include_error);
        findViewById(R.id.retry).setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        jsInterface = new JavaScriptInterface();
        webView.addJavascriptInterface(jsInterface,
                NorvezaWebJsBaseInterface.JS_OBJECT);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setLoadStateListener(new PageLoadListener(this));
        webView.setDownloadListener(new WebDownloadListener(this));
        webView.setWebViewClient(new WebKitViewClient(this));
        webView.setWebChromeClient(new WebKitChromeClient(this));
        webView.setOnLongClickListener(new WebLongClickListener(this));

        webView.loadUrl(loadUrl);
    }

    /**
     * Order matters: the layout is set before views are looked up, webKitHelper is created before
     * initData builds loadUrl, and onRequestEnd runs last to start loading. The hidden bottom bar
     * gets height 0 only after all views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webkit);
        if (SignUtil.needClose(this)) {
            ActivityNavigator.getInstance().closeActivity(this);
        }
        // When no WebView database is available, a throwaway WebView clears the cache and the
        // activity is closed.
        if (WebViewDatabase.getInstance(this) == null) {
            WebView webView = new WebView(this);
            webView.clearCache(true);
            ActivityNavigator.getInstance().closeActivity(this);
        }
        LogUtil.i(EMPTY_STRING, "start init webkit");
        Intent intent = getIntent();
        boolean hideBottom = false;
        if (intent != null) {

            hideBottom = intent.getBooleanExtra(EXTRA_HIDE_BOTTOM_STATE, false);
        }

        webKitHelper = new SearchUrlBuilder(this);
        initData();
        onRequestEnd();
        if (hideBottom) {
            // 底部view高度为0
            if (bottomView != null) {
                bottomView.getLayoutParams().height = 0;
            }
        }

    }

    /**
     * A first Back press on exactly loadUrl finishes the page, even if history exists. On other
     * pages it goes back and clears sourceUrl. With no history, or for repeated presses and other
     * keys, the default key handling decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                PageStatistics.onEvent(this, "");
                if (event.getRepeatCount() == 0) {
                    if (webView != null && loadUrl.equals(webView.getUrl())) {
                        ActivityNavigator.getInstance().finishActivity(this);
                    } else if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        sourceUrl = null;
                    } else {
                        flag = super.onKeyDown(keyCode, event);
                    }
                } else {
                    flag = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
