/*
 * Bridges assorted calls from a web page into the app. Each public method takes the page's JSON
 * argument string and parses it with org.json. It then acts on bookshelf, download, statistics,
 * clipboard, sharing or package state, and answers with a status int (1 or 0) or a JSON string.
 * Work that touches the view or starts a share is wrapped in a Runnable passed to runOnUIThread,
 * and those Runnables recheck the activity or view, because release() clears both references.
 * Apart from those references, the only state kept between calls is callbackName:
 * refreshBrowserCallback stores it and callRefreshBrowserCallback later uses it, so that pair must
 * be called in that order.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.app.AppContext;
import com.norveza.android.app.BaseApplication;
import com.norveza.common.AppUtils;
import com.norveza.android.utils.ClipboardUtils;
import com.norveza.android.utils.CommonUtils;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.app.NorvezaApplication;
import com.norveza.controller2.TraverseAppUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.EntrManager;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.BookStatistics;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.browser.jsapi.callback.JsResultCallback;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.controller.share.PlatformConfig;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.utils.CatalogUtils;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.ShenMaDownloadDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.ShenMaDownload;
import com.norveza.database.model.UserInfo;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.download.core.DownApkManager;
import com.norveza.download.database.DownloadInfo;
import com.norveza.migu.MiguConfig;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.model.download.DownloadQuery;
import com.norveza.security.SecurityUtils;
import com.norveza.service.share.ShareAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些零散的Javascript与App桥接
 */
public class JsCommonBusiness extends JsApiBase {

    // 日志标签
    protected static final String TAG = CommonUtils.formatTag("JsCommonBusiness");

    /**
     * Activity used to start shares and to check isFinishing before a callback URL is loaded; set
     * by the constructor and cleared to null by release().
     */
    private Activity mActivity = null;

    // 网页显示的View
    private SqBrowserView mBrowserView = null;

    // APK文件后缀
    private final String APK_SUFFIX = ".apk";

    // 分享的平台类型
    private static final String PLATFORM_QQ = "qq";
    /**
     * These values, together with PLATFORM_QQ, are the accepted "platform" strings in
     * shareToPlatform, each mapped to one PlatformConfig.PLATFORM constant; any other string
     * leaves the share platform unset.
     */
    private static final String PLATFORM_QZONE = "qzone";
    private static final String PLATFORM_WEIXIN = "wx";
    private static final String PLATFORM_CIRCLE = "circle";
    private static final String PLATFORM_SINA = "sina";
    private static final String PLATFORM_MORE = "more";
    /**
     * Name of the page function registered by refreshBrowserCallback; it stays null until a
     * registration succeeds and keeps its last value afterwards, so callRefreshBrowserCallback can
     * fire it any number of times.
     */
    private String callbackName;

    /**
     * Either reference may be null; each method that uses them checks for null first, so a bridge
     * built without a view just skips the view work.
     */
    public JsCommonBusiness(Activity activity, SqBrowserView browserView) {
        this.mActivity = activity;
        this.mBrowserView = browserView;
    }

    /**
     * 设置长按复制
     */
    public int openClipboard(final boolean enable) {
        // Switches the view's long-press handling on or off on the UI thread, and returns 1
        // straight away whether or not a view is attached, so the result does not tell the page
        // whether the change applied.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.setOnLongClickEnable(enable);
                }
            }
        });
        return 1;
    }

    /**
     * Copies non-empty text to the system clipboard and shows the copy-confirmation toast; empty
     * or null content does nothing, with no toast and nothing reported back.
     */
    public void copy2Clipboard(final String content) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(content)) {
                    ClipboardUtils.getClipboardManager(BaseApplication.getAppContext()).setText(content);
                    ToastUtils.showToast(BaseApplication.getAppContext().getResources().getString(R.string.writer_pc_url_copy));
                }
            }
        });
    }

    /**
     * Only records which page function to call later; nothing is invoked here. Invalid JSON is
     * logged and leaves the previous callbackName in place, and empty input changes nothing at
     * all.
     */
    public void refreshBrowserCallback(String callbackJson) {
        LogUtils.info(TAG,"refreshBrowserCallback " + callbackJson);
        if (!TextUtils.isEmpty(callbackJson)) {
            try {
                JSONObject jsonObject = new JSONObject(callbackJson);
                callbackName = JsonUtils.optString(jsonObject, "callback");
            } catch (JSONException e) {
                LogUtils.error(TAG, e.getMessage());
            }
        }
    }

    public void callRefreshBrowserCallback() {
        if (!TextUtils.isEmpty(callbackName)) {
            // The callback gets an empty argument string. The URL is built even when the activity
            // is gone, but it is loaded only while the activity is present and not finishing, so a
            // released or closing page does not receive it.
            String url = JsUrlBuilder.buildCallbackUrl(callbackName, "");
            if (mActivity != null && mBrowserView != null && !mActivity.isFinishing()) {
                mBrowserView.loadUrl(url,false);
            }
        }
    }

    /**
     * 通过APP分享
     */
    public int openAppSendShareData(String json){
        // Returns 1 once a share with a non-empty shareUrl has been queued; the share's outcome
        // arrives later through onShareResult, not through this return value. Empty input shows
        // the fail toast and returns 0, while a parse error or an empty shareUrl returns 0 with no
        // toast.
        LogUtils.info(TAG,"openAppSendShareData() " + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                final String shareUrl = JsonUtils.optString(jsonObject,"shareUrl");
                final String imgUrl = JsonUtils.optString(jsonObject,"imgUrl");
                final String shareTitle = JsonUtils.optString(jsonObject,"shareTitle");
                final String shareContent = JsonUtils.optString(jsonObject,"shareContent");
                final String shareFrom = JsonUtils.optString(jsonObject,"shareFrom");
                // Without a link nothing is shared and no statistics event is sent; the case is
                // only logged.
                if (!TextUtils.isEmpty(shareUrl)) {
                    runOnUIThread(new Runnable(){
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                Context context = BaseApplication.getAppContext();
                                String shareName = context.getString(R.string.share_norveza_with_flag);
                                // The final text is the share_content_format resource filled with
                                // the app's flagged share name and the page's shareContent, so the
                                // page supplies only part of what is shared.
                                String content = context.getString(R.string.share_content_format, shareName, shareContent);
                                new ShareAgent(mActivity)

                                        .setShareFrom(shareFrom).setContent(content).setTitle(shareTitle).setUrl(shareUrl).setImageUrl(imgUrl).setListener(new ShareCallback() {
                                            @Override
                                            public void onShareResult(PlatformConfig.PLATFORM platform, int errcode, String errMsg) {
                                                // Reports the outcome to statistics with the error
                                                // code, platform name and share source, pairing with
                                                // the start event logged when the share was queued.
                                                HashMap<String,String> extra = new HashMap<String, String>();
                                                extra.put("errcode", String.valueOf(errcode));
                                                extra.put("platform", ShareAgent.platformName(platform));
                                                extra.put("sharefrom",shareFrom);
                                                StatisticsAgent.onEvent("BrowserActivity", "b_web_con_sr", extra);
                                                // ShareAgent turns the platform, source and error
                                                // code into a URL for the page. Copying mBrowserView
                                                // into a local means the null check and the load use
                                                // the same reference even if release() runs in
                                                // between.
                                                String resultURl = ShareAgent.buildShareResult(platform, shareFrom, errcode);
                                                SqBrowserView webView = mBrowserView;
                                                if (!TextUtils.isEmpty(resultURl) && webView != null) {
                                                    webView.loadUrl(resultURl,false);
                                                }
                                            }

                                            @Override
                                            public void onShareStart(PlatformConfig.PLATFORM platform) {

                                            }
                                        }).share();
                            }
                        }
                    });
                    // Logged on the calling thread right after queueing, so the start event is
                    // counted even if the activity is released before the Runnable runs.
                    HashMap<String,String> extra= new HashMap<String,String>();
                    extra.put("sharefrom",shareFrom);
                    StatisticsAgent.onEvent("BrowserActivity", "b_web_con_ss", extra);
                    return 1;
                } else {
                    LogUtils.error(TAG, "链接为空");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtils.showToast(getFailMessage());
        }
        return 0;
    }

    /**
     * 获含统计的收藏来源
     */
    public String getWaEntr(String json) {
        // The json argument is not read; the current entry source from EntrManager is wrapped as
        // {"entr": value}. A JSONException turns the reply into an empty string, and because
        // org.json removes a key whose value is null, a null source gives "{}".
        String entr = EntrManager.getEntr();
        JSONObject entrObject = new JSONObject();
        try {
            entrObject.put("entr", entr);
            entr = entrObject.toString();
            LogUtils.error(TAG,"getWaEntr() " + entr);
        } catch (JSONException e) {
            e.printStackTrace();
            entr = "";
        }
        return entr;
    }

    /**
     * 设置含统计的收藏来源
     * @param json 含有收藏来源的字符串
     */
    public int setWaEntr(String json) {
        // Stores the page's entry source only when the "entr" field is non-empty, returning 1. An
        // empty field or bad JSON returns 0 with no toast and leaves the stored source untouched;
        // only fully empty input shows the fail toast.
        LogUtils.error(TAG,"setWaEntr() " + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String entr = JsonUtils.optString(jsonObject,"entr");
                if (!TextUtils.isEmpty(entr)) {
                    EntrManager.setEntr(entr);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtils.showToast(getFailMessage());
        }
        return 0;
    }

    /**
     * 使用JS添加书签
     * @param defClassName 系统默认的分类
     */
    public int addAppBookMark(String params, String defClassName, JsResultCallback callback) {
        // Adds a bookshelf mark for the book the page describes, or leaves an existing one as it
        // is. Returns 1 on success and 0 for a source rejected by MiguConfig, an unknown type or a
        // parse error. A "topClass" value replaces defClassName and goes to the callback as soon
        // as it is read, before any of those checks, so the callback can fire even when 0 is
        // returned.
        LogUtils.info(TAG, "addAppBookMark():" + params);

        int status = 0;
        int result = 0;
        try {
            JSONObject object = new JSONObject(params);
            String type = JsonUtils.optString(object, "type");
            String readTo = JsonUtils.optString(object, "readTo");

            String bookId = JsonUtils.optString(object, "bookId");
            String bookName = JsonUtils.optString(object, "bookName");
            String author = JsonUtils.optString(object, "author");
            String imageUrl = JsonUtils.optString(object, "imgUrl");
            String firstCid = JsonUtils.optString(object, "cId");
            String cName = JsonUtils.optString(object, "cName");
            String cKey = JsonUtils.optString(object, "cKey");
            String externalId = JsonUtils.optString(object, "externalId");
            String format = JsonUtils.optString(object, "formats");
            String bookClass = defClassName;
            if (object.has("topClass")) {
                bookClass = JsonUtils.optString(object, "topClass");
                if (callback != null) {
                    callback.onResult(bookClass);
                }
            }

            LogUtils.info(TAG, "bookId=" + bookId + ",bookName=" + bookName + ",firstCid=" + firstCid
                    + ",imageUrl=" + imageUrl + ",author=" + author + ",format=" + format);
            // getInt throws if "status" is present but not numeric, which ends the call with 0
            // before anything is bound or saved.
            if (object.has("status")) {
                status = object.getInt("status");
            }

            // The source check comes before any lookup, so an unavailable source leaves both the
            // bookshelf and the source binding unchanged.
            if (!MiguConfig.isAvailableForSource(type)) {
                return 0;
            }
            String userId = AccountUtils.getUserId();
            BookMarkInfo markInfo = null;
            // Each type finds its existing mark differently. "norveza" keys on bookId but keeps
            // only types 1, 9 and 13. "shenma" first replaces bookId with an id built from name
            // and author. "migu" keys on bookId with no type filter. Any other type finds nothing
            // here.
            if ("norveza".equals(type)) {
                // 只沿用书籍类型为1、9、13的已有书签
                markInfo = BookshelfManager.getInstance().getBookMark(bookId);
                if (markInfo != null) {
                    int oldType = markInfo.getBookType();
                    if (oldType != 1
                            && oldType != 9
                            && oldType != 13) {
                        markInfo = null;
                    }
                }
            } else if ("shenma".equals(type)) {
                // From here on, bookId is the built shenma id, so both the source binding and any
                // new mark use it instead of the page's bookId.
                bookId = CatalogUtils.buildShenMaBookId(bookName, author);
                markInfo = BookshelfManager.getInstance().getShenMaBookMark(author, bookId, userId);
            } else if ("migu".equals(type)) {
                markInfo = BookshelfManager.getInstance().getBookMark(bookId);
            }
            // The binding happens for every type that passed the source check, including an
            // unknown type that is rejected further down with 0.
            BookStatistics.bindBookSource(userId, bookId);
            String discount = null;
            // A type-13 mark is not reused: its discount is kept and the mark is treated as
            // absent, so a fresh mark replaces it with the same discount. For example, a "norveza"
            // call over an existing type-13 mark with a discount produces a new type-9 mark
            // carrying that discount.
            if (markInfo != null && markInfo.getBookType() == 13) {
                discount = markInfo.getDiscount(); // 保留discount字段，新建书签时沿用
                markInfo = null;
            }
            // A mark that was found (norveza types 1 or 9, or any shenma or migu mark) is left
            // unchanged and only logged; only a missing mark leads to a new one being written.
            if (markInfo == null) {
                BookMarkInfo newMarkInfo = new BookMarkInfo();
                newMarkInfo.setAuthor(author);
                newMarkInfo.setBookCoverImgUrl(imageUrl);
                newMarkInfo.setBookId(bookId);
                newMarkInfo.setFormat(format);
                newMarkInfo.setBookName(bookName);
                newMarkInfo.setChapterId(firstCid);
                newMarkInfo.setChapterName(cName);
                newMarkInfo.setUserId(userId);
                newMarkInfo.setExternalId(externalId);
                newMarkInfo.setDiscount(discount);
                newMarkInfo.setBookClass(bookClass);
                // The string comparisons accept exactly the ints 0, 1 and 2 as the serialize flag.
                // Any other value, such as status 5 or -1, falls back to "0", which is also what
                // an absent "status" gives through its default of 0.
                if ("0".equals(String.valueOf(status)) || "1".equals(String.valueOf(status))
                        || "2".equals(String.valueOf(status))) {
                    newMarkInfo.setSerializeFlag(String.valueOf(status));
                } else {
                    newMarkInfo.setSerializeFlag("0");
                }
                LogUtils.info(TAG, "addAppBookMark(): add markInfo type=" + type + ", bookId=" + newMarkInfo.getBookId());

                // New marks get a book type by source: 9 for "norveza"; for "shenma", 12 when
                // "readTo" is "web" and 11 otherwise; 14 for "migu". Shenma marks also keep the
                // chapter key.
                if ("norveza".equals(type)) {
                    newMarkInfo.setBookType(9);
                } else if ("shenma".equals(type)) {
                    newMarkInfo.setCkey(cKey);
                    if ("web".equals(readTo)) {
                        newMarkInfo.setBookType(12);
                    } else {
                        newMarkInfo.setBookType(11);
                    }
                } else if ("migu".equals(type)) {
                    newMarkInfo.setBookType(14);
                } else {
                    LogUtils.error(TAG, "addAppBookMark(): add markInfo error type = " + type);
                    return 0;
                }
                // Reached only after the type is known, so a rejected type never writes a mark to
                // the bookshelf.
                BookshelfManager.getInstance().addBookMark(newMarkInfo, true, 1);

                // Marks whose format is "2" are also passed to saveBookMarkInfo after being added.
                if (TextUtils.equals(format, "2")) {
                    saveBookMarkInfo(newMarkInfo);
                }
            } else {
                LogUtils.info(TAG, "addAppBookMark(): markInfo Percent=" + markInfo.getPercent());
            }
            result = 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 更新书源ID
     * @param json 更新书源的json数据
     * @return 1 更新成功，其他则为失败
     */
    public int updateBookSourceRid(String json) {
        // Updates the statistics source id for a book. "shenma" books are keyed by an id built
        // from bookName and authorName, and "norveza" books by "bid". A needBind of "1" also binds
        // the source for the current user. Any other bookType still returns 1 after doing nothing,
        // so 1 only means the JSON parsed.
        LogUtils.info(TAG,"addBookSourceRid() " + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String bookType = JsonUtils.optString(jsonObject,"bookType");
                String bid = JsonUtils.optString(jsonObject,"bid");
                String bookName = JsonUtils.optString(jsonObject,"bookName");
                String authorName = JsonUtils.optString(jsonObject,"authorName");
                String rid = JsonUtils.optString(jsonObject,"rid");
                String needBind = JsonUtils.optString(jsonObject,"needBind");
                if ("shenma".equals(bookType)) {
                    BookStatistics.updateSourceRid(AccountUtils.getUserId(), CatalogUtils.buildShenMaBookId(bookName, authorName), rid);
                    if ("1".equals(needBind)) {
                        BookStatistics.bindBookSource(AccountUtils.getUserId(), CatalogUtils.buildShenMaBookId(bookName, authorName));
                    }
                } else if ("norveza".equals(bookType)) {
                    BookStatistics.updateSourceRid(AccountUtils.getUserId(), bid, rid);
                    if("1".equals(needBind)){
                        BookStatistics.bindBookSource(AccountUtils.getUserId(), bid);
                    }
                }
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtils.showToast(getFailMessage());
        }
        return 0;
    }

    /**
     * 获取神马书签信息
     */
    public String getShenMaBookMark(String json) {
        // Returns a JSON description of the current user's shenma mark, found by an id built from
        // name and author. It returns an empty string when there is no mark, the input is bad, or
        // the input is empty (empty input also shows a toast). The download fields bookId, percent
        // and status are added only when a shenma download record exists for the same name and
        // author.
        LogUtils.info(TAG,"getShenMaBookMark() " + json);
        if (!TextUtils.isEmpty(json)) {
            JSONObject bookmarkobj = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                String bookName = JsonUtils.optString(jsonObject,"bookName");
                String author = JsonUtils.optString(jsonObject,"author");
                BookMarkInfo info = BookshelfManager.getInstance().getShenMaBookMark(author, CatalogUtils.buildShenMaBookId(bookName, author), AccountUtils.getUserId());
                if (info != null) {
                    bookmarkobj = new JSONObject();
                    // These key names, including the spellings charpterKey, charpterId and
                    // charpterName, form the reply the page gets, so renaming one changes what the
                    // page receives.
                    bookmarkobj.put("bookName",info.getBookName());
                    bookmarkobj.put("author",info.getAuthor());
                    bookmarkobj.put("charpterKey",info.getCkey());
                    bookmarkobj.put("charpterId", info.getChapterId());
                    bookmarkobj.put("charpterName",info.getChapterName());
                    bookmarkobj.put("index",info.getBookReadByte());

                    ShenMaDownload download = ShenMaDownloadDao.getInstance().getShenMaDownload(bookName,author);
                    if (download != null) {
                        bookmarkobj.put("bookId", JsonUtils.convertBookId(download.getBookId()));
                        bookmarkobj.put("percent",download.getDownloadPercent());
                        bookmarkobj.put("status",download.getDownloadStatus());
                    }
                    return bookmarkobj.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtils.showToast(getFailMessage());
        }
        return "";
    }

    /**
     * Unlike getShenMaBookMark, a miss here returns "{}" instead of an empty string. Only marks of
     * type 9 or 14, the types addAppBookMark gives to new "norveza" and "migu" marks, are
     * reported; a mark of any other type under the same bookId counts as missing.
     */
    public String getNorvezaBookMark(String json) {
        LogUtils.info(TAG,"getNorvezaBookMark() " + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                String  bookId = JsonUtils.optString(object,"bookId");
                BookMarkInfo info = BookshelfManager.getInstance().getBookMark(bookId);
                if (info != null && (info.getBookType() == 9 ||
                        info.getBookType() == 14)) {

                    JSONObject resultObj = new JSONObject();
                    resultObj.put("bookId",info.getBookId());
                    resultObj.put("percent", info.getPercent());

                    resultObj.put("bookName", info.getBookName());
                    resultObj.put("author", info.getAuthor());
                    resultObj.put("charpterId", info.getChapterId());
                    resultObj.put("charpterName", info.getChapterName());
                    resultObj.put("index", info.getBookReadByte());

                    return resultObj.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtils.showToast(getFailMessage());
        }
        return "{}";
    }

    /**
     * 当前网络状态是否需要提示非WiFi，网络类型为0、1时不提示
     */
    public String isNeedNotifyNoWifi(String json) {
        // Answers {"needNotify":"1"} for any network type other than 0 and 1, and "0" for those
        // two. If building the object throws, the plain string "1" is returned instead of JSON.
        // The json argument is not read.
        String result = "1";
        try {
            JSONObject resultObj = new JSONObject();
            int netType = NetworkUtils.getNetType(NorvezaApplication.getContext());
            if (netType != 0 && netType != 1) {
                resultObj.put("needNotify", "1");
            } else {
                resultObj.put("needNotify", "0");
            }
            result = resultObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查找缺失的App包名
     * @param json 需要检查的包名信息，infos数组中每项含packageName和url
     * @return infos数组，包含未安装App的packageName和url
     */
    public String getUninstalledApps(Context mContext, String json) {
        // Returns {"infos":[...]} listing each entry whose package is not installed, with its
        // package name and url. For example, two entries where only the first is installed give a
        // one-item array holding the second. A missing "infos" array or bad JSON returns an empty
        // string, and so does empty input, after a log line.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonInfos = jsonObject.getJSONArray("infos");

                JSONObject resultObject = new JSONObject();
                JSONArray noInstallArr = new JSONArray();

                for (int i = 0; i < jsonInfos.length(); i++) {
                    String packageName = JsonUtils.optString(jsonInfos.getJSONObject(i),"packageName");
                    String apkUrl = JsonUtils.optString(jsonInfos.getJSONObject(i),"url");
                    boolean isExist = AppUtils.isAppInstalled(mContext, packageName);

                    // 如果不存在此App
                    if (!isExist) {
                        JSONObject appObject = new JSONObject();
                        appObject.put("packageName", packageName);
                        appObject.put("url", apkUrl);
                        noInstallArr.put(appObject);
                    }

                    // 如果当前的Apk已下载安装，则删除掉
                    String fileName = SecurityUtils.urlToFileName(apkUrl);
                    if (isExist) {
                        if (TraverseAppUtils.isApkDownloaded(fileName)) {
                            TraverseAppUtils.deleteApk(fileName);
                        }
                    }
                }
                resultObject.put("infos",noInstallArr);
                return resultObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.error(TAG, "Json数据为空");
        }
        return "";
    }

    /**
     * 安装或者下载Apk
     * @param mContext 环境参数
     */
    public void installOrDownloadApp(Context mContext, String json) {
        // Acts only when packageName and url are both present and the url ends in ".apk" in any
        // letter case; any other url is ignored silently. An installed package is launched and a
        // success toast is shown. Otherwise the APK is downloaded under a file name derived from
        // the url, with running and start messages.
        if (mContext != null && !TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String packageName = JsonUtils.optString(jsonObject,"packageName");
                String apkUrl = JsonUtils.optString(jsonObject,"url");
                if (!TextUtils.isEmpty(apkUrl) && !TextUtils.isEmpty(packageName)) {
                    try {
                        if (apkUrl.toLowerCase().endsWith(".apk")) {
                            // 当前已经安装了APP，则直接激活
                            if (AppUtils.isAppInstalled(mContext, packageName)) {
                                AppUtils.launchApp(AppContext.getContext(), packageName);
                                ToastUtils.showToast(AppContext.getContext().getString(R.string.avtive_app_install_success));
                            } else {
                                DownApkManager.getInstance(mContext).downloadApk(apkUrl, SecurityUtils.urlToFileName(apkUrl), packageName,
                                        AppContext.getContext().getString(R.string.book_cover_download_app_running),
                                        AppContext.getContext().getString(R.string.book_cover_download_app_start));
                            }
                        }
                    } catch (Exception e) {
                        // Failures while launching or starting the download are only logged, so
                        // the page gets no sign of them.
                        LogUtils.error(TAG, "无法启动打开" + apkUrl);
                    }
                } else {
                    // A missing packageName or url, like a null context or empty input below, is
                    // reported with the activation-message toast.
                    ToastUtils.showToast(getActivateUrlMessage());
                }
            } catch (JSONException e) {
                LogUtils.exception(TAG, e);
            }
        } else {
            ToastUtils.showToast(getActivateUrlMessage());
        }
    }

    /**
     * 获取神马书籍缓存状态
     */
    public String getShenMaCacheState(String json){
        // Returns {"cacheState":"1"} when a shenma download record exists for the name and author,
        // whatever its progress, and "0" when none does. Empty input shows a toast and, like bad
        // JSON, returns an empty string.
        LogUtils.info(TAG,"getShenMaCacheState() " + json);
        String result = "";
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String bookName = JsonUtils.optString(jsonObject,"bookName");
                String author = JsonUtils.optString(jsonObject,"author");
                LogUtils.info(TAG, "bookname:" + bookName + ",author:" + author);
                ShenMaDownload download = ShenMaDownloadDao.getInstance().getShenMaDownload(bookName,author);
                JSONObject object = new JSONObject();
                if (download == null) {
                    object.put("cacheState","0");
                }else {
                    object.put("cacheState","1");
                }
                result = object.toString();
                LogUtils.error(TAG, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtils.showToast(getFailMessage());
        }
        return result;
    }

    /**
     * 调用书籍详情页面结束的回调方法
     */
    public int callAppBookCoverFinsh(String json) {
        // Saves the book details sent by a closing cover page into the book info store, updating
        // the user's record for bookId or creating one, and returns 1. getInt throws when "status"
        // is missing or not numeric, and updateTime and price must parse as numbers. For example,
        // an empty price makes Float.valueOf throw; the exception is caught below, so 0 is
        // returned and nothing is saved.
        LogUtils.info(TAG, "callAppBookCoverFinish" + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String bookId = JsonUtils.optString(jsonObject,"bookId");
                String bookName = JsonUtils.optString(jsonObject,"bookName");
                String authorName = JsonUtils.optString(jsonObject,"author");
                String bookType = JsonUtils.optString(jsonObject,"bookType");
                String bookCoverImgUrl = JsonUtils.optString(jsonObject,"imgUrl");
                String updateTime = JsonUtils.optString(jsonObject,"updateTime");
                String bookSummary = JsonUtils.optString(jsonObject,"description");
                JsonUtils.optString(jsonObject,"buyState");
                String price = JsonUtils.optString(jsonObject,"price");
                jsonObject.getInt("status");
                // 添加/更新 书籍信息
                String userId = AccountUtils.getUserId();
                // Records are looked up per user, so another user's saved record for the same
                // bookId is not touched.
                BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", bookId, userId);
                if (bookInfoBean == null) {
                    bookInfoBean = new BookInfoBean();
                }
                bookInfoBean.setUserId(userId);
                bookInfoBean.setBookAuthorName(authorName);
                bookInfoBean.setBookId(bookId);
                bookInfoBean.setBookName(bookName);
                bookInfoBean.setBookType(bookType);
                bookInfoBean.setBookCoverImgUrl(bookCoverImgUrl);
                bookInfoBean.setBookUpdateTime(Integer.valueOf(updateTime));
                bookInfoBean.setBookIntro(bookSummary);
                bookInfoBean.setBookPrice(Float.valueOf(price));
                // The buy checkbox is always stored as selected, overwriting any earlier state on
                // an existing record.
                bookInfoBean.setBuyCheckboxSelectState(1);
                BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * Returns download progress as {"bookId","percent","status"}, or "{}" when bookId is empty,
     * nothing is found or parsing fails. A non-empty bookId is required even for "shenma",
     * although that lookup itself uses name and author.
     */
    public String getDownloadBookInfo(String json) {
        LogUtils.info(TAG, "getBookDownloadInfo() " + json);

        String result = "{}";
        try {
            JSONObject object = new JSONObject(json);
            String bookId = JsonUtils.optString(object,"bookId");
            String type = JsonUtils.optString(object,"type");
            String bookName = JsonUtils.optString(object,"bookName");
            String author = JsonUtils.optString(object,"author");
            String downLoadType = JsonUtils.optString(object,"downLoadType");

            if (!TextUtils.isEmpty(bookId)) {
                UserInfo user = AccountManager.getInstance().getCurrentUser();
                JSONObject resultObj = new JSONObject();

                if ("shenma".equals(type)) {
                    ShenMaDownload download = DownloadQuery.getInstance().getShenMaDownload(bookName, author);
                    if (download != null) {
                        resultObj.put("bookId", JsonUtils.convertBookId(download.getBookId()));
                        resultObj.put("percent", download.getDownloadPercent());
                        resultObj.put("status", download.getDownloadStatus());
                        result = resultObj.toString();
                    }
                } else {
                    // downLoadType picks the download record. Empty means type 0 keyed by the
                    // plain bookId; any other number uses a key built from bookId and "free". For
                    // example, bookId "123" with downLoadType "" queries type 0 under "123", while
                    // "1" queries type 1 under the built free key.
                    int dt = 0;
                    if ("".equals(downLoadType)) {
                        dt = 0;
                    } else {
                        dt = Integer.valueOf(downLoadType);
                    }
                    DownloadInfo downloadInfo = DownloadBookManager.getInstance()
                            .getDownloadInfo(user.getUserId(), bookId, dt, dt == 0 ? bookId : DownloadKeyUtils.buildKey(bookId, "free"));

                    if (downloadInfo != null) {
                        resultObj.put("bookId", JsonUtils.convertBookId(downloadInfo.getBookId()));
                        resultObj.put("percent", downloadInfo.getDownloadPercent());
                        resultObj.put("status", downloadInfo.getDownloadStatus());
                        result = resultObj.toString();
                    }
                }
            }

            LogUtils.info(TAG, "getBookDownloadInfo() type=" + type + ", return: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 获取用户手机号码
     */
    public String getUserMobile(String json) {
        // The json argument is not read. Returns {"mobile": number} for the current user, with an
        // empty number when there is no user or no mobile on record.
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        String mobile = "";
        String result = "";
        try {
            JSONObject object = new JSONObject();
            if (user != null && !TextUtils.isEmpty(user.getMobile())) {
                mobile = user.getMobile();
            }
            object.put("mobile", mobile);
            result = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Toast text used by the missing-argument paths of installOrDownloadApp.
     */
    private String getActivateUrlMessage() {
        return BaseApplication.getAppContext().getString(R.string.avtive_url_download_message);
    }


    /**
     * 分享到各个平台
     */
    public String shareToPlatform(String params) {
        // Queues a share of the page's link, with the text shaped by the common content and sina
        // format resources, and reports success once the share is queued. An empty shareUrl or
        // empty input shows the data-fail toast and returns buildResponse with code 303. The
        // statistics event at the end is sent on every path, failures included.
        boolean shared = false;
        if (!TextUtils.isEmpty(params)) {
            try {
                final JSONObject object = new JSONObject(params);
                final String platform = JsonUtils.optString(object, "platform");
                final String shareUrl = JsonUtils.optString(object, "shareUrl");
                final String imgUrl = JsonUtils.optString(object, "imgUrl");
                final String shareTitle = JsonUtils.optString(object, "shareTitle");
                final String shareContent = JsonUtils.optString(object, "shareContent");
                if (!TextUtils.isEmpty(shareUrl)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                ShareAgent shareAgent = new ShareAgent(mActivity);
                                shareAgent.setContent(shareContent)
                                        .setTitle(shareTitle).setUrl(shareUrl).setImageUrl(imgUrl)
                                        .setContentFormat(R.string.share_common_content_format, R.string.share_common_sina_format);
                                // Only the six known names set a platform; an empty or unknown
                                // name leaves it unset, and share() is still called.
                                if (!TextUtils.isEmpty(platform)) {
                                    switch (platform) {
                                        case PLATFORM_QQ:
                                            shareAgent.setPlatform(PlatformConfig.PLATFORM.QQ);
                                            break;
                                        case PLATFORM_WEIXIN:
                                            shareAgent.setPlatform(PlatformConfig.PLATFORM.WEIXIN);
                                            break;
                                        case PLATFORM_QZONE:
                                            shareAgent.setPlatform(PlatformConfig.PLATFORM.QZONE);
                                            break;
                                        case PLATFORM_CIRCLE:
                                            shareAgent.setPlatform(PlatformConfig.PLATFORM.WEIXIN_CIRCLE);
                                            break;
                                        case PLATFORM_SINA:
                                            shareAgent.setPlatform(PlatformConfig.PLATFORM.SINA);
                                            break;
                                        case PLATFORM_MORE:
                                            shareAgent.setPlatform(PlatformConfig.PLATFORM.MORE);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                shareAgent.share();
                            }
                        }
                    });
                    shared = true;
                } else {
                    ToastUtils.showToast(AppContext.getContext().getString(R.string.webview_data_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(AppContext.getContext().getString(R.string.webview_data_fail));
        }

        StatisticsAgent.onSimpleEvent("SkinDetailActivity", "s_d_c_s");
        return shared ? successResult(null) : buildResponse(303, null, "params error");
    }



    /**
     * Clears both references. After this, queued Runnables and later bridge calls see null and
     * skip the parts that need the activity or view.
     */
    @Override
    public void release() {
        mActivity = null;
        mBrowserView = null;
    }
}
