/*
 * Reports a single month-ticket vote for a book, user and vote id to the server as signed
 * parameters. It copies the reply's status and message into the NetResponse. The base
 * NetRequestTask gets its URLs, parameters and encryption flag from the overrides, and then passes
 * the body to parseResult.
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
 * 月票数据上传任务
 */

public class VoteTicketUploadTask extends NetRequestTask {

    /**
     * Same log tag as TicketUploadTask, so both tasks' parse errors appear under one name.
     */
    private static final String TAG = "TriggerDataUploadTask";

    private String mBookId;
    private String mVoteId;
    private String mUserId;

    /**
     * The three ids are stored as given and sent unchanged as bookId, voteId and userId.
     */
    public VoteTicketUploadTask(String bookId, String voteId, String userId) {
        mBookId = bookId;
        mVoteId = voteId;
        mUserId = userId;
    }

    @Override
    protected Object parseResult(String content, NetResponse response) {
        return parseVoteResponse(content, response);
    }

    @Override
    protected String[] getUrls() {
        AccountStore serverHost = AccountStore.getInstance();
        // Uses the "andapi" host entry with the vote-upload path.
        return serverHost.buildUrls("andapi", AppConfig.getVoteTicketUploadUrl());
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.setCompressEnabled(true);
        params.addParam("bookId", mBookId);
        params.addParam("voteId", mVoteId);
        params.addParam("userId", mUserId);

        params.addParam("platform", "an");
        params.addParam("timestamp", NetworkUtils.getTimestamp().toString());

        // The signature covers the ids, platform and timestamp. The sign and key entries added
        // after afterSign are excluded from it.
        SignHelper.beforeSign(params.getParams());
        String userSign = SecuritySigner.sign(params.getParams(),
                GeneralSignType.ACCOUNT_EVA_NEW_TYPE);
        SignHelper.afterSign(params.getParams());

        params.addParam("sign", userSign);
        params.addParam("key", "appapi");

        // 添加public params
        HashMap<String, String> publicParams = CommonParams.getPublicParams();
        // Removes user_id from the public parameters, leaving the explicit userId above as the
        // request's user field.
        publicParams.remove("user_id");
        params.addParams(publicParams);
        return params;
    }

    @Override
    protected boolean isEncryptRequest() {
        // Encryption is on only when SignHelper reports it enabled.
        return SignHelper.isEncryptEnabled();
    }

    /**
     * Returns null for an empty body. Otherwise the string status is parsed into the code, so
     * "200" becomes 200. A non-numeric status leaves the code unchanged and is logged. The message
     * is still set, and malformed JSON is only logged.
     */
    protected NetResponse parseVoteResponse(String jsonData, NetResponse response) {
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
