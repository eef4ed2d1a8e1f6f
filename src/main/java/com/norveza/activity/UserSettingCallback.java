package com.norveza.activity;

import com.norveza.common.MessageBus;

/**
 * The settings page's messages: any message shows or hides the offer-wall row again.
 */
class UserSettingCallback implements MessageBus.Receiver {
    private final UserSettingActivity mActivity;

    UserSettingCallback(UserSettingActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onMessage(int what) {
        mActivity.updateOfferWallVisibility();
    }
}
