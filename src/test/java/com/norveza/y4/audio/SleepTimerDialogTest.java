/*
 * Tests the sleep-timer sheet by showing it on a bare Robolectric activity and tapping its rows.
 * Each tap should pass the row's delay constant to the countdown listener, restyle or relabel the
 * toolbar text, and close the sheet. The voice-mode and show-now-stop flags control which rows are
 * visible. Each show call builds a fresh sheet, but all sheets share one listener list, so later
 * taps in a test land at higher indexes.
 */
package com.norveza.y4.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.y4.audio.view.AudioCountDownListener;
import com.norveza.y4.audio.view.SleepTimerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The sleep-timer sheet: a tap hands the chosen time to the player and closes the sheet. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {
    private Activity activity;
    private TextView timerText;
    /**
     * Collects each restTime the listener receives, in tap order. JUnit builds a new test instance
     * per test, so every test starts with this list empty.
     */
    private final List<Integer> chosen = new ArrayList<Integer>();

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // A plain activity is enough to host the sheet; setup() takes it through its lifecycle so
        // dialogs can attach.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        timerText = new TextView(activity);
    }

    /**
     * Builds a new sheet around the shared timerText and a listener that appends to chosen, then
     * shows it. The first flag is the sheet's voice mode; the second is passed to show as
     * showNowStop.
     */
    private Dialog show(boolean voiceMode, boolean showNowStop) {
        SleepTimerDialog sheet = new SleepTimerDialog(activity, new ImageView(activity), timerText, voiceMode,
                new AudioCountDownListener() {
                    @Override
                    public void onCountDown(int restTime) {
                        chosen.add(restTime);
                    }
                });
        sheet.show(showNowStop);
        // Runs the main looper's queued work, so the dialog is actually shown before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the dialog shown most recently, so each call to show reaches its own sheet
        // rather than an earlier one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void chosenTimeIsHandedOnAndHighlighted() {
        Dialog dialog = show(false, true);
        TextView fifteen = (TextView) dialog.findViewById(R.id.fifteenstop);
        fifteen.performClick();

        // The tap on the fifteen-minute row hands DELAY_15_MINUTES to the listener. The row's text
        // then takes the t3_6 colour, and the sheet is closed.
        assertEquals(Integer.valueOf(SleepTimerDialog.DELAY_15_MINUTES), chosen.get(0));
        assertEquals(activity.getResources().getColor(R.color.t3_6_color), fifteen.getCurrentTextColor());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeNowAndChapterEndSetTheToolbarText() {
        Dialog dialog = show(false, true);
        dialog.findViewById(R.id.currentstop).performClick();
        assertEquals(Integer.valueOf(SleepTimerDialog.CHAPTER_END_STOP), chosen.get(0));
        // The chapter-end row also writes its label into the toolbar TextView passed to the sheet.
        assertEquals(activity.getString(R.string.close_end_chapter), timerText.getText().toString());

        // The second sheet shares the same list, so its tap is read at index 1.
        dialog = show(false, true);
        dialog.findViewById(R.id.nowstop).performClick();
        assertEquals(Integer.valueOf(SleepTimerDialog.NOW_STOP), chosen.get(1));
        assertEquals(activity.getString(R.string.audio_close_time), timerText.getText().toString());
    }

    @Test
    public void voiceModeHasNoChapterEndAndCloseNowCanBeHidden() {
        // Voice mode with showNowStop false hides both the chapter-end row and the close-now row.
        // The fixed-time rows, checked here through the sixty-minute row, stay visible.
        Dialog dialog = show(true, false);
        assertEquals(View.GONE, dialog.findViewById(R.id.currentstop).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.nowstop).getVisibility());
        assertTrue(dialog.findViewById(R.id.sixtystop).getVisibility() == View.VISIBLE);
    }
}
