/*
 * Exercises the reader settings panel under Robolectric: the theme row, the font row, the font
 * download list and the line spacing set in more settings. Each test opens a local book through
 * ReaderMenuTest and inspects the page model's private text paint and layout by reflection. Row
 * cells are tapped with synthetic touch events instead of performClick, so the row's own gesture
 * handling picks the item. Every test finishes the reader in a finally block and idles the looper,
 * so a failed assertion does not leave the activity running. The download test also starts a
 * BackendServer with SocialEndpoints registered to answer the font requests.
 */
package com.norveza.y4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.SystemClock;
import android.text.StaticLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendServer;
import backend.SocialEndpoints;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens;
import com.norveza.y4.MoreReadSettingActivity;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.theme.ReadSkinHelper;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;
import com.norveza.y4.model.service.ReaderEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import com.norveza.base.common.AppPaths;
import com.norveza.database.dao.impl.FontInfoDownloadDao;
import com.norveza.service.down.bean.FontInfo;
import com.norveza.y4.model.domain.ReadSettings;

import java.io.File;
import java.util.Collections;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/** The reader settings panel's theme and font rows, tapped as a finger does. */
@RunWith(RobolectricTestRunner.class)
public class ReaderThemeFontTest {

    @Before
    public void setUp() {
        // The reader and its menu need the application context, the image loader and the skin
        // manager in place before any activity is built.
        AppContext.init(RuntimeEnvironment.getApplication());
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        SkinManager.init();
    }


    /** A finger's down and up at the centre of the row's child, then the single-tap wait. */
    private static void tap(HorizontialListView row, int child) {
        // child is an index among the row's attached children, so the row must already be laid
        // out. For an index out of range, getChildAt returns null.
        View cell = row.getChildAt(child);
        // The centre of the cell's bounds in the row's coordinates. For example, a cell running
        // from left 200 to right 360 gives x = 280, and dividing by 2f keeps any half pixel.
        float x = (cell.getLeft() + cell.getRight()) / 2f;
        float y = (cell.getTop() + cell.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share the same down time, and the up event comes 50 ms later in event time,
        // short enough to count as a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by 500 ms lets delayed callbacks run before the caller
        // asserts, such as a single-tap confirmation.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Native graphics are needed because the test compares real pixels of the page bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingANightThemeReskinsThePage() throws Exception {
        ReadActivity reader = ReaderMenuTest.openLocalBook();
        try {
            // The menu is opened through the reader's own click handler. The looper is idled so
            // the dialog is showing before getLatestDialog picks it up.
            reader.onClick(OnReadViewEventListener.ClickAction.MENU);
            ShadowLooper.idleMainLooper();
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(R.id.y4_view_menu_bottom_setting_lin).performClick();
            // The next assertion needs the row to have a height and more than four cells, because
            // cell 4 is tapped below.
            View decor = Screens.laidOut(menu.getWindow().getDecorView());
            HorizontialListView row = (HorizontialListView) decor.findViewById(
                    R.id.y4_view_menu_setting_theme_list);
            assertTrue(row.getHeight() > 0 && row.getChildCount() > 4);
            assertFalse(ReadSkinHelper.isNightSkin());
            // mReaderModel, textPaint and layout are private fields read by reflection. Renaming
            // them in the reader breaks these tests at run time, not at compile time.
            Object page = ReflectionHelpers.getField(reader, "mReaderModel");
            Paint text = ReflectionHelpers.getField(page, "textPaint");
            // The day skin's black text is the baseline that the night tap must change.
            assertEquals(Color.BLACK, text.getColor());

            // Cell 4 must map to SKIN_ID_ORDER[4], so the row's cells follow that array's order.
            tap(row, 4);
            assertEquals(ReadSkinHelper.SKIN_ID_ORDER[4], ReadSkinHelper.getCurrentSkinId());
            assertTrue(ReadSkinHelper.isNightSkin());
            // The page is drawn again with the night skin's text colour, over the whole page view.
            assertEquals(Color.LTGRAY, text.getColor());
            // The redrawn page bitmap must match the page manager's first child in both width and
            // height, so it covers the whole page view.
            View pages = ((ViewGroup) Screens.laidOut(reader).findViewById(R.id.page_manager)).getChildAt(0);
            assertEquals(pages.getWidth(), ((ReaderEngine) page).getCurrentPageBitmap().getWidth());
            assertEquals(pages.getHeight(), ((ReaderEngine) page).getCurrentPageBitmap().getHeight());
            // Selection is checked after another layout pass: the tapped cell 4 must be selected,
            // and the first cell must no longer be.
            Screens.laidOut(decor);
            assertTrue(row.getChildAt(4).isSelected());
            assertFalse(row.getChildAt(0).isSelected());

            // A day theme of its own colour: the page takes it.
            int before = ((ReaderEngine) page).getCurrentPageBitmap().getPixel(1, 1);
            tap(row, 2);
            // Cell 2 must be SKIN_ID_13. The sampled pixel must differ from the night value and
            // from the fixed colour rgb(0xF5, 0xEF, 0xDC).
            assertEquals(ReadSkinHelper.SKIN_ID_13, ReadSkinHelper.getCurrentSkinId());
            int after = ((ReaderEngine) page).getCurrentPageBitmap().getPixel(1, 1);
            assertTrue(after != before && after != Color.rgb(0xF5, 0xEF, 0xDC));
        } finally {
            reader.finish();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void tappingADownloadedFontDrawsThePageInItThenTheDefaultFontAgain() throws Exception {
        // The font file and its database record are prepared before the reader opens, so the font
        // row can list the font when it is built.
        File fonts = new File(AppPaths.FONT_DOWNLOAD_DIR);
        fonts.mkdirs();
        // The name kai.ttf is what the settings must record and what the typeface's family name
        // must equal. Its bytes are copied from a font bundled in the assets.
        File kaiFile = new File(fonts, "kai.ttf");
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fonts/fzlth.ttf");
        OutputStream out = new FileOutputStream(kaiFile);
        byte[] buf = new byte[8192];
        // The file is copied in 8192-byte chunks until read returns no bytes. A 20,000-byte asset,
        // for example, takes reads of 8192, 8192 and 3616.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
        FontInfo kai = new FontInfo();
        kai.setFontName("楷体");
        kai.setFontFileName("kai.ttf");
        kai.setFontUrl("http://127.0.0.1/kai.ttf");
        kai.setDownLoadState(5);
        // The one-record list is saved through the DAO singleton, which the panel reads when it
        // builds the font row.
        FontInfoDownloadDao.getInstance().saveData(Collections.singletonList(kai));

        ReadActivity reader = ReaderMenuTest.openLocalBook();
        try {
            reader.onClick(OnReadViewEventListener.ClickAction.MENU);
            ShadowLooper.idleMainLooper();
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(R.id.y4_view_menu_bottom_setting_lin).performClick();
            // The condition holds once the row has at least two cells, the default font and the
            // saved one.
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    View decor = Screens.laidOut(menu.getWindow().getDecorView());
                    HorizontialListView row = (HorizontialListView) decor.findViewById(R.id.y4_view_menu_setting_font_list);
                    return row != null && row.getChildCount() >= 2;
                }
            });
            // The row is looked up again because the condition's local variable is out of scope
            // here.
            HorizontialListView row = (HorizontialListView) menu.findViewById(R.id.y4_view_menu_setting_font_list);
            Object page = ReflectionHelpers.getField(reader, "mReaderModel");
            Paint text = ReflectionHelpers.getField(page, "textPaint");
            // text is the same Paint object that is checked after each tap, so the reader must
            // change this paint in place instead of replacing it.
            assertEquals(Typeface.DEFAULT, text.getTypeface());

            // Cell 1 is the saved font and cell 0 is the default. The settings record the file
            // name, not the display name 楷体.
            tap(row, 1);
            assertEquals("kai.ttf", ReadSettings.getInstance(reader).getSettingsData().getFontName());
            // The page is laid out again in the font read from the chosen file.
            assertEquals(kaiFile.getName(),
                    ((ShadowLegacyTypeface) Shadow.extract(text.getTypeface())).getFontDescription().getFamilyName());

            // Tapping the first cell must return the paint to Typeface.DEFAULT.
            tap(row, 0);
            assertEquals(Typeface.DEFAULT, text.getTypeface());
        } finally {
            reader.finish();
            ShadowLooper.idleMainLooper();
        }
    }
    /** "more" in the font row lists the server's fonts with their sizes; one tapped there is downloaded. */
    @Test
    public void theServersFontsAreListedAndOneIsDownloaded() throws Exception {
        // The server answers the reader's font-list request and the font download.
        BackendServer server = BackendServer.start(0);
        SocialEndpoints.register(server);
        // the device's part: storage mounted, with room to spare
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both storage roots report 1<<20 = 1,048,576 total blocks, with 1<<19 = 524,288 free and
        // available, which is half the space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        ReadActivity reader = ReaderMenuTest.openLocalBook();
        try {
            // The reader asks for the list as it opens; the settings panel lists it once it is stored.
            for (int i = 0; i < 200 && FontInfoDownloadDao.getInstance().getFontInfoList().size() < 2; i++) {
                // This polls up to 200 times at 50 ms, about 10 seconds, until at least two fonts
                // are stored. If that never happens, the loop simply ends and the later waits fail
                // instead.
                Thread.sleep(50);
            }
            reader.onClick(OnReadViewEventListener.ClickAction.MENU);
            ShadowLooper.idleMainLooper();
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(R.id.y4_view_menu_bottom_setting_lin).performClick();
            HorizontialListView row = (HorizontialListView) Screens.laidOut(menu.getWindow().getDecorView())
                    .findViewById(R.id.y4_view_menu_setting_font_list);
            // The last cell is "more", so it is indexed from the child count, after all the font
            // cells.
            tap(row, row.getChildCount() - 1); // "more"
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    View typefaces = Screens.laidOut(menu.getWindow().getDecorView()).findViewById(R.id.y4_view_typeface_listview);
                    // The list has loaded once its text 宋体 appears.
                    return typefaces != null && Screens.findText(typefaces, "宋体") != null;
                }
            });
            View typefaces = menu.findViewById(R.id.y4_view_typeface_listview);
            // findText returns the view holding the name 楷体. Its parent is the list row, and that
            // row's second child is the size cell.
            View kai = (View) Screens.findText(typefaces, "楷体").getParent();
            ((ViewGroup) kai).getChildAt(1).performClick(); // its size: download
            // The latest dialog is either a confirm prompt or still the menu. When it is the menu,
            // or it has no confirm button, the download is expected to start without confirmation.
            Dialog prompt = ShadowDialog.getLatestDialog();
            if (prompt != menu && prompt.findViewById(R.id.dialog_confirm_tv) != null) {
                prompt.findViewById(R.id.dialog_confirm_tv).performClick(); // the data-network prompt
            }
            // kaiti.ttf differs from the kai.ttf written by the other test, so that file cannot
            // satisfy this wait.
            File file = new File(AppPaths.FONT_DOWNLOAD_DIR, "kaiti.ttf");
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return file.exists();
                }
            });
            // The file is checked again so that a wait which returns without it still fails the
            // test.
            assertTrue(file.exists());
        } finally {
            reader.finish();
            ShadowLooper.idleMainLooper();
            // The server is stopped after the reader has finished and the looper has run, so
            // nothing still running can call a closed server.
            server.stop();
        }
    }

    @Test
    public void aSpaceStyleChosenInMoreSettingsSpacesThePagesLines() throws Exception {
        ReadActivity reader = ReaderMenuTest.openLocalBook();
        try {
            Object page = ReflectionHelpers.getField(reader, "mReaderModel");
            // The page layout's extra line spacing before any change is the baseline.
            float before = ((StaticLayout) ReflectionHelpers.getField(page, "layout")).getSpacingAdd();
            ReaderMenuTest.openSettingsPanel(reader).findViewById(R.id.y4_view_menu_set_more_tv).performClick();
            // The more-settings screen is started for a result, but Robolectric does not run it,
            // so it is built by hand from the same intent.
            ShadowActivity.IntentForResult more = shadowOf(reader).getNextStartedActivityForResult();
            MoreReadSettingActivity moreScreen = Robolectric.buildActivity(MoreReadSettingActivity.class,
                    more.intent).setup().get();
            moreScreen.findViewById(R.id.y4_moresetting_item_space_style_3).performClick();
            // The screen's result code and intent are handed back to the reader as the system
            // would. The looper is then idled before the layout is read again.
            shadowOf(reader).receiveResult(more.intent, shadowOf(moreScreen).getResultCode(),
                    shadowOf(moreScreen).getResultIntent());
            ShadowLooper.idleMainLooper();

            float after = ((StaticLayout) ReflectionHelpers.getField(page, "layout")).getSpacingAdd();
            // Spacing only has to grow; the exact extra pixels for style 3 are not pinned.
            assertTrue(after > before);
            // More settings opened again shows the chosen style.
            moreScreen = Robolectric.buildActivity(MoreReadSettingActivity.class, more.intent).setup().get();
            // A fresh screen reads the stored choice, so its selection shows the choice was saved
            // and not just held by the first screen's views.
            assertTrue(moreScreen.findViewById(R.id.y4_moresetting_item_space_style_3).isSelected());
        } finally {
            reader.finish();
            ShadowLooper.idleMainLooper();
        }
    }
}
