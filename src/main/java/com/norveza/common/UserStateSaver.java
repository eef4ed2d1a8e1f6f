package com.norveza.common;

import android.content.Context;

import com.norveza.database.model.UserInfo;

/**
 * Remembers the login state ("yes" logged in) of each account that has logged in on this device.
 */
public class UserStateSaver {
    private static final String PREFS = "user_state";

    public static void save(Context context, UserInfo user, Object extra, String state) {
        if (user == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(user.getUserId(), state).apply();
    }
}
