/*
 * requestModify collects the nickname and gender pairs and sends them through updateProfile;
 * request and onRequest do nothing for this controller.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.account.api.AccountApi;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Saves the profile (411): requestModify(0, params) with "nickname" and "gender". Answers the
 * server's message.
 */
public class AccountModifyController extends BaseController {

    public AccountModifyController(Context context) {
        super(context);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
    }

    public void requestModify(int action, List<BasicNameValuePair> params) {
        String nickName = null;
        String gender = null;
        // A later pair with the same name replaces an earlier one; pairs with other names are
        // ignored.
        for (BasicNameValuePair pair : params) {
            if ("nickname".equals(pair.getName())) {
                nickName = pair.getValue();
            } else if ("gender".equals(pair.getName())) {
                gender = pair.getValue();
            }
        }
        // The first flag is true only when a nickname pair was present. messageTo answers
        // RESULT_OK on status 200, otherwise RESULT_REFUSED, with the server's message either way.
        AccountApi.updateProfile(nickName != null, nickName, gender, false, null,
                messageTo(RESULT_REFUSED));
    }
}
