package com.norveza.download.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;

import backend.BackendServer;
import backend.PaymentEndpoints;
import backend.SpendEndpoints;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.base.common.CommonParams;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.y4.pay.ReadPayListener;
import com.norveza.y4.pay.ReadPayListenerImpl;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.model.domain.ReadSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J23: the reader's batch-download button opens the batch dialog with the server's chapter batches; a paid one is bought. */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadViewTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        SpendEndpoints.register(server);
        PaymentEndpoints.register(server);
        CommonParams.setUser("8000001", "s-8000001", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void batchButtonShowsTheBatchesOnOffer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setMobile("13800138000");
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
        Y4BookInfo book = new Y4BookInfo();
        book.setBookID("10002");
        book.setBookName("星海旅人");
        book.setUserID("8000001");
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setCid("10002_3");
        chapter.setName("第三章");
        chapter.setPayMode("1");
        chapter.setDiscountPrice("8");
        ReadPayListenerImpl pay = new ReadPayListenerImpl();
        pay.onInit(activity, book);
        pay.onBatchDownloadButtonClick(new ReadSettings().getSettingsData(), book, chapter,
                new ReadPayListener.ReadPaySuccessListener() {
                    @Override
                    public void onReadPayChapterSuccess(String cid) {
                    }
                });
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.batch_download_gridView) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.batch_download_gridView);
        // chapter 3 of 48: 10, 20 and the remaining 46 chapters
        assertEquals(3, grid.getAdapter().getCount());

        // a paid batch opens the payment dialog in its place
        grid.performItemClick(null, 1, 1);
        while (ShadowDialog.getLatestDialog() == dialog
                || ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_order_pay) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(dialog.isShowing());
    }
}
