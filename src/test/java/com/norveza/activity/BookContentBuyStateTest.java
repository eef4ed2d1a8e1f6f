package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;
import com.norveza.android.app.AppContext;
import com.norveza.common.utils.BookUtil;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.reader.model.CataLogItem;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The classic reader's buy button for an online book: shown by the chapter's pay mode in the
 * stored catalogue, and a chapter sold with the whole book sends the reader to the book's cover.
 */
@RunWith(RobolectricTestRunner.class)
public class BookContentBuyStateTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        BookUtil.getInstance().setHelpShown(true);
        BookUtil.getInstance().setTurnPageMode(0);
    }

    private static ActivityController<BookContentActivity> open(CataLogItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookContentActivity.class);
        intent.putExtra("params", item);
        ActivityController<BookContentActivity> c = Robolectric.buildActivity(BookContentActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static void awaitLoaded(BookContentActivity a, String title) throws InterruptedException {
        for (int i = 0; i < 500 && !(a.bookController.isBookLoaded()
                && title.equals(a.bookController.chapterState.getTitle())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(title, a.bookController.chapterState.getTitle());
    }

    @Test
    public void aChapterSoldWithTheBookShowsTheBuyButtonThatOpensTheCover() throws Exception {
        BackendServer server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        try {
            CataLogItem item = new CataLogItem();
            item.setType(2);
            item.setBookId("10002");
            item.setBookName("星海旅人");
            ActivityController<BookContentActivity> c = open(item);
            BookContentActivity first = c.get();
            awaitLoaded(first, "第1章");
            View buy = first.findViewById(com.norveza.controllerpad.R.id.bookcontent_buy_btn);
            assertTrue(buy.getVisibility() != View.VISIBLE); // free chapters
            String uid = com.norveza.model.manager.UserInfoManager.getUserInfo(first) == null ? ""
                    : com.norveza.model.manager.UserInfoManager.getUserInfo(first).getUserId();
            c.pause().stop().destroy();

            // the stored catalogue: chapter 1 sold with the book, chapter 2 by chapter but paid
            List<BookCatalogBean> list = BookCatalogDataHelper.getInstance().getAllCatalog(uid == null ? "" : uid, "10002", "");
            list.get(0).setPayMode(1);
            list.get(1).setPayMode(2);
            list.get(1).setPayState(1);
            BookCatalogDataHelper.getInstance().saveOrUpdateCatalog(uid == null ? "" : uid, "10002", "", list);

            BookContentActivity a = open(item).get();
            awaitLoaded(a, "第1章");
            buy = a.findViewById(com.norveza.controllerpad.R.id.bookcontent_buy_btn);
            assertEquals(View.VISIBLE, buy.getVisibility());
            a.nextChapter();
            awaitLoaded(a, "第2章");
            assertTrue(buy.getVisibility() != View.VISIBLE); // paid
            a.previousChapter();
            awaitLoaded(a, "第1章");
            buy.performClick();
            Intent cover = shadowOf(a).getNextStartedActivity();
            assertEquals(BookCoverActivity.class.getName(), cover.getComponent().getClassName());
            assertTrue(a.isFinishing());
        } finally {
            server.stop();
        }
    }
}
