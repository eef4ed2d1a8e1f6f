/*
 * Asks the server for a book's recommend-ticket details and turns the JSON reply into a
 * RecommendTicketInfo. The base NetRequestTask calls getUrls, getMethod, getRequestParams and
 * isEncryptRequest to build the request, then hands the reply body to parseResult. Parameters are
 * signed before the sign and key entries are added. The shared public parameters are merged in
 * last.
 */
package com.norveza.monthlyticket.reader.recommend;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.UrlConfig;
import com.norveza.monthlyticket.reader.RecommendTicketInfo;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐票获取任务.
 */

public class RecommendTicketTask extends NetRequestTask {

    private final static String PARAM_NAME_BOOK_ID = "bookId";

    /**
     * Book id given to the constructor and sent as the bookId parameter.
     */
    private String mBookId;

    public RecommendTicketTask(String bookId) {
        this.mBookId = bookId;
    }

    @Override
    protected Object parseResult(String content, NetResponse response) {
        // Delegates to parseTicketInfo, so the parsed result is a RecommendTicketInfo, or null.
        return parseTicketInfo(content, response);
    }

    @Override
    protected String[] getUrls() {
        AccountStore serverHost = AccountStore.getInstance();
        // Builds the candidate URLs for the "appapi" host entry from the recommend-ticket path.
        return serverHost.buildUrls("appapi", UrlConfig.getRecommendTicketUrl());
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);

        params.setCompressEnabled(true);

        params.addParam("userId", AccountUtils.getCurrentUserId());
        params.addParam(PARAM_NAME_BOOK_ID, mBookId);
        params.addParam("timestamp", String.valueOf(NetworkUtils.getTimestamp()));

        // The order matters: beforeSign and afterSign bracket the signature over userId, bookId
        // and timestamp. The sign and key entries come after signing, so they are not part of the
        // signed set.
        SignHelper.beforeSign(params.getParams());

        String userSign = SecuritySigner.sign(params.getParams(),
                GeneralSignType.ACCOUNT_EVA_NEW_TYPE);

        SignHelper.afterSign(params.getParams());
        params.addParam("sign", userSign);
        params.addParam("key", "appapi");

        HashMap<String, String> publicParams = CommonParams.getPublicParams();
        // The public parameters are merged with their user_id entry taken out. The userId added
        // above is the only user field this request builds.
        publicParams.remove("user_id");
        params.addParams(publicParams);
        return params;
    }

    @Override
    protected boolean isEncryptRequest() {
        return true;
    }

    /**
     * 解析推荐票详情的信息.
     *
     * @param jsonData json字符串
     * @return 推荐票详情.
     */
    protected RecommendTicketInfo parseTicketInfo(String jsonData, NetResponse<RecommendTicketInfo> response) {
        // Returns null when the body is not valid JSON or has no "data" object. Status and message
        // are still copied into the response whenever the root parses. optInt leaves the code at 0
        // if "status" is missing or not numeric.
        RecommendTicketInfo ticketInfo = null;
        try {
            JSONObject root = new JSONObject(jsonData);
            response.setCode(root.optInt("status"));
            response.setMsg(root.optString("message"));
            JSONObject dataObj = root.optJSONObject("data");
            if (dataObj != null) {
                ticketInfo = new RecommendTicketInfo();
                ticketInfo.setRecommendTicketMsg(dataObj.optString("recommendTicketMsg"));
                // The recommend count arrives as a string and is converted to an int. "12" becomes
                // 12, while an empty or non-numeric value such as "abc" leaves it at 0. The
                // month-ticket count at the end is stored as a raw string.
                String numStr = dataObj.optString("recommendTicketNum");
                int num = 0;
                if (!TextUtils.isEmpty(numStr)) {
                    try {
                        num = Integer.valueOf(numStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                ticketInfo.setRecommendTicketNum(num);
                ticketInfo.setMonthTicketMsg(dataObj.optString("monthTicketMsg"));
                ticketInfo.setMonthTicketNum(dataObj.optString("monthTicketNum"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ticketInfo;
    }
}
