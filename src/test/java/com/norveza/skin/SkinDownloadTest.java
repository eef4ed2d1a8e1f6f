package com.norveza.skin;

import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.app.Application;
import android.widget.ListView;

import com.norveza.activity.BaseOfflineManagerActivity;
import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.database.model.SkinInfo;
import com.norveza.skin.bean.SkinBean.SkinStateEnum;
import com.norveza.skin.manager.NetSkinFileManager;
import com.norveza.skin.manager.NetSkinFileManager.FromTypeEnum;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.manager.SkinManager;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.SocialEndpoints;

/**
 * A store skin through the skin store's controller: the first tap fetches its info and downloads
 * its package from the back-end stand-in, the next tap puts it in use; an unknown skin fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinDownloadTest {
    private BackendServer server;
    private final List<SkinStateEnum> states = new ArrayList<SkinStateEnum>();

    private final SkinStateCallback callback = new SkinStateCallback() {
        @Override
        public void onStateChanged(SkinStateEnum state) {
            states.add(state);
        }

        @Override
        public void onProgress(SkinStateEnum state, float progress) {
            states.add(state);
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        SkinManager.init();
        server = BackendServer.start(0);
        SocialEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitForState(SkinStateEnum state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!states.contains(state)) {
            assertTrue("timed out waiting for " + state + ", got " + states, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static SkinInfo storeSkin(int skinId) {
        SkinInfo info = new SkinInfo();
        info.setSkinId(skinId);
        return info;
    }

    @Test
    public void firstTapDownloadsTheSkinAndTheNextPutsItInUse() throws Exception {
        SkinDownloadController controller = new SkinDownloadController(callback);
        SkinInfo skin = storeSkin(1001);
        controller.bindSkin(skin);
        assertEquals(SkinStateEnum.NOT_START, states.get(0));

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(SkinStateEnum.NOT_START, controller.handleSkinAction(app, true, false, FromTypeEnum.SKIN_STORE));
        waitForState(SkinStateEnum.DOWNLOADED);
        assertTrue(NetSkinFileManager.updateSkinPath(1001) != null);

        controller.bindSkin(NetSkinFileManager.getSkinInfoById(1001));
        assertEquals(SkinStateEnum.DOWNLOADED, controller.handleSkinAction(app, true, false, FromTypeEnum.SKIN_STORE));
        waitForState(SkinStateEnum.HAS_RESER);
        assertEquals(1001, SkinConfig.getCurrentSkinId());

        // The skin store's "downloaded" menu lists it.
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        BaseOfflineManagerActivity.open(store, SkinManagerActivity.class);
        final SkinManagerActivity manager = Robolectric.buildActivity(SkinManagerActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        assertNotNull(findText(laidOut(manager), "青竹"));

        // Its 编辑, shown once the list has loaded, selects the skin in use, which is deleted
        // after the question and the default skin put back in use.
        findText(laidOut(manager), manager.getString(R.string.offline_edit)).performClick();
        ((ListView) manager.findViewById(R.id.skin_listview)).performItemClick(null, 0, 0);
        manager.findViewById(R.id.offline_action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog2_positive).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return findText(laidOut(manager), "青竹") == null;
            }
        });
        assertEquals(SkinConfig.DEFAULT_SKIN_ID, SkinConfig.getCurrentSkinId());
    }

    @Test
    public void aSkinTheStoreNoLongerOffersFails() throws Exception {
        SkinDownloadController controller = new SkinDownloadController(callback);
        controller.bindSkin(storeSkin(1999));
        controller.handleSkinAction(RuntimeEnvironment.getApplication(), true, false, FromTypeEnum.SKIN_STORE);
        waitForState(SkinStateEnum.DOWNLOAD_FAILED);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.skin_download_unused),
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, NetSkinFileManager.updateSkinPath(1999));
        assertEquals(SkinConfig.DEFAULT_SKIN_ID, SkinConfig.getCurrentSkinId());
    }
}
