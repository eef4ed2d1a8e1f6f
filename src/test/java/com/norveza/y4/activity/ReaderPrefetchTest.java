/*
 * Opens online books at a chosen chapter the way the shelf does and checks which neighbouring
 * chapters end up stored on the device through the local back end. Two further tests call
 * ChapterSourceHandler's saving and reading of chapter content directly. open builds the bookmark,
 * launches the reader and waits for pages; stored and awaitStored poll ChapterDownloader for one
 * chapter. Each negative check sleeps 300 ms after its positives, so that prefetch work still
 * running has time to store extra chapters before their absence is asserted. The server is started
 * in setUp and stopped in tearDown.
 */
package com.norveza.y4.activity;

import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.download.ChapterDownloader;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.source.ChapterSourceHandler;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * Chapter prefetch: an online book opened at a chapter has the chapters around it stored on the
 * device, without their being opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPrefetchTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // AppContext and SkinManager are initialised directly here before any reader or database
        // helper is used.
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init();
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the book at the chapter the way the shelf does, and waits for its first page. */
    private ReadActivity open(String bookId, String bookName, String chapterId) throws InterruptedException {
        // The test bookmark is taken as a base, and its book, name and chapter are overridden so
        // that any back-end book can be opened at any chapter.
        BookMarkInfo mark = ReadActivityTest.onlineMark(AccountManager.getUserId());
        mark.setBookId(bookId);
        mark.setBookName(bookName);
        mark.setChapterId(chapterId);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        return ReadActivityTest.waitForPages(
                Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get());
    }

    private static boolean stored(String bookId, String chapterId) {
        // The check is keyed by book, chapter and the signed-in user, so it reads the same user
        // the reader was opened for.
        return ChapterDownloader.isChapterDownloaded(bookId, "", chapterId, AccountManager.getUserId());
    }

    private static void awaitStored(final String bookId, final String chapterId) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return stored(bookId, chapterId);
            }
        });
    }

    @Test
    public void theChapterBeforeAndTheNextFewAreStoredWhileTheReaderStaysAtItsChapter() throws Exception {
        ReadActivity reader = open("10003", "长夜书", "10003_2");

        // For an open at 10003_2, the stored window should run from 10003_1 to 10003_5: one
        // chapter before and three after. 10003_3 and 10003_5 are awaited as the near and far
        // edges.
        awaitStored("10003", "10003_1");
        awaitStored("10003", "10003_3");
        awaitStored("10003", "10003_5");
        // Prefetching must not move the reader, which stays on the chapter it opened.
        assertEquals("10003_2", reader.mReaderModel.getCurrentChapter().getCid());
        // Only the chapters around the current one, not the whole book.
        Thread.sleep(300);
        // 10003_6 lies just past the window, and 10003_300 lies far away; neither may be stored.
        assertFalse(stored("10003", "10003_6"));
        assertFalse(stored("10003", "10003_300"));
    }

    @Test
    public void theAuthorWordsOfANeighbouringChapterAreStoredBesideIt() throws Exception {
        // Book 10003: the catalog gives chapter 3 an author-words address.
        open("10003", "长夜书", "10003_2");
        final String userId = AccountManager.getUserId();

        waitFor(new Condition() {
            @Override
            public boolean met() {
                // The prefetch of chapter 3 is detected through isChapterBought before the
                // author-words file beside it is read.
                return ChapterDownloader.isChapterBought(userId, "10003", "10003_3");
            }
        });
        // The author words sit next to the chapter file, at its path with ".author" appended, and
        // are read as UTF-8.
        byte[] words = Files.readAllBytes(Paths.get(ChapterDownloader.getChapterFilePath(userId, "10003", "10003_3") + ".author"));
        assertEquals("第三章写于雪夜。", new String(words, StandardCharsets.UTF_8));
        assertFalse(ChapterDownloader.isChapterBought(userId, "10003", "10003_4"));
    }

    /** The stored catalog's rows count from 1; the reader's catalog row of the open chapter has its index from 0. */
    @Test
    public void theOpenChaptersCatalogRowHasTheReadersChapterIndex() throws Exception {
        final ReadActivity reader = open("10003", "长夜书", "10003_2");
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getCatalogItems() != null;
            }
        });
        assertEquals("10003_2", reader.mReaderModel.getCurrentCatalog().getChapterId());
        // For example, 10003_2 is row 2 of the stored catalog counting from 1, yet the reader's
        // row for it carries index 1.
        assertEquals(1, reader.mReaderModel.getCurrentCatalog().getChapterIndex());
    }

    @Test
    public void paidChaptersNotBoughtAreNotFetched() throws Exception {
        // Book 10004: chapters after the second are paid.
        open("10004", "雪原信使", "10004_2");

        // Chapter 1 being stored proves that prefetch ran for this book, so the later absences
        // come from the paid rule and not from prefetch never starting.
        awaitStored("10004", "10004_1");
        Thread.sleep(300);
        assertFalse(stored("10004", "10004_3"));
        assertFalse(stored("10004", "10004_4"));
    }

    /** A chapter saved for a book that has a stored catalog but no stored book info counts as downloaded. */
    @Test
    public void aChapterSavedForABookWithNoStoredInfoIsCounted() {
        String userId = AccountManager.getUserId();
        BookCatalogBean chapter = new BookCatalogBean();
        chapter.setBookId("10009");
        chapter.setUserId(userId);
        chapter.setChapterId("10009_1");
        // Only a catalog row is saved, and no book info, before the chapter content is written.
        BookCatalogDataHelper.getInstance().saveOrUpdateCatalog(userId, "10009", "", Collections.singletonList(chapter));
        ChapterContentBean content = new ChapterContentBean();
        content.setChapterContent("第一章正文");
        // The handler gets an empty Y4BookInfo and null as its second argument, and only its save
        // path is exercised.
        new ChapterSourceHandler(new Y4BookInfo(), null).saveChapterBytes("", "10009", userId, "10009_1", content);
        // The book info row found afterwards counts one downloaded chapter, so saving chapter
        // bytes creates or updates the count even without prior book info.
        assertEquals(1, BookInfoProvider.getInstance().getBookInfoBean("", "10009", userId).getBookDownCount());
    }

    /** Checking a chapter's content reads the stored text of the catalog's chapter. */
    @Test
    public void checkingAChapterReadsItsStoredText() {
        String userId = AccountManager.getUserId();
        // The content is saved through ChapterDownloader, and the catalog bean passed below
        // carries only the chapter ID, which is enough for checkChapterContent to find the stored
        // text.
        ChapterDownloader.saveChapterContent("", "10009", userId, "10009_1", "第一章正文");
        BookCatalogBean chapter = new BookCatalogBean();
        chapter.setChapterId("10009_1");
        assertEquals("第一章正文", new ChapterSourceHandler(new Y4BookInfo(), null)
                .checkChapterContent(userId, "10009", "", chapter).getChapterContent());
    }
}
