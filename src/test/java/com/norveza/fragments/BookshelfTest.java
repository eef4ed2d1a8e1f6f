/*
 * Robolectric tests of the main screen's bookshelf tab and the screens it leads to. The tab's grid
 * of tiles is built from the bookmark store. setUp deletes the current user's bookmarks and starts
 * a new local server, which tearDown stops, so each test saves only the marks it needs before
 * launching to the main screen. position finds a tile by the prefix of its text, and tap clicks a
 * tile and then idles the main looper. Further tests cover notices, download state, the store
 * page's JS interface, the server's shelf and TXT downloads.
 */
package com.norveza.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.account.manager.AccountManager;
import com.norveza.activity.BookDownloadActivity;
import com.norveza.activity.MainActivity;
import com.norveza.activity.WebKitActivity;
import com.norveza.android.app.AppContext;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controllerpad.R;
import com.norveza.common.AppConstants;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.dao.impl.DownloadDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.TxtDownload;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.localimport.LocalImportMangementAcitvity;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.search2.LocalBookSearchSource;
import com.norveza.search2.SearchSource;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.y4.ReadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/** The bookshelf tab of the main screen: the user's books from the bookmark store, as tiles. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

    private BackendServer server;
    /**
     * The current user's id, read in setUp; every mark and download in these tests is stored under
     * it.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        userId = AccountManager.getInstance().getUserInfo().getUserId();
        // The user's stored bookmarks are deleted so that the grid counts below hold only the
        // marks each test saves.
        for (BookMarkInfo mark : BookMarkDao.getInstance().getBookMarks(userId)) {
            BookMarkDao.getInstance().deleteBookMark(mark);
        }
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Saves a mark for the current user with an empty source id and chapter "1" and returns it;
     * the type and path decide how the shelf opens it, as the tests below show.
     */
    private BookMarkInfo saveMark(String bookId, String name, int type, String path) {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setUserId(userId);
        mark.setBookId(bookId);
        mark.setSourceId("");
        mark.setBookName(name);
        mark.setBookType(type);
        mark.setFilePath(path);
        mark.setChapterId("1");
        BookMarkDao.getInstance().saveBookMark(mark);
        return mark;
    }

    private static GridView grid(Activity main) {
        return (GridView) main.findViewById(R.id.bookshelf_main_gridview);
    }

    /** The grid position of the book at the index, after the header cells. */
    private static int position(GridView grid, String name) {
        // Each cell view is built fresh with a null convert view and cast to TextView; the text is
        // matched by prefix because a downloading tile adds a percentage after the name.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (((TextView) tile).getText().toString().startsWith(name)) {
                return i;
            }
        }
        // Fails the test when no tile matches, rather than returning a position.
        throw new AssertionError("no tile " + name);
    }

    private static void tap(GridView grid, int position) {
        // The freshly built view is passed as the clicked view, and the position also serves as
        // the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Idled after every tap so posted work, dialogs and started intents are in place for the
        // assertions.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latestDialogShowing() {
        // The most recent dialog; the test fails unless it exists and is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The user's books show as tiles; tapping an online book opens it in the reader. */
    @Test
    public void shelfShowsTheUsersBooksAndOpensOneInTheReader() throws Exception {
        saveMark("10001", "山河故人", 9, null);
        Activity main = StartProgram.launchToMainScreen(server);
        GridView grid = grid(main);
        // With one header cell the book sits at 1, so tile + 2 = 3 also counts the add tile after
        // it.
        int tile = position(grid, "山河故人");
        // the header cell, the book, then the "+" tile
        assertEquals(tile + 2, grid.getAdapter().getCount());

        // Type 9 with no file path opens in the reader.
        tap(grid, tile);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ReadActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Other book types: a web book (type 10) opens the H5 read page; a web TXT (type 7) without a path opens nothing. */
    @Test
    public void webBooksOpenTheReadPageAndAPathlessOneNothing() throws Exception {
        saveMark("10003", "网页书", 10, null);
        saveMark("w7", "无路径", 7, "");
        Activity main = StartProgram.launchToMainScreen(server);
        GridView grid = grid(main);
        // The pathless book is tapped first and must start nothing, so the next intent read below
        // belongs to the web book's tap.
        tap(grid, position(grid, "无路径"));
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(grid, position(grid, "网页书"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebKitActivity.class.getName(), next.getComponent().getClassName());
        // The read page URL is checked by its path ending and its bookId query only.
        String url = next.getStringExtra(WebKitActivity.EXTRA_TARGET_URL);
        assertTrue(android.net.Uri.parse(url).getPath().endsWith("/read"));
        assertEquals("10003", android.net.Uri.parse(url).getQueryParameter("bookId"));
    }

    private static String tileText(GridView grid, String name) {
        return ((TextView) grid.getAdapter().getView(position(grid, name), null, grid)).getText().toString();
    }

    /**
     * Polls the data manager until book 10015's download reaches the given status, checks it once
     * more and returns the record; only the 10015 tests use it.
     */
    private static DownloadInfo awaitDownload(String userId, int status) throws InterruptedException {
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                DownloadInfo info = com.norveza.data.manager.DownloadManager.getInstance().getDownloadInfo(userId, "10015");
                return info != null && info.getDownloadStatus() == status;
            }
        });
        DownloadInfo info = com.norveza.data.manager.DownloadManager.getInstance().getDownloadInfo(userId, "10015");
        assertEquals(status, info.getDownloadStatus());
        return info;
    }

    /** A tap on a paused download resumes it (after the data prompt), a tap while it runs pauses it. */
    @Test
    public void tileTapsResumeAndPauseTheDownload() throws Exception {
        saveMark("10015", "夜航西飞", 9, null);
        // the book's whole-file download, left paused
        DownloadInfo paused = new DownloadInfo();
        paused.setUserId(userId);
        paused.setBookId("10015");
        // Type 1 with a key built from the book id and "free" is the whole-file download; status 2
        // is the paused state that the first tap resumes.
        paused.setDownloadType(1);
        paused.setDownloadKey(DownloadKeyUtils.buildDownloadKey("10015", "free"));
        paused.setDownloadStatus(2);
        DownloadInfoDao.getInstance().save(paused);
        // The file endpoint is held until the release below, which keeps the download running
        // while the tile is checked and tapped.
        server.hold("/andapi/book/file");
        Activity main = StartProgram.launchToMainScreen(server);
        GridView grid = grid(main);

        tap(grid, position(grid, "夜航西飞"));
        // Resuming asks first; confirming the prompt starts the download.
        latestDialogShowing().findViewById(R.id.dialog_confirm_tv).performClick();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                // While it runs, the tile shows the name followed by a percentage.
                return tileText(grid, "夜航西飞").endsWith("%");
            }
        });
        assertTrue(tileText(grid, "夜航西飞").endsWith("%"));

        tap(grid, position(grid, "夜航西飞"));
        // A second tap pauses it, and the tile goes back to the bare name.
        assertEquals("夜航西飞", tileText(grid, "夜航西飞"));
        // Released only after the pause, so the record settles at status 2 with less than 100
        // percent.
        server.release("/andapi/book/file");
        DownloadInfo info = awaitDownload(userId, 2);
        assertTrue(info.getDownloadPercent() < 100f);

        // A third tap resumes from the pause, this time through to status 5.
        tap(grid, position(grid, "夜航西飞"));
        latestDialogShowing().findViewById(R.id.dialog_confirm_tv).performClick();
        awaitDownload(userId, 5);
        // The finished file is read as UTF-8 from the place DownloadCore gives a type-1 download
        // with this key, and must contain the 第60章 text.
        String text = new String(java.nio.file.Files.readAllBytes(com.norveza.download.core.DownloadCore.getFile(
                userId, "10015", 1, info.getDownloadKey()).toPath()), "UTF-8");
        assertTrue(text.contains("第60章"));
    }

    /** A long press asks to delete; confirming with "also delete the file" removes mark and file. */
    @Test
    public void longPressDeletesTheBookAndItsFile() throws Exception {
        // A real file on external storage, so its removal can be checked on disk.
        File file = new File(Environment.getExternalStorageDirectory(), "shelf-del.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("text".getBytes("UTF-8"));
        out.close();
        // as the local import stores it: the path is the book's id
        saveMark(file.getPath(), "shelf-del", 4, file.getPath());
        Activity main = StartProgram.launchToMainScreen(server);
        GridView grid = grid(main);
        int tile = position(grid, "shelf-del");
        // The long-click listener is called directly with a null view, using the tile's position
        // for both position and id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, tile, tile);
        idle();
        Dialog sheet = latestDialogShowing();
        assertEquals("shelf-del", ((TextView) sheet.findViewById(R.id.del_dialog_title)).getText().toString());

        sheet.findViewById(R.id.view_dialog_bottom_bookshelf_del_confirm_tv).performClick();
        idle();
        // The file and the mark are waited for together, since both may go after the click has
        // returned.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return !file.exists() && BookMarkDao.getInstance().getBookMarks(userId).isEmpty();
            }
        });
        assertFalse(sheet.isShowing());
        assertTrue(BookMarkDao.getInstance().getBookMarks(userId).isEmpty());
        assertFalse(file.exists());
        // With no books left, the grid holds only the header cell and the add tile.
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** Manage enters edit mode; taps select instead of opening; delete waits for a choice; cancel leaves. */
    @Test
    public void editModeSelectsBooksAndCancelLeavesIt() throws Exception {
        saveMark("10001", "山河故人", 9, null);
        saveMark("10002", "星海旅人", 9, null);
        Activity main = StartProgram.launchToMainScreen(server);
        // The manage button is in the main screen's action bar, so its id comes from the other R
        // class.
        main.findViewById(com.norveza.controller.main.R.id.actionbar_manager_main).performClick();
        idle();
        View bottom = main.findViewById(R.id.bookshelf_bottom_lin);
        TextView delete = (TextView) main.findViewById(R.id.shelf_del_sel_tv);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Nothing is selected yet, so delete starts out disabled.
        assertFalse(delete.isEnabled());

        GridView grid = grid(main);
        tap(grid, position(grid, "星海旅人"));
        // In edit mode a tap selects the book instead of opening the reader.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(delete.isEnabled());
        // One selection makes the delete label read "1)"; tapping the same tile again unselects it
        // and disables delete.
        assertEquals("1)", delete.getText().toString());
        tap(grid, position(grid, "星海旅人"));
        assertFalse(delete.isEnabled());
        // The "+" tile offers nothing while editing
        Dialog before = ShadowDialog.getLatestDialog();
        // The last cell is the add tile; in edit mode it shows nothing, so the latest dialog is
        // still the same object as before.
        tap(grid, grid.getAdapter().getCount() - 1);
        assertSame(before, ShadowDialog.getLatestDialog());

        main.findViewById(R.id.shelf_cancel_tv).performClick();
        idle();
        assertEquals(View.GONE, bottom.getVisibility());
    }

    /** The "+" tile opens the add-book sheet; its local import item opens the import screen. */
    @Test
    public void addTileOpensTheSheetAndLocalImport() throws Exception {
        Activity main = StartProgram.launchToMainScreen(server);
        GridView grid = grid(main);
        // The add tile is always the grid's last cell.
        tap(grid, grid.getAdapter().getCount() - 1);
        Dialog sheet = latestDialogShowing();

        sheet.findViewById(R.id.item_bookshelf_localLoad_tv1).performClick();
        // Idles for exactly BookshelfFragment.DELAY_MS so the delayed work posted by the import
        // item has run before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(BookshelfFragment.DELAY_MS));
        assertFalse(sheet.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LocalImportMangementAcitvity.class.getName(), next.getComponent().getClassName());
    }

    /** The reader's "unreadable" result on a shelf book asks to delete it; an unknown book asks nothing. */
    @Test
    public void unreadableResultFromTheReaderOffersToDelete() throws Exception {
        saveMark("10003", "长夜书", 9, null);
        Activity main = StartProgram.launchToMainScreen(server);
        GridView grid = grid(main);
        tap(grid, position(grid, "长夜书"));
        Intent reader = shadowOf(main).getNextStartedActivity();

        // Kept so that any dialog shown for the unknown book would be noticed.
        Dialog before = ShadowDialog.getLatestDialog();
        Intent unknown = new Intent().putExtra("booktype", 9).putExtra("bookid", "99999");
        // receiveResult delivers the reader's result to main as if the reader had returned; book
        // id 99999 matches no shelf book, so no dialog appears.
        shadowOf(main).receiveResult(reader, Activity.RESULT_OK, unknown);
        idle();
        assertSame(before, ShadowDialog.getLatestDialog());

        Intent result = new Intent().putExtra("booktype", 9).putExtra("bookname", "长夜书")
                .putExtra("bookid", "10003");
        // With the shelf book's id and name, the result opens the delete sheet, titled with the
        // format-error text.
        shadowOf(main).receiveResult(reader, Activity.RESULT_OK, result);
        idle();
        Dialog sheet = latestDialogShowing();
        assertEquals("书籍格式有误", ((TextView) sheet.findViewById(R.id.del_dialog_title)).getText().toString());
    }

    /** The server's shelf notice shows as a banner line once the tab settles; its X hides it. */
    @Test
    public void serverNoticeShowsAsABannerAndTheCloseButtonHidesIt() throws Exception {
        Activity main = StartProgram.launchToMainScreen(server);
        View banner = main.findViewById(R.id.recommend_notice_layout);
        // The notice comes from the server, so the test waits for the banner to become visible.
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("书架新功能上线，欢迎体验",
                ((TextView) main.findViewById(R.id.recommend_notice_textview)).getText().toString());

        main.findViewById(R.id.recommend_notice_closedbut).performClick();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** A notice result of one "id##text" entry is read from that entry. */
    @Test
    public void aNoticeResultOfOneEntryIsRead() throws Exception {
        Activity main = StartProgram.launchToMainScreen(server);
        // The parent fragment is found by its container id; its currentFragment is the
        // BookshelfFragment that handles onResult.
        BookShelfParentFragment parent = (BookShelfParentFragment) ((FragmentActivity) main)
                .getSupportFragmentManager().findFragmentById(R.id.main_page_bookshelf);
        ((BookshelfFragment) parent.currentFragment).onResult(-1, Collections.singletonList("n7##书架公告"));
        idle();
        // Worked split: the single entry "n7##书架公告" is cut at ##, and its id "n7" is stored under
        // "recommendid" in the "recommendId" preferences.
        assertEquals("n7", main.getSharedPreferences("recommendId", Context.MODE_PRIVATE).getString("recommendid", ""));
    }

    /** With no book list, a tap on the header cell offers to add books instead of crashing. */
    @Test
    public void aTapWithNoBookListOffersToAddBooks() throws Exception {
        Activity main = StartProgram.launchToMainScreen(server);
        ((MainActivity) main).bookList = null;
        // With bookList cleared, a tap on position 0 must still end in a showing dialog instead of
        // throwing.
        tap(grid(main), 0);
        latestDialogShowing();
    }

    /** A shelf that its screen has closed hears no more downloads. */
    @Test
    public void aClosedShelfHearsNoMoreDownloads() throws Exception {
        Activity main = StartProgram.launchToMainScreen(server);
        FragmentManager manager = ((FragmentActivity) main).getSupportFragmentManager();
        BookShelfParentFragment parent = (BookShelfParentFragment) manager.findFragmentById(R.id.main_page_bookshelf);
        // commitNow removes the parent fragment at once, before the update below is sent.
        manager.beginTransaction().remove(parent).commitNow();
        // A type-1 update for book 10015 with status 2 and 50 percent, sent after the removal.
        com.norveza.data.manager.DownloadManager.getInstance().updateDownState(userId, "10015", 1, "free", 2, 50f, false);
        idle();
        // The adapter still reports -100 for the book rather than the status 2 just sent, so the
        // removed shelf took no update.
        assertEquals(-100, ((BookshelfFragment) parent.currentFragment).bookAdapter.getDownloadState("10015"));
    }

    /** Books that the store page puts on the shelf (a book, a Migu book) show when the shelf tab shows again. */
    @Test
    public void booksAddedOnTheStorePageShowOnTheShelf() throws Exception {
        Activity main = StartProgram.launchToMainScreen(server);
        ViewGroup tabs = (ViewGroup) main.findViewById(com.norveza.controller.main.R.id.main_tab_bar);
        // Child 1 of the tab bar opens the store tab, whose content holds a WebView.
        tabs.getChildAt(1).performClick();
        idle();
        WebView store = Screens.findShown(main.findViewById(com.norveza.controller.main.R.id.main_tab_content),
                WebView.class);
        // The page's JS interface object is fetched by the name it was registered under and called
        // directly, as the page's script would call it.
        SqWebJsApiBase page = (SqWebJsApiBase) shadowOf(store).getJavascriptInterface("anNorvezaForSqWebJS");
        // Each call must return 1, for the type "norveza" book here and the type "migu" book
        // below.
        assertEquals(1, page.addAppBookMark("{\"type\":\"norveza\",\"bookId\":\"10002\",\"bookName\":\"星海旅人\"}"));
        assertEquals(1, page.addAppBookMark("{\"type\":\"migu\",\"bookId\":\"382001\",\"bookName\":\"咪咕书\"}"));
        // Back on the shelf tab: the header, the two new books and the add tile make the 4 cells
        // counted below.
        tabs.getChildAt(0).performClick();
        idle();
        GridView grid = grid(main);
        assertEquals(4, grid.getAdapter().getCount());
        position(grid, "星海旅人");
        position(grid, "咪咕书");
    }

    /** A signed-in user with an empty shelf here gets the server's shelf at the start. */
    @Test
    public void signedInUsersShelfComesFromTheServer() throws Exception {
        // Signed in with an empty local shelf (setUp cleared it), the launch takes its books from
        // the server.
        Screens.logIn("8000001", "13800000001");
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            final GridView grid = grid(main);
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    // Three cells: the header, the server's one book and the add tile.
                    return grid.getAdapter().getCount() == 3;
                }
            });
            position(grid, "长夜书");
            // The shelf's search finds it by the author its cover names (book_authors.json).
            LocalBookSearchSource local = new LocalBookSearchSource();
            List<SearchSource.SearchItem> found = local.search(new SearchSource.SearchRequest(local, "陈默"));
            // Exactly one hit, and its text is the book's title.
            assertEquals(1, found.size());
            assertEquals("长夜书", found.get(0).text.toString());
        } finally {
            // Cleared in finally so the signed-in user does not carry into later tests.
            UserInfoManager.clearUserInfo(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * A TXT book that a web page hands to the download manager is stored, shows in the
     * downloads screen and opens in the reader. (The web page itself closes behind the signature check.)
     */
    @Test
    public void webTxtDownloadIsListedAndOpens() throws Exception {
        Activity main = StartProgram.launchToMainScreen(server);
        // The download URL points at the local server's book-file endpoint for book 10015.
        String url = server.getUrl() + "/andapi/book/file?bookId=10015";
        TxtDownload book = new TxtDownload();
        book.setUserId(userId);
        book.setDownloadUrl(url);
        book.setBookId("10015");
        book.setBookName("夜航西飞");
        book.setFileName("夜航西飞.txt");
        book.setFilePath(AppConstants.TXT_DOWNLOAD_PATH);
        // This DownloadManager is the TXT one from the logic package, not the data manager used
        // for the tile downloads above.
        com.norveza.logic.download.DownloadManager.getInstance().startDownload(book);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                TxtDownload row = DownloadDao.getInstance().getDownload("10015", url);
                // Status 4 is the end state this store's rows are waited for, unlike status 5 in
                // the other download store.
                return row != null && row.getDownloadStatus() == 4;
            }
        });
        TxtDownload row = DownloadDao.getInstance().getDownload("10015", url);
        assertNotNull(row);
        assertEquals(4, row.getDownloadStatus());

        // start only records an intent on main; the downloads screen is built from that intent.
        BookDownloadActivity.start(main);
        Activity downloads = Robolectric.buildActivity(BookDownloadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView list = (GridView) downloads.findViewById(R.id.book_download_listView);
        // The one TXT download is the only item, and clicking it starts the reader.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent reader = shadowOf(downloads).getNextStartedActivity();
        assertNotNull(reader);
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
    }

    /** Deleting a finished TXT download in the downloads screen deletes its file in the download folder. */
    @Test
    public void deletingAWebTxtDownloadDeletesItsFile() throws Exception {
        TxtDownload book = new TxtDownload();
        book.setDownloadUrl(server.getUrl() + "/andapi/book/file?bookId=10015");
        book.setBookId("10015");
        book.setFileName("夜航西飞.txt");
        book.setFilePath(AppConstants.TXT_DOWNLOAD_PATH);
        book.setDownloadStatus(4);
        // A finished row saved directly, with no download run.
        DownloadDao.getInstance().save(book);
        // The file is made where the row points: the TXT folder, the book id as a subfolder, then
        // the file name.
        File file = new File(AppConstants.TXT_DOWNLOAD_PATH + "10015/夜航西飞.txt");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        Activity downloads = Robolectric.buildActivity(BookDownloadActivity.class).setup().get();
        GridView list = (GridView) downloads.findViewById(R.id.book_download_listView);
        // Long-pressing position 0 opens the delete dialog; the file is checked right after the
        // confirm click, with no wait in between.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        latestDialogShowing().findViewById(R.id.dialog_bookdown_del_confirm_tv).performClick();
        assertFalse(file.exists());
    }
}
