package com.norveza.activity.viewport;

import android.view.View;

/** A tap on the shadow beside the catalog closes the drawer. */
class ShadowClickListener implements View.OnClickListener {
    private final CataLogLayout layout;

    ShadowClickListener(CataLogLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.closeSliderIfOpen()) {
            layout.onCloseRequested();
        }
    }
}
