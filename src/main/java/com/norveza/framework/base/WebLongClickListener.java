package com.norveza.framework.base;

import android.view.View;

/**
 * Takes the long press on the page, so that no text selection or link menu opens.
 */
class WebLongClickListener implements View.OnLongClickListener {

    WebLongClickListener(BaseWebFragment fragment) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
