/*
 * Click handler that closes the reader menu's nightDialog, doing nothing when that dialog has not
 * been made.
 */
package com.norveza.activity.viewport;

import android.view.View;

/** Closes the night-mode notice. */
class DialogDismissListener implements View.OnClickListener {
    private final BookContentMenuView menu;

    DialogDismissListener(BookContentMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        if (menu.nightDialog != null) {
            menu.nightDialog.dismiss();
        }
    }
}
