/*
 * Drives ReadPayListenerImpl against a local back-end server that is started fresh for each test,
 * with the spend and payment endpoints registered and user 8000001 set as the caller. Each test
 * logs in and seeds the balance that the spend endpoints keep, then triggers a buy. It polls the
 * Robolectric dialogs or toasts until the expected one shows, clicks through, and checks the
 * balance the server ends with. The book and openWholeBookPayment helpers build the book and
 * chapter the reader would pass. tearDown stops the server so the next test starts from a clean
 * one.
 */
package com.norveza.y4.pay;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.base.common.CommonParams;
import com.norveza.buy.batch.BatchChapterBuyModel;
import com.norveza.controller.main.R;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.start.Screens.Condition;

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
import backend.MonthlyRewardsEndpoints;
import backend.PaymentEndpoints;
import backend.SpendEndpoints;

/**
 * Buying from the reader: the reader's pay listener opens the payment dialog for a paid
 * book; paying takes the balance that the spend-server stand-in holds, and too low a balance
 * opens the recharge modes in the dialog instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPurchaseTest {
    /**
     * Created in setUp and stopped in tearDown, so no state is carried from one test to the next.
     */
    private BackendServer server;
    /**
     * Per-user balances that the tests seed and read back; a successful purchase lowers them.
     */
    private SpendEndpoints spend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Started before any endpoint registers on it.
        server = BackendServer.start(0);
        spend = SpendEndpoints.register(server);
        PaymentEndpoints.register(server);
        // The user here matches the user id that book() sets, so the orders are made for the same
        // account whose balance is checked.
        CommonParams.setUser("8000001", "s-8000001", true);
        // setup() takes the activity through create, start and resume, so dialogs can be shown
        // over it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Book 10002 of user 8000001, as the reader hands it to its pay listener. */
    public static Y4BookInfo book(String name) {
        Y4BookInfo book = new Y4BookInfo();
        book.setBookID("10002");
        book.setBookName(name);
        book.setUserID("8000001");
        return book;
    }

    /** Opens the payment dialog as the reader does for a chapter of a book sold whole. */
    private Dialog openWholeBookPayment(String balance) throws Exception {
        // The default discount price is 120, against an original price of 150.
        return openWholeBookPayment(balance, "120");
    }

    private Dialog openWholeBookPayment(String balance, String price) throws Exception {
        logIn("8000001", "13800138000", balance);
        // The server balance is set to the same number that the login reports, so the client and
        // server agree; "200" gives 200.
        spend.setBalance("8000001", Integer.parseInt(balance));
        Y4BookInfo book = book("山河故人");
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setCid("c3");
        chapter.setName("第三章");
        // These prices are the ones the reader believes are current; the server may charge
        // another, as aChangedPriceIsConfirmedThenBought shows.
        chapter.setPayMode("1");
        chapter.setDiscountPrice(price);
        chapter.setOriginalPrice("150");
        ReadPayListenerImpl pay = new ReadPayListenerImpl();
        pay.onInit(activity, book);
        // The success callback is left empty because the tests judge the outcome by the toast and
        // by the server balance.
        pay.onBuyChapterButtonClick(false, new ReadSettings().getSettingsData(), book, chapter,
                new ReadPayListener.ReadPaySuccessListener() {
                    @Override
                    public void onReadPayChapterSuccess(String cid) {
                    }
                }, null);
        // The dialog appears after asynchronous work. The check for the pay view keeps an earlier
        // or unrelated dialog from being taken for it.
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.view_dialog_order_pay) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void wholeBookIsBoughtFromTheBalance() throws Exception {
        // A balance of 200 covers the price of 120, so the button offers to buy.
        final Dialog dialog = openWholeBookPayment("200");
        TextView pay = (TextView) dialog.findViewById(R.id.view_dialog_order_pay);
        assertEquals(activity.getString(R.string.payment_buy), pay.getText().toString());

        pay.performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return "购买成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The charge is 200 − 120 = 80, and a successful payment closes the dialog.
        assertEquals(80, spend.getBalance("8000001"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tooLowABalanceOpensTheRechargeModesAndBuysNothing() throws Exception {
        // A balance of 50 is below the price of 120, so the same button leads to recharging.
        Dialog dialog = openWholeBookPayment("50");
        TextView pay = (TextView) dialog.findViewById(R.id.view_dialog_order_pay);
        assertEquals(activity.getString(R.string.payment_dialog_buy_button_go_recharge), pay.getText().toString());

        pay.performClick();
        // The latest dialog is read right after the click, but its mode grid is filled later,
        // hence the wait for a non-empty adapter.
        final Dialog recharge = ShadowDialog.getLatestDialog();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                GridView modes = (GridView) recharge.findViewById(R.id.pay_mode_gridview);
                return modes != null && modes.getAdapter() != null && modes.getAdapter().getCount() > 0;
            }
        });
        // The balance is still 50, so nothing was charged.
        assertEquals(50, spend.getBalance("8000001"));
    }

    /** The reader's price is stale: the server names the new one, and confirming buys at it. */
    @Test
    public void aChangedPriceIsConfirmedThenBought() throws Exception {
        // The reader offers the chapter at 100, but the server answers with 120.
        Dialog dialog = openWholeBookPayment("200", "100");
        dialog.findViewById(R.id.view_dialog_order_pay).performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog2_positive) != null;
            }
        });
        Dialog change = ShadowDialog.getLatestDialog();
        // The tip is formatted with the old price first and then the new one.
        assertEquals(activity.getString(R.string.price_change_tip, "100", "120"),
                ((TextView) change.findViewById(R.id.alert_dialog2_message)).getText().toString());
        // Nothing is charged before the new price is confirmed.
        assertEquals(200, spend.getBalance("8000001"));

        change.findViewById(R.id.alert_dialog2_positive).performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return "购买成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The purchase goes through at the server's price: 200 − 120 = 80.
        assertEquals(80, spend.getBalance("8000001"));
    }

    /** "Open monthly" on a book outside the plan asks first; going on shows the plans to pay. */
    @Test
    public void monthlyForABookOutsideThePlanAsksFirst() throws Exception {
        // Registered only here, because only the monthly path calls these endpoints.
        MonthlyRewardsEndpoints.register(server);
        logIn("8000001", null);
        Y4BookInfo book = book("长夜书");
        // This overrides the id 10002 that book() set; the notice is then checked for this book's
        // title.
        book.setBookID("10003");
        ReadPayListenerImpl pay = new ReadPayListenerImpl();
        pay.onInit(activity, book);
        pay.onMonthClick("c3", true);
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.monthlypay_book_go_on) != null;
            }
        });
        final Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(R.id.monthlypay_book_notice)).getText().toString().contains("长夜书"));

        notice.findViewById(R.id.monthlypay_book_go_on).performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requiring a dialog other than the notice makes sure the pay view belongs to the
                // plan payment and not to the notice itself.
                return d != notice && d.isShowing() && d.findViewById(R.id.view_dialog_order_pay) != null;
            }
        });
        assertFalse(notice.isShowing());
    }

    /** The batch button: a chapter the server lists as bought is not offered again. */
    @Test
    public void batchFromABoughtChapterSkipsThePaymentDialog() throws Exception {
        // The chapters are bought first through the batch model directly, so the server already
        // lists them as bought when the reader asks.
        logIn("8000001", "13800138000");
        spend.setBalance("8000001", 100);
        BuyInfo order = new BuyInfo();
        order.setUserId("8000001");
        order.setBookId("10002");
        order.setChapterId("10002_3");
        order.setChapterCount("2");
        // The balance left after this order is the 93 checked at the end; the reader's batch
        // button must not lower it further.
        new BatchChapterBuyModel().buy(RuntimeEnvironment.getApplication(), order);

        Y4BookInfo book = book("星海旅人");
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setCid("10002_4");
        chapter.setName("第4章");
        // The reader still prices this chapter at 4, as if it were unbought.
        chapter.setDiscountPrice("4");
        ReadPayListenerImpl pay = new ReadPayListenerImpl();
        pay.onInit(activity, book);
        pay.onBuyBatchButtonClick(new ReadSettings().getSettingsData(), book, chapter,
                new ReadPayListener.ReadPaySuccessListener() {
                    @Override
                    public void onReadPayChapterSuccess(String cid) {
                    }
                }, null, null);
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                // The answer arrives asynchronously, so the test waits for the "already paid"
                // toast.
                return activity.getString(R.string.chapter_has_paid).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes if no dialog was shown, if it is hidden, or if it is not a payment dialog.
        assertTrue(latest == null || !latest.isShowing() || latest.findViewById(R.id.view_dialog_order_pay) == null);
        assertEquals(93, spend.getBalance("8000001"));
    }
}
