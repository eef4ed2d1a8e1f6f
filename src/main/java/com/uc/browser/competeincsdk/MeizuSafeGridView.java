package com.uc.browser.competeincsdk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.GridView;

class MeizuSafeGridView extends GridView {
    public MeizuSafeGridView(Context context) {
        super(context);
        // A transparent selector removes the default press highlight.
        setSelector(new ColorDrawable(0));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On Meizu devices move events are consumed here so the grid does not scroll
        if (Build.BRAND.equals("Meizu") && ev.getAction() == 2) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
