/*
 * Robolectric test of how dou-ticket pushes become notifications: each push is handed to the push
 * intent service as an Intent with an id and a JSON body of type 4. The title shown is then read
 * from notification 20004 through the shadow NotificationManager. Two pushes show, the second
 * replacing the first. A third push inside the reminder interval leaves the second's title in
 * place.
 */
package com.norveza.douticket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norveza.android.app.AppContext;
import com.norveza.controller.TaobaoIntentService;
import com.norveza.service.push.PushAgent2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dou-ticket pushes are shown at most twice in the reminder interval (72 hours unless the server says). */
@RunWith(RobolectricTestRunner.class)
public class DouTicketRemindTest {

    @Test
    public void aThirdTicketPushInTheIntervalIsNotShown() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        PushAgent2.register(app);
        push("t1", "第一张豆券快过期了");
        push("t2", "第二张豆券快过期了");
        // The notification id is fixed, so the second push takes the first one's place and its
        // title is the one shown.
        assertEquals("第二张豆券快过期了", shownTitle(app));
        push("t3", "第三张豆券快过期了");
        // Still the second title: the third push was dropped rather than shown over it.
        assertEquals("第二张豆券快过期了", shownTitle(app));
    }

    private static void push(String id, String title) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        // The title is spliced into the JSON text unescaped, so it must not contain quotes or
        // backslashes.
        intent.putExtra("body", "{\"type\":4,\"title\":\"" + title + "\",\"target\":\"t\"}");
        // handleIntent runs the service's work on the test thread, and the looper idle then runs
        // whatever it posted to the main thread before the notification is read.
        Robolectric.buildIntentService(TaobaoIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownTitle(Application app) {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(20004);
        // Returns null when nothing has been posted under id 20004.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }
}
