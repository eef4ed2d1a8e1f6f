/*
 * Drives the older recharge screens under Robolectric against a local BackendServer with
 * OldPayEndpoints registered on it, logging a user in before each test and stopping the server
 * after it. The tests go from the entry screen to the card list and then the card form, check the
 * Alipay amount list, and check that the form validates its fields and returns to the entry once
 * the endpoints answer paid. They then read the recharge history through the account screen. Each
 * asynchronous load is awaited through Screens.waitFor on a visible effect before any assertion:
 * filled text, a non-empty adapter, a started activity or a toast count.
 */
package com.norveza.activity;

import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norveza.android.app.AppContext;
import com.norveza.controllerpad.R;
import com.norveza.data.model.PayGroup;
import com.norveza.data.model.PayItem;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.OldPayEndpoints;

/** The older recharge screens against the pay-server stand-in: entry, Alipay amounts, card list and form. */
@RunWith(RobolectricTestRunner.class)
public class OldRechargeScreensTest {
    /**
     * A new server is started in setUp for each test and stopped in tearDown.
     */
    private BackendServer server;
    /**
     * The pay endpoints on that server, which a test changes through setPaid to control what a
     * submitted card order gets back.
     */
    private OldPayEndpoints pay;

    @Before
    public void setUp() throws Exception {
        // Runs first, so the server start and the login below already have the application context
        // set.
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        pay = OldPayEndpoints.register(server);
        // Logs a user in before every test, so the screens load that user's balance, amounts and
        // orders from the endpoints.
        logIn("8000000", "13800138000");
    }

    @After
    public void tearDown() {
        // Runs after every test, including a failed one, because JUnit always calls @After
        // methods.
        server.stop();
    }

    @Test
    public void entryShowsBalanceAndModesAndOpensTheCardList() throws Exception {
        // setup() runs create, start and resume. The balance arrives later, so its text stays
        // empty until the wait below sees it filled.
        final PayActivity entry = Robolectric.buildActivity(PayActivity.class).setup().get();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return ((TextView) entry.findViewById(R.id.tv_balance)).getText().length() > 0;
            }
        });
        // The balance 120 is whatever the pay endpoints return for the logged-in user.
        assertEquals("120", ((TextView) entry.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals("支付宝", ((TextView) entry.findViewById(R.id.tv_b_alipay)).getText().toString());
        entry.findViewById(R.id.i_b_phone).performClick();
        // Robolectric records started activities instead of launching them, and
        // getNextStartedActivity takes the recorded intent off the queue.
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(PayOtherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("modeId"));

        // the card list: a card's amount opens the form with that card and amount
        PayOtherActivity cards = Robolectric.buildActivity(PayOtherActivity.class, next).setup().get();
        // The card groups load asynchronously, so the adapter is null or empty until the wait
        // below sees at least one group.
        final ExpandableListView list = (ExpandableListView) cards.findViewById(R.id.expandable_list_view);
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        // Expanding group 0 places its children at the flat positions that follow it, which the
        // click below relies on.
        list.expandGroup(0);
        // flat position 2: the first card (0) and its first amount (1) come before it
        list.performItemClick(null, 2, 2);
        // The click at flat position 2 is child 1 of group 0, and the next line reads that same
        // child back.
        Intent form = shadowOf(cards).getNextStartedActivity();
        assertEquals(PayFormActivity.class.getName(), form.getComponent().getClassName());
        // The two are compared by amount, not by identity, because the form receives the item as a
        // Serializable extra.
        PayItem second = (PayItem) list.getExpandableListAdapter().getChild(0, 1);
        assertEquals(second.getAmount(), ((PayItem) form.getSerializableExtra("payItemInfo")).getAmount());
    }

    @Test
    public void alipayListsTheModeAmounts() throws Exception {
        // The amounts for the Alipay mode load asynchronously. The list holds them once the wait
        // sees a non-zero count.
        final PayAlipayActivity alipay = Robolectric.buildActivity(PayAlipayActivity.class).setup().get();
        final ListView list = (ListView) alipay.findViewById(R.id.lv_paydata);
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // Three is the number of amounts the pay endpoints list for this mode.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void cardFormChecksItsFieldsThenReturnsToTheEntryOncePaid() throws Exception {
        // The intent is built by hand, as the card list would build it: a card group with a
        // typeId, a name and one hint, an item of amount 30, and modeId 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayFormActivity.class);
        intent.putExtra("payTypeInfo", new Gson().fromJson(
                "{\"typeId\":\"1\",\"name\":\"移动充值卡\",\"hints\":[\"请确认面额\"]}", PayGroup.class));
        intent.putExtra("payItemInfo", new Gson().fromJson("{\"amount\":\"30\"}", PayItem.class));
        intent.putExtra("modeId", "2");
        final PayFormActivity form = Robolectric.buildActivity(PayFormActivity.class, intent).setup().get();
        // Runs the work the form posted during setup, so its views are filled before the first
        // submit.
        ShadowLooper.idleMainLooper();
        // With both fields empty, only the card-number error is checked. It is the one the form
        // reports first.
        form.findViewById(R.id.btn_form_submit).performClick();
        assertEquals(form.getString(R.string.payform_no_card),
                ((TextView) form.findViewById(R.id.tv_card_no_error)).getText().toString());

        ((EditText) form.findViewById(R.id.et_card_no)).setText("1234567890");
        // With a card number and no password, the password error shows.
        form.findViewById(R.id.btn_form_submit).performClick();
        assertEquals(form.getString(R.string.payform_no_pwd),
                ((TextView) form.findViewById(R.id.tv_card_pw_error)).getText().toString());
        // No activity has been started after either failed check, so invalid fields never submit.
        assertNull(shadowOf(form).peekNextStartedActivity());

        // From here on the endpoints answer paid, so the form's submit goes through and leads back
        // to the entry screen.
        pay.setPaid(true);
        EditText password = (EditText) form.findViewById(R.id.et_card_pw);
        password.setText("secret");
        password.requestFocus();
        // Robolectric's activity reports its focused view only through its shadow
        shadowOf(form).setCurrentFocus(password);
        // This submit carries both fields. Its answer comes asynchronously, so the wait below
        // polls until an activity has been started.
        form.findViewById(R.id.btn_form_submit).performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return shadowOf(form).peekNextStartedActivity() != null;
            }
        });
        assertEquals(PayActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** The recharge history, opened from the account screen's 充值记录, lists a card recharge with its date and state. */
    @Test
    public void historyListsTheCardRechargeAsPaid() throws Exception {
        // Runs the whole card-form test first, so the history holds the paid recharge of 30 that
        // it made.
        cardFormChecksItsFieldsThenReturnsToTheEntryOncePaid();
        RechargesActivity history = openHistory();
        ListView list = (ListView) history.findViewById(R.id.act_recharges_list);
        // getView with a null convertView inflates row 0 straight from the adapter, without
        // needing the list laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("30", ((TextView) row.findViewById(R.id.item_recharges_money)).getText().toString());
        assertEquals("成功", ((TextView) row.findViewById(R.id.item_recharges_status)).getText().toString());
        // Only the shape yyyy-MM-dd HH:mm is checked, because the order time changes with each
        // run.
        assertTrue(((TextView) row.findViewById(R.id.item_recharges_date)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // With orders, 去充值 shows under the list and the empty view doesn't.
        laidOut(history);
        // isShown is true only if the view and all its ancestors are visible, which is why the
        // layout pass comes first.
        assertFalse(history.findViewById(R.id.act_recharges_null).isShown());
        // the one page is the last: no 正在加载… under the rows
        assertFalse(findText(list, history.getString(R.string.loading_text)).isShown());
        // 去充值 under the list opens the entry screen.
        assertTrue(history.findViewById(R.id.act_gorecharges).isShown());
        history.findViewById(R.id.act_gorecharges).performClick();
        assertEquals(PayActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    /** 13 orders, more than the screen holds: after scrolling to the end of the list and back, each shows once. */
    @Test
    public void historyShowsEachOrderOnceAfterScrolling() throws Exception {
        // The thirteen orders are made from the Alipay screen, one tap on the first amount each.
        final PayAlipayActivity alipay = Robolectric.buildActivity(PayAlipayActivity.class).setup().get();
        final ListView amounts = (ListView) alipay.findViewById(R.id.lv_paydata);
        // Before each tap, the wait requires the toast count to equal the number of taps so far.
        // For example, pass 0 waits for 0 toasts and pass 1 waits for the first answer, so no two
        // orders are ever in flight together.
        for (int i = 0; i < 13; i++) {
            // A final copy of the loop index for the anonymous Condition.
            final int orders = i;
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    return amounts.getAdapter().getCount() > 0 && ShadowToast.shownToastCount() == orders;
                }
            });
            // each tap on an amount makes an unpaid order, which Alipay's answer tells in a toast
            amounts.performItemClick(null, 0, 0);
        }
        // Waits for the thirteenth answer, so every order exists before the history opens.
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return ShadowToast.shownToastCount() == 13;
            }
        });
        RechargesActivity history = openHistory();
        ListView list = (ListView) history.findViewById(R.id.act_recharges_list);
        // Two passes of scrolling to the end and back. The count must stay 14 on the second pass,
        // so a page loaded twice would fail the assertion.
        for (int pass = 0; pass < 2; pass++) {
            // Selecting the last position brings the footer into view, which is where any further
            // page loading starts.
            list.setSelection(list.getCount() - 1);
            laidOut(history);
            // Looked up again on each pass. Waiting for GONE means any paging the scroll started
            // has finished.
            final View loading = history.findViewById(R.id.include_loading);
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    return loading.getVisibility() == View.GONE;
                }
            });
            // 13 rows and the footer
            assertEquals(14, list.getCount());
            // Returns to the top and lays out again, so the second pass scrolls the whole list
            // once more.
            list.setSelection(0);
            laidOut(history);
        }
    }

    /** The recharge history, opened from the account screen's 充值记录, once its first page shows. */
    private static RechargesActivity openHistory() throws Exception {
        // A bare activity serves as the caller, because AccountActivity.start needs one to start
        // from. Its recorded intent then builds the real AccountActivity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountActivity.start(caller, false);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The 充值记录 row, whose recorded intent opens the history.
        account.findViewById(R.id.account_binner_payhistory).performClick();
        final RechargesActivity history = Robolectric.buildActivity(RechargesActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.act_recharges_list);
        // The count includes the footer row (14 is 13 orders plus the footer), so more than 1
        // means at least one order has arrived.
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() > 1;
            }
        });
        return history;
    }
}
