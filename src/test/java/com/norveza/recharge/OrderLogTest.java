/*
 * Tests for the recharge record, run against a local BackendServer that each test starts in setUp
 * and stops in tearDown. Orders are created through RechargeModel and marked paid through
 * PaymentEndpoints. They are then read back in one of two ways: as a page of items through
 * OrderLogApi, or through RechargeRecordActivity's list and empty view. The screen tests log in as
 * user 8000001 before building the activity, and the screen fills after setup returns, so they
 * wait on a Condition before reading any view.
 */
package com.norveza.recharge;

import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.controllerpad.R;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.PaymentEndpoints;

/**
 * The recharge record: each order the user made, newest first, with its amount, icon type and
 * whether it was paid; the record screen that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderLogTest {
    private BackendServer server;
    private PaymentEndpoints payments;

    /**
     * Runs before each test: the application is handed to AppContext first, then a new server is
     * started with the payment endpoints registered on it, so orders from one test never reach the
     * next.
     */
    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        payments = PaymentEndpoints.register(server);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp so the next test can start its own.
        server.stop();
    }

    @Test
    public void ordersShowInTheRecordUnpaidUntilPaid() {
        // Two orders for user 8000001, items 102 and 212; only the first order's id is kept, so
        // that order alone is marked paid below.
        RechargeModel model = new RechargeModel();
        String first = model.createOrder(RuntimeEnvironment.getApplication(), "8000001", "1", "102", "1", null, null)
                .getResult().getOrderId();
        model.createOrder(RuntimeEnvironment.getApplication(), "8000001", "2", "212", "1", null, null);
        payments.setPaid(first);

        // Page 1 of the record; both orders fit on it, so the total page count is 1.
        NetResponse<OrderLogPage> log = new OrderLogApi(RuntimeEnvironment.getApplication()).getOrderLog("8000001", 1);
        assertEquals(1, log.getResult().getTotalPage());
        // The record is newest first, so index 0 is the second order (item 212: money 50, type 2,
        // unpaid, code "2") and index 1 the first order (item 102: money 30, type 301, paid, code
        // "1").
        OrderLogPage.OrderLogItem card = log.getResult().getList().get(0);
        assertEquals("50", card.getMoney());
        assertEquals("2", card.getTypeId());
        assertEquals("2", card.getCode());
        OrderLogPage.OrderLogItem alipay = log.getResult().getList().get(1);
        assertEquals("30", alipay.getMoney());
        assertEquals("301", alipay.getTypeId());
        assertEquals("1", alipay.getCode());
    }

    /** A guest asks for no record; a user without orders sees the empty record on the screen. */
    @Test
    public void guestGetsNoRecordAndAnEmptyRecordIsNoPage() throws Exception {
        // User 8000000 gets null rather than an empty page; the screen part below then logs in as
        // 8000001, who has no orders on this fresh server.
        assertNull(new OrderLogApi(RuntimeEnvironment.getApplication()).getOrderLog("8000000", 1));
        logIn("8000001", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeRecordActivity.class);
        RechargeRecordActivity record = Robolectric.buildActivity(RechargeRecordActivity.class, intent).setup().get();
        final View empty = record.findViewById(R.id.act_recharges_null);
        // The empty view only becomes visible once the record request has come back, so it is
        // polled rather than read right after setup.
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The record screen, started from its manifest entry, lists the orders and leads to recharging. */
    @Test
    public void recordScreenListsTheOrdersAndGoesToRecharge() throws Exception {
        logIn("8000001", null);
        // One order of item 102 makes the list non-empty; as in the first test, that item's amount
        // is 30.
        new RechargeModel().createOrder(RuntimeEnvironment.getApplication(), "8000001", "1", "102", "1", null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeRecordActivity.class);
        RechargeRecordActivity record = Robolectric.buildActivity(RechargeRecordActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) record.findViewById(R.id.act_recharges_pull_to_refresh_list))
                .getRefreshableView();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() != 0;
            }
        });
        // The first row is built straight from the adapter; every non-digit character of its money
        // text is stripped, so only the amount's digits are compared with "30".
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("30", ((TextView) row.findViewById(R.id.item_recharges_money)).getText().toString()
                .replaceAll("[^0-9]", ""));

        // With orders, 去充值 shows under the list and the empty view doesn't.
        laidOut(record);
        // These checks come after laidOut because isShown depends on the view tree the screen has
        // laid out.
        assertFalse(record.findViewById(R.id.act_recharges_null).isShown());
        assertTrue(record.findViewById(R.id.act_gorecharges).isShown());
        // The click must start RechargeModeActivity, read from Robolectric's record of the
        // activities this screen started.
        record.findViewById(R.id.act_gorecharges).performClick();
        assertEquals(RechargeModeActivity.class.getName(),
                shadowOf(record).getNextStartedActivity().getComponent().getClassName());
    }
}
