package com.norveza.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norveza.android.app.AppContext;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.base.common.CommonParams;
import com.norveza.bean.MatchBeanInfoBean;
import com.norveza.buy.singlebook.MatchBeanInfoModel;
import com.norveza.buy.singlebook.SingleBookBuyListener;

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
 * from it at the book's discounted price), and the coupon match that opens the payment dialog.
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
        assertEquals(Integer.valueOf(20001), low.getCode());

        spend.setBalance("8000001", 200);
        NetResponse<com.norveza.android.bean.buy.BuyBookInfo> bought =
                buyer.buy(RuntimeEnvironment.getApplication(), order("8000001", "10002"));
        assertEquals(Integer.valueOf(200), bought.getCode());
        assertEquals("120", bought.getResult().getPrice());
        assertEquals("80", bought.getResult().getBalance());
        assertEquals(80, spend.getBalance("8000001"));
    }

    @Test
    public void guestAndUnreachableServerAreRefused() {
        SingleBookBuyListener buyer = new SingleBookBuyListener();
        try {
            buyer.buy(RuntimeEnvironment.getApplication(), order("8000000", "10002"));
            fail("the guest may not buy");
        } catch (IllegalArgumentException expected) {
            // guest id refused before any request
        }
        server.stop();
        assertEquals(Integer.valueOf(10005),
                buyer.buy(RuntimeEnvironment.getApplication(), order("8000001", "10002")).getCode());
    }

    @Test
    public void couponMatchGivesTheBooksDiscountAndFailsForAnUnknownBook() {
        MatchBeanInfoBean match = new MatchBeanInfoModel().fetchMatchBeanInfo("8000001", "10002", "1", "full");
        assertEquals(200, match.getState());
        assertEquals(80, match.getData().getDiscount());
        assertEquals(0, match.getData().getBeanIds().length);

        assertEquals(404, new MatchBeanInfoModel().fetchMatchBeanInfo("8000001", "99999", "1", "full").getState());
    }
}
