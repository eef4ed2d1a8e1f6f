/*
 * Drives background components the way the system reaches them: the periodic job the start sets
 * up, broadcasts to the manifest's receivers, the statistics alarm and the hourly version check
 * service. Most tests send an intent or fire a pending intent, then idle the main looper so the
 * receiver or service runs before the assertions. Tests that talk to the back end start a server
 * and stop it in finally. Tests that depend on the hour move the default time zone to local noon
 * and restore it afterwards. setUp initialises the app context before each test.
 */
package com.norveza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import backend.BackendServer;
import backend.ServicesEndpoints;

import com.norveza.activity.SplashActivity;
import com.norveza.android.app.AppContext;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.base.common.CommonParams;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.data.push.PushTimeStore;
import com.norveza.model.prefs.PushAppPrefs;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.y4.common.NetworkChangeEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The background parts as the system reaches them: the start's job, the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * The application used as the context for broadcasts and system services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    /** The splash's start-up schedules the bookmark-update check, every 2 h, in the job service. */
    @Test
    public void startSchedulesTheBookmarkUpdateJob() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            StartProgram.launchToMainScreen(server);
        } finally {
            server.stop();
        }
        // Job id 2 is the one the start-up schedules the bookmark check under; if it is missing,
        // the next line fails with a NullPointerException.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2);
        assertEquals(CheckMarksUpdateJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        // The job's period must equal the scheduler's own interval constant.
        assertEquals(CheckMarksUpdateScheduler.CHECK_INTERVAL_MS, job.getIntervalMillis());
    }

    /** A tap on a promoted app's notification opens its store page (Oppo's own scheme, else market://); clearing opens nothing. */
    @Test
    public void promotedAppNotificationOpensTheStore() {
        // A click broadcast naming a market package, for which the receiver builds that market's
        // own details link and targets that package.
        app.sendBroadcast(pushApp(PushAppEventReceiver.ACTION_CLICK, "com.oppo.market"));
        // Broadcasts are delivered on the main looper, so it is idled before looking for the
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("oppomarket://details?packagename=com.example.game", store.getDataString());
        assertEquals("com.oppo.market", store.getPackage());
        // The clicked app's package is also remembered in the push-app preferences.
        assertEquals("com.example.game", PushAppPrefs.getClickPackageName());

        app.sendBroadcast(pushApp(PushAppEventReceiver.ACTION_CLICK, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.game", shadowOf(app).getNextStartedActivity().getDataString());

        app.sendBroadcast(pushApp(PushAppEventReceiver.ACTION_CLEAR, "com.oppo.market"));
        shadowOf(Looper.getMainLooper()).idle();
        // The clear action starts no activity, so no started activity is queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Agreeing to the startup hint arms the statistics alarm; when it fires, the queued
     * events go to the back end on Wi-Fi only.
     */
    @Test
    public void statisticsAlarmUploadsOnWifiOnly() throws Exception {
        // Sets a user for the statistics; the finally block resets it to empty values.
        CommonParams.setUser("8000001", "s-8000001", true);
        BackendServer server = BackendServer.start(0);
        try {
            StartProgram.launchToMainScreen(server);
            ShadowAlarmManager.ScheduledAlarm alarm = null;
            // Keeps the last scheduled alarm whose pending intent targets AlarmManagerReceiver; if
            // none is found, alarm stays null and the send below throws.
            for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(
                    (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                if (AlarmManagerReceiver.class.getName().equals(shadowOf(scheduled.operation)
                        .getSavedIntent().getComponent().getClassName())) {
                    alarm = scheduled;
                }
            }
            // Agreeing sent what was queued then; the main screen's events and a tab's are queued now.
            Thread.sleep(300);
            // Baseline count of the events the server holds, which the run on the mobile network
            // must leave unchanged.
            int sent = server.getStatEvents().size();
            // Queues a tab event that only the Wi-Fi upload should carry.
            StatisticsAgent.onEvent("MainActivity", "t_tab_bookshelf");
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Makes the active network a connected mobile one, on which the alarm's upload is
            // expected to send nothing.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            // With nothing to wait for when nothing should be sent, a fixed 200 ms pause comes
            // before the comparison.
            Thread.sleep(200);
            assertEquals(sent, server.getStatEvents().size());

            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return server.getStatEvents().size() != sent;
                }
            });
            // Only the events received after the baseline are searched, as one string, for the
            // queued tab event's name.
            assertTrue(server.getStatEvents().subList(sent, server.getStatEvents().size()).toString()
                    .contains("\"t_tab_bookshelf\""));
        } finally {
            server.stop();
            CommonParams.setUser("", "", false);
        }
    }

    /** The system's network-change broadcast reaches the manifest's receiver, which announces it to the app. */
    @Test
    public void networkChangeIsAnnounced() {
        // Registered on the app's event bus and unregistered in finally, so it gets no events
        // during later tests.
        NetworkListener subscriber = new NetworkListener();
        EventBus.register(subscriber);
        try {
            // Sent with the receiver's own action constant; one broadcast must yield exactly one
            // event.
            app.sendBroadcast(new Intent(ConnectionChangeReceiver.ACTION_CONNECTIVITY_CHANGE));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, subscriber.events.size());
        } finally {
            EventBus.unregister(subscriber);
        }
    }

    /**
     * The hourly check (armed by the settings' switch) asks the back end for the newest
     * version and, as it is newer, posts a notification that opens the app.
     */
    @Test
    public void hourlyCheckNotifiesANewerVersion() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The check sleeps from 0:00 to 6:00; on this device it is noon.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        BackendServer server = BackendServer.start(0);
        // Adds the version-check endpoints to the server.
        ServicesEndpoints.register(server);
        try {
            // Arms the hourly alarm before the service runs, as the settings switch would.
            CheckPushMessageService.initAndSchedule(app);
            // Creates the service and delivers one start command with start id 1, which runs the
            // check.
            Robolectric.buildService(CheckPushMessageService.class,
                    new Intent(app, CheckPushMessageService.class)).create().startCommand(0, 1);
            ShadowNotificationManager notifications = shadowOf(
                    (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    // The notification is posted under the app icon's resource id, so that is the
                    // id looked for.
                    return notifications.getNotification(R.drawable.icon) != null;
                }
            });
            Notification notification = notifications.getNotification(R.drawable.icon);
            assertEquals(app.getString(R.string.update_dialog_title),
                    shadowOf(notification).getContentTitle().toString());
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
            // Checked now: the next run within the hour does not ask again.
            assertFalse(CheckPushMessageService.shouldCheckPush());
        } finally {
            server.stop();
            TimeZone.setDefault(zone);
        }
    }

    /** A run within the hour of the last check asks nothing, but arms the next hourly run. */
    @Test
    public void hourlyCheckWithinTheHourArmsTheNextRun() {
        TimeZone zone = TimeZone.getDefault();
        // Noon on this device, outside the check's night pause.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        try {
            // Records a check as just made, so the run below finds the hour not yet over.
            PushTimeStore.getInstance().refreshCheckTime();
            Robolectric.buildService(CheckPushMessageService.class,
                    new Intent(app, CheckPushMessageService.class)).create().startCommand(0, 1);
            // The next scheduled alarm must target this service again, so the hourly cycle goes on
            // without a request to the back end.
            ShadowAlarmManager.ScheduledAlarm next = shadowOf(
                    (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            assertEquals(CheckPushMessageService.class.getName(),
                    shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Receives the app's network-change events. */
    public static class NetworkListener {
        /**
         * Events collected in order of arrival; the network test expects exactly one.
         */
        final List<NetworkChangeEvent> events = new ArrayList<NetworkChangeEvent>();

        @Subscribe
        public void onEvent(NetworkChangeEvent event) {
            events.add(event);
        }
    }

    /**
     * Builds a push-app broadcast for the fixed app package com.example.game; a null market puts
     * that extra in with no value.
     */
    private static Intent pushApp(String action, String market) {
        return new Intent(action).putExtra(PushAppEventReceiver.EXTRA_MARKET_PACKAGE, market)
                .putExtra(PushAppEventReceiver.EXTRA_APP_PACKAGE, "com.example.game");
    }
}
