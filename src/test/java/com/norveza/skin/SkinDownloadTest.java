/*
 * Uses SkinDownloadController, SkinManagerActivity and SkinListAdapter against a local server that
 * has the social endpoints registered. The callback appends every reported state to a shared list.
 * waitForState polls that list, since downloads finish off the calling thread. setUp deletes every
 * stored skin so each test starts with none downloaded. The tests cover downloading and applying
 * skin 1001 and then deleting it, leaving edit mode three ways, a recycled row in edit mode, and a
 * skin id the server does not offer failing with a toast.
 */
package com.norveza.skin;

import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norveza.activity.BaseOfflineManagerActivity;
import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.database.model.SkinInfo;
import com.norveza.skin.bean.SkinBean;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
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
    /**
     * Every state the callback reports, in order; it is cleared per skin where a test downloads
     * several.
     */
    private final List<SkinStateEnum> states = new ArrayList<SkinStateEnum>();

    /**
     * Progress and state changes are recorded the same way, so a wait matches either kind.
     */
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
        // The app's database helper outlives a test: no skin stays downloaded from the one before.
        for (SkinInfo info : NetSkinFileManager.getAllSkinInfos()) {
            NetSkinFileManager.deleteSkin(info.getSkinId());
        }
        server = BackendServer.start(0);
        SocialEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Blocks until the given state has been recorded at any point, not only as the latest one.
     */
    private void waitForState(SkinStateEnum state) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return states.contains(state);
            }
        });
    }

    /**
     * A skin record with only its id set, as a store entry before anything is downloaded.
     */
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
        // Binding alone reports NOT_START as the first recorded state.
        assertEquals(SkinStateEnum.NOT_START, states.get(0));

        Application app = RuntimeEnvironment.getApplication();
        // handleSkinAction returns the state the skin was in when tapped, so the first tap returns
        // NOT_START while it starts the download.
        assertEquals(SkinStateEnum.NOT_START, controller.handleSkinAction(app, true, false, FromTypeEnum.SKIN_STORE));
        waitForState(SkinStateEnum.DOWNLOADED);
        // A stored path for 1001 shows that the package was saved.
        assertTrue(NetSkinFileManager.updateSkinPath(1001) != null);

        // Rebound with the stored record, which now carries the download, so the next tap is taken
        // as one on a downloaded skin.
        controller.bindSkin(NetSkinFileManager.getSkinInfoById(1001));
        assertEquals(SkinStateEnum.DOWNLOADED, controller.handleSkinAction(app, true, false, FromTypeEnum.SKIN_STORE));
        // HAS_RESER is recorded once the skin is put in use.
        waitForState(SkinStateEnum.HAS_RESER);
        assertEquals(1001, SkinConfig.getCurrentSkinId());

        // The skin store's "downloaded" menu lists it.
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        // open starts the manager through the host, and the started intent is taken from the
        // host's shadow.
        BaseOfflineManagerActivity.open(store, SkinManagerActivity.class);
        final SkinManagerActivity manager = Robolectric.buildActivity(SkinManagerActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        // The downloaded list shows the text 青竹 for the one skin that is downloaded.
        assertNotNull(findText(laidOut(manager), "青竹"));

        // Its 编辑, shown once the list has loaded, selects the skin in use, which is deleted
        // after the question and the default skin put back in use.
        findText(laidOut(manager), manager.getString(R.string.offline_edit)).performClick();
        ((ListView) manager.findViewById(R.id.skin_listview)).performItemClick(null, 0, 0);
        // The action button asks first, and the dialog's positive button confirms the delete.
        manager.findViewById(R.id.offline_action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog2_positive).performClick();
        // Deletion ends off the main thread, so the list is polled until the name is gone.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return findText(laidOut(manager), "青竹") == null;
            }
        });
        // Deleting the skin in use puts the default skin id back.
        assertEquals(SkinConfig.DEFAULT_SKIN_ID, SkinConfig.getCurrentSkinId());
    }

    /** With two downloaded skins, 编辑's edit mode ends by the back key, 取消 (编辑 again) and the bar's 返回. */
    @Test
    public void editModeEndsByBackKeyCancelAndTheBarsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Downloads 1001 and then 1002, clearing the states first so each wait sees only its own
        // skin's DOWNLOADED.
        for (int skinId : new int[] {1001, 1002}) {
            states.clear();
            SkinDownloadController controller = new SkinDownloadController(callback);
            controller.bindSkin(storeSkin(skinId));
            controller.handleSkinAction(app, true, false, FromTypeEnum.SKIN_STORE);
            waitForState(SkinStateEnum.DOWNLOADED);
        }
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        BaseOfflineManagerActivity.open(store, SkinManagerActivity.class);
        SkinManagerActivity manager = Robolectric.buildActivity(SkinManagerActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.skin_listview);
        String use = manager.getString(R.string.skin_use);
        // Way 0 leaves edit mode by the back key, way 1 by cancel and way 2 by the bar's back.
        for (int way = 0; way < 3; way++) {
            findText(laidOut(manager), manager.getString(R.string.offline_edit)).performClick();
            list.performItemClick(null, 0, 0);
            // In edit mode the row's use button is hidden.
            assertFalse(findText(laidOut(manager), use).isShown());
            // The ticked skin's mark shows, selected; the other's shows unselected.
            ImageView mark = (ImageView) list.getChildAt(0).findViewById(R.id.skin_sel_ImageView);
            assertTrue(mark.isShown() && mark.isSelected() && mark.getDrawable() != null);
            assertFalse(list.getChildAt(1).findViewById(R.id.skin_sel_ImageView).isSelected());
            if (way == 0) {
                manager.onBackPressed();
            } else {
                findText(laidOut(manager), manager.getString(way == 1 ? R.string.cancel : R.string.actionbar_back))
                        .performClick();
            }
            // After each way the use button is back, the edit bar is hidden and the manager is
            // still open, so back in edit mode leaves edit mode and not the screen.
            assertTrue(findText(laidOut(manager), use).isShown());
            assertFalse(manager.findViewById(R.id.offline_edit_bar).isShown());
            assertFalse(manager.isFinishing());
        }
    }

    /** A skin list row recycled in edit mode for another skin no longer reports the first skin's download. */
    @Test
    public void rowRecycledInEditModeLeavesTheFirstSkinsDownload() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final SkinInfo first = storeSkin(1001);
        // Only the first skin has a download URL, pointing at the server's package endpoint for
        // 1001.
        first.setDownloadUrl(server.getUrl() + "/andapi/andapi/skin/package?skinId=1001");
        SkinBean other = SkinBean.fromSkinInfo(storeSkin(1002));
        SkinListAdapter adapter = new SkinListAdapter(page);
        adapter.setItems(Arrays.asList(SkinBean.fromSkinInfo(first), other));
        ListView parent = new ListView(page);
        // Row view for position 0, created with no recycled view.
        View row = adapter.getView(0, null, parent);
        // Starts 1001's download from the row's button.
        row.findViewById(R.id.skin_op_Button).performClick();
        // The same row view is reused for position 1 with edit mode on while the download is still
        // running.
        adapter.setEditable(true).getView(1, row, parent);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Waits for 1001's download to finish, shown by its path being set.
                return first.getDownloadPath() != null;
            }
        });
        // The reused row's report of the first download must not reach the second skin, which
        // stays NOT_START.
        assertEquals(SkinStateEnum.NOT_START, other.getSkinState());
    }

    @Test
    public void aSkinTheStoreNoLongerOffersFails() throws Exception {
        SkinDownloadController controller = new SkinDownloadController(callback);
        // 1999 is an id the server has no skin for.
        controller.bindSkin(storeSkin(1999));
        controller.handleSkinAction(RuntimeEnvironment.getApplication(), true, false, FromTypeEnum.SKIN_STORE);
        waitForState(SkinStateEnum.DOWNLOAD_FAILED);
        // The failure is shown as the skin_download_unused toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.skin_download_unused),
                ShadowToast.getTextOfLatestToast());
        // No path is stored for 1999, and the skin in use stays the default.
        assertEquals(null, NetSkinFileManager.updateSkinPath(1999));
        assertEquals(SkinConfig.DEFAULT_SKIN_ID, SkinConfig.getCurrentSkinId());
    }
}
