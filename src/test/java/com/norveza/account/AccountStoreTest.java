/*
 * Checks AccountManager's store of users: saveUserInfo with false makes the given user current and
 * leaves it the only stored account with login state 1, saveUserInfo with true merges fields into
 * a stored account without switching, and logout returns the guest. setUp initialises AppContext
 * and logs out first, so each test starts from the guest whatever an earlier test left.
 */
package com.norveza.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.AppContext;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account store's login state: one current account (login state 1) in the account database,
 * the guest when none is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        AccountManager.getInstance().logout(context, null, null);
    }

    /**
     * Builds a user with only id and mobile set; every other field stays unset.
     */
    private static UserInfo user(String userId, String mobile) {
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        user.setMobile(mobile);
        return user;
    }

    @Test
    public void aLoginReplacesTheCurrentAccountAndLogoutBringsBackTheGuest() {
        // After the logout in setUp the current user has DEFAULT_USER_ID and counts as not logged
        // in.
        assertEquals(AccountUtils.DEFAULT_USER_ID, AccountManager.getInstance().getUserInfo().getUserId());
        assertFalse(AccountUtils.isLoggedIn(AccountManager.getInstance().getUserInfo()));

        AccountManager.getInstance().saveUserInfo(context, user("8000001", "13800138000"), false);
        AccountManager.getInstance().saveUserInfo(context, user("8000003", "13800138003"), false);
        UserInfo current = AccountManager.getInstance().getUserInfo();
        assertEquals("8000003", current.getUserId());
        assertTrue(AccountUtils.isLoggedIn(current));
        // Counts the stored accounts with login state 1 over all rows; after two logins in a row
        // exactly one must remain, the latest.
        int loggedIn = 0;
        for (UserInfo stored : AccountDao.getInstance().getALLDBAccount()) {
            loggedIn += stored.getLoginState() == 1 ? 1 : 0;
        }
        assertEquals(1, loggedIn);

        AccountManager.getInstance().logout(context, null, null);
        assertEquals(AccountUtils.DEFAULT_USER_ID, AccountManager.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void aBindingMergesIntoTheStoredAccountWithoutSwitchingToIt() {
        AccountManager.getInstance().saveUserInfo(context, user("8000001", "13800138000"), false);
        // An account with an empty mobile and an e-mail, saved with true, must not become the
        // current one.
        UserInfo other = user("8000002", "");
        other.setEmail("new@example.com");
        AccountManager.getInstance().saveUserInfo(context, other, true);
        assertEquals("8000001", AccountManager.getInstance().getUserInfo().getUserId());

        UserInfo bound = new UserInfo();
        bound.setUserId("8000001");
        bound.setEmail("reader@example.com");
        // A binding carrying only id and e-mail updates 8000001 in place: the new e-mail is stored
        // and the mobile saved earlier survives.
        AccountManager.getInstance().saveUserInfo(context, bound, true);
        UserInfo current = AccountManager.getInstance().getUserInfo();
        assertEquals("reader@example.com", current.getEmail());
        assertEquals("13800138000", current.getMobile());
    }
}
