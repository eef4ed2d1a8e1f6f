/*
 * Drives the eye-protection item of the reader's settings panel under Robolectric, first with
 * overlay drawing refused and then allowed. The refused tap must start the system
 * overlay-permission screen for a result. The allowed tap must flip the stored eye-protection flag
 * and add or remove the tint view in the window manager to match.
 */
package com.norveza.y4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.provider.Settings;

import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinManager;
import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.view.functionhelper.ProtectEyeModeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;


/** The reader menu's settings panel: the eye-protection overlay. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsPanelTest {

    @Before
    public void setUp() {
        // The reader activity and its menu need the application context, the image loader and the
        // skin manager before they are built, so all three are set up before each test.
        AppContext.init(RuntimeEnvironment.getApplication());
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        SkinManager.init();
    }



    @Test
    public void eyeProtectionAsksForTheOverlayPermissionAndWithItTurnsOn() throws Exception {
        ReadActivity reader = ReaderMenuTest.openLocalBook();
        Dialog menu = ReaderMenuTest.openSettingsPanel(reader);
        // With overlays refused, the click must lead to the permission request instead of
        // switching the setting.
        ShadowSettings.setCanDrawOverlays(false);
        menu.findViewById(R.id.y4_view_menu_set_protect_tv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // The exact request code is pinned here, so changing it in the panel needs the same change
        // in this test.
        assertEquals(1101, asked.requestCode);
        // This is read after the refused tap, so the granted tap below is checked against whatever
        // state that tap left.
        boolean on = ReadSettings.getInstance(reader).getSettingsData().isEyeProtectionOn();

        ShadowSettings.setCanDrawOverlays(true);
        menu.findViewById(R.id.y4_view_menu_set_protect_tv).performClick();
        assertEquals(!on, ReadSettings.getInstance(reader).getSettingsData().isEyeProtectionOn());
        // The tint is a view laid over the screen in the app's window manager.
        boolean tinted = false;
        // Every view held by the shadow window manager is scanned, and the tint counts as present
        // if any one of them is a ProtectEyeModeView. Turning protection off must therefore remove
        // the view from the window manager, not just hide it.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            tinted |= view instanceof ProtectEyeModeView;
        }
        assertEquals(!on, tinted);
    }
}
