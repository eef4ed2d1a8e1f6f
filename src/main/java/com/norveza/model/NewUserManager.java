/*
 * Runs the user-info fetch on a background thread and stores what it learns in preferences.
 * fetchNewUserInfo runs FetchUserInfoTask, passes the new-user flag and bean to the callback, and
 * saves the gift description and user type, which the static getters read back. The new-user flag
 * itself is saved by NewUserInfo.parseUserInfo through saveNewUserFlag, and isNewUser and
 * isNewUserFlagSet read it.
 */
package com.norveza.model;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.common.MyTask;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.model.bean.UserBean;

/**
 * 新用户（老用户回归）管理类
 */

public class NewUserManager {
    private static final String TAG = CommonUtils.buildTag("NewUserInfo");
    public static final int NEW_USER_NONE = 0;
    /**
     * Stored user type that marks a returning user; isCallBackUser compares the saved string to it
     * exactly.
     */
    private static final String CALL_BACK_USER_FLAG = "2";

    private Context context;
    private NewUserCallback userInfoCallback;

    public interface NewUserCallback {
        void onNewUserInfo(int newUser, UserBean userBean);
    }

    public NewUserManager(Context context, NewUserCallback callback) {
        userInfoCallback = callback;
        // Only the application context is kept, so the manager does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The callback is called from inside the background runnable. Status 200 with a bean reports
     * the bean's new-user flag; a body that doesn't parse to a bean, and any other status, report
     * NEW_USER_NONE with a null bean.
     */
    public void fetchNewUserInfo(final boolean useTestUser) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                FetchUserInfoTask task = new FetchUserInfoTask();
                task.setUseTestUser(useTestUser);
                NetResponse<NewUserInfo> response = task.execute();
                int code = response.getCode();
                if (code == 200) {
                    NewUserInfo newUserInfo = response.getResult();
                    // A 200 with a null result calls no callback and saves nothing, leaving
                    // earlier stored values and the fetched mark as they were.
                    if (newUserInfo != null) {
                        if (newUserInfo.getUserBean() != null && userInfoCallback != null) {
                            userInfoCallback.onNewUserInfo(newUserInfo.getUserBean().getNewUserFlag(), newUserInfo.getUserBean());
                        } else if (userInfoCallback != null) {
                            userInfoCallback.onNewUserInfo(NEW_USER_NONE, null);
                        }
                        // Missing values are saved as empty strings, which replaces the previous
                        // description and type rather than leaving old ones in place.
                        saveNewUserGiftDesc(
                                TextUtils.isEmpty(newUserInfo.getUserActDesc()) ? "" : newUserInfo.getUserActDesc());
                        saveCallBackUser(
                                TextUtils.isEmpty(newUserInfo.getUserType()) ? "" : newUserInfo.getUserType());

                        // Marked as fetched only after a 200 reply with a result, whether or not a
                        // bean was parsed.
                        AccountUtils.setUserInfoFetched("true");
                    }
                } else {
                    if (userInfoCallback != null) {
                        userInfoCallback.onNewUserInfo(NEW_USER_NONE, null);
                    }
                }
            }
        });
    }


    public static boolean isNewUser() {
        // Reads the flag saved by saveNewUserFlag; only a stored 1 counts, and the default
        // NEW_USER_NONE (0) gives false.
        return PreferenceHelper.getInt("is_new_user", "key_new_user", NEW_USER_NONE) == 1;
    }

    public static boolean isNewUserFlagSet() {
        return PreferenceHelper.getInt("is_new_user", "key_new_user", NEW_USER_NONE) == 1;
    }

    public static void saveNewUserFlag(int newUser) {
        PreferenceHelper.putInt("is_new_user", "key_new_user", newUser);
        LogUtils.debug(TAG, " flag = " + newUser);
    }

    /**
     * 是否老用户回归
     *
     * @return true if is CallBack User
     */
    public static boolean isCallBackUser() {
        // The default "0" never equals the flag, so a user whose type was never saved is not a
        // returning user.
        return TextUtils.equals(PreferenceHelper.getString("call_back_user", "key_call_back_user", "0"),
                CALL_BACK_USER_FLAG);
    }

    public static void saveCallBackUser(String value) {
        PreferenceHelper.putString("call_back_user", "key_call_back_user", value);
    }

    public static String getNewUserGiftDesc() {
        return PreferenceHelper.getString("new_user_gift_desc", "key_new_user_gift_desc", "");
    }

    public static void saveNewUserGiftDesc(String value) {
        PreferenceHelper.putString("new_user_gift_desc", "key_new_user_gift_desc", value);
    }


}
