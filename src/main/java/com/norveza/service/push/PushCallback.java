package com.norveza.service.push;

import android.content.Context;

/**
 * 提供了一些用户信息和各种状态查询的接口
 */
public interface PushCallback {

    /**
     * 当前处于阅读模式？
     */
    boolean isInReadingMode();

    /**
     * 当前处于听书状态？
     */
    boolean isInListenMode();

    /**
     * 当前处于通话状态？
     */
    boolean isInCall();

    /**
     * 当前处于免打扰？
     */
    boolean isDoNotDisturb();

    /**
     * 返回用户每天最大接收推送次数
     */
    int getDailyPushLimit();

    /**
     * 获取用户的 id
     */
    String getUserId();

    /**
     * 处理推送展示
     *
     * @param context 上下文
     * @param info    推送消息实体
     * @param show    为 true 时尝试展示通知
     */
    void handlePushDisplay(Context context, AgooPushInfo info, boolean show);

    /**
     * 将推送路由到 App 内
     *
     * @param context 上下文
     * @param info    推送消息实体
     */
    void routePushToApp(Context context, AgooPushInfo info);
}
