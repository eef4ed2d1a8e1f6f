package com.norveza.payment.recharge;

import static com.norveza.browser.BrowserJsBridgeTest.bridge;
import static com.norveza.browser.BrowserJsBridgeTest.openBrowser;
import static com.norveza.start.Screens.awaitToast;
import static com.norveza.start.Screens.findTextContaining;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import backend.BackendServer;
import backend.MonthlyRewardsEndpoints;
import backend.PaymentEndpoints;
import backend.SpendEndpoints;

import com.alipay.sdk.app.PayTask;
import com.norveza.account.manager.AccountManager;
import com.norveza.bean.BookBuyInfo;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.main.R;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A gift beyond the balance is recharged through Alipay, then its order is polled. */
@RunWith(RobolectricTestRunner.class)
public class RewardRechargeTest {

    private BackendServer server;
    private PaymentEndpoints payments;

    @Before
    public void setUp() throws Exception {
        startUp();
        server = BackendServer.start(0);
        MonthlyRewardsEndpoints.register(server);
        SpendEndpoints.register(server);
        payments = PaymentEndpoints.register(server);
    }

    @After
    public void tearDown() {
        PayTask.setResultForTest(null);
        server.stop();
    }

    /** The pay-mode list of the showing dialog, once it holds the mode. */
    private static AdapterView<?> findModes(View view, String modeId) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof BookBuyInfo && modeId.equals(((BookBuyInfo) item).getModeId())) {
                    return list;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findModes(((ViewGroup) view).getChildAt(i), modeId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sends the gift chosen in the gift dialog with a balance of 0: it is recharged through Alipay, which says paid. */
    private BrowserActivity sendGiftThroughAlipay() throws Exception {
        logIn("8000001", "13800138000", "0");
        BrowserActivity browser = openBrowser("Book", "http://127.0.0.1:8080/book/10002.html");
        SqWebJsApiBase page = bridge(browser);
        // Taps are throttled against the clock: the test starts well after any earlier tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        page.exec("book", "reward", "onRewarded", "{\"bookId\":\"10002\"}");
        waitFor(new Condition() {
            @Override
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && findTextContaining(dialog.getWindow().getDecorView(), "咖啡") != null;
            }
        });
        Dialog gifts = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gifts.findViewById(R.id.btn_send).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && findModes(dialog.getWindow().getDecorView(), "1") != null;
            }
        });
        AdapterView<?> modes = findModes(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1");
        // the loaded modes stand without the network-error view over them
        assertFalse(modes.getRootView().findViewById(R.id.recharge_mode_network_error_view).isShown());
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            if ("1".equals(((BookBuyInfo) modes.getAdapter().getItem(i)).getModeId())) {
                modes.performItemClick(null, i, i);
            }
        }
        return browser;
    }

    /** Alipay says paid while the server's order stays unpaid: the poll tells the recharge failed. */
    @Test
    public void giftBeyondTheBalanceIsRechargedAndAnUnpaidOrderFails() throws Exception {
        BrowserActivity browser = sendGiftThroughAlipay();
        awaitToast(browser.getString(R.string.reward_recharge_failed));
        PaymentEndpoints.Order order = payments.getOrders().values().iterator().next();
        assertEquals("1", order.modeId);
        assertFalse(order.paid);
        assertEquals(0, server.getBalance("8000001"));
    }

    /** A paid order: its dou reach the balance, the server sends the gift from it and the result shows. */
    @Test
    public void giftBeyondTheBalanceIsSentOnceItsRechargeIsPaid() throws Exception {
        payments.setOrdersPaid(true);
        // (its taps come at another time of the clock than the other test's, which a throttle would drop)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        sendGiftThroughAlipay();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.positive) != null;
            }
        });
        PaymentEndpoints.Order order = payments.getOrders().values().iterator().next();
        assertTrue(order.paid);
        assertEquals(String.valueOf(server.getBalance("8000001")),
                AccountManager.getInstance().getCurrentUser().getBalance());
    }
}
