package com.norveza.monthlyticket.trigger.core;

import android.text.TextUtils;

import com.norveza.monthlyticket.trigger.TicketTriggerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recommend-ticket trigger data of one user and day: per trigger type the entries recorded
 * (read chapters, shared or voted books), uploaded once a day.
 */
public class TicketTriggerData {

    private String date;
    private String uid;
    private Map<String, List<String>> entries = new HashMap<String, List<String>>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** Whether the type still takes entries today: type 2 up to the read-chapter limit, others one. */
    public boolean isNeedToTriggerAppendData(int triggerType) {
        return getEntries(triggerType).size() < getLimit(triggerType);
    }

    /** Whether anything was recorded to upload. */
    public boolean isNeedToTriggerUpload() {
        for (List<String> list : entries.values()) {
            if (!list.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Records the entry once, while the type takes entries. */
    void addEntry(int triggerType, String entry) {
        List<String> list = getEntries(triggerType);
        if (!TextUtils.isEmpty(entry) && !list.contains(entry) && list.size() < getLimit(triggerType)) {
            list.add(entry);
        }
    }

    public void clear() {
        entries.clear();
    }

    /** The upload parameters: uid, date and per type "trigger_N" = its entries joined by ",". */
    public Map<String, String> getUploadMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid == null ? "" : uid);
        map.put("date", date == null ? "" : date);
        for (Map.Entry<String, List<String>> entry : entries.entrySet()) {
            map.put("trigger_" + entry.getKey(), TextUtils.join(",", entry.getValue()));
        }
        return map;
    }

    private List<String> getEntries(int triggerType) {
        if (entries == null) {
            entries = new HashMap<String, List<String>>();
        }
        String key = String.valueOf(triggerType);
        List<String> list = entries.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            entries.put(key, list);
        }
        return list;
    }

    private static int getLimit(int triggerType) {
        return triggerType == TicketTriggerManager.TRIGGER_TYPE_CHECK
                ? TicketTriggerManager.getReadChapterTaskLimit() : 1;
    }
}
