package com.norveza.y4.view.opengl.animation;

import android.view.animation.Interpolator;

/**
 * Eases a page turn out: fast at first, slowing to rest.
 */
public class PageTurnInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        float r = 1f - t;
        return 1f - r * r * r;
    }
}
