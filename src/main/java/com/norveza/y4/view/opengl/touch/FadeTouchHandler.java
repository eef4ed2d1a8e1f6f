package com.norveza.y4.view.opengl.touch;

import android.content.Context;

/**
 * Fade page turning in the GL view: drags and taps move the page edge as the smooth mode does,
 * and the edge's place sets how far the new page has faded in.
 */
public class FadeTouchHandler extends SmoothTouchHandler {

    public FadeTouchHandler(Context context, GLReadView readView) {
        super(context, readView);
    }

    /** A finished fade leaves the page at rest at its edge. */
    @Override
    public void setFadeFinished(boolean finished) {
        if (finished) {
            snapToEdge();
        }
    }
}
