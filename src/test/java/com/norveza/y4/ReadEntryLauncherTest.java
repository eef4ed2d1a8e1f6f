/*
 * Checks how the launcher turns a file path, a shelf bookmark or a bare book id into a started
 * screen or a built book object. Results are read from the Intent that Robolectric records as the
 * host's next started activity, usually from its "bookinfo" extra, or from the object that
 * buildY4BookInfo returns. Every test begins from the same signed-out account state written in
 * setUp, so no test depends on a login that an earlier test left in the store.
 */
package com.norveza.y4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.android.app.AppContext;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.y4.audio.AudioActivity;
import com.norveza.y4.model.domain.Y4BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening the reader from the shelf's bookmarks and from file paths: which screen opens, and
 * with which book.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadEntryLauncherTest {

    /**
     * Plain host activity that every launch starts from; its shadow records each started Intent in
     * order.
     */
    private Activity mActivity;

    @Before
    public void setUp() {
        // Binds the app context to the Robolectric application before the account store and
        // launcher are used.
        AppContext.init(RuntimeEnvironment.getApplication());
        // No one is signed in: another test's login stays in the account store. The guest is
        // stored without telling the account listeners (readers left open by other tests).
        UserInfo guest = new UserInfo();
        guest.setUserId(AccountUtils.DEFAULT_USER_ID);
        guest.setLoginState(1);
        AccountDao.getInstance().saveLoginUserInfo(guest);
        // setup() runs the activity through create, start and resume, so it can start other
        // screens.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent nextStarted() {
        // Takes the oldest recorded start off the queue and returns null when nothing was started,
        // which the empty-path test relies on.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void openingATextFileStartsTheReaderAtItsStart() {
        ReadEntryLauncher.openBookByPath(mActivity, "/sdcard/books/Moon Tales.txt", -1);

        Intent intent = nextStarted();
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        Y4BookInfo book = (Y4BookInfo) intent.getSerializableExtra("bookinfo");
        assertEquals(3, book.getBookType());
        // The name is the file name without its ".txt" suffix: "Moon Tales.txt" gives "Moon
        // Tales".
        assertEquals("Moon Tales", book.getBookName());
        assertEquals("/sdcard/books/Moon Tales.txt", book.getFliePath());
        // A freshly opened file starts at byte offset 0 with percent "0.0".
        assertEquals(0, book.getCurChapter().getBookmarkByteOffset());
        assertEquals("0.0", book.getCurChapter().getPercent1());
    }

    @Test
    public void unknownSuffixesAndEmptyPathsOpenNothing() {
        ReadEntryLauncher.openBookByPath(mActivity, "/sdcard/books/notes.pdf", -1);
        ReadEntryLauncher.openBookByPath(mActivity, "", -1);
        // Both calls come before this single check, so a null here shows that neither of them
        // started a screen.
        assertNull(nextStarted());
    }

    @Test
    public void aPaidOnlineBookmarkResumesAtItsChapter() {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(9);
        mark.setBookId("b100");
        mark.setUserId("u1");
        mark.setBookName("River");
        mark.setChapterId("c7");
        mark.setBookReadByte(420);
        mark.setPercent(0.25f);
        mark.setBookClass("667");
        mark.setFormat("2");

        // A null second argument passes no privilege information.
        Y4BookInfo book = ReadEntryLauncher.buildY4BookInfo(mark, null, mActivity);

        assertEquals("b100", book.getBookID());
        assertEquals("u1", book.getUserID());
        assertEquals("c7", book.getCurChapter().getCid());
        assertEquals(420, book.getCurChapter().getBookmarkByteOffset());
        // The float 0.25f comes back as the string "0.25".
        assertEquals("0.25", book.getCurChapter().getPercent1());
        // Format "2" (published epub) wins over the novel class.
        assertEquals(3, book.getBookSubType());
    }

    @Test
    public void anUnreadAudioBookmarkOpensTheAudioScreen() {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(9);
        mark.setBookId("a1");
        mark.setUserId("u1");
        mark.setChapterId("c1");
        mark.setBookClass("777");
        mark.setPercent(-1.0f);

        // The launcher writes back into this same mark object, so the mark is checked after the
        // call.
        ReadEntryLauncher.openBookNoPrivilege(mActivity, mark, -1);

        Intent intent = nextStarted();
        assertEquals(AudioActivity.class.getName(), intent.getComponent().getClassName());
        Y4BookInfo book = (Y4BookInfo) intent.getSerializableExtra("bookinfo");
        // This audio-class mark yields sub type 4, where the epub mark above yields 3.
        assertEquals(4, book.getBookSubType());
        // The never-opened mark (-1) is stored back as 0 on the shelf's bookmark.
        assertEquals(0f, mark.getPercent(), 0f);
    }

    @Test
    public void aBookByIdOpensAudioDirectlyAndOtherClassesAtTheirCover() {
        // The menu's listen button: an audio book that is not on the shelf.
        ReadEntryLauncher.openBookByType(mActivity, "u1", "a9", "c2", "777");
        // Each launch is taken off the queue in turn, so the second check below sees only the
        // second launch.
        Intent audio = nextStarted();
        assertEquals(AudioActivity.class.getName(), audio.getComponent().getClassName());
        Y4BookInfo book = (Y4BookInfo) audio.getSerializableExtra("bookinfo");
        assertEquals("a9", book.getBookID());
        assertEquals("c2", book.getCurChapter().getCid());

        // With class "667" and an empty chapter id, the cover web page opens instead of the
        // reader.
        ReadEntryLauncher.openBookByType(mActivity, "u1", "b9", "", "667");
        assertEquals(BookCoverWebActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLocalBookmarkWithoutAFileAsksForLogin() {
        BookMarkInfo mark = new BookMarkInfo();
        // Only the book type is set: the mark has no file path and no user id.
        mark.setBookType(4);

        ReadEntryLauncher.openBookNoPrivilege(mActivity, mark, -1);

        Intent login = nextStarted();
        // The login screen is compared by its class name string.
        assertEquals("com.norveza.activity.LoginActivity", login.getComponent().getClassName());
        // The launcher asks for the normal login, 200.
        assertEquals(200, login.getIntExtra("loginType", 0));
    }
}
