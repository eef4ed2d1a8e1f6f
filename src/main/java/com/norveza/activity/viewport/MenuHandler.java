package com.norveza.activity.viewport;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/** The reader menu's delayed jobs: 0 ends the dismiss animation, 1 and 2 hide the jump panel. */
class MenuHandler extends Handler {
    private final BookContentMenuView menu;

    MenuHandler(BookContentMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                menu.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                menu.hideProgress();
                break;
            default:
                break;
        }
    }
}
