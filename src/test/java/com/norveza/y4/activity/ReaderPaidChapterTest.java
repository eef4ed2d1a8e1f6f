/*
 * Runs the reader against a local BackendServer with bookshelf, reader, payment, account and spend
 * endpoints, and checks how paid chapters are shown and bought. A test logs a user in, opens a
 * book at a chapter from a bare activity through ReadEntryLauncher and waits for the reader. It
 * then taps the drawn buy button to get the payment dialog and acts in it. Results are read from
 * the reader model, the spend endpoint's balances and the account's chapter coupon count. The
 * controller field holds the open reader so tearDown can destroy it; tests that reopen a book
 * overwrite it, and the last test clears it itself.
 */
package com.norveza.y4.activity;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.activity.BookCoverActivity;
import com.norveza.buy.singlebook.MatchBeanInfoModel;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.batch.BatchDownloadApi;
import com.norveza.payment.memberprivilege.view.PrivilegeView;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.renderer.ReaderRender;
import com.norveza.y4.view.ReadViewManager;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.BookCoverEndpoints;
import backend.BookshelfEndpoints;
import backend.PaymentEndpoints;
import backend.ReaderY4Endpoints;
import backend.SpendEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import com.norveza.start.Screens;

/**
 * A paid chapter in the reader (book 10004 of the back-end stand-in, chapters after the second
 * paid): turned into, it shows the pay page; its buy button goes through the pay listener to the
 * spend stand-in, and only with money the chapter is bought and its text shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPaidChapterTest {
    private BackendServer server;
    /**
     * Holds the per-user balances that tests set and then read back to see what a purchase took.
     */
    private SpendEndpoints spend;
    /**
     * The reader last opened; null until open runs, and set back to null by the test that destroys
     * its readers itself.
     */
    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        PaymentEndpoints.register(server);
        // the account server, which the payment dialog asks for the user's balance
        AccountEndpoints.register(server);
        // The spend endpoints are kept, unlike the others, because tests read and set balances on
        // them.
        spend = SpendEndpoints.register(server);
    }

    @After
    public void tearDown() {
        // Null when no reader was opened, or when the test has already destroyed its readers and
        // cleared the field.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Opens the book at the chapter as the shelf does; waits for its first page and its catalog. */
    private ReadActivity open(String bookId, String name, String chapterId) throws InterruptedException {
        // onlineMark builds a mark for the logged-in user; book, name and chapter are then
        // replaced, so this must follow logIn.
        BookMarkInfo mark = ReadActivityTest.onlineMark(AccountManager.getUserId());
        mark.setBookId(bookId);
        mark.setBookName(name);
        mark.setChapterId(chapterId);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
        final ReadActivity reader = controller.setup().get();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                // Either a ready page or laid-out chapter pages ends the wait, so both a text
                // chapter and a pay page qualify; the catalog must also be loaded.
                return (reader.mReaderModel.isPageReady() || reader.mReaderModel.getChapterPageCount() > 0)
                        && reader.mReaderModel.getCatalogItems() != null;
            }
        });
        return reader;
    }

    /** Pays in the payment dialog and waits for the chapter's text. */
    private static void payAndAwaitText(Dialog dialog, final ReadActivity reader, final String text) throws InterruptedException {
        dialog.findViewById(R.id.view_dialog_order_pay).performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                // Content may be null until the bought chapter arrives, hence the null check
                // before contains.
                String content = reader.mReaderModel.getCurrentChapter().getChapterContent();
                return content != null && content.contains(text);
            }
        });
    }

    /**
     * Down and up at one point 50 ms apart form a tap; idling runs whatever the tap posted before
     * the caller checks.
     */
    private static void tap(View page, float x, float y) {
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first ReadViewManager in child order, or null if the tree
     * holds none.
     */
    private static ReadViewManager findPageView(View view) {
        if (view instanceof ReadViewManager) {
            return (ReadViewManager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ReadViewManager found = findPageView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the pay page's buy button and waits for the payment dialog. */
    private static Dialog buy(ReadActivity reader, View page) throws InterruptedException {
        RectF button = reader.mReaderModel.getRenderState().getButtonRect(ReaderRender.KEY_PAY_BUTTON);
        // An empty rect means the render state holds no drawn pay button, so tapping its centre
        // would hit nothing.
        assertTrue("the pay page draws its buy button", !button.isEmpty());
        // The dialog showing before the tap is remembered, so a dialog left from an earlier buy in
        // the same test cannot end the wait.
        final Dialog before = ShadowDialog.getLatestDialog();
        tap(page, button.centerX(), button.centerY());
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The order-pay view marks the payment dialog, and isShowing excludes one already
                // dismissed.
                return d != null && d != before && d.isShowing() && d.findViewById(R.id.view_dialog_order_pay) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Native graphics mode draws real pixels into the page bitmap, which the colour check below
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPaidChapterShowsItsPayPageAndIsBoughtOnlyWithEnoughMoney() throws Exception {
        {
            logIn("8000001", "13800138000", "0");
            BookMarkInfo mark = ReadActivityTest.onlineMark(AccountManager.getUserId());
            mark.setBookId("10004");
            mark.setBookName("雪原信使");
            mark.setChapterId("10004_2");
            Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
            ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
            controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
            // This test opens the book inline at the free chapter and waits for text pages, unlike
            // open, which also accepts a pay page.
            final ReadActivity reader = ReadActivityTest.waitForPages(controller.setup().get());
            assertTrue(reader.mReaderModel.getCurrentChapter().getChapterContent().contains("《雪原信使》第2章"));
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    return reader.mReaderModel.getCatalogItems() != null;
                }
            });

            // The free chapter's one page, then the first paid chapter: its pay page, no text.
            View page = findPageView(reader.getWindow().getDecorView());
            tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
            // Both the chapter id and a ready page are required, so the checks below read the
            // finished pay page of 10004_3.
            waitFor(new Condition() {
                @Override
                public boolean met() {
                    return "10004_3".equals(reader.mReaderModel.getCurrentChapter().getCid())
                            && reader.mReaderModel.isPageReady();
                }
            });
            assertEquals("-4", reader.mReaderModel.getCurrentChapter().getChapterType());
            // Zero laid-out pages: the chapter shows only its pay page, no text.
            assertEquals(0, reader.mReaderModel.getChapterPageCount());
            // The page shows the chapter's price over a filled buy button.
            RectF button = reader.mReaderModel.getRenderState().getButtonRect(ReaderRender.KEY_PAY_BUTTON);
            // The pixel two points inside the button's left edge, at its vertical middle, must be
            // the fill colour, which shows the button is filled rather than outlined.
            assertEquals(Color.rgb(0xE0, 0x80, 0x30), reader.mReaderModel.getCurrentPageBitmap()
                    .getPixel((int) button.left + 2, (int) button.centerY()));
            assertEquals("价格：5书豆", reader.mReaderModel.getRenderState().getDouPrice());

            // The privilege answer's wallet (spend.json: 5 member chapters) is the reading
            // account's, and the buy dialog counts them.
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    return AccountManager.getInstance().getUserInfo().getChapterCouponNum() == 5;
                }
            });
            // The dialog is laid out before searching, so the text lookup sees its rendered
            // content.
            Dialog dialog = buy(reader, page);
            View shown = Screens.laidOut(dialog.getWindow().getDecorView());
            assertTrue(Screens.findTextContaining(shown, "会员特权可免费读 5 章") != null);
            // Dismissed so the next buy waits for a new dialog rather than this one.
            dialog.dismiss();

            // No money: a finger's tap on the button turns the dialog to a recharge (its pay
            // modes), and the chapter stays a pay page.
            final Dialog dialog0 = buy(reader, page);
            View recharge = dialog0.findViewById(R.id.view_dialog_order_pay);
            waitFor(100, new Condition() { // the balance has come (its refresh spinner stops)
                @Override
                public boolean met() {
                    // A null animation on the refresh view means its spinner has stopped.
                    return dialog0.findViewById(R.id.payment_common_second_refresh_View).getAnimation() == null;
                }
            });
            assertEquals(reader.getString(R.string.payment_dialog_buy_button_go_recharge), ((TextView) recharge).getText().toString());
            // Coordinates are relative to the recharge view, so this taps its centre with real
            // touch events instead of performClick.
            tap(recharge, recharge.getWidth() / 2f, recharge.getHeight() / 2f);
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    return Screens.findTextContaining(dialog0.getWindow().getDecorView(), "支付宝") != null;
                }
            });
            // dialog0 had to be final for the anonymous condition; the ordinary variable takes it
            // back for the checks and dismiss below.
            dialog = dialog0;
            assertEquals("-4", reader.mReaderModel.getCurrentChapter().getChapterType());
            // Still zero: the recharge path charged nothing and the chapter stayed unbought.
            assertEquals(0, spend.getBalance("8000001"));
            dialog.dismiss();

            // With money of the test's own giving, the chapter is bought and its text shows.
            spend.setBalance("8000001", 20);
            // The new amount is given both to the spend endpoint and to a fresh login before the
            // next buy.
            logIn("8000001", "13800138000", "20");
            dialog = buy(reader, page);
            dialog.findViewById(R.id.view_dialog_order_pay).performClick();
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    String text = reader.mReaderModel.getCurrentChapter().getChapterContent();
                    return text != null && text.contains("《雪原信使》第3章");
                }
            });
            // Worked number: 20 minus the 5 shown on the pay page leaves 15.
            assertEquals(15, spend.getBalance("8000001"));
            assertTrue(!reader.mReaderModel.isPageReady());
        }
    }

    /**
     * The whole book bought through the stand-in alone (as on another device) after the reader
     * stored its catalog: opened again at its pay chapter, the privilege answer marks the
     * chapters bought and that chapter shows its text.
     */
    @Test
    public void aBookBoughtElsewhereReadsAsBoughtWhenOpenedAgain() throws Exception {
        logIn("8000002", "13800138002", "40");
        spend.setBalance("8000002", 40);
        open("10004", "雪原信使", "10004_3");
        // open's return value is not kept here, so the reader is read through the controller.
        assertEquals("-4", controller.get().mReaderModel.getCurrentChapter().getChapterType());
        // Destroyed before the purchase, so the reader reopened below must learn of it from the
        // server.
        controller.pause().stop().destroy();
        // A GET straight to the spend endpoint with act=full buys outside the app; opening and
        // closing the stream sends the request and discards the body.
        new java.net.URL(server.getUrl() + "/spend/api/buy/chapter?user_id=8000002&bookId=10004&act=full").openStream().close();
        // Worked number: the 40 given to this user is fully taken by the whole-book purchase.
        assertEquals(0, spend.getBalance("8000002"));
        final ReadActivity reader = open("10004", "雪原信使", "10004_3");
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                String text = reader.mReaderModel.getCurrentChapter().getChapterContent();
                return text != null && text.contains("《雪原信使》第3章");
            }
        });
    }

    /** A member chapter ticked in the dialog is taken from the member's count, not from the balance. */
    @Test
    public void aTickedMemberChapterIsTakenFromTheMembersCount() throws Exception {
        logIn("8000001", "13800138000", "12");
        spend.setBalance("8000001", 12);
        final ReadActivity reader = open("10004", "雪原信使", "10004_3");
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return AccountManager.getInstance().getUserInfo().getChapterCouponNum() == 5;
            }
        });
        Dialog dialog = buy(reader, findPageView(reader.getWindow().getDecorView()));
        // Ticking the privilege checkbox before paying is what sends the chapter to the coupon
        // count.
        Screens.find(dialog.getWindow().getDecorView(), PrivilegeView.class).findViewById(R.id.privilege_item_checkbox).performClick();
        payAndAwaitText(dialog, reader, "《雪原信使》第3章");
        // The balance of 12 is untouched and the coupon count drops from 5 to 4: the one chapter
        // came from the coupons.
        assertEquals(12, spend.getBalance("8000001"));
        assertEquals(4, AccountManager.getInstance().getUserInfo().getChapterCouponNum());
    }

    /** The user's coupons for 10013 are offered in its chapter's dialog and pay for the chapter. */
    @Test
    public void theUsersCouponsAreOfferedAndPayTheChapter() throws Exception {
        logIn("8000001", "13800138000", "0");
        final ReadActivity reader = open("10013", "夜航船", "10013_2");
        Dialog dialog = buy(reader, findPageView(reader.getWindow().getDecorView()));
        // Two coupons are offered before paying; afterwards the balance stays 0 and the lookup for
        // the next chapter, 10013_3, finds one bean id.
        assertTrue(Screens.findTextContaining(Screens.laidOut(dialog.getWindow().getDecorView()), "可叠加使用 2 张") != null);
        payAndAwaitText(dialog, reader, "《夜航船》第2章");
        assertEquals(0, spend.getBalance("8000001"));
        assertEquals(1, new MatchBeanInfoModel().fetchMatchBeanInfo("8000001", "10013", "10013_3", "chapter")
                .getData().getBeanIds().length);
    }

    /** A book sold whole (10017): its pay page buys the whole book, whose file the buyer may then fetch. */
    @Test
    public void aBookSoldWholeIsBoughtWholeFromItsPayPage() throws Exception {
        logIn("8000001", "13800138000", "8");
        spend.setBalance("8000001", 8);
        ReadActivity reader = open("10017", "北岭雪", "10017_2");
        assertEquals("价格：8书豆", reader.mReaderModel.getRenderState().getDouPrice());
        // Before the purchase the file request fails; after the success toast the same request
        // succeeds.
        assertFalse(BatchDownloadApi.requestBookUrl("10017", "2").isSuccess());
        buy(reader, findPageView(reader.getWindow().getDecorView())).findViewById(R.id.view_dialog_order_pay).performClick();
        Screens.awaitToast("购买成功");
        // Worked number: the 8 given matches the 8 shown on the pay page, leaving 0.
        assertEquals(0, spend.getBalance("8000001"));
        assertTrue(BatchDownloadApi.requestBookUrl("10017", "2").isSuccess());
    }

    /** A book bought whole on its cover (10001: 20 free chapters) after the reader met its pay page reads on when reopened. */
    @Test
    public void aBookBoughtOnItsCoverAfterThePayPageReadsOnWhenReopened() throws Exception {
        // Registered only in this test, the one that opens a book cover.
        BookCoverEndpoints.register(server);
        logIn("8000000", "13800000000", "300");
        spend.setBalance("8000000", 300);
        ReadActivity reader = open("10001", "山河故人", "10001_21");
        // Chapter 21 is the first after the free ones, so the reader meets its pay page before the
        // cover purchase.
        assertEquals("-4", reader.mReaderModel.getCurrentChapter().getChapterType());
        // Destroyed before the cover opens, so only one activity is live during the purchase.
        controller.pause().stop().destroy();

        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        BookCoverActivity.startBookCover(shelf, "10001");
        BookCoverActivity cover = Robolectric.buildActivity(BookCoverActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();
        // The cover's buy button comes from the controllerpad resources, not the main R.
        final View buy = cover.findViewById(com.norveza.controllerpad.R.id.bookcover_bt_read_pay);
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return buy.getVisibility() == View.VISIBLE;
            }
        });
        // The button is clicked once visible; its turning GONE is taken as the purchase having
        // gone through.
        buy.performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return buy.getVisibility() == View.GONE;
            }
        });
        // Worked number: the whole book took the full 300 given.
        assertEquals(0, spend.getBalance("8000000"));

        // Reopens at chapter 21 and at chapter 120; each must show its own text, then its reader
        // is destroyed before the next opens.
        for (String chapter : new String[] {"21", "120"}) {
            final ReadActivity again = open("10001", "山河故人", "10001_" + chapter);
            final String title = "《山河故人》第" + chapter + "章";
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    String text = again.mReaderModel.getCurrentChapter().getChapterContent();
                    return text != null && text.contains(title);
                }
            });
            controller.pause().stop().destroy();
        }
        // Still zero after both reopenings, so reading the bought chapters charged nothing more.
        assertEquals(0, spend.getBalance("8000000"));
        // Cleared so tearDown does not destroy a controller already destroyed in the loop.
        controller = null;
    }
}
