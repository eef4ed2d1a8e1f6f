package com.norveza.y4.view.opengl;

import android.graphics.RectF;

/**
 * One page of simulation page turning as the renderer holds it: where it lies on the screen, which
 * side it is, and its image. Part of the plain GL renderer stand-in (see AppContext): the curl
 * itself, a mesh of maxCurlSplits strips, is not computed.
 */
public class PageCurl {
    private final int maxCurlSplits;
    private final CurlTarget target = new CurlTarget();
    private final RectF rect = new RectF(-1, 1, 1, -1);
    private boolean leftPage;
    private boolean landscape;
    private boolean singleImage = true;
    private float textureOffsetX;
    private float textureOffsetY;

    public PageCurl(int maxCurlSplits) {
        this.maxCurlSplits = maxCurlSplits;
    }

    public CurlTarget getCurlTarget() {
        return target;
    }

    public void setLeftPage(boolean leftPage) {
        this.leftPage = leftPage;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /** single: one page image fills the page; otherwise the image holds two pages side by side. */
    public void setTextImage(boolean single) {
        singleImage = single;
    }

    public void setTextureOffset(float yoffset, float xoffset) {
        textureOffsetY = yoffset;
        textureOffsetX = xoffset;
    }

    /** The page's place on the screen, in GL coordinates. */
    public void setRect(RectF rect) {
        this.rect.set(rect);
    }

    /** Lays the page flat in its rect again. */
    public void reset() {
        target.markChanged();
    }

    public void updateCurl() {
        target.update();
    }

    /** After the GL context is lost the image is uploaded again. */
    public void reloadTextures() {
        target.markChanged();
    }
}
