/*
 * Bridges calls from web pages to native screens. Most public methods take a JSON string from the
 * page, read a few fields, and post the launch to the UI thread with runOnUIThread. They return 1
 * or 0 (or a JSON result string) right away, so 1 means the launch was queued, not that the screen
 * opened. The activity and browser view are shared by every method and cleared by release(); after
 * that, queued runnables find a null activity and do nothing. mTopClass and callbackName keep
 * values from one call for later use, so newGuideGiftOpenCheckin must run before
 * callWebNewGuideGiftResult.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norveza.activity.AccountMobileBindActivity;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.BookCatalogActivity;
import com.norveza.activity.MainActivity;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.activity.bookcoverweb.listener.CoverWebListener;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.BookStatistics;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.browser.jsapi.callback.JsResultCallback;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.comment.AuthorInteractWebActivity;
import com.norveza.comment.BookCommentActivity;
import com.norveza.comment.BookCommentDetailWebActivity;
import com.norveza.comment.BookCommentWebActivity;
import com.norveza.comment.CommentPageInfo;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.app.ServiceLocator;
import com.norveza.controller.api.navigation.NavigationHandler;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.douticket.DouTicketActivity;
import com.norveza.privilege.VipInfoManager;
import com.norveza.migu.MiguConfig;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.monthlypay.MonthlyPrivilegeActivity;
import com.norveza.service.external.ExternalAction;
import com.norveza.service.external.ExternalDispatcher;
import com.norveza.service.nav.Nav;
import com.norveza.service.nav.NavConstants;
import com.norveza.writer.collection.CollectionActivity;
import com.norveza.writer.contribute.WriterContributeWebActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.source.BookSourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开其他页面相关接口
 */
public class JsOpenPageBusiness extends JsApiBase {

    protected static final String TAG = CommonUtils.tagOf("JsOpenPageBusiness");
    // 包月特权
    private static final String MONTHLY_PRIVILEGE_TARGET = "monthlyPrivilege";
    // 投稿中心
    private static final String CONTRIBUTE_TARGET = "contribute";
    /**
     * Set through setCoverWebListener and read only by the type "1" branch of openCommentPage; it
     * may still be null there, so it is checked before use.
     */
    protected CoverWebListener coverWebListener;
    /** 页面. */
    private Activity mActivity;
    /**
     * Used only by callWebNewGuideGiftResult to run a script callback in the page; release()
     * clears it.
     */
    private SqBrowserView mBrowserView;
    /**
     * Script function name saved by newGuideGiftOpenCheckin and read later by
     * callWebNewGuideGiftResult; it stays null until the first call saves a name.
     */
    private String callbackName;
    /**
     * Written by openAppBookCatalog and read inside its queued runnable when the runnable runs,
     * not when it is queued, so a second catalog call before the first runnable runs changes the
     * "topclass" extra the first launch sends.
     */
    private String mTopClass;

    /**
     * Neither argument is checked; with a null activity, most methods either return 0 or queue a
     * runnable that does nothing.
     */
    public JsOpenPageBusiness(Activity activity, SqBrowserView browserView) {
        mActivity = activity;
        mBrowserView = browserView;
    }

    /**
     * 打开新鲜事网页
     *
     * @param jsonParams json参数
     * @return result
     */
    public int openFreshAppWebPage(String jsonParams) {
        // Stays 0 only if parsing throws; otherwise it becomes 1.
        int result = 0;
        try {
            if (mActivity != null) {
                // org.json getString throws JSONException when "webTitle" or "webUrl" is missing,
                // which skips straight to the catch, so the result is 0.
                JSONObject jsonObject = new JSONObject(jsonParams);
                String webTitle = jsonObject.getString("webTitle");
                String webUrl = jsonObject.getString("webUrl");
                // optInt gives 0 when "status" is absent or not a number, so the page may leave it
                // out.
                int statusFlag = jsonObject.optInt("status");
                // Runs on the calling thread, unlike the queued launches in most other methods
                // here.
                ServiceLocator.getService(NavigationHandler.class).openWebPage(mActivity, webTitle, webUrl, statusFlag);
            }
            // Reached even when mActivity is null, so after release() this method still returns 1
            // without opening anything.
            result = 1;
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return result;
    }

    /**
     * 打开书的目录
     *
     * @param params JS传递参数
     */
    public int openAppBookCatalog(String params, final String disType, String topClass, JsResultCallback callback) {
        LogUtils.info(TAG, "openAppBookCatalog() " + params);
        // Empty params show the failure toast and return 0; the other failures below return 0 with
        // no toast.
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                final String bookId = JsonUtils.getString(jsonObject, "bookId");
                final String type = JsonUtils.getString(jsonObject, "type");
                final String externalId = JsonUtils.getString(jsonObject, "externalId");
                // 月票类型
                final String monthlyFlag = JsonUtils.getString(jsonObject, "monthly_flag");
                // 是否是点击操作
                final String from = JsonUtils.getString(jsonObject, "from");
                // 书籍格式
                final String formats = JsonUtils.getString(jsonObject, "formats");

                // The topClass argument is the default, and a "topClass" key in the JSON overrides
                // it and is reported back through the callback. Example: argument "A" with JSON
                // topClass "B" gives mTopClass "B" and callback("B"); with no key, mTopClass is
                // "A" and the callback is not called.
                mTopClass = topClass;
                if (jsonObject.has("topClass")) {
                    mTopClass = JsonUtils.getString(jsonObject, "topClass");
                    if (callback != null) {
                        callback.onResult(mTopClass);
                    }
                }

                final String bookName = JsonUtils.getString(jsonObject, "bookName"); // 书名
                final String imageUrl = JsonUtils.getString(jsonObject, "imageUrl");// 封面

                // Only format "2" writes the book info to the provider, and it does so before the
                // source check, so a book whose source is rejected below may still be saved.
                if (TextUtils.equals(formats, "2")) {
                    final String userId = AccountUtils.getUserId();
                    BookInfoBean bookInfoBean = new BookInfoBean();
                    bookInfoBean.setUserId(userId);
                    bookInfoBean.setBookId(bookId);
                    bookInfoBean.setExternalId(externalId);
                    bookInfoBean.setBookName(bookName);
                    bookInfoBean.setBookCoverImgUrl(imageUrl);
                    bookInfoBean.setMonthlyPaymentFlag(monthlyFlag);
                    bookInfoBean.setBookClass(mTopClass);
                    bookInfoBean.setFormat(formats);
                    // Any exception from saving is caught and logged at debug level, so the
                    // catalog still opens when the write fails.
                    try {
                        BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
                    } catch (Exception e) {
                        LogUtils.debug(TAG, e.getMessage());
                    }
                }

                // 移动来源
                if (!MiguConfig.isAvailableForSource(type)) {
                    return 0;
                }
                // An empty bookId falls through to the final return 0, so nothing opens and no
                // toast is shown.
                if (!TextUtils.isEmpty(bookId)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                final Intent intent = new Intent(mActivity,
                                        BookCatalogActivity.class);
                                intent.putExtra("bookId", bookId);
                                // The catalog receives a numeric book type mapped from the page's
                                // type string, not the raw string.
                                intent.putExtra("bookType", BookSourceUtils.getBookTypeForChannel(type));
                                intent.putExtra("bookFormat", formats);
                                intent.putExtra("externalId", externalId);
                                intent.putExtra("monthlyBookStatus", monthlyFlag);
                                intent.putExtra("fromClick", from);
                                // Reads the field at run time; see the note on mTopClass.
                                intent.putExtra("topclass", mTopClass);
                                intent.putExtra("imageUrl", imageUrl);
                                intent.putExtra("title", bookName);
                                intent.putExtra("disType", disType);
                                ActivityNavigator.start(mActivity, intent);
                            }
                        }
                    });
                    return 1;
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and the method returns 0.
                LogUtils.error(TAG, e.getMessage());
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(getFailMessage());
        }
        return 0;
    }

    /**
     * 打开书籍阅读
     *
     * @param params json参数
     * @return result
     */
    public int readPayBook(String params, String defaultTopClass, JsResultCallback callback) {
        LogUtils.info(TAG, "readPayBook() " + params);
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                String type = JsonUtils.getString(jsonObject, "type");
                String externalId = JsonUtils.getString(jsonObject, "externalId");
                String bookId = JsonUtils.getString(jsonObject, "bookId");
                String bookName = JsonUtils.getString(jsonObject, "bookName");
                String firstChapterId = JsonUtils.getString(jsonObject, "firstCid");
                String startCid = JsonUtils.getString(jsonObject, "cId");
                String startCName = JsonUtils.getString(jsonObject, "cName");
                String bookImgUrl = JsonUtils.getString(jsonObject, "imageUrl");
                String readMark = JsonUtils.getString(jsonObject, "readMark");
                String authorName = JsonUtils.getString(jsonObject, "authorName");
                // 月票类型
                String monthlyFlag = jsonObject.optString("monthly_flag");
                // 书籍格式
                String formats = JsonUtils.getString(jsonObject, "formats");

                // Same override as in openAppBookCatalog, but kept in a local variable, so it does
                // not touch mTopClass.
                String topClass = defaultTopClass;
                if (jsonObject.has("topClass")) {
                    topClass = JsonUtils.getString(jsonObject, "topClass");
                    if (callback != null) {
                        callback.onResult(topClass);
                    }
                }

                // 统计
                BookStatistics.recordBookOpen(AccountUtils.getUserId(), bookId);

                // A rejected source returns 0 after the statistic has been recorded.
                if (!MiguConfig.isAvailableForSource(type)) {
                    return 0;
                }

                // Looks up any bookmark already stored for this bookId; the rules below decide
                // whether to reuse it or build a new one.
                BookMarkInfo mBookMarkInfo = BookshelfManager.getInstance().findBookMark(bookId);
                // A bookmark whose type is anything other than 9, 13, 14 or 1 gives its stored
                // class as the topClass, reports it through the callback and is then discarded.
                // Example: a stored type 3 with class "X" makes topClass "X" and calls
                // callback("X"), which may be the second callback call in this method.
                if (mBookMarkInfo != null
                        && mBookMarkInfo.getBookType() != 9
                        && mBookMarkInfo.getBookType() != 13
                        && mBookMarkInfo.getBookType() != 14
                        && mBookMarkInfo.getBookType() != 1) {
                    topClass = mBookMarkInfo.getBookClass();
                    if (callback != null) {
                        callback.onResult(topClass);
                    }
                    mBookMarkInfo = null;
                }
                // 类型为13时沿用其折扣并重新创建书签
                String discount = null;
                // A type 13 bookmark keeps only its discount; it is dropped so the block below
                // rebuilds it with that discount.
                if (mBookMarkInfo != null && mBookMarkInfo.getBookType() == 13) {
                    discount = mBookMarkInfo.getDiscount();
                    mBookMarkInfo = null;
                }

                // A new bookmark gets type 14 plus the externalId when type equals the special
                // source literal, and type 9 otherwise. Its chapter starts at firstCid, and
                // discount is null unless a type 13 bookmark supplied one.
                if (mBookMarkInfo == null) {
                    mBookMarkInfo = new BookMarkInfo();
                    mBookMarkInfo.setUserId(AccountUtils.getUserId());
                    mBookMarkInfo.setBookId(bookId);
                    mBookMarkInfo.setFormat(formats);
                    if (TextUtils.equals("migu", type)) {
                        mBookMarkInfo.setBookType(14);
                        mBookMarkInfo.setExternalId(externalId);
                    } else {
                        mBookMarkInfo.setBookType(9);
                    }
                    mBookMarkInfo.setBookClass(topClass);
                    mBookMarkInfo.setChapterId(firstChapterId);
                    mBookMarkInfo.setBookName(bookName);
                    mBookMarkInfo.setBookCoverImgUrl(bookImgUrl);
                    mBookMarkInfo.setDiscount(discount);
                    mBookMarkInfo.setAuthor(authorName);
                    mBookMarkInfo.setMonthlyFlag(monthlyFlag);
                } else if (TextUtils.isEmpty(mBookMarkInfo.getMonthlyFlag())
                        && !TextUtils.isEmpty(monthlyFlag)) {
                    mBookMarkInfo.setMonthlyFlag(monthlyFlag);
                }

                // Zero and negative progress are both set to -1.0f before opening, so 0.0 becomes
                // -1.0 while 0.3 stays as it is.
                if (mBookMarkInfo.getPercent() <= 0) {
                    mBookMarkInfo.setPercent(-1.0f);
                }
                // A readMark of "web" with a non-empty cId sets the chapter the page chose, for
                // both new and reused bookmarks, replacing firstCid or the stored chapter.
                if ("web".equals(readMark) && !TextUtils.isEmpty(startCid)) {
                    mBookMarkInfo.setChapterId(startCid);
                    mBookMarkInfo.setChapterName(startCName);
                }

                // Only format "2" bookmarks are saved here, after all the changes above.
                if (TextUtils.equals(formats, "2")) {
                    saveBookMarkInfo(mBookMarkInfo);
                }

                // 获取当前书本的权益信息
                PrivilegeInfo info = VipInfoManager.getInstance().getPrivilegeMap().get(mBookMarkInfo.getBookId());
                // Opens directly on the calling thread, not through runOnUIThread.
                if (mActivity != null) {
                    // The privileged open is used when a privilege entry exists and either it is
                    // active and not charged, or its transaction status is 200; otherwise the book
                    // opens without privilege info.
                    if ((null != info && info.getIsActivity() && !info.isCharge())
                            || (null != info && info.getTransactionInfo().getTransactionStatus() == 200)) {
                        ReadEntryLauncher.openBook(mActivity, mBookMarkInfo, -1, VipInfoManager.getInstance().getPrivilegeMap().get(mBookMarkInfo.getBookId()));
                    } else {
                        ReadEntryLauncher.openBookNoPrivilege(mActivity, mBookMarkInfo, -1);
                    }
                }
                // Returned even when mActivity is null, so nothing opens but the page still gets
                // 1.
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(getFailMessage());
        }
        return 0;
    }

    /**
     * app内打开书籍封面页
     *
     * @param params json参数
     * @return result
     */
    public int openAppBookCover(String params) {
        LogUtils.info(TAG, "openAppBookCover() " + params);
        // The broadcast goes out before params are checked, so it is sent even for empty or
        // invalid input.
        final Intent intent = new Intent("reader_boardcast_finish_activity");
        LocalBroadcastManager.getInstance(NorvezaApplication.getContext())
                .sendBroadcast(intent);
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                final String bookId = JsonUtils.getString(jsonObject, "bookId");// bookId
                final String status = JsonUtils.getString(jsonObject, "status");
                final String title = JsonUtils.getString(jsonObject, "title");// 标题
                final String topClass = JsonUtils.getString(jsonObject, "topClass");
                // An empty bookId returns 0 with no toast.
                if (!TextUtils.isEmpty(bookId)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Inside the browser or cover page, the cover opens in place through
                            // openBookCoverInPlace; any other non-null activity uses
                            // openBookCover.
                            if (mActivity instanceof BrowserActivity || mActivity instanceof BookCoverWebActivity) {
                                BookCoverWebActivity.openBookCoverInPlace(mActivity, bookId, status, title, topClass);
                            } else if (mActivity != null) {
                                BookCoverWebActivity.openBookCover(mActivity, bookId, status, title, topClass);
                            }
                        }
                    });
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(getFailMessage());
        }
        return 0;
    }

    /**
     * 打开免费小说的目录
     *
     * @param params json参数
     * @return result
     */
    public int openAppFreeBookCatalog(String params) {
        LogUtils.info(TAG, "webOpenAppBookCatalog() " + params);
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                final String author = JsonUtils.getString(jsonObject, "author");// 作者
                final String title = JsonUtils.getString(jsonObject, "title");// 书籍名字
                // 月票类型
                final String monthlyFlag = JsonUtils.getString(jsonObject, "monthly_flag");
                // At least one of author or title must be non-empty. Example: author "" and title
                // "X" still opens the catalog; both empty returns 0 with no toast.
                if (TextUtils.isEmpty(author) && TextUtils.isEmpty(title)) {
                    // 不做处理
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                Intent intent = new Intent(mActivity,
                                        BookCatalogActivity.class);
                                // Opens with a fixed book type of 9 and no bookId, so the catalog
                                // is found by author and title only.
                                intent.putExtra("bookType", 9);
                                intent.putExtra("author", author);
                                intent.putExtra("title", title);
                                intent.putExtra("monthlyBookStatus", monthlyFlag);
                                ActivityNavigator.start(mActivity, intent);
                            }
                        }
                    });
                    return 1;
                }
            } catch (JSONException e) {
                LogUtils.error(TAG, e.getMessage());
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(getFailMessage());
        }
        return 0;
    }

    /**
     * 打开登录页面
     *
     * @param params json参数，可带target
     * @return result
     */
    public int openAppLoginActivity(final String params) {
        LogUtils.info(TAG, "openAppLoginActivity() " + params);
        // Always returns 1. Params are parsed inside the runnable, so malformed JSON is only
        // logged and login still opens, with a null target.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    String target = null;
                    try {
                        if (!TextUtils.isEmpty(params)) {
                            JSONObject jsonObject = new JSONObject(params);
                            // optString gives "" rather than null when "target" is missing, so a
                            // valid JSON object without the key passes an empty target.
                            target = jsonObject.optString("target");
                        }
                    } catch (JSONException e) {
                        LogUtils.error(TAG, e);
                    }

                    // Login type 201 and request code 100 are passed through unchanged to the
                    // account manager.
                    LoginParams loginRequestParams = new LoginParams.LoginRequestBuilder()
                            .setType(201)
                            .setTarget(target)
                            .build();
                    AccountManager.getInstance().login(mActivity,
                            loginRequestParams,
                            null,
                            100);
                }
            }
        });
        return 1;
    }

    /**
     * 打开绑定手机页面
     *
     * @param params 参数
     * @return result
     */
    public int openAppBindMobile(String params) {
        LogUtils.info(TAG, "openAppLoginActivity() " + params);
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    // The params are only logged; request code 101 is fixed and the method always
                    // returns 1.
                    AccountMobileBindActivity.launch(mActivity,
                            101);
                }
            }
        });
        return 1;
    }

    /**
     * 打开我的收藏页 CollectionActivity
     *
     * @param params 参数
     * @return result
     */
    public int openAppMyFavouriteActivity(String params) {
        LogUtils.info(TAG, "openAPPMyFavouriteActivity" + params);
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    Intent intent = new Intent(mActivity, CollectionActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP makes Android finish any activities above an
                    // existing CollectionActivity in the task instead of stacking a second copy on
                    // top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityNavigator.start(mActivity, intent);
                }
            }
        });
        return 1;
    }

    /**
     * 从H5页面用参数打开应用内页面，参数交给 {@link ExternalDispatcher} 处理
     * <p/>
     * 错误码 200:成功 201:未找到 202:失败
     *
     * @param paramsJson json格式参数
     * @return 含message和code的json字符串
     */
    public String openAppActivity(String paramsJson) {
        // With no activity, the result is "{}" without a code or message, unlike
        // openAppActivityWithResult, which still returns code 202.
        if (mActivity == null) {
            return "{}";
        }
        LogUtils.info(TAG, "openAppActivity()  params = " + paramsJson);
        // The failure code 202 and its message remain when params are empty or when parsing or
        // dispatch throws.
        int resultCode = 202;
        String msg = mActivity.getString(R.string.js_result_fail);
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                Activity activity = mActivity;
                final ExternalAction action = new ExternalAction();
                action.setFrom("javascript");
                action.parseJson(paramsJson);
                // Dispatch runs on the calling thread. True gives 200 and the success string;
                // false gives 201 and the not-found string.
                if (ExternalDispatcher.dispatch(activity, action)) {
                    resultCode = 200;
                    msg = mActivity.getString(R.string.js_result_success);
                } else {
                    resultCode = 201;
                    msg = mActivity.getString(R.string.js_result_not_found);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The page receives a JSON string such as {"message": success text, "code": 200}; message
        // and code come only from the values set above.
        JSONObject jsParams = new JSONObject();
        try {
            jsParams.put("message", msg).put("code", resultCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsParams.toString();
    }

    /**
     * 打开书店页签
     */
    public int openBookStore() {
        LogUtils.error(TAG, "openBookStore");
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other launches here, this also skips a finishing activity.
                if (mActivity != null && !mActivity.isFinishing()) {
                    MainActivity.showTab(mActivity, "tag_bookstore");
                }
            }
        });
        return 1;
    }

    /**
     * 跳转评论页面
     */
    public int openCommentPage(final String params) {
        LogUtils.info(TAG, "openCommentPage() " + params);
        if (!TextUtils.isEmpty(params)) {
            // A null parse result returns 0 with no toast.
            final CommentPageInfo commentPageInfo = CommentPageInfo.parsrJson(params);
            if (commentPageInfo != null) {
                // Type "0" needs a non-empty url. A type "0" with an empty url, or any unknown
                // type, matches no branch, so nothing opens, yet the method still returns 1.
                if ("0".equals(commentPageInfo.getType()) && !TextUtils.isEmpty(commentPageInfo.getUrl())) {
                    // 外采链接
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Connectivity is checked when the runnable runs; when offline it
                            // shows a network error toast and opens nothing.
                            if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())) {
                                ToastUtils.show(AppContext.getContext().getString(R.string.net_error_text));
                                return;
                            }

                            if (mActivity != null) {
                                // When already inside the comment detail page, openCommentDetail
                                // is used; any other activity calls openCommentDetailPage.
                                if (mActivity instanceof BookCommentDetailWebActivity) {
                                    BookCommentDetailWebActivity.openCommentDetail(mActivity, commentPageInfo);
                                } else {
                                    BookCommentDetailWebActivity.openCommentDetailPage(mActivity, commentPageInfo);
                                }
                            }
                        }
                    });
                } else if ("1".equals(commentPageInfo.getType())) {
                    // 书架页面评论
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                // The cover listener receives the raw params before the comment
                                // activity starts, and is skipped if none was set.
                                if (coverWebListener != null) {
                                    coverWebListener.notifyCommentData(params);
                                }
                                BookCommentActivity.start(mActivity, commentPageInfo, 1);
                            }
                        }
                    });
                } else if ("2".equals(commentPageInfo.getType())) {
                    // 跳转评论区页面
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                BookCommentWebActivity.open(mActivity, commentPageInfo);
                            }
                        }
                    });
                } else if ("3".equals(commentPageInfo.getType())) {
                    // 跳转作者互动页面
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                BookCommentWebActivity.open(mActivity, commentPageInfo, AuthorInteractWebActivity.class);
                            }
                        }
                    });
                }
                return 1;
            }
        } else {
            ToastUtils.show(getFailMessage());
        }
        return 0;
    }

    /**
     * 打开豆票页面
     */
    public void callOpenDouTicket() {
        // Returns nothing to the page, and it starts the activity with startActivity directly
        // instead of ActivityNavigator.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    Intent intent = new Intent(mActivity, DouTicketActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Takes no params and always returns 1; the check-in page opens through Nav without a "from"
     * value.
     */
    public int callOpenCheckin() {
        LogUtils.error(TAG, "callOpenCheckin");
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    Nav.from(mActivity).newRequest().navigate(NavConstants.Pages.CHECKIN);
                }
            }
        });
        return 1;
    }

    /**
     * 进入频道
     *
     * @param params json参数，含channelId
     * @return 1:成功 0:失败
     */
    public int openLiveChannel(String params) {
        // Checked before parsing, so a released bridge returns 0.
        if (mActivity == null) {
            return 0;
        }

        LogUtils.debug(TAG, "openLiveChannel ===  " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            // A missing channelId makes getString throw JSONException, which is logged and returns
            // 0.
            String channelId = jsonObject.getString("channelId");

            // Runs synchronously on the calling thread; a return of 1 means this call did not
            // throw.
            ServiceLocator.getService(NavigationHandler.class).openChannel(mActivity, channelId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
            return 0;
        }

        return 1;
    }

    /**
     * 录播栏目
     *
     * @param params json参数，含channelId
     * @return 1:成功 0:失败
     */
    public int openRecordChannel(String params) {
        if (mActivity == null) {
            return 0;
        }

        LogUtils.debug(TAG, "openRecordChannel == " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Same parsing rules as openLiveChannel; only the navigation target differs.
            String channelId = jsonObject.getString("channelId");

            ServiceLocator.getService(NavigationHandler.class).openChannelDetail(mActivity, channelId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
            return 0;
        }

        return 1;
    }

    /**
     * 打开网页
     *
     * @param params json参数
     * @return result
     */
    public int openAppWebPage(String params) {
        LogUtils.info(TAG, "openAppWebPage() " + params);

        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                final String webTitle = JsonUtils.getString(jsonObject, "webTitle");
                final String webUrl = JsonUtils.getString(jsonObject, "webUrl");
                final String titleMode = JsonUtils.getString(jsonObject, "titleMode");
                final String statusFlag = JsonUtils.getString(jsonObject, "status");
                final String target = JsonUtils.getString(jsonObject, "target");
                LogUtils.info(TAG, "webTitle=" + webTitle + ",weburl=" + webUrl);
                // An empty webUrl logs an error and returns 0 without a toast.
                if (!TextUtils.isEmpty(webUrl)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                // The target chooses the screen: "contribute" opens the
                                // contribution page, "monthlyPrivilege" opens the monthly
                                // privilege page, and anything else opens the generic browser with
                                // status as its menu mode and titleMode as given.
                                if (TextUtils.equals(CONTRIBUTE_TARGET, target)) {
                                    WriterContributeWebActivity.launch(mActivity, webTitle, webUrl, false,
                                            statusFlag, titleMode);
                                } else if (TextUtils.equals(MONTHLY_PRIVILEGE_TARGET, target)) {
                                    MonthlyPrivilegeActivity.start(mActivity, webTitle, webUrl, false, statusFlag,
                                            titleMode, true);
                                } else {
                                    BrowserParams browserParams = new BrowserParams(webTitle, webUrl);
                                    browserParams.setMenuMode(statusFlag);
                                    browserParams.setTitleMode(titleMode);
                                    BrowserActivity.open(mActivity, browserParams);
                                }
                            }
                        }
                    });
                    return 1;
                } else {
                    LogUtils.error(TAG, "链接为空");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(getFailMessage());
        }
        return 0;
    }

    /**
     * 设置封面页监听
     *
     * @param listener 监听器
     */
    public void setCoverWebListener(CoverWebListener listener) {
        // Replaces any listener set before; null removes it.
        coverWebListener = listener;
    }

    /****************************** 新用户报道 ********************************/

    /**
     * 刷新新用户报道页面
     */
    public void callWebNewGuideGiftResult() {
        // Builds the script call from the name saved by newGuideGiftOpenCheckin with an empty
        // argument, so that method must have run first for the name to be set.
        String jsCallUrl = JsUrlBuilder.buildJsUrl(callbackName, "");
        // Loads the call on the calling thread, not through runOnUIThread.
        if (mBrowserView != null && !mActivity.isFinishing()) {
            mBrowserView.loadUrl(jsCallUrl, false);
        }
    }

    /**
     * Js打开checkin（签到页）
     *
     * @param params json参数
     */
    public void newGuideGiftOpenCheckin(String params) {
        LogUtils.info(TAG, "newGuideGiftOpenCheckin " + params);
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // The callback name is saved before "from" is checked, so it is kept even when the
                // check-in page is not opened.
                callbackName = JsonUtils.getString(jsonObject, "callback");
                final String from = JsonUtils.getString(jsonObject, "from");
                // An empty "from" opens nothing, and this method shows no toast for empty params
                // either.
                if (!TextUtils.isEmpty(from)) {
                    LogUtils.info(TAG, "open Checkin");
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                Nav.from(mActivity).newRequest()
                                        .putString("from", from)
                                        .navigate(NavConstants.Pages.CHECKIN);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                LogUtils.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * 在app内打开外链页面
     *
     * @param params {
     *               url: "https://www.example.com/page"
     *               }
     */
    public int openUrlByAppWebkit(String params) {
        LogUtils.info(TAG, "openUrlByAppWebkit() " + params);
        // Sends the same local broadcast as openAppBookCover, again before params are checked.
        final Intent intent = new Intent("reader_boardcast_finish_activity");
        LocalBroadcastManager.getInstance(NorvezaApplication.getContext()).sendBroadcast(intent);
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                final String url = JsonUtils.getString(jsonObject, "url");
                if (!TextUtils.isEmpty(url)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                final BrowserParams browserParams = new BrowserParams();
                                browserParams.setUrl(url);
                                // The title is always the app name, with menu mode "1" and the
                                // scroll mask on; only the url comes from the page.
                                browserParams.setTitle(mActivity.getString(R.string.app_name));
                                browserParams.setAddMaskOnOpenScrollBackground(true);
                                browserParams.setMenuMode("1");
                                BrowserActivity.open(mActivity, browserParams);
                            }
                        }
                    });
                    return 1;
                } else {
                    LogUtils.error(TAG, "链接为空");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(getFailMessage());
        }
        return 0;
    }

    /**
     * 自定义打开webView
     * title：webview打开链接的标题
     * url: 要打开的链接
     * status：菜单模式
     *
     * @param params {
     *               url: "https://www.example.com/page",
     *               "title" : "webview打开链接的标题",
     *               "status" : "菜单模式"
     *               }
     */
    public int openDefineByAppWebkit(String params) {
        LogUtils.error(TAG, "openDefineByAppWebkit：" + params);
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                final String url = JsonUtils.getString(jsonObject, "url");
                final String title = JsonUtils.getString(jsonObject, "title");
                final String status = JsonUtils.getString(jsonObject, "status");
                JsonUtils.getString(jsonObject, "show_status");
                // An empty url logs an error and returns 0 right away, without reaching the shared
                // return.
                if (!TextUtils.isEmpty(url)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                BrowserParams browserParams = new BrowserParams(title, url);
                                browserParams.setMenuMode(status);
                                browserParams.setAddMaskOnOpenScrollBackground(true);
                                BrowserActivity.open(mActivity, browserParams);
                            }
                        }
                    });
                    return 1;
                } else {
                    LogUtils.error(TAG, "链接为空");
                    return 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(getFailMessage());
        }
        return 0;
    }

    /**
     * 从H5页面用参数打开应用内页面，参数交给 {@link ExternalDispatcher} 处理
     * <p/>
     * 错误码 200:成功 201:未找到 202:失败
     *
     * @param jsonParams json格式参数
     * @return 结果json字符串
     */
    public String openAppActivityWithResult(String jsonParams) {
        // Strings come from the application context, so a null activity still yields a full
        // failure response with code 202 instead of "{}".
        Context context = AppContext.getContext();
        int resultCode = 202;
        String msg = context.getString(R.string.js_result_fail);
        if (!TextUtils.isEmpty(jsonParams)) {
            try {
                // With a null activity the dispatch is skipped, and code 202 with its failure
                // message is returned.
                if (mActivity != null) {
                    final ExternalAction action = new ExternalAction();
                    action.setFrom("javascript");
                    action.parseJson(jsonParams);
                    if (ExternalDispatcher.dispatch(mActivity, action)) {
                        resultCode = 200;
                        msg = context.getString(R.string.js_result_success);
                    } else {
                        resultCode = 201;
                        msg = context.getString(R.string.js_result_not_found);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The code and message are handed to the inherited buildResponse with null data.
        return buildResponse(resultCode, null, msg);
    }

    /**
     * 在UI线程打开阅读页
     *
     * @param audioJson 参数
     * @return 结果json字符串
     */
    public String openReaderPage(final String audioJson) {
        // Non-empty JSON is handed to the reader launcher on the UI thread; an empty string shows
        // a data failure toast.
        if (!TextUtils.isEmpty(audioJson)) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is read when the runnable runs, so a release() before that
                    // point makes the launch do nothing.
                    Activity activity = mActivity;
                    if (mActivity != null) {
                        ReadEntryLauncher.openAudioFromJson(activity, audioJson);
                    }
                }
            });
        } else {
            ToastUtils.show(AppContext.getContext().getString(R.string.webview_data_fail));
        }
        // Both branches return the success result, including the empty input case that showed the
        // failure toast.
        return successResult(null);
    }

    @Override
    public void release() {
        // After this, methods that check mActivity return 0 or "{}", and runnables already queued
        // find null and skip their launch.
        mActivity = null;
        mBrowserView = null;
    }
}
