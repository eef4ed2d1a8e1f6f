/*
 * Calls PaymentModel.buyByMiguUrl against a local server and captures the Message it posts to a
 * main-looper Handler. The buy helper clears a one-slot result, starts the purchase and waits
 * until the handler has stored a copy, so each call returns its own message.
 * PaymentEndpoints.setMiguPaid decides whether the server accepts the link.
 */
package com.norveza.payment.migu;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.controller.main.R;
import com.norveza.payment.model.PaymentModel;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.PaymentEndpoints;

/**
 * A Migu chapter is bought by opening its purchase link: a refused link reports the buy failure
 * (-1), an accepted one reports the purchase (21); a link that cannot be reached at all fails too.
 */
@RunWith(RobolectricTestRunner.class)
public class MiguBuyTest {
    private BackendServer server;
    private PaymentEndpoints payments;
    /**
     * A one-element array, so the anonymous Handler can write the message that buy reads.
     */
    private final Message[] result = new Message[1];
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        payments = PaymentEndpoints.register(server);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) takes a copy, because the looper recycles the original once
                // handleMessage returns.
                result[0] = Message.obtain(msg);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Message buy(String url) throws Exception {
        // Cleared so that a message left over from an earlier buy cannot end the wait at once.
        result[0] = null;
        new PaymentModel(RuntimeEnvironment.getApplication()).buyByMiguUrl(url, handler);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    @Test
    public void unpaidLinkFailsAndAPaidOneBuysTheChapter() throws Exception {
        // Both buys use the same link; only the server's paid flag changes between them.
        String link = server.getUrl() + "/migu/buy?chapterId=10002_3";
        Message refused = buy(link);
        assertEquals(-1, refused.what);
        // The refused buy carries the server's code 10103, with the app's buy-fail string as its
        // message.
        assertEquals(Integer.valueOf(10103), ((NetResponse<?>) refused.obj).getCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_dialog_buy_fail),
                ((NetResponse<?>) refused.obj).getMsg());

        payments.setMiguPaid(true);
        Message bought = buy(link);
        assertEquals(21, bought.what);
        assertEquals(Integer.valueOf(200), ((NetResponse<?>) bought.obj).getCode());
    }

    @Test
    public void emptyLinkFailsWithoutARequest() throws Exception {
        // The server is set to accept, so the -1 here comes from the empty link itself.
        payments.setMiguPaid(true);
        Message failed = buy("");
        assertEquals(-1, failed.what);
    }
}
