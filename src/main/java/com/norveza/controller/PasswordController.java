package com.norveza.controller;

import android.content.Context;

import com.norveza.account.api.AccountApi;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Changes the password (412): execute(0, params) with the user id, the old and the new password
 * in that order. Answers the server's message.
 */
public class PasswordController extends BaseController {

    public PasswordController(Context context) {
        super(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onRequest(int action, Object[] args) {
        List<BasicNameValuePair> params = (List<BasicNameValuePair>) args[0];
        AccountApi.changePassword(params.get(1).getValue(), params.get(2).getValue(),
                messageTo(RESULT_REFUSED));
    }
}
