/*
 * Holds the latest update metadata in one shared instance and drives the update flow from it.
 * checkUpdate fetches UpdateInfo on a worker thread and stores it on the UI thread. hasNewVersion
 * and showUpdateDialog compare that info with the installed version code. tryPromptUpdate and
 * prepareUpdate either install an already downloaded APK whose MD5 matches, or start or resume a
 * download through the download manager. IDs of downloads started here go into pendingDownloadIds,
 * so the progress listener only draws notifications for them. silentMode, set by recent start or
 * resume calls, decides whether those notifications and the automatic install on completion
 * happen.
 */
package com.norveza.service.update;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.UiThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.aliwx.android.downloads.DownloadNotificationBuilder;
import com.aliwx.android.downloads.DownloadReceiver;
import com.aliwx.android.downloads.Downloads;
import com.aliwx.android.downloads.api.DownloadInfo;
import com.aliwx.android.downloads.api.DownloadListener;
import com.aliwx.android.downloads.api.DownloadManager;
import com.aliwx.android.downloads.api.DownloadRequest;
import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.activity.bookshelf.model.BookshelfCounter;
import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.common.AppUtils;
import com.norveza.android.utils.Singleton;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.BitmapFileUtils;
import com.norveza.common.utils.MonthTicketStore;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;
import com.norveza.model.BookshelfDataHolder;
import com.norveza.net.UpdateRequest;
import com.norveza.service.external.ExternalAction;
import com.norveza.service.UpdateCheckListener;
import com.norveza.service.external.ExternalActionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: UpdateChecker<br/>
 * Function: 更新检查器
 */
public class UpdateChecker {
    private static final boolean DEBUG = false;
    private static final String TAG = "UpdateChecker";

    /**
     * Codes returned by startDownloadTask and prepareUpdate: 2 when a matching APK is already on
     * disk, 3 when a new download was started or the URL was empty, 4 when a paused download was
     * resumed, 5 when a download was already running; tryPromptUpdate picks its toast from them.
     */
    private static final int STATE_PENDING = 2;
    private static final int STATE_DOWNLOADING_CHECK = 3;// 后台下载
    private static final int STATE_READY = 4;
    private static final int STATE_FAILED = 5;
    /**
     * Returned when a non-silent start finds no network; it is the only one of these codes visible
     * outside the class.
     */
    public static final int RESULT_UPDATE_AVAILABLE = 1;

    private static final int NOTIFICATION_ID_OFFSET = 1000;

    /**
     * Category set on every download request; the receiver filter in registerReceivers requires
     * it, so only intents carrying it are matched.
     */
    private static final String CHECKER_CLASS_NAME = UpdateChecker.class.getCanonicalName();
    /**
     * When true, the receiver skips the install on completion and the listener draws no
     * notifications. It starts true and is overwritten by each new start, each resume of a paused
     * download, and each non-silent call that finds a download running, so it follows the most
     * recent such call rather than any single download.
     */
    private boolean silentMode = true;

    /**
     * Latest fetched update metadata; null until checkUpdate or setUpdateInfo sets it, and reset
     * to null when a fetch yields nothing.
     */
    private UpdateInfo updateInfo;
    /**
     * Set when the dialog is shown and cleared only by resetDialogFlag, so showUpdateDialog offers
     * the dialog at most once until then.
     */
    private boolean dialogShown = false;
    private BroadcastReceiver downloadReceiver;
    private DownloadListener downloadListener;
    /**
     * In-memory IDs of downloads started or resumed here; the progress listener ignores events for
     * other IDs, and an ID is removed once it reports DOWNLOADED.
     */
    private List<Long> pendingDownloadIds = new ArrayList<>(2);

    /**
     * Holder for the shared instance returned by getInstance; createInstance ignores its params.
     */
    private static final Singleton<UpdateChecker> instanceHolder = new Singleton<UpdateChecker>() {
        @Override
        protected UpdateChecker createInstance(Object... params) {
            return new UpdateChecker();
        }
    };

    public static UpdateChecker getInstance() {
        return instanceHolder.get();
    }

    private UpdateChecker() {

    }

    @UiThread
    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Queues three steps: fetch on a worker thread, store on the UI thread, and then the optional
     * caller task, which is added last after the step that replaces updateInfo.
     */
    public void checkUpdate(final Task task) {
        TaskManager taskManager = new TaskManager(TAG);
        Task getUpdateInfoTask = new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                UpdateRequest request = new UpdateRequest();
                request.setCacheEnabled(true);
                NetResponse<BookshelfDataHolder> response = request.request();
                // The request has caching enabled; update info is taken only from a 200 response
                // with a non-null result, otherwise the task data stays unset.
                if (response != null && 200 == response.getStatusCode() && response.getResult() != null) {
                    data.setData(response.getResult().getUpdateInfo());
                }
                return data;
            }
        };
        Task updateModelTask = new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                // A failed or empty fetch clears updateInfo, so a later hasNewVersion returns
                // false instead of reusing the previous result.
                if (data.getData() != null) {
                    updateInfo = (UpdateInfo) data.getData();
                } else {
                    updateInfo = null;
                }
                return data;
            }
        };

        taskManager.addTask(getUpdateInfoTask).addTask(updateModelTask);
        if (task != null) {
            taskManager.addTask(task);
        }
        taskManager.execute();
    }

    /** Loads the update info, then hands the checker to the listener on the main thread. */
    public static void checkUpdate(Application app, String userId, final UpdateCheckListener listener) {
        // listener must be non-null because it is dereferenced inside the UI-thread task; it
        // receives the same shared instance that getInstance returns.
        getInstance().checkUpdate(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                listener.onChecked(getInstance());
                return data;
            }
        });
    }

    /**
     * True when the installed version code, parsed from AppPaths.getVersionInfo, is lower than the
     * pop or normal version in updateInfo; e.g. installed 120 against latest 121 gives true, 121
     * against 121 gives false. With no updateInfo it returns false and writes nothing. Only the
     * non-pop check stores its result through MonthTicketStore.setUpdateFlag. A non-numeric
     * version string makes Integer.valueOf throw NumberFormatException.
     */
    @UiThread
    public boolean hasNewVersion(boolean pop) {
        boolean hasNewVersion = false;
        if (updateInfo != null) {
            Application baseContext = AppContext.getContext();
            int version = Integer.valueOf(AppPaths.getVersionInfo());
            int latestVersion = updateInfo.getPopVersion(pop);
            if (version < latestVersion) {
                hasNewVersion = true;
            }
            if (!pop) {
                MonthTicketStore.setUpdateFlag(baseContext, hasNewVersion);
            }
        }
        return hasNewVersion;
    }

    /**
     * Falls back to the installed version code when no info is loaded, so comparing the result
     * with the installed version never reports an update.
     */
    public int getLatestVersion(boolean pop) {
        if (updateInfo == null) {
            return Integer.valueOf(AppPaths.getVersionInfo());
        }
        return updateInfo.getPopVersion(pop);
    }

    /**
     * Gates are checked in order: BookshelfCounter count must be zero, no dialog shown yet, a
     * newer version must exist (which may also update the stored flag), and that version must
     * differ from the one MonthTicketStore records. Returns true only when show() did not throw.
     */
    @UiThread
    public boolean showUpdateDialog(Context context, boolean pop) {
        if (BookshelfCounter.getCount() > 0) {
            return false;
        }

        if (dialogShown) {
            return false;
        }

        if (!hasNewVersion(pop)) {
            return false;
        }

        int onShowVersion = MonthTicketStore.getIgnoreVersion(context);
        if (updateInfo.getPopVersion(pop) == onShowVersion) {
            // 此版本已经弹过，不再弹出
            return false;
        }

        try {
            // The flag is set before show(), so even a show() that throws blocks further dialogs
            // until resetDialogFlag.
            dialogShown = true;
            new UpdateDialog(context, updateInfo).show();
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return false;
    }

    public void resetDialogFlag() {
        dialogShown = false;
    }

    /**
     * url is only checked for emptiness; the file tested is always the fixed app-named APK in the
     * download directory, and it counts as downloaded only when its MD5 equals md5 under
     * StringUtils.equals.
     */
    public boolean isApkDownloaded(String url, String md5) {
        if (!TextUtils.isEmpty(url)) {
            String apkFilePath = AppPaths.DOWNLOAD_DIR + getFileName();
            File apkFile = new File(apkFilePath);
            if (apkFile.exists() && StringUtils.equals(BitmapFileUtils.getMD5(apkFilePath), md5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever a newer version exists, whatever the download outcome. The downloading
     * toast appears only for codes 3, 4 and 5 (started, resumed, already running, or empty URL),
     * not for 1 (no network) or 2 (APK found and installed).
     */
    @UiThread
    public boolean tryPromptUpdate(boolean pop, boolean needTips) {
        if (hasNewVersion(pop)) {
            int state = prepareUpdate(updateInfo, false, pop);
            if (needTips && state != RESULT_UPDATE_AVAILABLE && state != STATE_PENDING) {
                ToastUtils.showToast(AppContext.getContext().getString(R.string.update_setting_downloading_tips));
            }
            return true;
        }
        return false;
    }

    /**
     * A non-silent call installs a matching APK straight away through isApkReady and returns 2;
     * otherwise the download for the pop or normal URL is started and its code returned.
     */
    @UiThread
    public int prepareUpdate(UpdateInfo info, boolean silent, boolean pop) {
        if (!isApkReady(info, silent, pop)) {
            return startDownloadTask(silent, info.getPopUrl(pop));
        } else {
            return STATE_PENDING;
        }
    }

    /**
     * Besides reporting whether the matching APK exists, it launches the installer when silent is
     * false.
     */
    public boolean isApkReady(UpdateInfo info, boolean silent, boolean pop) {
        String url = info.getPopUrl(pop);
        String md5 = info.getPopMd5(pop);
        boolean isApkExist = isApkDownloaded(url, md5);
        if (!silent && isApkExist) {// 是否安装
            installApkFile(AppPaths.DOWNLOAD_DIR + getFileName());
        }
        return isApkExist;
    }

    /**
     * Reuses the download URI saved for this URL when there is one: a paused download is resumed
     * (4), a running one is kept (5), and any other state is removed so that a fresh download
     * replaces it. Silent calls skip both the network check and receiver registration, so they get
     * progress notifications and auto-install only if receivers remain registered from an earlier
     * call.
     */
    public int startDownloadTask(boolean silent, String url) {
        int result = STATE_DOWNLOADING_CHECK;
        // A network type of 0 is treated as offline: the net_error toast is shown and nothing is
        // downloaded.
        if (!silent && NetworkUtils.getNetType(AppContext.getContext()) == 0) {
            result = RESULT_UPDATE_AVAILABLE;
            ToastUtils.showToast(AppContext.getContext().getString(R.string.net_error));
        } else {
            if (!TextUtils.isEmpty(url)) {
                if (!silent) {
                    // Registration happens before any start or resume, so the listener and
                    // receiver exist when this download reports.
                    registerReceivers();
                }

                DownloadManager downloadmanager = DownloadManager.getInstance(AppContext.getContext());
                Uri fileUri = loadDownloadUri(url);

                if (fileUri != null) {
                    DownloadState downloadState = downloadmanager.getDownloadState(fileUri);
                    if (downloadState != null) {
                        if (downloadState.isPaused()) {
                            result = STATE_READY;
                            markDownloadSilent(silent, fileUri, downloadmanager);

                            downloadmanager.resume(fileUri);
                            // The ID is added again because the list lives only in memory and a
                            // new instance starts with it empty.
                            addPendingDownload(DownloadState.parseId(fileUri));
                            return result;
                        } else {
                            DownloadState.State state = downloadState.getState();
                            if (state == DownloadState.State.DOWNLOADING) {
                                result = STATE_FAILED;
                                onDownloadResumed(silent, fileUri, downloadmanager);

                                addPendingDownload(DownloadState.parseId(fileUri));
                                return result;
                            } else {
                                // Any state other than paused or downloading is removed, and the
                                // code falls through to start a new download.
                                downloadmanager.remove(fileUri);
                            }
                        }
                    }

                    NotificationManager nm = (NotificationManager) AppContext.getContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Clears any notification left by the previous download for this URL, using
                    // the same ID-plus-offset scheme as updateDownloadNotification.
                    int notifyId = notificationIdFor(DownloadState.parseId(fileUri));
                    nm.cancel(notifyId);
                }

                // The earlier APK is deleted because every download writes to the same app-named
                // file.
                deleteApkFile(getFileName());

                LogUtils.i(TAG, "start download");
                DownloadRequest.Builder builder = new DownloadRequest.Builder();
                // The request carries CHECKER_CLASS_NAME as its category, which the receiver
                // filter requires, and targets the fixed app-named file.
                builder.setUrl(url).setDestination(AppPaths.DOWNLOAD_DIR, getFileName())
                        .setCategory(CHECKER_CLASS_NAME).hideNotification();
                Uri uri = downloadmanager.startDownload(builder);
                // silentMode is set after startDownload, so every later progress or completion
                // event follows this call.
                silentMode = silent;
                if (uri != null) {
                    addPendingDownload(DownloadState.parseId(uri));
                    // Saving the URL-to-URI pair lets the next call for the same URL find, resume
                    // or replace this download.
                    recordDownloadUrl(url, uri.toString());
                }
            }
        }

        return result;
    }

    /**
     * Narrows the download ID to int and adds 1000, e.g. ID 7 gives notification 1007; notify and
     * cancel both use it, so they target the same entry.
     */
    private int notificationIdFor(long id) {
        return (int) id + NOTIFICATION_ID_OFFSET;
    }

    /**
     * Only a non-silent call changes the mode, so a silent call that finds a running download
     * keeps the current silentMode.
     */
    private void onDownloadResumed(boolean silent, Uri uri, DownloadManager downloadmanager) {
        if (!silent) {
            silentMode = silent;
        }
    }

    /**
     * Unlike onDownloadResumed, this always overwrites silentMode with the caller's value.
     */
    private void markDownloadSilent(boolean silent, Uri uri, DownloadManager downloadmanager) {
        silentMode = silent;
    }

    /**
     * Each part is created and registered only while its field is null; unregisterReceivers nulls
     * both, so a later call registers fresh instances.
     */
    private void registerReceivers() {
        // for receive notification clicked
        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // A click broadcast goes to ExternalActionHandler with a null action. A
                    // completion broadcast installs only when not silent, the stored state is
                    // DOWNLOADED and the file at its path exists; after that both receiver and
                    // listener are removed.
                    if (intent != null) {
                        if (StringUtils.equals("com.norveza.controllerpad.intent.action.DOWNLOAD_NOTIFICATION_CLICKED",
                                intent.getAction())) {
                            // 点击下载通知栏
                            ExternalActionHandler.handle(context, (ExternalAction) null);
                        } else if (StringUtils.equals("com.norveza.controllerpad.intent.action.DOWNLOAD_COMPLETED",
                                intent.getAction()) && intent.getData() != null && !silentMode) {
                            // 下载完成广播
                            DownloadManager dm = DownloadManager.getInstance(context);
                            DownloadState state = dm.getDownloadState(intent.getData());
                            if (state != null) {
                                if (state.getState() == DownloadState.State.DOWNLOADED && !TextUtils.isEmpty(state.getPath()) && new File(
                                        state.getPath()).exists()) {
                                    installApkFile(state.getPath());
                                    unregisterReceivers();
                                }
                            }
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.norveza.controllerpad.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
            filter.addAction("com.norveza.controllerpad.intent.action.DOWNLOAD_COMPLETED");
            // The filter requires this category and a content scheme, so only intents carrying
            // both reach onReceive.
            filter.addCategory(CHECKER_CLASS_NAME);
            filter.addDataScheme("content");
            // Registered with LocalBroadcastManager, so only broadcasts sent through it inside
            // this process are delivered.
            LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(downloadReceiver, filter);
        }

        // for receive download progress
        if (downloadListener == null) {
            downloadListener = new DownloadListener() {

                @Override
                public void onProgress(DownloadInfo state) {
                    int vc = state.getStatus();
                    long downloadId = state.getId();
                    float percent = state.getPercent();

                    // contains and remove box the long ID to Long; with List<Long> this picks
                    // remove(Object), not remove(int index).
                    if (pendingDownloadIds.contains(downloadId)) {
                        if (vc == 490) {
                            // 此状态不处理
                            return;
                        }

                        DownloadState.State downloadState = DownloadState.fromStatus(vc);
                        if (downloadState == DownloadState.State.DOWNLOADED) {
                            pendingDownloadIds.remove(downloadId);
                        }

                        // A download that reports progress while its target file no longer exists
                        // is removed and, when not silent, shown as failed; -1 is the failure
                        // marker that updateDownloadNotification checks.
                        if (downloadState == DownloadState.State.DOWNLOADING
                                && percent > 0 && !new File(AppPaths.DOWNLOAD_DIR, getFileName()).exists()) {

                            DownloadManager downloadmanager = DownloadManager.getInstance(AppContext.getContext());
                            downloadmanager.remove(ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, downloadId));

                            if (!silentMode) {
                                updateDownloadNotification(DownloadState.State.DOWNLOAD_FAILED, downloadId, -1);
                            }
                        } else {
                            if (!silentMode) {
                                updateDownloadNotification(downloadState, downloadId, percent);
                            }
                        }
                    }
                }
            };
            DownloadManager.getInstance(AppContext.getContext()).registerListener(downloadListener);
        }
    }

    /**
     * percent is a fraction from 0 to 1, or -1 to mean failure. DOWNLOADED cancels the
     * notification; any other state builds one, and every state except DOWNLOADING is shown as
     * paused unless the download failed.
     */
    private void updateDownloadNotification(DownloadState.State state, long id, float percent) {
        Context context = AppContext.getContext();

        boolean isDownloadFailed = percent == -1;
        if (state == DownloadState.State.DOWNLOADED) {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notificationIdFor(id));
        } else {
            // 非下载中状态，从库中读取进度
            if (state != DownloadState.State.DOWNLOADING && !isDownloadFailed) {
                DownloadManager dm = DownloadManager.getInstance(context);
                DownloadState dState = dm.getDownloadState(
                        ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, id));
                if (dState != null) {
                    // Stored progress is divided by 100 to fit the fraction, e.g. a stored 50
                    // becomes 0.5 and is shown below as 50%.
                    percent = dState.getProgress() / 100f;
                }
            }
            DownloadNotificationBuilder notificationBuilder =
                    DownloadNotificationBuilder.create(context);
            boolean paused =
                    !isDownloadFailed && state != DownloadState.State.DOWNLOADING;
            int iconResource;
            String tickerText = getFileName();
            if (isDownloadFailed || paused) {
                iconResource = android.R.drawable.stat_sys_warning;
                tickerText = context.getString(isDownloadFailed ? R.string.download_failed
                        : R.string.download_paused, tickerText);
            } else {
                iconResource = android.R.drawable.stat_sys_download;
            }
            notificationBuilder.setSmallIcon(iconResource);
            notificationBuilder.setOngoing(false);
            notificationBuilder.setContentTitle(tickerText);
            // Failed notifications get neither a progress bar nor percentage text.
            if (!isDownloadFailed) {
                int progress = (int) (percent * 100);
                notificationBuilder.setProgress(100, progress, false);
                notificationBuilder.setContentText(progress + "%");
            }
            notificationBuilder.setTicker(getFileName() + " " + context.getResources().getString(
                    R.string.download_begin));
            notificationBuilder.setOngoing(false);
            Intent intent = new Intent("com.norveza.controllerpad.intent.action.DOWNLOAD_LIST");
            // Tapping the notification broadcasts DOWNLOAD_LIST to DownloadReceiver with this
            // download's content URI.
            intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
            intent.setData(ContentUris
                    .withAppendedId(Downloads.Table.CONTENT_URI, id));
            intent.putExtra("multiple", false);
            notificationBuilder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0));

            final Notification n = notificationBuilder.build();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationIdFor(id), n);
        }
    }

    /**
     * Called after an install is launched from a completion broadcast; nulling the fields lets
     * registerReceivers register again later.
     */
    private void unregisterReceivers() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

        if (downloadListener != null) {
            DownloadManager.getInstance(AppContext.getContext()).unregisterListener(downloadListener);
            downloadListener = null;
        }
    }

    private void deleteApkFile(String fileName) {
        File file = new File(AppPaths.DOWNLOAD_DIR + fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Stored in the "app_download" preference group keyed by URL; loadDownloadUri returns null
     * when nothing was stored under that URL.
     */
    private void recordDownloadUrl(String url, String uri) {
        PreferenceHelper.putString("app_download", url, uri);
    }

    private Uri loadDownloadUri(String url) {
        String uri = PreferenceHelper.getString("app_download", url, "");
        return (!TextUtils.isEmpty(uri)) ? DownloadRequest.parseUri(uri) : null;
    }

    /**
     * Same name for every version and URL, built from the app_name string resource.
     */
    private String getFileName() {
        return AppContext.getContext().getString(R.string.app_name) + ".apk";
    }

    /**
     * Missing or non-numeric ver and popVer become 0, because optString yields an empty string
     * that parseInt rejects, and a version of 0 is never newer than the installed one. Missing
     * text fields stay empty strings, and force is true only when its integer value is exactly 1
     * (a missing value gives 0).
     */
    public static UpdateInfo parseUpdateInfo(JSONObject jsonObj) throws JSONException {
        int version = 0;
        try {
            version = Integer.parseInt(jsonObj.optString("ver"));
        } catch (NumberFormatException e) {
        }
        String introduction = jsonObj.optString("intro");
        String url = jsonObj.optString("url");
        String md5 = jsonObj.optString("md5");

        int popVersion = 0;
        try {
            popVersion = Integer.parseInt(jsonObj.optString("popVer"));
        } catch (NumberFormatException e) {
        }
        String popIntroduction = jsonObj.optString("popIntro");
        String popUrl = jsonObj.optString("popUrl");
        String popMd5 = jsonObj.optString("popMd5");
        boolean forceUpdate = jsonObj.optInt("force") == 1;

        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.setVersion(version);
        updateInfo.setIntro(introduction);
        updateInfo.setUrl(url);
        updateInfo.setMd5(md5);
        updateInfo.setPopIntro(popIntroduction);
        updateInfo.setPopMd5(popMd5);
        updateInfo.setPopUrl(popUrl);
        updateInfo.setPopVersion(popVersion);
        updateInfo.setForceUpdate(forceUpdate);
        return updateInfo;
    }

    private void installApkFile(String filePath) {
        AppUtils.install(AppContext.getContext(), filePath);
    }

    /**
     * Keeps IDs unique, so a download that is resumed or found running again is not tracked twice.
     */
    private void addPendingDownload(long id) {
        if (!pendingDownloadIds.contains(id)) {
            pendingDownloadIds.add(id);
        }
    }

}
