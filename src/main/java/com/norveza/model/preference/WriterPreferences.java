package com.norveza.model.preference;

import com.norveza.android.utils.preference.PreferenceHelper;

/** The writer's sync time: the server's rTime of the last book list, sent with the next request. */
public class WriterPreferences {

    private static final String NAME = "writer";

    private static final String KEY_R_TIME = "rTime";

    public static void saveRTime(String rTime) {
        PreferenceHelper.putString(NAME, KEY_R_TIME, rTime);
    }

    public static String getRTime() {
        return PreferenceHelper.getString(NAME, KEY_R_TIME, "");
    }
}
