/*
 * Confirm handler of the night-mode notice that saves the seek bar's value as the night brightness
 * and the no-warn box, then closes the dialog if it exists.
 */
package com.norveza.activity.viewport;

import android.view.View;

import com.norveza.common.utils.BookUtil;

/** Keeps the night brightness chosen in the night-mode notice and closes it. */
class LightOkListener implements View.OnClickListener {
    private final BookContentMenuView menu;

    LightOkListener(BookContentMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        BookUtil.getInstance().setNightBrightness(menu.lightChangeSeekBar.getProgress());
        // The box is saved here as well as in LightCheckListener, so its latest state is kept on
        // confirm.
        BookUtil.getInstance().setNightDialogNoWarn(menu.noWarnCheckBox.isChecked());
        if (menu.nightDialog != null) {
            menu.nightDialog.dismiss();
        }
    }
}
