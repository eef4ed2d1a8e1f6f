/*
 * Tests the download that follows a chapter purchase, and the paid chapter-range endpoint, against
 * a back end started for each test with bookshelf endpoints registered. purchaseBook with a
 * two-chapter order first raises a size confirmation; confirming it marks setting 7 confirmed and
 * brings up the downloading notice, whose never-notice box is saved when the notice is closed, and
 * the download record for the range then reaches status 5. With setting 7 already confirmed and
 * the notice hidden by preference, only a toast appears. The range test logs in, registers spend
 * endpoints, and shows the range URL is refused until a batch buy returns 200.
 */
package com.norveza.payment;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.base.common.CommonParams;
import com.norveza.buy.batch.BatchChapterBuyModel;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.common.SettingsManager;
import com.norveza.controller.main.R;
import com.norveza.download.batch.BatchDownloadApi;
import com.norveza.download.database.DownloadInfo;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.SpendEndpoints;

/**
 * A text book's chapters, once bought, are fetched from the book server: the size is confirmed
 * the first time, then the "downloading" notice (or, when the user turned it off, a toast) shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDownloadTest {
    /**
     * One server and one bare host activity for each test, both created in setUp.
     */
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        // A plain Activity is enough to host the purchase dialogs and toasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Order for chapters 10004_1 through 10004_2 of book 10004, with the user id that info() looks
     * up.
     */
    private static OrderInfo order() {
        OrderInfo order = new OrderInfo();
        order.setUserId("8000001");
        order.setBookId("10004");
        order.setBookName("雪原信使");
        order.setChapterId("10004_1");
        order.setLastChapterId("10004_2");
        order.setOrderDetail("第1章");
        order.setLastChapterName("第2章");
        return order;
    }

    /**
     * Looks up the download record by user, book, a count of 2 and the key built from the same
     * first and last chapter ids as order(); it is null until the record exists.
     */
    private static DownloadInfo info() {
        return DownloadBookManager.getInstance().getDownloadInfo("8000001", "10004", 2,
                com.norveza.download.utils.DownloadKeyUtils.buildDownloadKey("10004_1", "10004_2"));
    }

    @Test
    public void firstDownloadAsksForTheSizeThenShowsTheDownloadingNotice() throws Exception {
        PaymentHelper.purchaseBook(activity, order(), true, null);
        // Polls until the first dialog exists; its positive button confirms the size.
        waitFor(new Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        final Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alert_dialog2_positive).performClick();
        // Waits for a dialog other than the confirmation, which is the downloading notice.
        waitFor(new Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Confirming recorded setting 7, so needConfirm(7) is now false; the toast test starts
        // from that state.
        assertTrue(!SettingsManager.getInstance().needConfirm(7));
        // "never notice", checked, is kept when the notice is closed with "I know"
        ((CheckBox) notice.findViewById(R.id.checkbox_never_notice)).setChecked(true);
        notice.findViewById(R.id.alert_dialog2_negative).performClick();
        // Idles the main looper so the dismissal's work runs before the preference is read.
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceHelper.getBoolean("com.norveza.controller_preferences", "never_show_downloading_view", false));
        // The download runs asynchronously; the test ends once the record exists and its status
        // reads 5.
        waitFor(new Condition() {
            public boolean met() {
                return info() != null && info().getDownloadStatus() == 5;
            }
        });
    }

    /** The file of a range of paid chapters is handed to the user only once they bought them. */
    @Test
    public void aRangeOfPaidChaptersIsHandedOutOnlyOnceBought() throws Exception {
        // Spend endpoints are registered only in this test; register returns the handle used below
        // to set the balance.
        SpendEndpoints spend = SpendEndpoints.register(server);
        logIn("8000001", "13800138000");
        CommonParams.setUser("8000001", "s-8000001", true);
        // Before any purchase, the range request for chapters 10004_3 to 10004_4 must fail.
        assertFalse(BatchDownloadApi.requestChapterRangeUrl("10004", "10004_3", "10004_4", "4").isSuccess());

        // Gives the user a balance of 10 before the buy of two chapters starting at 10004_3.
        spend.setBalance("8000001", 10);
        BuyInfo buy = new BuyInfo();
        buy.setUserId("8000001");
        buy.setBookId("10004");
        buy.setChapterId("10004_3");
        buy.setChapterCount("2");
        assertEquals(Integer.valueOf(200), new BatchChapterBuyModel().buy(activity, buy).getCode());
        // Once the buy returns 200, the same range request succeeds.
        assertTrue(BatchDownloadApi.requestChapterRangeUrl("10004", "10004_3", "10004_4", "4").isSuccess());
    }

    @Test
    public void confirmedUserWhoHidTheNoticeGetsAToast() throws Exception {
        // Pre-confirming setting 7 and setting the hide preference skips both dialogs, leaving
        // only the toast path.
        SettingsManager.getInstance().setConfirmed(7);
        PreferenceHelper.putBoolean("com.norveza.controller_preferences", "never_show_downloading_view", true);
        PaymentHelper.purchaseBook(activity, order(), true, null);
        waitFor(new Condition() {
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.batch_downloading_toast), ShadowToast.getTextOfLatestToast());
        // No dialog was recorded at any point in this test.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
