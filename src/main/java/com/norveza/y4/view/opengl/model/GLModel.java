package com.norveza.y4.view.opengl.model;

/**
 * The page model that the GL view draws: the touch handlers move its page edge along x.
 */
public interface GLModel {

    void moveTo(float x);

    /** Where the moving page edge stands, in view pixels. */
    float getMiddleX();
}
