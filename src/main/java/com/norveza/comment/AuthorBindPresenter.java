/*
 * Asks the account server whether the current user is bound for a given business id, as a one-shot
 * request task. The base task takes the server URLs from getUrls and the signed parameters from
 * getRequestParams, then hands the reply text to parseResult. parseIsBind turns that reply into
 * true, false, or null when no answer can be read.
 */
package com.norveza.comment;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.BaseRequestTask;
import com.norveza.android.net.RequestParams;
import com.norveza.android.net.RequestResult;
import com.norveza.common.utils.TimeUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.ServerConfig;
import com.norveza.common.utils.StringUtils;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorBindPresenter extends BaseRequestTask {



    private final static String TAG = "AuthorIsUserPresenter";

    private static final String USER_TYPE_CODE = "1";
    private static final String SUCCESS_STATUS = "200";

    /**
     * Sent as the businessId parameter; set once by the constructor.
     */
    private String businessId = "";



    @Override
    protected Object parseResult(String result, RequestResult cb) {
        return parseIsBind(result, cb);
    }

    public AuthorBindPresenter(String businessId) {
        this.businessId = businessId;
    }

    @Override
    protected boolean useCache() {
        // Returning false keeps the base task's cache out of this request.
        return false;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getServerUrls("account", ServerConfig.getUrlPath());
    }

    @Override
    protected RequestParams getRequestParams() {

        String userId = AccountUtils.getUserId();
        String timestamp = TimeUtils.getCurrentTime().toString();

        final RequestParams params = new RequestParams(false);
        params.setCommonParamsEnabled(true);
        params.put("timestamp", StringUtils.toSafeString(timestamp));

        // 传入key
        final StringBuilder paramBuilder = new StringBuilder();
        // The key signs only what the map holds at this point: every value, joined in the map's
        // iteration order with no separator, then signed with BEFORE_ACCOUNT_KEY_TYPE. userId,
        // type and businessId are added after signing, so moving them above this loop would change
        // the signed string.
        final Map<String, String> allParam = params.getParams();
        for (Map.Entry<String, String> paramEntry : allParam.entrySet()) {
            paramBuilder.append(paramEntry.getValue());
        }
        final String key = paramBuilder.toString();
        params.put("key", SecuritySigner.sign(key, GeneralSignType.BEFORE_ACCOUNT_KEY_TYPE));

        //用户id
        params.put("userId", StringUtils.toSafeString(userId));

        params.put("type", USER_TYPE_CODE);

        params.put("businessId", StringUtils.toSafeString(businessId));
        return params;
    }


    /**
     * Returns data.isBind only when status equals SUCCESS_STATUS; an empty reply, text that isn't
     * JSON, or any other status gives null, so null must be told apart from false. Example:
     * {"status":"200","data":{"isBind":true}} gives true, status "500" gives null, and a success
     * whose data lacks isBind gives false through optBoolean.
     */
    protected Boolean parseIsBind(String result, RequestResult<Boolean> callback) {

        Boolean isUser = null;
        LogUtils.d(TAG, "result=" + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.optString("status");
                String msg = jsonObject.optString("msg");
                if (TextUtils.equals(status, SUCCESS_STATUS)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    isUser = data.optBoolean("isBind");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isUser;
    }
}
