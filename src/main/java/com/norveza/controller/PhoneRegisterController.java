/*
 * Sends or checks an SMS code through AccountApi, choosing by action: 0 sends, and any other
 * action checks. Each reply is built into its result type by an Answer.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.account.api.AccountApi;
import com.norveza.model.net.bean.register.RegisterResponse;
import com.norveza.model.net.bean.sendcode.SendCodeResult;

import org.json.JSONObject;

/**
 * Mobile codes (42): action 0 (mobile, type) sends an SMS code and answers SendCodeResult;
 * action 1 (mobile, code, type) checks the code and answers RegisterResponse.
 */
public class PhoneRegisterController extends BaseController {

    public PhoneRegisterController(Context context) {
        super(context);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        final String mobile = arg(args, 0);
        if (action == 0) {
            // args[1] must be an Integer here, and it is the first value passed to sendSmsCode;
            // the status is kept as text, so 200 becomes "200".
            AccountApi.sendSmsCode((Integer) args[1], mobile, answerTo(new Answer() {
                @Override
                public Object build(int status, String message, JSONObject data) {
                    SendCodeResult result = new SendCodeResult();
                    result.code = String.valueOf(status);
                    result.message = message;
                    return result;
                }
            }));
        } else {
            // In the check branch args[1] is the code, not the type; mobile and code are final so
            // the Answer can copy them into the result.
            final String code = arg(args, 1);
            AccountApi.checkMobileCode(mobile, code, answerTo(new Answer() {
                @Override
                public Object build(int status, String message, JSONObject data) {
                    RegisterResponse result = new RegisterResponse();
                    result.code = String.valueOf(status);
                    result.message = message;
                    // The result echoes the mobile and code that were checked, alongside the
                    // server's status and message.
                    result.mobile = mobile;
                    result.verifyCode = code;
                    return result;
                }
            }));
        }
    }
}
