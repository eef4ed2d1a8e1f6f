/*
 * Stores the time of the last push check as wall-clock milliseconds in a preference file, through
 * a static instance.
 */
package com.norveza.data.push;

import com.norveza.android.utils.preference.PreferenceHelper;

/**
 * When the hourly check (CheckPushMessageService) last asked the server.
 */
public class PushTimeStore {

    private static final String NAME = "pushId";
    private static final String KEY_LAST_CHECK_TIME = "last_check_time";
    private static final PushTimeStore INSTANCE = new PushTimeStore();

    public static PushTimeStore getInstance() {
        return INSTANCE;
    }

    public long getLastCheckTime() {
        // Returns 0 when no check has been recorded yet.
        return PreferenceHelper.getLong(NAME, KEY_LAST_CHECK_TIME, 0L);
    }

    public void refreshCheckTime() {
        // Uses System.currentTimeMillis, so a change of the device clock shifts any gap measured
        // against the stored time.
        PreferenceHelper.putLong(NAME, KEY_LAST_CHECK_TIME, System.currentTimeMillis());
    }
}
