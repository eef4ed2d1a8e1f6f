package com.norveza.account;

import static com.norveza.start.Screens.awaitDialog;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norveza.account.activity.LoginBaseState;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.account.third.ThirdLoginFactory;
import com.norveza.activity.LoginActivity;
import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.AccountEndpoints;
import backend.BackendServer;

/** The QQ login of the login screen, through the sign-in stand-in and the account server. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private BackendServer server;
    private AccountEndpoints accounts;
    private final int[] loginResult = {Integer.MIN_VALUE};

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        accounts = AccountEndpoints.register(server);
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication(), null, null);
    }

    @After
    public void tearDown() {
        ThirdLoginFactory.setQqAuthResultForTest(null, null);
        server.stop();
    }

    /** Opens the login screen through AccountManager.login, as the program does, and taps QQ. */
    private ActivityController<LoginActivity> tapQq() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().login(caller, new LoginParams.Builder().setForceLogin(true).build(),
                new OnLoginResultListener() {
                    @Override
                    public void onResult(int status) {
                        loginResult[0] = status;
                    }
                }, 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        intent.putExtra(LoginActivity.EXTRA_LOGIN_STATE, LoginBaseState.TYPE_PASSWORD);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login.get().findViewById(R.id.login_with_qq).performClick();
        return login;
    }

    private static UserInfo awaitLoggedIn() throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return AccountUtils.isLoggedIn(AccountManager.getInstance().getUserInfo());
            }
        });
        return AccountManager.getInstance().getUserInfo();
    }

    @Test
    public void qqLoginOfABoundOpenIdLogsThatAccountInAndTellsTheCaller() throws Exception {
        ThirdLoginFactory.setQqAuthResultForTest("qq-open-8000010", "企鹅");
        LoginActivity login = tapQq().get();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return loginResult[0] != Integer.MIN_VALUE;
            }
        });
        assertEquals(0, loginResult[0]);
        assertTrue(login.isFinishing());
        UserInfo user = AccountManager.getInstance().getUserInfo();
        assertTrue(AccountUtils.isLoggedIn(user));
        assertEquals("8000010", user.getUserId());
        assertEquals("qq-open-8000010", user.getQqKey());
    }

    @Test
    public void qqLoginOfANewOpenIdMakesOneAccountThatTheNextLoginFinds() throws Exception {
        ThirdLoginFactory.setQqAuthResultForTest("qq-open-new", "新企鹅");
        ActivityController<LoginActivity> first = tapQq();
        UserInfo user = awaitLoggedIn();
        assertEquals("qq-open-new", user.getQqKey());
        assertEquals("新企鹅", user.getNickName());
        // The new account has no mobile: the login waits for one to be bound.
        awaitDialog(first.get().getString(R.string.dialog_bindMobile_title));
        assertFalse(first.get().isFinishing());
        assertEquals(Integer.MIN_VALUE, loginResult[0]);
        String userId = user.getUserId();
        first.pause().stop().destroy();

        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication(), null, null);
        tapQq();
        assertEquals(userId, awaitLoggedIn().getUserId());
        assertEquals("qq-open-new", accounts.findAccount(userId).get("third3").getAsString());
    }
}
