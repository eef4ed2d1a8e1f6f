package com.norveza.activity;

import android.content.Context;
import android.os.Message;

import com.norveza.common.UiHandler;

/**
 * The settings page's steps: 0 set the page up, 1 an update answer came.
 */
class UserSettingHandler extends UiHandler {
    private final UserSettingActivity mActivity;

    UserSettingHandler(Context context, UserSettingActivity activity) {
        super(context);
        mActivity = activity;
    }

    @Override
    public void handleCompatMessage(Message msg) {
        if (msg.what == 0) {
            mActivity.onRequestStart();
        } else if (msg.what == 1) {
            mActivity.onRequestEnd();
        }
    }
}
