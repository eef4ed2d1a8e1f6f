package com.norveza.y4.view.opengl.touch;

import android.content.Context;

/**
 * Page-turn handler of its mode in the GL view; taps turn pages through TouchHandler.
 */
public class ScrollTouchHandler extends TouchHandler {

    public ScrollTouchHandler(Context context, GLReadView readView) {
        super(context, readView);
    }
}
