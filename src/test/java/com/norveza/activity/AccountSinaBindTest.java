/*
 * Tests the Weibo row of AccountBindActivity. openBinding saves user 8000001 with or without a
 * sinaKey, then builds the page from the intent AccountBindActivity.start produces. Unbinding is
 * checked on the page (the sinashow view hidden, the security level text), in the saved user and
 * in the server's account record, and a stopped server must leave the binding in place. The last
 * test drives AccountBindCallback directly after clearing its weak reference.
 */
package com.norveza.activity;

import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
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
import org.robolectric.shadows.ShadowToast;

import backend.AccountEndpoints;
import backend.BackendServer;

/** The Weibo row of the account binding page, unbinding against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSinaBindTest {
    private BackendServer server;
    private AccountEndpoints accounts;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        accounts = AccountEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in the reader, bound to Weibo or not, and opens the binding page as My account does. */
    private AccountBindActivity openBinding(String sinaKey) {
        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setMobile("13800138000");
        user.setSinaKey(sinaKey);
        // A display name is set only with a key, so the unbound user has neither.
        user.setSinaName(sinaKey == null ? null : "微博书友");
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountBindActivity.start(caller);
        return Robolectric.buildActivity(AccountBindActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().get();
    }

    private static String level(Activity page) {
        return ((TextView) page.findViewById(R.id.account_bind_level_tips)).getText().toString();
    }

    /**
     * Visibility of the Weibo name view, which tells whether the row shows as bound.
     */
    private static int sinaShown(Activity page) {
        return page.findViewById(R.id.account_binner_bind_sinashow).getVisibility();
    }

    @Test
    public void unbindingWeiboForgetsTheBindingHereAndOnTheServer() throws Exception {
        final AccountBindActivity page = openBinding("sina-42");
        assertEquals(View.VISIBLE, sinaShown(page));
        assertEquals("微博书友", ((TextView) page.findViewById(R.id.account_binner_bind_sinashow)).getText().toString());
        // With mobile and Weibo both bound the level text reads high.
        assertEquals("您账户的安全级别为：高", level(page));

        // On a bound row the button unbinds, and the row is hidden only after the server answers,
        // hence the wait.
        page.findViewById(R.id.account_binner_bind_sina_bt).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return sinaShown(page) == View.GONE;
            }
        });
        // Unbinding stores an empty string, not null, both in the saved user and in the server's
        // third1 field.
        assertEquals("", AccountManager.getInstance().getUserInfo().getSinaKey());
        assertEquals("", accounts.findAccount("8000001").get("third1").getAsString());
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // A mobile alone is a medium level.
        assertEquals("您账户的安全级别为：中", level(page));
    }

    @Test
    public void unbindingThatCannotReachTheServerKeepsTheBinding() throws Exception {
        final AccountBindActivity page = openBinding("sina-42");
        // With the server stopped the unbind request fails, the page shows the timeout toast, and
        // key sina-42 stays both on screen and in the saved user.
        server.stop();
        page.findViewById(R.id.account_binner_bind_sina_bt).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return "网络连接超时".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.VISIBLE, sinaShown(page));
        assertEquals("sina-42", AccountManager.getInstance().getUserInfo().getSinaKey());
    }

    @Test
    public void bindingWeiboThatTheSignInRefusesLeavesTheRowUnbound() throws Exception {
        final AccountBindActivity page = openBinding(null);
        assertEquals(View.GONE, sinaShown(page));
        // With no key the same button starts binding; its failure ends in the timeout toast and
        // the server account gets no third3 field.
        page.findViewById(R.id.account_binner_bind_sina_bt).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return "网络连接超时".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, sinaShown(page));
        assertFalse(accounts.findAccount("8000001").has("third3"));
    }

    @Test
    public void weiboSignInEndingAfterThePageWasCollectedIsDropped() throws Exception {
        // The callback is built on a live page, then its activityRef is cleared by hand.
        AccountBindActivity.AccountBindCallback callback =
                new AccountBindActivity.AccountBindCallback(openBinding(null));
        // What the collector does to the page's weak reference once the reader has left it.
        callback.activityRef.clear();
        // A success that arrives with no page left must send nothing, so the server account still
        // has no third3.
        callback.onLoginSuccess("8000001", "session-1");
        assertFalse(accounts.findAccount("8000001").has("third3"));
    }
}
