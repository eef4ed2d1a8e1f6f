/*
 * Sets up the push SDKs and manages the device's binding to them. register runs the whole startup
 * sequence: it injects PushCallbackImpl into PushCallbackHolder, configures ACCS, registers with
 * Agoo, registers the vendor channels and then binds Agoo through openPush. User binding, Agoo
 * unbinding and vendor unregistration are separate calls. The foreground hook and the local-push
 * timer methods manage scheduled local notifications under one tag.
 */
package com.norveza.service.push;

import android.content.Context;

import com.aliwx.android.timetrack.TimeTrackUtils;
import com.norveza.android.app.AppContext;
import com.norveza.base.common.CommonParams;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.service.push.localpush.LocalPushManager;
import com.norveza.service.push.localpush.timer.LocalPushTimer;
import com.ta.utdid2.device.UTUtdid;
import com.taobao.accs.ACCSManager;
import com.taobao.accs.client.AccsConfig;
import com.taobao.accs.utl.ALog;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;

/**
 * 推送服务 Agent 类，主要功能为 Push SDK 的初始化、设备注册、绑定以及相关的开关。
 */
public final class PushAgent2 {

    private static final String TAG = "PushAgent";
    private static final String localPushTag = "local_push";
    private static final boolean DEBUG = PushConfig.DEBUG;
    private static IRegister registerCallback = new PushRegisterCallback();

    /**
     * Push  SDK 初始化
     */
    public static void register(Context context) {
        // Everything sits under one catch of Throwable, so any failure, including a missing SDK
        // class, is logged at info level and never reaches the caller; the steps after the failing
        // one are skipped and the END timing mark is not recorded.
        try {
            Context appContext = context.getApplicationContext();

            TimeTrackUtils.record("PushAgent.register.BEGIN");
            // Must come first: registerSystemPush below asks PushStats.isPushAllowed, which reads
            // through PushCallbackHolder, and before injection the holder answers with defaults
            // (false flags, limit 0, null user).
            PushCallbackHolder.injectCallback(new PushCallbackImpl());
            ALog.Y(false);
            anet.channel.util.a_2.Y(false);
            AccsConfig.a(AccsConfig.SECURITY_TYPE.SECURITY_OFF);      // 关闭加密
            ACCSManager.P(appContext, 0);
            AccsConfig.mG(false);
            // openPush and closePush read the same place id, so registration and binding use one
            // value.
            String placeId = CommonParams.getPlaceId();
            TaobaoRegister.register(appContext, PushConfig.APPKEY, PushConfig.appSecret, placeId, registerCallback);
            registerSystemPush(appContext);    //  系统级别 Push 初始化 (小米，华为)

            openPush(appContext);

            String deviceId = UTUtdid.instance(appContext).getValue();
            if (DEBUG) {
                LogUtils.debug(TAG, "register: appKey=" + PushConfig.APPKEY + ", secret= ***"
                        + ", placeId= " + placeId + ",deviceId= " + deviceId);
            }
            TimeTrackUtils.record("PushAgent.register.END");
        } catch (Throwable t) {
            LogUtils.info(TAG, "register error: " + t);
        }
    }

    /**
     * SDK 厂商通道 Push 初始化
     */
    public static void registerSystemPush(Context appContext) {
        if (DEBUG) {
            LogUtils.info(TAG, "registerSystemPush()");
        }
        if (!PushStats.isPushAllowed(appContext)) {
            org.android.agoo.xiaomi.c.R(appContext, PushConfig.XIAOMI_APP_ID, PushConfig.XIAOMI_APP_KEY);
        }
        org.android.agoo.huawei.b.aP(appContext);
    }


    /**
     * 反注册 SDK  厂商通道 Push
     */
    public static void unregisterSystemPush(Context appContext) {
        if (DEBUG) {
            LogUtils.info(TAG, "unregisterSystemPush()");
        }
        org.android.agoo.xiaomi.c.jK(appContext);
    }

    public static void bindUser(Context context) {
        bindAccsUser(context);
    }

    /**
     * 绑定 ACCS 设备
     */
    private static void bindAccsUser(Context context) {
        // Null when no callback has been injected; it is passed to ACCS as it is.
        String userId = PushCallbackHolder.getUserId();
        try {
            ACCSManager.o(context, userId, true);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError error) {
            error.printStackTrace();
        }
        if (DEBUG) {
            LogUtils.debug(TAG, "bindUser: userId= " + userId);
        }
    }

    public static void unbindUser(Context context) {
        // Unlike bindUser there is no try/catch here, so an SDK exception reaches the caller.
        ACCSManager.gJ(context);
        if (DEBUG) {
            LogUtils.debug(TAG, "unBindUser");
        }
    }

    /**
     * 绑定 Agoo 推送
     */
    private static void openPush(Context context) {
        String placeId = CommonParams.getPlaceId();
        // The callback only logs in debug builds; a failure is not retried and the error code and
        // description are dropped.
        TaobaoRegister.bindAgoo(context, PushConfig.APPKEY, placeId, new org.android.agoo.a.c() {
            @Override
            public void onSuccess() {
                if (DEBUG) {
                    LogUtils.debug(TAG, "openPush: onSuccess");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorDesc) {
                if (DEBUG) {
                    LogUtils.error(TAG, "openPush: onFailure");
                }
            }
        });
    }

    static void closePush(Context context) {
        String placeId = CommonParams.getPlaceId();
        TaobaoRegister.unBindAgoo(context, PushConfig.APPKEY, placeId, new org.android.agoo.a.c() {
            @Override
            public void onSuccess() {
                if (DEBUG) {
                    LogUtils.debug(TAG, "closePush: onSuccess");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorDesc) {
                if (DEBUG) {
                    LogUtils.error(TAG, "closePush: onFailure");
                }
            }
        });
    }

    /**
     * 应用前后台切换时调用。
     *
     * @param isForeground : true 表示在前台
     */
    public static void onForegroundChanged(Context context, boolean isForeground) {
        if (DEBUG) {
            LogUtils.info(TAG, "PushAgent.onForegroundChanged(), isForeground = "
                    + isForeground + ", record app last launch time, clear the local push if it becomes foreground");
        }
        // Pending local pushes are cleared on both transitions; only becoming foreground also
        // removes an already shown local-push notification.
        LocalPushManager.clearLocalPush();
        if (isForeground) {
            NotificationHelper.cancelNotification(context, PushReceiver.NOTIFICATION_ID_LOCAL_PUSH);
        }
    }

    /**
     * 启动本地推送定时任务
     */
    public static void scheduleLocalPush() {
        // The task fetches the application context when it runs instead of capturing one now.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                LocalPushManager.showLocalPush(AppContext.getContext());
            }
        };
        // cancelLocalPush cancels by the same tag, so both methods must keep using localPushTag to
        // reach this task.
        LocalPushTimer.getInstance().schedule(localPushTag, task);
    }

    /**
     * 取消之前设置的定时任务
     */
    public static void cancelLocalPush() {
        LocalPushTimer.getInstance().cancel(localPushTag);
    }
}
