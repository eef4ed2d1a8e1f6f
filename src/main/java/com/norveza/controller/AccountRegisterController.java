/*
 * onRequest reads the first argument as a list of name-value pairs and registers through
 * registerByMobile. It then builds a LoginResult from the reply, delivered by answerTo as
 * RESULT_OK, or an error code when the call itself fails.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.account.api.AccountApi;
import com.norveza.data.parse.xml.login.LoginResult;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.List;

/**
 * Registers a mobile (413): request(0, params) with "account", "vcode" and "password". Answers
 * LoginResult.
 */
public class AccountRegisterController extends BaseController {

    public AccountRegisterController(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onRequest(int action, Object[] args) {
        String mobile = null;
        String vcode = null;
        String password = null;
        // args[0] must be that list; a missing or different argument throws before any request.
        // Absent pairs leave their value null and are sent that way, and a repeated name keeps its
        // last value.
        for (BasicNameValuePair pair : (List<BasicNameValuePair>) args[0]) {
            if ("account".equals(pair.getName())) {
                mobile = pair.getValue();
            } else if ("vcode".equals(pair.getName())) {
                vcode = pair.getValue();
            } else if ("password".equals(pair.getName())) {
                password = pair.getValue();
            }
        }
        AccountApi.registerByMobile(mobile, password, vcode, answerTo(new Answer() {
            @Override
            public Object build(int status, String message, JSONObject data) {
                LoginResult result = new LoginResult();
                // The status is kept as text, e.g. 200 becomes "200". userId, nickName, gender and
                // session are filled only when the data carries a userInfo object, so a refused
                // registration gives a LoginResult with just code and message.
                result.code = String.valueOf(status);
                result.message = message;
                JSONObject user = data == null ? null : data.optJSONObject("userInfo");
                if (user != null) {
                    result.userId = user.optString("userid");
                    result.nickName = user.optString("nickname");
                    result.gender = user.optString("gender");
                    result.session = user.optString("session");
                }
                return result;
            }
        }));
    }
}
