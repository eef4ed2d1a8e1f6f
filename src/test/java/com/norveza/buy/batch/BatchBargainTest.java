package com.norveza.buy.batch;

import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.base.common.CommonParams;
import com.norveza.controller.main.R;
import com.norveza.start.Screens;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.pay.ReadPayListener;
import com.norveza.y4.pay.ReadPayListenerImpl;
import com.norveza.y4.pay.ReaderPurchaseTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.PaymentEndpoints;
import backend.SpendEndpoints;

/** P8: the reader's batch button asks the spend server for the chapter batches on offer before the batch dialog opens. */
@RunWith(RobolectricTestRunner.class)
public class BatchBargainTest {
    private BackendServer server;
    private SpendEndpoints spend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        spend = SpendEndpoints.register(server);
        PaymentEndpoints.register(server);
        CommonParams.setUser("8000001", "s-8000001", true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Screens.logIn("8000001", "13800138000", "0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tapBatch() {
        Y4BookInfo book = ReaderPurchaseTest.book("星海旅人");
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setCid("10002_4");
        chapter.setName("第4章");
        chapter.setDiscountPrice("4");
        ReadPayListenerImpl pay = new ReadPayListenerImpl();
        pay.onInit(activity, book);
        pay.onBuyBatchButtonClick(new ReadSettings().getSettingsData(), book, chapter,
                new ReadPayListener.ReadPaySuccessListener() {
                    @Override
                    public void onReadPayChapterSuccess(String cid) {
                    }
                }, null, null);
    }

    @Test
    public void theBatchDialogOpensWithTheServersOfferAndWallet() throws Exception {
        spend.setBalance("8000001", 70);
        tapBatch();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.view_dialog_order_pay) != null;
            }
        });
        // the wallet that came with the offer is the account's balance now
        assertEquals("70", AccountManager.getInstance().getUserInfo().getBalance());
    }

    @Test
    public void withoutTheServerTheBatchDialogStaysShutAndARetryToastShows() throws Exception {
        server.stop();
        tapBatch();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return "网络不给力，请重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing() || latest.findViewById(R.id.view_dialog_order_pay) == null);
    }
}
