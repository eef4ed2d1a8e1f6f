/*
 * Stand-in for the third-party sign-in SDKs (QQ, Weibo, WeChat, Alipay, Taobao SSO) behind the
 * login buttons: it authorises no one. Every handler reports that the platform's sign-in is not
 * available on this machine, so a third-party login ends with the app's own error path. Only a
 * test's own call to setQqAuthResultForTest makes the QQ handler report a sign-in.
 */
package com.norveza.account.third;

import android.content.Context;

import java.util.HashMap;

public class ThirdLoginFactory {
    private static volatile HashMap<String, String> sQqTestResult;

    /** For tests only: QQ signs in this open id and nickname from now on (null id: refuses again). */
    public static void setQqAuthResultForTest(String openId, String nickname) {
        HashMap<String, String> info = null;
        if (openId != null) {
            info = new HashMap<String, String>();
            info.put("tpid", openId);
            info.put("nickname", nickname);
        }
        sQqTestResult = info;
    }

    /** A handler for the type: 1 Sina, 2 Weixin, 3 QQ, 6 Taobao, 8 Alipay. */
    public static ThirdLoginHandler createHandler(final int loginType) {
        return new ThirdLoginHandler() {
            private ThirdLoginCallback mCallback;

            @Override
            public void startAuth(Context context, ThirdLoginCallback callback, String type) {
                mCallback = callback;
                HashMap<String, String> result = loginType == 3 ? sQqTestResult : null;
                if (mCallback != null && result != null) {
                    mCallback.onAuthSuccess(new HashMap<String, String>(result), type);
                } else if (mCallback != null) {
                    mCallback.onError("third-party sign-in " + loginType + " is not available");
                }
            }

            @Override
            public void release() {
                mCallback = null;
            }
        };
    }
}
