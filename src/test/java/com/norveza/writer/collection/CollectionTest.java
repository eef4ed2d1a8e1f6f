/*
 * Checks the collection feature against a local BackendServer with FavoritEndpoints registered,
 * after startUp and a log-in. Books and works are added through CollectionModel.addCollection, and
 * the tests wait for the listener's answer code and expect it to be 200. The collections screen is
 * reached the way a web page reaches it: a BrowserActivity is opened, its bridge is asked to open
 * the screen, and the intent it started is built into a CollectionActivity. Other tests drive the
 * browser's collect menu item through the bridge, or queue a local delete, report Wi-Fi back
 * through a connectivity broadcast, and wait for the delete list to empty.
 */
package com.norveza.writer.collection;

import static com.norveza.browser.BrowserJsBridgeTest.bridge;
import static com.norveza.browser.BrowserJsBridgeTest.openBrowser;
import static com.norveza.start.Screens.awaitToast;
import static com.norveza.start.Screens.findShown;
import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import backend.BackendServer;
import backend.FavoritEndpoints;

import com.j256.ormlite.table.TableUtils;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.PermissionListHelper;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserState;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.CollectionInfoDao;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;
import com.norveza.database.model.CollectionInfo;
import com.norveza.listener.ModelListener;
import com.norveza.service.ConnectionChangeReceiver;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

/** A book collected through the collection API shows in "my collections", opened by a web page. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    /**
     * Started anew for each test in setUp and stopped in tearDown, so no test sees another's
     * server.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        startUp();
        server = BackendServer.start(0);
        FavoritEndpoints.register(server);
        logIn("8000001", "13800138000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void collectedBookShowsInMyCollections() throws Exception {
        CollectionBook book = new CollectionBook();
        book.setBookId("10002");
        book.setSource("1");
        book.setBookName("星海旅人");
        // The collection must be accepted before the screen opens, or the screen would have
        // nothing to list.
        assertEquals(200, addCollection(book));

        Activity collections = openFromPage();
        // The list fills after the activity is set up, so the test polls the laid-out views until
        // the name appears.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return findText(laidOut(collections), "星海旅人") != null;
            }
        });
        assertNotNull(findText(laidOut(collections), "星海旅人"));
    }

    /** A writer's work collected with its name and author shows, named, in the writers' works tab. */
    @Test
    public void collectedWorkShowsNamedInTheWorksTab() throws Exception {
        CollectionBook work = new CollectionBook();
        work.setBookId("7001");
        work.setSource("4");
        work.setBookName("山间来信");
        work.setAuthor("青山");
        assertEquals(200, addCollection(work));
        // Known on this device only through the server's list, as on another device.
        TableUtils.clearTable(NorvezaDatabaseHelper.getHelper(RuntimeEnvironment.getApplication())
                .getConnectionSource(), CollectionInfo.class);
        Activity collections = openFromPage();
        // Item 2 is the third page of the pager, the works tab the test reads.
        findShown(collections.getWindow().getDecorView(), ViewPager.class).setCurrentItem(2);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return findText(laidOut(collections), "山间来信") != null;
            }
        });
        assertNotNull(findText(laidOut(collections), "山间来信"));
    }

    /** A book page shows the collect button; tapping it collects the book, tapping again removes it. */
    @Test
    public void collectButtonOnABookPageTogglesTheCollection() throws Exception {
        BrowserActivity browser = openBrowser("Store", "http://127.0.0.1:8080/store/index.html");
        // With show true and isCollected false, the collect item appears with its not-collected
        // icon, which the asserts below check.
        bridge(browser).controllCollection("{\"show\":true,\"isCollected\":false,\"id\":\"10002\",\"source\":\"1\","
                + "\"bookName\":\"星海旅人\"}");
        // Idling the main looper lets the bridge call take effect before the menu item is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ActionMenuItem collect = browser.getBdActionBar().findMenuItem(BrowserState.MENU_ID_COLLECTION);
        assertNotNull(collect);
        assertEquals(R.drawable.icon_collect_n, shadowOf(collect.getIcon()).getCreatedFromResId());

        // Selecting the same item twice toggles it: the first pass waits for the success toast and
        // expects the selected icon, and the second waits for the cancel toast and expects the
        // plain icon again.
        browser.getBrowserState().onOptionsMenuItemSelected(collect);
        awaitToast(browser.getString(R.string.collect_success));
        assertEquals(R.drawable.icon_collect_s, shadowOf(collect.getIcon()).getCreatedFromResId());

        browser.getBrowserState().onOptionsMenuItemSelected(collect);
        awaitToast(browser.getString(R.string.collect_cancel_success));
        assertEquals(R.drawable.icon_collect_n, shadowOf(collect.getIcon()).getCreatedFromResId());
    }

    /** A work deleted while offline is removed on the server when Wi-Fi comes back. */
    @Test
    public void pendingDeleteIsSentWhenWifiReturns() throws Exception {
        CollectionBook work = new CollectionBook();
        work.setBookId("10003");
        work.setSource("4");
        work.setBookName("作品");
        assertEquals(200, addCollection(work));
        // Maps the work's id to its source, the same pair it was added with, so setDeleteFlag can
        // find the saved row.
        Map<String, String> deleted = new HashMap<String, String>();
        deleted.put("10003", "4");
        // The work is saved locally just after the listener hears of it.
        long end = System.currentTimeMillis() + 10000;
        // Retries every 50 ms for at most 10000 ms, roughly 200 tries, because the flag only
        // sticks once the local row exists.
        while (CollectionInfoDao.getInstance().getDeleteList().isEmpty() && System.currentTimeMillis() < end) {
            CollectionInfoDao.getInstance().setDeleteFlag(deleted);
            Thread.sleep(50);
        }
        // Exactly one work is pending delete before the network comes back.
        assertEquals(1, CollectionInfoDao.getInstance().getDeleteList().size());

        Application app = RuntimeEnvironment.getApplication();
        // Permissions and mounted external storage are put in place before Wi-Fi is reported.
        shadowOf(app).grantPermissions(PermissionListHelper.getRequiredPermissions());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network has to be Wi-Fi before the broadcast is sent, so the receiver sees
        // Wi-Fi when it checks.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(ConnectionChangeReceiver.ACTION_CONNECTIVITY_CHANGE).setPackage(app.getPackageName()));
        // The delete list empties once the pending delete has been handled after the broadcast.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return CollectionInfoDao.getInstance().getDeleteList().isEmpty();
            }
        });
        assertTrue(CollectionInfoDao.getInstance().getDeleteList().isEmpty());
    }

    /** Opens a web page in the app's browser and lets it call openAppMyFavouriteActivity. */
    private static Activity openFromPage() {
        BrowserActivity browser = openBrowser("Store", "http://127.0.0.1:8080/store/index.html");
        // The bridge gets an empty JSON object as its argument.
        bridge(browser).openAppMyFavouriteActivity("{}");
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records a started activity rather than running it, so the test takes the
        // intent and builds the activity itself.
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
    }

    /** Adds the work through the collection API and gives the answer's code once it comes. */
    private static int addCollection(CollectionBook work) throws InterruptedException {
        // A one-element array lets the anonymous listener write the code back; 0 means no answer
        // yet, since any code that arrives is expected to be non-zero, such as 200.
        final int[] result = {0};
        // the model holds its listener weakly, as the program's screens hold theirs: keep it until it answers
        final ModelListener listener = new ModelListener() {
            @Override
            public void onResult(int code, Object response) {
                result[0] = code;
            }
        };
        CollectionModel.addCollection(work, listener);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                // Naming listener in the condition keeps it reachable until the wait ends.
                return result[0] != 0 && listener != null;
            }
        });
        // Gives the first code the listener stored.
        return result[0];
    }
}
