/*
 * Tests local import against Robolectric's external storage directory, covering the scan and
 * catalog screen and import from a zip archive. setUp initialises AppContext and creates that
 * directory, and helpers write small files and a zip into it. Each test drives
 * LocalImportMangementAcitvity or CompressFileActivity, then waits with Screens.waitFor until a
 * button state or the latest toast shows the work has finished. Results are checked on the shelf
 * through BookshelfManager by absolute path, and on disk under LocalFileUtils.EXTRACT_DIR. The
 * last two tests cover how start2 and the archive screen handle a plain book and an unknown
 * archive type.
 */
package com.norveza.localimport;

import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.android.app.AppContext;
import com.norveza.android.utils.localfile.LocalFileConstant.FileType;
import com.norveza.controller.main.R;
import com.norveza.localimport.model.FileModel;
import com.norveza.localimport.model.LocalFileUtils;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.ReadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Local import: the scan and catalog screen, and import from a zip archive. */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {

    /**
     * Root for every file the tests write; setUp sets it before each test.
     */
    private File storage;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Robolectric's external storage path. mkdirs makes sure the directory exists before files
        // are written into it.
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
    }

    /**
     * Creates missing parent folders so nested paths such as x/one.txt work. The fixed content
     * makes each file non-empty.
     */
    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("text".getBytes("UTF-8"));
        out.close();
    }

    /**
     * A file counts as imported when the shelf holds a bookmark for its exact path.
     */
    private static boolean onShelf(String path) {
        return BookshelfManager.getInstance().getBookMarkByFilePath(path) != null;
    }

    @Test
    public void smartScanImportsTheSelectedBooks() throws Exception {
        // Two books in different folders plus a .doc file. The selected count of 2 below shows the
        // scan lists only the epub and the txt.
        File epub = new File(storage, "two.epub");
        File txt = new File(storage, "x/one.txt");
        write(epub);
        write(txt);
        write(new File(storage, "x/notes.doc"));
        LocalImportMangementAcitvity activity =
                Robolectric.buildActivity(LocalImportMangementAcitvity.class).setup().get();
        final Button all = (Button) activity.findViewById(R.id.all_sel_Button);
        final Button count = (Button) activity.findViewById(R.id.local_sel_file_count_Button);
        // The test waits on select-all becoming enabled as its sign that the scan has listed
        // files.
        waitFor(new Condition() {
            public boolean met() {
                return all.isEnabled();
            }
        });
        // Nothing is selected yet, so the import button stays disabled.
        assertFalse(count.isEnabled());

        all.performClick();
        // After select-all, the import button's label carries the selected count.
        assertEquals(activity.getString(R.string.import_bookshelf_count, 2), count.getText().toString());
        count.performClick();
        // The toast carrying the count of 2 marks the end of the import.
        waitFor(new Condition() {
            public boolean met() {
                return activity.getString(R.string.local_book_import_success, 2)
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(onShelf(epub.getAbsolutePath()));
        assertTrue(onShelf(txt.getAbsolutePath()));
        // Select-all is disabled after the import; the blank-text test also waits for this state.
        assertFalse(all.isEnabled());
    }

    /** Opens the archive screen the way the import pages do, with start2. */
    private CompressFileActivity openArchive(File zip) {
        // start2 is given a bare activity so the intent it starts can be captured.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileModel model = new FileModel();
        model.setFileName(zip.getName());
        model.setFileAbsPath(zip.getAbsolutePath());
        model.setFileType(FileType.ZIP);
        CompressFileActivity.start2(host, model);
        // The intent is checked on both the application and the host, so the helper works
        // whichever context start2 starts it from.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(intent);
        return Robolectric.buildActivity(CompressFileActivity.class, intent).setup().get();
    }

    private File makeZip() throws Exception {
        File zip = new File(storage, "books.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Three entries: one at the root, one inside a folder, and one whose path climbs out of
        // the extraction folder with "..".
        for (String name : new String[]{"a.txt", "sub/b.txt", "../evil.txt"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write("text".getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return zip;
    }

    private static void waitForRows(final ListView list, final int rows) throws InterruptedException {
        waitFor(new Condition() {
            public boolean met() {
                // Polls until the catalog's adapter reaches the expected row count, since the
                // listing may fill in after setup.
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    private static void clickRow(ListView list, String name) {
        // Clicks the first row whose file name matches, passing null for the view and the row
        // index as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FileModel) list.getAdapter().getItem(i)).getFileName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing row fails the test here instead of clicking nothing.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void archiveEntriesAreExtractedAndImported() throws Exception {
        File zip = makeZip();
        final CompressFileActivity activity = openArchive(zip);
        ListView list = (ListView) activity.findViewById(R.id.sys_catalog_listview);
        // Three top-level rows: a.txt, the sub folder and the ".." folder.
        waitForRows(list, 3);

        clickRow(list, "a.txt");
        activity.findViewById(R.id.local_sel_file_count_Button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return activity.getString(R.string.local_book_import_success, 1)
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Extraction goes into a folder named after the archive without its extension, so
        // books.zip yields books/a.txt.
        File extracted = new File(LocalFileUtils.EXTRACT_DIR, "books/a.txt");
        assertTrue(extracted.isFile());
        assertTrue(onShelf(extracted.getAbsolutePath()));
    }

    @Test
    public void entriesOutsideTheTargetFolderFail() throws Exception {
        File zip = makeZip();
        final CompressFileActivity activity = openArchive(zip);
        ListView list = (ListView) activity.findViewById(R.id.sys_catalog_listview);
        waitForRows(list, 3);
        // Opening the ".." row shows that folder's contents, which is only evil.txt.
        clickRow(list, "..");
        waitForRows(list, 1);

        clickRow(list, "evil.txt");
        activity.findViewById(R.id.local_sel_file_count_Button).performClick();
        // The expected toast is the success message for 0 books followed directly by the error
        // message for 1 entry.
        final String expected = activity.getString(R.string.local_book_import_success, 0)
                + activity.getString(R.string.folder_compress_error, 1);
        waitFor(new Condition() {
            public boolean met() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Resolved against the books folder, ../evil.txt lands at EXTRACT_DIR/evil.txt. The file
        // must not exist there.
        assertFalse(new File(LocalFileUtils.EXTRACT_DIR, "evil.txt").exists());
    }

    /** An imported text file with no text (blanks only), tapped on the import page, closes the reader with the file error. */
    @Test
    public void anImportedBookWithoutTextClosesTheReader() throws Exception {
        File blank = new File(storage, "blank.txt");
        // Only blanks and line breaks, so the file has bytes but no text.
        java.nio.file.Files.write(blank.toPath(), " \n\t\r\n".getBytes("UTF-8"));
        // Skins are initialised here, unlike in the scan test, before the screens of this test are
        // built.
        SkinManager.init();
        LocalImportMangementAcitvity activity =
                Robolectric.buildActivity(LocalImportMangementAcitvity.class).setup().get();
        final Button all = (Button) activity.findViewById(R.id.all_sel_Button);
        waitFor(new Condition() {
            public boolean met() {
                return all.isEnabled();
            }
        });
        all.performClick();
        activity.findViewById(R.id.local_sel_file_count_Button).performClick();
        // Waits for select-all to be disabled, the state the scan test ends in once its import is
        // done.
        waitFor(new Condition() {
            public boolean met() {
                return !all.isEnabled();
            }
        });
        // Tapping the imported row starts the reader, whose intent is read from the shadow below.
        clickRow((ListView) activity.findViewById(R.id.local_import_listview), "blank.txt");
        // finish() in onCreate ends the screen before it starts, so only onCreate runs.
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                shadowOf(activity).getNextStartedActivity()).create().get();
        assertTrue(reader.isFinishing());
        assertEquals(activity.getString(R.string.file_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookIsNoArchive() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileModel model = new FileModel();
        model.setFileName("a.txt");
        model.setFileType(FileType.TXT);
        CompressFileActivity.start2(host, model);
        // For a txt file, start2 starts nothing and shows the unknown-file toast instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(host.getString(R.string.unknown_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownArchiveTypeClosesTheArchiveScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileModel model = new FileModel();
        model.setFileName("a.7z");
        model.setFileType(FileType.OTHER);
        CompressFileActivity.start2(host, model);
        // Here start2 does start the archive screen, and that screen itself rejects the type.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(intent);
        // Only create() is run, because the screen finishes during onCreate.
        CompressFileActivity activity = Robolectric.buildActivity(CompressFileActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(host.getString(R.string.unknown_file), ShadowToast.getTextOfLatestToast());
    }
}
