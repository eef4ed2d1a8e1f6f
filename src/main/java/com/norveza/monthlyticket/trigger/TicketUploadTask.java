/*
 * Uploads the current day's trigger record, taken from TicketTriggerManager, as signed parameters.
 * It reads the server status back into the NetResponse. The base NetRequestTask drives the request
 * through getUrls, getRequestParams and isEncryptRequest, and then passes the body to parseResult.
 */
package com.norveza.monthlyticket.trigger;

import android.text.TextUtils;

import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.config.AppConfig;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐票数据上传任务
 */

class TicketUploadTask extends NetRequestTask {

    private static final String TAG = "TriggerDataUploadTask";

    @Override
    protected Object parseResult(String content, NetResponse response) {
        return parseUploadResponse(content, response);
    }

    @Override
    protected String[] getUrls() {
        AccountStore serverHost = AccountStore.getInstance();
        // Builds URLs for the "andapi" host entry from the configured upload path.
        return serverHost.buildUrls("andapi", AppConfig.getTriggerDataUploadUrl());
    }

    @Override
    protected boolean isEncryptRequest() {
        // Whether the request is encrypted follows the app-wide setting in SignHelper.
        return SignHelper.isEncryptEnabled();
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.setCompressEnabled(true);
        // getTriggerData may first reset a stale record for a new day or user, so the uploaded map
        // is always the current one.
        params.addParams(TicketTriggerManager.getTriggerData().getUploadMap());

        params.addParam("platform", "an");
        params.addParam("timestamp", NetworkUtils.getTimestamp().toString());

        // Signing covers the trigger map, platform and timestamp. The sign and key entries added
        // afterwards are not part of the signed set.
        SignHelper.beforeSign(params.getParams());
        String userSign = SecuritySigner.sign(params.getParams(),
                GeneralSignType.ACCOUNT_EVA_NEW_TYPE);
        SignHelper.afterSign(params.getParams());

        params.addParam("sign", userSign);
        params.addParam("key", "appapi");

        // 添加public params
        HashMap<String, String> publicParams = CommonParams.getPublicParams();
        // Public parameters are merged last, without their user_id entry.
        publicParams.remove("user_id");
        params.addParams(publicParams);
        return params;
    }

    /**
     * An empty body returns null instead of the response. "status" is read as a string and parsed,
     * so "200" sets code 200. A non-numeric status is logged and leaves the code untouched. A JSON
     * error is logged and returns the response unchanged.
     */
    protected NetResponse parseUploadResponse(String jsonData, NetResponse response) {
        if (TextUtils.isEmpty(jsonData)) {
            response = null;
        } else {
            try {
                JSONObject root = new JSONObject(jsonData);
                String status = root.optString("status");
                String message = root.optString("message");
                try {
                    response.setCode(Integer.parseInt(status));
                } catch (NumberFormatException e) {
                    LogUtils.error(TAG, e);
                }
                response.setMsg(message);
            } catch (JSONException e) {
                LogUtils.debug(TAG, "解析异常" + e.getMessage());
            }
        }
        return response;
    }
}
