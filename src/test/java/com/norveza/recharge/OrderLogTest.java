package com.norveza.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.PaymentEndpoints;

/**
 * The recharge record: each order the user made, newest first, with its amount, icon type and
 * whether it was paid.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderLogTest {
    private BackendServer server;
    private PaymentEndpoints payments;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        payments = PaymentEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ordersShowInTheRecordUnpaidUntilPaid() {
        RechargeModel model = new RechargeModel();
        String first = model.createOrder(RuntimeEnvironment.getApplication(), "8000001", "1", "102", "1", null, null)
                .getResult().getOrderId();
        model.createOrder(RuntimeEnvironment.getApplication(), "8000001", "2", "212", "1", null, null);
        payments.setPaid(first);

        NetResponse<OrderLogPage> log = new OrderLogApi(RuntimeEnvironment.getApplication()).getOrderLog("8000001", 1);
        assertEquals(1, log.getResult().getTotalPage());
        OrderLogPage.OrderLogItem card = log.getResult().getList().get(0);
        assertEquals("50", card.getMoney());
        assertEquals("2", card.getTypeId());
        assertEquals("2", card.getCode());
        OrderLogPage.OrderLogItem alipay = log.getResult().getList().get(1);
        assertEquals("30", alipay.getMoney());
        assertEquals("301", alipay.getTypeId());
        assertEquals("1", alipay.getCode());
    }

    @Test
    public void guestGetsNoRecordAndAnEmptyRecordIsNoPage() {
        assertNull(new OrderLogApi(RuntimeEnvironment.getApplication()).getOrderLog("8000000", 1));
        assertNull(new OrderLogApi(RuntimeEnvironment.getApplication()).getOrderLog("8000001", 1).getResult());
    }
}
