/*
 * Answers account questions from a UserInfo's fields alone: isLoggedIn is the one test, and nearly
 * every other check is an alias of it, of its negation, or of isGuest built on it. The methods
 * without an argument read the current account through AccountManager, which stands in the default
 * guest when none is stored. A private preferences file keeps a user name and a fetched marker
 * that the summary reads back.
 */
package com.norveza.account.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norveza.android.app.AppContext;
import com.norveza.database.model.UserInfo;

/**
 * Questions about an account. A user is logged in when it has an id and a mobile number, an
 * e-mail address or a third-party key; any other user with an id is a guest.
 */
public final class AccountUtils {

    /** The id of the guest that stands in before any account is stored. */
    public static final String DEFAULT_USER_ID = "8000000";

    private static final String PREFS = "account_utils";

    private AccountUtils() {
    }

    public static String getUserId() {
        return AccountManager.getUserId();
    }

    public static String getCurrentUserId() {
        return getUserId();
    }

    public static String getDefaultUserId() {
        return DEFAULT_USER_ID;
    }

    public static boolean isUserEmpty(UserInfo user) {
        // An empty user is neither logged in nor a guest: for a null user or one with an empty id,
        // isLoggedIn and isGuest both return false.
        return user == null || TextUtils.isEmpty(user.getUserId());
    }

    public static boolean isInvalidUser(UserInfo user) {
        return isUserEmpty(user);
    }

    public static boolean isLoggedIn(UserInfo user) {
        // Any one of the seven keys is enough; for example a user with an id and only a WeChat key
        // counts as logged in, and so does one with only an e-mail address.
        return !isUserEmpty(user) && (!TextUtils.isEmpty(user.getMobile())
                || !TextUtils.isEmpty(user.getEmail()) || !TextUtils.isEmpty(user.getSinaKey())
                || !TextUtils.isEmpty(user.getWechatKey()) || !TextUtils.isEmpty(user.getQqKey())
                || !TextUtils.isEmpty(user.getTaobaoKey()) || !TextUtils.isEmpty(user.getAlipayKey()));
    }

    public static boolean isLogin(UserInfo user) {
        return isLoggedIn(user);
    }

    public static boolean isLogin() {
        return isLoggedIn(AccountManager.getInstance().getUserInfo());
    }

    public static boolean isUserValid() {
        return isLogin();
    }

    public static boolean isUserLoggedIn(UserInfo user) {
        return isLoggedIn(user);
    }

    public static boolean isUserLogin(UserInfo user) {
        return isLoggedIn(user);
    }

    public static boolean hasLoggedIn(UserInfo user) {
        return isLoggedIn(user);
    }

    public static boolean isAccountUser(UserInfo user) {
        return isLoggedIn(user);
    }

    public static boolean isNorvezaUser(UserInfo user) {
        return isLoggedIn(user);
    }

    public static boolean isValidUser(UserInfo user) {
        return isLoggedIn(user);
    }

    public static boolean isGuest(UserInfo user) {
        return !isUserEmpty(user) && !isLoggedIn(user);
    }

    public static boolean isGuestUser(UserInfo user) {
        return isGuest(user);
    }

    public static boolean isVisitor(UserInfo user) {
        return isGuest(user);
    }

    public static boolean needLogin(UserInfo user) {
        // Also true for a null or id-less user, since it is the plain negation of isLoggedIn.
        return !isLoggedIn(user);
    }

    public static boolean needsLogin(UserInfo user) {
        return needLogin(user);
    }

    public static boolean hasBoundMobile(UserInfo user) {
        return user != null && !TextUtils.isEmpty(user.getMobile());
    }

    /** A logged-in user without a mobile number is asked to bind one. */
    public static boolean needBindMobile(UserInfo user) {
        return isLoggedIn(user) && !hasBoundMobile(user);
    }

    /** The current account and whether it is logged in, for the developer screen. */
    public static String getAccountSummary() {
        UserInfo user = AccountManager.getInstance().getUserInfo();
        // Values never written read back as empty strings, the getString default.
        return "current=" + user.getUserId() + " loggedIn=" + isLoggedIn(user)
                + " userName=" + prefs().getString("user_name", "")
                + " userInfoFetched=" + prefs().getString("user_info_fetched", "");
    }

    public static void setUserName(String name) {
        // apply writes the file in the background, but a read in this process right after it
        // already sees the new value.
        prefs().edit().putString("user_name", name).apply();
    }

    public static void setUserInfoFetched(String fetched) {
        prefs().edit().putString("user_info_fetched", fetched).apply();
    }

    private static SharedPreferences prefs() {
        // Looked up from the application context on each call; MODE_PRIVATE keeps the file to this
        // app.
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
