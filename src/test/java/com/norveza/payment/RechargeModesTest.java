/*
 * Checks that RechargeApi reads the recharge modes and the per-mode card prices from a local
 * BackendServer with PaymentEndpoints registered. It also checks that RechargeCache stores each
 * raw response string under a user id, or a user and mode id for prices, and parses it back to the
 * same content. Each test gets a fresh server in setUp and stops it in tearDown.
 */
package com.norveza.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.bean.BookBuyInfo;
import com.norveza.bean.CardPriceData;
import com.norveza.bean.RechargeInfo;
import com.norveza.recharge.RechargeApi;
import com.norveza.recharge.RechargeCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.PaymentEndpoints;

/**
 * The recharge modes and amounts from the pay-server stand-in, and the per-user cache that the
 * recharge pages read first.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeModesTest {
    /**
     * Started on port 0 so the system picks a free port for each test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first in setUp, ahead of the server start and every test body.
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        PaymentEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Keeps mode ids in list order, so an assertion compares order as well as content; server and
     * cached results both go through this same extraction.
     */
    private static List<String> modeIds(RechargeInfo info) {
        List<String> ids = new ArrayList<>();
        for (BookBuyInfo mode : info.getPayModes()) {
            ids.add(mode.getModeId());
        }
        return ids;
    }

    @Test
    public void modesComeFromTheServerAndReadBackFromTheUsersCache() {
        NetResponse<RechargeInfo> response = new RechargeApi().getRechargeModes(RuntimeEnvironment.getApplication(), "1001", "");
        assertEquals(Integer.valueOf(200), response.getCode());
        RechargeInfo info = response.getResult();
        // The expected order 1, 4, 8, 2, 3 is not sorted, so this also checks that the modes keep
        // the order in which they arrive.
        assertEquals(Arrays.asList("1", "4", "8", "2", "3"), modeIds(info));
        assertEquals("2", info.getEtag());
        assertEquals("支付渠道暂时不可用", info.getFailReasons().get(0));
        assertEquals("请换一种充值方式再试", info.getFailTips().get(0));

        // The cache is given the original response string rather than the parsed object, and
        // getRechargeModes parses it again, which is why the next check compares ids after reading
        // back.
        RechargeCache.saveRechargeModes("1001", info.getOriginalString());
        RechargeCache.saveRechargeModesVersion("1001", info.getEtag());
        assertEquals(modeIds(info), modeIds(RechargeCache.getRechargeModes("1001").getResult()));
        assertEquals("2", RechargeCache.getRechargeModesVersion("1001"));
        // A different user id finds nothing under its own key and gets null rather than user
        // 1001's modes.
        assertNull(RechargeCache.getRechargeModes("1002"));
    }

    @Test
    public void cardAmountsKeepTheirCardAndAreCachedPerMode() {
        NetResponse<CardPriceData> response = new RechargeApi().getRechargePrices(RuntimeEnvironment.getApplication(), "1001", "2");
        assertEquals(Integer.valueOf(200), response.getCode());
        CardPriceData cards = response.getResult();
        assertEquals(2, cards.getCardList().size());
        // Card "2" is at position 1 of the 2 cards, and an id not in the list gives -1.
        assertEquals(1, cards.findCardIndex("2"));
        assertEquals(-1, cards.findCardIndex("9"));
        // Inside the second card, price item "212" is at index 1, and that item's amount is 50.
        assertEquals(1, cards.getCardList().get(1).findPriceIndex("212"));
        assertEquals(50, cards.getCardList().get(1).getPriceItems().get(1).getAmount());

        RechargeCache.saveRechargePrice("1001", "2", cards.getOriginalString());
        // Read back by user and mode "2"; the item id two levels down shows that the nested cards
        // and prices survive the round trip through the string.
        assertEquals("212", RechargeCache.getRechargePrices("1001", "2").getResult()
                .getCardList().get(1).getPriceItems().get(1).getItemId());
        // amounts of another mode are not taken from this one's cache
        assertNull(RechargeCache.getRechargePrices("1001", "3"));
    }

    @Test
    public void anUnknownModeHasNoAmounts() {
        NetResponse<CardPriceData> response = new RechargeApi().getRechargePrices(RuntimeEnvironment.getApplication(), "1001", "7");
        // Mode "7" is not served: the response carries 404 and no parsed result.
        assertEquals(Integer.valueOf(404), response.getCode());
        assertNull(response.getResult());
    }
}
