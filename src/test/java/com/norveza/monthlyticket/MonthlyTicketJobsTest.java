package com.norveza.monthlyticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.PopupWindow;

import com.norveza.android.app.AppContext;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.SendMonthTicketInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.app.ActivityLifecycleTracker;
import com.norveza.app.AppStartupHelper;
import com.norveza.events.VoteStateChangedEvent;
import com.norveza.monthlyticket.trigger.TicketTriggerManager;
import com.norveza.payment.event.PaymentEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Month tickets: the tip after a paid buy, the vote flag, and the daily recommend-ticket trigger
 * data of reading.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyTicketJobsTest {

    private int mVoteEvents;

    @Before
    public void setUp() {
        // As BaseApplication does when the program starts.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        EventBus.unregister(this);
        TicketTriggerManager.setDateOverride(null);
    }

    @Subscribe
    public void onEvent(VoteStateChangedEvent event) {
        mVoteEvents++;
    }

    private static void post(int resultType, String ticketNum) {
        BuyBookInfo info = new BuyBookInfo();
        info.setBookId("b1");
        SendMonthTicketInfo tickets = new SendMonthTicketInfo();
        tickets.message = "You got %s month tickets";
        tickets.num = ticketNum;
        info.setMonthTicketInfo(tickets);
        NetResponse<BuyBookInfo> response = new NetResponse<BuyBookInfo>();
        response.setResult(info);
        EventBus.post(new PaymentEvent(resultType, response, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyAPaidBuyShowsTheTicketTipOverTheTopScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        AppStartupHelper.onMainProcessCreated();
        Robolectric.buildActivity(Activity.class).setup();

        post(-1, "3");
        assertNull(ShadowApplication.getInstance().getLatestPopupWindow());

        post(3, "3");
        PopupWindow tip = ShadowApplication.getInstance().getLatestPopupWindow();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
    }

    @Test
    public void aVoteIsStoredAndAnnounced() {
        EventBus.register(this);
        assertFalse(MonthlyTicketPrefs.isTicketVoted("t1"));

        MonthlyTicketPrefs.setTicketVoted("t1", true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MonthlyTicketPrefs.isTicketVoted("t1"));
        assertEquals(1, mVoteEvents);
    }

    @Test
    public void readChaptersAreRecordedOncePerDayUpToTheLimit() {
        int limit = TicketTriggerManager.getReadChapterTaskLimit();
        for (int i = 0; i < limit; i++) {
            assertTrue(TicketTriggerManager.isNeedToTriggerAppendData(TicketTriggerManager.TRIGGER_TYPE_CHECK));
            TicketTriggerManager.appendTriggerData("u1", "b1", "c" + i);
        }
        // The same chapter again, or one over the limit, is not recorded.
        TicketTriggerManager.appendTriggerData("u1", "b1", "c0");
        TicketTriggerManager.appendTriggerData("u1", "b1", "extra");
        assertFalse(TicketTriggerManager.getTriggerData().isNeedToTriggerAppendData(TicketTriggerManager.TRIGGER_TYPE_CHECK));
        String recorded = TicketTriggerManager.getTriggerData().getUploadMap().get("trigger_2");
        assertEquals(limit, recorded.split(",").length);
        assertTrue(recorded.startsWith("b1:c0,b1:c1"));
        assertFalse(recorded.contains("extra"));

        // A new day starts empty.
        TicketTriggerManager.setDateOverride("2099-01-01");
        assertTrue(TicketTriggerManager.isNeedToTriggerAppendData(TicketTriggerManager.TRIGGER_TYPE_CHECK));
    }
}
