/*
 * A network task that asks the book info endpoint for the author id of one book. Its overrides
 * supply the URL array, the encrypted and signed parameters, and the parsing for NetRequestTask,
 * with caching switched off. parseResult passes the reply text on to parseAuthorId, whose value is
 * the task's result.
 */
package com.norveza.comment;

import android.text.TextUtils;

import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.account.manager.AccountUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.StringUtils;
import com.norveza.security.GeneralSignType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抓取书籍作者id
 */

public class CatchBookInfoTask extends NetRequestTask{
    private static final String TAG = "CatchBookInfoTask";
    /**
     * Set by the constructor and sent as the bookId parameter.
     */
    private String bookId = "";
    private static final String SUCCESS_CODE = "200";
    private static final String LINK_MIGU_SERVER = "1";

    public CatchBookInfoTask(String bookId){
        this.bookId = bookId;
    }

    @Override
    protected Object parseResult(String result, NetResponse response) {
        return parseAuthorId(result, response);
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getServerUrls(
                "walden",
                NorvezaUrls.getBookInfoUrl());
    }

    /**
     *  user_id 用户id
     *  timestamp 时间戳
     *  bookId 书籍id
     *  linkMiguServer 默认为1
     *  sign 签名
     */
    @Override
    protected RequestParams getRequestParams() {
        String user_id = AccountUtils.getUserId();
        String timestamp = NetworkUtils.getTimestamp().toString();
        RequestParams parmams = new RequestParams(false);
        parmams.setEncrypt(true);
        parmams.put("user_id", StringUtils.emptyIfNull(user_id));
        parmams.put("timestamp", StringUtils.emptyIfNull(timestamp));
        parmams.put("bookId", StringUtils.emptyIfNull(bookId));
        // The signature covers only user_id, timestamp and bookId; the value put on the next line,
        // sign itself and the common parameters are added afterwards and are not part of it.
        String sign = SignHelper.generateSign(parmams.getParams(), true, GeneralSignType.APPEND_BOOK_KEY_TYPE);
        parmams.put("linkMiguServer", StringUtils.emptyIfNull(LINK_MIGU_SERVER));
        parmams.put("sign", sign);
        HashMap<String, String> params = CommonParams.getCommonParams();
        // Dropping user_id from the common map stops putAll from overwriting the user_id that was
        // signed above.
        params.remove("user_id");
        parmams.putAll(params);
        return parmams;
    }

    /**
     * Returns null for an empty reply, unparseable JSON, a state other than 200 or a missing data
     * object, while a data object without authorId gives an empty string. For example,
     * {"state":"200","data":{"authorId":"a9"}} yields "a9", and {"state":"500"} yields null.
     */
    protected String parseAuthorId(String result , NetResponse<String> response){
        String authorId = null;
        LogUtils.d(TAG, "result="+result);
        if(!TextUtils.isEmpty(result)){

            try {
                JSONObject jObj = new JSONObject(result);
                String state = jObj.optString("state");
                jObj.optString("message");
                if (TextUtils.equals(state, SUCCESS_CODE)) {
                    JSONObject jData = jObj.optJSONObject("data");
                    authorId = jData == null ? null : jData
                            .optString("authorId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return authorId;
    }
}
