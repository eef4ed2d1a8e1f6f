package com.norveza.common.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Sends a message to a screen's handler, registered under the screen's class name.
 */
public class ActivityMessenger {

    public static void sendMessage(Class<?> activityClass, int what) {
        Handler handler = HandlerRegistry.get(activityClass.getName());
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what));
        }
    }
}
