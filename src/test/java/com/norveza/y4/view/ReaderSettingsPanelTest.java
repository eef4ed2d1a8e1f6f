package com.norveza.y4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinManager;
import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.ReadSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileWriter;

/** The reader menu's settings panel: the eye-protection overlay. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsPanelTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        SkinManager.init();
    }

    private ReadActivity openLocalBook() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "panel.txt");
        FileWriter w = new FileWriter(book);
        for (int i = 0; i < 200; i++) {
            w.write("第" + i + "行 这是一本用来测试设置面板的书。\n");
        }
        w.close();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(host, book.getPath(), -1);
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return reader;
    }

    private static Dialog openSettingsPanel(ReadActivity reader) {
        reader.onClick(OnReadViewEventListener.ClickAction.MENU);
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.y4_view_menu_bottom_setting_lin).performClick();
        return menu;
    }

    @Test
    public void eyeProtectionAsksForTheOverlayPermissionAndWithItTurnsOn() throws Exception {
        ReadActivity reader = openLocalBook();
        Dialog menu = openSettingsPanel(reader);
        ShadowSettings.setCanDrawOverlays(false);
        menu.findViewById(R.id.y4_view_menu_set_protect_tv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(1101, asked.requestCode);
        boolean on = ReadSettings.getInstance(reader).getSettingsData().isEyeProtectionOn();

        ShadowSettings.setCanDrawOverlays(true);
        menu.findViewById(R.id.y4_view_menu_set_protect_tv).performClick();
        assertEquals(!on, ReadSettings.getInstance(reader).getSettingsData().isEyeProtectionOn());
    }
}
