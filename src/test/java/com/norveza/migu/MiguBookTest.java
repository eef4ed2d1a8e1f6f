/*
 * Exercises the reader's Migu book path against a local BackendServer with Migu endpoints
 * registered. Each test starts the app, the server on a free port and a logged-in user. Reader
 * calls then run through onWorker, one at a time on a single worker thread. The tests cover the
 * catalog and stored details, free chapter text, the purchase offer and buying a chapter once the
 * endpoint accepts payment, and the catalog through walden with the Migu link off. They also cover
 * re-binding after the server forgets a token, the off-shelf toast and the bookmark update check.
 * Config overrides are turned off again in finally blocks so later tests see the default settings.
 */
package com.norveza.migu;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.ChapterRequest;
import com.norveza.core.reader.ReadCoreImpl;
import com.norveza.common.CheckBookMarkUpdate;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.migu.bookmark.MiguBookMarkUpdater;
import com.norveza.model.bean.gson.CheckBookUpdateInfo;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.migu.download.DownloadMiguBookManager;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.start.Screens;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.source.BookSourceHandlerFactory;
import com.norveza.y4.source.ReadBuyHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.MiguEndpoints;

/**
 * Migu books in the reader: catalog, details, chapters and the chapter purchase offer, and the
 * check of Migu bookmarks for chapters after them.
 */
@RunWith(RobolectricTestRunner.class)
public class MiguBookTest {
    /**
     * BID is the book's external id, used in chapter URLs; BOOK is the app's id for the same book,
     * and calls such as getChapterList take both.
     */
    private static final String BID = "382001";
    private static final String BOOK = "q382001";
    private BackendServer server;
    private MiguEndpoints migu;
    /**
     * A single thread runs submitted jobs in order, so a read never overlaps a bind or another
     * read; tearDown stops it with shutdownNow.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        startUp();
        startServer();
        logIn("8000001", "13800138000");
    }

    /** Binds the account, whose token the chapter addresses built from now on carry. */
    private void bind() throws Exception {
        onWorker(new Callable<Void>() {
            @Override
            public Void call() {
                MiguAccountManager.getInstance().bindAccount(false, true, null);
                return null;
            }
        });
    }

    private void startServer() throws Exception {
        // Port 0 takes any free port. The restart in expiredTokenIsBoundAgain calls this again,
        // giving a fresh server and fresh endpoint state in the migu field.
        server = BackendServer.start(0);
        migu = MiguEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
        worker.shutdownNow();
    }

    /** The reader loads Migu books on its work threads, where binding the account runs inline. */
    private <T> T onWorker(Callable<T> job) throws Exception {
        // The 20-second limit makes a hung job fail with TimeoutException instead of blocking the
        // test; an exception thrown by the job arrives wrapped in ExecutionException.
        return worker.submit(job).get(20, TimeUnit.SECONDS);
    }

    private static String chapterUrl(String cid) {
        // Both chapter content and the payment offer are read from this URL for a chapter of BID.
        return DownloadMiguBookManager.buildChapterUrl(BID, cid);
    }

    /**
     * The catalog is fetched and kept with the book's details; a free chapter gives the reader its
     * text before any binding, a paid one the offer to buy it, which the reader's purchase handler
     * pays through the order link.
     */
    @Test
    public void catalogChaptersAndPurchaseOfAMiguBook() throws Exception {
        // The catalog has 4 chapters; the second has pay mode 0 and the third pay mode 2. Fetching
        // it also stores the book's details, checked by name below.
        List<BookCatalogBean> catalog = onWorker(new Callable<List<BookCatalogBean>>() {
            @Override
            public List<BookCatalogBean> call() {
                return DownloadMiguBookManager.getChapterList("8000001", BOOK, BID);
            }
        });
        assertEquals(4, catalog.size());
        assertEquals(0, catalog.get(1).getPayMode());
        assertEquals(2, catalog.get(2).getPayMode());
        assertEquals("星河旅人", BookInfoProvider.getInstance().getBookInfoBean("", BOOK, "8000001").getBookName());

        // The core is given the Migu id before reading; readFirst asks for the first chapter and
        // returns just its text.
        final ReadCoreImpl core = new ReadCoreImpl();
        core.setMiguBookId(BID);
        Callable<String> readFirst = new Callable<String>() {
            @Override
            public String call() {
                return core.getChapterContent(new ChapterRequest(RuntimeEnvironment.getApplication(), "8000001",
                        BOOK, "", "382001001", false)).getChapterContent();
            }
        };
        // The chapter text is passed as the assertion message, so a failure shows what was read.
        String text = onWorker(readFirst);
        assertTrue(text, text.contains("飞船在黎明前离开了港口"));
        // read again, the book keeps its binding
        String token = MiguAccountManager.getInstance().getAccessToken();
        assertTrue(onWorker(readFirst).contains("飞船"));
        // An unchanged token after the second read shows the reader did not bind again.
        assertEquals(token, MiguAccountManager.getInstance().getAccessToken());

        // The offer for the third, paid chapter reports the account balance of 35 and two batch
        // purchase options.
        PaymentInfo offer = onWorker(new Callable<PaymentInfo>() {
            @Override
            public PaymentInfo call() {
                return DownloadMiguBookManager.getPaymentInfo(chapterUrl("382001003"));
            }
        });
        assertEquals("35", offer.getOrderInfo().getBalance());
        assertEquals(2, offer.getChapterBatchBarginInfo().getBatchInfo().getInfo().size());

        // The factory is given a book with type 10 and the Migu id as external id, and returns the
        // handler whose getBuyBookInfo is tried before and after payment.
        Y4BookInfo book = new Y4BookInfo();
        book.setBookID(BOOK);
        book.setBookType(10);
        book.setBookExternalId(BID);
        final ReadBuyHandler handler = BookSourceHandlerFactory.createDisplayHandler(book);
        final BuyInfo buy = new BuyInfo();
        buy.setUserId("8000001");
        buy.setBookId(BOOK);
        buy.setChapterId("382001003");
        Callable<NetResponse<BuyBookInfo>> buyChapter = new Callable<NetResponse<BuyBookInfo>>() {
            @Override
            public NetResponse<BuyBookInfo> call() {
                return handler.getBuyBookInfo(RuntimeEnvironment.getApplication(), buy);
            }
        };
        // Unpaid: the order link is refused and nothing is bought.
        assertNull(onWorker(buyChapter));
        // The endpoint now accepts the order link; the same purchase call then answers with code
        // 200, and the third chapter's text can be read.
        migu.setPaid(true);
        assertEquals(Integer.valueOf(200), onWorker(buyChapter).getCode());
        assertTrue(onWorker(new Callable<String>() {
            @Override
            public String call() {
                return DownloadMiguBookManager.getChapterContent(chapterUrl("382001003"));
            }
        }).contains("导航仪"));
        // the chapter's 12 tickets came from the balance, which the next chapter's offer shows
        assertEquals("23", onWorker(new Callable<PaymentInfo>() {
            @Override
            public PaymentInfo call() {
                return DownloadMiguBookManager.getPaymentInfo(chapterUrl("382001004"));
            }
        }).getOrderInfo().getBalance());
    }

    /** With the Migu link off, catalog and details come through the app's own walden server. */
    @Test
    public void withoutTheMiguLinkCatalogAndDetailsComeThroughWalden() throws Exception {
        // The override must be on for the link flag to apply. The finally block turns the override
        // off, so the flag no longer matters to later tests.
        MiguConfig.setConfigOverride(true);
        MiguConfig.setMiguServerLinkEnabled(false);
        try {
            List<BookCatalogBean> catalog = onWorker(new Callable<List<BookCatalogBean>>() {
                @Override
                public List<BookCatalogBean> call() {
                    // getCatalogFromNetwork is called directly; the fourth entry must carry the
                    // last chapter's id, 382001004.
                    return DownloadMiguBookManager.getCatalogFromNetwork("8000001", BOOK, BID);
                }
            });
            assertEquals(4, catalog.size());
            assertEquals("382001004", catalog.get(3).getChapterId());
            assertEquals("星河旅人", BookInfoProvider.getInstance().getBookInfoBean("", BOOK, "8000001").getBookName());
        } finally {
            MiguConfig.setConfigOverride(false);
        }
    }

    /** A token the Migu server no longer knows gets no text, and the account is bound again. */
    @Test
    public void expiredTokenIsBoundAgain() throws Exception {
        // Binding first makes the first read go out with a token this server issued.
        bind();
        Callable<String> read = new Callable<String>() {
            @Override
            public String call() {
                DownloadMiguBookManager.getChapterList("8000001", BOOK, BID);
                return DownloadMiguBookManager.getChapterContent(chapterUrl("382001001"));
            }
        };
        assertTrue(onWorker(read).contains("飞船"));
        // The restarted server has new endpoint state, so the old token is unknown. The next read
        // returns empty text and binds again, and the read after it gets the chapter.
        server.stop();
        startServer();
        assertEquals("", onWorker(read));
        assertTrue(onWorker(read).contains("飞船"));
    }

    /** A book that Migu took off the shelf gives no text, and the reader is told. */
    @Test
    public void offShelfBookGivesNoText() throws Exception {
        // Book 382002 is the one the server reports as off the shelf; its URL is built here for
        // both the content and the chapter-info calls.
        final String url = DownloadMiguBookManager.buildChapterUrl("382002", "382002001");
        String text = onWorker(new Callable<String>() {
            @Override
            public String call() {
                // The catalog is fetched before the chapter, in the order the reader asks for
                // them.
                DownloadMiguBookManager.getChapterList("8000001", "q382002", "382002");
                return DownloadMiguBookManager.getChapterContent(url);
            }
        });
        assertEquals("", text);
        assertNull(onWorker(new Callable<Object>() {
            @Override
            public Object call() {
                return DownloadMiguBookManager.getChapterInfo(url);
            }
        }));
        // The toast is posted to the main looper; idling it shows the toast, so the latest toast
        // text can be compared with the not_on_shelf string.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(com.norveza.controller.main.R.string.not_on_shelf),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Saves a type-14 bookmark for the test user with the external id and the chapter reached.
     */
    private static void saveMiguBookMark(String bookId, String bid, String cid) {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setUserId("8000001");
        mark.setBookId(bookId);
        mark.setBookType(14);
        mark.setExternalId(bid);
        mark.setChapterId(cid);
        BookMarkDao.getInstance().saveBookMark(mark);
    }

    /** The shelf's update check asks Migu about its Migu bookmarks: one with chapters after it is updated. */
    @Test
    public void bookmarkUpdateCheckFindsMiguBooksWithChaptersLeft() throws Exception {
        // The first mark sits at chapter 2 of a 4-chapter book, so chapters follow it; the second
        // is on the off-shelf book. Only the first is expected back.
        saveMiguBookMark(BOOK, BID, "382001002");
        saveMiguBookMark("q382002", "382002", "382002001");
        final Object[] result = new Object[1];
        CheckBookMarkUpdate.getInstance().checkUpdate(RuntimeEnvironment.getApplication(),
                new CheckBookMarkUpdate.UpdateCallback() {
                    @Override
                    public void onResult(boolean allOk, int status, List<CheckBookUpdateInfo> list) {
                        // A null list is stored as the status text, so the cast below fails the
                        // test instead of it passing on a missing list.
                        result[0] = list == null ? String.valueOf(status) : list;
                    }
                }, true);
        // Polls until the callback has stored either outcome.
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return result[0] != null;
            }
        });
        List<?> updated = (List<?>) result[0];
        assertEquals(1, updated.size());
        assertEquals(BOOK, ((CheckBookUpdateInfo) updated.get(0)).getBookId());
    }

    /** With Migu books switched off the check does not start, and says so with nothing found. */
    @Test
    public void bookmarkCheckIsOffWithMiguBooksOff() {
        MiguConfig.setConfigOverride(true);
        MiguConfig.setMiguBookEnabled(false);
        try {
            // Arrays let the anonymous callback write results; total starts at -1, so a callback
            // that never ran shows up as -1, not 0.
            final int[] total = {-1};
            final boolean[] called = new boolean[1];
            boolean started = MiguBookMarkUpdater.getInstance().startUpdate(new MiguBookMarkUpdater.UpdateCallback() {
                @Override
                public void onUpdateFinished(List<BookMarkInfo> updateList, int totalCount) {
                    called[0] = updateList == null;
                    total[0] = totalCount;
                }
            });
            // Checked synchronously right after startUpdate, so the callback must already have run
            // with a null list and a total of 0.
            assertEquals(false, started);
            assertTrue(called[0]);
            assertEquals(0, total[0]);
        } finally {
            MiguConfig.setConfigOverride(false);
        }
    }
}
