/*
 * Logs in through AccountApi.loginWithPassword and copies the parsed UserInfo into the
 * UserAccountInfo the caller receives.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.account.api.AccountApi;
import com.norveza.data.parser.account.LoginResult.UserAccountInfo;
import com.norveza.database.model.UserInfo;

import org.json.JSONObject;

/**
 * Logs in with an account (mobile or e-mail) and password (72): action 209 (account, password)
 * answers UserAccountInfo; a refused login answers RESULT_PARSE_ERROR with the server's message.
 */
public class LoginController extends BaseController {

    public LoginController(Context context) {
        super(context);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        // The account is argument 0 and the password argument 1; the third parameter is passed as
        // null.
        AccountApi.loginWithPassword(arg(args, 0), arg(args, 1), null, new com.norveza.account.api.AccountCallback() {
            @Override
            public void onResult(int status, String message, JSONObject data) {
                // A login counts only when status is 200, data is present and parseUserInfo
                // returns a user. Any other outcome, for example status 401, is delivered as
                // RESULT_PARSE_ERROR with the server's message as the result instead of null.
                UserInfo user = status == 200 && data != null ? AccountApi.parseUserInfo(data) : null;
                if (user == null) {
                    deliver(RESULT_PARSE_ERROR, message);
                    return;
                }
                // Only these seven fields are copied; nothing else on UserInfo reaches the caller.
                UserAccountInfo info = new UserAccountInfo();
                info.userId = user.getUserId();
                info.email = user.getEmail();
                info.mobile = user.getMobile();
                info.nickName = user.getNickName();
                info.sinaName = user.getSinaName();
                info.sinaKey = user.getSinaKey();
                info.session = user.getSession();
                deliver(RESULT_OK, info);
            }

            @Override
            public void onError(int errorCode) {
                // A transport error of any code becomes RESULT_TIMEOUT with no result.
                deliver(RESULT_TIMEOUT, null);
            }
        });
    }
}
