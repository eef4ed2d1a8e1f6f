/*
 * Runs on an AlarmManager schedule of about one hour and decides whether to start an update check,
 * calling scheduleAlarm on every path through onStart. onStart does no work from 00:00 to 05:59
 * local time, or when shouldCheckPush finds the last recorded check less than an hour old.
 * Otherwise it may upload a log entry and then, for jumpCheck 1, runs UpdateChecker with an
 * UpdateCheckListener. scheduleAlarm and cancelAlarm build the same service PendingIntent with
 * request code 0, so one cancels what the other set. initAndSchedule stores the context in
 * appContext, which onStart passes to UserInfoManager for the user id.
 */
package com.norveza.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import com.norveza.app.NorvezaApplication;
import com.norveza.config.AppConfig;
import com.norveza.common.AppConstants;
import com.norveza.common.PreferenceUtil;
import com.norveza.common.utils.LogUtil;
import com.norveza.controllerpad.R;
import com.norveza.data.bean.PushMessage;
import com.norveza.data.push.PushTimeStore;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.service.update.UpdateChecker;

import java.util.Date;
import java.util.List;

/**定时检查push消息 Service
 * */
public class CheckPushMessageService extends Service {


	/**
	 * Value of the jumpCheck extra that asks for an update check; it is also used when the extra
	 * or the whole intent is missing.
	 */
	public final static int JUMP_CHECK_VALUE = 1;
	public final static String EXTRA_JUMP_CHECK = "jumpCheck";
	/**
	 * Shared by shouldCheckPush as the minimum gap between checks and by scheduleAlarm as the
	 * alarm delay.
	 */
	private static final long INTERVAL_MS = 3600000L; // 一小时
	/**
	 * Must equal the request code 0 used in scheduleAlarm so that cancelAlarm resolves the same
	 * PendingIntent.
	 */
	public final static int REQUEST_CODE = 0;

	/**
	 * Assigned only in initAndSchedule; onStart reads it to look up the user id for the update
	 * check.
	 */
	public static Context appContext;


	SharedPreferences pushPrefs;

	String tag = "CheckPushMessageService";
	private static final String TAG = "CheckPushMessageService";
	public List<PushMessage> pushMessages;



	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	

	@Override
	public void onDestroy() {
		LogUtil.print(tag, "service服务结束");
		super.onDestroy();
	}


	@Override
	public void onStart(Intent intent, int startId) {
		pushPrefs = getSharedPreferences("pushId", Context.MODE_PRIVATE);
		int jumpCheck = JUMP_CHECK_VALUE;
		if (intent != null) {
			jumpCheck = intent.getIntExtra(EXTRA_JUMP_CHECK, JUMP_CHECK_VALUE);//默认是检查
		}
		LogUtil.print(tag, "service start");

		// 晚上定时器不执行的时间为0:00到6:00
		Date d = new Date();
		// getHours uses the local time zone, so 05:59 still skips all work while 06:00 proceeds;
		// the alarm is re-armed before the service stops.
		if (d.getHours() <= 5) {
			LogUtil.print(tag, "service return, for hours="+d.getHours() + " or " + NorvezaApplication.isExiting());
			scheduleAlarm(CheckPushMessageService.this);
			stopSelf();
			return;
		}

		// Example: a last check at 10:00 and a current time of 10:30 give 1,800,000 ms, which is
		// inside the one-hour window, so the service only re-arms and stops.
		boolean isCheck = shouldCheckPush();
		if (!isCheck) {
			scheduleAlarm(CheckPushMessageService.this);
			stopSelf();
			return;
		}
		
		if (AppConfig.shouldUploadLog()) {
			AppConfig.uploadLog(this, 
					AppConstants.LOG_ACTION, "141030", "20","3",0L, UserInfoManager.getInstance(
							this).getUserId(), UserInfoManager
							.getInstance(this).getSession());
		}
		
		// Only the value 1 starts the update check; any other value re-arms the alarm and stops
		// the service.
		if (jumpCheck == 1) {
			LogUtil.print(tag, "软件未开启，开始检查更新...");
			UpdateCheckListener checkUpdateListener = new UpdateCheckListener(this);
			UpdateChecker.checkUpdate(getApplication(), UserInfoManager.getInstance(appContext).getUserId(), checkUpdateListener);
			scheduleAlarm(CheckPushMessageService.this);
		} else {
			scheduleAlarm(CheckPushMessageService.this);
			LogUtil.print(tag, "软件已经开启，不检查更新");
			stopSelf();
		}

		super.onStart(intent, startId);
	}




	/**显示通知栏的内容
	 * @param title
	 * @param message
	 * @param contentIntent
	 * @param id
	 */
	final void showNotification(String title, String message,
			PendingIntent contentIntent, int id) {
		LogUtil.info(TAG, "显示通知栏的内容");
		// flags and defaults are assigned after build, so the notification dismisses itself when
		// tapped and plays the default sound; reusing an id replaces the earlier notification with
		// that id.
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon)
				.setContentTitle(title).setContentText(message).setContentIntent(contentIntent)
				.setWhen(System.currentTimeMillis()).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		NotificationManager notificationManager = (NotificationManager) 
				getSystemService(NOTIFICATION_SERVICE); 
		notificationManager.notify(id, notification);
	}
	
	
	
	
	/**
	 * 何时检查push消息
	 */
	public static boolean shouldCheckPush() {
		long lastTime = PushTimeStore.getInstance().getLastCheckTime();
		long curTime = System.currentTimeMillis();
		long intervalTime = curTime - lastTime;

		// A gap from 0 up to exactly one hour means not due; a negative gap, as when the stored
		// time lies ahead of the clock, counts as due.
		if (intervalTime >= 0L && intervalTime <= INTERVAL_MS) {
			LogUtil.print(TAG, "不需要检查 push消息。 lastTime="+lastTime + " curTime="+curTime + " intervalTime="+intervalTime/1000 + "秒");
			return false;
		}
		LogUtil.print(TAG, "需要检查 push消息。 lastTime="+lastTime + " curTime="+curTime + " intervalTime="+intervalTime/1000 + "秒");
		return true;
	}



	/**
	 * 初始化并执行
	 * @param context
	 * @return
	 */
	public static boolean initAndSchedule(Context context) {
		// Keeps the caller's context for later onStart calls, then arms the first alarm.
		appContext = context;
		return scheduleAlarm(context);
	}



	/** 取消消息推送功能
	 * @return boolean
	 */
	public static boolean cancelAlarm(Context context) {
		Intent intent = new Intent(context, CheckPushMessageService.class);
		PendingIntent sender = PendingIntent.getService(context,
				REQUEST_CODE, intent, 0);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		boolean result = false;

		try {
			// The alarm service matches the PendingIntent by component and request code, so this
			// removes the alarm set by scheduleAlarm; result only reports whether the call threw.
			alarm.cancel(sender);
			result = true;
			LogUtil.debug(TAG, "取消消息推送功能成功");
		} catch (Exception e) {
			result = false;
			LogUtil.debug(TAG, "取消消息推送功能失败");
		}

		return result;
	}



	// 取消通知栏的通知
	public static final void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes only a notification whose id is R.drawable.icon, for example one that
		// showNotification posted with that id.
		nm.cancel(R.drawable.icon);
	}


	/** reset service
	 * 重新设置定时器
	 * @param context
	 * @return
	 */
	private static boolean scheduleAlarm(Context context) {
		LogUtil.info(TAG, "reset alarm service");
		Intent i = new Intent(context, CheckPushMessageService.class);
		PendingIntent sender = PendingIntent.getService(context, 0, i, 0);

		AlarmManager am;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 首先取消之前的闹钟，然后重新 set.
		try {
			// Cancelling first leaves at most one pending alarm; because it runs before the
			// preference check, turning auto-check off ends the cycle at the next start.
			am.cancel(sender);
		} catch (Exception e) {
			LogUtil.debug(TAG, "取消旧闹钟失败");
		}

		if (!PreferenceUtil.isAutoCheckEnabled(context)) {
			return false;
		}

		// 大约 1 小时后再次启动.
		long curTime = SystemClock.elapsedRealtime();
		long nextTime = curTime + INTERVAL_MS;
		am.set(AlarmManager.ELAPSED_REALTIME, nextTime, sender);
		LogUtil.info(TAG, "reset service success 当前时间 " + curTime
				+ " 下次启动时间" + nextTime + " 大约 " + INTERVAL_MS / 1000
				+ " 秒之后启动");
		return true;
	}
}
