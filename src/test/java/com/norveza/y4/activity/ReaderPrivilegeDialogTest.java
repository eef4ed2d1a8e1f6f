/*
 * Checks the member privilege pop-up from two sides. Through a running reader, it must appear
 * after a page is drawn, close itself after 5 s, not return on the next chapter and not appear for
 * the comic. Directly through PayUtils.getPrivilegePromptContent, it must give the expected text,
 * or null, for each member state and book. member signs in one fixed user with the given states.
 * privilegeDialogsShown counts PrivilegeInfoDialog instances among the dialogs Robolectric
 * recorded as shown. The reader tests start and stop their own server in try/finally, since the
 * PayUtils test needs none.
 */
package com.norveza.y4.activity;

import static com.norveza.start.Screens.find;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.UserPrivilegeDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.pay.PayUtils;
import com.norveza.y4.view.PrivilegeInfoDialog;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import com.norveza.start.Screens;

/**
 * The member privilege pop-up of the reader: shown once a page is drawn, once per reader, closing
 * itself after 5 s; and what it says for which member and book.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPrivilegeDialogTest {

    @Before
    public void setUp() {
        Screens.startUp();
    }

    /** Signs in user 8000001 with the given monthly and super-member states. */
    private static void member(String monthlyState, String superState) {
        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setMobile("13800138000");
        user.setMonthlyPaymentState(monthlyState);
        user.setSuperMonthlyPaymentState(superState);
        // Each call saves a fresh UserInfo for the same user ID, so whoIsToldWhatOnWhichBook can
        // switch states within one test.
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
    }

    private static int privilegeDialogsShown() {
        int count = 0;
        // getShownDialogs lists every dialog shown during the test, including ones since closed,
        // so a pop-up that has already closed itself is still counted.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PrivilegeInfoDialog) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aMonthlyMemberOpeningAMonthlyBookIsToldOnceAndTheMessageClosesItself() throws Exception {
        BackendServer server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        try {
            // Monthly state "2" with no super state gives the running monthly membership that the
            // pop-up text below expects.
            member("2", null);
            BookMarkInfo mark = ReadActivityTest.onlineMark("8000001");
            // Book 10002, which the back end holds monthly.
            mark.setBookId("10002");
            mark.setBookName("星海旅人");
            mark.setChapterId("10002_1");
            mark.setMonthlyFlag("1");
            Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
            ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
            final ReadActivity reader = ReadActivityTest.waitForPages(Robolectric.buildActivity(ReadActivity.class,
                    shadowOf(shelf).getNextStartedActivity()).setup().get());

            waitFor(new Condition() {
                @Override
                public boolean met() {
                    // The pop-up is expected to be the latest dialog once the first page has been
                    // drawn.
                    return ShadowDialog.getLatestDialog() instanceof PrivilegeInfoDialog;
                }
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("包月会员特权：本书免费阅读", find(dialog.getWindow().getDecorView(), TextView.class)
                    .getText().toString());
            // Advancing the main looper clock by exactly 5000 ms lets the pop-up's own close timer
            // fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertFalse(dialog.isShowing());

            // The next chapter draws a page again: no second message in this reader.
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    return reader.mReaderModel.getCatalogItems() != null;
                }
            });
            // The menu opens as a dialog; idling shows it, so getLatestDialog returns it and its
            // next-chapter button can be clicked.
            reader.onClick(OnReadViewEventListener.ClickAction.MENU);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.y4_view_menu_bottom_nextchapter).performClick();
            waitFor(100, new Condition() {
                @Override
                public boolean met() {
                    String text = reader.mReaderModel.getCurrentChapter().getChapterContent();
                    return text != null && text.contains("《星海旅人》第2章");
                }
            });
            // The sleep and idle give any pop-up queued after the new chapter's page time to show.
            // The count must then still be 1, the first reader pop-up only.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, privilegeDialogsShown());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aComicGetsNoMessage() throws Exception {
        BackendServer server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        // The comic open also needs the extra reader endpoints, beyond the two the other reader
        // test registers.
        backend.ReaderExtrasEndpoints.register(server);
        try {
            member("2", null);
            BookMarkInfo mark = ReadActivityTest.onlineMark("8000001");
            mark.setBookId("30001");
            mark.setBookName("星河小猫");
            mark.setChapterId("3000101");
            mark.setBookClass("666");
            mark.setMonthlyFlag("1");
            Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
            ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
            ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                    shadowOf(shelf).getNextStartedActivity()).setup().get();
            // A page drawn, as the comic engine reports it.
            reader.onPageLoaded(Constant.DrawType.DRAW_PAGE_TYPE);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, privilegeDialogsShown());
        } finally {
            server.stop();
        }
    }

    @Test
    public void whoIsToldWhatOnWhichBook() {
        Y4BookInfo monthlyBook = new Y4BookInfo();
        monthlyBook.setMonthPay(true);
        Y4BookInfo otherBook = new Y4BookInfo();
        Y4BookInfo superBook = new Y4BookInfo();
        superBook.setDisType("5");

        // State "1" is no membership.
        member("1", "1");
        assertNull(PayUtils.getPrivilegePromptContent("8000001", monthlyBook));
        // A running monthly membership is told of a monthly book only.
        member("2", "1");
        assertEquals("包月会员特权：本书免费阅读",
                PayUtils.getPrivilegePromptContent("8000001", monthlyBook).getDescription());
        assertNull(PayUtils.getPrivilegePromptContent("8000001", otherBook));
        // A user ID other than the signed-in one gets null, even for a monthly book.
        assertNull(PayUtils.getPrivilegePromptContent("8000002", monthlyBook));
        // A running super membership goes before an expired monthly one, for super-member books.
        member("3", "2");
        assertEquals("超级会员特权：本书免费阅读",
                PayUtils.getPrivilegePromptContent("8000001", superBook).getDescription());
        // While the super membership runs, the expired monthly state gives no notice, not even on
        // the monthly book.
        assertNull(PayUtils.getPrivilegePromptContent("8000001", monthlyBook));
        // An expired membership is pointed out on any book, until the prompt is recorded.
        member("3", null);
        assertEquals("包月会员特权已到期", PayUtils.getPrivilegePromptContent("8000001", otherBook).getDescription());
        // Recording the expiry prompt for the user stops it from being returned again.
        UserPrivilegeDao.getInstance().setExpirePromptUnable("8000001");
        assertNull(PayUtils.getPrivilegePromptContent("8000001", otherBook));
    }
}
