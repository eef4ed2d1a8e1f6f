package com.norveza.developer;

import static com.norveza.start.Screens.awaitDialog;
import static com.norveza.start.Screens.find;
import static com.norveza.start.Screens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.norveza.android.app.AppContext;
import com.norveza.base.model.store.AccountStore;
import com.norveza.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** The developer screen (declared in the manifest): its switches are kept for the parts that read them. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreenTest {

    @Before
    public void setUp() {
        Screens.clearClickGuard();
    }

    /** 37: the core type switch of the config tab turns on the browser's core info. */
    @Test
    public void coreTypeSwitchTurnsOnTheBrowsersCoreInfo() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(DebugMainActivity.class).setup().get();
        assertFalse(DeveloperSettings.isCoreInfoEnabled());
        DebugItemAdapter.DebugItem item = choose(activity, "网页展示当前内核类型开关");
        assertTrue(item.checked);
        assertTrue(DeveloperSettings.isCoreInfoEnabled());
    }

    /** 38, 39: switching the API environment, and restoring the configuration, refresh the user and then ask for a restart. */
    @Test
    public void apiSwitchAndRestoreAskForARestart() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(DebugMainActivity.class).setup().get();
        choose(activity, "切换线上API环境");
        findText(awaitDialog("切换API环境成功").getWindow().getDecorView(), "稍后重启").performClick();
        assertEquals(1, AccountStore.getInstance().getEnvType());

        choose(activity, "还原配置");
        awaitDialog("还原配置成功");
        assertEquals(AccountStore.ENV_RELEASE, AccountStore.getInstance().getEnvType());
    }

    /** Restore needs the network, not an SD card: with the card removed it still restores. */
    @Test
    public void restoreWithoutSdCardRestores() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity activity = Robolectric.buildActivity(DebugMainActivity.class).setup().get();
        choose(activity, "还原配置");
        awaitDialog("还原配置成功");
    }

    /** Taps the row of that title on the config tab, as the screen's guard lets a tap through. */
    private static DebugItemAdapter.DebugItem choose(Activity activity, String title) {
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(2, false);
        // The screen's guard lets one tap through per half second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = find(pager.getChildAt(i), ListView.class);
            for (int j = 0; list != null && list.getAdapter() instanceof DebugItemAdapter && j < list.getAdapter().getCount(); j++) {
                DebugItemAdapter.DebugItem item = (DebugItemAdapter.DebugItem) list.getAdapter().getItem(j);
                if (title.equals(item.title)) {
                    list.performItemClick(null, j, j);
                    return item;
                }
            }
        }
        throw new AssertionError(title);
    }
}
