/*
 * Shows a bottom dialog whose single button offers to download, shows download progress for, or
 * installs the voice plug APK, and mirrors that progress in a system notification with id 102. It
 * owns a VoicePlugController and registers itself as its listener, getting progress through
 * onDownloadUpdate and error refreshes through refreshDownloadState. onSettingsChanged builds the
 * dialog with a four-step task chain that alternates worker and UI threads: check for the
 * downloaded file, show the dialog, fetch the remote size over HTTP, then put that size into the
 * button text. The fields isDownloading, dialogMessage, remoteFileSize and canShowDialog are
 * written by several of those steps and by the controller callbacks.
 */
package com.norveza.y4.voice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;

import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.common.AppUtils;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.common.SettingsManager;
import com.norveza.service.down.DownloadState2;
import com.norveza.y4.R;
import com.norveza.y4.view.ReadViewCallback;

import java.io.IOException;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class VoicePlugInstallView implements ReadViewCallback, PlugInstallListener {
    private final String TAG = "NorvezaVoicePlugInstallView";

    private Context mContext;

    // 下载控制器
    private VoicePlugController downloadController;

    private AlertDialog2 mSqAlertDialog;

    private String downloadUrl;

    /**
     * Read back from the controller in onSettingsChanged and refreshDownloadState, and set to true
     * by every progress update.
     */
    private boolean isDownloading = false;
    private Resources resources;

    // 消息内容
    private String dialogMessage;
    private final String PERCENT_SIGN = "%";
    /**
     * A cached byte count where 0 means unknown. It is fetched only while 0 and reset to 0 when it
     * is under 0.1 MB, so a later call retries.
     */
    private int remoteFileSize = 0;
    /**
     * Becomes false once the size has been written into the button and true again when the dialog
     * is dismissed.
     */
    private boolean canShowDialog = true; // 触发后是否可以弹出安装提示框

    // 下载通知
    protected final int NOTIFICATION_ID = 102;
    /**
     * Action of the implicit intent behind the notification's content PendingIntent.
     */
    private static final String VOICE_ACTION = "com.norveza.voice.action";
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * 构造函数定义，获取上下文和初始化UI.
     * 
     * @param context
     */
    public VoicePlugInstallView(Context context, String downloadUrl) {
        this.mContext = context;
        this.downloadUrl = downloadUrl;
        resources = mContext.getResources();
        // 初始化独立通知
        initNotification();

        downloadController = new VoicePlugController(mContext, downloadUrl);
        // The controller reports to this listener from now on; before this call it has no listener
        // to notify.
        downloadController.setListener(this);
    }

    @Override
    public void onSettingsChanged() {
        // 检查当前的下载状态
        isDownloading = downloadController.isDownloading();
        LogUtils.i(TAG, "【showInstallDialog】isDownloading=" + isDownloading);

        if (isDownloading) {
            dialogMessage = resources.getString(R.string.voice_plug_dialog_downloading);
        } else {
            dialogMessage = resources.getString(R.string.voice_plug_dialog_download);
        }

        // The steps share one TaskData whose results array holds a single Boolean at index 0:
        // whether the APK file already exists.
        new TaskManager(CommonUtils.createTaskName(TAG))
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // 处理与UI无关的事情，判断是否下载好了文件
                        boolean hasDownload = NetworkUtils
                                .isFileExist(AppPaths.APK_PATH + "yuji.apk");
                        taskData.setResults(new Object[] {
                                hasDownload
                        });
                        return taskData;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // Kept final so the button's click handler uses the value found in step
                        // one. isDownloading, by contrast, is a field and is read when the click
                        // happens.
                        final boolean hasDownload = (Boolean) taskData.getResults()[0];
                        if (hasDownload) {
                            // An existing file switches the button to the install text, whatever
                            // the download state.
                            dialogMessage = resources.getString(R.string.voice_plug_dialog_install);
                        }
                        // 一定要在UI线程内初始化，要不然Dialog弹不出来
                        mSqAlertDialog = new AlertDialog2.AlertDialogBuilder(mContext)
                                .setDialogStyle(4)
                                .setTitle(resources.getString(R.string.voice_plug_dialog_title))
                                .setMessage(resources.getString(R.string.voice_plug_dialog_tip))
                                .setTextColor(-1)
                                .setShowCloseButton(false)
                                .setCancelable(false)
                                .setFullWidth(true)
                                .setCanceledOnTouchOutside(true)
                                .setGravity(Gravity.BOTTOM)
                                .setPositiveButton(dialogMessage, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onPositiveClick(hasDownload, isDownloading, downloadController);
                                    }
                                })
                                .setPositiveButtonOnly(true)
                                .setShowCloseButton(false).setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Allows a later onSettingsChanged to write the size into
                                        // the button again.
                                        canShowDialog = true;
                                    }
                                }).show();

                        StatisticsAgent.onEvent("ReadActivity", "v_dpd9");

                        return taskData;
                    }
                })
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // Runs on a worker thread because getRemoteFileSize opens a network
                        // connection.
                        boolean hasDownload = (Boolean) taskData.getResults()[0];
                        if (!hasDownload) {
                            // 获取远程文件大小
                            if (remoteFileSize == 0) {
                                remoteFileSize = getRemoteFileSize();
                            }

                            // For example, 3,670,016 bytes is exactly 3.5 MB, so "3.5M" is
                            // appended to dialogMessage.
                            if (hasSizeAboveZero(remoteFileSize)) {
                                dialogMessage += formatSizeInMB(remoteFileSize);
                            } else {
                                // Covers -1 from a missing length, 0 from a failure, and sizes
                                // under 0.1 MB, all of which would show as zero.
                                remoteFileSize = 0;
                            }
                        }
                        return taskData;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        boolean hasDownload = (Boolean) taskData.getResults()[0];
                        // The size text is applied only when nothing is downloaded or downloading,
                        // a usable size is known, and the dialog has not already received it.
                        if (!hasDownload && !isDownloading && hasSizeAboveZero(remoteFileSize)
                                && canShowDialog && mSqAlertDialog != null) {
                            mSqAlertDialog.setPositiveButtonText(dialogMessage);

                            // Blocks further size updates to the button until the dialog is
                            // dismissed.
                            canShowDialog = false;
                        }
                        return taskData;
                    }
                })
                .execute();
    }

    @Override
    public void onDestroy() {
        // 销毁通知
        cancelNotification(NOTIFICATION_ID);
    }

    @Override
    public void onDownloadUpdate(DownloadState2 downloadState) {
        // downloadState.percent is scaled by 100. For example, 0.3759 gives 37.59, which the
        // button shows after the downloading text as 37.5%.
        final float progressValue = 100 * downloadState.percent;
        isDownloading = true;
        dialogMessage = resources.getString(R.string.voice_plug_dialog_downloading);
        // At zero progress the plain downloading text is shown without a number.
        if (progressValue > 0.0F) {
            dialogMessage += formatOneDecimal(progressValue) + PERCENT_SIGN;
        }

        // 更新通知栏
        updateProgressNotification((int) progressValue);

        // Dialog changes are posted to the UI thread, while the notification update above runs on
        // the caller's thread.
        CommonUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mSqAlertDialog != null) {
                    // At 100 or more, the button gets the install text, the dialog closes and the
                    // progress notification is removed.
                    if (progressValue >= 100) {
                        dialogMessage = resources.getString(R.string.voice_plug_dialog_install);
                        mSqAlertDialog.setPositiveButtonText(dialogMessage);

                        mSqAlertDialog.dismiss();
                        // 去掉通知
                        cancelNotification(NOTIFICATION_ID);
                    } else {
                        mSqAlertDialog.setPositiveButtonText(dialogMessage);
                    }
                }
            }
        });
    }

    /**
     * 点击处理.
     */
    private void onPositiveClick(boolean hasDownload, boolean downloading,
            VoicePlugController downloadController) {
        LogUtils.i(TAG, "【onPositiveClick】hasDownload=" + hasDownload + ",downloading="
                + downloading);

        // Installs from the same fixed path the controller downloads to, then closes the dialog.
        if (hasDownload) {
            AppUtils.installApk(mContext, AppPaths.APK_PATH + "yuji.apk");
            if (mSqAlertDialog != null) {
                mSqAlertDialog.dismiss();
            }
        } else {
            // 没有下载，也没有正在下载
            if (!downloading) {
                startDownloadWithNetworkCheck(downloadController);
            }
        }
    }

    /**
     * 网络判断
     */
    private void startDownloadWithNetworkCheck(final VoicePlugController downloadController) {
        // Without a connection only a toast is shown and no task is queued.
        if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getContext())) {
            ToastUtils.showToast(mContext.getString(com.norveza.controller.main.R.string.net_error_text));

        } else {
            // 非wifi环境
            if (SettingsManager.getInstance().isFlagSet(8)) {
                new AlertDialog2.AlertDialogBuilder(mContext)
                        .setMessage(resources
                                .getString(R.string.voice_plug_dialog_not_wifi_download))
                        .setPositiveButton(resources.getString(R.string.voice_plug_dialog_sure_download),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SettingsManager.getInstance().clearFlag(8);
                                        startDownloadTask(downloadController);
                                        showDownloadNotification();
                                    }
                                })
                        .setNegativeButton(resources.getString(R.string.voice_plug_dialog_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel dismisses the main dialog held in mSqAlertDialog.
                                        mSqAlertDialog.dismiss();
                                    }
                                }).show();

            } else {
                startDownloadTask(downloadController);
                showDownloadNotification();
            }
        }
    }

    /**
     * 下载任务
     */
    private void startDownloadTask(VoicePlugController downloadController) {
        // The button text changes to downloading even when the controller queues nothing because
        // the URL is empty.
        downloadController.startDownload();
        CommonUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mSqAlertDialog != null) {
                    mSqAlertDialog
                            .setPositiveButtonText(resources
                                    .getString(R.string.voice_plug_dialog_downloading));
                }
            }
        });
    }

    /**
     * 获取下载文件大小
     * 
     * @return 文件大小
     */
    private int getRemoteFileSize() {
        // Opens a plain connection and reads the Content-Length. getContentLength gives -1 when
        // the length is missing or too large for an int. A malformed URL or other IOException is
        // logged and 0 is returned.
        int remoteFileSize = 0;
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(downloadUrl);
            if (url != null) {
                httpConnection = (HttpURLConnection) url.openConnection();
            }

            if (httpConnection != null) {
                remoteFileSize = httpConnection.getContentLength();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        } finally {
            if (httpConnection != null) {
                // The connection is released in every case once the header has been read.
                httpConnection.disconnect();
            }
        }

        return remoteFileSize;
    }

    /**
     * 文件大小的字符串格式化为M
     * 
     * @param remoteFileSize
     *            获取下载文件大小
     * @return 文件大小（M)
     */
    private String formatSizeInMB(int remoteFileSize) {
        // Converts bytes to MB by dividing by 1024 twice. For example, 3,670,016 becomes 3.5 and
        // is returned as "3.5M".
        float fRemoteFileSize = (float) remoteFileSize / 1024 / 1024;
        String downloadFileSizeString = formatOneDecimal(fRemoteFileSize);
        return downloadFileSizeString + "M";
    }

    /**
     * 格式化一个小数点
     * 
     * @param f
     *            float小数
     * @return 一位小数
     */
    private String formatOneDecimal(float f) {
        // Keeps at most one decimal and truncates toward negative infinity, dropping a trailing
        // zero: 37.59 becomes "37.5" and 5.0 becomes "5".
        DecimalFormat df = new DecimalFormat("#0.#");
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(f);
    }

    /**
     * 提醒用户有下载文件大于0
     * 
     * @param remoteFileSize
     *            文件大小（byte)
     */
    private boolean hasSizeAboveZero(int remoteFileSize) {
        float fRemoteFileSize = (float) remoteFileSize / 1024 / 1024;
        // True only from 0.1 MB up, matching what formatSizeInMB can show. For example, 104,857
        // bytes gives 0.9999 after scaling, which floors to 0 (false), while 104,858 floors to 1
        // (true); -1 is false.
        if (Math.floor(fRemoteFileSize * 10) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化外部下载通知
     */
    private void initNotification() {
        mNotificationManager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
        // The content intent is built once here with flags 0 and reused by every later notify.
        mBuilder.setContentIntent(createContentIntent(0))
                .setOngoing(false)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                        com.norveza.controller.main.R.drawable.icon_push))
                .setSmallIcon(com.norveza.controller.main.R.drawable.notification_small_icon);

        // Default priority is set on API 16 and above, then raised to max when DeviceUtils asks
        // for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        if (DeviceUtils.shouldUseMaxPriority()) {
            mBuilder.setPriority(Notification.PRIORITY_MAX);
        }
    }

    public void showDownloadNotification() {

        String content = mContext.getString(R.string.voice_wait_download_plug);
        mBuilder.setContentTitle(content).setTicker(
                mContext.getString(R.string.voice_start_download_plug));

        // Starts a determinate bar at 0 of 100 before any progress arrives.
        mBuilder.setProgress(100, 0, false);

        try {
            // Any exception from posting the notification is printed and not rethrown.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新通知栏进度
     */
    public void updateProgressNotification(int progress) {
        mBuilder.setContentTitle(mContext
                .getString(com.norveza.y4.R.string.voice_plug_dialog_downloading));
        // The format string receives the integer progress and PERCENT_SIGN as its two arguments.
        mBuilder.setContentText(
                mContext.getString(com.norveza.y4.R.string.voice_download_plug_progress, progress,
                        PERCENT_SIGN));

        mBuilder.setProgress(100, progress, false);
        try {
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建外部下载通知内容页面
     * 
     */
    private PendingIntent createContentIntent(int flags) {
        Intent intent = new Intent();
        intent.setAction(VOICE_ACTION);

        // An implicit intent carrying only VOICE_ACTION, wrapped with request code 1.
        return PendingIntent.getActivity(mContext, 1, intent, flags);
    }

    /**
     * 取消通知
     * 
     */
    public void cancelNotification(int id) {
        mNotificationManager.cancel(id);
    }

    @Override
    public void refreshDownloadState() {
        // Called by the controller on state 2. The button goes back to the plain download text
        // without the size, even though remoteFileSize stays cached.
        isDownloading = downloadController.isDownloading();
        LogUtils.i(TAG, "【notifyUpdateView】isDownloading=" + isDownloading);

        if (mSqAlertDialog != null) {
            dialogMessage = resources.getString(R.string.voice_plug_dialog_download);
            mSqAlertDialog.setPositiveButtonText(dialogMessage);
        }
    }
}
