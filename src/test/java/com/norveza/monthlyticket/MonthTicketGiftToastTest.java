/*
 * These tests cover the toast shown after a single-book purchase that comes with month tickets.
 * Each test buys through SingleBookBuyListener against the spend endpoints, wraps the response in
 * a PaymentEvent and posts it on the EventBus. It then idles the main looper and reads the latest
 * popup window as the toast. A plain activity stands in for the reader screen that must be on top.
 * The first test checks the toast text and that tapping the toast opens the vote dialog with the
 * new balance. The second test checks that no popup appears for a failed result, a book without
 * tickets, or no screen on top.
 */
package com.norveza.monthlyticket;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import backend.MonthlyRewardsEndpoints;
import backend.SpendEndpoints;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.event.EventBus;
import com.norveza.buy.singlebook.SingleBookBuyListener;
import com.norveza.common.AppUtils;
import com.norveza.controller.main.R;
import com.norveza.payment.event.PaymentEvent;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Month tickets that the server grants with a purchase are told in a toast that opens the vote. */
@RunWith(RobolectricTestRunner.class)
public class MonthTicketGiftToastTest {

    private BackendServer server;
    /**
     * The spend endpoints are kept so setUp can give the user a balance.
     */
    private SpendEndpoints spend;
    private Activity reader;

    @Before
    public void setUp() throws Exception {
        startUp();
        server = BackendServer.start(0);
        spend = SpendEndpoints.register(server);
        MonthlyRewardsEndpoints.register(server);
        logIn("8000001", null);
        // A balance of 1000 is more than the 540 that the second test's three buys (120, 300 and
        // 120) add up to.
        spend.setBalance("8000001", 1000);
        // The reader is built and resumed so that an activity is on top when the toast is due.
        reader = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        reader.finish();
        server.stop();
    }

    /**
     * The buy returns its response directly, so the request has finished before the response is
     * posted.
     */
    private static NetResponse<BuyBookInfo> buy(String bookId, String price) {
        BuyInfo info = new BuyInfo();
        info.setUserId("8000001");
        info.setBookId(bookId);
        info.setPrice(price);
        return new SingleBookBuyListener().buy(RuntimeEnvironment.getApplication(), info);
    }

    /**
     * The third PaymentEvent argument is passed as null. Idling lets the subscriber's main-thread
     * work run before the popup is read; null means no toast was shown.
     */
    private static PopupWindow post(int resultType, NetResponse<BuyBookInfo> response) {
        EventBus.post(new PaymentEvent(resultType, response, null));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The vote that the toast opens has the 2 tickets given on top of the user's 2. */
    @Test
    public void purchaseWithTicketsShowsToastThatOpensTheVote() throws Exception {
        // In these tests, book 10002 at price 120 is the purchase that grants tickets, and result
        // type 3 is the success case.
        PopupWindow toast = post(3, buy("10002", "120"));
        assertNotNull(toast);
        LinearLayout root = (LinearLayout) toast.getContentView();
        // The text is the second child of the toast's root layout.
        assertEquals("本次购买获赠2张月票", ((TextView) root.getChildAt(1)).getText().toString());
        root.performClick();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                Dialog vote = ShadowDialog.getLatestDialog();
                // content_title holds the remaining-ticket line: the user's 2 tickets plus the 2
                // granted gives 4.
                TextView balance = vote == null ? null : (TextView) vote.findViewById(R.id.content_title);
                return balance != null && "剩余月票：4张".equals(String.valueOf(balance.getText()));
            }
        });
    }

    /** A failed buy, a book that grants no tickets, or no screen on top: no toast. */
    @Test
    public void noToastWithoutSuccessTicketsOrScreen() {
        // Result type -1 stands for a failed purchase, so even a response with tickets must not
        // produce a toast.
        assertNull(post(-1, buy("10002", "120")));
        // Book 10001 at price 300 is a purchase that comes back without month tickets.
        assertNull(post(3, buy("10001", "300")));
        NetResponse<BuyBookInfo> withTickets = buy("10002", "120");
        assertNotNull(withTickets.getResult().getMonthTicketInfo());
        // The reader is marked destroyed without being finished, so no screen is on top. The
        // response was checked at 195 to carry ticket info, which leaves the missing screen as the
        // only reason for no toast.
        AppUtils.onActivityDestroyed(reader);
        assertNull(post(3, withTickets));
    }
}
