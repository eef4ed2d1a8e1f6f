/*
 * Robolectric tests of the reader's batch download. ReadPayListenerImpl's batch button fetches
 * chapter batches from a local server and shows them in a grid dialog. A tap on a paid batch swaps
 * that dialog for the payment dialog, and paying from the balance leads through a size
 * confirmation to a finished chapter-range download. Each test gets a new server with the spend
 * and payment endpoints and a signed-in user. openBatches builds the host activity and chapter and
 * waits for the grid dialog. The last test drives ChapterBatchDownloadAdapter directly.
 */
package com.norveza.download.batch;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View.MeasureSpec;
import android.widget.GridView;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.PaymentEndpoints;
import backend.SpendEndpoints;

import com.norveza.android.app.AppContext;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.bean.WrapChapterBatchBarginInfo.ChapterBatch;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.base.common.CommonParams;
import com.norveza.controller.main.R;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.y4.pay.ReadPayListener;
import com.norveza.y4.pay.ReadPayListenerImpl;
import com.norveza.y4.pay.ReaderPurchaseTest;
import com.norveza.y4.view.ReaderDownloadMenuTest;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.start.Screens;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The reader's batch-download button opens the batch dialog with the server's chapter batches; a paid one is bought. */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadViewTest {
    private BackendServer server;
    /**
     * The server side of the user's balance, so a test can set it before buying and read it back
     * afterwards.
     */
    private SpendEndpoints spend;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        spend = SpendEndpoints.register(server);
        PaymentEndpoints.register(server);
        CommonParams.setUser("8000001", "s-8000001", true);
        // The click guard lives in static state in Screens; it is cleared for each test so taps
        // from an earlier test have no bearing on this one.
        Screens.clearClickGuard();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Set by openBatches; the batch and payment dialogs are shown over it.
     */
    private Activity activity;

    /**
     * True only when the most recent dialog is showing and holds the view, so an older dialog that
     * is still open does not count.
     */
    private static boolean showing(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
    }

    /** The reader's batch button on chapter 3 of the book, with the balance that the user holds. */
    private Dialog openBatches(int balance) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same balance goes to the client's login and to the server's spend endpoints, so both
        // sides agree.
        logIn("8000001", "13800138000", String.valueOf(balance));
        spend.setBalance("8000001", balance);
        Y4BookInfo book = ReaderPurchaseTest.book("星海旅人");
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setCid("10002_3");
        chapter.setName("第三章");
        chapter.setPayMode("1");
        chapter.setDiscountPrice("8");
        ReadPayListenerImpl pay = new ReadPayListenerImpl();
        pay.onInit(activity, book);
        // The success callback is left empty: the tests look at dialogs, the server balance and
        // the download store instead.
        pay.onBatchDownloadButtonClick(new ReadSettings().getSettingsData(), book, chapter,
                new ReadPayListener.ReadPaySuccessListener() {
                    @Override
                    public void onReadPayChapterSuccess(String cid) {
                    }
                });
        // The batches come from the server, so the grid dialog appears only after that request
        // returns.
        waitFor(100, new Condition() {
            public boolean met() {
                return showing(R.id.batch_download_gridView);
            }
        });
        // The wait above has just shown that the latest dialog holds the grid.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void batchButtonShowsTheBatchesOnOffer() throws Exception {
        Dialog dialog = openBatches(0);
        GridView grid = (GridView) dialog.findViewById(R.id.batch_download_gridView);
        // chapter 3 of 48: 10, 20 and the remaining 46 chapters
        assertEquals(3, grid.getAdapter().getCount());

        // the first batch is a paid one (not the free type 1): it opens the payment dialog in its place
        grid.performItemClick(null, 0, 0);
        // The payment dialog takes the batch dialog's place, which the next assertion checks.
        waitFor(100, new Condition() {
            public boolean met() {
                return showing(R.id.view_dialog_order_pay);
            }
        });
        assertFalse(dialog.isShowing());
    }

    /** Paying for a batch goes through the dialog's bridge, which starts the download of the chapters bought. */
    @Test
    public void aBatchBoughtFromTheBalanceIsDownloadedThroughTheBridge() throws Exception {
        // Only this test registers the bookshelf endpoints, on top of those from setUp.
        BookshelfEndpoints.register(server);
        // on Wi-Fi, where a bought batch downloads at once
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager reports a connected Wi-Fi network.
        Shadows.shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Worked price: 10 chapters at 4 is 40, and the 20% discount makes it 32, so a balance of
        // 100 ends at the 68 asserted below.
        Dialog batches = openBatches(100);
        ((GridView) batches.findViewById(R.id.batch_download_gridView)).performItemClick(null, 0, 0);
        waitFor(100, new Condition() {
            public boolean met() {
                return showing(R.id.view_dialog_order_pay);
            }
        });
        // Paying from the balance; this click starts the purchase request.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_order_pay).performClick();
        // the bridge hands the bought chapters to the download, which first confirms the size
        waitFor(100, new Condition() {
            public boolean met() {
                return showing(R.id.alert_dialog2_positive);
            }
        });
        // 10 chapters at 4, less the book's 20% discount; with the answer the purchase's loading has closed
        assertEquals(68, spend.getBalance("8000001"));
        assertNull(ReaderDownloadMenuTest.shownLoading());
        // Confirming the size lets the download of the bought range start.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog2_positive).performClick();
        // the chapters bought (the batch's range) are fetched into a file
        waitFor(100, new Condition() {
            public boolean met() {
                // Looks for a chapter-range download (type 2) whose key ends in 10002_12, the
                // batch's last chapter (chapters 3 to 12 are the ten bought), in status 5, the
                // state these tests wait for as finished.
                for (DownloadInfo info : DownloadInfoDao.getInstance().getAllDownloadInfo("8000001")) {
                    if (info.getDownloadType() == 2 && info.getDownloadKey().endsWith("10002_12")
                            && info.getDownloadStatus() == 5) {
                        return true;
                    }
                }
                return false;
            }
        });
        // No loading indicator is left once the download has finished either.
        assertNull(ReaderDownloadMenuTest.shownLoading());
    }

    /** A download state that reaches the grid before its cells' posted binds have run. */
    @Test
    public void aStateBeforeTheCellsAreBoundMatchesNoCell() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare grid with a single free (type 1) batch, built outside any dialog.
        WrapContentGridView grid = new WrapContentGridView(host);
        ChapterBatch batch = new ChapterBatch();
        batch.setType(1);
        ChapterBatchDownloadAdapter adapter = new ChapterBatchDownloadAdapter(host, grid, "10002",
                Collections.singletonList(batch), PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE);
        grid.setAdapter(adapter);
        // Measuring and laying out by hand creates the cell, but the binds it posts do not run,
        // because the main looper is never idled.
        grid.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));
        grid.layout(0, 0, 480, 800);
        // One cell for the one batch.
        assertEquals(1, grid.getChildCount());
        // With the bind still pending, no cell carries the batch's key yet, so refreshItem finds
        // no match and returns false.
        assertFalse(adapter.refreshItem(adapter.getKey(1)));
    }
}
