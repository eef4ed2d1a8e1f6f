/*
 * Checks the static preferences helper, which addresses values by file name and key. putAll writes
 * a map of mixed values and keeps each value's type for the typed getters. Missing keys return the
 * given default, and clear empties one file only. AppContext is initialised with the Robolectric
 * application before each test.
 */
package com.norveza.android.utils.preference;

import static org.junit.Assert.assertEquals;

import com.norveza.android.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept per preferences file, as the push config saves its daily state with putAll and
 * the update handler clears its file.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void putAllKeepsEachTypeAndClearTouchesOnlyItsFile() {
        // A key absent from the file returns the caller's default.
        assertEquals("", PreferenceHelper.getString("config", "OpPushDate", ""));

        Map<String, Object> state = new HashMap<String, Object>();
        state.put("OpPushDate", "20261215");
        // The map holds a boxed Integer and a Long. Reading them back through getInt and getLong
        // shows that putAll stores each value by its runtime type.
        state.put("opPushShowedTimes", 2);
        state.put("lastShown", 7L);
        PreferenceHelper.putAll("config", state);
        PreferenceHelper.putBoolean("other", "flag", true);

        assertEquals("20261215", PreferenceHelper.getString("config", "OpPushDate", ""));
        assertEquals(2, PreferenceHelper.getInt("config", "opPushShowedTimes", 0));
        assertEquals(7L, PreferenceHelper.getLong("config", "lastShown", 0L));

        PreferenceHelper.clear("config");
        // After clear the default 0 comes back, while the flag in the "other" file survives.
        // getBoolean is called there without a default.
        assertEquals(0, PreferenceHelper.getInt("config", "opPushShowedTimes", 0));
        assertEquals(true, PreferenceHelper.getBoolean("other", "flag"));
    }
}
