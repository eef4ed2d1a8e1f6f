package com.norveza.activity;

import static com.norveza.start.Screens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;
import backend.SpendEndpoints;

import com.norveza.account.manager.AccountManager;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.controllerpad.R;
import com.norveza.data.manager.DownloadManager;
import com.norveza.download.core.DownloadCore;
import com.norveza.download.database.DownloadInfo;
import com.norveza.interfaces.web.NorvezaWebJsBaseInterface;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.y4.ReadActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The book cover page, opened the way the program's screens open it. */
@RunWith(RobolectricTestRunner.class)
public class BookCoverTest {

    private BackendServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        main = StartProgram.launchToMainScreen(server);
        // the account is kept by a singleton across tests: each test starts as the guest
        UserInfoManager.clearUserInfo(main);
    }

    @After
    public void tearDown() {
        UserInfoManager.clearUserInfo(main);
        server.stop();
    }

    /** Opens the cover as a screen does, then lets the cover request come back from the back end. */
    private BookCoverActivity openCover(String bookId) throws Exception {
        BookCoverActivity.startBookCover(main, bookId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        BookCoverActivity cover = Robolectric.buildActivity(BookCoverActivity.class, intent).setup().get();
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                return cover.findViewById(R.id.include_loading).getVisibility() != View.VISIBLE;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return cover;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cover shows the book from the back end; its read button opens the reader. */
    @Test
    public void coverShowsTheBookAndReadsIt() throws Exception {
        BookCoverActivity cover = openCover("10001");
        assertEquals("山河故人", text(cover, R.id.bookcover_tv_name));
        assertEquals(View.VISIBLE, cover.findViewById(R.id.bookcover_scrollview).getVisibility());
        // 最新章节: the last chapter and when it came (books.json's anyUpTime, Beijing time)
        assertEquals("第120章", text(cover, R.id.bookcover_tv_chapter_name));
        assertEquals("2025-12-14 16:13", text(cover, R.id.bookcover_tv_chapter_time));

        View read = cover.findViewById(R.id.bookcover_bt_read_free);
        assertEquals(View.VISIBLE, read.getVisibility());
        read.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(cover).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ReadActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A book sold by chapter (paid_books.json) has its cover too, with its author and type (which opens its page). */
    @Test
    public void aBookSoldByChapterHasItsCover() throws Exception {
        BookCoverActivity cover = openCover("10004");
        assertEquals("雪原信使", text(cover, R.id.bookcover_tv_name));
        assertEquals("作者：白桦", text(cover, R.id.bookcover_tv_author));
        assertEquals("类型：悬疑", text(cover, R.id.bookcover_tv_type));
        cover.findViewById(R.id.bookcover_tv_type).performClick();
        Intent page = shadowOf(cover).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(WebCommonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("悬疑", page.getStringExtra(WebCommonActivity.EXTRA_PAGE_TITLE));
    }

    /** The type page hands the logged-in user to its own pages; an outside page that it links to gets nothing. */
    @Test
    public void theTypePageGivesTheUserToItsOwnPagesOnly() throws Exception {
        BookCoverActivity cover = openCover("10004");
        UserInfo user = new UserInfo();
        user.setUserId("8000002");
        user.setMobile("13800000002");
        user.setSession("s-8000002");
        AccountManager.getInstance().saveUserInfo(cover, user, false);
        cover.findViewById(R.id.bookcover_tv_type).performClick();
        Intent intent = shadowOf(cover).getNextStartedActivity();
        WebCommonActivity page = Robolectric.buildActivity(WebCommonActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webcommon_webview);
        NorvezaWebJsBaseInterface js = (NorvezaWebJsBaseInterface) shadowOf(web)
                .getJavascriptInterface(NorvezaWebJsBaseInterface.JS_OBJECT);
        // Robolectric's WebView starts no page: the test reports each page as the web view does.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals("s-8000002", new JSONObject(js.getAppUserInfo("")).getString("session"));

        shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/news", null);
        assertEquals("{}", js.getAppUserInfo(""));
    }

    /** Each cover load stores the book on the user's one row of it, which a purchase in between turns paid. */
    @Test
    public void coverLoadsKeepTheUsersOneRowOfTheBook() throws Exception {
        SpendEndpoints.register(server).setBalance("8000000", 300);
        UserInfo user = new UserInfo();
        user.setUserId("8000000");
        AccountManager.getInstance().saveUserInfo(main, user, false);
        openCover("10001").finish();
        new java.net.URL(server.getUrl() + "/spend/api/buy/chapter?user_id=8000000&bookId=10001&act=full").openStream().close();
        openCover("10001");
        int rows = 0;
        for (BookInfoBean row : BookInfoDao.getInstance().getNorvezaBookInfoList("8000000")) {
            rows += "10001".equals(row.getBookId()) ? 1 : 0;
        }
        assertEquals(1, rows);
        assertEquals(1, BookInfoDao.getInstance().getBookInfo("8000000", "10001", "").getBookPayState());
    }

    private static void waitFor(View view, int visibility) throws Exception {
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                return view.getVisibility() == visibility;
            }
        });
        assertEquals(visibility, view.getVisibility());
    }

    /** A guest is sent to log in; a user's add and remove swap the two favourite buttons. */
    @Test
    public void favouriteAddAndRemoveSwapTheButtons() throws Exception {
        BookCoverActivity cover = openCover("10002");
        View add = cover.findViewById(R.id.bookcover_bt_my_favority_add);
        View remove = cover.findViewById(R.id.bookcover_bt_my_favority_remove);
        add.performClick();
        Intent login = shadowOf(cover).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        UserInfo user = new UserInfo();
        user.setUserId("8000000");
        user.setMobile("13800000000");
        user.setSession("s-8000000");
        AccountManager.getInstance().saveUserInfo(user);
        add.performClick();
        waitFor(remove, View.VISIBLE);
        assertEquals(View.GONE, add.getVisibility());
        remove.performClick();
        waitFor(add, View.VISIBLE);
        assertEquals(View.GONE, remove.getVisibility());
    }

    /** A favourite removal that cannot reach the server, once the cover has loaded, keeps the page and says so. */
    @Test
    public void favouriteRemoveWithoutTheServerKeepsTheCover() throws Exception {
        final BookCoverActivity cover = openCover("10002");
        View add = cover.findViewById(R.id.bookcover_bt_my_favority_add);
        View remove = cover.findViewById(R.id.bookcover_bt_my_favority_remove);
        UserInfo user = new UserInfo();
        user.setUserId("8000000");
        user.setMobile("13800000000");
        user.setSession("s-8000000");
        AccountManager.getInstance().saveUserInfo(user);
        add.performClick();
        waitFor(remove, View.VISIBLE);
        server.stop();
        remove.performClick();
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                return cover.findViewById(R.id.include_error).getVisibility() == View.VISIBLE
                        || cover.getString(R.string.net_error_text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(cover.getString(R.string.net_error_text), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cover.findViewById(R.id.bookcover_scrollview).getVisibility());
        assertEquals(View.GONE, cover.findViewById(R.id.include_loading).getVisibility());
    }

    /** "more chapters" opens the book's catalog from the back end; a chapter there opens the reader. */
    @Test
    public void moreChaptersOpensTheCatalog() throws Exception {
        BookCoverActivity cover = openCover("10002");
        cover.findViewById(R.id.bookcover_tv_chapter_more).performClick();
        Intent intent = shadowOf(cover).getNextStartedActivity();
        assertEquals(BookCatalogActivity.class.getName(), intent.getComponent().getClassName());
        BookCatalogActivity catalog = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get();
        android.widget.ListView list = (android.widget.ListView) catalog.findViewById(R.id.book_catalog_list);
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() != 0;
            }
        });
        assertEquals(48, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        Intent reader = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
    }

    /** The cover's checks: no id opens nothing; a book the server does not know shows its message. */
    @Test
    public void missingOrUnknownBookIsRefused() throws Exception {
        BookCoverActivity.startBookCover(main, "null");
        assertNull(shadowOf(main).getNextStartedActivity());

        BookCoverActivity cover = openCover("99999");
        assertEquals("书籍不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(text(cover, R.id.bookcover_tv_name).isEmpty());
    }

    /** A reader buys the whole book on the cover (without the balance the server's refusal shows), then downloads it. */
    @Test
    public void buyingTheBookTakesTheBalance() throws Exception {
        SpendEndpoints spend = SpendEndpoints.register(server);
        BookCoverActivity cover = openCover("10001");
        View buy = cover.findViewById(R.id.bookcover_bt_read_pay);
        assertEquals(View.VISIBLE, buy.getVisibility());
        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setMobile("13800000001");
        user.setSession("s-8000001");
        AccountManager.getInstance().saveUserInfo(cover, user, false);

        buy.performClick();
        awaitToast(50, "余额不足");
        spend.setBalance("8000001", 300);
        buy.performClick();
        // Bought, the cover reloads with payState "1": no buy button, the other one downloads
        waitFor(buy, View.GONE);
        assertEquals(0, spend.getBalance("8000001"));
        assertNull(DownloadManager.getInstance().getDownloadInfo("8000001", "10001"));
        cover.findViewById(R.id.bookcover_bt_read_free).performClick();
        // first the download over mobile data is confirmed
        assertNull(DownloadManager.getInstance().getDownloadInfo("8000001", "10001"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_tv).performClick();
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                return DownloadManager.getInstance().getDownloadInfo("8000001", "10001") != null;
            }
        });
        assertNotNull(DownloadManager.getInstance().getDownloadInfo("8000001", "10001"));
        // downloaded, the open cover's button reads the book
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                return DownloadManager.getInstance().getDownloadInfo("8000001", "10001").getDownloadStatus() == 5;
            }
        });
        // the bought book's file holds all its 120 chapters, not the 20 free ones of a trial
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo("8000001", "10001");
        File file = DownloadCore.getFile("8000001", "10001", 1, info.getDownloadKey());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("第120章"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cover).clearNextStartedActivities();
        cover.findViewById(R.id.bookcover_bt_read_free).performClick();
        Intent next = shadowOf(cover).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ReadActivity.class.getName(), next.getComponent().getClassName());
    }
}
