/*
 * Tests the screenshot float and the helpers that decide which new images count as screenshots.
 * setUp registers ScreenshotDetector on the application with a callback that records what it is
 * handed and crops any bitmap to its top half. Because of that crop, the tap test can tell from
 * the height that the cropped copy, not the file's own image, reached onScreenshot. Other tests
 * check that the float closes without a path or after about five seconds left alone, check the
 * landscape thumbnail size on first measure, and check ScreenshotUtils' recency and path rules.
 */
package com.norveza.controller.share.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.norveza.android.app.AppContext;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.controller.share.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The float the detector opens after a screenshot: tapping the thumbnail hands the cropped image
 * to the reader's callback; the rules that pick screenshots out of new images.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFloatTest {

    private Application app;
    /**
     * Set by onScreenshot: the bitmap and the file path the float handed over.
     */
    private Bitmap shared;
    private String sharedPath;
    /**
     * Whatever cropScreenshot last returned.
     */
    private Bitmap cropped;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As the Application starts: the context holder, then the skin manager.
        AppContext.init(app);
        com.norveza.skin.manager.SkinManager.init();
        ScreenshotDetector.getInstance().register(app);
        ScreenshotDetector.getInstance().setCallback(new ScreenshotDetector.ScreenshotCallback() {
            @Override
            public void onScreenshot(Bitmap bitmap, String path, Activity activity) {
                shared = bitmap;
                sharedPath = path;
            }

            @Override
            public boolean shouldRespond() {
                // Returning true makes the detector respond to every screenshot in these tests.
                return true;
            }

            @Override
            public Bitmap cropScreenshot(Bitmap bitmap) {
                // Keeps the full width and the top half of the height, so a 40x80 image becomes
                // 40x40; a null bitmap stays null.
                cropped = bitmap == null ? null : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
                return cropped;
            }
        });
    }

    @Test
    public void tappingTheThumbnailSharesTheCroppedScreenshot() throws Exception {
        File file = new File(app.getCacheDir(), "Screenshot_1.png");
        FileOutputStream out = new FileOutputStream(file);
        // A blank 40x80 PNG is written to the cache directory under a screenshot-style file name.
        Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(app, ScreenFloatActivity.class).putExtra(ScreenshotConstants.EXTRA_PATH, file.getPath());
        ScreenFloatActivity activity = Robolectric.buildActivity(ScreenFloatActivity.class, intent).setup().get();
        // 600 ms of looper time lets the float load its thumbnail before the tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        activity.findViewById(R.id.center_container_rl).performClick();

        assertEquals(file.getPath(), sharedPath);
        assertNotNull(shared);
        // A height of 40, half of the 80-pixel source, shows that the cropped bitmap was the one
        // passed on.
        assertEquals(40, shared.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatWithoutAPathClosesAndOneLeftAloneClosesAfterFiveSeconds() throws Exception {
        // With no EXTRA_PATH extra, the float finishes during setup.
        assertTrue(Robolectric.buildActivity(ScreenFloatActivity.class).setup().get().isFinishing());

        // A path to a file that does not exist still leaves the float open, so only its timer
        // closes it.
        Intent intent = new Intent(app, ScreenFloatActivity.class).putExtra(ScreenshotConstants.EXTRA_PATH, "/none.png");
        ScreenFloatActivity activity = Robolectric.buildActivity(ScreenFloatActivity.class, intent).setup().get();
        // The 4000 ms and then 1100 ms steps bracket the five-second close: still open at 4 s,
        // finishing by 5.1 s.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertTrue(!activity.isFinishing());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void landscapeFloatMeasuresItsThumbnailAtTheLandscapeSizeAtOnce() {
        ScreenshotFloatView view = new ScreenshotFloatView(app);
        // Exactly 800 wide by 480 high, which is a landscape shape.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        // The expected sizes are 134 by 81 dp converted by DisplayUtils, and they must already
        // hold after this first measure.
        assertEquals(DisplayUtils.dip2px(app, 134), view.getScreenshotView().getMeasuredWidth());
        assertEquals(DisplayUtils.dip2px(app, 81), view.getScreenshotView().getMeasuredHeight());
    }

    @Test
    public void onlyRecentImagesWithAScreenshotPathCount() {
        // isRecent(100, 92) passes and isRecent(100, 80) fails: a gap of 8 counts as recent and a
        // gap of 20 does not.
        assertTrue(ScreenshotUtils.isRecent(100, 92));
        assertTrue(!ScreenshotUtils.isRecent(100, 80));
        assertTrue(ScreenshotUtils.isScreenshotPath("/sdcard/Pictures/Screenshots/a.png"));
        // A folder named for screenshots passes in either language, while a camera folder does
        // not.
        assertTrue(ScreenshotUtils.isScreenshotPath("/sdcard/DCIM/截屏/a.png"));
        assertTrue(!ScreenshotUtils.isScreenshotPath("/sdcard/DCIM/Camera/a.jpg"));
    }
}
