/*
 * Opens the reader on a generated local text file or on online book 10003, brings up the menu the
 * way a middle tap does, and drives its panels. These cover brightness, the bookshelf, the
 * catalog, automatic page turning, the turn mode, the night switch, Back handling and voice
 * reading. After each tap the tests idle Robolectric's main looper, or move its clock forward for
 * timed work. They then check views, toasts and the reader model, which is read by reflection from
 * the private field mReaderModel. openLocalBook, openOnlineBook, waitForChapter and
 * openSettingsPanel are public and static so other reader tests can reuse them.
 */
package com.norveza.y4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.norveza.activity.MainActivity;
import com.norveza.activity.personal.brightness.BrightnessSetView;
import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens;
import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.activity.ReadActivityTest;
import com.norveza.y4.activity.ReaderVoiceNotificationTest;
import com.norveza.y4.model.service.ReadViewBase;
import com.norveza.y4.view.functionhelper.AutoScrollRenderer;
import com.norveza.account.manager.AccountManager;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.voice.callback.VoiceListener;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's menu as the reader opens it: a tap in the middle of the page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuTest {

    @Before
    public void setUp() {
        // The app context, the image loader and the skin must all be set before any reader
        // activity is built.
        AppContext.init(RuntimeEnvironment.getApplication());
        ImageLoader.setAppContext(RuntimeEnvironment.getApplication());
        SkinManager.init();
    }

    /** A local text book opened as the shelf opens one (also used by the other settings-panel tests). */
    public static ReadActivity openLocalBook() throws Exception {
        // Writes 200 lines, enough for several pages, so page turns and auto reading have pages to
        // move to; the file is rewritten on every call.
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "menu.txt");
        FileWriter w = new FileWriter(book);
        for (int i = 0; i < 200; i++) {
            w.write("第" + i + "行 这是一本用来测试阅读菜单的书。\n");
        }
        w.close();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher only fires an intent from the host. The test takes that intent and builds
        // the reader from it, because Robolectric does not start the next activity by itself.
        ReadEntryLauncher.openBookByPath(host, book.getPath(), -1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        // Runs the main-thread work posted while the reader was set up.
        ShadowLooper.idleMainLooper();
        return reader;
    }

    /** The online book 10003 opened at its chapter 2 as the shelf opens it, with its catalog (server started). */
    public static ReadActivity openOnlineBook() throws Exception {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, ReadActivityTest.onlineMark(AccountManager.getUserId()), -1);
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();
        // The model is private, so it is read by reflection.
        ReadViewBase book = ReflectionHelpers.getField(reader, "mReaderModel");
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                // Both the catalog and the paginated chapter come from the server, so both are
                // waited for.
                return book.getCatalogItems() != null && book.getChapterPageCount() != 0;
            }
        });
        return reader;
    }

    /** Waits until the reader shows the chapter of this id (it comes from the server). */
    public static void waitForChapter(ReadViewBase book, String chapterId) throws InterruptedException {
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                // The current chapter changes once the server's text for it arrives.
                return chapterId.equals(book.getCurrentChapter().getCid());
            }
        });
    }

    @Test
    public void middleTapShowsMenuAndBrightnessPanelSetsWindow() throws Exception {
        ReadActivity reader = openLocalBook();
        Dialog menu = openMenu(reader);
        assertNotNull(menu);
        assertTrue(menu.isShowing());
        // laid out on a phone, the bottom bar stands below the top bar, at the foot of the screen
        View decor = Screens.laidOut(menu.getWindow().getDecorView());
        int[] at = new int[2];
        menu.findViewById(R.id.y4_view_menu_bottom_brightness_lin).getLocationInWindow(at);
        // The brightness row must start below the bottom edge of the top bar and still lie within
        // the decor's height.
        assertTrue(at[1] > menu.findViewById(R.id.y4_menu_top_view).getBottom() && at[1] < decor.getHeight());
        menu.findViewById(R.id.y4_view_menu_bottom_brightness_lin).performClick();
        SeekBar bar = (SeekBar) menu.findViewById(R.id.y4_view_menu_setting_brightness_seekbar);
        assertNotNull(bar);
        // Calls the listener directly as a user change. A progress of 70 becomes a window
        // brightness of 0.7.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 70, true);
        assertFalse(BrightnessSetView.isAutoBrightness(reader));
        assertEquals(0.7f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // "Follow the system" hands the brightness back to the system.
        menu.findViewById(R.id.y4_view_menu_setting_brightness_system).performClick();
        assertTrue(BrightnessSetView.isAutoBrightness(reader));
        // A value of -1 is the window setting that defers to the system brightness.
        assertEquals(-1f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void topBarBookshelfOpensTheShelfTab() throws Exception {
        ReadActivity reader = openLocalBook();
        Dialog menu = openMenu(reader);
        menu.findViewById(R.id.y4_menu_top_bookshelf).performClick();
        // Tapping the shelf button starts the main screen with the bookshelf tab named in the
        // intent extra.
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tag_bookshelf", next.getStringExtra(MainActivity.EXTRA_TAB_NAME));
    }

    @Test
    public void catalogReplacesMenuAndTapOnChapterOpensIt() throws Exception {
        // This test starts its own server because only it needs the network; the finally block
        // stops it even when an assertion fails.
        BackendServer server = BackendServer.start(0);
        BookshelfEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        try {
            ReadActivity reader = openOnlineBook();
            ReadViewBase book = ReflectionHelpers.getField(reader, "mReaderModel");
            Dialog menu = openMenu(reader);
            menu.findViewById(R.id.y4_view_menu_bottom_catalog_lin).performClick();
            ShadowLooper.idleMainLooper();
            // Opening the catalog closes the menu first.
            assertFalse(menu.isShowing());
            ListView catalog = (ListView) reader.findViewById(R.id.y4_view_catalog_list);
            assertTrue(catalog.isShown());
            // Row 4 of the catalog is the book's fifth chapter.
            shadowOf(catalog).performItemClick(4);
            // The chapter text is fetched from the server, so the test waits for it before
            // checking.
            waitForChapter(book, "10003_5");
            assertFalse(catalog.isShown());
            // The page texts are joined so that the title can be found whichever page holds it.
            assertTrue(TextUtils.join("", book.getPageTexts()).contains("《长夜书》第5章"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void autoPageTurningIsRefusedOnTheFirstChapter() throws Exception {
        ReadActivity reader = openLocalBook();
        Dialog menu = openSettingsPanel(reader);
        // The book is still on its first page, so auto turning is refused with a toast.
        menu.findViewById(R.id.y4_view_menu_set_auto_tv).performClick();
        ShadowLooper.idleMainLooper();
        ReadViewManager pages = (ReadViewManager) reader.findViewById(R.id.page_manager);
        assertFalse(pages.isAutoScroll());
        assertEquals(reader.getString(R.string.not_allow_auto_scroll), ShadowToast.getTextOfLatestToast());
        // Moving the clock forward one second lets the menu's delayed close run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isShowing());
    }

    @Test
    public void autoReadingStartedAgainFromTheMenuTurnsOnePagePerInterval() throws Exception {
        ReadActivity reader = openLocalBook();
        ReadViewBase book = ReflectionHelpers.getField(reader, "mReaderModel");
        // Auto turning starts past the book's first page.
        reader.onClick(OnReadViewEventListener.ClickAction.NEXT_PAGE);
        openSettingsPanel(reader).findViewById(R.id.y4_view_menu_set_auto_tv).performClick();
        ShadowLooper.idleMainLooper();
        // The menu key opens the menu over the running auto reading; its settings start it again.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.y4_view_menu_bottom_setting_lin).performClick();
        // Auto reading starts again from index 1, and one turn in the 6 seconds below brings it to
        // 2.
        menu.findViewById(R.id.y4_view_menu_set_auto_tv).performClick();
        // Speed 5 turns one page every 6 seconds.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(2, book.getPageIndex());
    }

    @Test
    public void autoScrollStartedWithADelayLeavesTheMainThreadFree() throws Exception {
        ReadActivity reader = openLocalBook();
        // Built directly and attached to the page manager's first child, which is the page view.
        AutoScrollRenderer renderer = new AutoScrollRenderer(reader);
        renderer.attachDelegate((ReadView) ((ReadViewManager) reader.findViewById(R.id.page_manager)).getChildAt(0));
        // Robolectric's clock only moves when the test moves it. An unchanged uptime after
        // start(500) shows the call returned without idling or sleeping on this thread.
        long before = SystemClock.uptimeMillis();
        renderer.start(500);
        renderer.stop();
        // The timer alone waits the delay; the calling thread does not.
        assertEquals(before, SystemClock.uptimeMillis());
    }

    /** A tap in the middle of the page: the menu that shows. */
    private static Dialog openMenu(ReadActivity reader) {
        // The MENU click action is what a tap in the middle of the page sends.
        reader.onClick(OnReadViewEventListener.ClickAction.MENU);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The settings panel opens inside the same dialog, so the menu dialog is what the caller gets
     * back.
     */
    public static Dialog openSettingsPanel(ReadActivity reader) {
        Dialog menu = openMenu(reader);
        menu.findViewById(R.id.y4_view_menu_bottom_setting_lin).performClick();
        return menu;
    }

    @Test
    public void aTurnModeChosenInTheMenuReachesThePageView() throws Exception {
        ReadActivity reader = openLocalBook();
        openSettingsPanel(reader).findViewById(R.id.y4_view_menu_setting_mode_no).performClick();
        // Moving the clock one second lets the chosen mode reach the page view.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ReadViewManager pages = (ReadViewManager) reader.findViewById(R.id.page_manager);
        assertEquals(PageTurningMode.MODE_NO_EFFECT, ((ReadView) pages.getChildAt(0)).getPageTurningMode());
        // The next reader opens in the chosen mode.
        ReadActivity next = openLocalBook();
        pages = (ReadViewManager) next.findViewById(R.id.page_manager);
        assertEquals(PageTurningMode.MODE_NO_EFFECT, ((ReadView) pages.getChildAt(0)).getPageTurningMode());
    }

    @Test
    public void darkSwitchTurnsTheReaderToNight() throws Exception {
        ReadActivity reader = openLocalBook();
        // The mode is recorded first because an earlier test may have left night mode on, and the
        // test only asserts that it flips.
        boolean night = SkinConfig.isNightMode();
        Dialog menu = openMenu(reader);
        menu.findViewById(R.id.y4_view_menu_bottom_dark_switch).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(!night, SkinConfig.isNightMode());
        // The page is drawn again in the new skin's text colour.
        android.graphics.Paint text = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(reader, "mReaderModel"), "textPaint");
        // Switching from day to night gives light grey text, and switching back to day gives
        // black.
        assertEquals(night ? android.graphics.Color.BLACK : android.graphics.Color.LTGRAY, text.getColor());
    }

    @Test
    public void backClosesTheSettingsPanelThenTheMenu() throws Exception {
        ReadActivity reader = openLocalBook();
        // The first-run help covers the page once the book has loaded (on a worker thread), until
        // it is tapped; shown later, the first Back would close it instead.
        final View help = reader.findViewById(R.id.bookcontent_view_help);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return help.isShown();
            }
        });
        // Tapping dismisses the help so that Back reaches the menu.
        help.performClick();
        Dialog menu = openSettingsPanel(reader);
        View settings = menu.findViewById(R.id.y4_view_menu_set_auto_tv);
        assertTrue(settings.isShown());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back is handled by closing only the settings panel, while the menu stays open.
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(settings.isShown());
        assertTrue(menu.isShowing());
        // The second Back is also handled; the menu closes once the clock has moved on.
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isShowing());
    }

    private static Dialog tapVoice(ReadActivity reader) {
        Dialog menu = openMenu(reader);
        menu.findViewById(R.id.y4_menu_top_voice).performClick();
        return menu;
    }

    private void installVoicePlugIn() {
        PackageInfo plugIn = new PackageInfo();
        // Registers a package under this name with the shadow package manager, after which the
        // voice check finds it installed.
        plugIn.packageName = "com.iflytek.vflynote";
        plugIn.applicationInfo = new ApplicationInfo();
        plugIn.applicationInfo.packageName = plugIn.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugIn);
    }

    @Test
    public void voiceWithoutThePlugInPromptsItsInstallAndWithItReadsAloud() throws Exception {
        ReadActivity reader = openLocalBook();
        Dialog menu = tapVoice(reader);
        // The prompt is built on the main thread after a check on a worker thread.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                // Waits until some dialog other than the menu is the latest one.
                return ShadowDialog.getLatestDialog() != menu;
            }
        });
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotSame(menu, prompt);
        assertTrue(prompt.isShowing());
        assertFalse(reader.isVoiceOpen());
        prompt.dismiss();

        installVoicePlugIn();
        tapVoice(reader);
        // With the package present, voice opens straight from the tap, with no wait.
        assertTrue(reader.isVoiceOpen());
    }

    @Test
    public void aSpeakerTappedInTheVoicePanelBecomesTheVoiceAndOtherEndsIt() throws Exception {
        // Binds the voice service first and keeps its listener, so the speaker chosen in the panel
        // can be read back from it.
        VoiceListener voice = ReaderVoiceNotificationTest.bindVoiceService();
        ReadActivity reader = openLocalBook();
        Dialog menu = tapVoice(reader);
        ShadowLooper.idleMainLooper();
        // Opens the voice panel inside the menu that is already showing.
        reader.openVoiceMenu();
        // The voice service's speakers, the one it speaks with checked, and "other".
        LinearLayout list = (LinearLayout) menu.findViewById(R.id.y4_view_menu_voice_speech_list);
        // Two speakers plus the "other" row make three rows.
        assertEquals(3, list.getChildCount());
        assertTrue(((CheckBox) list.getChildAt(0)).isChecked());

        list.getChildAt(1).performClick();
        assertEquals("xiaofeng", voice.getVoiceParamsBean().getType());
        // Reopening the panel checks the speaker that the reader now holds.
        reader.openVoiceMenu();
        assertFalse(((CheckBox) list.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1)).isChecked());
        // The same speaker tapped again stays chosen.
        list.getChildAt(1).performClick();
        assertTrue(((CheckBox) list.getChildAt(1)).isChecked());

        // The third row, "other", ends voice reading.
        list.getChildAt(2).performClick();
        assertFalse(reader.isVoiceOpen());
    }
}
