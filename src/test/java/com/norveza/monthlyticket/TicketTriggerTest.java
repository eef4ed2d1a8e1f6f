/*
 * This test follows a share from start to a recommend-ticket reward. A user is saved locally, a
 * ShareAgent share opens UMShareActivity, and tapping the sheet's "more" platform is taken as a
 * successful share. The trigger data then reports a pending upload and refuses a second entry for
 * the day. A Wi-Fi connectivity broadcast then reaches ConnectionChangeReceiver, and the test
 * waits until the upload result is saved. The ticket balance, read from a VoteRequest before and
 * after, must rise by exactly one.
 */
package com.norveza.monthlyticket;

import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import backend.BackendServer;
import backend.MonthlyRewardsEndpoints;

import com.norveza.account.manager.AccountManager;
import com.norveza.controller.share.UMShareActivity;
import com.norveza.database.model.UserInfo;
import com.norveza.monthlyticket.trigger.TicketTriggerManager;
import com.norveza.monthlyticket.vote.VoteRequest;
import com.norveza.service.ConnectionChangeReceiver;
import com.norveza.service.share.ShareAgent;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** A share that succeeds is recorded for the day (once); the next network change uploads it. */
@RunWith(RobolectricTestRunner.class)
public class TicketTriggerTest {

    private BackendServer server;
    /**
     * The application context is used for the account, the connectivity service and the broadcast.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startUp();
        server = BackendServer.start(0);
        MonthlyRewardsEndpoints.register(server);
        // The user is saved straight into AccountManager rather than logged in through the server.
        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setMobile("13800138000");
        AccountManager.getInstance().saveUserInfo(app, user, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aShareEarnsARecommendTicketOnTheNextNetworkChange() throws Exception {
        int before = recommendBalance();
        // Precondition: nothing is pending before the share, so the later true at 582 comes from
        // this share alone.
        assertFalse(TicketTriggerManager.getTriggerData().isNeedToTriggerUpload());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareAgent(host).setTitle("山河故人").setText("好书").setUrl("http://h/b").share();
        // The share starts the share sheet activity, which the test then builds from the captured
        // intent.
        Intent sheet = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(UMShareActivity.class, sheet).setup();
        settle();
        // The "more" platform entry in the sheet's dialog is found by its label and tapped.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(com.norveza.controller.share.R.string.share_platform_more)).performClick();
        settle();
        assertTrue(TicketTriggerManager.getTriggerData().isNeedToTriggerUpload());
        // A second share the same day adds nothing: one share counts a day.
        assertFalse(TicketTriggerManager.getTriggerData().isNeedToTriggerAppendData(TicketTriggerManager.TRIGGER_TYPE_UPLOAD));

        // The shadow connectivity service reports a connected Wi-Fi network, so the receiver sees
        // a usable connection when the broadcast arrives.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(ConnectionChangeReceiver.ACTION_CONNECTIVITY_CHANGE).setPackage(app.getPackageName()));
        // The upload runs asynchronously, so the test polls until its result is saved.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return TicketTriggerManager.isUploadResultSaved();
            }
        });
        assertTrue(TicketTriggerManager.isUploadResultSaved());
        assertEquals(before + 1, recommendBalance());
    }

    private static int recommendBalance() {
        // The balance comes from the result of a VoteRequest for book 10001 with a count of 1.
        return new VoteRequest("10001", 1).request().getResult().getTicketBalance();
    }

    /**
     * Each of the 20 rounds advances the main looper by 300 ms of fake time and sleeps 20 ms of
     * real time. That totals 6 s of looper time and about 0.4 s of real time, so background work
     * can post back and be run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
        }
    }
}
