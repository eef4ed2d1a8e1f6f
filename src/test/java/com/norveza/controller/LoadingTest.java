/*
 * Drives the Loading splash twice in one application and checks where each launch goes. The launch
 * helper builds the activity, checks that Back is consumed, waits until PreferenceUtil no longer
 * reports an upgrade, then advances the main looper one second so the splash delay ends, and
 * returns the intent the splash started. The test calls startUp and starts a BackendServer first.
 * The first launch must open NewbieGuideActivity, and the second must open MainActivity.
 */
package com.norveza.controller;

import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import backend.BackendServer;
import com.norveza.activity.MainActivity;
import com.norveza.activity.NewbieGuideActivity;
import com.norveza.common.PreferenceUtil;
import com.norveza.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/** The older splash as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    /** Runs the splash's steps until it opens its next screen. */
    private static Intent launch(Application app) throws Exception {
        ActivityController<Loading> controller = Robolectric.buildActivity(Loading.class).setup();
        Loading loading = controller.get();
        // Back is swallowed while it waits.
        assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The background start-up records this version before the splash delay ends.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                // isUpgrade turning false is the sign that the version has been recorded, so the
                // looper is only advanced after that state is in place.
                return !PreferenceUtil.isUpgrade(app);
            }
        });
        // One second of main-looper time lets the splash's delayed step run; that step must finish
        // the activity and start the next screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(loading.isFinishing());
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertNotNull(next);
        // Destroying the first splash means the second launch builds a fresh activity rather than
        // reusing this one.
        controller.destroy();
        return next;
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startUp();
        BackendServer server = BackendServer.start(0);
        try {
            // The order matters. Both launches share the application's preferences, so the first
            // sees first-run state and opens the guide, and the second, after the version is
            // saved, opens the main screen.
            assertEquals(NewbieGuideActivity.class.getName(), launch(app).getComponent().getClassName());
            assertEquals(MainActivity.class.getName(), launch(app).getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
