package com.norveza.activity;

import com.norveza.database.model.UserInfo;
import com.norveza.model.UserInfoTask;

/** Shows the profile page again once the account's details have been fetched. */
class UserInfoCallback implements UserInfoTask.Callback {
    private final AccountDataModifyActivity mActivity;

    UserInfoCallback(AccountDataModifyActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onUserInfo(UserInfo userInfo) {
        if (!mActivity.isFinishing()) {
            mActivity.onRequestStart();
        }
    }
}
