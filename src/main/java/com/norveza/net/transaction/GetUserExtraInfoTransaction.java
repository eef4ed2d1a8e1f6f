/*
 * Fetches extra account data for a user on a background task and posts the result or a failure
 * message to a Handler. reload() targets the UiHandler built around this object, so the result
 * comes back to handleMessage, which merges it into the current UserInfo and posts a
 * UserInfoChangedEvent. When loadUserExtraInfo is given another handler, that handler decides what
 * to do with the message. applyUserExtraInfo is static, so callers can merge an already fetched
 * UserExtraInfo without a request. setEventType must be called before the result arrives for the
 * posted event to carry that type.
 */
package com.norveza.net.transaction;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.event.EventBus;
import com.norveza.common.Logger;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.UiHandler;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.AppSettings;
import com.norveza.common.utils.StringUtils;
import com.norveza.events.UserInfoChangedEvent;
import com.norveza.database.model.UserInfo;
import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.model.bean.gson.BeanInfo;
import com.norveza.model.bean.gson.MonthlyTicketInfo;
import com.norveza.model.bean.gson.NodeStayInfo;
import com.norveza.model.bean.gson.PriorityInfo;
import com.norveza.model.bean.gson.UserAccountInfo;
import com.norveza.model.bean.gson.UserExtraData;
import com.norveza.model.bean.gson.UserExtraInfo;
import com.norveza.model.bean.gson.UserTipsInfo;
import com.norveza.model.manager.ModelCheck;
import com.norveza.monthlyticket.MonthlyTicketPrefs;
import com.norveza.net.UserExtraInfoRequest;
import com.norveza.y4.pay.PayUtils;

/**
 * 用于获取用户的一些额外信息
 */
public class GetUserExtraInfoTransaction implements UiHandler.MessageHandler {

    private static final String TAG = "GetUserExtraInfoTransation";

    /**
     * Tags both the success and the failure message, and is the only action handleMessage responds
     * to.
     */
    public static final String ACTION_USER_EXTRA_INFO = "action_user_extra_info";
    private Handler mHandler;
    private String uid;
    /**
     * Stays 0 unless setEventType is called.
     */
    private int eventType;

    public GetUserExtraInfoTransaction(String uid) {
        mHandler = new UiHandler(this);
        this.uid = uid;
    }

    /**
     * isError starts true and is cleared only on a 200 status with a non-null result, so the
     * handler always receives exactly one message per call.
     */
    public void loadUserExtraInfo(final Handler handler) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean isError = true;

                UserExtraInfoRequest userExtraInfoRequest = new UserExtraInfoRequest();

                userExtraInfoRequest.setUid(uid);
                NetResponse<UserExtraInfo> netResponse = userExtraInfoRequest.execute();

                if (netResponse.getResultCode() == 200) {
                    UserExtraInfo userInfo = netResponse.getResult();
                    if (userInfo != null) {
                        isError = false;
                        userExtraInfoRequest.sendResult(handler, ACTION_USER_EXTRA_INFO, userInfo);
                    }
                }

                // The failure message has what = -100 and only an "action" key, with no "data"
                // entry, so handleMessage ignores it.
                if (isError) {
                    Message msg = handler.obtainMessage();
                    msg.what = -100;
                    Bundle data = new Bundle();
                    data.putString("action", ACTION_USER_EXTRA_INFO);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        }, false);
    }

    public void reload() {
        loadUserExtraInfo(mHandler);
    }

    /**
     * Either argument may be null: a null userData or null payload skips every merge step, but a
     * non-null userInfo is still saved at the end.
     */
    public static void applyUserExtraInfo(UserExtraInfo userData, UserInfo userInfo) {
        UserExtraData userExtraData = null;
        if (userData != null) {
            userExtraData = userData.getData();
        }
        if (userExtraData != null && userInfo != null) {
            BeanInfo beanInfo = userExtraData.getBeanInfo();
            if (beanInfo != null) {
                // The bean ticket count and bean total are both written only when the count is
                // present; without a count, neither changes.
                if (beanInfo.getBeanNum() != null) {
                    userInfo.setDouTicketNum(beanInfo.getBeanNum());
                    Logger.put("invalidNum", beanInfo.getExpiringNum());

                    // 如果有返回豆券总额，则设置为账号存储的值
                    userInfo.setBeanTotal(beanInfo.getBeanTotal());
                }
            }

            MonthlyTicketInfo monthlyTicketInfo = userExtraData.getTicketInfo();
            if (monthlyTicketInfo != null) {
                // TODO 这里的值为何要和用户的UserId绑定在一起
                String monthlyTicketNum = monthlyTicketInfo.getMonthTicketNum();
                // An empty ticket number keeps the stored value, while the red-dot flag is stored
                // under the user id whenever ticket info exists.
                if (!TextUtils.isEmpty(monthlyTicketNum)) {
                    userInfo.setMonthlyTicketNum(monthlyTicketNum);
                }

                boolean showRedPoint = monthlyTicketInfo.getIsShowRedDot();
                MonthlyTicketPrefs.setTicketVoted(userInfo.getUserId(), showRedPoint);
            }

            UserAccountInfo userAccountInfo = userExtraData.getUserInfo();
            if (userAccountInfo != null && !TextUtils.isEmpty(userAccountInfo.getIsAuthor())) {
                // 2 is the fallback when the author flag cannot be parsed: "1" gives 1, while
                // "abc" logs the error and gives 2.
                int authorState = 2;
                try {
                    authorState = Integer.parseInt(userAccountInfo.getIsAuthor());
                } catch (Exception e) {
                    LogUtils.error(TAG, e.getMessage());
                }
                userInfo.setAuthorState(authorState);
            }

            AccountMonthlyInfo monthlyInfo = userExtraData.getMonthlyInfo();
            PriorityInfo priorityInfo = userExtraData.getPriorityInfo();
            // 如果获取到最新的公告信息
            UserTipsInfo userTipsInfo = userData.getData().getUserTipsInfo();
            // Tips go forward only when their msgId is non-empty and differs from the stored one:
            // with "m1" stored, a new "m1" is passed on as null.
            if (userTipsInfo != null && !StringUtils.isEmpty(userTipsInfo.getMsgId())) {
                // 且与上次保存的不同，才更新，否则不更新显示
                if (StringUtils.equals(userTipsInfo.getMsgId(), userInfo.getMsgId())) {
                    userTipsInfo = null;
                }
            } else {
                userTipsInfo = null;
            }
            // Called whenever the payload is present, even if every monthly, priority, super,
            // high, coupon or tips value is null.
            AccountManager.getInstance().updateMonthlyInfo(userInfo, monthlyInfo, userData.getData().getSupperInfo(),
                    priorityInfo, userData.getData().getHighInfo(), userData.getData().getUserCouponInfo(), userTipsInfo);

            NodeStayInfo nodeStayInfo = userExtraData.getNodeStayInfo();
            if (nodeStayInfo != null) {
                AppSettings.saveNodeStayInfo(userInfo.getUserId(),
                        nodeStayInfo.getIsQualified(), nodeStayInfo.getActId());
            }
            // 如果有用户身份信息，则刷新保存
            if (userAccountInfo != null && userAccountInfo.getIdentityInfo() != null) {
                PayUtils.saveIdentityInfo(userInfo.getUserId(), userAccountInfo.getIdentityInfo());
            }
        }

        // 保存更新后的 UserInfo
        if (userInfo != null) {
            // The currently held UserInfo is passed alongside the merged one; in handleMessage
            // both come from the same getCurrentUserInfo call.
            UserInfo prevUserInfo = AccountManager.getInstance().getCurrentUserInfo();
            AccountManager.getInstance().saveUserInfo(userInfo, prevUserInfo);
        }
    }

    /**
     * 设置发送UserInfo发生更新事件的类型，便于防止一些监听不需要的消息
     */
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        String action = data.getString("action");
        // Failure messages lack "data" and are dropped here, so no event is posted for them.
        if (ACTION_USER_EXTRA_INFO.equals(action) && data.containsKey("data")) {
            UserExtraInfo serializable = (UserExtraInfo) data.getSerializable("data");
            UserInfo userInfo = AccountManager.getInstance().getCurrentUserInfo();
            applyUserExtraInfo(serializable, userInfo);

            ModelCheck.setUserInfoChecked(false);

            // 发送用户数据发生变化的事件
            UserInfoChangedEvent event = new UserInfoChangedEvent();
            // The type set through setEventType lets listeners filter out updates they did not ask
            // for.
            event.setEventType(eventType);
            EventBus.post(event);
        }
    }
}
