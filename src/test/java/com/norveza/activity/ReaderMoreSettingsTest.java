/*
 * Checks that the classic reader's more-settings screen stores its choices in the BookUtil
 * singleton, where the reader reads them back, and that the line-spacing preview keeps its spacing
 * at its ends. setUp only initialises AppContext, and each test builds its activity with
 * Robolectric and clicks its views.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norveza.android.app.AppContext;
import com.norveza.common.utils.BookUtil;
import com.norveza.controllerpad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The classic reader's "more settings" screen and its line-spacing preview, as the manifest
 * declares them: what they save is what the reader reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderMoreSettingsTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void moreSettingsSaveWhatTheReaderReads() {
        BookContentMoreSetActivity activity = Robolectric.buildActivity(BookContentMoreSetActivity.class)
                .setup().get();
        activity.findViewById(R.id.bookcontentmoreset_two_minute_tv).performClick();
        // The two-minute option is read back as 300000.
        assertEquals(300000, BookUtil.getInstance().getScreenOnTime());
        activity.findViewById(R.id.bookcontentmoreset_ten_minute_tv).performClick();
        // The ten-minute option is read back as -2.
        assertEquals(-2, BookUtil.getInstance().getScreenOnTime());

        ToggleButton volume = (ToggleButton) activity.findViewById(R.id.volume_turnpage_on_or_off);
        // Volume-key paging starts off, so one click turns it on.
        assertFalse(BookUtil.getInstance().isVolumeKeyEnabled());
        volume.performClick();
        assertTrue(BookUtil.getInstance().isVolumeKeyEnabled());

        ToggleButton fullScreen = (ToggleButton) activity.findViewById(R.id.full_screen_on_or_off);
        boolean wasFullScreen = fullScreen.isChecked();
        fullScreen.performClick();
        // The notice bar's new state equals the full-screen toggle's old state. For example,
        // unchecked (false) becomes checked after the click, and the notice bar then reads false.
        assertEquals(wasFullScreen, BookUtil.getInstance().isNoticeBarOn());

        activity.findViewById(R.id.turn_mode_scroll_updown).performClick();
        // Scrolling up and down is turn-page mode 2.
        assertEquals(2, BookUtil.getInstance().getTurnPageMode());
    }

    @Test
    public void previewKeepsLineSpacingWithinItsBounds() {
        // The preview starts at a line spacing of 26 taken from the extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookContentMoreSetPreviewActivity.class)
                .putExtra("previewLineSpace", 26);
        BookContentMoreSetPreviewActivity activity = Robolectric
                .buildActivity(BookContentMoreSetPreviewActivity.class, intent).setup().get();
        TextView content = (TextView) activity.findViewById(R.id.bookcontentmoresetpreview_content_tv);
        activity.findViewById(R.id.bookcontentmoresetpreview_linespace_add_tv).performClick();
        activity.findViewById(R.id.bookcontentmoresetpreview_linespace_add_tv).performClick();
        // Two additions from 26 end at 28.
        assertEquals(28f, content.getLineSpacingExtra(), 0.01f);
        for (int i = 0; i < 12; i++) {
            activity.findViewById(R.id.bookcontentmoresetpreview_linespace_sub_tv).performClick();
        }
        // Twelve subtractions from 28 are expected to end at 10, the spacing the preview stops at.
        assertEquals(10f, content.getLineSpacingExtra(), 0.01f);
    }
}
