package com.norveza.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.callback.UserCheckCallback;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.model.UserInfo;

/**
 * The older screens' way to the current account; it hands on to AccountManager and AccountUtils.
 * User states: 1 normal, 2 paused, 3 waiting for verification.
 */
public final class UserInfoManager {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_NEED_VERIFY = 3;

    private UserInfoManager() {
    }

    public static UserInfo getInstance(Context context) {
        return getUserInfo(context);
    }

    public static UserInfo getUserInfo(Context context) {
        return AccountManager.getInstance().getUserInfo();
    }

    /** The account as stored now; the store is read on every call, so refresh changes nothing. */
    public static UserInfo getUserInfo(Context context, boolean refresh) {
        return getUserInfo(context);
    }

    public static UserInfo loadUserInfo(Context context, boolean refresh) {
        return getUserInfo(context);
    }

    /** Checks the current account again, then tells the callback whether that went through. */
    public static void loadUserInfo(Context context, final UserCheckCallback callback) {
        AccountManager.getInstance().refreshUser(context, new UserCheckCallback() {
            @Override
            public void onUserCheckFinished(boolean onlyPassword) {
                callback.onFinish(true);
            }

            @Override
            public void onUserCheckFailed() {
                callback.onFinish(false);
            }
        }, false);
    }

    public static UserInfo queryUserInfo(Context context, boolean refresh) {
        return getUserInfo(context);
    }

    /** Stores a user that has logged in and makes it the current account. */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        AccountManager.getInstance().saveUserInfo(context, userInfo, false);
    }

    public static void setUserInfo(Context context, UserInfo userInfo) {
        saveUserInfo(context, userInfo);
    }

    /** Merges changed details into the stored account. */
    public static void saveUserInfo(UserInfo userInfo) {
        AccountManager.getInstance().saveUserInfo(userInfo);
    }

    /** Logs the account out; a guest becomes current. */
    public static void clearUserInfo(Context context) {
        AccountManager.getInstance().logout(context, null, null);
    }

    public static void refresh(Context context) {
        AccountManager.getInstance().checkUser(context, null);
    }

    public static void clearSinaBind(String userId) {
        AccountDao.getInstance().updateUserThirdLoginInfo(1, userId, "", "", null);
    }

    /** 1 high (mobile and another binding), 2 common (one binding), 3 low (none). */
    public static int getSecurityLevel(UserInfo user) {
        if (!AccountUtils.isLoggedIn(user)) {
            return 3;
        }
        boolean other = !TextUtils.isEmpty(user.getEmail()) || !TextUtils.isEmpty(user.getSinaKey())
                || !TextUtils.isEmpty(user.getWechatKey()) || !TextUtils.isEmpty(user.getQqKey())
                || !TextUtils.isEmpty(user.getTaobaoKey()) || !TextUtils.isEmpty(user.getAlipayKey());
        return AccountUtils.hasBoundMobile(user) && other ? 1 : 2;
    }

    public static boolean isLogin(Context context) {
        return AccountUtils.isLoggedIn(getUserInfo(context));
    }

    public static boolean isLoggedIn(Context context) {
        return isLogin(context);
    }

    public static boolean isBound(UserInfo user) {
        return AccountUtils.isLoggedIn(user);
    }

    public static boolean isBoundAccount(UserInfo user) {
        return isBound(user);
    }

    public static boolean isGuest(UserInfo user) {
        return AccountUtils.isGuest(user);
    }

    /** A trial account: a guest with an id of its own (AccountDao.getCommonUser), not the placeholder. */
    public static boolean isTrialUser(UserInfo user) {
        return isGuest(user) && !AccountUtils.DEFAULT_USER_ID.equals(user.getUserId());
    }

    public static boolean isInvalidAccount(UserInfo user) {
        return AccountUtils.isUserEmpty(user);
    }

    /** No account, or one that is not the logged-in row. */
    public static boolean isLoggedOut(UserInfo user) {
        return AccountUtils.isUserEmpty(user) || user.getLoginState() != 1;
    }

    public static boolean isMobileBound(UserInfo user) {
        return AccountUtils.hasBoundMobile(user);
    }

    /** An account that has logged in with a binding (AccountMobileBindActivity binds it directly). */
    public static boolean isVerified(UserInfo user) {
        return isBound(user);
    }

    public static boolean hasPassword(UserInfo user) {
        return user != null && (user.getOriMobileHasPwdField() == 1 || !TextUtils.isEmpty(user.getPassword()));
    }

    public static boolean isPasswordSet(UserInfo user) {
        return hasPassword(user);
    }

    /** Normal unless marked paused or waiting for verification. */
    public static boolean isStateNormal(UserInfo user) {
        return user != null && !isStatePaused(user) && !isStateNeedVerify(user);
    }

    public static boolean isStatePaused(UserInfo user) {
        return user != null && user.getUserState() == STATE_PAUSED;
    }

    public static boolean isStateNeedVerify(UserInfo user) {
        return user != null && user.getUserState() == STATE_NEED_VERIFY;
    }
}
