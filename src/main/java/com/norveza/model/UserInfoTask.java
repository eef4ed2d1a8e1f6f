/*
 * Asks AccountApi for the stored user's details by id, and a 200 answer with data is parsed and
 * saved. After either success or error, the stored user is read back and handed to the callback on
 * the UI thread. A failed fetch therefore still answers the callback, with the user that was
 * stored before.
 */
package com.norveza.model;

import android.content.Context;

import com.norveza.account.api.AccountApi;
import com.norveza.account.api.AccountCallback;
import com.norveza.android.utils.CommonUtils;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserInfoManager;

import org.json.JSONObject;

/**
 * Fetches the current account's details from the server, stores them and tells the callback on
 * the main thread.
 */
public class UserInfoTask {

    public interface Callback {
        void onUserInfo(UserInfo userInfo);
    }

    private final Context mContext;
    /**
     * Read only when the result is posted, so a callback set after start but before the answer
     * still hears it; null drops the result.
     */
    private Callback mCallback;

    public UserInfoTask(Context context) {
        mContext = context;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void start(Object[] args) {
        AccountApi.fetchAccountInfo(UserInfoManager.getUserInfo(mContext).getUserId(), new AccountCallback() {
            @Override
            public void onResult(int status, String message, JSONObject data) {
                UserInfo user = status == 200 && data != null ? AccountApi.parseUserInfo(data) : null;
                if (user != null) {
                    UserInfoManager.saveUserInfo(user);
                }
                finish(UserInfoManager.getUserInfo(mContext));
            }

            @Override
            public void onError(int errorCode) {
                finish(UserInfoManager.getUserInfo(mContext));
            }
        });
    }

    private void finish(final UserInfo user) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onUserInfo(user);
                }
            }
        });
    }
}
