package com.norveza.monthlyticket.trigger.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.norveza.android.utils.DateFormatUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.monthlyticket.trigger.TicketTriggerManager;

import java.util.Date;

/**
 * Records one entry of a trigger type in today's trigger data (dating fresh data today) and stores
 * the data under the user's key, where TicketTriggerManager loads it from.
 */
abstract class TriggerTask {

    private final int mTriggerType;
    private final String mEntry;

    TriggerTask(int triggerType, String entry) {
        mTriggerType = triggerType;
        mEntry = entry;
    }

    public void execute() {
        TicketTriggerManager manager = TicketTriggerManager.getInstance();
        TicketTriggerData data = TicketTriggerManager.getTriggerData();
        synchronized (TriggerTask.class) {
            data.setUid(manager.getUserId());
            if (TextUtils.isEmpty(data.getDate())) {
                data.setDate(DateFormatUtils.getDateFormat(DateFormatUtils.DateFormatType.FORMAT_5)
                        .format(new Date()));
            }
            data.addEntry(mTriggerType, mEntry);
            PreferenceHelper.putString("config", "key_ticket_trigger_data_prefix_" + manager.getUserId(),
                    new Gson().toJson(data));
        }
    }
}
