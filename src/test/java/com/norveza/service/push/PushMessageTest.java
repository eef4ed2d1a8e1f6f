/*
 * Feeds a pushed message to the app's push intent service as the push SDK would, with an id and a
 * JSON body as extras. It then checks what lands in the notification bar under
 * PushReceiver.NOTIFICATION_ID_PUSH. The service hands the message on inside the app, so each push
 * idles the main looper before the notification is read. One test shows a supported book message
 * with its title, text and tap target. The other shows that an unknown type, a body that is not
 * JSON, and a second message on the same day change nothing.
 */
package com.norveza.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norveza.android.app.AppContext;
import com.norveza.controller.TaobaoIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A pushed message as the push SDK hands it to the app's Agoo service: re-broadcast inside the
 * app, then shown in the notification bar by the display rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Shadow of the system notification manager, set up in setUp for each test.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void push(String id, String body) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("body", body);
        // Runs the intent service's handling synchronously on this thread.
        Robolectric.buildIntentService(TaobaoIntentService.class, intent).create().handleIntent();
        // Lets the in-app rebroadcast reach its receiver before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownTitle() {
        Notification notification = notifications.getNotification(PushReceiver.NOTIFICATION_ID_PUSH);
        // Null when nothing has been posted under the push id, so tests can assert that no message
        // was shown.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void aPushedBookIsShownWithItsTitle() {
        // Type 2 carries a book id as its target.
        push("m1", "{\"type\":2,\"title\":\"山河故人\",\"content\":\"新章节\",\"target\":\"10001\"}");

        Notification notification = notifications.getNotification(PushReceiver.NOTIFICATION_ID_PUSH);
        assertNotNull(notification);
        assertEquals("山河故人", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新章节", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.contentIntent);
    }

    @Test
    public void unsupportedBadAndOverTheDailyLimitMessagesAreNotShown() {
        push("u", "{\"type\":99,\"title\":\"未知\",\"target\":\"t\"}");
        push("b", "not json");
        // Neither the unknown type 99 nor the bad body posts anything.
        assertNull(shownTitle());

        // Without the app's push settings the daily limit is 0: the first message of the day
        // still shows, the next one doesn't.
        push("m1", "{\"type\":1,\"title\":\"活动一\",\"target\":\"example.org/a\"}");
        push("m2", "{\"type\":1,\"title\":\"活动二\",\"target\":\"example.org/b\"}");
        // m2 was dropped, so the notification still shows m1's title.
        assertEquals("活动一", shownTitle());
    }
}
