package com.norveza.controller;

import android.content.Context;

import com.norveza.account.api.AccountApi;
import com.norveza.account.api.AccountCallback;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.model.net.bean.bind.PasswordResponse;

import org.json.JSONObject;

/**
 * Binds the current account (70) to a mobile, an e-mail address or a third-party account; each
 * answers PasswordResponse.
 */
public class AccountBindController extends BaseController {
    public static final int BIND_MOBILE = 1;
    public static final int BIND_EMAIL = 2;

    public AccountBindController(Context context) {
        super(context);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
    }

    /** Type 1: the mobile and its SMS code; type 2: the e-mail address (a mail confirms it). */
    public void bind(String account, String password, int type, String code, Object extra) {
        if (type == BIND_MOBILE) {
            AccountApi.verifyPhoneCode(account, code, answerTo(PASSWORD_ANSWER));
        } else {
            AccountApi.sendEmailCode(account, answerTo(PASSWORD_ANSWER));
        }
    }

    /** Binds the mobile that the code proves to the current account, then sets its password. */
    public void bindMobile(final String mobile, final String password, int accountType,
            final String code, Object extra) {
        final boolean firstSet = !UserInfoManager.hasPassword(UserInfoManager.getUserInfo(mContext));
        final AccountCallback answer = answerTo(PASSWORD_ANSWER);
        AccountApi.verifyPhoneCode(mobile, code, new AccountCallback() {
            @Override
            public void onResult(int status, String message, JSONObject data) {
                if (status == 200) {
                    AccountApi.setPasswordByCode(firstSet, mobile, code, password, answer);
                } else {
                    answer.onResult(status, message, data);
                }
            }

            @Override
            public void onError(int errorCode) {
                answer.onError(errorCode);
            }
        });
    }

    /** Binds the third-party account (type 1 Weibo, 2 WeChat, 3 QQ) of the token. */
    public void requestLogin(String session, String userId, int thirdType, String name,
            String accessToken) {
        AccountApi.bindThirdParty(UserInfoManager.getUserInfo(mContext).getUserId(), thirdType,
                accessToken, answerTo(PASSWORD_ANSWER));
    }

    static final Answer PASSWORD_ANSWER = new Answer() {
        @Override
        public Object build(int status, String message, JSONObject data) {
            PasswordResponse result = new PasswordResponse();
            result.code = status;
            result.message = message;
            if (data != null) {
                result.session = data.optString("session");
                result.sinaKey = data.optString("sinaKey");
                result.sinaName = data.optString("sinaName");
            }
            return result;
        }
    };
}
