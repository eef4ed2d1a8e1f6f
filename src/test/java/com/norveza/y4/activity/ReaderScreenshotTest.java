/*
 * Opens an online book in the reader from a plain host activity through the launcher, writes a
 * small PNG into the reader's cache directory, starts the screenshot float activity on that file's
 * path and clicks its centre container. It then checks that the next screen started from the
 * reader is the share activity. setUp prepares the screen helpers and the image loader, and starts
 * a back-end server with bookshelf and reader endpoints. tearDown winds the reader's controller
 * down and stops that server, so the test must assign controller before anything else can fail.
 */
package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.account.manager.AccountManager;
import com.norveza.controller.main.R;
import com.norveza.controller.share.UMShareActivity;
import com.norveza.controller.share.screenshot.ScreenFloatActivity;
import com.norveza.start.Screens;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** A screenshot taken while reading an online book. */
@RunWith(RobolectricTestRunner.class)
public class ReaderScreenshotTest {

    private BackendServer server;
    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
    }

    @After
    public void tearDown() {
        // The reader goes through pause, stop and destroy in lifecycle order before the server
        // stops, so anything the reader does while closing still finds the back end up.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void theScreenshotsThumbnailSharesThePageOfTheBook() throws Exception {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, ReadActivityTest.onlineMark(AccountManager.getUserId()), -1);
        // The intent the launcher started from the shelf is replayed into a real ReadActivity, so
        // the reader gets exactly the extras the launcher built.
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
        ReadActivity reader = ReadActivityTest.waitForPages(controller.get());

        File file = new File(reader.getCacheDir(), "Screenshot_1.png");
        FileOutputStream out = new FileOutputStream(file);
        // A blank 48 by 80 ARGB bitmap compressed at quality 100 is enough for a decodable PNG
        // file; its pixels are never checked.
        Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The float that the detector starts over the reader for a new screenshot.
        Intent intent = new Intent(reader, ScreenFloatActivity.class).putExtra("path", file.getPath());
        ScreenFloatActivity thumbnail = Robolectric.buildActivity(ScreenFloatActivity.class, intent).setup().get();
        // Advances the main looper by 600 ms so work the float posts with a delay during setup
        // runs before the click.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        thumbnail.findViewById(R.id.center_container_rl).performClick();

        // Success means the share screen was started on behalf of the reader, not merely that the
        // click caused no error.
        assertEquals(UMShareActivity.class.getName(), Screens.waitForStart(reader).getComponent().getClassName());
    }
}
