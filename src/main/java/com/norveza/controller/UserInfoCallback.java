package com.norveza.controller;

import com.norveza.base.statistics.log.LogUtils;
import com.norveza.callback.UserCheckCallback;

/**
 * Hears the older splash's user info load end; the splash goes on by its own steps either way.
 */
class UserInfoCallback implements UserCheckCallback {

    private final String mScreen;

    UserInfoCallback(Loading loading) {
        mScreen = loading.getClass().getSimpleName();
    }

    @Override
    public void onFinish(boolean isSuccess) {
        LogUtils.d(mScreen, "user info loaded: " + isSuccess);
    }
}
