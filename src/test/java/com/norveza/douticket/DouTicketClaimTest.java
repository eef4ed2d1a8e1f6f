/*
 * Runs the dou-ticket notices through the real main screen. Each test loads groups into
 * DouTicketFetchManager, launches to the main screen with StartProgram and signs in, after which
 * the notice shows as a DouTicketDialog. The first test claims from the shelf's notice and follows
 * the recommended book to the reader and to the cover page. The second checks the summary
 * fallback, a claim that fails with a toast, and that an already shown notice is not shown again.
 * setUp and tearDown reset the shared dialog state and the fetch manager so notices from one test
 * do not leak into the next.
 */
package com.norveza.douticket;

import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.activity.MainActivity;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.activity.bookshelf.dialog.DialogStateManager;
import com.norveza.common.AppSettings;
import com.norveza.controller.main.R;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Dou-ticket notices shown as the user reaches the main tabs, the claim and the book after it. */
@RunWith(RobolectricTestRunner.class)
public class DouTicketClaimTest {

    /**
     * Started before each test and stopped after it; launchToMainScreen receives it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Dialog state and the fetch manager are static, so both are cleared before a test runs.
        DialogStateManager.clearShowingDialog();
        DouTicketFetchManager.release();
        server = BackendServer.start(0);
    }

    /** The user signs in once the main screen shows. */
    private static void signIn() {
        logIn("8000001", "13800138000");
    }

    @After
    public void tearDown() {
        DialogStateManager.clearShowingDialog();
        server.stop();
    }

    /** The bookshelf's notice claims batch 501; the server recommends a book: "read" opens the reader, the cover its page. */
    @Test
    public void claimOnTheShelfRecommendsABook() throws Exception {
        // One group of type 1 holding ticket 501 at position 1, priced 300.
        DouTicketFetchManager.getInstance().loadTickets(groups(group(1, "", 0, item(501, 1, 300f))));
        Activity main = StartProgram.launchToMainScreen(server);
        signIn();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof DouTicketDialog);
        // The price 300f is shown as "300", without a decimal part.
        assertEquals("300", ((TextView) notice.findViewById(R.id.notice_dialog_content_bean_price)).getText().toString());

        notice.findViewById(R.id.rl_notice_dialog_btn).performClick();
        // The claim's answer arrives later, so this waits until the latest dialog is no longer the
        // notice.
        Dialog recommend = waitForNewDialog(notice);
        assertFalse(notice.isShowing());
        assertTrue(AppSettings.isDouTicketAdded());
        assertEquals("星海旅人", ((TextView) recommend.findViewById(R.id.douticket_recommend_book_name)).getText().toString());
        recommend.findViewById(R.id.alert_dialog2_positive).performClick();
        // Runs what the positive button posted, so the reader's intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(com.norveza.y4.ReadActivity.class.getName(), read.getComponent().getClassName());
        recommend.findViewById(R.id.douticket_recommend_book_img).performClick();
        Intent cover = shadowOf(main).getNextStartedActivity();
        assertEquals(BookCoverWebActivity.class.getName(), cover.getComponent().getClassName());
        // The cover screen gets the recommended book's id through KEY_BOOK_ID.
        assertEquals("10002", cover.getStringExtra(BookCoverWebActivity.KEY_BOOK_ID));
        // Opening the cover also dismisses the recommendation dialog.
        assertFalse(recommend.isShowing());
    }

    /**
     * A tab without a notice of its own falls back to the personal summary, whose button opens the
     * bookstore; a batch that the server doesn't know fails with a toast; each notice shows once.
     */
    @Test
    public void summaryFallbackFailedClaimAndEachNoticeOnce() throws Exception {
        // A type-1 group with ticket 999 at position 2, and a type-3 group titled "500" with count
        // 2 and no items. Position 2 ties the claim to tab 2, so the first tab falls back to the
        // summary.
        DouTicketFetchManager.getInstance().loadTickets(groups(
                group(1, "", 0, item(999, 2, 50f)), group(3, "500", 2)));
        Activity main = StartProgram.launchToMainScreen(server);
        signIn();
        Dialog summary = ShadowDialog.getLatestDialog();
        assertTrue(summary instanceof DouTicketDialog);
        summary.findViewById(R.id.notice_dialog_btn).performClick();
        // 300 ms of looper time lets the button's delayed step start its intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent store = shadowOf(main).getNextStartedActivity();
        // The started intent names the bookstore tab in EXTRA_TAB_NAME.
        assertEquals("tag_bookstore", store.getStringExtra(MainActivity.EXTRA_TAB_NAME));

        turnToTab(main, 2);
        Dialog claim = ShadowDialog.getLatestDialog();
        // Tab 2 brings up a different dialog, the claim notice for ticket 999.
        assertNotSame(summary, claim);
        claim.findViewById(R.id.rl_notice_dialog_btn).performClick();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return !claim.isShowing();
            }
        });
        assertFalse(claim.isShowing());
        // The server does not know the batch, so the failure toast is shown after the notice
        // closes.
        assertEquals(main.getString(R.string.dou_ticket_fetch_status_failed), ShadowToast.getTextOfLatestToast());

        turnToTab(main, 0);
        turnToTab(main, 2);
        // Returning to tab 2 shows no new dialog, because the latest is still the same claim
        // notice.
        assertSame(claim, ShadowDialog.getLatestDialog());
    }

    /**
     * Polls until ShadowDialog reports a dialog other than old, then returns that dialog.
     */
    private static Dialog waitForNewDialog(Dialog old) throws InterruptedException {
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog() != old;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void turnToTab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        // 300 ms of looper time after the tap lets the tab switch and any notice for that tab
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Copies the varargs into a list for loadTickets.
     */
    private static List<DouTicketFetchManager.BeanGroup> groups(DouTicketFetchManager.BeanGroup... groups) {
        List<DouTicketFetchManager.BeanGroup> list = new ArrayList<>();
        for (DouTicketFetchManager.BeanGroup group : groups) {
            list.add(group);
        }
        return list;
    }

    private static DouTicketFetchManager.BeanGroup group(int type, String title, int count,
            DouTicketFetchManager.BeanItem... items) {
        DouTicketFetchManager.BeanGroup group = new DouTicketFetchManager.BeanGroup();
        group.type = type;
        group.title = title;
        group.count = count;
        // beanInfo is never left null; it stays empty when no items are passed, as in the type-3
        // group.
        group.beanInfo = new ArrayList<>();
        for (DouTicketFetchManager.BeanItem item : items) {
            group.beanInfo.add(item);
        }
        return group;
    }

    private static DouTicketFetchManager.BeanItem item(int ticketId, int position, float price) {
        DouTicketFetchManager.BeanItem item = new DouTicketFetchManager.BeanItem();
        item.ticketId = ticketId;
        item.position = position;
        item.price = price;
        return item;
    }
}
