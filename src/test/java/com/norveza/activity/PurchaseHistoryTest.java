/*
 * Checks that chapters bought through BatchChapterBuyModel against a local BackendServer with
 * SpendEndpoints appear in the purchase history the account screen opens. It also checks that
 * PayChapterHistoryActivity shows its error view when the server is down. setUp initialises
 * AppContext, starts the server, registers the spend endpoints and sets the same user id for both
 * the login and CommonParams. tearDown stops the server.
 */
package com.norveza.activity;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.base.common.CommonParams;
import com.norveza.buy.batch.BatchChapterBuyModel;
import com.norveza.controllerpad.R;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.SpendEndpoints;

/** Chapters bought in a batch show in the purchase history that the account screen opens. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest {
    private BackendServer server;
    /**
     * The spend endpoints, through which a test gives the user a balance.
     */
    private SpendEndpoints spend;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        spend = SpendEndpoints.register(server);
        // Both the login and CommonParams get the same user id that the order below carries.
        logIn("8000001", null);
        CommonParams.setUser("8000001", "s-8000001", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One book's history, which nothing in the program opens: started with no book. */
    private PayChapterHistoryActivity open() {
        // No extras at all, so the activity starts without any book.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayChapterHistoryActivity.class);
        return Robolectric.buildActivity(PayChapterHistoryActivity.class, intent).setup().get();
    }

    @Test
    public void batchBoughtChaptersAreListed() throws Exception {
        // One order for three chapters, starting at chapter 10002_5 of book 10002.
        BuyInfo order = new BuyInfo();
        order.setUserId("8000001");
        order.setBookId("10002");
        order.setChapterId("10002_5");
        order.setChapterCount("3");
        BatchChapterBuyModel buyer = new BatchChapterBuyModel();
        // With no balance set yet, the first buy returns 20001, not 200.
        assertEquals(Integer.valueOf(20001), buyer.buy(RuntimeEnvironment.getApplication(), order).getCode());
        spend.setBalance("8000001", 100);
        // After the balance is set to 100, the same order succeeds with 200.
        assertEquals(Integer.valueOf(200), buyer.buy(RuntimeEnvironment.getApplication(), order).getCode());

        // the account page's 购买记录 row
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountActivity.start(caller, false);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The 购买记录 row, whose recorded intent opens the purchase history.
        account.findViewById(R.id.account_binner_buyhistory).performClick();
        PurchaseHistoryActivity page = Robolectric.buildActivity(PurchaseHistoryActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        account.finish();
        // PullToRefreshListView wraps a ListView. Its adapter counts footer rows too, which both
        // checks below subtract.
        final ListView list = ((PullToRefreshListView) page.findViewById(R.id.act_shujuanhistory_pull_to_refresh_list))
                .getRefreshableView();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                // Rows beyond the footers mean the purchases have arrived.
                return list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        // Three rows, one for each chapter in the order's count of 3.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        // The first row is the order's starting chapter, 5.
        assertEquals("第5章", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void anUnreachableServerShowsTheErrorView() throws Exception {
        // The server is stopped before the page opens, so its request cannot reach the server.
        server.stop();
        final PayChapterHistoryActivity page = open();
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return page.findViewById(R.id.include_error).getVisibility() == View.VISIBLE;
            }
        });
        // Once the error view shows, the loading view is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.include_loading).getVisibility());
    }
}
