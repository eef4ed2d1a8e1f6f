package com.norveza.activity.viewport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the clock of a {@link BookContentBottomView} on every minute's time tick.
 */
class TimeTickReceiver extends BroadcastReceiver {
    private final BookContentBottomView bottomView;

    TimeTickReceiver(BookContentBottomView bottomView) {
        this.bottomView = bottomView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        bottomView.updateTime();
    }
}
