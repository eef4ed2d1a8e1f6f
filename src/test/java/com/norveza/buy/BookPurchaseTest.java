/*
 * Checks whole-book, batch-chapter and direct purchases against a local BackendServer carrying
 * spend endpoints, plus the coupon match lookup. setUp starts the server, registers the spend
 * endpoints, and makes 8000001 the current user. The tests set and read balances through those
 * endpoints. tearDown stops the server; tests that stop it sooner check how each client reports an
 * unreachable server. Buy results come back as NetResponse codes, 200 for a paid order and other
 * numbers for refusals. Direct orders report through PaymentServiceImpl callbacks, which the await
 * helper turns into a blocking call.
 */
package com.norveza.buy;

import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.norveza.android.app.AppContext;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.base.common.CommonParams;
import com.norveza.bean.DirectPayInfo;
import com.norveza.bean.DirectPayResultInfo;
import com.norveza.bean.MatchBeanInfoBean;
import com.norveza.buy.batch.BatchChapterBuyModel;
import com.norveza.buy.direct.DirectPayModel;
import com.norveza.buy.singlebook.MatchBeanInfoModel;
import com.norveza.buy.singlebook.SingleBookBuyListener;
import com.norveza.payment2.PaymentServiceImpl;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.SpendEndpoints;

/**
 * A whole book bought from the spend-server stand-in (unpaid until a balance is set, then paid
 * from it at the book's discounted price), the coupon match that opens the payment dialog, and
 * direct orders.
 */
@RunWith(RobolectricTestRunner.class)
public class BookPurchaseTest {
    private BackendServer server;
    private SpendEndpoints spend;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        spend = SpendEndpoints.register(server);
        CommonParams.setUser("8000001", "s-8000001", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every order starts at price "120" for the given user and book; tests change the price,
     * coupons or chapter fields afterwards.
     */
    private static BuyInfo order(String userId, String bookId) {
        BuyInfo info = new BuyInfo();
        info.setUserId(userId);
        info.setBookId(bookId);
        info.setPrice("120");
        return info;
    }

    @Test
    public void buyingNeedsABalanceAndTakesTheDiscountedPrice() {
        SingleBookBuyListener buyer = new SingleBookBuyListener();
        NetResponse<com.norveza.android.bean.buy.BuyBookInfo> low =
                buyer.buy(RuntimeEnvironment.getApplication(), order("8000001", "10002"));
        // With no balance set, the server refuses the order and the client returns code 20001.
        assertEquals(Integer.valueOf(20001), low.getCode());

        // With a balance of 200 the same order succeeds. The answer carries price 120 and
        // remaining balance 80 (200 − 120), and the server's own balance agrees.
        spend.setBalance("8000001", 200);
        NetResponse<com.norveza.android.bean.buy.BuyBookInfo> bought =
                buyer.buy(RuntimeEnvironment.getApplication(), order("8000001", "10002"));
        assertEquals(Integer.valueOf(200), bought.getCode());
        assertEquals("120", bought.getResult().getPrice());
        assertEquals("80", bought.getResult().getBalance());
        assertEquals(80, spend.getBalance("8000001"));
    }

    /** The coupons that the order names (those the match offered) pay first; each is good once. */
    @Test
    public void theOrdersCouponsPayFirst() {
        SingleBookBuyListener buyer = new SingleBookBuyListener();
        // Balance 5, price 15 and coupon 301: the buy succeeds and empties the balance, so the
        // coupon covers the rest of the 15. The match then lists one coupon id left.
        spend.setBalance("8000001", 5);
        BuyInfo info = order("8000001", "10013");
        info.setPrice("15");
        info.setBeanInfoIds("301");
        assertEquals(Integer.valueOf(200), buyer.buy(RuntimeEnvironment.getApplication(), info).getCode());
        assertEquals(0, spend.getBalance("8000001"));
        assertEquals(1, new MatchBeanInfoModel().fetchMatchBeanInfo("8000001", "10013", "1", "full")
                .getData().getBeanIds().length);
    }

    /** Another user of the data buys from their one balance (8000002: 50); a comic's chapter is priced from its data. */
    @Test
    public void anyUserBuysFromTheirBalanceAndAComicChapterHasItsPrice() {
        // Switching the current user makes the endpoints charge 8000002: a book at 40 leaves 10,
        // then one comic chapter at 5 bought through BatchChapterBuyModel leaves 5.
        CommonParams.setUser("8000002", "s-8000002", true);
        BuyInfo book = order("8000002", "10004");
        book.setPrice("40");
        assertEquals(Integer.valueOf(200), new SingleBookBuyListener().buy(RuntimeEnvironment.getApplication(), book).getCode());
        assertEquals(10, spend.getBalance("8000002"));

        BuyInfo comic = order("8000002", "30001");
        comic.setPrice("5");
        comic.setChapterId("3000103");
        comic.setChapterCount("1");
        NetResponse<com.norveza.android.bean.buy.BuyBookInfo> bought =
                new BatchChapterBuyModel().buy(RuntimeEnvironment.getApplication(), comic);
        assertEquals(Integer.valueOf(200), bought.getCode());
        assertEquals(5, spend.getBalance("8000002"));
    }

    @Test
    public void guestAndUnreachableServerAreRefused() {
        SingleBookBuyListener buyer = new SingleBookBuyListener();
        // Buying as 8000000 must throw IllegalArgumentException; reaching fail means the throw did
        // not happen.
        try {
            buyer.buy(RuntimeEnvironment.getApplication(), order("8000000", "10002"));
            fail("the guest may not buy");
        } catch (IllegalArgumentException expected) {
            // guest id refused before any request
        }
        // With the server stopped, the same listener returns code 10005 instead of throwing.
        server.stop();
        assertEquals(Integer.valueOf(10005),
                buyer.buy(RuntimeEnvironment.getApplication(), order("8000001", "10002")).getCode());
    }

    @Test
    public void couponMatchGivesTheBooksDiscountAndFailsForAnUnknownBook() {
        // For book 10002 the match answers state 200, discount 80 and no coupon ids.
        MatchBeanInfoBean match = new MatchBeanInfoModel().fetchMatchBeanInfo("8000001", "10002", "1", "full");
        assertEquals(200, match.getState());
        assertEquals(80, match.getData().getDiscount());
        // the user's coupons are for book 10013
        assertEquals(0, match.getData().getBeanIds().length);
        // For 10013 the second coupon entry is priced 30.
        assertEquals(30, new MatchBeanInfoModel().fetchMatchBeanInfo("8000001", "10013", "1", "full")
                .getData().getBeanInfo().get(1).getBeanPrice());

        // An unknown book answers with state 404 rather than a null result.
        assertEquals(404, new MatchBeanInfoModel().fetchMatchBeanInfo("8000001", "99999", "1", "full").getState());
    }

    /** A direct order as the reader's refresh checks it: pending until the server says it was paid. */
    @Test
    public void directOrderIsPendingUntilPaidAndAnUnreachableServerIsAnError() throws Exception {
        logIn("8000001", null);
        PaymentServiceImpl service = new PaymentServiceImpl(RuntimeEnvironment.getApplication());
        // With direct orders marked paid, creating an order yields a transaction id. Checking that
        // id returns ACTION_CHECK_RESULT, istransaction 1 and status "8888".
        spend.setDirectOrdersPaid(true);
        Bundle order = await(service, null);
        String transactionId = ((DirectPayInfo) order.getSerializable("data")).getData().getTransactionId();

        Bundle result = await(service, transactionId);
        assertEquals(DirectPayModel.ACTION_CHECK_RESULT, result.getString("action"));
        DirectPayResultInfo info = (DirectPayResultInfo) result.getSerializable("data");
        assertEquals(1, info.getData().getIstransaction());
        assertEquals("8888", info.getData().getTransactioninfo().getTransaction_status());

        // An unpaid order's check reports status "200" instead.
        spend.setDirectOrdersPaid(false);
        String pending = ((DirectPayInfo) await(service, null).getSerializable("data")).getData().getTransactionId();
        assertEquals("200", ((DirectPayResultInfo) await(service, pending).getSerializable("data"))
                .getData().getTransactioninfo().getTransaction_status());

        // With the server gone, the check still answers through a callback with the check action
        // but no data, so a caller tells the error by the missing payload.
        server.stop();
        Bundle error = await(service, transactionId);
        assertNull(error.getSerializable("data"));
        assertEquals(DirectPayModel.ACTION_CHECK_RESULT, error.getString("action"));
    }

    /** Creates a direct order of book 10002 (no transaction given) or checks the given one. */
    private static Bundle await(PaymentServiceImpl service, String transactionId) throws InterruptedException {
        // The one-element array lets the anonymous callback hand back whichever Bundle arrives
        // first, success or error; onStart is ignored.
        final Bundle[] answer = new Bundle[1];
        DirectPayModel.DirectPayCallback callback = new DirectPayModel.DirectPayCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Bundle data) {
                answer[0] = data;
            }

            @Override
            public void onError(Bundle msg) {
                answer[0] = msg;
            }
        };
        if (transactionId == null) {
            service.buyChapterBatch("8000001", "10002", "501", "30", "", callback);
        } else {
            service.checkDirectPayResult("8000001", "10002", transactionId, callback);
        }
        // Polls until either callback has stored its Bundle.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }
}
