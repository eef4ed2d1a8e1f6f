package com.norveza.service.push;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.statistics.log.LogUtils;
import com.taobao.agoo.IRegister;

/**
 * The answer to the device's push registration: the device token is kept, a failure logged.
 */
class PushRegisterCallback implements IRegister {

    static final String PREF_NAME = "push";
    static final String KEY_DEVICE_TOKEN = "device_token";

    @Override
    public void onSuccess(String deviceToken) {
        PreferenceHelper.putString(PREF_NAME, KEY_DEVICE_TOKEN, deviceToken);
    }

    @Override
    public void onFailure(String errorCode, String errorDesc) {
        LogUtils.info(PushConfig.TAG, "register failed: " + errorCode + ", " + errorDesc);
    }
}
