/*
 * Records uninstall-statistics data. It caches a reporting URL in preferences. On report, it
 * encodes a JSON of user id, in-progress book count, device ids, platform, version and channel
 * into a string, and that string becomes a directory name under UNINSTALL_DIR. saveUninstallUrl
 * copies the URL from AccountStore into the "unins_statistics" preferences, and getUninstallUrl
 * reads it back with a UrlConfig default. reportUninstall builds the parameters on a new thread; a
 * failure while building yields an empty string and no directory is created. getUninstallUrl and
 * reportUninstall both do nothing when ModelCheck.isRestricted() is true.
 */
package com.norveza.service;

import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.activity.bookshelf.model.BookMarkManager;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.UrlConfig;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.manager.ModelCheck;
import com.norveza.controller.TaobaoIntentService;

import java.util.List;

import org.json.JSONObject;

/**
 * ---------------------------------------------------------------<br>
 * ▒ 作用： 上报卸载统计信息<br>
 * ---------------------------------------------------------------<br>
 */
public class UninstallStatistics {

    /**
     * 调试所用TAG标识
     */
    private static final String TAG = CommonUtils.buildTag("UninstallHelper");

    /**
     * 卸载统计目录
     */
    public static final String UNINSTALL_DIR = AppPaths.ROOT_DIR
            + "/.uninstall/";

    /** The push service that PushAgent keeps running, and the action that starts it. */
    public static final String serviceAction = "com.norveza.push.action.KEEP_ALIVE";

    private final static String PLATFORM = "an";
    /**
     * Character class matching any whitespace plus a literal '*'. buildUninstallParams strips
     * every match from the encoded string, so "ab c*d\n" becomes "abcd".
     */
    private final static String WHITESPACE_REGEX = "[\\s*	\n\r]";

    /**
     * 保存卸载统计URL
     */
    public static void saveUninstallUrl() {
        // Copies the value stored under "uninstallStatistic" into preferences so that
        // getUninstallUrl can read it later without going through AccountStore.
        String uninstallUrl = AccountStore.getInstance().getUrl("uninstallStatistic");
        PreferenceHelper.putString("unins_statistics", "key_unins_url", uninstallUrl);
    }

    /**
     * Returns the fully qualified class name of TaobaoIntentService. It neither creates an
     * instance nor checks whether the service is running.
     */
    public static String getServiceName() {
        return TaobaoIntentService.class.getName();
    }

    /**
     * 获取卸载统计URL
     */
    public static String getUninstallUrl() {
        String uninstallUrl = "";
        // Restricted mode returns the empty string, so callers must treat "" as meaning no URL.
        if (ModelCheck.isRestricted()) {
            return uninstallUrl;
        }
        String defaultUrl = UrlConfig.getDefaultUninstallUrl();
        // The UrlConfig default is used only when saveUninstallUrl has not stored a value under
        // this key.
        uninstallUrl = PreferenceHelper.getString("unins_statistics", "key_unins_url", defaultUrl);
        LogUtils.debug(TAG, " uninstallUrl = " + uninstallUrl);
        return uninstallUrl;
    }

    /**
     * 统计书签中阅读进度未完成的书籍数量
     */
    private static int countBooksInProgress() {
        int bookSize = 0;
        List<BookMarkInfo> bookMarkInfos = BookMarkManager.getInstance().getBookMarks();
        if (bookMarkInfos != null) {
            for (BookMarkInfo bookMarkInfo : bookMarkInfos) {
                float progress = bookMarkInfo.getPercent();
                // Both bounds are exclusive: a percent of 0 or 99.5 is counted, while 100 or -1 is
                // not.
                if (100 > progress && progress > -1) {
                    bookSize++;
                }
            }
        }
        return bookSize;
    }

    /**
     * 构建uninstall 参数，使用uid、book、sn、imei、platform、ver、channel七个参数，
     * 编码后去掉其中的空白字符
     */
    private static String buildUninstallParams() {
        String uninstallParams = "";
        try {
            int book = 0;
            // Kept in its own try so that a bookmark failure leaves book at 0 while the other six
            // fields are still sent.
            try {
                book = countBooksInProgress();
            } catch (Throwable e) {
                LogUtils.error(TAG, " e : " + e);
            }
            String uid = AccountManager.getUserId();// 用户ID
            String sn = CommonParams.getSn(NorvezaApplication.getAppContext());// 设备id
            String imei = CommonParams.getImei();// IMEI
            String version = CommonParams.getAppVersion();// 版本号
            String channelId = CommonParams.getPlaceId();// 渠道id
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("book", book);
            json.put("sn", sn);
            json.put("imei", imei);
            json.put("platform", PLATFORM);
            json.put("ver", version);
            json.put("channel", channelId);
            if (json != null && !TextUtils.isEmpty(json.toString())) {
                // The JSON text is taken as UTF-8 bytes and passed to EncodeUtils.encode with flag
                // 0. Any exception from here or from put is caught below, and the method then
                // returns "".
                uninstallParams = com.norveza.security.EncodeUtils.encode(json.toString()
                        .getBytes("UTF-8"), 0, "UTF-8");
                uninstallParams = uninstallParams.replaceAll(WHITESPACE_REGEX,
                        "");
            }

        } catch (Throwable e) {
            LogUtils.error(TAG, " e : " + e);
        }
        return uninstallParams;
    }

    /**
     * 上报卸载信息
     */
    public static synchronized void reportUninstall() {
        // The synchronized lock covers only this check and the thread start. The work runs on the
        // new thread, so repeated calls each start their own thread.
        if (ModelCheck.isRestricted()) {
            return;
        }
        Runnable task = new Runnable() {
            public void run() {
                long startTime = System.currentTimeMillis();
                String uninstallParams = buildUninstallParams();
                // An empty string means building failed, so nothing is written.
                if (!TextUtils.isEmpty(uninstallParams)) {
                    // The encoded parameters are the directory name itself. No file content is
                    // written, so the whole report lives in the path under UNINSTALL_DIR.
                    FileUtils.createDirs(UNINSTALL_DIR + uninstallParams);
                    LogUtils.info(TAG,
                            " time = " + (System.currentTimeMillis() - startTime));
                }
            }
        };
        new Thread(task, "uninstallStatistic").start();
    }
}
