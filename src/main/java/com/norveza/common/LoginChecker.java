package com.norveza.common;

import android.app.Activity;

import com.norveza.activity.LoginActivity;
import com.norveza.model.manager.UserInfoManager;

/**
 * Runs an action that needs a signed-in user: at once when one is signed in, else opens the login.
 */
public class LoginChecker {

    public static void checkLogin(Activity activity, LoginCheckerHandler handler) {
        if (UserInfoManager.isLoggedIn(activity)) {
            handler.onPassed();
        } else {
            LoginActivity.startNormal(activity);
        }
    }
}
