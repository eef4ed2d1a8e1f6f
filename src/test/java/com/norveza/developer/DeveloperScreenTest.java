package com.norveza.developer;

import static com.norveza.start.Screens.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.norveza.android.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The developer screen (declared in the manifest): its switches are kept for the parts that read them. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreenTest {

    /** 37: the core type switch of the config tab turns on the browser's core info. */
    @Test
    public void coreTypeSwitchTurnsOnTheBrowsersCoreInfo() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(DebugMainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        ViewPager pager = find(decor, ViewPager.class);
        pager.setCurrentItem(2, false);
        // The screen's guard lets one tap through per half second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The page's debug list that holds the core type switch.
        ListView list = null;
        int index = -1;
        for (int i = 0; index < 0 && i < pager.getChildCount(); i++) {
            list = find(pager.getChildAt(i), ListView.class);
            index = list == null ? -1 : indexOfSwitch(list);
        }
        assertTrue(index >= 0);
        assertFalse(DeveloperSettings.isCoreInfoEnabled());
        list.performItemClick(null, index, index);
        assertTrue(((DebugItemAdapter.DebugItem) list.getAdapter().getItem(index)).checked);
        assertTrue(DeveloperSettings.isCoreInfoEnabled());
    }

    private static final String CORE_TYPE_SWITCH = "网页展示当前内核类型开关";

    private static int indexOfSwitch(ListView list) {
        for (int i = 0; list.getAdapter() instanceof DebugItemAdapter && i < list.getAdapter().getCount(); i++) {
            if (CORE_TYPE_SWITCH.equals(((DebugItemAdapter.DebugItem) list.getAdapter().getItem(i)).title)) {
                return i;
            }
        }
        return -1;
    }
}
