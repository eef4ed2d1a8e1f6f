/*
 * Robolectric tests of the reader's buy button for online books, run against an in-process
 * backend. The first test opens a book, changes the pay modes in the catalogue stored for the
 * current user and book, and reopens it so that the second session reads the edited values. The
 * second test logs in, walks to an unbought chapter and works the payment dialog twice: first with
 * an empty balance, then with a balance set on the spend endpoints, whose stored balance shows
 * what was charged. Both tests launch and wait exactly as the sibling reader test does.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.norveza.start.Screens.awaitToast;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import backend.AccountEndpoints;
import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.PaymentEndpoints;
import backend.ReaderY4Endpoints;
import backend.SpendEndpoints;
import com.norveza.base.common.CommonParams;
import com.norveza.common.AppCallback;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens;
import com.norveza.start.Screens.Condition;
import com.norveza.android.app.AppContext;
import com.norveza.common.utils.BookUtil;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.reader.model.CataLogItem;
import com.norveza.recharge.RechargeModeActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The classic reader's buy button for an online book: shown by the chapter's pay mode in the
 * stored catalogue; a chapter sold with the whole book sends the reader to the book's cover, one
 * sold by chapter is bought through the payment dialog and then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BookContentBuyStateTest {

    /**
     * BookUtil keeps these settings across tests, so help is marked as shown and turn mode 0 is
     * restored each time.
     */
    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        BookUtil.getInstance().setHelpShown(true);
        BookUtil.getInstance().setTurnPageMode(0);
    }

    private static ActivityController<BookContentActivity> open(CataLogItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookContentActivity.class);
        intent.putExtra("params", item);
        // setup() plus an idle runs create through resume and whatever they post; an online book's
        // text still arrives later.
        ActivityController<BookContentActivity> c = Robolectric.buildActivity(BookContentActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static void awaitLoaded(BookContentActivity a, String title) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Both loaded and matching title are required, so a loaded earlier chapter does
                // not end the wait.
                return a.bookController.isBookLoaded()
                        && title.equals(a.bookController.chapterState.getTitle());
            }
        });
        assertEquals(title, a.bookController.chapterState.getTitle());
    }

    @Test
    public void aChapterSoldWithTheBookShowsTheBuyButtonThatOpensTheCover() throws Exception {
        BackendServer server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        try {
            CataLogItem item = new CataLogItem();
            item.setType(2);
            item.setBookId("10002");
            item.setBookName("星海旅人");
            ActivityController<BookContentActivity> c = open(item);
            BookContentActivity first = c.get();
            awaitLoaded(first, "第1章");
            View buy = first.findViewById(com.norveza.controllerpad.R.id.bookcontent_buy_btn);
            assertTrue(buy.getVisibility() != View.VISIBLE); // free chapters
            // The stored catalogue is keyed by user id; with no user info the empty string is
            // used, and the null checks below map a null id to it too.
            String uid = com.norveza.model.manager.UserInfoManager.getUserInfo(first) == null ? ""
                    : com.norveza.model.manager.UserInfoManager.getUserInfo(first).getUserId();
            // The first session is destroyed before the catalogue is edited, so the next session
            // reads the edited copy.
            c.pause().stop().destroy();

            // the stored catalogue: chapter 1 sold with the book, chapter 2 by chapter but paid
            List<BookCatalogBean> list = BookCatalogDataHelper.getInstance().getAllCatalog(uid == null ? "" : uid, "10002", "");
            list.get(0).setPayMode(1);
            list.get(1).setPayMode(2);
            list.get(1).setPayState(1);
            // Written back under the same user, book and empty third key it was read with.
            BookCatalogDataHelper.getInstance().saveOrUpdateCatalog(uid == null ? "" : uid, "10002", "", list);

            BookContentActivity a = open(item).get();
            awaitLoaded(a, "第1章");
            buy = a.findViewById(com.norveza.controllerpad.R.id.bookcontent_buy_btn);
            assertEquals(View.VISIBLE, buy.getVisibility());
            a.nextChapter();
            awaitLoaded(a, "第2章");
            // Chapter 2 is sold by chapter but already paid, so it shows no button.
            assertTrue(buy.getVisibility() != View.VISIBLE); // paid
            a.previousChapter();
            awaitLoaded(a, "第1章");
            // On chapter 1, sold with the book, the tap starts the cover screen and closes the
            // reader.
            buy.performClick();
            Intent cover = shadowOf(a).getNextStartedActivity();
            assertEquals(BookCoverActivity.class.getName(), cover.getComponent().getClassName());
            assertTrue(a.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** Taps the buy button and waits for the payment dialog's pay button. */
    private static View pay(View buy) throws InterruptedException {
        // The dialog showing before the tap is kept so that only a new dialog that is showing and
        // holds the pay view ends the wait.
        final Dialog before = ShadowDialog.getLatestDialog();
        buy.performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != before && d.isShowing()
                        && d.findViewById(com.norveza.controller.main.R.id.view_dialog_order_pay) != null;
            }
        });
        return ShadowDialog.getLatestDialog().findViewById(com.norveza.controller.main.R.id.view_dialog_order_pay);
    }

    @Test
    public void aChapterSoldByChapterIsBoughtInTheReaderOnlyWithMoneyAndThenShows() throws Exception {
        // The callback and skin manager are set up before the payment dialog is opened below.
        CommonParams.setCallback(new AppCallback());
        SkinManager.init();
        BackendServer server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        PaymentEndpoints.register(server);
        // the account server, which the payment dialog asks for the user's balance
        AccountEndpoints.register(server);
        // The spend endpoints are kept to read and set the user's balance on the server side.
        SpendEndpoints spend = SpendEndpoints.register(server);
        try {
            // Logged in with the third argument at 0, matching the server balance, which starts at
            // zero.
            logIn("8000001", "13800138000", "0");
            CataLogItem item = new CataLogItem();
            item.setType(2);
            item.setBookId("10004");
            item.setBookName("雪原信使");
            final BookContentActivity a = open(item).get();
            awaitLoaded(a, "第1章");
            // Two next-chapter steps lead from chapter 1 to the unbought chapter 3.
            a.nextChapter();
            awaitLoaded(a, "第2章");
            a.nextChapter();
            awaitLoaded(a, "第3章"); // not bought: its title page and the buy button
            final View buy = a.findViewById(com.norveza.controllerpad.R.id.bookcontent_buy_btn);
            assertEquals(View.VISIBLE, buy.getVisibility());

            // no money: the dialog offers a recharge, not the chapter, which stays unbought; a
            // finger's tap on that button opens the recharge modes
            View recharge = pay(buy);
            final Dialog sheet = ShadowDialog.getLatestDialog();
            // The dialog's refresh view has no animation once the balance has arrived, and only
            // then does the button text say recharge.
            waitFor(100, new Condition() { // the balance has come (its refresh spinner stops)
                @Override
                public boolean met() {
                    return sheet.findViewById(com.norveza.controller.main.R.id.payment_common_second_refresh_View)
                            .getAnimation() == null;
                }
            });
            assertEquals(a.getString(com.norveza.controller.main.R.string.payment_dialog_buy_button_go_recharge),
                    ((TextView) recharge).getText().toString());
            recharge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            recharge.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    return Screens.findTextContaining(sheet.getWindow().getDecorView(), "支付宝") != null;
                }
            });
            sheet.dismiss();
            // Nothing was charged and the chapter is still unbought, so the button stays.
            assertEquals(0, spend.getBalance("8000001"));
            assertEquals(View.VISIBLE, buy.getVisibility());

            spend.setBalance("8000001", 20);
            // The server balance and the login's third argument are both set to 20 before paying.
            logIn("8000001", "13800138000", "20");
            pay(buy).performClick();
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    return a.bookController.isBookLoaded() && buy.getVisibility() != View.VISIBLE;
                }
            });
            // Buying chapter 3 took 5 from the balance of 20, and the reader stays on that
            // chapter.
            assertEquals(15, spend.getBalance("8000001"));
            assertEquals("第3章", a.bookController.chapterState.getTitle());
            a.bookController.onSelectionChange(0, 0, 300, 2000, 1, 0, 0); // the page's lines, copied
            ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text holds the chapter's first paragraph, so the bought chapter's text is
            // shown instead of its title page.
            assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("《雪原信使》第3章，第1段。"));
        } finally {
            // Runs on failure as well, so the server is stopped in every case.
            server.stop();
        }
    }
}
