/*
 * Tests book downloads and catalog loading against a local BackendServer with bookshelf endpoints
 * registered, with AppContext set before each test. The download helper starts a download through
 * DownloadBookManager, listens for the book's final state and the result callback, and reports
 * both as one string. Those tests check the file DownloadCore writes, before and after a purchase
 * made through the spend endpoints, and that an unknown book leaves no file or record. The catalog
 * tests cover a load being stored and read back, failure for an unknown book, and the load in mode
 * 8. Two tests hold the catalog request open and check how a dispatched load waits on a background
 * preload of the same book. A last test reads a third-party-source chapter from rows inserted into
 * sm_catalog_info and byte ranges of an offline file.
 */
package com.norveza.model.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.AppContext;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;
import com.norveza.download.core.DownloadCore;
import com.norveza.download.core.DownloadStateListener;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.model.bean.BookCatalogInfo;
import com.norveza.y4.NorvezaReadDataListenerImpl;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;

import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.base.common.CommonParams;
import com.norveza.buy.singlebook.SingleBookBuyListener;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.SpendEndpoints;

/**
 * Downloads and catalogs of the book server (the back-end stand-in): DownloadBookManager fetches
 * the file's URL and DownloadCore writes the file; CatalogManager loads and stores a catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadAndCatalogTest {
    /**
     * Started on a free port per test and stopped after it; other endpoint sets, such as spend,
     * are registered on it by the tests that need them.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Download object for the test user with download type 1 and an empty key; getDownloadInfo and
     * DownloadCore.getFile are queried with the same type 1 and empty key.
     */
    private static GeneralDownloadObject book(String bookId) {
        GeneralDownloadObject object = new GeneralDownloadObject();
        object.setUserId("8000001");
        object.setBookId(bookId);
        object.setBookName("山河故人");
        object.setDownLoadType(1);
        object.setDownloadKey("");
        object.setFormat("2");
        return object;
    }

    /** Downloads the book's file (format "2" whole, "1" trial) as the shelf does; the last state (5 done, -1 failed) and the result. */
    private static String download(String format, final String bookId) throws InterruptedException {
        // Integer.MIN_VALUE marks that no final state has arrived yet.
        final int[] lastState = {Integer.MIN_VALUE};
        DownloadStateListener listener = new DownloadStateListener() {
            @Override
            public void updateDownState(String userId, String bookId2, int downType, String downKey, int state,
                                        float percent, boolean showToast) {
                // Only this book's terminal states are kept: 5 when done, -1 on failure. Progress
                // updates and other books' states are ignored.
                if (bookId.equals(bookId2) && (state == 5 || state == -1)) {
                    lastState[0] = state;
                }
            }
        };
        // The listener is added before the download starts so no state is missed, and removed
        // afterwards so later downloads do not write into this test's array.
        DownloadBookManager.getInstance().addDownloadListener(listener);
        final String[] result = new String[1];
        // the manager holds a non-batch download's callback weakly: keep it until it answers
        final DownloadBookManager.ResultCallback callback = new DownloadBookManager.ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                result[0] = success + ":" + message;
            }
        };
        // The format argument, "1" trial or "2" whole, is passed separately from the object's own
        // format field.
        DownloadBookManager.getInstance().download(format, book(bookId), callback);
        // a finished download also waits for its result, which may come after the last state
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                // A failure ends the wait at once; a success also needs the result. Reading
                // callback in the condition keeps the callback referenced until the wait ends.
                return (lastState[0] == -1 || lastState[0] == 5 && result[0] != null) && callback != null;
            }
        });
        DownloadBookManager.getInstance().removeDownloadListener(listener);
        // For example "5,true:" followed by the success message, or "-1,null" when the download
        // failed before any result arrived.
        return lastState[0] + "," + result[0];
    }

    /**
     * 10004 is sold by chapter after its 2 free ones (paid_books.json): its trial file holds those,
     * its whole file is refused until the user has bought the book.
     */
    @Test
    public void aSoldBooksTrialFileHoldsItsFreeChaptersAndItsWholeFileComesOnceBought() throws Exception {
        // Spend endpoints are registered on the same server, which the purchase below goes
        // through; the user is set both by logging in and in CommonParams.
        SpendEndpoints spend = SpendEndpoints.register(server);
        Screens.logIn("8000001", "13800138000");
        CommonParams.setUser("8000001", "s-8000001", true);
        // The trial and the whole download both write this same path, so the second read shows the
        // whole file replacing the trial.
        File file = DownloadCore.getFile("8000001", "10004", 1, "");
        assertEquals("5,true:下载任务添加成功", download("1", "10004"));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The trial file starts with chapter 1, contains chapter 2 and stops before chapter 3.
        assertTrue(text.startsWith("第1章\n") && text.contains("第2章") && !text.contains("第3章"));
        // Before the purchase, the whole file ends in state -1.
        assertTrue(download("2", "10004").startsWith("-1,"));
        // A balance of 40 exactly covers the price of 40, so the purchase answers with code 200.
        spend.setBalance("8000001", 40);
        BuyInfo order = new BuyInfo();
        order.setUserId("8000001");
        order.setBookId("10004");
        order.setPrice("40");
        assertEquals(Integer.valueOf(200), new SingleBookBuyListener().buy(RuntimeEnvironment.getApplication(), order).getCode());

        assertEquals("5,true:下载任务添加成功", download("2", "10004"));
        text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("第1章\n"));
        assertTrue(text.contains("第10章"));
        // After the whole download, the stored record shows state 5 and 100 percent.
        DownloadInfo info = DownloadBookManager.getInstance().getDownloadInfo("8000001", "10004", 1, "");
        assertEquals(5, info.getDownloadStatus());
        assertEquals(100f, info.getDownloadPercent(), 0.01f);
    }

    @Test
    public void downloadOfAnUnknownBookFailsAndWritesNothing() throws Exception {
        // No state listener is used here; the latch waits up to 10 seconds for the result callback
        // alone.
        final CountDownLatch done = new CountDownLatch(1);
        final String[] result = new String[1];
        DownloadBookManager.getInstance().download("2", book("99999"), new DownloadBookManager.ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                result[0] = success + ":" + message;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("false:网络不给力，请稍后重试", result[0]);
        // A failed download leaves neither a download record nor a file.
        assertNull(DownloadBookManager.getInstance().getDownloadInfo("8000001", "99999", 1, ""));
        assertFalse(DownloadCore.getFile("8000001", "99999", 1, "").exists());
    }

    @Test
    public void catalogIsLoadedStoredAndReadBack() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final BookCatalogInfo[] loaded = new BookCatalogInfo[1];
        // The catalog is loaded and looked up under the current account's user id, whatever
        // account that is, with no login in this test.
        String userId = AccountUtils.getUserId();
        CatalogManager.getInstance().loadCatalog("10001", userId, new CatalogManager.CatalogCallback() {
            @Override
            public void onCatalogLoaded(BookCatalogInfo catalogInfo) {
                loaded[0] = catalogInfo;
                done.countDown();
            }

            @Override
            public void onCatalogFailed() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(loaded[0]);
        assertEquals(120, loaded[0].getCatalogList().size());

        // The stored catalog is read back under an empty key: 120 rows with the first named
        // chapter 1, and the book's max oid set to 120.
        List<BookCatalogBean> stored = BookCatalogDataHelper.getInstance().getAllCatalog(userId, "10001", "");
        assertEquals(120, stored.size());
        assertEquals("第1章", stored.get(0).getChapterName());
        assertEquals(120, BookInfoProvider.getInstance().getBookInfoBean("", "10001", userId).getBookMaxOid());
        // Read from the store now, with no request.
        BookCatalogInfo cached = CatalogManager.getBookCatalog("10001", "", userId, 1, "");
        assertEquals("山河故人", cached.getBookName());
        assertEquals(120, cached.getCatalogList().size());
    }

    @Test
    public void catalogOfAnUnknownBookFails() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] failed = {false};
        CatalogManager.getInstance().loadCatalog("99999", "8000001", new CatalogManager.CatalogCallback() {
            @Override
            public void onCatalogLoaded(BookCatalogInfo catalogInfo) {
                done.countDown();
            }

            @Override
            public void onCatalogFailed() {
                failed[0] = true;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(failed[0]);
        // A failed catalog load also stores no book details.
        assertNull(BookInfoProvider.getInstance().getBookInfoBean("", "99999", "8000001"));
    }

    /** A catalog load that finds a background load of the book under way waits for it, and returns when it ends. */
    @Test
    public void catalogLoadWaitingOnABackgroundLoadReturns() throws Exception {
        final String userId = AccountUtils.getUserId();
        // The held path keeps catalog requests open until released, so the preload stays in
        // progress while the dispatched load starts.
        server.hold("/andapi/andapi/book/catalog");
        CatalogManager.preloadCatalog("10001", "", userId, 1, false);
        Thread load = new Thread(new Runnable() {
            @Override
            public void run() {
                CatalogManager.dispatchCatalogLoad("10001", "", userId, 1, "", null);
            }
        });
        // A daemon thread cannot keep the JVM alive if it stays stuck.
        load.setDaemon(true);
        load.start();
        // Polls every 50 ms, up to 200 times (10 seconds), for the load to block waiting on the
        // preload.
        for (int i = 0; i < 200 && load.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(50);
        }
        assertEquals(Thread.State.WAITING, load.getState());
        // Releasing the request lets the preload finish, which must let the waiting load return
        // within 10 seconds.
        server.release("/andapi/andapi/book/catalog");
        load.join(10000);
        assertFalse(load.isAlive());
    }

    /** A catalog load waiting on a book's background load is not woken by another book's load ending. */
    @Test
    public void catalogLoadWaitsOnThroughAnotherBooksLoad() throws Exception {
        final String userId = AccountUtils.getUserId();
        // A bare socket that accepts but never answers. While the host property points at it, the
        // preload's request connects here and hangs; accept waits up to 10 seconds for it.
        ServerSocket stalled = new ServerSocket(0);
        stalled.setSoTimeout(10000);
        System.setProperty(BackendServer.HOST_PROPERTY, "http://127.0.0.1:" + stalled.getLocalPort());
        CatalogManager.preloadCatalog("10001", "", userId, 1, false);
        Socket request = stalled.accept();
        // The host property is set back, so the loads below reach the real server while the
        // preload stays stuck.
        System.setProperty(BackendServer.HOST_PROPERTY, server.getUrl());
        Thread load = new Thread(new Runnable() {
            @Override
            public void run() {
                CatalogManager.dispatchCatalogLoad("10001", "", userId, 1, "", null);
            }
        });
        load.setDaemon(true);
        load.start();
        for (int i = 0; i < 200 && load.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(50);
        }
        // A load of unknown book 99999 ends, with a failure, while 10001 is still loading; the
        // waiting thread must still be alive a second later.
        CatalogManager.dispatchCatalogLoad("99999", "", userId, 1, "", null);
        load.join(1000);
        assertTrue(load.isAlive());
        // Closing the socket fails the stalled preload. Its end must release the waiting load
        // within 10 seconds.
        request.close();
        stalled.close();
        load.join(10000);
        assertFalse(load.isAlive());
    }

    @Test
    public void modeEightLoadRequestsTheCatalogAndCallsBack() {
        final BookCatalogInfo[] loaded = new BookCatalogInfo[1];
        // Mode 8 loads in the calling thread, so the answer is there when the call returns.
        CatalogManager.dispatchCatalogLoad("10003", "", AccountUtils.getUserId(), 8, "",
                new CatalogManager.CatalogCallback() {
                    @Override
                    public void onCatalogLoaded(BookCatalogInfo catalogInfo) {
                        loaded[0] = catalogInfo;
                    }

                    @Override
                    public void onCatalogFailed() {
                    }
                });
        assertNotNull(loaded[0]);
        // Book 10003's catalog has 300 chapters.
        assertEquals(300, loaded[0].getCatalogList().size());
    }

    /** The reader's chapter of a third-party-source book, as it asks for it. */
    private static Y4ChapterInfo shenMaChapter(String bookName, String cid) throws InterruptedException {
        // Stored rows are matched by this name and author, so a book named differently finds no
        // catalog.
        Y4BookInfo book = new Y4BookInfo();
        book.setBookType(BookTypeUtils.TYPE_SHENMA);
        book.setBookName(bookName);
        book.setBookAuthor("木子");
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setCid(cid);
        final Y4ChapterInfo[] loaded = new Y4ChapterInfo[1];
        NorvezaReadDataListenerImpl reader = new NorvezaReadDataListenerImpl();
        reader.onInit(RuntimeEnvironment.getApplication(), book);
        reader.getChapterInfo(book, chapter, new ReadDataListener.ChapterInfoCallback() {
            @Override
            public void onChapterLoaded(Y4ChapterInfo chapterInfo) {
                loaded[0] = chapterInfo;
            }
        }, false, false);
        // The chapter may be delivered on another thread, so the helper polls until it arrives.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return loaded[0] != null;
            }
        });
        return loaded[0];
    }

    /** A third-party-source chapter is read from the stored catalog and its offline file. */
    @Test
    public void shenMaChapterIsReadFromTheStoredCatalogAndOfflineFile() throws Exception {
        File offline = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sm-offline.txt");
        byte[] text = "第一章正文第二章正文".getBytes(StandardCharsets.UTF_8);
        Files.write(offline.toPath(), text);
        // The text is 10 CJK characters of 3 UTF-8 bytes each, 30 bytes in all, so half is 15.
        // Rows c1 and c2 cover bytes 0 to 15 and 15 to 30: exactly the first and second five
        // characters.
        int half = text.length / 2;
        String[][] rows = {{"c1", "1", "0", String.valueOf(half)}, {"c2", "2", String.valueOf(half),
                String.valueOf(text.length)}};
        for (String[] row : rows) {
            // Each row is inserted with bound arguments and new_chpter fixed at 0, pointing at the
            // offline file's path.
            NorvezaDatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                    "INSERT INTO sm_catalog_info (book_name, author, chapter_id, chapter_name, item_index,"
                            + " index_start, index_end, offline_file_path, new_chpter) VALUES (?,?,?,?,?,?,?,?,0)",
                    new Object[] {"远山", "木子", row[0], "第" + row[1] + "章", row[1], row[2], row[3], offline.getPath()});
        }

        Y4ChapterInfo second = shenMaChapter("远山", "c2");
        // A chapter found in the catalog has type "1"; the test below expects "-2" for a book with
        // no stored catalog.
        assertEquals("1", second.getChapterType());
        assertEquals("第2章", second.getName());
        assertEquals("第二章正文", second.getChapterContent());
        // an unknown chapter falls back to the first one
        assertEquals("第一章正文", shenMaChapter("远山", "c9").getChapterContent());
        // a book with no stored catalog
        assertEquals("-2", shenMaChapter("近水", "c1").getChapterType());
    }
}
