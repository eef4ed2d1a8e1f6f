/*
 * Drives the reader's settings panel through real click handlers and checks the stored read
 * settings afterwards. The first test walks the chain from the reader to the more-settings screen
 * and then to the simple-mode screen. Each child is built from the Intent its parent started for a
 * result, and each result is passed back up by hand with receiveResult. The second test checks the
 * result Intent that more settings builds, and the third checks the panel's quick toggle and its
 * one-time tip toast.
 */
package com.norveza.y4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinManager;
import com.norveza.y4.model.domain.ReadSettings;

import com.norveza.y4.view.ReaderMenuTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * The simple mode, set from the menu's settings panel: through More settings and the simple-mode
 * screen (their results handed back to the reader), or by the panel's quick toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleModeSettingsTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        SkinManager.init();
    }



    @Test
    public void moreSettingsAndTheSimpleModeScreenHandTheirChoicesBackToTheReader() throws Exception {
        ReadActivity reader = ReaderMenuTest.openLocalBook();
        ReadSettings settings = ReadSettings.getInstance(reader);
        // Remembers the volume-key setting so the last check can confirm that the voice toggle
        // flipped it, whatever its starting value.
        boolean volumeKeys = settings.getSettingsData().isVolumeKeyEnabled();
        assertFalse(settings.isSimpleMode());

        ReaderMenuTest.openSettingsPanel(reader).findViewById(R.id.y4_view_menu_set_more_tv).performClick();
        ShadowActivity.IntentForResult more = shadowOf(reader).getNextStartedActivityForResult();
        // More settings is started for a result with request code 4097.
        assertEquals(4097, more.requestCode);
        assertEquals(MoreReadSettingActivity.class.getName(), more.intent.getComponent().getClassName());
        MoreReadSettingActivity moreScreen = Robolectric.buildActivity(MoreReadSettingActivity.class,
                more.intent).setup().get();
        // the bar keeps the title that the screen sets in onCreate
        assertEquals(moreScreen.getString(R.string.setting_title), moreScreen.getBdActionBar().getTitle());
        // This click changes the volume-key setting on the more-settings screen; the change only
        // reaches the reader's settings at the end of the chain.
        moreScreen.findViewById(R.id.y4_moresetting_item_voice_toggle_btn).performClick();

        moreScreen.findViewById(R.id.y4_moresetting_item_simple_mode_rllayout).performClick();
        ShadowActivity.IntentForResult simple = shadowOf(moreScreen).getNextStartedActivityForResult();
        // The simple-mode screen is started from more settings with request code 4099.
        assertEquals(4099, simple.requestCode);
        SimpleModeSettingActivity simpleScreen = Robolectric.buildActivity(SimpleModeSettingActivity.class,
                simple.intent).setup().get();
        simpleScreen.findViewById(R.id.y4_simple_mode_set_toggle_btn).performClick();
        // The simple-mode screen sets RESULT_OK as soon as its toggle is clicked, before the
        // screen is closed.
        assertEquals(Activity.RESULT_OK, shadowOf(simpleScreen).getResultCode());
        // Hands the simple screen's result to more settings as if that screen had finished.
        shadowOf(moreScreen).receiveResult(simple.intent, Activity.RESULT_OK,
                shadowOf(simpleScreen).getResultIntent());

        // More settings must have built its own result, so that both changes can be passed up to
        // the reader.
        Intent back = shadowOf(moreScreen).getResultIntent();
        assertNotNull(back);
        // Delivers the more-settings result to the reader under the original request Intent; the
        // looper is idled so the reader's posted work runs before the checks.
        shadowOf(reader).receiveResult(more.intent, shadowOf(moreScreen).getResultCode(), back);
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isSimpleMode());
        // The flip is checked as the negation of the value read at the start.
        assertEquals(!volumeKeys, settings.getSettingsData().isVolumeKeyEnabled());
    }

    /** A device refuses to hand back a result Intent that claims file descriptors. */
    @Test
    public void moreSettingsHandBackAResultWithoutFileDescriptors() throws Exception {
        ReadActivity reader = ReaderMenuTest.openLocalBook();
        ReaderMenuTest.openSettingsPanel(reader).findViewById(R.id.y4_view_menu_set_more_tv).performClick();
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        MoreReadSettingActivity moreScreen = Robolectric.buildActivity(MoreReadSettingActivity.class,
                intent).setup().get();
        moreScreen.findViewById(R.id.y4_moresetting_item_voice_toggle_btn).performClick();

        // A single voice-toggle click is enough to give more settings a result Intent to inspect.
        assertFalse(shadowOf(moreScreen).getResultIntent().hasFileDescriptors());
    }

    @Test
    public void theQuickToggleShowsItsTipOnlyOnTheFirstSwitchOn() throws Exception {
        ReadActivity reader = ReaderMenuTest.openLocalBook();
        ReadSettings settings = ReadSettings.getInstance(reader);
        Dialog menu = ReaderMenuTest.openSettingsPanel(reader);
        // The first switch-on turns simple mode on and shows the tip toast.
        menu.findViewById(R.id.y4_view_menu_set_simple_tv).performClick();
        assertTrue(settings.isSimpleMode());
        assertEquals(reader.getString(R.string.simple_mode_click_tips), ShadowToast.getTextOfLatestToast());

        // Clears the recorded toasts so the null check below sees only toasts raised by the next
        // two clicks.
        ShadowToast.reset();
        menu.findViewById(R.id.y4_view_menu_set_simple_tv).performClick();
        assertFalse(settings.isSimpleMode());
        menu.findViewById(R.id.y4_view_menu_set_simple_tv).performClick();
        assertTrue(settings.isSimpleMode());
        // The second switch-on shows no toast, so the tip appears only the first time.
        assertNull(ShadowToast.getLatestToast());
    }
}
