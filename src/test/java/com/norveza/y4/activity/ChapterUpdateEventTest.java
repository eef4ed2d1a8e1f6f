package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.skin.manager.SkinManager;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A saved catalog's title-page intro reaches the reader of that book, and only that book's reader. */
@RunWith(RobolectricTestRunner.class)
public class ChapterUpdateEventTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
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

    private static ReadActivity open(Activity shelf) throws InterruptedException {
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && reader.mReaderModel.getChapterPageCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reader;
    }

    @Test
    public void theOpenBooksSavedCatalogGivesTheReaderItsTitlePageIntro() throws Exception {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(9);
        mark.setBookId("10003");
        mark.setUserId(AccountManager.getUserId());
        mark.setBookName("长夜书");
        mark.setChapterId("10003_2");
        mark.setBookClass("667");
        mark.setFormat("1");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        ReadActivity reader = open(shelf);

        for (int i = 0; i < 50 && reader.mReaderModel.getBookInfo().getTitlePageIntro() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("献给守夜的人", reader.mReaderModel.getBookInfo().getTitlePageIntro());
    }

    @Test
    public void anotherBooksSavedCatalogLeavesALocalFilesReaderAlone() throws Exception {
        File book = folder.newFile("Moon.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write("The moon over the quiet river.\n".getBytes("UTF-8"));
        out.close();
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = open(shelf);

        CatalogManager.refreshCatalog("10003", "", AccountManager.getUserId(), "", null, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(reader.isFinishing());
        assertNull(reader.mReaderModel.getBookInfo().getTitlePageIntro());
    }
}
