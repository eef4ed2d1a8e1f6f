/*
 * Drives a real ReadActivity under Robolectric through five jobs. It selects text with a long
 * press and uses the popup menu's three buttons. It swaps the comment dialog's face icon between
 * keyboard and emoji panel, and follows the full-screen flag across multi-window changes. It also
 * opens a book catalog from a web page's call and runs the auto-brightness guide's crossfade.
 * Three tests share one path: openTextBook writes a book file, opens it through ReadEntryLauncher
 * from a bare activity and waits for pages; select then yields the popup menu, which button
 * searches by label.
 */
package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.activity.BookCatalogActivity;
import com.norveza.android.app.AppContext;
import com.norveza.android.ui.emoji.EmojiSlidePageView;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserJsBridgeTest;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.comment.CommentDialogActivity;
import com.norveza.controller.main.R;
import com.norveza.service.share.digest.DigestShareActivity;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.SoftKeyboard;
import com.norveza.y4.AutoLightGuideActivity;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reader jobs that the other reader tests leave out: the selection menu's share, comment and
 * report, full screen and multi-window, the web page's catalog of a book from another site, and the
 * auto-brightness guide that the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoftKeyboard.class)
public class ReaderJobsAuditTest {

    /**
     * A fresh directory per test, removed afterwards, so the fixed name Select.txt never meets a
     * file from another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before each test, so every activity built later finds the application context and the
     * skin manager already set up.
     */
    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init();
    }

    private ReadActivity openTextBook() throws Exception {
        File book = folder.newFile("Select.txt");
        FileOutputStream out = new FileOutputStream(book);
        for (int i = 0; i < 400; i++) {
            out.write(("Line " + i + " of the moon over the quiet river.\n").getBytes("UTF-8"));
        }
        out.close();
        // Robolectric records started activities instead of launching them, so the reader's intent
        // is taken from this bare activity and built by hand on the next line.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        return ReadActivityTest.waitForPages(Robolectric.buildActivity(ReadActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get());
    }

    /** Long-presses the page's top corner, drags over the text and returns the selection menu. */
    private static View select(ReadActivity reader) {
        // Touch points are fractions of the page size: on a 480x800 page the press lands at (9.6,
        // 16) and the drag ends at (432, 240).
        View page = reader.findViewById(R.id.page_manager);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                page.getWidth() * 0.02f, page.getHeight() * 0.02f, 0));
        // Advancing the main looper clock by 800 ms, before any move arrives, lets the held press
        // count as a long press; the move's event time of 900 comes after it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_MOVE,
                page.getWidth() * 0.9f, page.getHeight() * 0.3f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 950, MotionEvent.ACTION_UP,
                page.getWidth() * 0.9f, page.getHeight() * 0.3f, 0));
        // Runs the work the lifted finger posted, so the popup window exists and shows before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // The menu stays once the finger lifts.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Depth-first search for a Button whose text equals the label exactly; it returns the first
     * match in child order or null, and callers click the result at once, so a missing label fails
     * the test with a NullPointerException.
     */
    private static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theSelectionMenuSharesCommentsOnAndReportsTheSelectedText() throws Exception {
        ReadActivity reader = openTextBook();

        // select runs again before each button, so every click acts on a fresh selection and menu.
        button(select(reader), "分享").performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity the last click started.
        Intent share = shadowOf(reader).getNextStartedActivity();
        assertEquals(DigestShareActivity.class.getName(), share.getComponent().getClassName());

        button(select(reader), "评论").performClick();
        Intent comment = shadowOf(reader).getNextStartedActivity();
        assertEquals(CommentDialogActivity.class.getName(), comment.getComponent().getClassName());
        // The copied string doubles as the failure message, so a failing run prints what was
        // actually copied.
        assertTrue(comment.getStringExtra("copyString"), comment.getStringExtra("copyString").contains("Line 1 of the moon"));

        // The report button opens a dialog, not an activity; the looper is idled so it shows, and
        // its gridView tells it apart from other dialogs.
        button(select(reader), "报错").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        assertTrue(report.findViewById(R.id.gridView) != null);
        reader.finish();
    }

    @Test
    public void theCommentDialogsFaceSwapsTheKeyboardForTheEmojiPanelAndBack() throws Exception {
        ReadActivity reader = openTextBook();
        button(select(reader), "评论").performClick();
        CommentDialogActivity dialog = Robolectric.buildActivity(CommentDialogActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        SoftKeyboard.install(dialog);
        // The dialog asks for the keyboard a moment after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        ImageView face = (ImageView) dialog.findViewById(R.id.book_comment_face_iv);
        EmojiSlidePageView panel = (EmojiSlidePageView) dialog.findViewById(R.id.book_comment_face_pg);
        // getCreatedFromResId tells which drawable the icon shows: the face button means the
        // keyboard is the active input.
        assertEquals(R.drawable.book_comment_face_but, shadowOf(face.getDrawable()).getCreatedFromResId());

        face.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.book_comment_keyboard_but, shadowOf(face.getDrawable()).getCreatedFromResId());
        // A height above zero proves the panel was laid out, not only made visible.
        assertTrue(panel.isShown() && panel.getHeight() > 0);
        panel.performItemClick(panel.getChildAt(0), 0, 0);
        panel.performItemClick(panel.getChildAt(2), 2, 2);
        // The empty string forces string concatenation of the two CharSequences; the edit text
        // must hold child 0's text followed by child 2's, so each pick is appended in order.
        assertEquals(((TextView) panel.getChildAt(0)).getText() + "" + ((TextView) panel.getChildAt(2)).getText(),
                ((EditText) dialog.findViewById(R.id.book_comment_edit)).getText().toString());

        face.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.book_comment_face_but, shadowOf(face.getDrawable()).getCreatedFromResId());
        // GONE, not just hidden, so the panel takes no space once the keyboard returns.
        assertEquals(View.GONE, panel.getVisibility());
        reader.finish();
    }

    @Test
    public void theReaderIsFullScreenExceptInMultiWindowMode() throws Exception {
        ReadActivity reader = openTextBook();
        View page = reader.findViewById(R.id.page_manager);
        shadowOf(Looper.getMainLooper()).idle();
        // The mask isolates the full-screen bit from the other system UI flags the reader sets.
        assertTrue((page.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // The callback is called directly rather than through a window configuration change.
        reader.onMultiWindowModeChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        reader.onMultiWindowModeChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((page.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        reader.finish();
    }

    @Test
    public void aPageOpensTheCatalogOfABookFromAnotherSiteAsThatSitesBookType() {
        BrowserActivity browser = BrowserJsBridgeTest.openBrowser("Store", "http://127.0.0.1:8080/store");
        SqWebJsApiBase page = BrowserJsBridgeTest.bridge(browser);
        page.openAppBookCatalog("{\"bookId\":\"10003\",\"type\":\"shenma\",\"bookName\":\"长夜书\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent catalog = shadowOf(browser).getNextStartedActivity();
        assertEquals(BookCatalogActivity.class.getName(), catalog.getComponent().getClassName());
        // The default of -1 makes a missing bookType extra fail instead of passing by chance.
        assertEquals(9, catalog.getIntExtra("bookType", -1));
    }

    @Test
    public void theAutoBrightnessGuideFadesFromTheBrightToTheDarkScene() {
        // Only create runs here, so the update listener below is attached before start and resume
        // run.
        ActivityController<AutoLightGuideActivity> controller = Robolectric.buildActivity(AutoLightGuideActivity.class).create();
        final AutoLightGuideActivity guide = controller.get();
        final TextView title = (TextView) guide.findViewById(R.id.y4_auto_light_guide_txt3);
        final View night = guide.findViewById(R.id.y4_auto_light_guide_img2);
        // The titles that the page shows frame by frame (the animation runs to its end at once here).
        final Set<String> titles = new LinkedHashSet<String>();
        // A one-element array, because the anonymous listener can only capture final variables but
        // must update the maximum.
        final float[] darkest = new float[1];
        // Reads the activity's private animatorSet field; its first child animation is the
        // ValueAnimator whose frames are watched.
        AnimatorSet crossfade = ReflectionHelpers.getField(guide, "animatorSet");
        ((ValueAnimator) crossfade.getChildAnimations().get(0)).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                titles.add(title.getText().toString());
                // While the dark title shows, the night image's highest alpha is kept and the
                // title color must already be the end color.
                if (guide.getString(R.string.y4_auto_light_guide_dark_title).contentEquals(title.getText())) {
                    darkest[0] = Math.max(darkest[0], night.getAlpha());
                    assertEquals(guide.getResources().getColor(R.color.y4_auto_light_guide_end_color), title.getCurrentTextColor());
                }
            }
        });
        controller.start().resume();
        // Advancing the clock six seconds runs the crossfade frames through the listener.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));

        assertEquals(Arrays.asList(guide.getString(R.string.y4_auto_light_guide_light_title),
                guide.getString(R.string.y4_auto_light_guide_dark_title)), new ArrayList<String>(titles));
        // Above 0.9 means the night image had almost fully faded in while the dark title was
        // showing.
        assertTrue(darkest[0] > 0.9f);
    }
}
