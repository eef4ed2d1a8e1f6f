/*
 * Seek bar listener that sets the reader activity's window brightness live while the bar moves; it
 * saves nothing, as LightOkListener stores the value.
 */
package com.norveza.activity.viewport;

import android.view.WindowManager;
import android.widget.SeekBar;

/** Shows the night brightness on the window while it is dragged in the night-mode notice. */
class LightSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final BookContentMenuView menu;

    LightSeekListener(BookContentMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        WindowManager.LayoutParams attrs = menu.activity.getWindow().getAttributes();
        // Window brightness runs from 0 to 1; the floor of 8 keeps it at 0.08 even at progress 0,
        // while 50 gives 0.5. Drags by the user and changes made in code are both applied.
        attrs.screenBrightness = Math.max(progress, 8) / 100f;
        menu.activity.getWindow().setAttributes(attrs);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
