/*
 * Drives the reader's read-aloud feature. A plug-in package is installed in the shadow package
 * manager, the reader's bind to VoiceService is answered with the binder of a locally built
 * service, and the voice button in the reader menu starts reading. The tests cover the
 * notification's tap target, page and chapter turns driven by the looper clock, and notification
 * actions dispatched through NotificationHelper. They also cover package add and remove
 * broadcasts, a page with no text, the jump to a linked audio book on WiFi, and the plug-in
 * install prompt. Books are local text files, a small EPUB written on the fly, or online books
 * served by a back-end server.
 */
package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliwx.android.core.imageloader.api.ImageLoader;
import com.google.gson.JsonObject;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.CommonParams;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.common.AppCallback;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.audio.AudioActivity;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.voice.callback.VoiceListener;
import com.norveza.y4.voice.manager.NotificationHelper;
import com.norveza.y4.voice.service.VoiceService;

import backend.BackendServer;
import backend.BookshelfEndpoints;
import backend.ReaderY4Endpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A tap on the read-aloud notification returns to the reader with the book read aloud. */
@RunWith(RobolectricTestRunner.class)
public class ReaderVoiceNotificationTest {

    /**
     * The Robolectric application of the running test; every shadow lookup and broadcast below
     * goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent with which the shelf opens a local text file. */
    private Intent openIntent(String name) throws Exception {
        // Writes 100 lines, each holding its index and the name, to files/<name>.txt, so two books
        // differ in both path and text; an existing file of that name is overwritten.
        File book = new File(app.getFilesDir(), name + ".txt");
        FileWriter w = new FileWriter(book);
        for (int i = 0; i < 100; i++) {
            w.write("第" + i + "行 " + name + "的正文。\n");
        }
        w.close();
        // The launcher needs an Activity to start from; the intent it fires is taken from that
        // shelf's shadow instead of being run.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        return shadowOf(shelf).getNextStartedActivity();
    }

    @Test
    public void theNotificationBringsBackTheBookReadAloud() throws Exception {
        // The app context, the image loader and the skin manager are set up before any reader is
        // built, as in every test of this class.
        AppContext.init(app);
        ImageLoader.setAppContext(app);
        SkinManager.init();
        // No endpoints are registered on this server; it only receives the statistics upload that
        // jumps counts at the end.
        final BackendServer server = BackendServer.start(0);
        try {
            // This is set up before the reader exists, so whenever the reader binds to the voice
            // service it gets this binder.
            bindVoiceService();
            ActivityController<ReadActivity> controller =
                    Robolectric.buildActivity(ReadActivity.class, openIntent("山河")).setup();
            ReadActivity reader = ReadActivityTest.waitForPages(controller.get());
            // Starts reading aloud, which is what posts the notification read next.
            tapVoice(reader);

            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification's content intent is kept and sent twice below, once for each case.
            PendingIntent tap = shadowOf(nm).getNotification(NotificationHelper.ID).contentIntent;
            // The book is kept for an identity check: assertSame requires the very same book
            // object afterwards, not just an equal one.
            Y4BookInfo book = reader.mReaderModel.getBookInfo();

            // On the same book the reader stays as it is.
            tap.send();
            // Sending the pending intent only records the start on the application shadow;
            // newIntent then delivers it to the live reader by hand.
            Intent jump = shadowOf(app).getNextStartedActivity();
            assertEquals(ReadActivity.class.getName(), jump.getComponent().getClassName());
            controller.newIntent(jump);
            assertSame(book, reader.mReaderModel.getBookInfo());

            // Another book opened meanwhile: the reader goes back to the one read aloud.
            controller.newIntent(openIntent("故人"));
            // Lets the reader finish switching to the new file before its path is checked.
            ShadowLooper.idleMainLooper();
            assertTrue(reader.mReaderModel.getBookInfo().getFliePath().endsWith("故人.txt"));
            tap.send();
            controller.newIntent(shadowOf(app).getNextStartedActivity());
            ShadowLooper.idleMainLooper();
            // The second tap restores the book being read aloud, even though a different book was
            // on screen.
            assertTrue(reader.mReaderModel.getBookInfo().getFliePath().endsWith("山河.txt"));

            StatisticsAgent.upload();
            // The number of v_n_j5 events is expected to match the two taps sent above, so the
            // wait ends once exactly two are counted.
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return jumps(server) == 2;
                }
            });
        } finally {
            server.stop();
        }
    }

    /** The speech plug-in is installed, and the system binds the reader to the voice service. */
    /** The voice plug-in installed, and the reader's binding served by a voice service of its own. */
    public static VoiceListener bindVoiceService() {
        // Returns a VoiceListener built by asInterface on the same binder handed to the shadow, so
        // calls from the test reach the service built here, for example to read the speaker type
        // or the playing state.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo plugIn = new PackageInfo();
        plugIn.packageName = "com.iflytek.vflynote";
        plugIn.applicationInfo = new ApplicationInfo();
        plugIn.applicationInfo.packageName = plugIn.packageName;
        // Registers a package with this name so that the reader's check for the plug-in finds it;
        // the prompt test never calls this method and gets the install prompt instead.
        shadowOf(app.getPackageManager()).installPackage(plugIn);
        VoiceService service = Robolectric.buildService(VoiceService.class).create().get();
        // onBind is called with an empty intent, and its binder is what any bind to the service's
        // component name receives from the shadow.
        IBinder binder = service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceService.class), binder);
        return VoiceListener.VoiceBinderStub.asInterface(binder);
    }

    /**
     * Opens the reader menu through the MENU click action, takes the newest dialog as the menu and
     * clicks its voice button, idling the looper after each step so posted UI work runs. It
     * returns the menu so that callers can compare later dialogs with it or look up its views.
     */
    private static Dialog tapVoice(ReadActivity reader) {
        reader.onClick(com.norveza.y4.listener.OnReadViewEventListener.ClickAction.MENU);
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.y4_menu_top_voice).performClick();
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /** The engine reads a page out, the reader turns it and hands on the next, chapter after chapter. */
    @Test
    public void readingAloudTurnsPagesAndChaptersAndStopsAtTheBookEnd() throws Exception {
        AppContext.init(app);
        ImageLoader.setAppContext(app);
        SkinManager.init();
        bindVoiceService();
        // Sixty one-sentence paragraphs make the first chapter longer than one page, which the
        // assertion after opening checks.
        StringBuilder first = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            first.append("<p>第").append(i).append("句。</p>");
        }
        File book = new File(app.getFilesDir(), "河.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book));
        // The array holds pairs of entry name and content: container.xml points to content.opf,
        // whose spine orders a.xhtml and then b.xhtml as chapters one and two.
        String[] entries = {"META-INF/container.xml",
                "<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>",
                "content.opf", "<package><manifest><item id=\"a\" href=\"a.xhtml\"/><item id=\"b\" href=\"b.xhtml\"/>"
                        + "</manifest><spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>",
                "a.xhtml", "<html><body>" + first + "</body></html>",
                "b.xhtml", "<html><body><p>山顶。</p></body></html>"};
        // A step of 2 walks the pairs, with entries[i + 1] as the body of entry i.
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            // UTF-8 keeps the non-ASCII text intact inside the archive.
            zip.write(entries[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ReadActivity reader = ReadActivityTest.waitForPages(
                Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get());
        // More than one page is needed in chapter one, otherwise the page-turn check below would
        // pass through a chapter turn instead.
        assertTrue(reader.mReaderModel.getChapterPageCount() > 1);
        tapVoice(reader);

        // Each page is read out a sentence a second, then the next one is shown and read.
        int seconds = 0;
        // Both loops share the seconds counter, so the total simulated wait is capped at 120 s.
        // The post-increment sits after the page check, so this loop ticks at most 60 times, and a
        // page turn stops it without counting.
        while (reader.mReaderModel.getPageIndex() == 0 && seconds++ < 60) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(1, reader.mReaderModel.getPageIndex());
        assertTrue(reader.isVoiceOpen());
        // A tap on the page pauses, goes on where reading stood and opens the voice menu.
        View page = ((ViewGroup) reader.findViewById(R.id.page_manager)).getChildAt(0);
        // A down event and an up event 50 ms apart at the centre of the page manager's first child
        // form a single tap.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, reader.mReaderModel.getPageIndex());
        assertTrue(reader.isVoicePlaying());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.y4_view_menu_voice_speech_list).isShown());
        // Continues with the same counter until the chapter index leaves 0; a page turn inside
        // chapter one does not end this loop.
        while (reader.mReaderModel.getChapterIndex() == 0 && seconds++ < 120) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Chapter two's content is the text of its single paragraph, which shows the reader
        // reached b.xhtml.
        assertEquals("山顶。", reader.mReaderModel.getCurrentChapter().getChapterContent());
        assertTrue(reader.isVoiceOpen());

        // The last page read, reading aloud ends and its notification goes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(reader.isVoiceOpen());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification returns null once the notification with that id has been cancelled.
        assertNull(shadowOf(nm).getNotification(NotificationHelper.ID));
    }

    /**
     * The notification's buttons, the speaker chosen and the plug-in's removal reach
     * the reader and the voice service.
     */
    @Test
    public void theNotificationTheSpeakerAndThePlugInsRemovalSteerReadingAloud() throws Exception {
        AppContext.init(app);
        ImageLoader.setAppContext(app);
        SkinManager.init();
        // The returned interface lets the test read the speaker type and the playing state from
        // the service side.
        VoiceListener voice = bindVoiceService();
        ReadActivity reader = ReadActivityTest.waitForPages(
                Robolectric.buildActivity(ReadActivity.class, openIntent("江湖")).setup().get());
        Dialog menu = tapVoice(reader);

        // The strings pause, play, next and close are the notification's button actions; a null
        // first argument is enough for them here.
        NotificationHelper.getInstance().dispatch(null, "pause");
        ShadowLooper.idleMainLooper();
        assertTrue(reader.isVoicePauseing());
        NotificationHelper.getInstance().dispatch(null, "play");
        ShadowLooper.idleMainLooper();
        assertTrue(reader.isVoicePlaying());
        // Pausing and resuming must not have shown any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        NotificationHelper.getInstance().dispatch(null, "next");
        ShadowLooper.idleMainLooper();
        // The next action moves reading, and the shown page, from index 0 to 1.
        assertEquals(1, reader.mReaderModel.getPageIndex());

        reader.openVoiceMenu();
        LinearLayout list = (LinearLayout) menu.findViewById(R.id.y4_view_menu_voice_speech_list);
        // Child 1 of the speaker list is the second speaker; choosing it must set the service's
        // type to xiaofeng and keep it playing.
        list.getChildAt(1).performClick();
        assertEquals("xiaofeng", voice.getVoiceParamsBean().getType());
        assertTrue(voice.isVoicePlaying());

        // The plug-in installed again: its downloaded installer goes; removed: the menu closes.
        File apk = new File(AppPaths.APK_PATH + "yuji.apk");
        apk.getParentFile().mkdirs();
        new FileWriter(apk).close();
        // The package-added broadcast for the plug-in's package is what triggers the delete; it is
        // polled because idling the main looper alone is not relied on to finish it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.iflytek.vflynote")));
        ShadowLooper.idleMainLooper();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return !apk.exists();
            }
        });
        assertFalse(apk.exists());
        // Adding the package leaves the menu open; only the removal below closes it.
        assertTrue(menu.isShowing());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.iflytek.vflynote")));
        // One second of looper time lets delayed work that follows the removal run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isShowing());

        NotificationHelper.getInstance().dispatch(null, "close");
        ShadowLooper.idleMainLooper();
        // The close action ends reading aloud altogether, which a pause would not.
        assertFalse(reader.isVoiceOpen());
    }

    /** A page with no text to read (here the pay page of a paid chapter) starts no reading aloud. */
    @Test
    public void aPageWithoutTextStartsNoReadingAloud() throws Exception {
        AppContext.init(app);
        ImageLoader.setAppContext(app);
        SkinManager.init();
        bindVoiceService();
        BackendServer server = BackendServer.start(0);
        try {
            BookshelfEndpoints.register(server);
            ReaderY4Endpoints.register(server);
            BookMarkInfo mark = ReadActivityTest.onlineMark(AccountManager.getUserId());
            // With these book and chapter ids the reader is expected to land on the pay page,
            // which the wait below checks instead of waiting for normal pages.
            mark.setBookId("10004");
            mark.setChapterId("10004_3");
            Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
            ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
            final ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                    shadowOf(shelf).getNextStartedActivity()).setup().get();
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    return reader.mReaderPresenter.isPayPage();
                }
            });
            tapVoice(reader);
            // The not_start_voice toast, together with voice still being closed, shows that
            // reading never started.
            assertEquals(app.getString(R.string.not_start_voice), ShadowToast.getTextOfLatestToast());
            assertFalse(reader.isVoiceOpen());
        } finally {
            server.stop();
        }
    }

    /** A book with a linked audio book opens the audio book from the listen button on WiFi. */
    @Test
    public void theListenButtonOfABookWithAnAudioBookOpensItOnWifi() throws Exception {
        AppContext.init(app);
        // Only this test installs an AppCallback in CommonParams, before the reader is built.
        CommonParams.setCallback(new AppCallback());
        ImageLoader.setAppContext(app);
        SkinManager.init();
        BackendServer server = BackendServer.start(0);
        try {
            BookshelfEndpoints.register(server);
            ReaderY4Endpoints.register(server);
            BookMarkInfo mark = ReadActivityTest.onlineMark(AccountManager.getUserId());
            mark.setBookId("10015");
            mark.setBookName("夜航西飞");
            mark.setChapterId("10015_1");
            Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
            ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
            final ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                    shadowOf(shelf).getNextStartedActivity()).setup().get();
            Screens.waitFor(new Screens.Condition() {
                @Override
                public boolean met() {
                    // The linked audio id is present only once the book info has loaded, so it is
                    // polled; 20001 is the audio book the server links to book 10015.
                    return "20001".equals(reader.mReaderModel.getBookInfo().getRelateAudioBid());
                }
            });
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Connected WiFi is set before the tap, because the behaviour under test depends on
            // being on WiFi.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            tapVoice(reader);
            // The audio activity must be started from the reader itself, with read-aloud left off.
            Intent audio = shadowOf(reader).getNextStartedActivity();
            assertEquals(AudioActivity.class.getName(), audio.getComponent().getClassName());
            assertFalse(reader.isVoiceOpen());
        } finally {
            server.stop();
        }
    }

    /** Without the plug-in the prompt offers it; offline it says so, and a downloaded one is installed. */
    @Test
    public void thePlugInPromptNeedsTheNetworkAndInstallsADownloadedPlugIn() throws Exception {
        // There is no bindVoiceService call here, so the plug-in package is absent and the voice
        // button brings up the install prompt.
        AppContext.init(app);
        ImageLoader.setAppContext(app);
        SkinManager.init();
        ReadActivity reader = ReadActivityTest.waitForPages(
                Robolectric.buildActivity(ReadActivity.class, openIntent("草原")).setup().get());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline, so pressing the prompt's button gives
        // the net_error_text toast and reading stays off.
        shadowOf(cm).setActiveNetworkInfo(null);
        promptButton(reader).performClick();
        assertEquals(app.getString(R.string.net_error_text), ShadowToast.getTextOfLatestToast());
        assertFalse(reader.isVoiceOpen());

        // A file named yuji.apk under APK_PATH counts as a downloaded installer, so the prompt
        // built after the next tap offers to install it.
        File apk = new File(AppPaths.APK_PATH + "yuji.apk");
        apk.getParentFile().mkdirs();
        new FileWriter(apk).close();
        // Dismissed so that the wait in promptButton sees a fresh dialog after the next tap.
        ShadowDialog.getLatestDialog().dismiss();
        TextView install = promptButton(reader);
        assertEquals(app.getString(R.string.voice_plug_dialog_install), install.getText().toString());
        install.performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        // The installer intent must carry the file URI and the package-archive MIME type together.
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Removed so that the file does not stay behind in the files area for other tests.
        apk.delete();
    }

    /** The install prompt's button, once the prompt is up (it is built after a file check). */
    private static TextView promptButton(ReadActivity reader) throws InterruptedException {
        // The latest dialog is compared by identity with the menu, so the wait ends once a newer
        // dialog, the prompt, has been shown.
        Dialog menu = tapVoice(reader);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog() != menu;
            }
        });
        return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog2_positive);
    }

    /**
     * Counts every v_n_j5 event the server has received, whatever its ext fields hold; every event
     * must carry ev_id.
     */
    private static int jumps(BackendServer server) {
        int n = 0;
        for (JsonObject event : server.getStatEvents()) {
            if ("v_n_j5".equals(event.get("ev_id").getAsString())) {
                n++;
            }
        }
        return n;
    }
}
