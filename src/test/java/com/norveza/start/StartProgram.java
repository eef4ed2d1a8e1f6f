package com.norveza.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.BookCoverEndpoints;
import backend.BookshelfEndpoints;
import backend.BrowserEndpoints;
import backend.FavoritEndpoints;
import backend.MiguEndpoints;
import backend.MonthlyRewardsEndpoints;
import backend.OldPayEndpoints;
import backend.PaymentEndpoints;
import backend.ReaderExtrasEndpoints;
import backend.ReaderY4Endpoints;
import backend.SearchCommentEndpoints;
import backend.ServicesEndpoints;
import backend.SocialEndpoints;
import backend.SpendEndpoints;
import backend.WriterEndpoints;

/**
 * Runs the program as a device would start it, behind the Application's signature check (see
 * README): the back-end stand-in on 127.0.0.1, the launcher activity of the manifest started by
 * its launcher intent, each activity that it starts in turn, until the main screen shows; then a
 * screenshot of it. Not a test (surefire skips the name); {@link StartRunner} runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    static final File SCREENSHOT = new File("target/start-main-screen.png");
    private static final String MAIN_SCREEN = "com.norveza.activity.MainActivity";
    /** Time on the main looper's clock that the start may take (the splash waits up to 7 s). */
    private static final long START_TIME_LIMIT_MS = 30000;

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity activity = launchToMainScreen(server);
            saveScreenshot(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * With the back end started: launches the manifest's launcher activity and follows the
     * activities that it starts, as the main looper runs, until the main screen shows.
     */
    public static Activity launchToMainScreen(BackendServer server) throws Exception {
        // The endpoints that the start, the main screen's tabs and the screens that they open call.
        AccountEndpoints.register(server);
        BookshelfEndpoints.register(server);
        ServicesEndpoints.register(server);
        BookCoverEndpoints.register(server);
        BrowserEndpoints.register(server);
        FavoritEndpoints.register(server);
        MiguEndpoints.register(server);
        MonthlyRewardsEndpoints.register(server);
        OldPayEndpoints.register(server);
        PaymentEndpoints.register(server);
        ReaderExtrasEndpoints.register(server);
        ReaderY4Endpoints.register(server);
        SearchCommentEndpoints.register(server);
        SocialEndpoints.register(server);
        SpendEndpoints.register(server);
        WriterEndpoints.register(server);
        Application app = RuntimeEnvironment.getApplication();
        // The program's own start-up calls that the Application's base class and onCreate make.
        Screens.startUp();
        grantRequestedPermissions(app);
        mountStorage();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new AssertionError("The manifest names no launcher activity");
        }
        Activity activity = launch(intent);
        long waited = 0;
        while (!MAIN_SCREEN.equals(activity.getClass().getName())) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
                continue;
            }
            if (waited >= START_TIME_LIMIT_MS) {
                throw new AssertionError("The main screen did not show; the program stays on "
                        + activity.getClass().getName());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Lets the program's worker threads run between the looper's steps.
            Thread.sleep(5);
            waited += 100;
            if (waited % 1000 == 0) {
                pageThroughGuide(activity.getWindow().getDecorView());
                agreeToStartupHint();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The user's part on a device: the permissions that the manifest asks for are granted. */
    static void grantRequestedPermissions(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
    }

    /**
     * The user's part on the first start: a guide of pages (a ViewPager) is paged to its end and
     * its button tapped.
     */
    private static void pageThroughGuide(View root) {
        ViewPager pager = Screens.findShown(root, ViewPager.class);
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return;
        }
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        Button button = Screens.findShown(root, Button.class);
        if (button != null) {
            button.performClick();
        }
    }

    /** The user's part when the splash shows its startup hint (a signed-in user): Agree. */
    private static void agreeToStartupHint() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
    }

    /** The device's part: external storage mounted, with room to spare (2 GB free). */
    private static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void saveScreenshot(View view) throws Exception {
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        if (view.getWidth() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        SCREENSHOT.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(SCREENSHOT);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
