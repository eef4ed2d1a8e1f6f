/*
 * Calls AccountApi.bindThirdParty with the given user id and type and an empty string in place of
 * the key, and builds the reply into a ThirdPartyResult.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.account.api.AccountApi;
import com.norveza.model.protocol.response.thirdparty.ThirdPartyResult;

import org.json.JSONObject;

/**
 * Removes the Weibo binding of an account: binds the third-party type to no id. Answers
 * ThirdPartyResult.
 */
public class SinaBindController extends BaseController {

    public SinaBindController(Context context) {
        super(context);
    }

    /**
     * Nothing goes through request here; requestUnbind calls the API itself.
     */
    @Override
    protected void onRequest(int action, Object[] args) {
    }

    public void requestUnbind(String userId, int thirdType, String thirdKey) {
        AccountApi.bindThirdParty(userId, thirdType, "", answerTo(new Answer() {
            @Override
            public Object build(int status, String message, JSONObject data) {
                ThirdPartyResult result = new ThirdPartyResult();
                // code keeps the raw status, for example 200.
                result.code = status;
                result.message = message;
                return result;
            }
        }));
    }
}
