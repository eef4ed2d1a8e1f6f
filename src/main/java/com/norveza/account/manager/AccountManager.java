package com.norveza.account.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norveza.account.LogoutCallback;
import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.callback.UserCheckCallback;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.dao.impl.BookMarkInfoDao;
import com.norveza.database.model.UserInfo;
import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.model.bean.gson.AccountSupperInfo;
import com.norveza.model.bean.gson.PriorityInfo;
import com.norveza.model.bean.gson.UserTipsInfo;
import com.norveza.model.bean.gson.BookDiscountUserWalletInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The current account. It lives in the account database (AccountDao): the row whose login state
 * is 1. A user with no mobile, e-mail or third-party key is a guest; when no account is stored the
 * guest with the default user id stands in.
 */
public class AccountManager {
    /**
     * The login screen, named rather than linked so that this class doesn't build on the screens;
     * it hosts the password login state (LoginBaseState.TYPE_PASSWORD, 0) for a login of type 200.
     */
    private static final String LOGIN_ACTIVITY = "com.norveza.activity.LoginActivity";
    private static final int LOGIN_TYPE_NORMAL = 200;
    private static final int LOGIN_STATE_PASSWORD = 0;

    private static AccountManager sInstance;

    private final List<AccountStatusChangedListener> mListeners =
            new CopyOnWriteArrayList<AccountStatusChangedListener>();
    private OnLoginResultListener mLoginResultListener;

    public static synchronized AccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccountManager();
        }
        return sInstance;
    }

    public static String getUserId() {
        return getInstance().getUserInfo().getUserId();
    }

    /** The current account, or the default guest when none is stored. */
    public UserInfo getUserInfo() {
        UserInfo user = AccountDao.getInstance().getLoginAccount();
        return user != null ? user : newGuest();
    }

    public UserInfo getCurrentUser() {
        return getUserInfo();
    }

    public UserInfo getCurrentUserInfo() {
        return getUserInfo();
    }

    public UserInfo getCurrentAccount() {
        return getUserInfo();
    }

    public UserInfo getAccountStore() {
        return getUserInfo();
    }

    /**
     * Opens the login screen unless a user is logged in and the params don't force a new login;
     * then the listener hears 0 at once. The login screen reports its outcome to the listener
     * that getLoginResultListener hands it.
     */
    public void login(Context context, LoginParams params, OnLoginResultListener listener, int requestCode) {
        if (!params.isForceLogin() && AccountUtils.isLoggedIn(getUserInfo())) {
            if (listener != null) {
                listener.onResult(0);
            }
            return;
        }
        mLoginResultListener = listener;
        Intent intent = new Intent();
        intent.setClassName(context, LOGIN_ACTIVITY);
        intent.putExtra("loginType", params.getLoginType() != 0 ? params.getLoginType()
                : LOGIN_TYPE_NORMAL);
        intent.putExtra("loginState", LOGIN_STATE_PASSWORD);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void showLogin(Activity activity, LoginParams params, OnLoginResultListener listener, int requestCode) {
        login(activity, params, listener, requestCode);
    }

    public void startLogin(Activity activity, LoginParams params, OnLoginResultListener listener, int requestCode) {
        login(activity, params, listener, requestCode);
    }

    /** The listener of the login that is open, for the login screen. */
    public OnLoginResultListener getLoginResultListener() {
        return mLoginResultListener;
    }

    /** Lets go of the listener when the login screen closes. */
    public void clearLoginResultListener() {
        mLoginResultListener = null;
    }

    /** Merges the info into the stored account of the same user id. */
    public void saveUserInfo(UserInfo userInfo) {
        saveUserInfo(userInfo, getUserInfo());
    }

    public void saveUser(UserInfo userInfo) {
        saveUserInfo(userInfo);
    }

    public void updateUserInfo(UserInfo userInfo) {
        saveUserInfo(userInfo);
    }

    public void saveUserInfo(UserInfo userInfo, UserInfo oldUserInfo) {
        if (AccountDao.getInstance().saveUserInfo(userInfo) == 1) {
            notifyUserInfoChanged(oldUserInfo, getUserInfo());
        }
    }

    /**
     * Stores the user that has just logged in (or, for a bind, the account's new details) and
     * makes it the current account.
     */
    public void saveUserInfo(Context context, UserInfo userInfo, boolean bind) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
        UserInfo old = getUserInfo();
        if (bind) {
            AccountDao.getInstance().saveUserInfo(userInfo);
        } else {
            userInfo.setLoginState(1);
            AccountDao.getInstance().saveLoginUserInfo(userInfo);
        }
        notifyUserInfoChanged(old, getUserInfo());
    }

    public void updateUserInfo(Context context, UserInfo userInfo, boolean bind) {
        saveUserInfo(context, userInfo, bind);
    }

    public void updateUser(Context context, UserInfo userInfo, boolean bind) {
        saveUserInfo(context, userInfo, bind);
    }

    /**
     * Stores a monthly or super-monthly state on the user's account, with the merge rules of
     * saveUserInfo. Of the further account parts (priority, high, coupon, tips), the priority and
     * the tips are stored; the others stay unread.
     */
    public void updateMonthlyInfo(UserInfo userInfo, AccountMonthlyInfo monthlyInfo,
            AccountSupperInfo supperInfo, Object... otherInfos) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
        UserInfo info = new UserInfo();
        info.setUserId(userInfo.getUserId());
        if (monthlyInfo != null) {
            info.setMonthlyPaymentState(monthlyInfo.getMonthlyType());
            info.setMonthlyPaymentEndTime(parseTime(monthlyInfo.getExpiredTime()));
            info.setMonthlyMsg(monthlyInfo.getMonthlyMsg());
            info.setIsRemind(monthlyInfo.isRemind() ? "1" : "0");
        }
        if (supperInfo != null) {
            info.setSupperMonthlyPaymentState(String.valueOf(supperInfo.superType));
            info.setSupperMonthlyPaymentEndTime(parseTime(supperInfo.expiredTime));
            info.setSupperMonthlyMsg(supperInfo.superMsg);
            info.setIsSupperRemind(supperInfo.isRemind ? "1" : "0");
        }
        for (Object other : otherInfos) {
            if (other instanceof PriorityInfo) {
                info.setCommonMonthlyPriority(((PriorityInfo) other).getCommonMonthlyPriority());
                info.setSupperMonthlyPriority(((PriorityInfo) other).getSupperMonthlyPriority());
            } else if (other instanceof UserTipsInfo) {
                info.setMsgId(((UserTipsInfo) other).getMsgId());
                info.setMsgType(((UserTipsInfo) other).getMsgType());
                info.setMessage(((UserTipsInfo) other).getMessage());
            }
        }
        saveUserInfo(info, userInfo);
    }

    /** A time of the answer, or -100 (keep the stored one) when it is no number. */
    private static long parseTime(String time) {
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            return -100;
        }
    }

    /**
     * Merges a purchase answer's wallet (balance, coupons, bean tickets) into the current account;
     * callers name the book it came with, or none. Returns whether a wallet was stored.
     */
    public boolean updateWalletInfo(String bookId, BookDiscountUserWalletInfo wallet) {
        if (wallet == null) {
            return false;
        }
        UserInfo info = new UserInfo();
        info.setUserId(getUserInfo().getUserId());
        info.setBalance(wallet.getBalance());
        info.setChapterCouponNum(wallet.getChapterCouponNum());
        info.setFullCouponNum(wallet.getFullCouponNum());
        info.setDouTicketNum(wallet.getTicketNum());
        saveUserInfo(info);
        return true;
    }

    /** Merges the wallet of a purchase answer into the account of its user. */
    public void updateBuyBookInfo(com.norveza.android.bean.buy.BuyBookInfo buyInfo) {
        if (buyInfo == null) {
            return;
        }
        UserInfo info = new UserInfo();
        info.setUserId(TextUtils.isEmpty(buyInfo.getUserId()) ? getUserInfo().getUserId() : buyInfo.getUserId());
        info.setBalance(buyInfo.getBalance());
        info.setChapterCouponNum(buyInfo.getChapterCouponNum());
        info.setFullCouponNum(buyInfo.getFullCouponNum());
        info.setDouTicketNum(buyInfo.getTicketNum());
        saveUserInfo(info);
    }

    public void addListener(AccountStatusChangedListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void addAccountListener(AccountStatusChangedListener listener) {
        addListener(listener);
    }

    public void removeListener(AccountStatusChangedListener listener) {
        mListeners.remove(listener);
    }

    public void removeAccountListener(AccountStatusChangedListener listener) {
        removeListener(listener);
    }

    public void notifyUserInfoChanged(UserInfo oldUserInfo, UserInfo newUserInfo) {
        for (AccountStatusChangedListener listener : mListeners) {
            listener.onAccountChanged(oldUserInfo, newUserInfo);
        }
    }

    /** Makes sure an account is current (a stored guest, or a new one), then tells the callback. */
    public void checkUser(Context context, UserCheckCallback callback) {
        if (AccountDao.getInstance().getLoginAccount() == null) {
            switchToGuest();
        }
        if (callback != null) {
            callback.onUserCheckFinished(false);
            callback.onFinish(true);
        }
    }

    public void refreshUser(Context context, UserCheckCallback callback, boolean force) {
        checkUser(context, callback);
    }

    /** Gives the bookmarks of every other guest account to the current guest. */
    public void migrateGuestData(Context context) {
        UserInfo guest = AccountDao.getInstance().getCommonUser();
        List<UserInfo> accounts = AccountDao.getInstance().getALLDBAccount();
        if (guest == null || accounts == null) {
            return;
        }
        for (UserInfo user : accounts) {
            if (AccountUtils.isGuest(user) && !guest.getUserId().equals(user.getUserId())) {
                BookMarkInfoDao.getInstance().moveBookMarks(user.getUserId(), guest.getUserId());
            }
        }
    }

    /** Brings the account named by the stored key and secret up to date. */
    public void syncAccount(Context context, String key, String secret, UserCheckCallback callback) {
        refreshUser(context, callback, true);
    }

    /** Makes a guest the current account and tells the listeners. */
    public void logout(Context context, Object extra, LogoutCallback callback) {
        UserInfo old = getUserInfo();
        switchToGuest();
        notifyUserInfoChanged(old, getUserInfo());
        if (callback != null) {
            callback.onLogout();
        }
    }

    private void switchToGuest() {
        UserInfo guest = AccountDao.getInstance().getCommonUser();
        if (guest == null) {
            guest = newGuest();
        }
        guest.setLoginState(1);
        AccountDao.getInstance().saveLoginUserInfo(guest);
    }

    /** The default guest, with no balance: "0". */
    private static UserInfo newGuest() {
        UserInfo guest = new UserInfo();
        guest.setUserId(AccountUtils.DEFAULT_USER_ID);
        guest.setBalance("0");
        return guest;
    }
}
