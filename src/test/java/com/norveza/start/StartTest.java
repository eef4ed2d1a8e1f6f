package com.norveza.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.controller.main.R;
import com.norveza.fragments.BookShelfParentFragment;
import com.norveza.fragments.SearchParentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

    /** J14: a tab's first selection hosts its page and hides the others; the manage button is the shelf's alone. */
    @Test
    public void tabsHostTheirPages() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
            View manage = main.findViewById(R.id.actionbar_manager_main);
            assertTrue(fragments.findFragmentById(R.id.main_page_bookshelf) instanceof BookShelfParentFragment);
            assertEquals(View.VISIBLE, manage.getVisibility());

            selectTab(main, 2);
            assertTrue(fragments.findFragmentById(R.id.main_page_searchbook) instanceof SearchParentFragment);
            assertEquals(View.GONE, main.findViewById(R.id.main_page_bookshelf).getVisibility());
            assertEquals(View.GONE, manage.getVisibility());

            selectTab(main, 1);
            WebView store = findWebView(main.findViewById(R.id.main_tab_content));
            assertEquals("/web/bookstore", Uri.parse(shadowOf(store).getLastLoadedUrl()).getPath());
        } finally {
            server.stop();
        }
    }

    /** The manage button sends the shelf into edit mode; an empty shelf refuses with a toast. */
    @Test
    public void manageOnAnEmptyShelfTellsSo() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            main.findViewById(R.id.actionbar_manager_main).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(R.string.shelf_no_book_toast), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    private static void selectTab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
