/*
 * Opens books in the reader through the launcher and a fake back end, then raises events from
 * outside the reader and checks how the open reader reacts. A saved catalog must give the matching
 * book's reader its title-page intro while leaving a local file's reader untouched. The shelf's
 * update check, run after the user and book records change, must make the reader load the book's
 * state again, which shows up as privilege information. Each test waits on the reader's state
 * rather than on a fixed delay, because the loading runs in the background.
 */
package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.common.CheckBookMarkUpdate;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.UserInfo;
import com.norveza.privilege.VipInfoManager;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens;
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

/**
 * Events from outside the reader: a saved catalog's title-page intro reaches the reader of that
 * book, and only that book's reader; the shelf's update check makes the reader ask again for the
 * book's state.
 */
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

    /**
     * Builds the reader from the shelf's next recorded Intent and waits, through the
     * ReadActivityTest helper, until its pages are ready.
     */
    private static ReadActivity open(Activity shelf) throws InterruptedException {
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        return ReadActivityTest.waitForPages(Robolectric.buildActivity(ReadActivity.class, intent).setup().get());
    }

    @Test
    public void theOpenBooksSavedCatalogGivesTheReaderItsTitlePageIntro() throws Exception {
        BookMarkInfo mark = ReadActivityTest.onlineMark(AccountManager.getUserId());
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        ReadActivity reader = open(shelf);

        // The intro is filled in asynchronously after the catalog is saved, so the test polls for
        // it.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getBookInfo().getTitlePageIntro() != null;
            }
        });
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

        // Refreshes the catalog of book "10003" while the open reader shows a local file, i.e. a
        // different book.
        CatalogManager.refreshCatalog("10003", "", AccountManager.getUserId(), "", null, true);
        // Drains the main looper so any event posted by the refresh reaches the reader before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(reader.isFinishing());
        assertNull(reader.mReaderModel.getBookInfo().getTitlePageIntro());
    }

    @Test
    public void theShelfUpdateCheckMakesTheOpenReaderTakeUpTheUsersNewMembership() throws Exception {
        // Writes a signed-in user straight into the account store, so the reader and the update
        // check both run as user 38001.
        UserInfo user = new UserInfo();
        user.setUserId("38001");
        user.setMobile("13800000000");
        user.setLoginState(1);
        AccountDao.getInstance().saveLoginUserInfo(user);
        BookMarkInfo mark = ReadActivityTest.onlineMark("38001");
        // The mark is saved so the shelf's update check has this book to check.
        com.norveza.database.dao.impl.BookMarkDao.getInstance().saveBookMark(mark);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        ReadActivity reader = open(shelf);
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getCurrentCatalog() != null;
            }
        });
        // Right after loading, the reader holds no privilege information.
        assertNull(reader.getPrivilegeInfo());
        // The book's state as the reader loaded it: no limited-time activity runs, so no privilege,
        // also for the shelf's next opening with the cached state.
        assertTrue(VipInfoManager.getInstance().getPrivilegeMap().containsKey("10003"));
        assertFalse(VipInfoManager.getInstance().hasPrivilege("10003"));
        // A book object built from the cached privilege entry also reports no privilege.
        assertFalse(ReadEntryLauncher.buildY4BookInfo(mark,
                VipInfoManager.getInstance().getPrivilegeMap().get("10003"), shelf).isPrivilege());

        // Meanwhile the user became a monthly member, and the book got a chapter the shelf lacks.
        user.setMonthlyPaymentState("2");
        AccountDao.getInstance().saveLoginUserInfo(user);
        // The saved book record for user 38001 and book 10003 is what the update check runs
        // against.
        BookInfoBean book = new BookInfoBean();
        book.setUserId("38001");
        book.setBookId("10003");
        book.setSourceId("");
        book.setBookMaxOid(299);
        book.setCatalogUpdateTime("1765000000");
        BookInfoProvider.getInstance().saveOrUpdateBookInfo(book);
        // A one-element array lets the anonymous callback store the status; −1 means the callback
        // has not run yet.
        final int[] status = {-1};
        CheckBookMarkUpdate.getInstance().checkUpdate(RuntimeEnvironment.getApplication(),
                new CheckBookMarkUpdate.UpdateCallback() {
                    @Override
                    public void onResult(boolean allOk, int result, java.util.List<com.norveza.model.bean.gson.CheckBookUpdateInfo> list) {
                        status[0] = result;
                    }
                }, false);
        // Waits on the reader's new privilege information rather than on the callback.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return reader.getPrivilegeInfo() != null;
            }
        });

        // The callback must have reported an update for the shelf's book.
        assertEquals(CheckBookMarkUpdate.STATUS_HAS_UPDATE, status[0]);
        assertTrue(reader.getPrivilegeInfo() != null);
        assertEquals(1, reader.getPrivilegeInfo().getType());
    }
}
