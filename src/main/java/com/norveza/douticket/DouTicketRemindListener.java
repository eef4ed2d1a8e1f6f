/*
 * Offline command handler for the "ticket" key, which decides when to flag bean tickets that are
 * about to expire. The outgoing request gets an empty "ticket" entry. The reply's "invalidInfo" is
 * a JSON string that parseCommand parses in a second step. pushHour is always saved for
 * DouTicketRemindPrefs.shouldRemindPush. The red point is raised only when tickets are expiring,
 * the per-item interval has passed and no item reminder is already flagged.
 */
package com.norveza.douticket;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.event.RedPointEvent;
import com.norveza.common.Logger;
import com.norveza.offline.OfflineListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 豆券监听者
 */
public class DouTicketRemindListener implements OfflineListener {
    private static final String TAG = "DouTicketRemindListener";

    @Override
    public String getKey() {
        return "ticket";
    }

    @Override
    public void buildParams(Context ctx, JSONObject json) throws JSONException {
        // The value is left empty; the key's presence appears to be what asks for ticket data.
        json.put("ticket", "");
    }

    @Override
    public void parseCommand(String key, JSONObject commandJson) {
        LogUtils.info(TAG, "parseCommand: " + commandJson);
        if (TextUtils.equals("ticket", key)) {
            try {

                // invalidInfo arrives as a string holding JSON, not as a nested object. optString
                // returns "" when it is missing, and the whole block is then skipped.
                String invalidInfo = commandJson.optString("invalidInfo");
                if (!TextUtils.isEmpty(invalidInfo)) {
                    JSONObject jsonObject = new JSONObject(invalidInfo);
                    // optInt yields 0 for missing fields. A num of 0 never raises a red point. An
                    // itemHour of 0 makes the interval check pass.
                    int invalidNum = jsonObject.optInt("num");
                    int itemHour = jsonObject.optInt("itemHour");

                    int pushHour = jsonObject.optInt("pushHour");

                    //记录
                    PreferenceHelper.putInt("com.norveza.controller_preferences", "ticketPushIntervalHour",
                            pushHour);

                    String userId = AccountUtils.getUserId();
                    if (invalidNum > 0) {
                        Logger.put(DouTicketRemindPrefs.INVALID_NUM_KEY, invalidNum);
                        if (DouTicketRemindPrefs.shouldShowRedPoint(userId, DouTicketRemindPrefs.TYPE_ITEM, itemHour)) {
                            // The stored flag stops repeated reminders until it is cleared
                            // elsewhere; its timestamps are saved only when it gets set.
                            if (!DouTicketRemindPrefs.isItemRemind(userId)) {
                                LogUtils.info(TAG, "douTicket will expire , add Red Point");
                                //添加红点
                                DouTicketRemindPrefs.setItemRemind(userId, true);
                                // Two events are posted, presumably so that both the red-point
                                // view and generic listeners refresh.
                                EventBus.post(new RedPointEvent());
                                EventBus.post(new EventMessage());
                                DouTicketRemindPrefs.saveRemindTimes(userId, DouTicketRemindPrefs.TYPE_ITEM);
                            }
                        }
                    }
                }

            } catch (JSONException producerEx) {
                LogUtils.error(TAG, "parser error: " + producerEx);
            }

        }
    }
}
