package com.norveza.database.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.app.NorvezaApplication;

/** Remembers per user whether the member privilege's expiry prompt was already shown. */
public class UserPrivilegeDao {

    private static final String PREFS = "user_privilege";
    private static final UserPrivilegeDao INSTANCE = new UserPrivilegeDao();

    public static UserPrivilegeDao getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return NorvezaApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The expiry prompt of this user is not shown again. */
    public void setExpirePromptUnable(String userId) {
        prefs().edit().putBoolean("expire_prompted_" + userId, true).apply();
    }

    public boolean isExpirePromptUnable(String userId) {
        return prefs().getBoolean("expire_prompted_" + userId, false);
    }
}
