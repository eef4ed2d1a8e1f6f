/*
 * Checks the reader's batch-purchase path. Tapping the batch button first fetches the batch offer
 * from the spend endpoints, and the order dialog opens only after that offer arrives. setUp starts
 * a BackendServer with spend and payment endpoints, and sets and logs in user 8000001. It also
 * builds an Activity to host dialogs and toasts. tapBatch gives ReadPayListenerImpl a book and
 * chapter as the reader would, with a success listener that ignores its chapter. Outcomes are
 * awaited by polling with waitFor, not read right after the tap.
 */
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
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.payment.PaymentHelper;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.UserSessionAdapter;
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

/** The reader's batch button asks the spend server for the chapter batches on offer before the batch dialog opens. */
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
        // Defaults to book 10002 and chapter 10002_4.
        tapBatch("10002", "10002_4");
    }

    private void tapBatch(String bookId, String chapterId) {
        // The book comes from ReaderPurchaseTest's helper with only its id replaced. The chapter
        // gets an id, a name and a discount price of "4".
        Y4BookInfo book = ReaderPurchaseTest.book("星海旅人");
        book.setBookID(bookId);
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setCid(chapterId);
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
        // Polls until the latest dialog is showing and holds view_dialog_order_pay, meaning the
        // order dialog opened after the offer came back.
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

    /** The user's two coupons for 10013 come with its batches. */
    @Test
    public void theBatchDialogOffersTheUsersCouponsForTheBook() throws Exception {
        // Book 10013 at chapter 10013_2; awaitDialog passes once a dialog shows the coupon-count
        // text.
        tapBatch("10013", "10013_2");
        Screens.awaitDialog("2 张豆券可用");
    }

    /** A batch ordered at a price that is no longer the server's (15.0 for 10016's two paid chapters) is refused as a changed price. */
    @Test
    public void aBatchAtAnOldPriceIsRefusedWithTheNewPrice() throws Exception {
        spend.setBalance("8000001", 100);
        // The real offer for 10016 is fetched first. Setting its first batch's current price to 15
        // makes the client's price differ from the server's.
        WrapChapterBatchBarginInfo offer = new BatchChapterBuyModel().getBatchBargainInfo("10016", "8000001", "10016_1", "", "");
        offer.getData().getBatchInfo().getInfo().get(0).setCurPrice(15f);
        ReadPayListenerImpl pay = new ReadPayListenerImpl();
        pay.onInit(activity, ReaderPurchaseTest.book("月下行舟"));
        // The payment dialog opens straight from the edited offer; the session callback supplies
        // user id 8000001 and a user name of "100".
        PaymentHelper.startBatchDiscountPayment(activity, offer.getData(), true, 0, pay, new CallExternalListenerImpl() {
            @Override
            public void getUserMessage(UserSessionAdapter session) {
                session.setUserId("8000001");
                session.setUserName("100");
            }
        }, BuyFromType.FROM_BATCH_DOWNLOAD);
        // Tapping the pay view sends the order. The server refuses it, a dialog fills
        // price_change_tip with "15.0" and "10", and the balance of 100 stays unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_order_pay).performClick();
        Screens.awaitDialog(activity.getString(R.string.price_change_tip, "15.0", "10"));
        assertEquals(100, spend.getBalance("8000001"));
    }

    @Test
    public void withoutTheServerTheBatchDialogStaysShutAndARetryToastShows() throws Exception {
        // Stopping the server before the tap makes the offer request fail, so the test waits for
        // the retry toast text.
        server.stop();
        tapBatch();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return "网络不给力，请重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes if there is no dialog, if it is closed, or if it is some other dialog without the
        // pay view.
        assertTrue(latest == null || !latest.isShowing() || latest.findViewById(R.id.view_dialog_order_pay) == null);
    }
}
