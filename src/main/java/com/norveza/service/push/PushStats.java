/*
 * Holds the daily anti-spam counter, the statistics reports sent under the "wa_push_message"
 * category, the supported-type check and notification display. canShowNotificationToday and
 * recordNotificationShown share the date and count kept by OpPushConfig. showNotification records
 * the shown notification and reports it through the runnable it hands to NotificationHelper. Most
 * reports carry the push type, and they carry qt and rid only when both are non-empty.
 */
package com.norveza.service.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.norveza.android.utils.DateFormatUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.service.push.localpush.LocalPushManager;

import java.util.Map;
import java.util.Random;

/**
 * 推送统计代码
 */
public class PushStats {

    private static final String TAG = PushConfig.TAG;
    private static final boolean DEBUG = PushConfig.DEBUG;

    static int randomInt() {
        // A new generator is seeded from nanoTime on every call.
        Random random = new Random(System.nanoTime());
        return random.nextInt();
    }

    /**
     * 根据当天已展示次数和每日上限，判断今天是否还能展示通知栏通知
     *
     * @return 可以展示时返回 true
     */
    @SuppressLint("SimpleDateFormat")
    static boolean canShowNotificationToday() {
        String lastDate = OpPushConfig.getOpPushDate();
        // Today's date is compared as a FORMAT_5 string with the stored one, and
        // recordNotificationShown writes it in the same format, so the two must stay in step.
        String todayDate = DateFormatUtils.formatNow(DateFormatUtils.DateFormatType.FORMAT_5);
        int limit = OpPushConfig.getDailyPushLimit();
        int times = OpPushConfig.getOpPushShowedTimes();
        if (DEBUG) {
            StringBuilder builder = new StringBuilder();
            builder.append("    TaobaoPushUtils");
            builder.append(" lastDate = ");
            builder.append(lastDate);
            builder.append(", times = ");
            builder.append(times);
            builder.append(", date = ");
            builder.append(todayDate);
            builder.append(", limit = ");
            builder.append(limit);
            LogUtils.info(TAG, builder.toString());
        }

        boolean canShow = true;
        // If the stored date is not today, the count is reset to 0 for today and true is returned
        // without checking the limit. On the same day the result is times < limit: with limit 3,
        // counts 0 to 2 give true and 3 gives false. With no callback the limit is 0, so same-day
        // checks return false.
        if (!todayDate.equals(lastDate)) {
            // 因为是每天允许展示的，隔天应重置一下times
            OpPushConfig.saveOpPushState(todayDate, 0);
        } else {
            // 在今天，若已达到阈值，则不再展示
            canShow = (times < limit);
        }
        if (DEBUG) {
            LogUtils.info(TAG, "    TaobaoPushUtils "
                    + " [防骚扰]可否通知栏提示：" + canShow
                    + ", limit = " + limit
                    + ", today has been shown times = " + times);
        }
        return canShow;
    }

    /**
     * 记录当天通知展示次数
     */
    static void recordNotificationShown() {
        String todayDate = DateFormatUtils.formatNow(DateFormatUtils.DateFormatType.FORMAT_5);
        // The stored count is incremented without checking its date, so canShowNotificationToday
        // must have run earlier today to reset a previous day's count.
        int times = OpPushConfig.getOpPushShowedTimes();
        times += 1;
        OpPushConfig.saveOpPushState(todayDate, times);

        if (DEBUG) {
            LogUtils.debug(TAG, "    TaobaoPushUtils [防骚扰]当天已显示通知次数：" + times);
        }
    }

    /**
     * 上报 p_c_m6 统计
     */
    static void reportPushReceived(AgooPushInfo info) {
        if (info != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("type", String.valueOf(info.getType()));
            StatisticsAgent.onEvent("wa_push_message", "p_c_m6", map);
        }
    }

    /**
     * 上报 p_r_m1 统计
     */
    static void reportPushArrived(AgooPushInfo info) {
        if (info != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("type", String.valueOf(info.getType()));
            // qt and rid are added only together, when both are non-empty.
            if (!TextUtils.isEmpty(info.getQt()) && !TextUtils.isEmpty(info.getRid())) {
                map.put("qt", info.getQt());
                map.put("rid", info.getRid());
            }
            StatisticsAgent.onEvent("wa_push_message", "p_r_m1", map);
        }

    }

    /**
     * 上报 p_c_m8 统计（带图片 URL）
     */
    static void reportPushImage(AgooPushInfo info) {
        if (info != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("type", String.valueOf(info.getType()));
            if (!TextUtils.isEmpty(info.getQt()) && !TextUtils.isEmpty(info.getRid())) {
                map.put("qt", info.getQt());
                map.put("rid", info.getRid());
                // The image URL is added only together with qt and rid, so without them p_c_m8
                // carries just the type.
                map.put("image", info.getImageUrl()); // 此处上传的是图片的URL
            }

            StatisticsAgent.onEvent("wa_push_message", "p_c_m8", map);
        }
    }

    /**
     * 本地推送上报 p_l_r_m2，其他上报 p_r_m2；有大图时再上报 p_c_m7
     */
    private static void reportPushClicked(AgooPushInfo info) {
        if (info != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("type", String.valueOf(info.getType()));
            if (!TextUtils.isEmpty(info.getQt()) && !TextUtils.isEmpty(info.getRid())) {
                map.put("qt", info.getQt());
                map.put("rid", info.getRid());
            }
            // Local pushes report p_l_r_m2 and every other type reports p_r_m2, with the same
            // fields.
            if (info.getType() == PushType.TYPE_LOCAL_PUSH) {
                StatisticsAgent.onEvent("wa_push_message", "p_l_r_m2", map);
            } else {
                StatisticsAgent.onEvent("wa_push_message", "p_r_m2", map);
            }

            // Needs both a non-empty image URL and hasBigPicture; p_c_m7 then carries the click
            // fields plus image and imgtype.
            if (!TextUtils.isEmpty(info.getImageUrl()) && info.hasBigPicture()) {
                map.put("image", info.getImageUrl());
                map.put("imgtype", String.valueOf(info.getImageType()));
                StatisticsAgent.onEvent("wa_push_message", "p_c_m7", map);
            }
        }
    }

    /**
     * 上报推送事件统计，是否展示在通知栏决定上报的 key
     */
    static void reportPushEvent(AgooPushInfo info, boolean isSendNoticeinBar) {
        if (info != null) {
            String key;
            if (isSendNoticeinBar) {
                key = "p_c_m3";
            } else {
                key = "p_c_m2";
            }
            // The local-push check overrides the key chosen above: a local push gives p_c_m9 in
            // the bar and p_c_m10 otherwise, while other types give p_c_m3 and p_c_m2.
            if (info.getType() == PushType.TYPE_LOCAL_PUSH) {
                key = isSendNoticeinBar ? "p_c_m9" : "p_c_m10";
            }

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("type", String.valueOf(info.getType()));
            // qt 与 rid 均不为空时才上传
            if (!TextUtils.isEmpty(info.getQt()) && !TextUtils.isEmpty(info.getRid())) {
                map.put("qt", info.getQt());
                map.put("rid", info.getRid());
                try {
                    // If the user-id lookup throws UnsatisfiedLinkError, it is logged and the
                    // event goes out without uid.
                    map.put("uid", PushCallbackHolder.getUserId());
                } catch (UnsatisfiedLinkError error) {
                    LogUtils.debug(TAG, error.toString());
                }
                // Concatenating with "" turns a null IMEI into the string "null".
                map.put("imei", CommonParams.getImei() + "");
            }
            StatisticsAgent.onEvent("wa_push_message", key, map);

            // Sent only for bar notifications with a big picture, with the first event's fields
            // plus imgtype.
            if (info.hasBigPicture() && isSendNoticeinBar) {
                map.put("imgtype", String.valueOf(info.getImageType()));
                StatisticsAgent.onEvent("wa_push_message", "p_c_m11", map);
            }
        }
    }

    /**
     * 只带 type 字段的统计上报
     */
    static void reportPushAction(AgooPushInfo info, String key) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // A null push still reports the key, with an empty map.
        if (info != null) {
            map.put("type", String.valueOf(info.getType()));
        }
        StatisticsAgent.onEvent("wa_push_message", key, map);
    }

    /**
     * 判定传入的类型是否是被支持的类型
     */
    static boolean isSupportedType(int type) {
        boolean support = false;
        // A linear scan of PushType.SUPPORTED_TYPES; any value not listed gives false.
        for (int item : PushType.SUPPORTED_TYPES) {
            if (item == type) {
                support = true;
                break;
            }
        }
        return support;
    }

    public static boolean isPushAllowed(Context context) {
        // The context argument is ignored; the answer comes from PushCallbackHolder.
        return PushCallbackHolder.isPushAllowed();
    }

    public static void showNotification(final Context context, final AgooPushInfo info, final int operationType) {
        NotificationHelper.showNotification(context, info, operationType, new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    LogUtils.debug(TAG, "    show the notification.");
                }
                // A local push also clears pending local pushes; every type then increments
                // today's count and sends the click report.
                if (info.getType() == PushType.TYPE_LOCAL_PUSH) {
                    LocalPushManager.clearLocalPush();
                }

                PushStats.recordNotificationShown();        // 记录当天展示次数
                PushStats.reportPushClicked(info);
            }
        });
    }
}
