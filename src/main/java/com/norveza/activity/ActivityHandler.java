package com.norveza.activity;

import android.os.Message;

/**
 * The older screens' handler: hands each message to the screen's handleMessage2 while the screen
 * is alive.
 */
class ActivityHandler extends ScreenHandler<ActivityBase> {

    ActivityHandler(ActivityBase activity) {
        super(activity);
    }

    @Override
    protected void handle(ActivityBase activity, Message msg) {
        activity.handleMessage2(msg);
    }
}
