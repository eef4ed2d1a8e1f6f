package com.norveza.service.push.localpush;

import android.content.Context;
import android.content.Intent;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.service.push.PushConfig;
import com.norveza.service.push.PushType;

/**
 * The local push waiting to be shown: a message body of type {@link PushType#TYPE_LOCAL_PUSH},
 * kept in the preferences until it is shown or cleared.
 */
public class LocalPushManager {

    private static final String PREF_NAME = "local_push";
    private static final String KEY_MESSAGE = "message";

    public static void clearLocalPush() {
        PreferenceHelper.clear(PREF_NAME);
    }

    /** Hands the waiting local push to the push receiver's display rules, as a pushed message. */
    public static void showLocalPush(Context context) {
        String message = PreferenceHelper.getString(PREF_NAME, KEY_MESSAGE, "");
        if (message.length() > 0) {
            Intent intent = new Intent(PushConfig.PUSH_RECEIVER_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(PushConfig.EXTRA_MESSAGE, message);
            context.sendBroadcast(intent);
        }
    }
}
