package com.norveza.y4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.activity.BookCoverActivity;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.controller.main.R;
import com.norveza.data.manager.DownloadManager;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.core.DownloadCore;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.listener.OnReadViewEventListener;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The reader menu's download item on the online books 10003, 10016, 10002 and 10001 (kept apart: each needs a fresh catalog). */
@RunWith(RobolectricTestRunner.class)
public class ReaderDownloadMenuTest {

    private BackendServer server;
    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        StartProgram.launchToMainScreen(server);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void downloadOffersTheTrialChaptersAndFetchesThem() throws Exception {
        // 10003's first 200 chapters are free (books.json): the trial is those, and the item shows the
        // size of their file (24368 bytes), which the server tells for a book not bought.
        ReadActivity reader = openAndTapDownload("10003", "长夜书", "10003_2");
        Dialog download = Screens.awaitDialog(reader.getString(R.string.chose_download_chapter));
        // The trial chapters are fetched from the server; the button then says they are kept.
        final TextView button = (TextView) download.findViewById(R.id.y4_download_text);
        awaitText(button, reader.getString(R.string.catalog_bottom_tree_trials_download_start) + "  (0.02 M)");
        button.performClick();
        final String done = reader.getString(R.string.catalog_bottom_free_cache_finish);
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return done.contentEquals(button.getText());
            }
        });
        assertFalse(button.isEnabled());
        String text = new String(Files.readAllBytes(DownloadCore.getFile(AccountManager.getUserId(), "10003", 1,
                DownloadKeyUtils.getDownloadKey("10003", "free")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("第1章\n") && text.contains("第200章") && !text.contains("第201章"));
    }

    @Test
    public void aTrialDownloadedBeforeTheBookIsBoughtOnItsCoverGivesWayToTheWholeBook() throws Exception {
        // 10001's first 20 chapters are free (books.json): its trial is those, kept as done.
        Screens.logIn("8000000", "13800000000", "300");
        server.setBalance("8000000", 300);
        ReadActivity reader = openAndTapDownload("10001", "山河故人", "10001_1");
        TextView button = (TextView) Screens.awaitDialog(reader.getString(R.string.chose_download_chapter))
                .findViewById(R.id.y4_download_text);
        button.performClick();
        awaitText(button, reader.getString(R.string.catalog_bottom_free_cache_finish));
        controller.pause().stop().destroy();
        controller = null;

        // bought whole on the cover: its download button no more finds a finished download
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        BookCoverActivity.startBookCover(shelf, "10001");
        BookCoverActivity cover = Robolectric.buildActivity(BookCoverActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();
        final View buy = cover.findViewById(com.norveza.controllerpad.R.id.bookcover_bt_read_pay);
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return buy.getVisibility() == View.VISIBLE;
            }
        });
        buy.performClick();
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return buy.getVisibility() == View.GONE;
            }
        });
        assertEquals(0, server.getBalance("8000000"));
        assertNull(DownloadManager.getInstance().getDownloadInfo("8000000", "10001"));

        // the reader's download fetches the whole book, to its last chapter
        reader = openAndTapDownload("10001", "山河故人", "10001_1");
        button = (TextView) Screens.awaitDialog(reader.getString(R.string.chose_download_chapter))
                .findViewById(R.id.y4_download_text);
        assertTrue(button.isEnabled());
        button.performClick();
        awaitText(button, reader.getString(R.string.catalog_bottom_free_cache_finish));
        String text = new String(Files.readAllBytes(DownloadCore.getFile("8000000", "10001", 1,
                DownloadKeyUtils.getDownloadKey("10001", "free")).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("第1章\n") && text.contains("第120章"));
    }

    private static void awaitText(final TextView button, final String text) throws InterruptedException {
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return text.contentEquals(button.getText());
            }
        });
    }

    @Test
    public void downloadOnABookSoldInBatchesOpensTheBatchPurchaseWhoseLoadingClosesWithTheAnswer() throws Exception {
        // 10016 is on batch discount (disType "3"): the discount answer makes it a batch-buy book.
        // On mobile data, where a batch bought here is not fetched at once (BuyPresenter case 20).
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        Screens.logIn("8000001", "13800138000", "100");
        server.setBalance("8000001", 100);
        ReadActivity reader = openAndTapDownload("10016", "月下行舟", "10016_1");
        Dialog batch = Screens.awaitDialog(reader.getString(R.string.batch_download_title_text));
        assertNotNull(Screens.findText(batch.getWindow().getDecorView(), reader.getString(R.string.batch_download_item_all)));

        // From the free chapter 1 the batch holds the 2 paid chapters only, at 5 each; the
        // payment closes, and once the purchase's answer has come no loading of the app shows any more.
        ((GridView) batch.findViewById(R.id.batch_download_gridView)).performItemClick(null, 0, 0);
        final Dialog payment = Screens.awaitDialog("共 2 章");
        payment.findViewById(R.id.view_dialog_order_pay).performClick();
        Screens.awaitToast(100, "购买成功");
        assertFalse(payment.isShowing());
        assertEquals(90, server.getBalance("8000001"));
        assertNull(shownLoading());
    }

    @Test
    public void theBatchOnASoldBookHoldsItsPaidChaptersOnly() throws Exception {
        // 10002's chapters after its 2 free ones are paid (books.json): from chapter 1, the 10 chapters
        // sold are chapters 3 to 12, at 4 each less the book's 20 %; on Wi-Fi they are downloaded at once.
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Screens.logIn("8000000", "13800000000", "300");
        server.setBalance("8000000", 300);
        ReadActivity reader = openAndTapDownload("10002", "星海旅人", "10002_1");
        Dialog batch = Screens.awaitDialog(reader.getString(R.string.batch_download_title_text));
        ((GridView) batch.findViewById(R.id.batch_download_gridView)).performItemClick(null, 0, 0);
        Screens.awaitDialog("共 10 章").findViewById(R.id.view_dialog_order_pay).performClick();
        // the download first confirms its size
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                Dialog confirm = ShadowDialog.getLatestDialog();
                return confirm.isShowing() && confirm.findViewById(R.id.alert_dialog2_positive) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog2_positive).performClick();
        assertEquals(268, server.getBalance("8000000"));
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                for (DownloadInfo info : DownloadInfoDao.getInstance().getAllDownloadInfo("8000000")) {
                    if (info.getDownloadType() == 2 && info.getDownloadKey().endsWith("10002_12")
                            && info.getDownloadStatus() == 5) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** A loading dialog that the app shows, among all the dialogs that it has shown. */
    public static Dialog shownLoading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /** Opens the book at the chapter as the shelf does, lets its catalog load, and taps the menu's 下载. */
    private ReadActivity openAndTapDownload(String bookId, String name, String chapterId) throws InterruptedException {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(9);
        mark.setBookId(bookId);
        mark.setUserId(AccountManager.getUserId());
        mark.setBookName(name);
        mark.setChapterId(chapterId);
        mark.setBookClass("667");
        mark.setFormat("1");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
        ReadActivity reader = controller.setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        reader.onClick(OnReadViewEventListener.ClickAction.MENU);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.y4_menu_top_download).performClick();
        return reader;
    }
}
