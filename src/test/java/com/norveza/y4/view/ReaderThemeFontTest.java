package com.norveza.y4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.theme.ReadSkinHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.norveza.base.common.AppPaths;
import com.norveza.database.dao.impl.FontInfoDownloadDao;
import com.norveza.service.down.bean.FontInfo;
import com.norveza.y4.model.domain.ReadSettings;

import java.io.File;
import java.util.Collections;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

/** The reader settings panel's theme and font rows, tapped as a finger does. */
@RunWith(RobolectricTestRunner.class)
public class ReaderThemeFontTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        SkinManager.init();
    }


    /** A finger's down and up at the centre of the row's child, then the single-tap wait. */
    private static void tap(HorizontialListView row, int child) {
        View cell = row.getChildAt(child);
        float x = (cell.getLeft() + cell.getRight()) / 2f;
        float y = (cell.getTop() + cell.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void tappingANightThemeReskinsThePage() throws Exception {
        ReadActivity reader = ReaderMenuTest.openLocalBook();
        try {
            reader.onClick(OnReadViewEventListener.ClickAction.MENU);
            ShadowLooper.idleMainLooper();
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(R.id.y4_view_menu_bottom_setting_lin).performClick();
            View decor = Screens.laidOut(menu.getWindow().getDecorView());
            HorizontialListView row = (HorizontialListView) decor.findViewById(
                    R.id.y4_view_menu_setting_theme_list);
            assertTrue(row.getHeight() > 0 && row.getChildCount() > 4);
            assertFalse(ReadSkinHelper.isNightSkin());
            Object page = ReflectionHelpers.getField(reader, "mReaderModel");
            Paint text = ReflectionHelpers.getField(page, "textPaint");
            assertEquals(Color.BLACK, text.getColor());

            tap(row, 4);
            assertEquals(ReadSkinHelper.SKIN_ID_ORDER[4], ReadSkinHelper.getCurrentSkinId());
            assertTrue(ReadSkinHelper.isNightSkin());
            // The page is drawn again with the night skin's text colour.
            assertEquals(Color.LTGRAY, text.getColor());
            Screens.laidOut(decor);
            assertTrue(row.getChildAt(4).isSelected());
            assertFalse(row.getChildAt(0).isSelected());
        } finally {
            reader.finish();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void tappingADownloadedFontSetsTheReadersFont() throws Exception {
        File fonts = new File(AppPaths.FONT_DOWNLOAD_DIR);
        fonts.mkdirs();
        new FileWriter(new File(fonts, "kai.ttf")).close();
        FontInfo kai = new FontInfo();
        kai.setFontName("楷体");
        kai.setFontFileName("kai.ttf");
        kai.setFontUrl("http://127.0.0.1/kai.ttf");
        kai.setDownLoadState(5);
        FontInfoDownloadDao.getInstance().saveData(Collections.singletonList(kai));

        ReadActivity reader = ReaderMenuTest.openLocalBook();
        try {
            reader.onClick(OnReadViewEventListener.ClickAction.MENU);
            ShadowLooper.idleMainLooper();
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(R.id.y4_view_menu_bottom_setting_lin).performClick();
            HorizontialListView row = null;
            for (int i = 0; i < 100 && (row == null || row.getChildCount() < 2); i++) {
                Thread.sleep(50);
                View decor = Screens.laidOut(menu.getWindow().getDecorView());
                row = (HorizontialListView) decor.findViewById(R.id.y4_view_menu_setting_font_list);
            }
            tap(row, 1);
            assertEquals("kai.ttf", ReadSettings.getInstance(reader).getSettingsData().getFontName());
        } finally {
            reader.finish();
            ShadowLooper.idleMainLooper();
        }
    }
}
