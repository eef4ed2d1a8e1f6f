package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.google.gson.JsonObject;
import com.norveza.android.app.AppContext;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.voice.manager.NotificationHelper;
import com.norveza.y4.voice.service.VoiceService;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

/** J31: a tap on the read-aloud notification returns to the reader with the book read aloud. */
@RunWith(RobolectricTestRunner.class)
public class ReaderVoiceNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent with which the shelf opens a local text file. */
    private Intent openIntent(String name) throws Exception {
        File book = new File(app.getFilesDir(), name + ".txt");
        FileWriter w = new FileWriter(book);
        for (int i = 0; i < 100; i++) {
            w.write("第" + i + "行 " + name + "的正文。\n");
        }
        w.close();
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        return shadowOf(shelf).getNextStartedActivity();
    }

    @Test
    public void theNotificationBringsBackTheBookReadAloud() throws Exception {
        AppContext.init(app);
        ImageLoader.setAppContext(app);
        SkinManager.init();
        final BackendServer server = BackendServer.start(0);
        try {
            // The speech plug-in is installed, and the system binds the reader to the voice service.
            PackageInfo plugIn = new PackageInfo();
            plugIn.packageName = "com.iflytek.vflynote";
            plugIn.applicationInfo = new ApplicationInfo();
            plugIn.applicationInfo.packageName = plugIn.packageName;
            shadowOf(app.getPackageManager()).installPackage(plugIn);
            VoiceService service = Robolectric.buildService(VoiceService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, VoiceService.class), service.onBind(new Intent()));

            ActivityController<ReadActivity> controller =
                    Robolectric.buildActivity(ReadActivity.class, openIntent("山河")).setup();
            ReadActivity reader = controller.get();
            ShadowLooper.idleMainLooper();
            reader.onClick(com.norveza.y4.listener.OnReadViewEventListener.ClickAction.MENU);
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.y4_menu_top_voice).performClick();
            ShadowLooper.idleMainLooper();

            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent tap = shadowOf(nm).getNotification(NotificationHelper.ID).contentIntent;
            Y4BookInfo book = reader.mReaderModel.getBookInfo();

            // On the same book the reader stays as it is.
            tap.send();
            Intent jump = shadowOf(app).getNextStartedActivity();
            assertEquals(ReadActivity.class.getName(), jump.getComponent().getClassName());
            controller.newIntent(jump);
            assertSame(book, reader.mReaderModel.getBookInfo());

            // Another book opened meanwhile: the reader goes back to the one read aloud.
            controller.newIntent(openIntent("故人"));
            ShadowLooper.idleMainLooper();
            assertTrue(reader.mReaderModel.getBookInfo().getFliePath().endsWith("故人.txt"));
            tap.send();
            controller.newIntent(shadowOf(app).getNextStartedActivity());
            ShadowLooper.idleMainLooper();
            assertTrue(reader.mReaderModel.getBookInfo().getFliePath().endsWith("山河.txt"));

            StatisticsAgent.upload();
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return jumps(server) == 2;
                }
            });
        } finally {
            server.stop();
        }
    }

    private static int jumps(BackendServer server) {
        int n = 0;
        for (JsonObject event : server.getStatEvents()) {
            if ("v_n_j5".equals(event.get("ev_id").getAsString())) {
                n++;
            }
        }
        return n;
    }
}
