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
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.renderer.ReaderRender;

import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.payment.event.PaymentEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.PaymentEndpoints;
import backend.ReaderY4Endpoints;
import backend.SpendEndpoints;
import com.norveza.start.Screens;

/**
 * Auto-buy in the reader, on book 10004 of the back-end stand-in (chapters after the second
 * paid, 5 coins each): ticking "buy the next chapters automatically" in the payment dialog while
 * buying a chapter turns it on for the book; a paid chapter entered after that is bought on its
 * own (the one chapter, through the spend stand-in), as long as the balance covers it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderAutoBuyTest {
    private static final String USER = "8000001";
    private BackendServer server;
    private SpendEndpoints spend;
    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        PaymentEndpoints.register(server);
        spend = SpendEndpoints.register(server);
    }

    @After
    public void tearDown() {
        close();
        server.stop();
    }

    private void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Opens book 10004 at the chapter, as the shelf opens its bookmark. */
    private ReadActivity open(String cid) throws Exception {
        return open(USER, cid);
    }

    private ReadActivity open(String user, String cid) throws Exception {
        BookMarkInfo mark = ReadActivityTest.onlineMark(user);
        mark.setBookId("10004");
        mark.setBookName("雪原信使");
        mark.setChapterId(cid);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
        final ReadActivity reader = controller.setup().get();
        // The chapter shows and its catalog has come: the reader keeps tap turning off until then
        // (BaseReadActivity), and a chapter bought before then is not reloaded.
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return (reader.mReaderModel.isPageReady() || reader.mReaderModel.getChapterPageCount() > 0)
                        && reader.mReaderModel.getCatalogItems() != null && !reader.mReaderModel.getCatalogItems().isEmpty();
            }
        });
        return reader;
    }

    private static boolean paid(String cid) {
        return BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(USER, "10004", "", cid).getPayState() == 1;
    }

    /** Taps the pay page's buy button and waits for the payment dialog. */
    private static Dialog tapBuy(ReadActivity reader) throws InterruptedException {
        RectF button = reader.mReaderModel.getRenderState().getButtonRect(ReaderRender.KEY_PAY_BUTTON);
        View page = ReadViewManagerFinder.find(reader.getWindow().getDecorView());
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, button.centerX(), button.centerY(), 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.view_dialog_order_pay) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Buys chapter 3 from its pay page with "buy the next chapters automatically" ticked in the
     * payment dialog, as a user turns auto-buy on; the chapter's text then shows.
     */
    private ReadActivity buyChapter3WithAutoBuyTicked(int balance) throws Exception {
        logIn(USER, "13800138000", String.valueOf(balance));
        spend.setBalance(USER, balance);
        final ReadActivity reader = open("10004_3");
        assertEquals("-4", reader.mReaderModel.getCurrentChapter().getChapterType());
        Dialog dialog = tapBuy(reader);
        CheckBox autoBuy = (CheckBox) ((ViewGroup) dialog.findViewById(R.id.payment_pay_auto_set_view)).getChildAt(0);
        assertEquals(reader.getString(R.string.payment_auto_buy_next), autoBuy.getText().toString());
        assertFalse(autoBuy.isChecked());
        autoBuy.performClick();
        dialog.findViewById(R.id.view_dialog_order_pay).performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                String text = reader.mReaderModel.getCurrentChapter().getChapterContent();
                return text != null && text.contains("第3章");
            }
        });
        assertEquals(balance - 5, spend.getBalance(USER));
        return reader;
    }

    /**
     * One test, as the reader's singletons (book info and catalog caches) outlive a test method:
     * with auto-buy on, the next paid chapter is bought on entry and its text shows; then, with too little money,
     * the one after it is not.
     */
    @Test
    public void withAutoBuyOnAPaidChapterIsBoughtOnEntryWhileTheMoneyLasts() throws Exception {
        final ReadActivity reader = buyChapter3WithAutoBuyTicked(13);

        // Chapter 3 has one page: a tap on the right turns to chapter 4, which is bought on entry.
        View page = ReadViewManagerFinder.find(reader.getWindow().getDecorView());
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, page.getWidth() * 0.9f, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, page.getWidth() * 0.9f, page.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                String text = reader.mReaderModel.getCurrentChapter().getChapterContent();
                return "10004_4".equals(reader.mReaderModel.getCurrentChapter().getCid()) && text != null
                        && text.contains("第4章");
            }
        });
        assertTrue(paid("10004_4"));
        // That one chapter, at its price; not the whole book.
        assertEquals(3, spend.getBalance(USER));
        close();

        // Too little money left: the auto-buy order is refused, and the chapter stays to be paid.
        final AutoBuyResults autoBuys = new AutoBuyResults();
        EventBus.register(autoBuys);
        try {
            ReadActivity next = open("10004_5");
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    return !autoBuys.events.isEmpty();
                }
            });
            // 20001: balance too low.
            assertEquals(20001, (int) autoBuys.events.get(0).getResponse().getCode());
            assertEquals(3, spend.getBalance(USER));
            assertFalse(paid("10004_5"));
            assertEquals("-4", next.mReaderModel.getCurrentChapter().getChapterType());
        } finally {
            EventBus.unregister(autoBuys);
        }
    }

    /**
     * A book opened straight at a paid chapter gives the chapter its price, so a user with no
     * money and no bean tickets (user 8000000) is offered a recharge, not a purchase.
     */
    @Test
    public void aPaidChapterOpenedStraightOffersARechargeWithoutMoney() throws Exception {
        logIn("8000000", "13800138000", "0");
        spend.setBalance("8000000", 0);
        ReadActivity reader = open("8000000", "10004_3");
        TextView pay = (TextView) tapBuy(reader).findViewById(R.id.view_dialog_order_pay);
        assertEquals(reader.getString(R.string.payment_dialog_buy_button_go_recharge), pay.getText().toString());
    }

    /** The auto-buy results that the reader's pay listener posts (type 28). */
    public static class AutoBuyResults {
        final List<PaymentEvent> events = new CopyOnWriteArrayList<PaymentEvent>();

        @Subscribe
        public void onEvent(PaymentEvent event) {
            if (event.getResultType() == 28) {
                events.add(event);
            }
        }
    }

    /** Finds the reader's page view. */
    static class ReadViewManagerFinder {
        static View find(View view) {
            if (view instanceof com.norveza.y4.view.ReadViewManager) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
