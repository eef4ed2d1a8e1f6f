/*
 * Hands the activity to AccountActivity.start with false as its second argument; nothing else is
 * done here.
 */
package com.norveza.common.utils;

import android.app.Activity;

import com.norveza.activity.AccountActivity;

/**
 * Opens the user's account page.
 */
public class UserPageLauncher {

    public static void open(Activity activity) {
        AccountActivity.start(activity, false);
    }
}
