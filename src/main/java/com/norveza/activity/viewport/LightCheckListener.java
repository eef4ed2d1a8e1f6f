/*
 * Click handler for the night-mode notice's checkbox that saves its state to BookUtil on every
 * click.
 */
package com.norveza.activity.viewport;

import android.view.View;

import com.norveza.common.utils.BookUtil;

/** The night-mode notice's "don't warn again" box. */
class LightCheckListener implements View.OnClickListener {
    private final BookContentMenuView menu;

    LightCheckListener(BookContentMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // isChecked is read after the click, so unchecking stores false.
        BookUtil.getInstance().setNightDialogNoWarn(menu.noWarnCheckBox.isChecked());
    }
}
