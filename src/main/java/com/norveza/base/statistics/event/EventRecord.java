/*
 * Builds one statistics event as a flat string-to-string map and serializes it to JSON. Callers
 * set the event type, which is also stored in the map under "type", and add parameters one at a
 * time or in bulk. toString merges the shared common parameters in unless the type is "readtime",
 * then renders the map with org.json. The user id is kept beside the map and never enters the
 * JSON.
 */
package com.norveza.base.statistics.event;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.norveza.base.common.CommonParams;

public class EventRecord {

    public static final String KEY_EVENT = "event";

    public static final String KEY_TYPE = "type";

    public static final String KEY_NAME = "nm";

    public static final String KEY_PAGE = "pg";

    public static final String KEY_CK_RG = "ck_rg";

    public static final String KEY_REF = "ref";

    public static final String KEY_BOOK_ID = "bk";

    public static final String KEY_EVENT_ID = "ev_id";

    public static final String KEY_ORDER_ID = "orderid";

    public static final String KEY_TIME = "tm";

    public static final String KEY_START_TIME = "st_tm";

    public static final String KEY_END_TIME = "en_tm";

    public static final String KEY_SD_FLAG = "sd_fl";

    public static final String KEY_RV_FLAG = "rv_fl";

    public static final String KEY_ENTRY = "entr";

    public static final String KEY_EXTEND = "ext";

    public static final String KEY_SESSION = "session";

    public static final String KEY_CLICK = "click";

    public static final String KEY_PAGE_VIEW = "pv";

    public static final String KEY_READ_TIME = "readtime";

    public static final String KEY_RC_WAY = "rcway";

    public static final String KEY_INFO = "info";

    public static final String KEY_PUSH_ID = "pushid";

    public static final String KEY_CRASH_INFO = "crash_info";

    public static final String KEY_DEFAULT = "default";

    public static final String KEY_SUB_TYPE = "subtp";

    public static final String NO_VALUE = "-1";

    /**
     * Live map that toString serializes; getParams hands out this same instance, so outside
     * changes show up in the JSON.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    private String eventType;
    private String userId;

    /** 事件类型 */
    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
        params.put(KEY_TYPE, eventType);
    }

    /** 参数列表 */
    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * 添加一个参数
     */
    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * 添加多个参数
     */
    public void putAllParams(Map<String, String> params) {
        this.params.putAll(params);
    }


    /**
     * 转换成Json格式字符串
     */
    @Override
    public String toString() {
        // The merge writes into params itself, so common values replace any same-named keys
        // already put and stay in the map after the call; the check ignores case, so "ReadTime"
        // also skips the merge.
        if (!KEY_READ_TIME.equalsIgnoreCase(eventType)) {
            params.putAll(CommonParams.getCommonParams());
        }

        return new JSONObject(params).toString();

    }
    
    /**
     * Returns null unless a caller put a value under "ev_id"; no setter here fills it.
     */
    public String getEventId(){
        return params.get(KEY_EVENT_ID);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
