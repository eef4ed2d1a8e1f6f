/*
 * Stand-in for the third-party sign-in SDKs (QQ, Weibo, WeChat, Alipay, Taobao SSO) behind the
 * login buttons: it authorises no one. Every handler reports that the platform's sign-in is not
 * available on this machine, so a third-party login ends with the app's own error path.
 */
package com.norveza.account.third;

import android.content.Context;

public class ThirdLoginFactory {

    /** A handler for the type: 1 Sina, 2 Weixin, 3 QQ, 6 Taobao, 8 Alipay. */
    public static ThirdLoginHandler createHandler(final int loginType) {
        return new ThirdLoginHandler() {
            private ThirdLoginCallback mCallback;

            @Override
            public void startAuth(Context context, ThirdLoginCallback callback, String type) {
                mCallback = callback;
                if (mCallback != null) {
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
