/*
 * Drives the reader's text engine with a two-chapter catalog and a proxy data listener. The
 * listener fills any requested chapter with generated text and hands it back through the callback
 * before returning. The engine is given its listener, page rectangle, font, catalog and first
 * chapter in setup, and each test then turns pages or jumps. Assertions read the chapter and page
 * index back from the engine and check the listener's recorded calls, for example
 * onNoMoreNextChapter at the book's edges.
 */
package com.norveza.y4.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norveza.android.app.AppContext;
import com.norveza.skin.manager.SkinManager;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.model.domain.FontData;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The text engine as the reader screen drives it: a chapter's text is laid out into pages of the
 * page size, pages turn, and a chapter's end asks the data listener for the next chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadViewControllerTest {

    /**
     * Every listener method name, in call order, including repeated calls.
     */
    private final List<String> calls = new ArrayList<>();
    private ReadViewController engine;

    /** Answers getChapterInfo with the asked chapter and a text of its own; records the calls. */
    private ReadDataListener dataListener() {
        // The listener is a proxy, so only getChapterInfo does real work; every other method is
        // simply recorded.
        return (ReadDataListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ReadDataListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName());
                        if (method.getName().equals("getChapterInfo")) {
                            // args[1] is the chapter being asked for and args[2] its callback. The
                            // callback runs before invoke returns, so the engine has the text
                            // within the same turn.
                            Y4ChapterInfo chapter = (Y4ChapterInfo) args[1];
                            chapter.setChapterContent(text(chapter.getName()));
                            ((ReadDataListener.ChapterInfoCallback) args[2]).onChapterLoaded(chapter);
                        }
                        Class<?> r = method.getReturnType();
                        // Other methods answer false for boolean, 0 for int, and null otherwise.
                        return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
                    }
                });
    }

    /**
     * The chapter name on its own line, then 300 numbered lines. That is enough text to need
     * several pages.
     */
    private static String text(String name) {
        StringBuilder sb = new StringBuilder(name).append('\n');
        for (int i = 0; i < 300; i++) {
            sb.append("Line ").append(i).append(" of ").append(name).append(".\n");
        }
        return sb.toString();
    }

    /**
     * The chapter index, id and name all come from the same number, so catalog(1) is "Chapter 1"
     * with id "1".
     */
    private static Y4CatalogInfo catalog(int index) {
        Y4CatalogInfo info = new Y4CatalogInfo();
        info.setChapterIndex(index);
        info.setChapterId(String.valueOf(index));
        info.setChapterName("Chapter " + index);
        return info;
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        SkinManager.init();
        engine = new ReadViewController(app);
        engine.setReadDataListener(dataListener());
        // Sets the page size the text is laid out into; the page count depends on it.
        engine.setPageRect(480, 800, 440, 0);
        engine.init(new FontData());
        List<Y4CatalogInfo> items = new ArrayList<>();
        items.add(catalog(0));
        items.add(catalog(1));
        // Only chapters 0 and 1 exist, so chapter 1 is the last and turning past it reaches the
        // book's end.
        engine.setCatalogItems(items);
        Y4BookInfo book = new Y4BookInfo();
        book.setBookID("b1");
        Y4ChapterInfo first = new Y4ChapterInfo();
        first.setChapterIndex(0);
        first.setCid("0");
        first.setName("Chapter 0");
        first.setChapterContent(text("Chapter 0"));
        // Chapter 0 is opened with its text already set, so the listener is first asked for
        // chapter text only when the reader moves on to chapter 1.
        engine.openChapter(book, first);
    }

    @Test
    public void paginatesAndTurnsIntoTheNextChapterAndBack() {
        int pages = engine.getChapterPageCount();
        assertTrue("300 lines fill more than one page, got " + pages, pages > 1);
        assertNotNull(engine.getCurrentPageBitmap());
        assertEquals(0, engine.getPageIndex());

        engine.nextPage();
        assertEquals(1, engine.getPageIndex());
        // After the first turn the index is 1, and pages-1 more turns follow. For example, with 4
        // pages the index goes 2, 3, and the last turn moves into chapter 1 at page 0.
        for (int i = 1; i < pages; i++) {
            engine.nextPage();
        }
        assertTrue(calls.contains("getChapterInfo"));
        assertEquals(1, engine.getChapterIndex());
        assertEquals("Chapter 1", engine.getCurrentChapter().getName());
        assertEquals(0, engine.getPageIndex());

        // Turning back from page 0 of chapter 1 lands on the last page of chapter 0, which is
        // pages-1.
        engine.turnToPrevPage();
        assertEquals(0, engine.getChapterIndex());
        assertEquals(pages - 1, engine.getPageIndex());
    }

    @Test
    public void jumpToPositionOpensThePageOfTheSpot() {
        // The presenter is built with only the engine. It is asked for chapter "1" at position
        // "5000" with a third argument of "0", and must open the page containing that spot.
        new ReaderPresenterImpl(null, null, engine).jumpToPosition("1", "5000", "0");
        assertEquals(1, engine.getChapterIndex());
        assertTrue("the spot is far into the chapter, got page " + engine.getPageIndex(), engine.getPageIndex() > 0);
        // The bookmark is at the start of the opened page, so its position is at or before the
        // requested 5000.
        assertTrue(engine.getBookmark().position <= 5000);
    }

    @Test
    public void endsAtTheBookEdges() {
        // Turning back from the first page of the first chapter reports onNoMorePreChapter and
        // leaves the page unchanged.
        engine.turnToPrevPage();
        assertTrue(calls.contains("onNoMorePreChapter"));
        assertEquals(0, engine.getPageIndex());

        engine.jumpToNextChapter();
        while (!engine.isLastPage()) {
            engine.nextPage();
        }
        // One turn past the last page of the last chapter reports onNoMoreNextChapter and stays in
        // chapter 1.
        engine.nextPage();
        assertTrue(calls.contains("onNoMoreNextChapter"));
        assertEquals(1, engine.getChapterIndex());
    }
}
