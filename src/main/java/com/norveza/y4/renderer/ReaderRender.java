package com.norveza.y4.renderer;

/**
 * Draws the reader's pages.
 */
public class ReaderRender {

    /** What a drawn page holds besides its text (its buttons and marks). */
    public static class ReaderRenderState {
    }
}
