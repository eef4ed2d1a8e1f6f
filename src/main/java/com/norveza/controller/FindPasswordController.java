/*
 * Wraps two AccountApi calls for a lost password. Each call's reply is turned into the screen's
 * result type through answerTo, using an Answer that builds it from the status and message.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.account.api.AccountApi;
import com.norveza.data.parser.account.FindPasswordParser.VerifyResult;
import com.norveza.model.net.parser.findpassword.FindPasswordResponse;

import org.json.JSONObject;

/**
 * Finds a lost password (60): action 100 (mobile, new password, SMS code) resets it and answers
 * FindPasswordResponse; requestFindPassword(101, email) mails a reset and answers VerifyResult.
 */
public class FindPasswordController extends BaseController {

    public FindPasswordController(Context context) {
        super(context);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        // The arguments reach the API in index order 0, 2, 1, so the order in args differs from
        // the order at this call; keep both in step when changing either.
        AccountApi.resetPasswordByPhone(arg(args, 0), arg(args, 2), arg(args, 1),
                answerTo(new Answer() {
                    @Override
                    public Object build(int status, String message, JSONObject data) {
                        FindPasswordResponse result = new FindPasswordResponse();
                        // code keeps the raw status, unlike VerifyResult below.
                        result.code = status;
                        result.message = message;
                        return result;
                    }
                }));
    }

    public void requestFindPassword(int action, String email) {
        AccountApi.sendEmailCode(email, answerTo(new Answer() {
            @Override
            public Object build(int status, String message, JSONObject data) {
                VerifyResult result = new VerifyResult();
                // VerifyResult uses 1 for success: status 200 gives 1, and any other status, for
                // example 400, gives 0.
                result.status = status == 200 ? 1 : 0;
                result.message = message;
                return result;
            }
        }));
    }
}
