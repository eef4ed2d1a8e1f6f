/*
 * Reacts to connectivity broadcasts by starting many background tasks once a network is present.
 * These include the bookmark update check, an AppWallManager check, resuming or pausing downloads
 * by Wi-Fi state, batch re-upload of writer chapters, account sync, error-log upload, a preference
 * job and ticket data upload. Any broadcast that passes the action, restriction and permission
 * checks also posts a NetworkChangeEvent, whether or not a network was found. The work is spread
 * over the main handler, the async handler and the receiving thread, so no ordering between tasks
 * is guaranteed.
 */
package com.norveza.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseArray;

import com.aliwx.android.downloads.api.DownloadManager;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.utils.PermissionListHelper;
import com.norveza.android.utils.StorageUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.app.NorvezaApplication;
import com.norveza.appwall.appmanage.AppWallManager;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.model.state.LoginStateHelper;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.log.NetErrorLogTask;
import com.norveza.common.AppSettings;
import com.norveza.common.utils.StringUtils;
import com.norveza.database.model.WriterBookInfo;
import com.norveza.database.model.WriterChapterInfo;
import com.norveza.model.manager.ModelCheck;
import com.norveza.monthlyticket.trigger.TicketTriggerManager;
import com.norveza.preference.job.PreferenceJobManager;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.collection.CollectionBackground;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.edit.WriterEditModel;
import com.norveza.y4.common.NetworkChangeEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * 网络改变处理：检查书签更新、处理下载任务、补传作品章节、更新账户信息等
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String logTag = "ConnectionChangeReceiver";
    /**
     * This is the same string as ConnectivityManager.CONNECTIVITY_ACTION, and register uses it as
     * the run-time filter.
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or another action is ignored completely, and no NetworkChangeEvent is
        // posted.
        if ((null != intent) && (StringUtils.equals(intent.getAction(), ACTION_CONNECTIVITY_CHANGE))) {
            // When both LoginStateHelper.isActive() and ModelCheck.isRestricted() hold, the
            // broadcast is dropped before any work or event.
            if (LoginStateHelper.isActive() && ModelCheck.isRestricted()) {
                return;
            }
            List<String> noGranted = PermissionListHelper.getDeniedPermissions(context, PermissionListHelper.getRequiredPermissions());

            if (noGranted != null && !noGranted.isEmpty()) {
                LogUtils.e(logTag, "fix sn change, ConnectionChangeReceiver permissions not allowed yet, return." + noGranted.size());
                return;
            }

            String apn = AppPaths.getNetType(context);
            // An empty net type or the literal "null" means no network, which skips the tasks but
            // still posts the event below.
            if (!TextUtils.isEmpty(apn) && !"null".equals(apn)) {
                onNetworkConnected(context);
            }
            EventBus.post(new NetworkChangeEvent());
        }
    }

    private void onNetworkConnected(final Context context) {
        //尝试启动书签更新检查
        CheckMarksUpdateScheduler.startUpdateCheck(context);

        // appwall 应用管理检查
        AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                AppWallManager.getInstance().checkApps();
            }
        });

        // On Wi-Fi, downloads resume and collection data is reported on the async handler.
        // Otherwise the pause waits 500 ms and checks Wi-Fi again, so a quick switch to Wi-Fi
        // inside that window keeps downloads running.
        if (isWifi(context)) {
            NorvezaApplication.getAsyncHandler().post(new Runnable() {
                @Override
                public void run() {
                    DownloadManager dm = DownloadManager.getInstance(context
                            .getApplicationContext());
                    dm.resumeDownloads();

                    // Resume to report data
                    CollectionBackground.getInstance().report();
                }
            });
        } else
            AppContextHolder.getInstance().getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isWifi(context)) {
                        DownloadManager dm = DownloadManager
                                .getInstance(context.getApplicationContext());
                        dm.pauseDownloads();
                    }
                }
            }, 500);

        // 补漏之前因为断网引起章节上传失败的数据，并尽量合并断网期间的连续多次更新
        NorvezaApplication.getAsyncHandler().post(new Runnable() {
            @Override
            public void run() {
                List<WriterBookInfo> writerBookList = WriterBookDao.getBookList();
                List<WriterChapterInfo> chapterInfoList = WriterBookDao.getChapterList();

                SparseArray<List<WriterChapterInfo>> bookIdChapterListMap = new SparseArray<List<WriterChapterInfo>>();
                // Groups every stored chapter under its getWriterInfoId, creating each list the
                // first time that id is seen.
                for (WriterChapterInfo chapterInfo : chapterInfoList) {
                    List<WriterChapterInfo> chapterList = bookIdChapterListMap.get(chapterInfo.getWriterInfoId());
                    if (chapterList == null) {
                        chapterList = new LinkedList<WriterChapterInfo>();
                        bookIdChapterListMap.put(chapterInfo.getWriterInfoId(), chapterList);
                    }

                    chapterList.add(chapterInfo);
                }

                SparseArray<WriterBookInfoBean> bookIdBookList = new SparseArray<WriterBookInfoBean>();
                // Books are keyed by getId, and the loops below join this map to the chapter map
                // on that key.
                for (WriterBookInfo bookInfo : writerBookList) {
                    WriterBookInfoBean infoBean = WriterBookDao.toBean(bookInfo);
                    bookIdBookList.put(bookInfo.getId(), infoBean);
                }

                WriterEditModel model = new WriterEditModel();
                // First pass: each id that has chapters is updated with its chapters, falling back
                // to WriterBookDao.getBookBean when the book list lacks it. The id is then removed
                // so the second pass skips it. If updateBatch throws, the error is logged, the id
                // stays, and the book is tried once more below.
                for (int index = 0; index < bookIdChapterListMap.size(); index++) {
                    try {
                        int bookId = bookIdChapterListMap.keyAt(index);
                        List<WriterChapterInfo> chapterList = bookIdChapterListMap.get(bookId);

                        WriterBookInfoBean bookInfoBean = bookIdBookList.get(bookId);
                        if (bookInfoBean == null) {
                            bookInfoBean = WriterBookDao.getBookBean(bookId);
                        }

                        model.updateBatch(bookInfoBean, chapterList);
                        bookIdBookList.remove(bookId);
                    } catch (Exception ex) {
                        LogUtils.e(logTag, "error:" + ex.getMessage());
                    }
                }

                // Second pass: books without chapters, whose chapter list is null, plus books
                // whose first update threw. For example, with books 1, 2 and 3, chapters for 1 and
                // 2, and a failure on 2, this pass updates 2 with its chapters and 3 with null.
                for (int index = 0; index < bookIdBookList.size(); index++) {
                    int bookId = bookIdBookList.keyAt(index);
                    WriterBookInfoBean bookInfoBean = bookIdBookList.get(bookId);

                    try {
                        model.updateBatch(bookInfoBean, bookIdChapterListMap.get(bookId));
                    } catch (Exception ex) {
                        LogUtils.e(logTag, "error:" + ex.getMessage());
                    }
                }
            }
        });

        String key = AppSettings.getAccountKey();
        String secret = AppSettings.getAccountSecret();
        // Account sync needs both a stored key and a stored secret.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(secret)) {
            AccountManager.getInstance().syncAccount(context, key, secret, null);
        }
        // The error-log upload is off unless this preference was set to true.
        if (PreferenceHelper.getBoolean("com.norveza.controller_preferences", "key_net_error_log", false)) {
            new NetErrorLogTask().upload(5);
        }

        //触发个性化 学习
        if (StorageUtils.isAvailable()) {
            PreferenceJobManager.getInstance().runJob("job_preference_set");
        }

        TicketTriggerManager.uploadTriggerData();
    }

    /** Registers a receiver for connectivity changes at run time. */
    public static void register(Context context) {
        // The application context means the receiver is not tied to the caller's lifetime. Each
        // call registers a new instance, so repeated calls deliver every broadcast to several
        // receivers.
        context.getApplicationContext().registerReceiver(new ConnectionChangeReceiver(),
                new IntentFilter(ACTION_CONNECTIVITY_CHANGE));
    }

    /** The network as NetworkUtils.getNetType counts it (1 is Wi-Fi). */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetType(context);
    }

    private static boolean isWifi(Context context) {
        // Counts as Wi-Fi only when storage is also available, so without storage the delayed
        // branch pauses downloads even on Wi-Fi.
        return StorageUtils.isAvailable() && "wifi".equals(AppPaths.getNetType(context));
    }

}
