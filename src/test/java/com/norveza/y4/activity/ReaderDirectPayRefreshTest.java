package com.norveza.y4.activity;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norveza.buy.direct.DirectPayModel;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.payment2.PaymentServiceImpl;
import com.norveza.privilege.VipInfoManager;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.renderer.ReaderRender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.PaymentEndpoints;
import backend.ReaderY4Endpoints;
import backend.SpendEndpoints;
import com.norveza.start.Screens;

/**
 * The privilege-book direct (RDO) order and the pay page's refresh: the order is made on the
 * spend stand-in, the book's privilege (from the back end) names its transaction, and the reader's
 * refresh asks the server for its state until it is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderDirectPayRefreshTest {
    private static final String USER = "8000001";
    private BackendServer server;
    private SpendEndpoints spend;
    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        // the account server, which the payment dialog asks for the user's balance
        AccountEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        PaymentEndpoints.register(server);
        spend = SpendEndpoints.register(server);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Opens 10014 at its first paid chapter for the user as the shelf does. */
    private ReadActivity open(String userId) {
        BookMarkInfo mark = ReadActivityTest.onlineMark(userId);
        mark.setBookId("10014");
        mark.setBookName("灯塔守望");
        mark.setChapterId("10014_2");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
        return controller.setup().get();
    }

    /** Taps the pay page's button and waits for the order's payment dialog. */
    private static Dialog order(ReadActivity reader) throws InterruptedException {
        final Dialog before = ShadowDialog.getLatestDialog();
        tapRefresh(reader);
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog != before && dialog.isShowing()
                        && dialog.findViewById(R.id.view_dialog_order_pay) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the button that the pay (or refresh) page draws. */
    private static void tapRefresh(ReadActivity reader) {
        RectF button = reader.mReaderModel.getRenderState().getButtonRect(ReaderRender.KEY_PAY_BUTTON);
        View page = ReaderAutoBuyTest.ReadViewManagerFinder.find(reader.getWindow().getDecorView());
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, button.centerX(), button.centerY(), 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A direct order of privilege book 10014 made as the recharge-and-pay flow makes one (pending on the
     * server); the reader, its privilege refreshed, is at a paid chapter. Its refresh button (the
     * refresh draw type that the pay page hands on): pending, then too soon, then bought.
     */
    @Test
    public void refreshReportsAPendingOrderThenMarksTheBookBoughtOnceTheServerHasIt() throws Exception {
        logIn(USER, "13800138000", "0");
        final boolean[] made = new boolean[1];
        new PaymentServiceImpl(RuntimeEnvironment.getApplication()).buyChapterBatch(USER, "10014", "501", "30", "",
                new DirectPayModel.DirectPayCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Bundle data) {
                        made[0] = true;
                    }

                    @Override
                    public void onError(Bundle msg) {
                    }
                });
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return made[0];
            }
        });
        final ReadActivity reader = open(USER);
        reader.requestPayDiscountInfo(true);
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                PrivilegeInfo info = VipInfoManager.getInstance().getPrivilegeMap().get("10014");
                return reader.mReaderModel.isPageReady() && info != null && info.getTransactionInfo() != null
                        && info.getTransactionInfo().getTransactionStatus() == 200;
            }
        });
        final Y4BookInfo book = reader.mReaderModel.getBookInfo();
        // The privilege answer makes the priced book (spend.json) one that is paid directly.
        assertTrue(BookTypeUtils.isDirectPayBook(book));
        assertEquals("价格：10书豆", reader.mReaderModel.getRenderState().getDouPrice());
        tapRefresh(reader);
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return "订单正在处理中".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        tapRefresh(reader);
        assertEquals(reader.getString(R.string.order_retry_fast), ShadowToast.getTextOfLatestToast());

        spend.setDirectOrdersPaid(true);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        tapRefresh(reader);
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                // The status is set before the order's success reaches the catalog.
                return book.getTransactionstatus() == 8888
                        && reader.mReaderModel.getCurrentCatalog().getPayState() == 1;
            }
        });
        // The book is marked bought, and the paid chapter's text shows.
        assertEquals(1, reader.mReaderModel.getCurrentCatalog().getPayState());
        assertFalse(book.isNeedBuy());
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                String text = reader.mReaderModel.getCurrentChapter().getChapterContent();
                return text != null && text.contains("《灯塔守望》第2章");
            }
        });
    }

    /**
     * The pay page of privilege book 10014, which is paid directly, orders the whole book directly
     * (RDO) at the privilege answer's price (spend.json): without money the order asks for a
     * recharge and the book stays unbought; with money of the test's own giving it is bought, and
     * the chapter's text shows.
     */
    @Test
    public void thePayPageOrdersTheBookDirectlyAndItsChapterOpensOncePaid() throws Exception {
        // another user of the data than the other test's, whose chapters the reader has not kept
        final String user = "8000002";
        spend.setBalance(user, 0);
        logIn(user, "13800138001", "0");
        final ReadActivity reader = open(user);
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.isPageReady() && BookTypeUtils.isDirectPayBook(reader.mReaderModel.getBookInfo());
            }
        });
        Dialog dialog = order(reader);
        assertTrue(Screens.findText(Screens.laidOut(dialog.getWindow().getDecorView()), "合计 10 豆") != null);
        assertEquals(reader.getString(R.string.payment_dialog_buy_button_go_recharge),
                ((TextView) dialog.findViewById(R.id.view_dialog_order_pay)).getText().toString());
        dialog.dismiss();
        assertEquals(0, reader.mReaderModel.getCurrentCatalog().getPayState());

        spend.setBalance(user, 10);
        logIn(user, "13800138001", "10");
        order(reader).findViewById(R.id.view_dialog_order_pay).performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                String text = reader.mReaderModel.getCurrentChapter().getChapterContent();
                return text != null && text.contains("《灯塔守望》第2章");
            }
        });
        assertEquals(8888, reader.mReaderModel.getBookInfo().getTransactionstatus());
        assertEquals(0, spend.getBalance(user));
    }
}
