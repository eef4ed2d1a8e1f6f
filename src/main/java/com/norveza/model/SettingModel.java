/*
 * Sends the user's monthly auto-renew switch to the server without reporting back to the caller.
 * setMonthlyAutoRenew wraps the switch in a JSON params string, signs user_id and timestamp,
 * appends params and the common parameters, and logs the decoded reply on success; errors are
 * ignored.
 */
package com.norveza.model;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.StringUtils;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingModel {
    private static final String TAG = "SettingModel";

    /**
     * 设置用户包月自动续费开关
     */
    public void setMonthlyAutoRenew(boolean open) {
        String userId = AccountUtils.getUserId();
        String ts = NetworkUtils.getTimestamp().toString();

        JSONObject params = new JSONObject();
        try {
            // The switch goes out as 1 for on and 0 for off inside a JSON object; should put fail,
            // the empty object is still sent.
            params.put("monthlyAutoRenewSwitch", open ? 1 : 0);
        } catch (JSONException e) {
            LogUtils.error(TAG, e.getMessage());
        }

        HttpClient httpClient = HttpClient.getInstance();
        String[] urls = AccountStore.getInstance().getUrls("spend", NorvezaUrls.getMonthlyAutoRenewUrl());

        RequestParams requestParams = new RequestParams(false);
        requestParams.setEncrypt(true);
        requestParams.put("user_id", StringUtils.safeString(userId));
        requestParams.put("timestamp", StringUtils.safeString(ts));
        // The signature covers only user_id and timestamp; params is added after signing and is
        // outside it.
        requestParams.put("sign", SignHelper.sign(requestParams.getParams(),
                GeneralSignType.APPEND_BOOK_KEY_TYPE, 1));
        requestParams.put("params", params.toString());

        SignHelper.logParams(requestParams.getParams());

        HashMap<String, String> commonParams = CommonParams.getParams();
        // Removed so that the common set adds no user_id over the signed one.
        commonParams.remove("user_id");
        requestParams.putAll(commonParams);

        httpClient.request(urls,
                requestParams, new HttpCallback() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSuccess(int code, byte[] data) {
                        LogUtils.info(TAG, "请求修改用户包月自动续费开关接口：" +  M9Util.m9Decode(data));
                    }
                });
    }
}
