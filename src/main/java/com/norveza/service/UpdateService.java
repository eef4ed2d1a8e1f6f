/*
 * Downloads an update APK from a URL passed in the start intent and shows its progress in a custom
 * notification with id 1001. startDownload puts a non-empty URL into the downLoadUrl extra.
 * onStartCommand shows a toast instead of starting when isDownloading is set or the network is
 * unavailable. Otherwise it posts the notification, creates UpdateHandler on the current looper
 * and hands the URL to DownloadThread. UpdateHandler acts on message codes: 0 shows a toast of
 * msg.obj, 2 installs the file in msg.obj and stops the service, 3 redraws progress and 4 reports
 * failure.
 */
package com.norveza.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.norveza.activity.MainActivity;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.common.utils.ToastUtil;
import com.norveza.controllerpad.R;

import java.io.File;

/**下载更新软件 service
 * */
public class UpdateService extends Service {
	private static final String EXTRA_DOWNLOAD_URL = "downLoadUrl";
	private static final String TAG = "UpdateService";
	/**
	 * Every notify and cancel call adds 1000, so the id the system actually sees is 1001.
	 */
	private final int notificationId = 1;

	private RemoteViews remoteViews;
	private Notification notification;
	private NotificationManager notificationManager;
	UpdateHandler handler;
	File downloadedFile = null;
	boolean downloadFinished = false;
	boolean isDownloading = false;
	/**
	 * Read by message 3 as a percentage, with the progress bar's maximum fixed at 100; case 2
	 * resets it to 0.
	 */
	int progress = 0; // 进度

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
		// An intent with no URL, including a null intent, only produces a log line.
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_DOWNLOAD_URL))) {
			if (isDownloading) {
				ToastUtil.show("正在下载更新，马上就好...");
				return super.onStartCommand(intent, flags, startId);
			}
			if (!SignUtil.isNetworkAvailable(NorvezaApplication.getAppContext())) {
				ToastUtil.show(getString(R.string.net_error_text));
				return super.onStartCommand(intent, flags, startId);
			}
			
			String downLoadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
			LogUtil.info(TAG, "onStartCommand service start succes，ready to download...");
			
			// The manager, notification and remote views are kept in fields so that UpdateHandler
			// can redraw the same notification later.
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
			
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download; 
			notification.tickerText = getString(R.string.app_name) + "更新";
			notification.when = System.currentTimeMillis(); //显示通知时间 
			notification.defaults = Notification.DEFAULT_LIGHTS; //默认指示灯
			remoteViews = new RemoteViews(getPackageName(), R.layout.layout_service_update);
			notification.contentView = remoteViews;
			
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, MainActivity.class), 0);
			// Tapping the notification opens MainActivity through contentIntent.
			notification.setLatestEventInfo(this, "", "", contentIntent);
			notificationManager.notify(notificationId+1000, notification);
			
			// onStartCommand runs on the main thread, so myLooper is the main looper and handler
			// callbacks update the notification there.
			handler = new UpdateHandler(Looper.myLooper(), this);
			// obtainMessage(3, 0) sets what to 3 and obj to 0; case 3 ignores obj and draws the
			// current progress field, which is 0% here.
			Message msg = handler.obtainMessage(3,0);
			handler.sendMessage(msg); //更新下载进度
			
			if (!TextUtils.isEmpty(downLoadUrl))
				downloadApk(downLoadUrl);
		} else {
			LogUtil.info(TAG, "onStartCommand() intent :"
			+ (intent == null ? "null" : "url is null"));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	class UpdateHandler extends Handler {
		private Context context;

		public UpdateHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
					.show();
					break;
				case 2: // downlaod finish installApk
					// Resets progress and removes the progress notification, then launches the
					// installer with the file from msg.obj before stopping the service.
					progress = 0;
					notificationManager.cancel(notificationId+1000);
					installApk((File) msg.obj, context);
					//执行自动安装方法
					stopSelf();
					break;
				case 4: //downlaod failure
					ToastUtil.show("下载失败");
					notificationManager.cancel(notificationId+1000);
					break;
				case 3: //更新下载进度
					// Example: a progress of 42 shows the text "已下载42%" and fills 42 of 100 on the
					// bar; notifying again with the same id updates it in place.
					remoteViews.setTextViewText(R.id.update_id_tvProcess, "已下载" + progress+ "%");
					remoteViews.setProgressBar(R.id.update_id_pbDownload, 100, progress, false);
					notification.contentView = remoteViews;
					notificationManager.notify(notificationId+1000, notification);
					break;
				}
			}
		}

	}

	/**
	 * 安装下载好的apk.
	 * 
	 * @param apkfile
	 * @param context
	 */
	private void installApk(File apkfile, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the context passed in is the service, not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.setAction(Intent.ACTION_VIEW);
		// A file Uri with the APK MIME type lets the system package installer handle the intent.
		intent.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 下载apk.
	 * 
	 * @param downLoadUrl
	 */
	private void downloadApk(String downLoadUrl) {
		// The transfer runs on its own thread, and that thread receives this service instance.
		new DownloadThread(this, downLoadUrl).start();
	}

	/**
	 * An empty or null URL is logged and no service is started.
	 */
	public static void startDownload(Context context, String dwonLoadUrl) {
		if (!TextUtils.isEmpty(dwonLoadUrl)) {
			Intent intent = new Intent(context, UpdateService.class);
			intent.putExtra(EXTRA_DOWNLOAD_URL, dwonLoadUrl);
			context.startService(intent);
		} else {
			LogUtil.print(TAG, "url is null :" + dwonLoadUrl);
		}

	}




}
