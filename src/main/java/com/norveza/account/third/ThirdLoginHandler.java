package com.norveza.account.third;

import android.content.Context;

/**
 * Runs one third-party authorisation ("login" or "bind") and reports it to the callback.
 */
public interface ThirdLoginHandler {

    void startAuth(Context context, ThirdLoginCallback callback, String type);

    void release();
}
