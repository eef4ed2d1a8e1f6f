/*
 * Implements UserProvider by delegating to the account layer: the user id comes from AccountUtils,
 * and the account info is AccountManager's current account.
 */
package com.norveza.controller.account;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.controller.api.account.UserProvider;
import com.norveza.database.model.UserInfo;

public class AccountServiceImpl implements UserProvider {

    @Override
    public String getUserID() {
        return AccountUtils.getUserId();
    }

    @Override
    public UserInfo getAccountInfo() {
        return AccountManager.getInstance().getCurrentAccount();
    }
}
