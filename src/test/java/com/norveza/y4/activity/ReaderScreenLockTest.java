/*
 * Puts the reader into automatic page turning and checks that a screen-off broadcast stops it when
 * the device is in landscape with auto-rotate on. setUp turns on the system accelerometer-rotation
 * setting, and the test's "land" qualifier supplies the orientation. autoReading opens the online
 * book, waits for the catalog, then clicks the menu, its settings and the auto option, and returns
 * the page view once it reports auto scroll. tearDown destroys the reader through the controller
 * that autoReading stored, before stopping the server.
 */
package com.norveza.y4.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.account.manager.AccountManager;
import com.norveza.controller.main.R;
import com.norveza.start.Screens;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.view.ReadViewManager;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The screen locked while the reader turns pages by itself. */
@RunWith(RobolectricTestRunner.class)
public class ReaderScreenLockTest {

    private BackendServer server;
    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() throws Exception {
        Screens.startUp();
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        // Auto-rotate is switched on for every test before the reader starts, as the landscape
        // case requires it.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** The online book at its chapter 2, turning pages by itself (menu, settings, auto). */
    private ReadViewManager autoReading() throws Exception {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, ReadActivityTest.onlineMark(AccountManager.getUserId()), -1);
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
        final ReadActivity reader = ReadActivityTest.waitForPages(controller.get());
        // The menu is only opened once the catalog has loaded.
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return reader.mReaderModel.getCatalogItems() != null;
            }
        });
        reader.onClick(OnReadViewEventListener.ClickAction.MENU);
        // Idling lets the menu dialog show, so getLatestDialog returns it.
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.y4_view_menu_bottom_setting_lin).performClick();
        // The auto option is clicked in the same menu dialog, after its settings control.
        menu.findViewById(R.id.y4_view_menu_set_auto_tv).performClick();
        // Idling lets auto turning start before isAutoScroll is checked.
        ShadowLooper.idleMainLooper();
        ReadViewManager pages = (ReadViewManager) reader.findViewById(R.id.page_manager);
        assertTrue(pages.isAutoScroll());
        return pages;
    }

    @Test
    @Config(qualifiers = "land")
    public void lockingTheScreenInLandscapeWithAutoRotateStopsTheAutoTurning() throws Exception {
        ReadViewManager pages = autoReading();
        // The broadcast is sent through the reader's own context, and the following idle delivers
        // it before the assertion.
        controller.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(pages.isAutoScroll());
    }
}
