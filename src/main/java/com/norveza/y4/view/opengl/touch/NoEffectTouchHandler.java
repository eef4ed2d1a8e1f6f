package com.norveza.y4.view.opengl.touch;

import android.content.Context;

/**
 * Page-turn handler of its mode in the GL view; taps turn pages through TouchHandler.
 */
public class NoEffectTouchHandler extends TouchHandler {

    public NoEffectTouchHandler(Context context, GLReadView readView) {
        super(context, readView);
    }
}
