/*
 * Network task that fetches the current user's account info: it supplies the URLs, builds an
 * encrypted and signed parameter set, and hands the reply text to NewUserInfo.parseUserInfo, which
 * fills both the result object and the response's state and message. needRefreshSession returns
 * true for this request. setUseTestUser must be called before the parameters are built, because
 * getRequestParams reads the flag each time it runs.
 */
package com.norveza.model;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.StringUtils;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;

public class FetchUserInfoTask extends NetRequestTask<NewUserInfo> {

    private static final String TAG = CommonUtils.buildTag("FetchUserInfoTask");

    /**
     * When true, a fixed user id takes the place of the logged-in one in the request.
     */
    private boolean useTestUser = false;

    @Override
    protected int getMethod() {
        return 1;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", NorvezaUrls.getUserInfoUrl());
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams(false);
        requestParams.setEncrypt(true);
        String ts = NetworkUtils.getTimestamp().toString();

        if (useTestUser) {
            requestParams.put("user_id", "8000000");
        } else {
            requestParams.put("user_id", AccountUtils.getUserId());
        }
        requestParams.put("timestamp", StringUtils.safeString(ts));
        // The signature covers only user_id and timestamp; sign itself and the common parameters
        // added below are outside it.
        String sign = SecuritySigner.sign(requestParams.getParams(), true, GeneralSignType.APPEND_ACCOUNT_KEY_TYPE);
        requestParams.put("sign", sign);

        SignHelper.logParams(requestParams.getParams());


        HashMap<String, String> commonParams = CommonParams.getParams();
        // Removed so that putAll adds no second user_id over the one that was signed.
        commonParams.remove("user_id");

        requestParams.putAll(commonParams);
        return requestParams;
    }

    @Override
    protected NewUserInfo parseResult(String result, NetResponse<NewUserInfo> response) {
        LogUtils.debug(TAG, " result = " + result);
        return NewUserInfo.parseUserInfo(result, response);
    }


    @Override
    protected boolean needRefreshSession() {
        return true;
    }

    public void setUseTestUser(boolean useTestUser) {
        this.useTestUser = useTestUser;
    }
}
