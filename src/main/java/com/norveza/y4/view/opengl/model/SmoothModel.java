package com.norveza.y4.view.opengl.model;

/**
 * Sliding page turning: the page moves with its edge; the offset ratio is the edge as a share of
 * the view width, which the renderer uses to place the page.
 */
public class SmoothModel extends PageModel {
    private float offsetRatio = 1f;

    public void setOffsetRatio(float ratio) {
        offsetRatio = Math.max(0f, Math.min(1f, ratio));
    }

    public float getOffsetRatio() {
        return offsetRatio;
    }
}
