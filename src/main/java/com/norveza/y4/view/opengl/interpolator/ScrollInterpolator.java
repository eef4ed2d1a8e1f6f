package com.norveza.y4.view.opengl.interpolator;

import android.view.animation.Interpolator;

/**
 * Sliding and scrolling pages: fast at first, then slowing to rest.
 */
public class ScrollInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        float r = t - 1;
        return r * r * r * r * r + 1;
    }
}
