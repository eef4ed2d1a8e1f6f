/*
 * Fetches hot search words from the server and caches the result in preferences for one day.
 * getHotWords returns the cached object while the stored timestamp is fresh. Otherwise it runs the
 * request, and parse passes the body to parseResponse, which keeps only JSON whose status is "1".
 * A good response is reshaped into "hotword" and an optional "intervention" array, then stored
 * together with a new timestamp. Any failure falls back to the cache.
 */
package com.norveza.search2;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.net.NetRequest;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HotWordRequest extends NetRequest {

    /**
     * This is the freshness window, compared directly with the difference between two
     * TimeUtils.currentTime() values.
     */
    private static final long ONE_DAY_SECONDS = 86400L;
    @Override
    protected Object parse(String result, NetResponse netResponse) {
        return parseResponse(result, netResponse);
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().buildUrls("shenma", NorvezaUrls.getHotWordUrl());
    }

    protected JSONObject parseResponse(String result, NetResponse<JSONObject> netResponse) {
        try {
            JSONObject json = new JSONObject(result);
            // The status must be the string "1". If the status key is missing, getString throws,
            // and the method ends in the catch with null.
            boolean ret = "1".equals(json.getString("status"));
            if (ret) {
                return json;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams(false);
        requestParams.put("id", AccountManager.getInstance().getCurrentUser().getUserId());
        return requestParams;
    }

    public JSONObject getHotWords() {
        // A missing or unparsable timestamp leaves the value at 0, so the cache counts as stale
        // and a request is made.
        String last = PreferenceHelper.getString("hotword", "key_sp_hotword_updatetime", "0");
        long lastUpdateTime = 0L;
        try {
            lastUpdateTime = Long.parseLong(last);
        } catch (NumberFormatException e) {

        }
        long current = TimeUtils.currentTime();

        JSONObject ret;
        // Even when the cache is fresh, a null parse of the cached text still falls through to the
        // network.
        if (current - lastUpdateTime < ONE_DAY_SECONDS) {
            ret = getCachedHotWords();
            if (ret != null) {
                return ret;
            }
        }
        NetResponse<JSONObject> netResponse = execute();
        JSONObject result = netResponse.getResult();
        // The cache is rewritten only when the HTTP code is 200 and parseResponse returned an
        // object.
        if (netResponse.getCode() == 200 && result!= null) {
            try {
                ret = new JSONObject();
                // getJSONArray throws if "data" is absent. That sends control to the catch block,
                // which returns the cached copy.
                ret.put("hotword", result.getJSONArray("data"));
                if (result.optJSONObject("info") != null
                        && result.getJSONObject("info").optJSONArray("words") != null) {
                    ret.put("intervention", result.getJSONObject("info").getJSONArray("words"));
                }
                // The timestamp and the list are written only after the new object has been fully
                // built.
                PreferenceHelper.putString("hotword", "key_sp_hotword_updatetime", String.valueOf(TimeUtils.currentTime()));
                PreferenceHelper.putString("hotword", "key_sp_hotword_list", ret.toString());
            } catch (Exception e) {
                LogUtils.error("hotkey", e);
                ret = getCachedHotWords();
            }
        } else {
            ret = getCachedHotWords();
        }
        return ret;
    }

    private JSONObject getCachedHotWords() {
        JSONObject ret = null;
        // The default "{}" means an empty object is returned when nothing is stored. Null is
        // returned only when the stored text is not valid JSON.
        String str = PreferenceHelper.getString("hotword", "key_sp_hotword_list", "{}");
        try {
            ret = new JSONObject(str);
        } catch (JSONException e) {
            LogUtils.error("hotkey", e);
        }
        return ret;

    }

}
