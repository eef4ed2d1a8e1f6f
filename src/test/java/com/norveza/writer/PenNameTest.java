/*
 * Opens WriterNameSettingActivity from a bare caller against the author server from WriterServer,
 * with user 8000002 logged in. save types a name and a QQ number, drives the action bar's save
 * item directly, and idles the looper. Input that fails the local checks gets a toast and the page
 * stays open. A name that passes goes to the server, which either lists free variants in the
 * recommend list or accepts the name and finishes the page with RESULT_OK.
 */
package com.norveza.writer;

import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.BackendServer;

import com.norveza.controller.main.R;
import com.norveza.start.Screens;
import com.norveza.writer.writername.WriterNameSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The pen-name page checks what is typed, then the author server takes the name or offers free ones. */
@RunWith(RobolectricTestRunner.class)
public class PenNameTest {

    /**
     * This is the id of the save item in the page's action bar; save looks it up through
     * getBdActionBar.
     */
    private static final int SAVE_MENU_ID = 1127;
    private BackendServer server;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = WriterServer.start();
        logIn("8000002", "13800138002");
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the page as the "my works" header does. */
    private WriterNameSettingActivity open() {
        WriterNameSettingActivity.start(caller, 0, 3, "", "", 102);
        // The page is built from the intent the caller recorded, so it gets the extras that start
        // put in.
        return Robolectric.buildActivity(WriterNameSettingActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static void save(WriterNameSettingActivity page, String name, String qq) {
        ((EditText) page.findViewById(R.id.writer_name_edit)).setText(name);
        ((EditText) page.findViewById(R.id.writer_qq_edit)).setText(qq);
        page.onOptionsMenuItemSelected(page.getBdActionBar().findMenuItem(SAVE_MENU_ID));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inputOutsideTheRulesIsRefusedWithAToast() {
        WriterNameSettingActivity page = open();
        // A name of spaces only counts as no name.
        save(page, "   ", "");
        assertEquals(page.getString(R.string.writer_name_edit_null_tip), ShadowToast.getTextOfLatestToast());
        save(page, "青", "");
        // A single character is below the 2 to 12 range that the toast reports.
        assertEquals(page.getString(R.string.writer_name_input_over_limit, 2, 12), ShadowToast.getTextOfLatestToast());
        // A QQ number containing a letter is refused even though the name passes.
        save(page, "青山客", "12a45");
        assertEquals(page.getString(R.string.writer_name_qq_error), ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void takenNameGetsFreeOnesAndAFreeNameIsSet() throws Exception {
        WriterNameSettingActivity page = open();
        save(page, "青山", "");
        ListView recommend = (ListView) page.findViewById(R.id.writer_name_recommend_listview);
        ListAdapter names = recommend.getAdapter();
        // A list with headers or footers wraps its adapter, so the names are read from the wrapped
        // adapter.
        if (names instanceof HeaderViewListAdapter) {
            names = ((HeaderViewListAdapter) names).getWrappedAdapter();
        }
        // The adapter is copied into a final variable for the anonymous Condition.
        final ListAdapter listed = names;
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return listed.getCount() != 0;
            }
        });
        assertEquals(View.VISIBLE, recommend.getVisibility());
        // For the taken name 青山, the first free name offered is 青山1.
        assertEquals("青山1", names.getItem(0));

        // The offered name with a digits-only QQ number is accepted; the page finishes later,
        // hence the wait.
        save(page, "青山1", "12345");
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return page.isFinishing();
            }
        });
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(page.getString(R.string.writer_name_setting_success), ShadowToast.getTextOfLatestToast());
    }
}
