/*
 * Drives the skin manager through the reader's day/night switch and the loading of a store skin,
 * and checks the stored reader skin, the colour filter, the night flag and the current skin after
 * each step. setUp initialises the context holder before SkinManager and then attaches a themeable
 * that counts theme updates. A callback records the latest outcome, and readerSkinId reads the
 * reader's page theme back from the skin settings.
 */
package com.norveza.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.norveza.android.app.AppContext;
import com.norveza.skin.callback.SkinThemeable;
import com.norveza.skin.data.SkinUnit;
import com.norveza.skin.data.metafile.SkinMetafileBuildInfo;
import com.norveza.skin.data.setting.SkinSettingManager;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.manager.SkinManager;
import com.norveza.skin.manager.SkinRequestBuilder;
import com.norveza.skin.utils.SkinColorFilters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The reader's day/night switch and the use of a store skin, as the reader's settings panel and the
 * skin store call the skin manager.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinSwitchTest {

    private Application app;
    /**
     * Counts onThemeUpdate calls on the themeable attached in setUp, so a test can tell whether a
     * skin change reached the views.
     */
    private int updates;
    /**
     * Outcome of the latest callback, and null until one fires; calls made with a null callback
     * leave it unchanged.
     */
    private String result;

    private final SkinThemeable themeable = new SkinThemeable() {
        @Override
        public void onThemeUpdate() {
            updates++;
        }
    };

    private final SkinManager.SkinDefaultCallback callback = new SkinManager.SkinDefaultCallback() {
        @Override
        public void onSuccess() {
            result = "success";
        }

        @Override
        public void onFailed() {
            result = "failed";
        }
    };

    @Before
    public void setUp() {
        // As the Application starts: the context holder, then SkinManager.init.
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        SkinManager.init();
        // Attaching after init is what lets updates count every skin change made by the test.
        SkinManager.getInstance().attach(themeable);
    }

    private int readerSkinId() {
        SkinUnit unit = SkinSettingManager.getInstance().getSkinUnit(SkinMetafileBuildInfo.TYPE.READ);
        // -1 marks that no reader unit is stored, which keeps a missing unit apart from any real
        // skin id.
        return unit == null ? -1 : unit.getSkinId();
    }

    @Test
    public void nightSwitchDimsAndGivesBackTheReaderTheme() {
        // Day skin 6 at version 0 with no callback, so result stays null; a day skin sets no
        // colour filter.
        SkinManager.load(SkinRequestBuilder.build(new SkinUnit(6, 0)), null);
        assertNull(SkinColorFilters.getColorFilter());

        // From day mode this call turns night on, stores the night reader skin and sets a dimming
        // filter.
        SkinManager.loadSkin(callback);
        assertEquals("success", result);
        assertTrue(SkinConfig.isNightMode());
        assertEquals(SkinManager.NIGHT_READ_SKIN_ID, readerSkinId());
        assertNotNull(SkinColorFilters.getColorFilter());

        // The second call turns night off again and restores reader skin 6 from before the switch.
        SkinManager.loadSkin(null);
        assertFalse(SkinConfig.isNightMode());
        assertEquals(6, readerSkinId());
        // Three changes above, so three updates: loading 6, going to night and coming back to day.
        assertEquals(3, updates);
    }

    /** Choosing the day skin while night mode is on gives the reader back its day page theme. */
    @Test
    public void daySkinInNightModeGivesBackTheReaderTheme() {
        SkinManager.load(SkinRequestBuilder.build(new SkinUnit(6, 0)), null);
        SkinManager.loadSkin(null);

        SkinManager.load(SkinRequestBuilder.buildDayRequest(), null);
        assertFalse(SkinConfig.isNightMode());
        assertEquals(6, readerSkinId());
    }

    /** Started again in night mode, as theme 7's night switch left the preferences: day gives 7 back. */
    @Test
    public void dayThemeOutlivesARestartInNightMode() {
        // Writes the state a night switch from theme 7 leaves behind, before any skin call reads
        // it.
        app.getSharedPreferences("skin_setting", Context.MODE_PRIVATE).edit().putBoolean("night_mode", true)
                .putInt("READ_id", SkinManager.NIGHT_READ_SKIN_ID).putInt("day_read_id", 7).commit();
        SkinManager.loadSkin(null);
        assertEquals(7, readerSkinId());
    }

    @Test
    public void storeSkinIsUsedOnlyWithItsPackage() throws Exception {
        // No package file exists yet, so the load fails, the default skin stays and no update
        // fires.
        SkinManager.load(SkinRequestBuilder.build(new SkinUnit(1001, 2)), callback);
        assertEquals("failed", result);
        assertEquals(SkinConfig.DEFAULT_SKIN_ID, SkinConfig.getCurrentSkinId());
        assertEquals(0, updates);

        // An empty file at skin/<id>/data.zip under the files directory is enough for the load to
        // succeed.
        File pack = new File(app.getFilesDir(), "skin/1001/data.zip");
        assertTrue(pack.getParentFile().mkdirs() && pack.createNewFile());
        SkinManager.load(SkinRequestBuilder.build(new SkinUnit(1001, 2)), callback);
        assertEquals("success", result);
        assertEquals(1001, SkinConfig.getCurrentSkinId());
        assertEquals(2, SkinConfig.getCurrentSkinUnit().getVersion());
        assertEquals(1, updates);

        // At the next start a skin whose package is gone falls back to the built-in skin.
        assertTrue(pack.delete());
        SkinManager.loadDefaultSkin();
        assertEquals(SkinConfig.DEFAULT_SKIN_ID, SkinConfig.getCurrentSkinId());
    }
}
