/*
 * Drives the SD-card file browser activity under Robolectric, against real files written to the
 * emulated external storage. One test builds a folder with a text file, opens the folder's cell,
 * and checks the current-path label. It then selects the file and confirms, and expects a shelf
 * bookmark for the file's path, a hidden bottom bar and a filled-in state label. The other test
 * presses back with no folder opened and expects the activity to finish. The cell helper finds
 * grid cells by the name they display.
 */
package com.norveza.localimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norveza.activity.BookShelfFileMangementAcitvity;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.android.app.AppContext;
import com.norveza.controllerpad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The older SD-card file browser: browse a folder, select a book, add it to the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfFileBrowserTest {

    /**
     * Asks the adapter for a fresh view at each position (no convertView) and matches the
     * scan_file_name text exactly. The returned view reflects the adapter's state at the moment of
     * the call. Fails the test with the missing name rather than returning null.
     */
    private static View cell(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View view = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) view.findViewById(R.id.scan_file_name)).getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no cell " + name);
    }

    @Test
    public void browseSelectAndAddToShelf() throws Exception {
        // AppContext is set from the Robolectric application before the activity is built, so each
        // test starts with it set.
        AppContext.init(RuntimeEnvironment.getApplication());
        File storage = Environment.getExternalStorageDirectory();
        // The folder and file exist before the activity is set up, so its first listing of the
        // storage root already holds "shelf".
        new File(storage, "shelf").mkdirs();
        File book = new File(storage, "shelf/three.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write("text".getBytes("UTF-8"));
        out.close();

        BookShelfFileMangementAcitvity activity =
                Robolectric.buildActivity(BookShelfFileMangementAcitvity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.scan_listview);
        // Opening a folder must show that folder's full path in the current-path label.
        cell(grid, "shelf").performClick();
        assertEquals(new File(storage, "shelf").getPath(),
                ((TextView) activity.findViewById(R.id.scan_currentpath)).getText().toString());

        // Selecting a file brings up the bottom bar; its sure_button adds the book, and idling the
        // main looper runs the work it posts before the shelf is checked.
        cell(grid, "three.txt").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_scan_bottom).getVisibility());
        activity.findViewById(R.id.sure_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(BookshelfManager.getInstance().getBookMarkByFilePath(book.getPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_scan_bottom).getVisibility());
        // The cell is fetched again because a new view from the adapter shows the file's state
        // after adding, which must be non-empty.
        assertTrue(((TextView) cell(grid, "three.txt").findViewById(R.id.scan_file_state))
                .getText().length() > 0);
    }

    @Test
    public void backAtTheStorageRootLeaves() {
        AppContext.init(RuntimeEnvironment.getApplication());
        BookShelfFileMangementAcitvity activity =
                Robolectric.buildActivity(BookShelfFileMangementAcitvity.class).setup().get();
        // Back at the storage root, with no folder opened, finishes the activity instead of going
        // up a level.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
