/*
 * Checks the promotion tied to app start. AddBaiduShortCut.onAppCreate asks the launcher for a
 * shortcut with an install-shortcut broadcast, and BaiduActivity's search box and grid react to
 * whether the package installUc registers is present. Robolectric's shadow application records the
 * broadcasts, and its shadow package manager holds the installed packages.
 */
package com.uc.browser.competeincsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;

import com.uc.base.wa.adapter.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * The UC promotion: at the app's start a "百度" launcher shortcut is asked for while UC is
 * missing; its search screen offers to install UC, or opens UC when it is there.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduShortcutTest {

    private static Intent lastShortcutRequest(Application app) {
        // Keeps the last recorded install-shortcut broadcast, or returns null when none was sent.
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private static void installUc(Application app) {
        PackageInfo uc = new PackageInfo();
        uc.packageName = "com.UCMobile";
        uc.versionName = "11.0.0.1";
        // Only the package and version names are set; the shadow package manager then reports the
        // package as installed.
        shadowOf(app.getPackageManager()).installPackage(uc);
    }

    @Test
    public void theShortcutIsAskedForOnlyWhileUcIsMissing() {
        Application app = RuntimeEnvironment.getApplication();
        AddBaiduShortCut.onAppCreate(app, "utdid-1");
        Intent request = lastShortcutRequest(app);
        assertNotNull(request);
        assertEquals("百度", request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.uc.baidu.v1.action.SHORTCUT", target.getAction());

        // Earlier broadcasts are cleared, so the null check below sees only what the second call
        // sends.
        shadowOf(app).clearBroadcastIntents();
        installUc(app);
        // The preferences under that name are cleared too, so nothing the first call saved there
        // can be what stops the second request; the installed package must be.
        app.getSharedPreferences("com.UCMobile", 0).edit().clear().commit();
        AddBaiduShortCut.onAppCreate(app, "utdid-1");
        assertNull(lastShortcutRequest(app));
    }

    @Test
    public void theStatisticsSeeAWifiConnectionAsANetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active before onAppCreate, so anything read at start
        // sees it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AddBaiduShortCut.onAppCreate(app, "utdid-1");
        assertTrue(a_2.a().i());
    }

    @Test
    public void theSearchBoxOffersUcOrOpensIt() {
        BaiduActivity activity = Robolectric.setupActivity(BaiduActivity.class);
        // With the package absent, the tap shows a dialog and starts nothing.
        activity.searchView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        installUc(RuntimeEnvironment.getApplication());
        // A new activity is built after the install, so it starts with the package present.
        BaiduActivity second = Robolectric.setupActivity(BaiduActivity.class);
        GridView grid = findGrid(second);
        // Clicking the first grid item opens the installed package with the given data string and
        // finishes the activity.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent opened = shadowOf(second).getNextStartedActivity();
        assertEquals("com.UCMobile", opened.getComponent().getPackageName());
        assertEquals("ext:info_flow_open_channel", opened.getDataString());
        assertTrue(second.isFinishing());
        // Drains what finishing posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView findGrid(BaiduActivity activity) {
        // Looks only at the direct children of the first view inside the content frame. Throws
        // AssertionError when no GridView is found.
        android.view.ViewGroup root = (android.view.ViewGroup) activity.findViewById(android.R.id.content);
        android.view.ViewGroup content = (android.view.ViewGroup) root.getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof GridView) {
                return (GridView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no grid");
    }
}
