package com.norveza.y4.view.opengl.interpolator;

import android.view.animation.Interpolator;

/**
 * Fade page turning: slow at both ends, so the old page lingers and the new one settles.
 */
public class FadeInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        return t * t * (3 - 2 * t);
    }
}
