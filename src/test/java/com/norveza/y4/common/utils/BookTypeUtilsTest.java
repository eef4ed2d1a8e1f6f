/*
 * Checks BookTypeUtils' static rules for book type, payment, title page and size, and
 * PageTurningMode's lookup and flag helpers. Each rule is called on a small book from book() or on
 * a bare type number, then on the same book with one field changed. This shows which field moves
 * each result.
 */
package com.norveza.y4.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader's book type rules and the page-turning mode flags the reader view relies on. */
@RunWith(RobolectricTestRunner.class)
public class BookTypeUtilsTest {

    /**
     * Every book gets a current chapter at index 0, because the title-page rules read the chapter
     * index; changing it to 3 below flips shouldShowTitlePage.
     */
    private static Y4BookInfo book(int type, int subType) {
        Y4BookInfo book = new Y4BookInfo();
        book.setBookType(type);
        book.setBookSubType(subType);
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setChapterIndex(0);
        book.setCurChapter(chapter);
        return book;
    }

    @Test
    public void bookTypes() {
        // isLocalBook has two forms: one takes a book, the other takes a bare type number.
        assertTrue(BookTypeUtils.isLocalBook(book(6, 0)));
        assertTrue(BookTypeUtils.isLocalBookType(3));
        assertFalse(BookTypeUtils.isLocalBook(1));
        assertTrue(BookTypeUtils.isOnlineBook(8));
        assertTrue(BookTypeUtils.isMiguBookType(10));
        assertTrue(BookTypeUtils.isSourceUrlBook(9));
        // Only web-search books without a download URL have download-all turned off.
        Y4BookInfo shenMa = book(9, 1);
        assertTrue(BookTypeUtils.isDownloadAllType(shenMa));
        assertTrue(BookTypeUtils.isDownloadAllDisabled(shenMa));
        // Setting any download URL is enough to turn download-all back on.
        shenMa.setBookDownUrl("http://127.0.0.1/book.zip");
        assertFalse(BookTypeUtils.isDownloadAllDisabled(shenMa));
    }

    @Test
    public void payAndTitlePageRules() {
        Y4BookInfo store = book(1, 1);
        assertTrue(BookTypeUtils.isCoinPayBook(store));
        assertTrue(BookTypeUtils.isTitlePage(store));
        // The privilege flag moves the book from coin pay to direct pay. It does not by itself
        // mark every chapter as bought.
        store.setPrivilege(true);
        assertTrue(BookTypeUtils.isDirectPayBook(store));
        assertFalse(BookTypeUtils.isCoinPayBook(store));
        assertFalse(BookTypeUtils.isAllChaptersBought(store));
        // A transaction status of 8888 is what makes isAllChaptersBought true here.
        store.setTransactionstatus(8888);
        assertTrue(BookTypeUtils.isAllChaptersBought(store));
        // Comics and later chapters open without the title page.
        assertFalse(BookTypeUtils.isTitlePage(book(1, 2)));
        store.getCurChapter().setChapterIndex(3);
        assertFalse(BookTypeUtils.shouldShowTitlePage(store));
    }

    @Test
    public void sizesAndPageTurningModes() {
        // 3 × 512 × 1024 = 1,572,864 bytes, and 1,572,864 / 1,048,576 = 1.5 megabytes.
        assertEquals(1.5f, BookTypeUtils.toMegabytes(3L * 512 * 1024), 0.001f);
        // An index with no matching mode, such as 99, falls back to MODE_SMOOTH.
        assertEquals(PageTurningMode.MODE_SMOOTH, PageTurningMode.getPageTurningMode(99));
        // With the same flag value, simulation mode counts as all-OpenGL and no-effect mode does
        // not.
        assertTrue(PageTurningMode.getFlgAllOpenGLMode(PageTurningMode.MODE_SIMULATION, 0x1110));
        assertFalse(PageTurningMode.getFlgAllOpenGLMode(PageTurningMode.MODE_NO_EFFECT, 0x1110));
        // Moving from scroll to smooth needs a model change; moving from simulation to smooth does
        // not.
        assertTrue(PageTurningMode.adjustPageModeChangedOnModel(PageTurningMode.MODE_SCROLL.ordinal(),
                PageTurningMode.MODE_SMOOTH.ordinal()));
        assertFalse(PageTurningMode.adjustPageModeChangedOnModel(PageTurningMode.MODE_SIMULATION.ordinal(),
                PageTurningMode.MODE_SMOOTH.ordinal()));
    }
}
