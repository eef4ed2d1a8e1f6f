/*
 * Exercises the book bag screen against chapter folders written straight onto external storage
 * under AppConstants.bookBagPath. writeBag lays out each book as
 * bookId/chapterDirName/chapterinfo.xml, and settle waits until a view reaches a given visibility.
 * The tests check which bags are listed, that a tap opens the reader and a long press deletes,
 * that the screen leaves NorvezaApplication's activity list once destroyed, and that the empty
 * state shows when storage reports removed. The first and third tests start a BackendServer and
 * reach the main screen before launching the bag, and they stop the server in finally.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.app.NorvezaApplication;
import com.norveza.common.AppConstants;
import com.norveza.config.AppConfig;
import com.norveza.controllerpad.R;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.y4.ReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** My book bag: the offline chapter packages on the SD card, each a folder with its chapter list. */
@RunWith(RobolectricTestRunner.class)
public class MyBookBagTest {

    /**
     * Creates the folders, then writes chapterXml as UTF-8 into
     * bookBagPath/bookId/chapterDirName/chapterinfo.xml. It returns the book's own folder, the
     * parent of the chapter folder, so a caller can check that deleting the book removed the whole
     * folder.
     */
    private static File writeBag(String bookId, String chapterXml) throws Exception {
        File dir = new File(new File(AppConstants.bookBagPath, bookId), AppConfig.chapterDirName);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "chapterinfo.xml"));
        out.write(chapterXml.getBytes("UTF-8"));
        out.close();
        return dir.getParentFile();
    }

    /**
     * Polls through Screens.waitFor, with 50 as its bound, until view has the wanted visibility,
     * then asserts it. If the wait ends without that visibility, the test fails here with the
     * value actually seen.
     */
    private static void settle(View view, int visibility) throws Exception {
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                return view.getVisibility() == visibility;
            }
        });
        assertEquals(visibility, view.getVisibility());
    }

    /** Bags with chapters are listed (one without is not); a tap reads, a long press deletes. */
    @Test
    public void bagListsReadsAndDeletesItsBooks() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            android.app.Activity main = StartProgram.launchToMainScreen(server);
            // Book 20001 has two chapter elements and 20002 has none. Only one row is expected, so
            // a bag whose chapter list is empty is left out of the list.
            File bag = writeBag("20001", "<book bookName=\"书包之书\" author=\"某人\">"
                    + "<chapter chapterId=\"c1\" chapterName=\"第一章\"/><chapter chapterId=\"c2\" chapterName=\"第二章\"/></book>");
            writeBag("20002", "<book bookName=\"空书\" author=\"\"></book>");

            MyBookBagActivity.launch(main);
            Intent intent = shadowOf(main).getNextStartedActivity();
            MyBookBagActivity screen = Robolectric.buildActivity(MyBookBagActivity.class, intent).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.mybookbag_listview);
            settle(list, View.VISIBLE);
            assertEquals(1, list.getAdapter().getCount());
            // A row reads as the book name, a newline, then the author and the chapter count
            // joined by " · ": here 某人 and 2 for the two chapters written above.
            assertEquals("书包之书\n某人 · 2",
                    ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

            list.performItemClick(null, 0, 0);
            Intent reader = shadowOf(screen).getNextStartedActivity();
            assertNotNull(reader);
            assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());

            // The long-press listener is invoked directly for position 0. Confirming the dialog's
            // positive button deletes the book, after which the empty view shows and the folder
            // returned by writeBag no longer exists.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(confirm.isShowing());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle(screen.findViewById(R.id.mybookbag_none), View.VISIBLE);
            assertFalse(bag.exists());
        } finally {
            server.stop();
        }
    }

    /** A closed bag is let go: the Application's list of the older screens holds it no longer. */
    @Test
    public void aClosedBagIsNoLongerKept() throws Exception {
        // No BackendServer is started in this test. After Screens.startUp the activity is only
        // built, then taken through pause, stop and destroy.
        Screens.startUp();
        ActivityController<MyBookBagActivity> bag = Robolectric.buildActivity(MyBookBagActivity.class).setup();
        bag.pause().stop().destroy();
        // sActivities is a static field of NorvezaApplication read through reflection. After
        // destroy, this activity instance must not be in the list.
        List<?> kept = ReflectionHelpers.getStaticField(NorvezaApplication.class, "sActivities");
        assertFalse(kept.contains(bag.get()));
    }

    /** Without an SD card the bag shows its empty state and lists nothing. */
    @Test
    public void withoutAnSdCardTheBagIsEmpty() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            android.app.Activity main = StartProgram.launchToMainScreen(server);
            writeBag("20003", "<book bookName=\"书\" author=\"\"><chapter chapterId=\"c1\" chapterName=\"一\"/></book>");
            // The bag folder is written before storage is marked removed. The empty state
            // therefore comes from the storage check, not from a missing folder.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            MyBookBagActivity.launch(main);
            MyBookBagActivity screen = Robolectric.buildActivity(MyBookBagActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            settle(screen.findViewById(R.id.mybookbag_none), View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.mybookbag_listview).getVisibility());
        } finally {
            // Restores the mounted state and stops the server even when an assertion above fails.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            server.stop();
            // The file goes first, then the chapter folder, then the book folder, because
            // File.delete removes a directory only when it is empty.
            new File(AppConstants.bookBagPath, "20003/" + AppConfig.chapterDirName + "/chapterinfo.xml").delete();
            new File(AppConstants.bookBagPath, "20003/" + AppConfig.chapterDirName).delete();
            new File(AppConstants.bookBagPath, "20003").delete();
        }
    }
}
