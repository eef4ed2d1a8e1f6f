package com.norveza.account.manager;

import com.norveza.database.model.UserInfo;

/**
 * Told when the current account is replaced or updated.
 */
public interface AccountStatusChangedListener {
    void onAccountChanged(UserInfo oldUser, UserInfo currentUser);
}
