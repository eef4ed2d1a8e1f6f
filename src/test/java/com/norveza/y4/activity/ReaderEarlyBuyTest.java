/*
 * Checks in Robolectric that a paid chapter bought from its pay page before the catalog has loaded
 * still ends up showing its text. The single test sets up the local BackendServer and its
 * endpoints inline and gives user 8000001 a spend balance of 20. It opens book 10004 at 10004_3,
 * taps the centre of the pay button's rectangle from the render state, and clicks the order
 * dialog's pay button. The balance falling from 20 to 15 marks the purchase done while the catalog
 * is still empty. The finally block destroys the reader and stops the server even when an
 * assertion fails.
 */
package com.norveza.y4.activity;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.renderer.ReaderRender;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.PaymentEndpoints;
import backend.ReaderY4Endpoints;
import backend.SpendEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import com.norveza.start.Screens;

/**
 * A paid chapter bought from its pay page before the book's catalog has come (book 10004 of the
 * back-end stand-in, opened at its first paid chapter): once the catalog comes, the bought
 * chapter's text shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderEarlyBuyTest {
    private static final String USER = "8000001";

    @Test
    public void aChapterBoughtBeforeTheCatalogComesShowsItsText() throws Exception {
        Screens.startUp();
        BackendServer server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        PaymentEndpoints.register(server);
        final SpendEndpoints spend = SpendEndpoints.register(server);
        // Stays null until the reader is built, so finally destroys only a reader that exists.
        ActivityController<ReadActivity> controller = null;
        try {
            // The balance given to logIn and the one set on the spend endpoints are both 20.
            logIn(USER, "13800138000", "20");
            spend.setBalance(USER, 20);
            BookMarkInfo mark = ReadActivityTest.onlineMark(USER);
            mark.setBookId("10004");
            mark.setBookName("雪原信使");
            mark.setChapterId("10004_3");
            Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
            ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
            controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
            final ReadActivity reader = controller.setup().get();
            waitFor(new Condition() {
                @Override
                public boolean met() {
                    return reader.mReaderModel.isPageReady();
                }
            });
            // The chapter opens as type "-4", the unbought type whose pay page carries the button
            // tapped below.
            assertEquals("-4", reader.mReaderModel.getCurrentChapter().getChapterType());

            // Bought with the looper's clock held: the reader asks for its catalog only 200 ms after
            // the page (BaseReadActivity.init), so the catalog has not come yet.
            RectF button = reader.mReaderModel.getRenderState().getButtonRect(ReaderRender.KEY_PAY_BUTTON);
            // The touches go to the view the finder returns, at the centre of the pay button's
            // rectangle.
            View page = ReaderAutoBuyTest.ReadViewManagerFinder.find(reader.getWindow().getDecorView());
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, button.centerX(), button.centerY(), 0));
            page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, button.centerX(), button.centerY(), 0));
            // idle runs only the tasks already due, without moving the clock, so the catalog
            // request delayed by 200 ms stays queued.
            shadowOf(Looper.getMainLooper()).idle();
            waitFor(new Condition() {
                @Override
                public boolean met() {
                    Dialog d = ShadowDialog.getLatestDialog();
                    return d != null && d.isShowing() && d.findViewById(R.id.view_dialog_order_pay) != null;
                }
            });
            // Kept so the next wait can tell the order's loading dialog apart from this order
            // dialog.
            final Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.view_dialog_order_pay).performClick();
            waitFor(new Condition() {
                @Override
                public boolean met() {
                    // The order's loading dialog closes once the reader has the result.
                    Dialog loading = ShadowDialog.getLatestDialog();
                    // 20 before and 15 after: the order took 5, and the newest dialog is a
                    // different one that has already closed.
                    return spend.getBalance(USER) == 15 && loading != dialog && !loading.isShowing();
                }
            });
            // Checked right after the purchase: the catalog is still null or empty, so the
            // purchase came before it.
            assertTrue(reader.mReaderModel.getCatalogItems() == null || reader.mReaderModel.getCatalogItems().isEmpty());

            // The clock moves on: the catalog comes, and the bought chapter's text shows.
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    String text = reader.mReaderModel.getCurrentChapter().getChapterContent();
                    return text != null && text.contains("《雪原信使》第3章");
                }
            });
            // A positive page count shows the bought text was laid out into pages, not only
            // stored.
            assertTrue(reader.mReaderModel.getChapterPageCount() > 0);
        } finally {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            server.stop();
        }
    }
}
