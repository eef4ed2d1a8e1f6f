/*
 * Exercises the bookmark-update check outside the app's screens. With a logged-in user, one
 * bookmark and one stored book record, checkUpdate is called directly and the test waits for the
 * notification it posts. It then checks the callback's code, the notification's title and tap
 * target, and that the next check is no longer due. Two more tests cover early results that the
 * callback reports at once: the app being open and the night hours. Each test moves the default
 * time zone to fix the local hour and restores it in a finally block, stopping any server it
 * started there too.
 */
package com.norveza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import backend.BackendServer;
import com.norveza.activity.SplashActivity;
import com.norveza.android.app.AppContext;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.AccountDao;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;

/** The bookmark-update check as its job runs it while the program is closed (not started here). */
@RunWith(RobolectricTestRunner.class)
public class BookUpdateNotificationTest {

    /**
     * With the app closed, the bookmark-update check asks the back end about the shelf's
     * books and posts "N books updated" (id 20006), which opens the splash.
     */
    @Test
    public void closedAppAnnouncesUpdatedShelfBooks() throws Exception {
        // The application object is the context handed to the check.
        Application app = RuntimeEnvironment.getApplication();
        // The Application's start-up, which runs in the process that the system starts for the job.
        Screens.startUp();
        // Kept so the finally block can put the process-wide default zone back for later tests.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a whole-hour GMT offset that makes the local hour noon, outside the check's night
        // pause. At 15:00 UTC, for example, 12 - 15 = -3 gives "GMT-3" and a local hour of 12;
        // minutes are left as they are.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        BackendServer server = BackendServer.start(0);
        try {
            UserInfo user = new UserInfo();
            user.setUserId("38001");
            user.setMobile("13800000000");
            user.setLoginState(1);
            // A logged-in account whose user id 38001 is the one the bookmark and book record
            // below are saved under.
            AccountDao.getInstance().saveLoginUserInfo(user);
            BookMarkInfo mark = new BookMarkInfo();
            mark.setUserId("38001");
            mark.setBookId("10001");
            mark.setSourceId("");
            mark.setBookName("Book");
            mark.setBookType(9);
            // One shelf entry for book 10001, which is the book the check asks the back end about.
            BookMarkDao.getInstance().saveBookMark(mark);
            // The client knows 100 chapters; the back end has 120.
            BookInfoBean book = new BookInfoBean();
            book.setUserId("38001");
            book.setBookId("10001");
            book.setSourceId("");
            // The gap between this chapter count and the back end's larger one is what makes the
            // book count as updated.
            book.setBookMaxOid(100);
            book.setCatalogUpdateTime("1765700000");
            BookInfoProvider.getInstance().saveOrUpdateBookInfo(book);

            // A one-element array lets the anonymous callback store the code, since a captured
            // local must be effectively final.
            final int[] result = {0};
            CheckMarksUpdateScheduler.checkUpdate(app, new CheckMarksUpdateScheduler.ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    result[0] = resultCode;
                }
            });
            ShadowNotificationManager notifications = shadowOf(
                    (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // The notification is posted after the back end answers, so this polls until id 20006
            // shows up instead of asserting at once.
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return notifications.getNotification(20006) != null;
                }
            });
            // Read after the wait, unlike the early codes that the helper below reads straight
            // away.
            assertEquals(CheckMarksUpdateScheduler.ResultCallback.RESULT_CHECKED, result[0]);
            Notification notification = notifications.getNotification(20006);
            // With one book behind the back end, the title is expected to contain the count 1.
            assertTrue(shadowOf(notification).getContentTitle().toString().contains("1"));
            // The pending intent's saved intent is the one a tap would start.
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
            // Checked now: the next run waits two hours.
            assertFalse(CheckMarksUpdateScheduler.isUpdateCheckDue());
        } finally {
            server.stop();
            TimeZone.setDefault(zone);
        }
    }

    /** While the program's screens are open the check is put off. */
    @Test
    public void openAppPutsTheCheckOff() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Fixes the local hour at noon as in the first test, so the open app is the only thing
        // putting the check off.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        BackendServer server = BackendServer.start(0);
        try {
            // Brings the app up to its main screen, so its screens count as open.
            StartProgram.launchToMainScreen(server);
            assertEquals(CheckMarksUpdateScheduler.ResultCallback.RESULT_APP_OPEN, checkUpdate());
        } finally {
            server.stop();
            TimeZone.setDefault(zone);
        }
    }

    /** From midnight to six the check asks nothing and says so. */
    @Test
    public void nightTimeCheckIsPutOff() {
        // Only the app context is set up and no server is started, since the check should ask
        // nothing.
        AppContext.init(RuntimeEnvironment.getApplication());
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // This offset makes the local hour 3, inside the midnight-to-six pause; at 1:00 UTC, for
        // example, 3 - 1 = 2 gives "GMT+2".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 3 - utcHour)));
        try {
            assertEquals(CheckMarksUpdateScheduler.ResultCallback.RESULT_QUIET_HOURS, checkUpdate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Runs the bookmark-update check and gives the result code that it reports at once. */
    private static int checkUpdate() {
        // Stays 0 unless the callback runs before checkUpdate returns, so a result reported later
        // would read as 0 here.
        final int[] result = {0};
        CheckMarksUpdateScheduler.checkUpdate(RuntimeEnvironment.getApplication(),
                new CheckMarksUpdateScheduler.ResultCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        result[0] = resultCode;
                    }
                });
        return result[0];
    }
}
