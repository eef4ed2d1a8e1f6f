/*
 * Checks that the reader's tap-zone help view shows over the first opened book and stays hidden
 * once it has been tapped away. The test writes a one-line UTF-8 text file in a temporary folder
 * and opens it twice through openGuide from the same plain shelf Activity. It reads the help
 * view's visibility each time.
 */
package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinManager;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** The tap-zone guide over the first book that is opened. */
@RunWith(RobolectricTestRunner.class)
public class ReaderHelpGuideTest {

    /**
     * The TemporaryFolder rule creates the book file and deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private View openGuide(Activity shelf, File book) throws Exception {
        // Opens the book by file path, so no server or login is needed.
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);
        ActivityController<ReadActivity> controller =
                Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
        ReadActivityTest.waitForPages(controller.get());
        return controller.get().findViewById(R.id.bookcontent_view_help);
    }

    @Test
    public void theGuideShowsOnTheFirstBookUntilTappedAndNotAgain() throws Exception {
        // AppContext and SkinManager are set up before any reader starts.
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init();
        File book = folder.newFile("Guide.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write("The first line of the guide book.\n".getBytes("UTF-8"));
        out.close();
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();

        View guide = openGuide(shelf, book);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // A single click on the guide hides it.
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // A second reader on the same file starts with the guide hidden, so the dismissal outlives
        // the first reader.
        assertEquals(View.GONE, openGuide(shelf, book).getVisibility());
    }
}
