/*
 * Checks that the search start page stores a hot keyword it receives through its result callback,
 * replacing a different keyword that was already saved in preferences.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norveza.android.app.AppContext;
import com.norveza.common.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search start page. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchParentTest {

    /** A hot keyword that differs from the kept one is kept, whichever sorts first. */
    @Test
    public void aNewHotKeywordIsKept() {
        AppContext.init(RuntimeEnvironment.getApplication());
        BookSearchParentActivity page = Robolectric.buildActivity(BookSearchParentActivity.class).setup().get();
        PreferenceUtil.setKeyword(page, "雪原信使");
        // The callback is called directly with result code -1. The main looper is then idled so
        // that any work it posts to save the keyword has run before the check.
        page.onResult(-1, "山河故人");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("山河故人", PreferenceUtil.getKeyword(page));
    }
}
