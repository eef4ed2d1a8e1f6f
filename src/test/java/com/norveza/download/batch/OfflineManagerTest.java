/*
 * Robolectric tests of BookDownloadManagerActivity, the screen that groups a user's downloads by
 * book. Each test starts its own BackendServer, launches the app to its main screen, and makes a
 * download in its own way: a whole-book download from the shelf, a batch purchase, or the reader
 * menu's trial. It waits for status 5 and then opens the manager through
 * BaseOfflineManagerActivity.open. One test makes no download and opens the manager from the
 * batch-download notice instead. The list adapter is not there right after setup, so tests wait
 * for it.
 */
package com.norveza.download.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import backend.BackendServer;

import com.norveza.account.manager.AccountUtils;
import com.norveza.common.SettingsManager;
import com.norveza.controller.main.R;
import com.norveza.activity.BaseOfflineManagerActivity;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.data.manager.DownloadManager;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.payment.PaymentHelper;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.listener.OnReadViewEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The offline (download) manager: the user's book downloads, grouped by book. */
@RunWith(RobolectricTestRunner.class)
public class OfflineManagerTest {

    /** A whole book downloaded as the shelf downloads it shows in the offline manager. */
    @Test
    public void downloadedBookShowsInTheOfflineManager() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            // Launching to the main screen sets up the current user, whose id keys every bookmark
            // and download below.
            Activity main = StartProgram.launchToMainScreen(server);
            final String uid = AccountUtils.getUserId();
            // the shelf downloads a book on the user's shelf
            BookMarkInfo mark = new BookMarkInfo();
            mark.setUserId(uid);
            mark.setBookId("10015");
            mark.setBookName("夜航西飞");
            mark.setBookType(9);
            // Saved first so the book is on the user's shelf before its download starts.
            BookMarkDao.getInstance().saveBookMark(mark);
            // The latch turns the start callback into a wait of at most ten seconds; only its
            // arrival is checked, not the success flag.
            final CountDownLatch started = new CountDownLatch(1);
            DownloadManager.getInstance().startDownload(uid, "10015", new DownloadManager.OnStartListener() {
                @Override
                public void onStart(boolean success) {
                    started.countDown();
                }
            });
            assertTrue(started.await(10, TimeUnit.SECONDS));
            // Starting is not finishing: the test polls until the download reaches status 5.
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(uid, "10015");
                    return info != null && info.getDownloadStatus() == 5;
                }
            });
            assertEquals(5, DownloadManager.getInstance().getDownloadInfo(uid, "10015").getDownloadStatus());

            BaseOfflineManagerActivity.open(main, BookDownloadManagerActivity.class);
            // open only starts an intent on main; the manager is then built from that intent with
            // a full lifecycle.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertNotNull(intent);
            Activity screen = Robolectric.buildActivity(BookDownloadManagerActivity.class, intent).setup().get();
            ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.all_book_download_list);
            // The adapter is not in place right after setup, so the test waits for it before
            // counting groups.
            Screens.waitFor(50, new Screens.Condition() {
                @Override
                public boolean met() {
                    return list.getExpandableListAdapter() != null;
                }
            });
            assertEquals(View.VISIBLE, list.getVisibility());
            boolean listed = false;
            // Each group is one book; the loop needs a group for book 10015 under this user,
            // wherever it sits in the list.
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
                AllBookDownloadInfo group = (AllBookDownloadInfo) list.getExpandableListAdapter().getGroup(i);
                listed |= "10015".equals(group.getBookId()) && uid.equals(group.getUserId());
            }
            assertTrue(listed);
            // its row is named
            assertNotNull(Screens.findText(Screens.laidOut(screen), "夜航西飞"));
            // its 打开 opens the book in the reader
            View open = list.findViewById(R.id.all_book_download_group_name_open);
            // isShown also needs every parent to be visible, so this checks that the row really
            // displays its open button.
            assertTrue(open.isShown());
            open.performClick();
            Intent reader = shadowOf(screen).getNextStartedActivity();
            assertNotNull(reader);
            assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
            // The reader receives the book as a serialized Y4BookInfo under the "bookinfo" extra.
            assertEquals("10015", ((Y4BookInfo) reader.getSerializableExtra("bookinfo")).getBookID());
            // 编辑 turns the bar's item to 取消, which leaves edit mode.
            Screens.findText(Screens.laidOut(screen), screen.getString(R.string.offline_edit)).performClick();
            // After the edit click, the edit bar is shown.
            assertTrue(screen.findViewById(R.id.offline_edit_bar).isShown());
            Screens.findText(Screens.laidOut(screen), screen.getString(R.string.cancel)).performClick();
            assertFalse(screen.findViewById(R.id.offline_edit_bar).isShown());
            // When edit mode ends, the bar's item goes back to the edit text.
            assertNotNull(Screens.findText(Screens.laidOut(screen), screen.getString(R.string.offline_edit)));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running into the
            // next test.
            server.stop();
        }
    }

    /** Chapters downloaded after the reader's batch purchase (whose order has no book name) are listed under the book's name. */
    @Test
    public void batchPurchaseDownloadIsListedUnderItsBook() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            final String uid = AccountUtils.getUserId();
            BookMarkInfo mark = new BookMarkInfo();
            mark.setUserId(uid);
            mark.setBookId("10004");
            mark.setBookName("雪原信使");
            mark.setBookType(9);
            BookMarkDao.getInstance().saveBookMark(mark);
            // The order gives the book and a chapter range 10004_1 to 10004_2 but no book name, so
            // the row's name has to come from the bookmark saved above.
            OrderInfo order = new OrderInfo();
            order.setUserId(uid);
            order.setBookId("10004");
            order.setChapterId("10004_1");
            order.setLastChapterId("10004_2");
            SettingsManager.getInstance().setConfirmed(7);
            // After the purchase, the ordered range is downloaded; the wait below looks it up as a
            // type-2 download keyed by its first and last chapter ids.
            PaymentHelper.purchaseBook(main, order, false, null);
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    DownloadInfo info = DownloadBookManager.getInstance().getDownloadInfo(uid, "10004", 2,
                            DownloadKeyUtils.buildDownloadKey("10004_1", "10004_2"));
                    return info != null && info.getDownloadStatus() == 5;
                }
            });

            BaseOfflineManagerActivity.open(main, BookDownloadManagerActivity.class);
            Activity screen = Robolectric.buildActivity(BookDownloadManagerActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.all_book_download_list);
            Screens.waitFor(50, new Screens.Condition() {
                @Override
                public boolean met() {
                    return list.getExpandableListAdapter() != null;
                }
            });
            // The row carries the bookmark's name although the order had none.
            assertNotNull(Screens.findText(Screens.laidOut(screen), "雪原信使"));
        } finally {
            server.stop();
        }
    }

    /** A trial downloaded from the reader's menu shows, under its book, what it holds and when it was made. */
    @Test
    public void downloadRowTellsWhatAndWhen() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            BookMarkInfo mark = new BookMarkInfo();
            mark.setBookType(9);
            mark.setBookId("10003");
            mark.setUserId(AccountUtils.getUserId());
            mark.setBookName("长夜书");
            mark.setChapterId("10003_2");
            mark.setBookClass("667");
            mark.setFormat("1");
            // openBookNoPrivilege only starts an intent on main; the reader is then built from
            // that intent.
            ReadEntryLauncher.openBookNoPrivilege(main, mark, -1);
            ActivityController<ReadActivity> controller =
                    Robolectric.buildActivity(ReadActivity.class, shadowOf(main).getNextStartedActivity());
            ReadActivity reader = controller.setup().get();
            // Worked timing: 30 rounds of a 50 ms real sleep and a 100 ms main-looper idle give
            // the reader's loading about 1.5 s of wall time and 3 s of looper time before its menu
            // is used.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            // The menu click opens the reader's menu dialog; its top download item leads to the
            // chapter-choice dialog found by its title.
            reader.onClick(OnReadViewEventListener.ClickAction.MENU);
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.y4_menu_top_download).performClick();
            Screens.awaitDialog(reader.getString(R.string.chose_download_chapter))
                    .findViewById(R.id.y4_download_text).performClick();
            final String uid = AccountUtils.getUserId();
            // The trial is looked up by user and book id only and polled until it is finished.
            Screens.waitFor(100, new Screens.Condition() {
                @Override
                public boolean met() {
                    DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(uid, "10003");
                    return info != null && info.getDownloadStatus() == 5;
                }
            });
            controller.pause().stop().destroy();

            BaseOfflineManagerActivity.open(main, BookDownloadManagerActivity.class);
            Activity screen = Robolectric.buildActivity(BookDownloadManagerActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.all_book_download_list);
            Screens.waitFor(50, new Screens.Condition() {
                @Override
                public boolean met() {
                    return list.getExpandableListAdapter() != null;
                }
            });
            // the book's row unfolds to its download, which tells what it holds and the day it was made
            Screens.laidOut(screen);
            // Clicking the first child, the book's group header, expands it; the layout pass just
            // before makes sure that child exists.
            list.performItemClick(list.getChildAt(0), 0, 0);
            // Laid out again so the expanded group's child row exists before its text is searched.
            View root = Screens.laidOut(screen);
            assertNotNull(Screens.findText(root, screen.getString(R.string.batch_downloading_try_free)));
            // Today's date in yyyy-MM-dd is matched as a substring, since the row holds it within
            // longer text.
            assertNotNull(Screens.findTextContaining(root, new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
            // 编辑, unfold, pick the download and delete it: the record is gone and the list is empty
            Screens.findText(root, screen.getString(R.string.offline_edit)).performClick();
            // In edit mode the group header is clicked again, and then the child at index 1, the
            // download under it, is picked.
            list.performItemClick(list.getChildAt(0), 0, 0);
            Screens.laidOut(screen);
            list.performItemClick(list.getChildAt(1), 1, 0);
            screen.findViewById(R.id.offline_action_button).performClick();
            // The action button asks for confirmation in a two-button dialog, and its positive
            // button deletes.
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog2_positive).performClick();
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    // The list hides once it has no rows left, which marks the deletion as done.
                    return list.getVisibility() == View.GONE;
                }
            });
            // The download record itself is gone, not only its row.
            assertNull(DownloadManager.getInstance().getDownloadInfo(uid, "10003"));
        } finally {
            server.stop();
        }
    }

    /** "show progress" on the batch-download notice with no downloads opens the manager's empty view. */
    @Test
    public void managerWithNoDownloadsShowsItsEmptyView() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            // The notice is shown straight on main with no download started; its positive button
            // is the "show progress" action.
            new BatchDownloadingDialog(main).show();
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog2_positive).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The dialog starts the manager itself rather than through
            // BaseOfflineManagerActivity.open; only the target class is checked.
            assertEquals(BookDownloadManagerActivity.class.getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(BookDownloadManagerActivity.class, intent).setup().get();
            final View root = screen.getWindow().getDecorView();
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    // Waits for an EmptyView that is actually shown in the window's view tree.
                    return Screens.findShown(root, EmptyView.class) != null;
                }
            });
            assertEquals(View.GONE, screen.findViewById(R.id.all_book_download_list).getVisibility());
            // The empty view says so, and there is nothing to edit.
            assertNotNull(Screens.findText(root, screen.getString(R.string.book_download_empty)));
            // Searched in the laid-out screen: with no downloads, the edit text appears nowhere.
            assertNull(Screens.findText(Screens.laidOut(screen), screen.getString(R.string.offline_edit)));
        } finally {
            // Stopped in finally, as in every test here.
            server.stop();
        }
    }
}
