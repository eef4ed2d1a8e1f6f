package com.norveza.y4.activity;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.migu.request.BookTicketBalanceRequest;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.cache.ChapterCacheCleaner;
import com.norveza.y4.renderer.ReaderRender;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.MiguEndpoints;
import backend.PaymentEndpoints;
import backend.ReaderY4Endpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import com.norveza.start.Screens;

/** A paid chapter of a Migu book, bought from the reader's pay page through the Migu order. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMiguPurchaseTest {

    private static void tap(View page, float x, float y) {
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the pay page's buy button and waits for the payment dialog with the Migu order. */
    private static Dialog buy(ReadActivity reader, View page) throws InterruptedException {
        RectF button = reader.mReaderModel.getRenderState().getButtonRect(ReaderRender.KEY_PAY_BUTTON);
        final Dialog before = ShadowDialog.getLatestDialog();
        tap(page, button.centerX(), button.centerY());
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != before && d.isShowing() && d.findViewById(R.id.view_dialog_order_pay) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private BackendServer server;
    private MiguEndpoints migu;
    private ActivityController<ReadActivity> controller;

    /** User 8000001, bound to Migu, with the back end and Migu's stand-in. */
    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        PaymentEndpoints.register(server);
        migu = MiguEndpoints.register(server);
        logIn("8000001", "13800138000");
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                MiguAccountManager.getInstance().bindAccount(false, true, null);
            }
        }).get(20, TimeUnit.SECONDS);
    }

    /** Opens 星河旅人 (q382001) in the reader at its paid 第三章, as the shelf opens its mark. */
    private ReadActivity open() throws Exception {
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(14);
        mark.setBookId("q382001");
        mark.setExternalId("382001");
        mark.setUserId("8000001");
        mark.setBookName("星河旅人");
        mark.setChapterId("382001003");
        mark.setBookClass("667");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
        final ReadActivity reader = controller.setup().get();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.isPageReady();
            }
        });
        return reader;
    }

    /** Waits until the reader's current chapter is one whose text holds these words. */
    private static void waitForText(final ReadActivity reader, final String words) throws InterruptedException {
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                String text = reader.mReaderModel.getCurrentChapter().getChapterContent();
                return text != null && text.contains(words);
            }
        });
    }

    /** The Migu balance of user 8000001 as Migu tells it. */
    private static String balance(final Activity activity) throws Exception {
        return Executors.newSingleThreadExecutor().submit(new Callable<String>() {
            @Override
            public String call() {
                return new BookTicketBalanceRequest(activity).execute().getResult().getBalance();
            }
        }).get(20, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // The chapters' folder is fixed for the whole run: the next test finds none bought here.
        ChapterCacheCleaner.clear();
    }

    @Test
    public void aPaidMiguChapterIsBoughtFromItsPayPage() throws Exception {
        final ReadActivity reader = open();
        // The paid chapter shows its pay page.
        assertEquals("382001003", reader.mReaderModel.getCurrentChapter().getCid());
        assertEquals("-4", reader.mReaderModel.getCurrentChapter().getChapterType());

        // The page and the dialog price the chapter as its Migu order does (12 a chapter,
        // data/migu.json), in Migu points: the order's one chapter and the batches of 10 and 20,
        // which hold only 第三章 and 第四章 to pay.
        assertEquals("价格：12.0咪咕点", reader.mReaderModel.getRenderState().getDouPrice());
        View page = reader.findViewById(R.id.page_manager);
        Dialog dialog = buy(reader, page);
        View shown = Screens.laidOut(dialog.getWindow().getDecorView());
        assertNotNull(Screens.findText(shown, "1章\n12.0咪咕点"));
        assertNotNull(Screens.findText(shown, "10章\n24.0咪咕点"));
        assertNotNull(Screens.findText(shown, "20章\n24.0咪咕点"));
        assertEquals("合计 12.0 咪咕点", ((TextView) dialog.findViewById(R.id.grand_total_text)).getText().toString());

        // Unpaid, Migu refuses the order and the chapter stays locked.
        dialog.findViewById(R.id.view_dialog_order_pay).performClick();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return reader.getString(R.string.payment_dialog_buy_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("-4", reader.mReaderModel.getCurrentChapter().getChapterType());
        dialog.dismiss();

        // Let through by Migu, the order is proved by the chapter's text, which the page shows.
        migu.setPaid(true);
        dialog = buy(reader, page);
        dialog.findViewById(R.id.view_dialog_order_pay).performClick();
        waitForText(reader, "导航仪");
        // It took the price shown from the Migu balance (35, data/migu.json).
        assertEquals("23", balance(reader));
    }

    /** The picked batch is what the footer totals and what Migu is asked to order. */
    @Test
    public void thePickedBatchIsOrderedAndItsNextChapterOpens() throws Exception {
        final ReadActivity reader = open();
        migu.setPaid(true);
        View page = reader.findViewById(R.id.page_manager);
        Dialog dialog = buy(reader, page);
        // Ten chapters from 第三章 hold two unbought paid ones (data/migu.json): 2 x 12.
        Screens.findText(Screens.laidOut(dialog.getWindow().getDecorView()), "10章\n24.0咪咕点").performClick();
        View shown = Screens.laidOut(dialog.getWindow().getDecorView());
        assertNotNull(Screens.findText(shown, "共 10 章"));
        assertEquals("合计 24.0 咪咕点", ((TextView) dialog.findViewById(R.id.grand_total_text)).getText().toString());
        dialog.findViewById(R.id.view_dialog_order_pay).performClick();
        waitForText(reader, "导航仪");
        assertEquals("11", balance(reader));
        // A tap on the page's right side turns to 第四章, bought with it: its text shows.
        tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
        waitForText(reader, "无线电");
    }
}
