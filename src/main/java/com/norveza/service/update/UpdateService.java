/*
 * Runs as a started service that downloads one APK over HTTP, shows its progress in a custom
 * notification and opens the system package installer once the file is complete. startDownload
 * passes the URL in an intent extra. onStartCommand refuses a start while a download runs or when
 * offline, then builds the notification with ID 1001 and a handler on the main looper.
 * downloadUpdate streams the response into a file on a new thread. That worker never touches
 * views; it posts message codes to UpdateHandler (3 progress, 2 finished with the file, 4
 * failure), which edits the notification, installs and stops the service.
 */
package com.norveza.service.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norveza.activity.MainActivity;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.http.ResponseCallback;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.android.utils.RemoteViewUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ClassName: UpdateService. <br/>
 * Function: 后台更新下载 <br/>
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";
    /**
     * Intent extra key carrying the download URL from startDownload to onStartCommand.
     */
    private static final String DOWNLOAD_URL_EXTRA = "downLoadUrl";

    private Notification notification;// 任务栏通知
    private NotificationManager notificationManager;
    private UpdateHandler updateHandler;// 接收下载进度用于更新进度条线程通信
    private RemoteViews remoteViews;// 渲染通知栏更新界面

    /**
     * Set on the HTTP callback thread and read after send returns to pick between install,
     * deletion and a log line; null when the request failed or never reached file creation.
     */
    private File downloadFile = null;// 更新下载的文件
    /**
     * Checked on every pass of the copy loop; when true the copy stops and the partial file is
     * deleted afterwards.
     */
    private boolean downloadCancelled = false;// 取消任务标志位
    /**
     * Last whole percentage posted; the worker raises it, and the handler shows it and resets it
     * to 0 once the download finishes.
     */
    private int progress = 0;
    private final int mainFlag = 1;

    /**
     * True from the start of the worker thread until its finally block; onStartCommand rejects new
     * requests while it is set.
     */
    private boolean downloading = false;

    /**
     * An empty URL is only logged, and the service is not started.
     */
    public static void startDownload(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(context, UpdateService.class);
            i.putExtra(DOWNLOAD_URL_EXTRA, url);
            context.startService(i);
        } else {
            LogUtils.e(TAG, "url is null :" + url);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents carrying a non-empty URL start work; a null intent or a missing URL is only
        // logged.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(DOWNLOAD_URL_EXTRA))) {
            // A second request while a download runs only shows a toast, so one service never
            // copies twice into the same file at once.
            if (downloading) {
                ToastUtils.showToast("正在下载更新，马上就好...");
                return super.onStartCommand(intent, flags, startId);
            }

            // 网络
            if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getContext())) {
                ToastUtils.showToast(getString(R.string.net_error_text));
                return super.onStartCommand(intent, flags, startId);
            }

            final String downloadUrl = intent.getStringExtra(DOWNLOAD_URL_EXTRA);

            LogUtils.i(TAG, "onStartCommand service start succes，ready to download...");
            // 初始化通知栏
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.drawable.notification_small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                    .setTicker("" + getString(R.string.app_name) + "更新")
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_LIGHTS);
            if (DeviceUtils.isTablet()) {
                builder.setPriority(Notification.PRIORITY_MAX);
            }

            // 设置通知显示view
            remoteViews = new RemoteViews(getPackageName(), R.layout.layout_service_update);
            RemoteViewUtils.bindText(this, remoteViews, R.id.update_id_text);
            RemoteViewUtils.bindText(this, remoteViews, R.id.update_id_tvProcess);
            builder.setContent(remoteViews);

            // 当着任务栏点击图标默认指向界面
            Intent notifyIntent = new Intent(this, MainActivity.class);
            notifyIntent.putExtra("com.norveza.intent.extra.TAB_NAME", "tag_bookshelf");
            // Tapping the notification opens MainActivity with the bookshelf tab extra.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
            builder.setContentIntent(pIntent);
            notification = builder.build();

            // 1001 is the only notification ID used here; the handler updates or cancels the same
            // entry.
            notificationManager.notify(1001, notification);

            // onStartCommand runs on the main thread, so this handler delivers the worker's
            // messages on the main looper, where notification updates and the install happen.
            updateHandler = new UpdateHandler(Looper.myLooper(), this);

            // 首先设置默认进度为0
            Message msgCancel = updateHandler.obtainMessage(3, 0);
            updateHandler.sendMessage(msgCancel);
            if (TextUtils.isEmpty(downloadUrl)) {
                return super.onStartCommand(intent, flags, startId);
            }
            downloadUpdate(downloadUrl);
        } else {
            LogUtils.i(TAG, "onStartCommand() intent :"
                    + (intent == null ? "null" : "url is null"));
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * downloadUpdate:(下载文件). <br/>
     */
    private void downloadUpdate(final String url) {
        // Runs the request off the main thread; an exception from the request or the copy ends in
        // a code 4 failure message, and downloading is cleared in finally.
        new Thread() {
            @Override
            public void run() {
                try {
                    LogUtils.i(TAG, "start download file：" + "url=" + url);
                    downloading = true;
                    RequestParams requestParams = new RequestParams(false);
                    requestParams.setNeedCache(false);
                    HttpClient.getInstance().send(new String[]{url}, requestParams, new ResponseCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            downloadFile = null;
                            Message msgFail = updateHandler.obtainMessage(4, "下载更新文件失败");
                            updateHandler.sendMessage(msgFail);
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // contentLength is -1 when the server sends no length; the progress
                            // ratio is then negative and no progress messages are posted, though
                            // the file is still written.
                            long fileSize = response.body().contentLength();
                            InputStream inputStream = response.body().byteStream();
                            if (inputStream != null) {
                                File downloadDir = new File(AppPaths.DOWNLOAD_DIR);
                                // mkdir creates only the last directory level, so a missing parent
                                // makes it fail, and that failure is only logged.
                                if (!downloadDir.exists() && !downloadDir.isDirectory()) {
                                    // 目录不存在，则创建目录
                                    if (!downloadDir.mkdir()) {
                                        LogUtils.d(CommonUtils.formatTag(TAG), "创建目录失败");
                                    }
                                }

                                // The file name is the URL text after its last slash, e.g. a URL
                                // ending in /pkg/app.apk gives app.apk; with no slash, lastIndexOf
                                // returns -1 and the whole URL becomes the name.
                                downloadFile = new File(AppPaths.DOWNLOAD_DIR
                                        + url.substring(url.lastIndexOf("/") + 1));
                                // An existing file with that name is replaced, not resumed.
                                if (downloadFile.exists()) {
                                    FileUtils.deleteFile(downloadFile);
                                }
                                if (downloadFile.createNewFile()) {
                                    LogUtils.d(CommonUtils.formatTag(TAG), "创建文件成功");
                                } else {
                                    LogUtils.d(CommonUtils.formatTag(TAG), "创建文件失败");
                                }

                                BufferedInputStream bis = new BufferedInputStream(inputStream);
                                FileOutputStream fos = null;
                                BufferedOutputStream out = null;
                                try {
                                    fos = new FileOutputStream(downloadFile);
                                    out = new BufferedOutputStream(fos);

                                    long downloadSize = 0;
                                    byte[] bytes = new byte[1024];
                                    int len = 0;
                                    // The cancel flag is checked after each read, so after a
                                    // cancel only the chunk just read is dropped.
                                    while (-1 != (len = bis.read(bytes)) && (!downloadCancelled)) {
                                        out.write(bytes, 0, len);
                                        downloadSize += len;
                                        // Percent is computed in double and truncated, e.g. 30,720
                                        // of 2,000,000 bytes gives 1.536, so 1. A message is
                                        // posted only when the value has grown by at least one
                                        // point, so a known length yields at most 100 progress
                                        // messages.
                                        int tmpProgress = (int) (((double) downloadSize / (double) fileSize) * 100);
                                        if ((tmpProgress - progress) >= 1) {
                                            progress = tmpProgress;
                                            Message msg = updateHandler.obtainMessage(3, progress);
                                            updateHandler.sendMessage(msg);
                                        }
                                    }
                                    out.flush();
                                    fos.flush();
                                } finally {
                                    // Closing out also closes fos beneath it, so fos is closed
                                    // directly only when out was never created; the nested finally
                                    // still closes the file if closing the input throws.
                                    try {
                                        inputStream.close();
                                        bis.close();
                                    } finally {
                                        if (out != null) {
                                            out.close();
                                        } else if (fos != null) {
                                            fos.close();
                                        }
                                    }
                                }
                            }
                        }
                    });

                    // After send returns: a null file is only logged, a completed one is posted as
                    // code 2 for installation, and a cancelled one is deleted.
                    if (downloadFile == null) {
                        LogUtils.d(CommonUtils.formatTag(TAG), "下载未完成");
                    } else if (!downloadCancelled) {
                        Message msgFinish = updateHandler.obtainMessage(2, downloadFile);
                        updateHandler.sendMessage(msgFinish);
                    } else {
                        // 删除临时文件
                        if (downloadFile.delete()) {
                            LogUtils.d(CommonUtils.formatTag(TAG), "删除文件成功");
                        } else {
                            LogUtils.d(CommonUtils.formatTag(TAG), "删除文件失败");
                        }
                    }
                } catch (Exception e) {
                    Message msgFail = updateHandler.obtainMessage(4, "下载更新文件失败");
                    updateHandler.sendMessage(msgFail);
                } finally {
                    downloading = false;
                }
            }
        }.start();
    }

    /**
     * A handler deal the message of update.
     */
    class UpdateHandler extends Handler {
        private Context context = null;

        public UpdateHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Codes: 2 finished, 3 progress, 4 failure, 0 shows msg.obj's text as a toast.
                switch (msg.what) {
                    case 2:
                        // Resets progress so a later download in this service starts from 0,
                        // removes the notification, starts the installer and stops the service.
                        progress = 0;
                        notificationManager.cancel(1001);
                        // 开始安装
                        installApk((File) msg.obj, context);
                        stopSelf();
                        break;
                    case 3:
                        // Rebuilds the notification from the shared RemoteViews and posts it again
                        // under 1001, replacing the previous one in place.
                        remoteViews.setTextViewText(R.id.update_id_tvProcess, "已下载" + progress + "%");
                        remoteViews.setProgressBar(R.id.update_id_pbDownload, 100, progress, false);
                        notification.contentView = remoteViews;
                        notificationManager.notify(1001, notification);
                        break;
                    case 4:
                        ToastUtils.showToast("下载失败");
                        notificationManager.cancel(1001);
                        break;
                    case 0:
                        // msg.obj must be non-null here, since toString() is called on it.
                        ToastUtils.showToast(msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * installApk:(安装下载好的apk). <br/>
     */
    private void installApk(File file, Context context) {
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called with the service's
        // context rather than an activity; the file is passed as a file URI with the APK MIME
        // type.
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }
}
