/*
 * Tests the favourites screen in two ways: end to end against a BackendServer with a saved user,
 * and on its own by feeding its result callback an error response. The first test waits for the
 * list to fill and checks the two titles in either order. It then opens a cover with a tap and
 * removes a favourite through the long-press confirm dialog, expecting one row to remain. The
 * second test cancels the screen's own request so that only the injected 304 answer reaches the
 * loading view.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.controllerpad.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.bean.ErrorResponse;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My favourites: the user's favourite books from the back end; a book opens its cover page. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoritTest {

    /** The user's favourites are listed by name; tapping one opens its cover. */
    @Test
    public void favouritesListTheUsersBooksAndOpenTheirCover() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            Activity main = StartProgram.launchToMainScreen(server);
            UserInfo user = new UserInfo();
            user.setUserId("8000000");
            user.setMobile("13800000000");
            user.setSession("s-8000000");
            // The user is saved before the screen is built, so the favourites loaded during setup
            // belong to account 8000000.
            AccountManager.getInstance().saveUserInfo(user);

            // as the account page opens it
            MyFavoritActivity screen = Robolectric.buildActivity(MyFavoritActivity.class,
                    new Intent(main, MyFavoritActivity.class)).setup().get();
            ListView list = ((PullToRefreshListView) screen.findViewById(R.id.my_favorit_lv)).getRefreshableView();
            Screens.waitFor(50, new Screens.Condition() {
                @Override
                public boolean met() {
                    // The adapter can still be null before the first answer arrives, so it is
                    // checked before its count is read.
                    return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
                }
            });
            assertEquals(2, list.getAdapter().getCount());
            String first = ((TextView) list.getAdapter().getView(0, null, list)
                    .findViewById(R.id.item_favorite_title)).getText().toString();
            String second = ((TextView) list.getAdapter().getView(1, null, list)
                    .findViewById(R.id.item_favorite_title)).getText().toString();
            // The two titles are put in compareTo order before joining, so the check passes
            // whichever order the server returns them in.
            assertEquals("山河故人|长夜书", first.compareTo(second) < 0 ? first + "|" + second : second + "|" + first);

            list.performItemClick(null, 0, 0);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(BookCoverActivity.class.getName(), next.getComponent().getClassName());

            // 取消收藏 (long press, confirm): the open list shows the one book left.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            // Idling the main looper lets the confirm dialog show before ShadowDialog is asked for
            // it and its confirm view is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_myfavourite_del_confirm_tv).performClick();
            Screens.waitFor(50, new Screens.Condition() {
                @Override
                public boolean met() {
                    return list.getAdapter().getCount() == 1;
                }
            });
            assertEquals(1, list.getAdapter().getCount());
        } finally {
            // Clears the saved account through the application context in finally, so this user
            // does not carry into other tests.
            UserInfoManager.clearUserInfo(RuntimeEnvironment.getApplication());
            server.stop();
        }
    }

    /** A not-modified answer ends the loading view. */
    @Test
    public void notModifiedAnswerEndsTheLoading() {
        AppContext.init(RuntimeEnvironment.getApplication());
        MyFavoritActivity screen = Robolectric.buildActivity(MyFavoritActivity.class).setup().get();
        // The request started during setup is cancelled and the looper idled, so that request's
        // own answer cannot change the loading view after the test sets it.
        screen.favoritController.cancelRequest();
        shadowOf(Looper.getMainLooper()).idle();
        screen.loadingView.setVisibility(View.VISIBLE); // still loading
        // A 304 error with result code -1 must still hide the loading view, which was made visible
        // by hand on the line above.
        screen.onResult(-1, new ErrorResponse("304", "not modified"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.loadingView.getVisibility());
    }
}
