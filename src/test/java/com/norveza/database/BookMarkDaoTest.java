/*
 * Saves bookmarks for two users into the BookMarkDao singleton, with short sleeps so each write
 * gets a later time. It then checks that a second save for the same user and book replaces the
 * first, that lookups are kept apart by user and by book type, and that updating a mark moves it
 * to the head of that user's list.
 */
package com.norveza.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norveza.android.app.AppContext;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The shelf's bookmark store: one row a book of a user, the last one touched first.
 */
@RunWith(RobolectricTestRunner.class)
public class BookMarkDaoTest {

    @Before
    public void setUp() {
        // As BaseApplication does when the program starts.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private static BookMarkInfo mark(String userId, String bookId, String chapterId) {
        BookMarkInfo info = new BookMarkInfo();
        info.setUserId(userId);
        info.setBookId(bookId);
        info.setSourceId("");
        info.setBookType(9);
        info.setChapterId(chapterId);
        return info;
    }

    @Test
    public void savingReplacesTheUsersMarkAndTouchedBooksComeFirst() throws Exception {
        BookMarkDao dao = BookMarkDao.getInstance();
        dao.saveBookMark(mark("u1", "b1", "c1"));
        // The 2 ms gaps keep the save times from tying, so the ordering is deterministic.
        Thread.sleep(2);
        dao.saveBookMark(mark("u1", "b2", "c1"));
        Thread.sleep(2);
        dao.saveBookMark(mark("u2", "b1", "c7"));
        Thread.sleep(2);
        dao.saveBookMark(mark("u1", "b1", "c5"));

        List<BookMarkInfo> marks = dao.getBookMarks("u1");
        // u1 saved b1 twice and b2 once, giving two rows with b1 first as the one touched last.
        assertEquals(2, marks.size());
        assertEquals("b1", marks.get(0).getBookId());
        assertEquals("c5", dao.getBookMark("", "b1", "u1", 9).getChapterId());
        // A null source id finds u2's mark, which was saved with an empty source id.
        assertEquals("c7", dao.getBookMark(null, "b1", "u2", 9).getChapterId());
        // Book type 8 does not match the mark saved with type 9.
        assertNull(dao.getBookMark("", "b1", "u1", 8));

        Thread.sleep(2);
        // Updating b2 after the sleep makes it the most recent, so it moves ahead of b1.
        dao.updateBookMark(marks.get(1));
        assertEquals("b2", dao.getBookMarks("u1").get(0).getBookId());
    }
}
