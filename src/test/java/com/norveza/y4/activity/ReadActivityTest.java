package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norveza.android.app.AppContext;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.skin.manager.SkinManager;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.model.service.ReadViewController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The reader screen opened the way the shelf opens it: local text files, and no book at all. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // As the Application starts: the context holder, then the skin manager.
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init();
    }

    private File textFile(String name, int lines) throws Exception {
        File book = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(book);
        for (int i = 0; i < lines; i++) {
            out.write(("Line " + i + " of the moon over the quiet river.\n").getBytes("UTF-8"));
        }
        out.close();
        return book;
    }

    /** Opens the reader with the shelf's intent and waits for the file to be read and laid out. */
    private ReadActivity open(Intent intent) throws InterruptedException {
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && reader.mReaderModel.getChapterPageCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reader;
    }

    @Test
    public void aTextFileOpensInTheReaderAtItsFirstPage() throws Exception {
        File book = textFile("Moon.txt", 3);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByPath(shelf, book.getPath(), -1);

        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());

        assertFalse(reader.isFinishing());
        assertTrue(reader.mReaderModel instanceof ReadViewController);
        assertEquals("Moon", reader.mReaderModel.getBookInfo().getBookName());
        assertEquals(1, reader.mReaderModel.getChapterPageCount());
        assertEquals(0, reader.mReaderModel.getPageIndex());
        assertTrue(reader.mReaderModel.getCurrentChapter().getChapterContent().startsWith("Line 0 of the moon"));
    }

    @Test
    public void aBookmarkedFileResumesAtTheBookmarkedPage() throws Exception {
        File book = textFile("Long.txt", 400);
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(4);
        mark.setFilePath(book.getPath());
        mark.setBookName("Long");
        // The byte offset of the last line.
        mark.setBookReadByte((int) book.length() - 40);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);

        ReadActivity reader = open(shadowOf(shelf).getNextStartedActivity());

        int pages = reader.mReaderModel.getChapterPageCount();
        assertTrue("400 lines fill several pages, got " + pages, pages > 1);
        assertEquals(pages - 1, reader.mReaderModel.getPageIndex());
    }

    @Test
    public void withoutABookTheReaderGoesToTheShelf() {
        // finish() in onCreate ends the screen before it starts, so only onCreate runs.
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, new Intent()).create().get();
        assertTrue(reader.isFinishing());
        Intent shelf = shadowOf(reader).getNextStartedActivity();
        assertEquals(com.norveza.activity.MainActivity.class.getName(), shelf.getComponent().getClassName());
        assertEquals("tag_bookshelf", shelf.getStringExtra(com.norveza.activity.MainActivity.EXTRA_TAB_NAME));
    }
}
