package com.norveza.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.controller.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher activity leads, through the splash (and guide), to the main screen's five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithItsFiveTabs() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_bar);
            int[] labels = {R.string.main_tab_bookshelf, R.string.main_tab_bookstore,
                    R.string.main_tab_searchbook, R.string.main_tab_writer, R.string.main_tab_personal};
            assertEquals(labels.length, tabs.getChildCount());
            for (int i = 0; i < labels.length; i++) {
                assertEquals(main.getString(labels[i]), ((TextView) tabs.getChildAt(i)).getText().toString());
            }
        } finally {
            server.stop();
        }
    }
}
