/*
 * Builds the touch handler for a page-turning mode, with each mode case creating its own handler
 * over the same context and view. Voice and tap dealers are built from the view alone.
 */
package com.norveza.y4.view.opengl.touch;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norveza.y4.common.contants.PageTurningMode;

public class TouchHandlerFactory {
    public static TouchHandler create(@NonNull Context context, @NonNull GLReadView readView,
                                      @NonNull PageTurningMode mode) {
        // Any mode without a case here leaves handler null, and null is returned.
        TouchHandler handler = null;
        switch (mode) {
            case MODE_NO_EFFECT:
                handler = new NoEffectTouchHandler(context, readView);
                break;
            case MODE_SCROLL:
                handler = new ScrollTouchHandler(context, readView);
                break;
            case MODE_FADE_IN_OUT:
                handler = new FadeTouchHandler(context, readView);
                break;
            case MODE_SIMULATION:
                handler = new SimulationTouchHandler(context, readView);
                break;
            case MODE_SMOOTH:
                handler = new SmoothTouchHandler(context, readView);
                break;
        }
        return handler;
    }

    public static TouchDealer createVoiceDealer(@NonNull GLReadView readView) {
        return new VoiceTouchDealer(readView);
    }

    public static TouchDealer createDealer(@NonNull GLReadView readView) {
        return new TapTouchDealer(readView);
    }
}
