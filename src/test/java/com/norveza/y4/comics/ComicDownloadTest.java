/*
 * Runs a comic download end to end against a local backend. The test opens the reader's download
 * dialog, taps its button, then polls the file system and the dialog until the work finishes. On
 * success, each chapter's zip is unpacked into its own folder and removed. Reopening the dialog
 * then shows the book as fully downloaded, and the offline manager lists it with its chapters. A
 * second case uses a book id the server has no data for. The button should then turn to retry, and
 * no book folder should be created.
 */
package com.norveza.y4.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.BaseOfflineManagerActivity;
import com.norveza.controller.main.R;
import com.norveza.download.batch.BookDownloadManagerActivity;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.model.download.DownloadFileManager;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.view.ReadDownloadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A comic downloaded from the reader's download dialog, as the reader's menu opens it, goes
 * through the comic download helpers into the chapter folders, the dialog and the offline manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicDownloadTest {

    private BackendServer server;
    private Activity main;
    private String uid;

    @Before
    public void setUp() throws Exception {
        // A new backend is started for each test and stopped in tearDown, so downloads from one
        // test never reach the next.
        server = BackendServer.start(0);
        // Launches the app to its main screen against this server; the returned activity hosts the
        // dialogs and starts the offline manager.
        main = StartProgram.launchToMainScreen(server);
        // Read after launch; the user id forms part of every chapter folder path checked below.
        uid = AccountUtils.getUserId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the minimal book the dialog needs: id, user, name, and the type 9, sub type 2 pair
     * this test uses for comics.
     */
    private Y4BookInfo comic(String bookId) {
        Y4BookInfo book = new Y4BookInfo();
        book.setBookID(bookId);
        book.setUserID(uid);
        book.setBookName("星河小猫");
        book.setBookType(9);
        book.setBookSubType(2);
        return book;
    }

    /** Opens the dialog as the reader's menu does and taps its download button. */
    private TextView download(Y4BookInfo book) throws InterruptedException {
        List<Y4CatalogInfo> catalog = new ArrayList<Y4CatalogInfo>();
        // The catalog is left empty, so whatever the download needs comes from the book itself and
        // the server.
        ReadDownloadDialog dialog = new ReadDownloadDialog(main, book, catalog, new ReadSettings().getSettingsData());
        dialog.showDialog();
        // Lets the dialog's posted setup run before its button is looked up.
        idle();
        // The dialog is reached through getDialog; its y4_download_text view serves as the
        // download button and also shows its state.
        TextView button = (TextView) dialog.getDialog().findViewById(R.id.y4_download_text);
        button.performClick();
        return button;
    }

    /**
     * Ten rounds that each advance the main looper clock by 50 ms and then sleep 20 ms of real
     * time. That gives 500 ms of looper time and about 200 ms of wall time, so background threads
     * can post results that the looper then runs.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void wholeComicDownloadsIntoChapterFoldersAndOfflineManager() throws Exception {
        Y4BookInfo book = comic("30001");
        download(book);
        // The last page of the third chapter, 3000103, is waited for together with
        // isAllDownloaded. The folder checks below therefore run only once the whole book is in.
        File lastPage = new File(DownloadFileManager.getChapterUnzipDir("30001", uid, "3000103"), "2.png");
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                return lastPage.exists() && ReadDownloadDialog.isAllDownloaded(book);
            }
        });
        // Each chapter's pages, from its bag, in the chapter's folder; the bag itself is gone.
        int[] pages = {2, 3, 2};
        for (int c = 0; c < pages.length; c++) {
            // Chapter ids are built as "300010" plus c+1, giving 3000101, 3000102 and 3000103 for
            // the expected page counts 2, 3 and 2.
            File dir = new File(DownloadFileManager.getChapterUnzipDir("30001", uid, "300010" + (c + 1)));
            // The folder path is the assertion message, so a failure names the chapter whose page
            // count is wrong.
            assertEquals(dir.getPath(), pages[c], dir.list().length);
            // The zip sits beside the folder, under the folder path plus ".zip".
            assertFalse(new File(dir.getPath() + ".zip").exists());
        }
        assertTrue(ReadDownloadDialog.isAllDownloaded(book));
        assertTrue(ComicsDownloadUtil.hasDownloadedChapter("30001"));

        // The dialog opened again reads the download by its mode: the whole book is downloaded.
        ReadDownloadDialog again = new ReadDownloadDialog(main, book, new ArrayList<Y4CatalogInfo>(),
                new ReadSettings().getSettingsData());
        again.showDialog();
        TextView state = (TextView) again.getDialog().findViewById(R.id.y4_download_text);
        String done = main.getString(R.string.catalog_bottom_has_download_all_book);
        // The state text can be set after showDialog returns, so the test polls until it matches.
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                return done.contentEquals(state.getText());
            }
        });
        assertEquals(done, state.getText().toString());
        // Once the whole book is downloaded, the button is disabled so it cannot start another
        // download.
        assertFalse(state.isEnabled());

        BaseOfflineManagerActivity.open(main, BookDownloadManagerActivity.class);
        // Robolectric only records the started intent; the manager activity is then built from
        // that intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        Activity screen = Robolectric.buildActivity(BookDownloadManagerActivity.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.all_book_download_list);
        // The list's adapter is set only once the manager has loaded its data, so the test waits
        // for it.
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                return list.getExpandableListAdapter() != null;
            }
        });
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Starts at -1, so if no group has book id 30001 the count of 3 below fails instead of
        // passing by chance.
        int chapters = -1;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if ("30001".equals(((AllBookDownloadInfo) adapter.getGroup(g)).getBookId())) {
                chapters = adapter.getChildrenCount(g);
            }
        }
        assertEquals(3, chapters);
    }

    /** A comic the server has no bags for fails: the button offers a retry and nothing is stored. */
    @Test
    public void failedComicDownloadOffersRetry() throws Exception {
        // Book id 39999 is one the server has no chapter bags for.
        Y4BookInfo book = comic("39999");
        TextView button = download(book);
        String retry = main.getString(R.string.catalog_bottom_cache_retry);
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                // The text moves to the retry label only after the download has failed, so the
                // test polls for it.
                return retry.contentEquals(button.getText());
            }
        });
        assertEquals(retry, button.getText().toString());
        // The button stays enabled on retry so the user can tap it again.
        assertTrue(button.isEnabled());
        assertFalse(ReadDownloadDialog.isAllDownloaded(book));
        // Checks the parent of the chapter folder, the book's own folder, so no partial chapter is
        // left behind on failure.
        assertFalse(new File(DownloadFileManager.getChapterUnzipDir("39999", uid, "3999901")).getParentFile().exists());
    }
}
