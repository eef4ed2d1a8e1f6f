/*
 * Drives the offer wall screens against a BackendServer. It covers the settings row that opens the
 * wall, the wall's list with its grid header and an offer's page, and a wall whose answer holds
 * fewer offers than the layout's grid asks for. SearchCommentEndpoints is registered before each
 * wall is built. The third test also adds its own handler for the offer list path, returning a
 * single offer. Each test waits on screen state through Screens.waitFor and stops the server in
 * finally.
 */
package com.norveza.activity;

import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.security.M9Util;
import com.norveza.start.Screens;
import com.norveza.start.Screens.Condition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendServer;
import backend.SearchCommentEndpoints;

/** The offer wall (an ad service, served by the back-end stand-in) and an offer's page. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    /** The settings screen shows its 精品推荐 row, which opens the offer wall. */
    @Test
    public void settingsRowOpensTheOfferWall() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            AppContext.init(RuntimeEnvironment.getApplication());
            UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
            // The settings screen is laid out before the text search, and isShown is asserted as
            // well, so a 精品推荐 row that exists but is hidden fails the test.
            TextView row = Screens.findText(Screens.laidOut(settings), "精品推荐");
            assertTrue(row != null && row.isShown());
            row.performClick();
            assertEquals(OfferWallTopActivity.class.getName(),
                    shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /** The first offers head the grid, the rest are listed; a listed one opens its page. */
    @Test
    public void listedOfferOpensItsPage() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            SearchCommentEndpoints.register(server);
            AppContext.init(RuntimeEnvironment.getApplication());
            // As the settings screen opens it.
            final Activity wall = Robolectric.buildActivity(OfferWallTopActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OfferWallTopActivity.class)).setup().get();
            final ListView list = (ListView) wall.findViewById(R.id.lv_offerwall_app);
            waitFor(50, new Condition() {
                @Override
                public boolean met() {
                    // The wait is for more than two rows, since the header and footer alone would
                    // already give a count of two.
                    return list.getAdapter() != null && list.getAdapter().getCount() > 2;
                }
            });
            // The header (two offers in the grid), the two others, the footer.
            assertEquals(4, list.getAdapter().getCount());
            // Position 1 is the first listed offer after the grid header. The page intent it
            // starts must carry itemid "3" as a string extra.
            list.performItemClick(null, 1, 1);
            Intent next = shadowOf(wall).getNextStartedActivity();
            assertNotNull(next);
            assertEquals("3", next.getStringExtra("itemid"));

            // The item page is built from that intent, and the wait ends once its name view shows
            // the offer's name from the server.
            final Activity item = Robolectric.buildActivity(OfferWallItemActivity.class, next).setup().get();
            waitFor(50, new Condition() {
                @Override
                public boolean met() {
                    return "星际跳跃".equals(((TextView) item.findViewById(R.id.tv_offerwallitem_name)).getText().toString());
                }
            });
        } finally {
            server.stop();
        }
    }

    /** Both tabs show the offers they got when the server sends fewer than the grid should hold. */
    @Test
    public void tabsShowFewerOffersThanTheGridHolds() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            SearchCommentEndpoints.register(server);
            // One offer, on a page laid out for a grid of two.
            server.addEndpoint("/andapi/api/offer/list", new BackendServer.Endpoint() {
                @Override
                public String handle(Map<String, String> params, String body) {
                    // The handler ignores params and body. It returns one offer whose gridCount
                    // and columnCount ask for a grid of two, passed through M9Util's encoder
                    // before it is sent.
                    return M9Util.m9EncodeWithoutUrlEncode("{\"data\":[{\"itemId\":\"7\",\"name\":\"晨读打卡\","
                            + "\"lastId\":\"7\",\"gridCount\":\"2\",\"columnCount\":\"2\"}]}");
                }
            });
            AppContext.init(RuntimeEnvironment.getApplication());
            final Activity wall = Robolectric.buildActivity(OfferWallTopActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OfferWallTopActivity.class)).setup().get();
            final ListView apps = (ListView) wall.findViewById(R.id.lv_offerwall_app);
            waitFor(50, new Condition() {
                @Override
                public boolean met() {
                    // Only a non-null adapter is awaited, because the point is that the page fills
                    // even with a single offer.
                    return apps.getAdapter() != null;
                }
            });
            // The grid is looked up inside the app list, where it serves as the header, and it
            // must hold just the one offer received.
            assertEquals(1, ((GridView) apps.findViewById(R.id.gv_offerwall)).getAdapter().getCount());
            // Tapping the games tab shows the second list, which must also end up with a grid
            // holding the one offer.
            wall.findViewById(R.id.bt_goodgame_text).performClick();
            final ListView games = (ListView) wall.findViewById(R.id.lv_offerwall_game);
            waitFor(50, new Condition() {
                @Override
                public boolean met() {
                    return games.getAdapter() != null;
                }
            });
            assertEquals(1, ((GridView) games.findViewById(R.id.gv_offerwall)).getAdapter().getCount());
        } finally {
            server.stop();
        }
    }
}
