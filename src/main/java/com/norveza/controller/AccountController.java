/*
 * onRequest ignores its action and arguments and calls queryAccountStatus with true. answerTo
 * wraps the reply, so the screen gets RESULT_OK with a UserCheckResult built from the status as
 * text plus the data, or an error code.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.account.api.AccountApi;
import com.norveza.account.bean.UserCheckResult;

import org.json.JSONObject;

/**
 * Checks the current account with the server (71): request(0, "") answers UserCheckResult.
 */
public class AccountController extends BaseController {

    public AccountController(Context context) {
        super(context);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        AccountApi.queryAccountStatus(true, answerTo(new Answer() {
            @Override
            public Object build(int status, String message, JSONObject data) {
                return new UserCheckResult(String.valueOf(status), data);
            }
        }));
    }
}
