/*
 * Walks the share flow end to end. A ShareAgent built on a plain host activity is told to share,
 * and launch takes the intent it started, checks that it targets UMShareActivity, builds that
 * activity from it and settles the loopers. The shared callback appends each start and each result
 * to results as text, so each test checks the whole sequence of reports with one string
 * comparison. Tests then act on the latest dialog by pressing a platform button or cancelling,
 * settle again, and expect the activity to be finishing.
 */
package com.norveza.controller.share;

import static com.norveza.start.Screens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.norveza.android.app.AppContext;
import com.norveza.controller.share.PlatformConfig.PLATFORM;
import com.norveza.controller.share.api.ShareAgent;
import com.norveza.controller.share.callback.PreShareCallback;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.controller.share.dialog.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A share as the app's agents start it: the agent opens UMShareActivity, which shows the platform
 * dialog or shares straight to a preset platform, and reports the result to the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class UMShareFlowTest {

    private Application app;
    private Activity host;
    private final List<String> results = new ArrayList<String>();

    /**
     * Start entries read "start PLATFORM" and result entries read "PLATFORM code", for example
     * "MORE 1"; the message argument is dropped.
     */
    private final ShareCallback callback = new ShareCallback() {
        @Override
        public void onShareStart(PLATFORM platform) {
            results.add("start " + platform);
        }

        @Override
        public void onShareResult(PLATFORM platform, int result, String message) {
            results.add(platform + " " + result);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // The agent starts UMShareActivity from this host, so the host's shadow holds the intent
        // that launch reads.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the agent's share and launches the activity it asked for. */
    private UMShareActivity launch(ShareAgent agent) {
        agent.share();
        // getNextStartedActivity removes the intent from the host's shadow, so each launch sees
        // only the one its own share started.
        Intent intent = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(UMShareActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the activity from the intent by itself, so it is built here
        // from that same intent to receive what the agent put in it.
        ActivityController<UMShareActivity> controller = Robolectric.buildActivity(UMShareActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Lets the delayed steps and the worker-thread steps of the share run. */
    private void settle() {
        // Twenty rounds of 300 ms of looper time give about six seconds for delayed posts. The 20
        // ms real sleep in each round gives worker threads time to post back before the next idle.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs anything that was posted during the final sleep.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingMoreInTheDialogRunsPreShareAndSharesToTheSystemSheet() {
        final List<String> steps = new ArrayList<String>();
        ShareAgent agent = new ShareAgent(host).setTitle("Book").setText("Read this").setUrl("http://h/b")
                .setCallback(callback).setPreShareCallback(new PreShareCallback() {
                    @Override
                    public void onPreShare(ShareData2 shareData) {
                        steps.add("prepare " + shareData.getPlatform());
                        // The pre-share hook can change the data before it is sent; here it
                        // replaces the text.
                        shareData.setText("Prepared");
                    }
                });
        UMShareActivity activity = launch(agent);

        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button more = findButton(dialog, app.getString(R.string.share_platform_more));
        more.performClick();
        settle();

        // onPreShare ran exactly once, with the platform chosen in the dialog, MORE.
        assertEquals("[prepare MORE]", steps.toString());
        // The start report comes before the result, and both name MORE.
        assertEquals("[start MORE, MORE 1]", results.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheDialogReportsNoneAndCloses() {
        UMShareActivity activity = launch(new ShareAgent(host).setTitle("t").setCallback(callback));
        // Cancelling with no platform picked must report NONE with code 2.
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertEquals("[NONE 2]", results.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void presetPlatformWithoutItsAppReportsUnavailable() {
        UMShareActivity activity = launch(new ShareAgent(host).setTitle("t").setPlatform(PLATFORM.QQ).setCallback(callback));
        // There is no settle here. With a preset platform the dialog is skipped, and the report
        // and toast are already present when launch returns.
        assertEquals("[QQ 3]", results.toString());
        assertEquals(app.getString(R.string.umeng_socialize_text_qq_no_install), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlatformWhoseShareFailsReportsFailure() {
        UMShareActivity activity = launch(new ShareAgent(host).setTitle("t").setCallback(callback));
        findButton(ShadowDialog.getLatestDialog(), app.getString(R.string.share_platform_sina)).performClick();
        settle();
        // SINA reports its start and then code 0.
        assertEquals("[start SINA, SINA 0]", results.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noCachedDataClosesAtOnce() {
        // With the cache emptied, an activity built without an intent has nothing to share.
        com.norveza.controller.share.helper.ShareDataCache.removeAll();
        UMShareActivity activity = Robolectric.buildActivity(UMShareActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    private static Button findButton(android.app.Dialog dialog, String label) {
        // Searches the dialog window's view tree for the view showing that label and casts it to
        // Button.
        return (Button) findText(dialog.getWindow().getDecorView(), label);
    }
}
