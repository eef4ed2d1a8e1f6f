/*
 * Opens a real local text file in the reader, then hands the reader two recharge results carrying
 * the same whole-book order and watches the buyer's balance on a local fake back end. The
 * cancelled result must leave the balance at 200; the OK result must spend the order's price of
 * 120, leaving 80. The cancelled result is sent first, so that the check after it cannot be
 * confused by a purchase from the OK result.
 */
package com.norveza.y4;

import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norveza.android.app.AppContext;
import com.norveza.base.common.CommonParams;
import com.norveza.payment.PaymentHelper;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import backend.PaymentEndpoints;
import backend.SpendEndpoints;

/** When the recharge screen comes back to the reader, the purchase that waited for it is sent again. */
@RunWith(RobolectricTestRunner.class)
public class ReaderAfterRechargeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private SpendEndpoints spend;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init();
        // Port 0 lets the server choose a free port.
        server = BackendServer.start(0);
        spend = SpendEndpoints.register(server);
        PaymentEndpoints.register(server);
        // The user is signed in both in the request parameters and in the login state, and starts
        // with a balance of 200 on the fake spend endpoint.
        CommonParams.setUser("8000001", "s-8000001", true);
        Screens.logIn("8000001", "13800138000", "200");
        spend.setBalance("8000001", 200);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRechargeThatEndsOkBuysTheWaitingOrderAndACancelledOneBuysNothing() throws Exception {
        File book = folder.newFile("Moon.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write("Line of the moon over the quiet river.\n".getBytes("UTF-8"));
        out.close();
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        // The shelf activity only records the reader's Intent; the real ReadActivity is then built
        // from that Intent.
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ActivityController<ReadActivity> controller =
                Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
        ReadActivity reader = controller.get();
        // Drains the main looper so the reader's posted loading work runs before any result
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // the whole-book order that the payment dialog handed to the recharge screen
        PaymentInfo payment = new PaymentInfo();
        // The price "120" is what the final wait depends on: 200 − 120 = 80.
        payment.setOrderInfo(PaymentHelper.buildOrderInfo("10002", "", "山河故人", 1, "120", "山河故人", 0));
        Intent back = new Intent().putExtra("paymentInfo", payment);

        // Both results use the same request code and Intent, so only the result code differs
        // between them.
        shadowOf(reader).callOnActivityResult(50, Activity.RESULT_CANCELED, back);
        // There is nothing to wait for after a cancel, so the loop gives background work about 400
        // ms (20 rounds of 20 ms), draining the looper each round.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(200, spend.getBalance("8000001"));

        shadowOf(reader).callOnActivityResult(50, Activity.RESULT_OK, back);
        // Polls until the balance reaches 80.
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return spend.getBalance("8000001") == 80;
            }
        });
        // Takes the reader through pause, stop and destroy once the purchase is seen.
        controller.pause().stop().destroy();
    }
}
