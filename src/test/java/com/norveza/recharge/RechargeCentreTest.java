/*
 * Tests for the recharge centre and the phone-card amount page, run against a local BackendServer
 * with account and payment endpoints, logged in as 8000002. In the host test, RechargeManager
 * starts RechargeModeActivity for a result with a callback, and the test builds that activity from
 * the captured intent. It then waits for the modes and the balance, picks mode "1" and checks that
 * RechargePriceActivity starts, then checks that back plus a second completeRecharge reach the
 * callback only once. The card tests build RechargeCardPriceActivity with modeId "2", wait for its
 * amount grid, and submit a card number and password, checking the field errors and the order
 * PaymentEndpoints records.
 */
package com.norveza.recharge;

import static com.norveza.start.Screens.awaitToast;
import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.bean.BookBuyInfo;
import com.norveza.controllerpad.R;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.recharge.RechargeResult;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.PaymentEndpoints;

/**
 * The recharge centre as a host opens it through RechargeManager: balance and modes from the
 * servers, a mode opens its amount page, and leaving hands the result back once; the card page.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeCentreTest {
    private BackendServer server;
    private PaymentEndpoints payments;

    /**
     * Both endpoint sets go on one new server per test; only the payment endpoints are kept, since
     * the tests read the orders they record.
     */
    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        AccountEndpoints.register(server);
        payments = PaymentEndpoints.register(server);
        logIn("8000002", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hostOpensTheCentrePicksAlipayAndGetsOneResultOnLeaving() throws Exception {
        // A plain Activity serves as host; the manager's start is captured on its shadow instead
        // of being launched, so the centre is built by hand below.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<RechargeResult> results = new ArrayList<>();
        RechargeManager.getInstance().openRechargeModeActivity(host, new RechargeManager.RechargeModeCallback() {
            @Override
            public void onRechargeComplete(RechargeResult payState) {
                results.add(payState);
            }
        });
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        // The centre must be started for a result with request code 998.
        assertEquals(998, opened.requestCode);

        RechargeModeActivity centre = Robolectric.buildActivity(RechargeModeActivity.class, opened.intent).setup().get();
        assertEquals(View.GONE, centre.findViewById(R.id.title).getVisibility()); // its own bar only
        GridView modes = (GridView) centre.findViewById(R.id.pay_mode_gridview);
        TextView balance = (TextView) centre.findViewById(R.id.tv_balance);
        // Modes and balance load separately, so the wait requires both: a non-empty mode grid and
        // the balance text "50.0".
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return modes.getAdapter() != null && modes.getAdapter().getCount() != 0
                        && "50.0".equals(balance.getText().toString());
            }
        });
        // Looks for the grid position whose item has mode id "1"; it stays -1 if no item matches.
        int alipay = -1;
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            if ("1".equals(((BookBuyInfo) modes.getAdapter().getItem(i)).getModeId())) {
                alipay = i;
            }
        }
        // The item click must start the amount page and pass the chosen mode on as the "modeId"
        // extra.
        modes.performItemClick(null, alipay, alipay);
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(RechargePriceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("modeId"));

        // Leaving hands the result to the callback; the later completeRecharge call must add
        // nothing, so results holds exactly one entry.
        centre.onBackPressed();
        // a second completion delivers nothing
        RechargeManager.getInstance().completeRecharge();
        assertEquals(1, results.size());
        assertTrue(centre.isFinishing());
    }

    /** The text of the view, or null while it is hidden. */
    private static String shownText(Activity page, int id) {
        // Any visibility other than VISIBLE yields null, so an assertion tells a shown error
        // message from one that is only set.
        TextView view = (TextView) page.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The phone-card page, opened as the mode picker opens it: fields checked, then the card ordered. */
    @Test
    public void cardPageChecksItsFieldsThenOrdersTheCard() throws Exception {
        // The page is built directly with modeId "2", the extra the mode picker passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeCardPriceActivity.class);
        intent.putExtra("modeId", "2");
        RechargeCardPriceActivity page = Robolectric.buildActivity(RechargeCardPriceActivity.class, intent).setup().get();
        // under its own action bar, no second (empty) title strip
        assertEquals(View.GONE, page.findViewById(R.id.title).getVisibility());
        GridView amounts = (GridView) page.findViewById(R.id.gridview_pay_money);
        // The amount grid fills after setup; fields are only submitted once it has items.
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return amounts.getAdapter().getCount() != 0;
            }
        });
        // First submit has an empty card number, so the card-number error shows; with the number
        // filled, the password error shows, and no order has been created while a field is
        // missing.
        page.findViewById(R.id.btn_pay_commit).performClick();
        assertEquals(page.getString(R.string.payform_no_card), shownText(page, R.id.tv_card_no_error));
        ((EditText) page.findViewById(R.id.et_card_no)).setText("1234567890");
        page.findViewById(R.id.btn_pay_commit).performClick();
        assertEquals(page.getString(R.string.payform_no_pwd), shownText(page, R.id.tv_card_pw_error));
        assertTrue(payments.getOrders().isEmpty());

        ((EditText) page.findViewById(R.id.et_card_pw)).setText("secret");
        // With both fields filled, the submit creates one order; the toast is awaited before the
        // recorded order is read.
        page.findViewById(R.id.btn_pay_commit).performClick();
        awaitToast(100, page.getString(R.string.payform_submit_ok));
        // The order map is new for this test, so its first value is the only order: mode 2, card
        // number in its biz data, unpaid.
        PaymentEndpoints.Order order = payments.getOrders().values().iterator().next();
        assertEquals("2", order.modeId);
        assertTrue(order.bizData.contains("1234567890"));
        assertFalse(order.paid);
    }

    /** A card order is made for the chosen amount item, as the other modes' orders are. */
    @Test
    public void aCardOrderIsForTheChosenAmount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeCardPriceActivity.class);
        intent.putExtra("modeId", "2");
        RechargeCardPriceActivity page = Robolectric.buildActivity(RechargeCardPriceActivity.class, intent).setup().get();
        GridView amounts = (GridView) page.findViewById(R.id.gridview_pay_money);
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return amounts.getAdapter().getCount() != 0;
            }
        });
        ((EditText) page.findViewById(R.id.et_card_no)).setText("1234567890");
        ((EditText) page.findViewById(R.id.et_card_pw)).setText("secret");
        // No amount item is clicked, so the order goes to the item the page chose on its own,
        // which must be id "201".
        page.findViewById(R.id.btn_pay_commit).performClick();
        awaitToast(100, page.getString(R.string.payform_submit_ok));
        assertEquals("201", payments.getOrders().values().iterator().next().itemId);
    }
}
