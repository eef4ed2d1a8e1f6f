package com.norveza.migu;

import static com.norveza.start.Screens.find;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.norveza.android.net.NetResponse;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.controller.main.R;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.migu.book.BookListResult;
import com.norveza.migu.recharge.MiguRechargeActivity;
import com.norveza.migu.recharge.SpendHistoryLoader;
import com.norveza.recharge.RechargeRecordActivity;
import com.norveza.payment.migu.MiguBrowserView;
import com.norveza.payment.migu.MiguRechargeModeView;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.MiguEndpoints;

/**
 * The Migu book-ticket balance, the Migu recharge screen with its recharge web page
 * and the ticket spend history.
 */
@RunWith(RobolectricTestRunner.class)
public class MiguRechargeTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        startUp();
        server = BackendServer.start(0);
        MiguEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs the user in, and binds the Migu account anew (a token of an earlier test's server is unknown). */
    private static void signIn(String userId) throws Exception {
        logIn(userId, "13800138000");
        final boolean[] bound = new boolean[1];
        MiguAccountManager.getInstance().bindAccount(false, true, new MiguAccountManager.FinishCallback() {
            @Override
            public void onFinish() {
                bound[0] = true;
            }
        });
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return bound[0];
            }
        });
    }

    private static String requestBalance() throws Exception {
        final String[] balance = new String[1];
        MiguBookTicketBalanceManager.getInstance().requestBookTicketBalance(new MiguBalanceCallback() {
            @Override
            public void onBalance(String value) {
                balance[0] = value;
            }
        });
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return balance[0] != null;
            }
        });
        return balance[0];
    }

    /** A signed-in user's Migu account is bound, and its ticket balance is called back and kept. */
    @Test
    public void balanceOfTheBoundAccountIsCalledBackAndKept() throws Exception {
        signIn("8000001");
        assertEquals("35", requestBalance());
        assertEquals("35", MiguBookTicketBalanceManager.getInstance().getCurrentBalance());
        assertTrue(MiguBookTicketBalanceManager.getInstance().consumeRefreshFlag());
        assertEquals("35", MiguBookTicketBalanceManager.getInstance().fetchBalance());
        // Fetching the same balance again is no change.
        assertEquals(false, MiguBookTicketBalanceManager.getInstance().consumeRefreshFlag());
    }

    /** A guest binds no Migu account: the refused request leaves the balance at "0". */
    @Test
    public void guestBindsNoAccountAndReadsZero() throws Exception {
        signIn("8000000");
        assertEquals("0", requestBalance());
        assertEquals(null, MiguAccountManager.getInstance().getAccessToken());
    }

    /**
     * The recharge screen, started from its manifest entry, shows the balance and loads the Migu
     * recharge page for the bound account; a login page sends it back home, a missing payment app
     * is told, and a recharge that succeeds fetches the balance again.
     */
    @Test
    public void rechargeScreenLoadsTheRechargePageAndFollowsIt() throws Exception {
        signIn("8000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiguRechargeActivity.class);
        MiguRechargeActivity activity = Robolectric.buildActivity(MiguRechargeActivity.class, intent).setup().get();
        final TextView balance = (TextView) activity.findViewById(R.id.migu_recharge_balance);
        MiguRechargeModeView rechargeView = (MiguRechargeModeView) activity.findViewById(R.id.migu_recharge_view);
        final MiguBrowserView browser = (MiguBrowserView) rechargeView.getChildAt(0);
        final WebView webView = browser.getWebView();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return "35".equals(balance.getText().toString())
                        && shadowOf(webView).getLastLoadedUrl() != null;
            }
        });
        String home = shadowOf(webView).getLastLoadedUrl();
        assertTrue(home, home.startsWith(server.getUrl() + "/cmread/r/p/choosemoney.jsp?vt=3"));
        assertTrue(home, home.contains("third_accesstoken=mg-"));

        // The login page is not loaded: the recharge home is loaded again.
        webView.loadUrl("about:blank");
        browser.overrideUrlLoading(webView, "http://wap.cmread.com/sso/auth?x=1");
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return !"about:blank".equals(shadowOf(webView).getLastLoadedUrl());
            }
        });
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(server.getUrl() + "/cmread/r/p/choosemoney.jsp"));

        // Alipay's link with no Alipay app installed.
        browser.overrideUrlLoading(webView, "http://wap.cmread.com/r/a/buyTicketByAlipayPage?SQID=51");
        browser.overrideUrlLoading(webView, "alipays://platformapi/startapp?x=1");
        assertEquals("未安装此应用", ShadowToast.getTextOfLatestToast());

        // A mobile recharge that succeeds: the balance is fetched again.
        balance.setText("");
        browser.overrideUrlLoading(webView, "http://wap.cmread.com/r/p/pay_bj_yd_cmnet?SQID=21");
        browser.overrideUrlLoading(webView, "http://wap.cmread.com/r/p/pay_czjg?cm=M3080089");
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return "35".equals(balance.getText().toString());
            }
        });
    }

    /** The record screen's ticket tab lists what the tickets bought, without recharges and bindings. */
    @Test
    public void spendHistoryTabListsTicketSpends() throws Exception {
        signIn("8000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeRecordActivity.class);
        RechargeRecordActivity record = Robolectric.buildActivity(RechargeRecordActivity.class, intent).setup().get();
        find(record.getWindow().getDecorView(), ViewPager.class).setCurrentItem(1);
        final ListView list = ((PullToRefreshListView) record.findViewById(R.id.act_shujuanhistory_pull_to_refresh_list))
                .getRefreshableView();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("星河旅人 第4章", ((TextView) row.findViewById(R.id.book_name_tv)).getText().toString());
        assertEquals("-12书券", ((TextView) row.findViewById(R.id.booke_price_tv)).getText().toString());
        View free = list.getAdapter().getView(1, null, list);
        assertEquals("0书券", ((TextView) free.findViewById(R.id.booke_price_tv)).getText().toString());
    }

    /** Without the Migu link the records come from the spend server, by the bound token only. */
    @Test
    public void spendHistoryThroughTheSpendServerNeedsABoundToken() throws Exception {
        MiguConfig.setConfigOverride(true);
        MiguConfig.setMiguServerLinkEnabled(false);
        try {
            signIn("8000000");
            assertEquals(null, new SpendHistoryLoader(RuntimeEnvironment.getApplication()).loadSpendHistory(1));

            signIn("8000001");
            NetResponse<BookListResult> page = new SpendHistoryLoader(RuntimeEnvironment.getApplication()).loadSpendHistory(1);
            assertEquals(1, page.getResult().getTotal());
            assertEquals(2, page.getResult().getItems().size());
        } finally {
            MiguConfig.setConfigOverride(false);
        }
    }
}
