/*
 * Runs a monthly plan purchase through the UI: a browser page asks, through its JS bridge, to open
 * the monthly privilege page, and its renewal button brings up the payment dialog. PayTask is set
 * to return a fixed success result, after which the app polls the order from PaymentEndpoints,
 * which leaves it unpaid here. The test checks the toast and that exactly one unpaid order was
 * recorded for the logged-in user.
 */
package com.norveza.payment.monthly;

import static com.norveza.browser.BrowserJsBridgeTest.bridge;
import static com.norveza.browser.BrowserJsBridgeTest.openBrowser;
import static com.norveza.start.Screens.awaitToast;
import static com.norveza.start.Screens.findTextContaining;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;
import backend.MonthlyRewardsEndpoints;
import backend.PaymentEndpoints;

import com.alipay.sdk.app.PayTask;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.main.R;
import com.norveza.monthlypay.MonthlyPrivilegeActivity;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A monthly plan paid through Alipay, then its order state polled from the pay server. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyOrderStateTest {

    private BackendServer server;
    /**
     * Kept so the test can read the orders the server recorded.
     */
    private PaymentEndpoints payments;

    @Before
    public void setUp() throws Exception {
        startUp();
        server = BackendServer.start(0);
        MonthlyRewardsEndpoints.register(server);
        payments = PaymentEndpoints.register(server);
    }

    @After
    public void tearDown() {
        // PayTask's result is set through a static call, so it is cleared here to keep it out of
        // later tests.
        PayTask.setResultForTest(null);
        server.stop();
    }

    /** Waits for the monthly payment dialog and returns its pay button. */
    private TextView openMonthlyPayment() throws Exception {
        BrowserActivity browser = openBrowser("Store", "http://127.0.0.1:8080/store.html");
        SqWebJsApiBase page = bridge(browser);
        // The same JSON a page would send; its target field is what leads the browser to start the
        // activity read below.
        page.openAppWebPage("{\"webTitle\":\"特权\",\"webUrl\":\"http://127.0.0.1:8080/monthly/privilege\","
                + "\"target\":\"monthlyPrivilege\"}");
        // Runs the queued main-thread work, so the start request is recorded before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the recorded intent is
        // used to build and set up the privilege activity.
        MonthlyPrivilegeActivity privilege = Robolectric.buildActivity(MonthlyPrivilegeActivity.class, intent).setup().get();
        findTextContaining(privilege.getWindow().getDecorView(),
                privilege.getString(R.string.monthly_privilege_renewals_button)).performClick();
        // The payment dialog's pay button carries the go-recharge label, so it is found by that
        // text.
        String pay = privilege.getString(R.string.payment_dialog_buy_button_go_recharge);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && findTextContaining(dialog.getWindow().getDecorView(), pay) != null;
            }
        });
        // Looked up again, since the condition's match is not kept.
        return findTextContaining(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pay);
    }

    /** Alipay says paid, but the server's order stays unpaid: after polling, its message is shown. */
    @Test
    public void paidThroughAlipayPollsTheOrderAndShowsItUnpaid() throws Exception {
        logIn("8000001", "13800138000");
        // resultStatus 9000 is the success status in Alipay's result format, so the app treats the
        // payment as made and moves on to polling.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        openMonthlyPayment().performClick();
        awaitToast("订单未支付");
        // One renewal click records exactly one order, whose values are then read from the only
        // entry.
        assertEquals(1, payments.getOrders().size());
        PaymentEndpoints.Order order = payments.getOrders().values().iterator().next();
        assertEquals("8000001", order.userId);
        assertFalse(order.paid);
    }
}
