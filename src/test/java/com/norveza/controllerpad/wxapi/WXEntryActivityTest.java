/*
 * Checks that an intent aimed at the package's .wxapi.WXEntryActivity name resolves through the
 * manifest to this package's WXEntryActivity class. It also checks that the screen finishes as
 * soon as it is set up.
 */
package com.norveza.controllerpad.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat answers to <application id>.wxapi.WXEntryActivity, which the manifest leads to this screen. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatsAnswerReachesTheCallbackScreenWhichCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent answer = new Intent().setComponent(
                new ComponentName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity"));
        // Resolution goes through the package manager's view of the manifest; targetActivity is
        // set for an activity alias, so the match shows where the alias leads.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(answer, 0);
        assertNotNull(resolved);
        assertEquals(WXEntryActivity.class.getName(), resolved.activityInfo.targetActivity);

        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The screen is finishing right after setup, with no user action.
        assertTrue(screen.isFinishing());
    }
}
