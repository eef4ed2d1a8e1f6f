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
import com.norveza.controller.main.R;
import com.norveza.activity.BaseOfflineManagerActivity;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.data.manager.DownloadManager;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.download.database.DownloadInfo;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The offline (download) manager: the user's book downloads, grouped by book. */
@RunWith(RobolectricTestRunner.class)
public class OfflineManagerTest {

    /** J22: a whole book downloaded as the shelf downloads it shows in the offline manager. */
    @Test
    public void downloadedBookShowsInTheOfflineManager() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            final String uid = AccountUtils.getUserId();
            // the shelf downloads a book on the user's shelf
            BookMarkInfo mark = new BookMarkInfo();
            mark.setUserId(uid);
            mark.setBookId("10015");
            mark.setBookName("夜航西飞");
            mark.setBookType(9);
            BookMarkDao.getInstance().saveBookMark(mark);
            final CountDownLatch started = new CountDownLatch(1);
            DownloadManager.getInstance().startDownload(uid, "10015", new DownloadManager.OnStartListener() {
                @Override
                public void onStart(boolean success) {
                    started.countDown();
                }
            });
            assertTrue(started.await(10, TimeUnit.SECONDS));
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(uid, "10015");
                    return info != null && info.getDownloadStatus() == 5;
                }
            });
            assertEquals(5, DownloadManager.getInstance().getDownloadInfo(uid, "10015").getDownloadStatus());

            BaseOfflineManagerActivity.open(main, BookDownloadManagerActivity.class);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertNotNull(intent);
            Activity screen = Robolectric.buildActivity(BookDownloadManagerActivity.class, intent).setup().get();
            ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.all_book_download_list);
            Screens.waitFor(50, new Screens.Condition() {
                @Override
                public boolean met() {
                    return list.getExpandableListAdapter() != null;
                }
            });
            assertEquals(View.VISIBLE, list.getVisibility());
            boolean listed = false;
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
                AllBookDownloadInfo group = (AllBookDownloadInfo) list.getExpandableListAdapter().getGroup(i);
                listed |= "10015".equals(group.getBookId()) && uid.equals(group.getUserId());
            }
            assertTrue(listed);
            // its row is named
            assertNotNull(Screens.findText(Screens.laidOut(screen), "夜航西飞"));
            // 编辑 turns the bar's item to 取消, which leaves edit mode.
            Screens.findText(Screens.laidOut(screen), screen.getString(R.string.offline_edit)).performClick();
            assertTrue(screen.findViewById(R.id.offline_edit_bar).isShown());
            Screens.findText(Screens.laidOut(screen), screen.getString(R.string.cancel)).performClick();
            assertFalse(screen.findViewById(R.id.offline_edit_bar).isShown());
            assertNotNull(Screens.findText(Screens.laidOut(screen), screen.getString(R.string.offline_edit)));
        } finally {
            server.stop();
        }
    }

    /** J22: "show progress" on the batch-download notice with no downloads opens the manager's empty view. */
    @Test
    public void managerWithNoDownloadsShowsItsEmptyView() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            new BatchDownloadingDialog(main).show();
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog2_positive).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(BookDownloadManagerActivity.class.getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(BookDownloadManagerActivity.class, intent).setup().get();
            final View root = screen.getWindow().getDecorView();
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return Screens.findShown(root, EmptyView.class) != null;
                }
            });
            assertEquals(View.GONE, screen.findViewById(R.id.all_book_download_list).getVisibility());
            // The empty view says so, and there is nothing to edit.
            assertNotNull(Screens.findText(root, screen.getString(R.string.book_download_empty)));
            assertNull(Screens.findText(Screens.laidOut(screen), screen.getString(R.string.offline_edit)));
        } finally {
            server.stop();
        }
    }
}
